/*
 * Keeps a driver's sign-up or profile-edit form as one cached object whose values survive restarts
 * through the SharedPreferences file "SHARED_PREFS_CADASTRO". carregar builds the cached instance
 * once by reading every key that carries the "CadTaxiObj_" prefix. After that, each Context-taking
 * setter updates its field and writes the matching key with apply(), so memory and storage stay in
 * step one field at a time. setDadosFromBuscarCadastro fills the whole form from a server record
 * through those same setters, and apagar resets the form and wipes the file. Photo paths, document
 * attachments and filters are stored as JSON strings, while the queue of photos awaiting upload
 * lives only in memory.
 */
package br.com.pelrenia.taxi.drivermachine.obj.telas;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.pelrenia.taxi.drivermachine.obj.enumerator.SexoEnum;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.VinculoEnum;
import br.com.pelrenia.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.ObterDadosCadastroObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.SalvarFotoObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.HashMapJsonAdapter;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * All callers of carregar share the single object held in instance, so a change made through one
 * reference is seen by every other reference without reloading the prefs.
 */
public class CadTaxiObj implements Serializable {

    private static final long serialVersionUID = -1093120529092613087L;

    /**
     * Public vehicle-type id constant to compare with getVeiculo_tipo_id(), which is 0 when no
     * type has been stored.
     */
    public static final int TIPO_VEICULO_BICICLETA = 4;

    /**
     * Prepended to every key this class reads or writes, so the field nomeCompleto is stored under
     * "CadTaxiObj_nome_completo".
     */
    private static final String PREFS_PREFIXO = "CadTaxiObj_";
    /**
     * Photo-type name returned by getTipoFotoRosto; the face photo path itself is kept in
     * fotoRosto, not in the fotos map.
     */
    private static final String TIPO_FOTO_ROSTO = "foto_rosto";

    private boolean exibirFormulario;
    private boolean exibirDocumentoVeiculo;
    private boolean cadastroAndamento;
    private boolean tipoVeiculoAlterado = false;
    /**
     * True while an existing profile is being edited rather than a new one created; isCadastrando
     * returns its negation, and a missing key loads as false.
     */
    private boolean alterandoCadastro;
    private String nomeCompleto;
    private String email;
    private String telefone;
    private String cpf;
    private String cnpj;
    private SexoEnum sexo;
    private Date dataNascimento;
    private String endereco;
    private String numero_endereco;
    private String complemento;
    private String cep;
    private String cidade;
    private String cidade_id;
    private String uf;
    private String bairro;
    private String placa;
    private String modelo;
    private String corVeiculo;
    private String anoModelo;
    /**
     * 0 means no type chosen: it is the default when the key is missing and the value apagar
     * restores.
     */
    private int veiculo_tipo_id;
    /**
     * Holds the text from VinculoEnum.getDescription, because setDadosFromBuscarCadastro converts
     * the server value before storing it.
     */
    private String vinculo;
    private String numero_cnh;
    /**
     * Persisted as a JSON array under "filtros_taxista"; it stays null when that key is missing.
     */
    private Filtro[] filtros_taxista;
    private String termosUsoId;
    private String policaPrivacidadeId;
    private String bandeiraSelecionadaId;
    private String cidadeSelecionadaId;
    private String chavePix;

    /**
     * Face photo path, persisted as a plain string under "foto_rosto" and separate from the fotos
     * map.
     */
    private String fotoRosto;
    /**
     * Photo paths keyed by photo type, persisted as one JSON object under "fotos"; the key is
     * removed once the map becomes empty.
     */
    private HashMap<String, String> fotos = new HashMap<>();
    /**
     * Document attachments keyed by type, persisted as JSON under "foto_documentos"; carregar and
     * setFoto_documentos put an empty map here when there is nothing to load.
     */
    private HashMap<String, BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo> foto_documentos = new HashMap<>();
    private BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo fotoRostoAnexo;

    /**
     * Upload queue kept only in memory: no prefs key is written for it, so it starts out null
     * after carregar and is dropped by apagar and setDadosFromBuscarCadastro.
     */
    private ArrayList<SalvarFotoObj> fotosPendentesEnvio;
    /**
     * Largest queue size reached since the queue was last dropped; removals don't lower it, so it
     * can be compared with the current size to measure progress.
     */
    private int qtdInicialFotosPendentesEnvio;

