/*
 * Sends the driver id (when editing) and the current position to fetch sign-up form data, and
 * keeps the answer as an ObterDadosCadastroJson. That answer extends SharedObj, so it can be kept
 * between form steps and reloaded with carregar. getDocumentosPorVeiculo joins it with the
 * CadTaxiObj draft: it reads the chosen vehicle type and keeps only the documents that list that
 * type. Documento, GrupoBandeira, Veiculo and Cor are the entry types of the answer's arrays.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SharedObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.CadTaxiObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the sign-up forms offer: sent with the driver (when editing) and the position, answered
 * with the documents, groups, vehicle types and colours.
 */
public class ObterDadosCadastroObj extends DefaultObj {

    private String taxistaId;
    /**
     * These are boxed, so they stay null unless the setters run, and the setters take primitives,
     * so a null cannot be passed in.
     */
    private Double latitude;
    private Double longitude;
    private ObterDadosCadastroJson response;

    public void setTaxistaId(String taxistaId) {
        this.taxistaId = taxistaId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public ObterDadosCadastroJson getResponse() {
        return response;
    }

    /**
     * The form data, kept on the phone between the steps.
     */
    public static class ObterDadosCadastroJson extends SharedObj {
        /**
         * This starts as an empty array, so a fresh object has no null list. setDocumentos can
         * still store null, and getDocumentosPorVeiculo handles that case.
         */
        private Documento[] documentos = new Documento[0];
        /**
         * These have no default, unlike documentos, so they stay null until set or loaded.
         */
        private GrupoBandeira[] grupo_bandeiras;
        private Veiculo[] veiculos;
        private Cor[] veiculos_cores;
        private boolean exibirCadastroPix;
        private boolean permitirCnpjCondutor;

        /**
         * Delegates to SharedObj's carregar with this class, so it returns whatever that method
         * gives for this type.
         */
        public static ObterDadosCadastroJson carregar(Context ctx) {
            return carregar(ctx, ObterDadosCadastroJson.class);
        }

        public Documento[] getDocumentos() {
            return documentos;
        }

        public void setDocumentos(Documento[] documentos) {
            this.documentos = documentos;
        }

        public GrupoBandeira[] getGrupo_bandeiras() {
            return grupo_bandeiras;
        }

        public void setGrupo_bandeiras(GrupoBandeira[] grupo_bandeiras) {
            this.grupo_bandeiras = grupo_bandeiras;
        }

        public Veiculo[] getVeiculos() {
            return veiculos;
        }

        public void setVeiculos(Veiculo[] veiculos) {
            this.veiculos = veiculos;
        }

        public Cor[] getVeiculos_cores() {
            return veiculos_cores;
        }

        public void setVeiculos_cores(Cor[] veiculos_cores) {
            this.veiculos_cores = veiculos_cores;
        }

        public boolean isExibirCadastroPix() {
            return exibirCadastroPix;
        }

        public void setExibirCadastroPix(boolean exibirCadastroPix) {
            this.exibirCadastroPix = exibirCadastroPix;
        }

        public boolean isPermitirCnpjCondutor() {
            return permitirCnpjCondutor;
        }

        public void setPermitirCnpjCondutor(boolean permitirCnpjCondutor) {
            this.permitirCnpjCondutor = permitirCnpjCondutor;
        }

        /**
         * The documents asked of the vehicle type chosen in the draft; none before one is chosen,
         * nor when the form data has no document list.
         */
        public Documento[] getDocumentosPorVeiculo(Context ctx) {
            // CadTaxiObj.carregar runs on every call, so the type used is the one that call
            // returns at that moment.
            int tipo = CadTaxiObj.carregar(ctx).getVeiculo_tipo_id();
            List<Documento> lista = new ArrayList<>();
            // A null documentos is replaced by an empty array, so the method then returns an empty
            // array instead of failing.
            for (Documento documento : documentos != null ? documentos : new Documento[0]) {
                // Each document's veiculos must be non-null, because the loop reads it directly. A
                // document whose veiculos lists the type twice, such as {3, 3} with type 3, is
                // added twice.
                for (int veiculo : documento.veiculos) {
                    if (veiculo == tipo) {
                        lista.add(documento);
                    }
                }
            }
            // The result keeps the order of documentos: for type 2 and documents A{1,2}, B{3} and
            // C{2}, it is A, C.
            return lista.toArray(new Documento[0]);
        }

        /**
         * This is true only when at least one document lists the draft's vehicle type, and each
         * call reloads the draft through getDocumentosPorVeiculo.
         */
        public boolean existemDocumentosParaCategoriaSelecionada(Context ctx) {
            return getDocumentosPorVeiculo(ctx).length > 0;
        }

        /**
         * A document photo: its type (the photo's key), category ("V" for the vehicle's), name and
         * the vehicle types that need it.
         */
        public static class Documento implements Serializable {
            private String tipo;
            private String categoria;
            private String nome;
            /**
             * These are the vehicle type ids that getDocumentosPorVeiculo matches against
             * CadTaxiObj's veiculo_tipo_id.
             */
            private int[] veiculos;

            public String getTipo() {
                return tipo;
            }

            public String getCategoria() {
                return categoria;
            }

            public String getNome() {
                return nome;
            }
        }

        public static class GrupoBandeira implements Serializable {
            private int id;
            private int cidadeId;
            private String nome;

            public int getId() {
                return id;
            }

            public int getCidadeId() {
                return cidadeId;
            }

            public String getNome() {
                return nome;
            }
        }

        public static class Veiculo implements Serializable {
            private int id;
            private String nome;
            private String icone_url;

            public int getId() {
                return id;
            }

            public String getNome() {
                return nome;
            }

            public String getIcone_url() {
                return icone_url;
            }
        }

        public static class Cor implements Serializable {
            private String nome;
            /**
             * This is kept as a String as received, and nothing here parses or checks it.
             */
            private String hexadecimal;

            public String getNome() {
                return nome;
            }

            public String getHexadecimal() {
                return hexadecimal;
            }
        }
    }
}
