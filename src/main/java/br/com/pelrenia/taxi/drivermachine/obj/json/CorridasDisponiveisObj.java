/*
 * Carries the request for the available rides, with user_id and taxista_id set by the caller, and
 * the server's answer read through getResponse. Response holds the rides as CorridaJson entries,
 * the ids of the pending ones as ints and the scheduled count as a String. CorridaJson and Empresa
 * are inner classes bound to an enclosing CorridasDisponiveisObj, and Empresa is also the company
 * type that every ride in CorridaBaseJson refers to.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The available rides asked for (push token and driver id), and the answer: the rides, the ids of
 * the pending ones and how many are scheduled.
 */
public class CorridasDisponiveisObj extends DefaultObj {

    private String user_id;
    private String taxista_id;
    /**
     * There is no setter, so this is filled only by something other than this class's methods and
     * is null until then.
     */
    private Response response;

    public static class Response implements Serializable {
        private CorridaJson[] disponiveis;
        private int[] pendentes_ids;
        /**
         * This is a String, not a number, so parse it before using it as a count.
         */
        private String programadas;

        public CorridaJson[] getDisponiveis() {
            return disponiveis;
        }

        public int[] getPendentes_ids() {
            return pendentes_ids;
        }

        public String getProgramadas() {
            return programadas;
        }
    }

    /**
     * This class is non-static, so creating one needs an enclosing instance, as in outer.new
     * CorridaJson(). Its setters write the protected fields of CorridaBaseJson, some under
     * camel-case names, such as setEstimativaKm writing estimativa_km.
     */
    public class CorridaJson extends CorridaBaseJson {

        public void setId(String id) {
            this.id = id;
        }

        public void setEndereco_partida(String endereco_partida) {
            this.endereco_partida = endereco_partida;
        }

        public void setEnderecoDesejado(String endereco_desejado) {
            this.endereco_desejado = endereco_desejado;
        }

        public void setReferencia_partida(String referencia_partida) {
            this.referencia_partida = referencia_partida;
        }

        public void setComplemento_partida(String complemento_partida) {
            this.complemento_partida = complemento_partida;
        }

        public void setTipo_operacao(String tipo_operacao) {
            this.tipo_operacao = tipo_operacao;
        }

        public void setNome_categoria(String nome_categoria) {
            this.nome_categoria = nome_categoria;
        }

        public void setEstimativaKm(double estimativa_km) {
            this.estimativa_km = estimativa_km;
        }

        public void setQtdParadasRota(int qtd_paradas_rota) {
            this.qtd_paradas_rota = qtd_paradas_rota;
        }

        public void setRetorno(boolean retorno) {
            this.retorno = retorno;
        }

        public void setRetornoRota(boolean retorno_rota) {
            this.retorno_rota = retorno_rota;
        }

        public void setParadas(ArrayList<ParadaObj> paradas) {
            this.paradas = paradas;
        }

        public void setEmpresa(Empresa empresa) {
            this.empresa = empresa;
        }
    }

    /**
     * This is non-static as well, so creating one also needs an enclosing CorridasDisponiveisObj.
     */
    public class Empresa implements Serializable {
        private String nome;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public Response getResponse() {
        return response;
    }
}
