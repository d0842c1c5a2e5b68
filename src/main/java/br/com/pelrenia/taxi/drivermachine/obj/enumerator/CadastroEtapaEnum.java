/*
 * Sets the order of the sign-up screens and tells which registration steps the saved draft still
 * lacks. Declaration order is the flow: getProximo moves to the next constant, so reordering the
 * constants changes the order of the screens. getEtapasIncompletas reads CadTaxiObj and the
 * documents the server asks for, and returns the unfinished steps in that same order.
 */
package br.com.pelrenia.taxi.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-up steps in the order they are taken. Only the registration steps are numbered.
 */
public enum CadastroEtapaEnum {
    /**
     * The second number is the step's position among the registration steps (1 to 5); 0 marks a
     * screen outside that count.
     */
    ETAPA_LISTA_CENTRAIS(R.string.etapa_lista_centrais, 0),
    ETAPA_DADOS_PESSOAIS(R.string.etapa_dados_pessoais, 1),
    ETAPA_ENDERECO(R.string.etapa_endereco, 2),
    ETAPA_VEICULO(R.string.etapa_veiculo, 3),
    ETAPA_FOTO_ROSTO(R.string.etapa_foto_rosto, 4),
    ETAPA_FOTO_DOCUMENTOS(R.string.etapa_foto_documentos, 5),
    ETAPA_CONFIRMACAO(R.string.etapa_confirmacao, 0),
    ETAPA_AGRADECIMENTO(R.string.etapa_agradecimento, 0);

    private final int titulo;
    private final int numeroEtapa;

    CadastroEtapaEnum(int titulo, int numeroEtapa) {
        this.titulo = titulo;
        this.numeroEtapa = numeroEtapa;
    }

    public String getTitulo(Context ctx) {
        return ctx.getString(titulo);
    }

    public int getNumeroEtapa() {
        return numeroEtapa;
    }

    /**
     * The step declared after this one; null after the thanks.
     */
    public CadastroEtapaEnum getProximo(Context ctx) {
        CadastroEtapaEnum[] etapas = values();
        // For example, ETAPA_FOTO_DOCUMENTOS (ordinal 5) gives ETAPA_CONFIRMACAO, and
        // ETAPA_AGRADECIMENTO (ordinal 7) gives null because 8 is not less than the 8 constants.
        return ordinal() + 1 < etapas.length ? etapas[ordinal() + 1] : null;
    }

    public static CadastroEtapaEnum[] getEtapasRegistro() {
        // A new array is built on each call, so a caller can change it without affecting the next
        // call.
        return new CadastroEtapaEnum[]{ETAPA_DADOS_PESSOAIS, ETAPA_ENDERECO, ETAPA_VEICULO, ETAPA_FOTO_ROSTO, ETAPA_FOTO_DOCUMENTOS};
    }

    public static int getTotalDeEtapasDeRegistro(Context ctx) {
        return getEtapasRegistro().length;
    }

    /**
     * The registration steps whose required data the draft still lacks. A photo counts when taken
     * here or already on the server; a bicycle needs no plate, model, year or licence.
     */
    public static List<CadastroEtapaEnum> getEtapasIncompletas(Context ctx, ObterDadosCadastroObj.ObterDadosCadastroJson dados) {
        // Each step is added at most once, so a complete draft gives an empty list.
        CadTaxiObj cad = CadTaxiObj.carregar(ctx);
        List<CadastroEtapaEnum> incompletas = new ArrayList<>();

        if (algumVazio(cad.getNomeCompleto(), cad.getEmail(), cad.getTelefone(), cad.getCpf(), cad.getSexo(), cad.getDataNascimento())) {
            incompletas.add(ETAPA_DADOS_PESSOAIS);
        }
        if (algumVazio(cad.getCep(), cad.getEndereco(), cad.getNumero_endereco(), cad.getBairro(), cad.getUf(), cad.getCidade())) {
            incompletas.add(ETAPA_ENDERECO);
        }
        // A vehicle type of 0 or a missing colour always counts as incomplete. For a bicycle,
        // plate, model, year and licence are not checked, so a bicycle with a colour and no plate
        // still passes.
        if (cad.getVeiculo_tipo_id() == 0 || Util.ehVazio(cad.getCorVeiculo())
                || (cad.getVeiculo_tipo_id() != CadTaxiObj.TIPO_VEICULO_BICICLETA
                && algumVazio(cad.getPlaca(), cad.getModelo(), cad.getAnoModelo(), cad.getNumero_cnh()))) {
            incompletas.add(ETAPA_VEICULO);
        }
        if (Util.ehVazio(cad.getPathFotoRosto()) && cad.getFotoRostoAnexo() == null) {
            incompletas.add(ETAPA_FOTO_ROSTO);
        }
        // Only the documents the server lists for the vehicle are checked. The first one with
        // neither a local path nor an attachment marks the step, and the loop stops there.
        for (ObterDadosCadastroObj.ObterDadosCadastroJson.Documento documento : dados.getDocumentosPorVeiculo(ctx)) {
            if (Util.ehVazio(cad.getPathFoto(documento.getTipo())) && cad.getFotoAnexoDocumento(documento.getTipo()) == null) {
                incompletas.add(ETAPA_FOTO_DOCUMENTOS);
                break;
            }
        }
        return incompletas;
    }

    /**
     * Returns true at the first empty value; with no values it returns false.
     */
    private static boolean algumVazio(Object... valores) {
        for (Object valor : valores) {
            if (Util.ehVazio(valor)) {
                return true;
            }
        }
        return false;
    }
}