    /**
     * Cached object returned by carregar; it is built once and never reset in this class, so
     * apagar empties it in place instead of discarding it.
     */
    private static CadTaxiObj instance;

    /**
     * Private so that instances come only from carregar; a bare instance has empty fotos and
     * foto_documentos maps and every other field at its default.
     */
    private CadTaxiObj() {

    }

    public String getNomeCompleto() {
        return nomeCompleto;
    }

    /**
     * Like every Context-taking setter below, it writes the field first and then its prefs key.
     * apply() updates the in-memory SharedPreferences at once and writes to disk in the
     * background. Passing null to putString removes the key, which isEmpty depends on.
     */
    public void setNomeCompleto(Context context, String nomeCompleto) {
        this.nomeCompleto = nomeCompleto;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "nome_completo", nomeCompleto);
        editor.apply();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(Context context, String email) {
        this.email = email;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "email", email);
        editor.apply();
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(Context context, String telefone) {
        this.telefone = telefone;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "telefone", telefone);
        editor.apply();
    }

    public SexoEnum getSexo() {
        return sexo;
    }

    public void setSexo(Context context, SexoEnum sexo) {
        this.sexo = sexo;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as the upper-cased getData() text; carregar reads back only its first character
        // to rebuild the enum.
        editor.putString(PREFS_PREFIXO + "sexo", sexo != null ? sexo.getData().toUpperCase() : null);
        editor.apply();
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Context context, Date dataNascimento) {
        this.dataNascimento = dataNascimento;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as the string from Util.getSQLDate, which carregar turns back into a Date through
        // the String overload; a null date removes the key.
        editor.putString(PREFS_PREFIXO + "data_nascimento", dataNascimento != null ? Util.getSQLDate(dataNascimento) : null);
        editor.apply();
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(Context context, String cpf) {
        this.cpf = cpf;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "cpf", cpf);
        editor.apply();
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(Context context, String endereco) {
        this.endereco = endereco;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "endereco", endereco);
        editor.apply();
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(Context context, String complemento) {
        this.complemento = complemento;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "complemento", complemento);
        editor.apply();
    }

    public String getUf() {
        return uf;
    }

    public void setUf(Context context, String uf) {
        this.uf = uf;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "uf", uf);
        editor.apply();
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(Context context, String cidade) {
        this.cidade = cidade;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "cidade", cidade);
        editor.apply();
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(Context context, String bairro) {
        this.bairro = bairro;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "bairro", bairro);
        editor.apply();
    }

    public String getCep() {
        return cep;
    }

    public void setCep(Context context, String cep) {
        this.cep = cep;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "cep", cep);
        editor.apply();
    }

    public String getPlaca() {
        // Never returns null: a missing plate reads as "" and surrounding spaces are trimmed,
        // while prefs keep the raw value given to setPlaca, so " ABC " is stored as is and
        // returned as "ABC".
        return placa == null ? "" : placa.trim();
    }

    public void setPlaca(Context context, String placa) {
        this.placa = placa;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "placa", placa);
        editor.apply();
    }

    public boolean isExibirFormulario() {
        return exibirFormulario;
    }

    public void setExibirFormulario(Context context, boolean exibirFormulario) {
        this.exibirFormulario = exibirFormulario;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // putBoolean writes the key even for false, so after this call isEmpty no longer reports
        // the form as empty.
        editor.putBoolean(PREFS_PREFIXO + "exibir_formulario", exibirFormulario);
        editor.apply();
    }

    public boolean isExibirDocumentoVeiculo() {
        return exibirDocumentoVeiculo;
    }

    public void setExibirDocumentoVeiculo(Context context, boolean exibirDocumentoVeiculo) {
        this.exibirDocumentoVeiculo = exibirDocumentoVeiculo;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // setDadosFromBuscarCadastro also sets this flag from the server record's
        // isExibirFotoDocumentoApp.
        editor.putBoolean(PREFS_PREFIXO + "exibir_documento_veiculo", exibirDocumentoVeiculo);
        editor.apply();
    }

    public String getChavePix() {
        return chavePix;
    }

    public void setChavePix(Context context, String chavePix) {
        this.chavePix = chavePix;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "chave_pix", chavePix);
        editor.apply();
    }

    public boolean isCadastroAndamento() {
        return cadastroAndamento;
    }

    public void setCadastroAndamento(Context context, boolean cadastroAndamento) {
        this.cadastroAndamento = cadastroAndamento;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_PREFIXO + "cadastro_andamento", cadastroAndamento);
        editor.apply();
    }

    /**
     * Returns the shared instance and loads it from prefs only on the first call that has a
     * context. It is synchronized so two threads can't both see instance as null and build two
     * copies. Missing keys load as null, false or 0. Prefs are not read again afterwards, so the
     * fields are the source of truth for the rest of the process.
     */
    public static synchronized CadTaxiObj carregar(Context context) {
        // With a null context an empty instance is returned and nothing is cached, so a later call
        // with a context still reads the prefs. The context is only used on the first such call.
        if (instance == null) {
            // Carregar da sharedpref
            if (context == null) {
                CrashUtil.logException(new Exception("CadTaxiObj - getInstance() com Context nulo"));
                return new CadTaxiObj();
            }

            instance = new CadTaxiObj();

            SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);

            instance.alterandoCadastro = prefs.getBoolean(PREFS_PREFIXO + "alterando_cadastro", false);

            instance.fotos = new HashMap<>();
            String fotosJson = prefs.getString(PREFS_PREFIXO + "fotos", null);
            // Util.ehVazio treats a missing key as empty, and the map is then left empty rather
            // than null.
            if (!Util.ehVazio(fotosJson)) {
                // Parsed with a Gson that has HashMapJsonAdapter registered for HashMap; the
                // TypeToken supplies the full generic type HashMap<String, String>, which a class
                // literal can't express.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(HashMap.class, new HashMapJsonAdapter<String>(String.class))
                        .create();
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                instance.fotos = gson.fromJson(fotosJson, type);
            } else {
                instance.fotos = new HashMap<>();
            }

            String documentosJson = prefs.getString(PREFS_PREFIXO + "foto_documentos", null);
            if (!Util.ehVazio(documentosJson)) {
                // Same pattern as fotos, but the map values are FotoAnexo objects, so the adapter
                // and the TypeToken both name that value type.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(HashMap.class, new HashMapJsonAdapter<BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo>(BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo.class))
                        .create();
                Type type = new TypeToken<HashMap<String, BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo>>() {
                }.getType();
                instance.foto_documentos = gson.fromJson(documentosJson, type);
            } else {
                instance.foto_documentos = new HashMap<>();
            }

            instance.fotoRosto = prefs.getString(PREFS_PREFIXO + "foto_rosto", null);
            instance.nomeCompleto = prefs.getString(PREFS_PREFIXO + "nome_completo", null);
            instance.email = prefs.getString(PREFS_PREFIXO + "email", null);
            instance.telefone = prefs.getString(PREFS_PREFIXO + "telefone", null);
            instance.chavePix = prefs.getString(PREFS_PREFIXO + "chave_pix", null);
            // Parses the string written by setDataNascimento back into a Date.
            instance.dataNascimento = Util.getSQLDate(prefs.getString(PREFS_PREFIXO + "data_nascimento", null));

            String fotoRostoAnexoJson = prefs.getString(PREFS_PREFIXO + "foto_rosto_anexo", null);
            if (!Util.ehVazio(fotoRostoAnexoJson)) {
                // The face attachment is a single JSON object, so a plain Gson with the class
                // literal is enough.
                instance.fotoRostoAnexo = new Gson().fromJson(fotoRostoAnexoJson, BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo.class);
            }

            instance.cpf = prefs.getString(PREFS_PREFIXO + "cpf", null);
            instance.cnpj = prefs.getString(PREFS_PREFIXO + "cnpj", null);
            instance.endereco = prefs.getString(PREFS_PREFIXO + "endereco", null);
            instance.complemento = prefs.getString(PREFS_PREFIXO + "complemento", null);
            instance.uf = prefs.getString(PREFS_PREFIXO + "uf", null);
            instance.cidade = prefs.getString(PREFS_PREFIXO + "cidade", null);
            instance.cidade_id = prefs.getString(PREFS_PREFIXO + "cidade_id", null);
            instance.bairro = prefs.getString(PREFS_PREFIXO + "bairro", null);
            instance.cep = prefs.getString(PREFS_PREFIXO + "cep", null);
            instance.numero_endereco = prefs.getString(PREFS_PREFIXO + "numero_endereco", null);
            instance.placa = prefs.getString(PREFS_PREFIXO + "placa", null);
            instance.vinculo = prefs.getString(PREFS_PREFIXO + "vinculo", null);
            instance.numero_cnh = prefs.getString(PREFS_PREFIXO + "numero_cnh", null);

            String filtrosJson = prefs.getString(PREFS_PREFIXO + "filtros_taxista", null);
            if (!Util.ehVazio(filtrosJson)) {
                // Deserialized as an array; the field stays null when the key is missing.
                instance.filtros_taxista = new Gson().fromJson(filtrosJson, Filtro[].class);
            }

            instance.modelo = prefs.getString(PREFS_PREFIXO + "modelo", null);
            instance.anoModelo = prefs.getString(PREFS_PREFIXO + "ano_modelo", null);
            instance.termosUsoId = prefs.getString(PREFS_PREFIXO + "termos_uso_id", null);
            instance.policaPrivacidadeId = prefs.getString(PREFS_PREFIXO + "politica_privacidade_id", null);

            String sexoJson = prefs.getString(PREFS_PREFIXO + "sexo", null);
            if (!Util.ehVazio(sexoJson)) {
                // Only the first character of the stored text, upper-cased, picks the SexoEnum
                // value; setSexo stored the whole getData() text.
                instance.sexo = SexoEnum.valueOf(sexoJson.toUpperCase().charAt(0));
            }

            // A missing key loads as 0, the same value apagar sets.
            instance.veiculo_tipo_id = prefs.getInt(PREFS_PREFIXO + "veiculo_tipo_id", 0);
            instance.corVeiculo = prefs.getString(PREFS_PREFIXO + "cor_veiculo", null);
            instance.bandeiraSelecionadaId = prefs.getString(PREFS_PREFIXO + "bandeira_selecionada_id", null);
            instance.cidadeSelecionadaId = prefs.getString(PREFS_PREFIXO + "cidade_selecionada_id", null);

            instance.exibirFormulario = prefs.getBoolean(PREFS_PREFIXO + "exibir_formulario", false);
            instance.exibirDocumentoVeiculo = prefs.getBoolean(PREFS_PREFIXO + "exibir_documento_veiculo", false);

            instance.tipoVeiculoAlterado = prefs.getBoolean(PREFS_PREFIXO + "tipo_veiculo_alterado", false);
            instance.cadastroAndamento = prefs.getBoolean(PREFS_PREFIXO + "cadastro_andamento", false);
        }

        return instance;
    }

    /**
     * Resets the form and removes every key in the prefs file through clear(), not only the
     * prefixed ones. apagarAnexos only decides whether the in-memory fotoRostoAnexo and
     * foto_documentos are reset too; their keys are removed either way, so a kept copy lasts only
     * until the next load. Fields not assigned here, such as exibirFormulario,
     * exibirDocumentoVeiculo, tipoVeiculoAlterado and cidadeSelecionadaId, keep their in-memory
     * values although their keys are gone.
     */
    public void apagar(Context context, boolean apagarAnexos) {
        this.alterandoCadastro = false;
        this.nomeCompleto = null;
        this.email = null;
        this.telefone = null;
        this.dataNascimento = null;
        this.cpf = null;
        this.cnpj = null;
        this.endereco = null;
        this.complemento = null;
        this.uf = null;
        this.cidade = null;
        this.cidade_id = null;
        this.bairro = null;
        this.cep = null;
        this.numero_endereco = null;
        this.placa = null;
        this.vinculo = null;
        this.numero_cnh = null;
        this.filtros_taxista = null;
        this.modelo = null;
        this.anoModelo = null;
        this.termosUsoId = null;
        this.policaPrivacidadeId = null;
        this.sexo = null;
        this.veiculo_tipo_id = 0;
        this.corVeiculo = null;
        this.bandeiraSelecionadaId = null;
        this.chavePix = null;
        this.fotoRosto = null;
        this.cadastroAndamento = false;
        // fotos is cleared in place, so a map obtained earlier from getFotos also becomes empty.
        this.fotos.clear();

        if (apagarAnexos) {
            this.fotoRostoAnexo = null;
            if (this.foto_documentos != null) {
                this.foto_documentos.clear();
            } else {
                // Leaves a non-null map so that later getFotoAnexoDocumento and
                // putFotoAnexoDocumento calls find one.
                this.foto_documentos = new HashMap<>();
            }
        }

        // The in-memory upload queue and its initial count are reset as well.
        apagarFotosPendentesEnvio();

        // Apagar todas da sharedpref
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // clear() is applied before any puts made in the same editor, so the commit removes every
        // key in the file.
        editor.clear();
        editor.apply();
    }

    /**
     * Clears the vehicle fields and the CNH number in memory only. No prefs key changes, so the
     * stored values are still on disk, and veiculo_tipo_id is left as it is.
     */
    public void apagarDadosVeiculo() {
        this.numero_cnh = null;
        this.placa = null;
        this.anoModelo = null;
        this.modelo = null;
        this.corVeiculo = null;
    }

    public boolean isAlterandoCadastro() {
        return this.alterandoCadastro;
    }

    /**
     * True when a new registration is being created, that is when alterandoCadastro is false,
     * which is also the default when the key is missing.
     */
    public boolean isCadastrando() {
        return !isAlterandoCadastro();
    }

    /**
     * Its key is one of the four that isEmpty does not count as form data.
     */
    public void setAlterandoCadastro(Context context, boolean alterandoCadastro) {
        this.alterandoCadastro = alterandoCadastro;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_PREFIXO + "alterando_cadastro", alterandoCadastro);
        editor.apply();
    }

    /**
     * Reads the prefs file rather than the fields, so it reflects only what setters have written.
     * It returns true when the file has no keys, or only keys from the four listed below. Example:
     * termos_uso_id and alterando_cadastro alone give a total of 2 and a count of 2, so true;
     * adding nome_completo makes the total 3 against 2, so false.
     */
    public boolean isEmpty(Context context) {
        // verificar nas sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        if (prefs.getAll().isEmpty()) {
            return true;
        }

        // Vazio quando só existem as chaves que não são dados do cadastro
        int tamanhoTotal = prefs.getAll().size();

        // A setter called with null removes its key and so does not count as filled, but a boolean
        // or int setter always leaves a key behind.
        boolean[] itemsPreenchidos = new boolean[4];
        itemsPreenchidos[0] = prefs.contains(PREFS_PREFIXO + "termos_uso_id");
        itemsPreenchidos[1] = prefs.contains(PREFS_PREFIXO + "politica_privacidade_id");
        itemsPreenchidos[2] = prefs.contains(PREFS_PREFIXO + "bandeira_selecionada_id");
        itemsPreenchidos[3] = prefs.contains(PREFS_PREFIXO + "alterando_cadastro");

        int itemsPreenchidosQtd = 0;
        for (int i = 0; i < itemsPreenchidos.length; i++) {
            itemsPreenchidosQtd += itemsPreenchidos[i] ? 1 : 0;
        }

        return tamanhoTotal == itemsPreenchidosQtd;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(Context context, String modelo) {
        this.modelo = modelo;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "modelo", modelo);
        editor.apply();
    }

    public String getCidade_id() {
        return cidade_id;
    }

    public void setCidade_id(Context context, String cidade_id) {
        this.cidade_id = cidade_id;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "cidade_id", cidade_id);
        editor.apply();
    }

    public String getAnoModelo() {
        return anoModelo;
    }

    public void setAnoModelo(Context context, String anoModelo) {
        this.anoModelo = anoModelo;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "ano_modelo", anoModelo);
        editor.apply();
    }

    public String getVinculo() {
        return vinculo;
    }

    public void setVinculo(Context context, String vinculo) {
        this.vinculo = vinculo;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "vinculo", vinculo);
        editor.apply();
    }

    public String getNumero_cnh() {
        return this.numero_cnh == null ? "" : this.numero_cnh.trim();
    }

    /**
     * Stored raw; getNumero_cnh trims the value and returns "" instead of null.
     */
    public void setNumero_cnh(Context context, String numero_cnh) {
        this.numero_cnh = numero_cnh;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "numero_cnh", numero_cnh);
        editor.apply();
    }

    public Filtro[] getFiltros_taxista() {
        return filtros_taxista;
    }

    /**
     * The whole array is serialized again on each call; null removes the key.
     */
    public void setFiltros_taxista(Context context, Filtro[] filtros_taxista) {
        this.filtros_taxista = filtros_taxista;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "filtros_taxista", this.filtros_taxista != null ? new Gson().toJson(this.filtros_taxista) : null);
        editor.apply();
    }

    public String getTermosUsoId() {
        return termosUsoId;
    }

    /**
     * termos_uso_id is one of the keys isEmpty ignores, so storing it alone leaves the form
     * reported as empty.
     */
    public void setTermosUsoId(Context context, String termosUsoId) {
        this.termosUsoId = termosUsoId;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "termos_uso_id", termosUsoId);
        editor.apply();
    }

    public String getPolicaPrivacidadeId() {
        return policaPrivacidadeId;
    }

    public void setPolicaPrivacidadeId(Context context, String policaPrivacidadeId) {
        this.policaPrivacidadeId = policaPrivacidadeId;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "politica_privacidade_id", policaPrivacidadeId);
        editor.apply();
    }

    public int getVeiculo_tipo_id() {
        return veiculo_tipo_id;
    }

    /**
     * putInt always writes the key, even for 0, so after this call isEmpty returns false.
     */
    public void setVeiculo_tipo_id(Context context, int veiculo_tipo_id) {
        this.veiculo_tipo_id = veiculo_tipo_id;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_PREFIXO + "veiculo_tipo_id", veiculo_tipo_id);
        editor.apply();
    }

    public String getCorVeiculo() {
        return corVeiculo;
    }

    public void setCorVeiculo(Context context, String corVeiculo) {
        this.corVeiculo = corVeiculo;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "cor_veiculo", corVeiculo);
        editor.apply();
    }

    public String getBandeiraSelecionadaId() {
        return bandeiraSelecionadaId;
    }

    /**
     * bandeira_selecionada_id is also ignored by isEmpty; apagar nulls this field, unlike
     * cidadeSelecionadaId.
     */
    public void setBandeiraSelecionadaId(Context context, String bandeiraSelecionadaId) {
        this.bandeiraSelecionadaId = bandeiraSelecionadaId;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "bandeira_selecionada_id", bandeiraSelecionadaId);
        editor.apply();
    }

    public String getCidadeSelecionadaId() {
        return cidadeSelecionadaId;
    }

    public void setCidadeSelecionadaId(Context context, String cidadeSelecionadaId) {
        this.cidadeSelecionadaId = cidadeSelecionadaId;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "cidade_selecionada_id", cidadeSelecionadaId);
        editor.apply();
    }

    public String getNumero_endereco() {
        return numero_endereco;
    }

    public void setNumero_endereco(Context context, String numero_endereco) {
        this.numero_endereco = numero_endereco;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "numero_endereco", numero_endereco);
        editor.apply();
    }

    /**
     * Copies a server record into the form through the setters, so each value is persisted under
     * its own key. cep and cpf are passed through Util.apenasAlfanumericos, and vinculo is
     * converted with VinculoEnum.getDescription before storing. Local photo paths in fotos and
     * fotoRosto, the terms ids, the bandeira and city selection, and the filters are left
     * untouched. At the end it drops the in-memory upload queue.
     */
    public void setDadosFromBuscarCadastro(Context context, BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson json) {
        // Todas elas atualizam as sharedprefs
        setBairro(context, json.getBairro());
        setCep(context, Util.apenasAlfanumericos(json.getCep()));
        setComplemento(context, json.getComplemento());
        setCpf(context, Util.apenasAlfanumericos(json.getCpf()));
        setDataNascimento(context, Util.getSQLDate(json.getData_nascimento()));
        setEmail(context, json.getEmail());
        setChavePix(context, json.getChavePix());
        setEndereco(context, json.getEndereco());
        setNumero_endereco(context, json.getNumero_endereco());
        setCnpj(context, json.getCnpj());
        setNomeCompleto(context, json.getNome());
        setModelo(context, json.getModelo());
        setPlaca(context, json.getPlaca());
        setAnoModelo(context, json.getAno_modelo());
        setSexo(context, json.getSexo());
        setTelefone(context, json.getTelefone());
        setVinculo(context, VinculoEnum.getDescription(context, json.getVinculo()));
        setNumero_cnh(context, json.getNumero_cnh());
        setVeiculo_tipo_id(context, json.getVeiculo_tipo_id());
        setCorVeiculo(context, json.getCor());

        // When the record has a city, uf, cidade_id and the city name come from it; otherwise all
        // three are set to null, which removes their keys.
        if (json.getCidade() != null) {
            setUf(context, json.getCidade().getUf().getSigla());
            setCidade_id(context, json.getCidade().getId());
            setCidade(context, json.getCidade().getNome_cidade());
        } else {
            setUf(context, null);
            setCidade_id(context, null);
            setCidade(context, null);
        }

        // A null map from the server becomes an empty one inside setFoto_documentos, and that
        // removes the stored key.
        setFoto_documentos(context, json.getFoto_documentos());
        setFotoRostoAnexo(context, json.getFoto_rosto());

        setExibirDocumentoVeiculo(context, json.isExibirFotoDocumentoApp());
        setChavePix(context, json.getChavePix());

        // Drops any uploads queued before the reload, along with their initial count.
        apagarFotosPendentesEnvio();
    }

    /**
     * Returns the live map; changes made through it are written to prefs only by the next putFoto
     * or removerFoto.
     */
    public HashMap<String, String> getFotos() {
        return fotos;
    }

    /**
     * Returns null for a null or empty tipo, or when no path is stored for that type.
     */
    public String getPathFoto(String tipo) {
        return !Util.ehVazio(tipo)
                ? this.fotos.get(tipo)
                : null;
    }

    public String getPathFotoRosto() {
        return this.fotoRosto;
    }

    /**
     * Adds or replaces the path for tipo and writes the whole map as JSON again; unlike
     * removerFoto, it does not reject an empty tipo.
     */
    public void putFoto(Context context, String tipo, String path) {
        this.fotos.put(tipo, path);

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The map holds at least one entry after a put, so this call always takes the JSON branch.
        editor.putString(PREFS_PREFIXO + "fotos", this.fotos.size() > 0 ? new Gson().toJson(this.fotos) : null);
        editor.apply();
    }

    /**
     * A null or empty tipo does nothing. Removing the last entry writes null, which deletes the
     * "fotos" key.
     */
    public void removerFoto(Context context, String tipo) {
        if (!Util.ehVazio(tipo)) {
            this.fotos.remove(tipo);

            // Atualizar as sharedprefs
            SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREFS_PREFIXO + "fotos", this.fotos.size() > 0 ? new Gson().toJson(this.fotos) : null);
            editor.apply();
        }
    }

    public boolean isTipoVeiculoAlterado() {
        return tipoVeiculoAlterado;
    }

    public void setTipoVeiculoAlterado(Context context, boolean tipoVeiculoAlterado) {
        this.tipoVeiculoAlterado = tipoVeiculoAlterado;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_PREFIXO + "tipo_veiculo_alterado", tipoVeiculoAlterado);
        editor.apply();
    }

    /**
     * Removes the local photo path of every document whose categoria is "V", using the document
     * list from ObterDadosCadastroJson.carregar. Other categories and entries with an empty tipo
     * are left alone, nothing happens when the list is empty, and each removal writes the fotos
     * key again.
     */
    public void removerFotosDocumentos(Context context) {
        ObterDadosCadastroObj.ObterDadosCadastroJson.Documento[] documentos = ObterDadosCadastroObj.ObterDadosCadastroJson.carregar(context).getDocumentos();
        if (!Util.ehVazio(documentos)) {
            for (ObterDadosCadastroObj.ObterDadosCadastroJson.Documento documento : documentos) {
                if (documento.getCategoria().equals("V") && !Util.ehVazio(documento.getTipo())) {
                    removerFoto(context, documento.getTipo());
                }
            }
        }
    }

    public static String getTipoFotoRosto() {
        return TIPO_FOTO_ROSTO;
    }

    /**
     * The face photo path is kept outside the fotos map, so removerFoto and removerFotosDocumentos
     * never clear it.
     */
    public void setFotoRosto(Context context, String fotoRosto) {
        this.fotoRosto = fotoRosto;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "foto_rosto", this.fotoRosto);
        editor.apply();
    }

    public HashMap<String, BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo> getFoto_documentos() {
        return foto_documentos;
    }

    /**
     * Replaces the map instead of merging into it; null becomes an empty map, and an empty map
     * removes the key.
     */
    public void setFoto_documentos(Context context, HashMap<String, BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo> foto_documentos) {
        this.foto_documentos = foto_documentos == null ? new HashMap<>() : foto_documentos;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "foto_documentos", this.foto_documentos.size() > 0 ? new Gson().toJson(this.foto_documentos) : null);
        editor.apply();
    }

    /**
     * Returns null when the map is null or empty, or when it has no entry for tipo.
     */
    public BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo getFotoAnexoDocumento(String tipo) {
        return this.foto_documentos != null && !this.foto_documentos.isEmpty() ? this.foto_documentos.get(tipo) : null;
    }

    /**
     * Adds or replaces one attachment, creating the map on first use, and writes the whole map as
     * JSON again under "foto_documentos".
     */
    public void putFotoAnexoDocumento(Context context, String tipo, BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo fotoAnexo) {
        if (this.foto_documentos == null) {
            this.foto_documentos = new HashMap<>();
        }

        this.foto_documentos.put(tipo, fotoAnexo);

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "foto_documentos", this.foto_documentos.size() > 0 ? new Gson().toJson(this.foto_documentos) : null);
        editor.apply();
    }

    public BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo getFotoRostoAnexo() {
        return fotoRostoAnexo;
    }

    /**
     * Stored as a JSON object that carregar reads back with the same class; null removes the key.
     */
    public void setFotoRostoAnexo(Context context, BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo fotoRostoAnexo) {
        this.fotoRostoAnexo = fotoRostoAnexo;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "foto_rosto_anexo", this.fotoRostoAnexo != null ? new Gson().toJson(this.fotoRostoAnexo) : null);
        editor.apply();
    }

    /**
     * Reads the head of the queue without removing it and returns null when the queue is null or
     * empty; removerPrimeiraFotoPendenteEnvio moves on to the next item.
     */
    public SalvarFotoObj getProximaFotoPendenteEnvio() {
        return Util.ehVazio(this.fotosPendentesEnvio) ? null : this.fotosPendentesEnvio.get(0);
    }

    public ArrayList<SalvarFotoObj> getFotosPendentesEnvio() {
        return fotosPendentesEnvio;
    }

    /**
     * Does nothing on a null or empty queue; otherwise drops the head so the next read returns the
     * item after it. qtdInicialFotosPendentesEnvio stays unchanged.
     */
    public void removerPrimeiraFotoPendenteEnvio() {
        if (Util.ehVazio(this.fotosPendentesEnvio)) {
            return;
        }

        this.fotosPendentesEnvio.remove(0);
    }

    /**
     * Sets the queue itself to null, not just empty, and resets the initial count to 0.
     */
    public void apagarFotosPendentesEnvio() {
        this.fotosPendentesEnvio = null;
        this.qtdInicialFotosPendentesEnvio = 0;
    }

    public int getQtdFotosPendentesEnvio() {
        return this.fotosPendentesEnvio == null ? 0 : fotosPendentesEnvio.size();
    }

    /**
     * Appends to the tail, creating the list on first use, and sets the initial count to the new
     * size. Example: three adds give size 3 and count 3; one removal leaves size 2 and count 3, so
     * one item is done; one more add makes size 3 and sets count to 3 again.
     */
    public void addFotoPendenteEnvio(SalvarFotoObj fotoPendenteEnvio) {
        if (this.fotosPendentesEnvio == null) {
            this.fotosPendentesEnvio = new ArrayList<>();
        }

        this.fotosPendentesEnvio.add(fotoPendenteEnvio);

        this.qtdInicialFotosPendentesEnvio = this.fotosPendentesEnvio.size();
    }

    /**
     * Subtracting getQtdFotosPendentesEnvio from this value gives how many items were removed
     * since the count was last set.
     */
    public int getQtdInicialFotosPendentesEnvio() {
        return qtdInicialFotosPendentesEnvio;
    }

    /**
     * Persisted under "cnpj"; carregar reads the key back and apagar's clear() removes it.
     */
    public void setCnpj(Context context, String cnpj) {
        this.cnpj = cnpj;

        // Atualizar as sharedprefs
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CADASTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_PREFIXO + "cnpj", cnpj);
        editor.apply();
    }

    /**
     * Filter entry that Gson writes in setFiltros_taxista and reads in carregar, so the field
     * names are the JSON keys; checked is an Integer and stays null when the JSON omits it.
     */
    public static class Filtro {
        private Integer id;
        private Integer checked;
        private String filtro_nome;
        private String label;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Integer getChecked() {
            return checked;
        }

        public void setChecked(Integer checked) {
            this.checked = checked;
        }

        public String getFiltro_nome() {
            return filtro_nome;
        }

        public void setFiltro_nome(String filtro_nome) {
            this.filtro_nome = filtro_nome;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
