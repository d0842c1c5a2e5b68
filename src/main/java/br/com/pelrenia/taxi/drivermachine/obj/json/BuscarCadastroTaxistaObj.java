/*
 * Carries the request for the driver's stored registration and its answer. The request is only the
 * driver id and the user id. The answer, in response, holds the personal, address, vehicle and
 * photo data that the sign-up screens show and that a maintainer may need to map back to the
 * draft.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.SexoEnum;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The driver's stored registration: sent with the driver id and push token.
 */
public class BuscarCadastroTaxistaObj extends DefaultObj {

    private String id;
    private String user_id;
    /**
     * Only read, never set here, so it holds the server's answer.
     */
    private BuscarCadastroTaxistaJson response;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public BuscarCadastroTaxistaJson getResponse() {
        return response;
    }

    public static class BuscarCadastroTaxistaJson implements Serializable {
        private String nome;
        private String email;
        private String telefone;
        private String cpf;
        private String cnpj;
        /**
         * Read through SexoEnum's SerializedName letters, so "M" or "F" in the JSON becomes the
         * matching constant.
         */
        private SexoEnum sexo;
        private String data_nascimento;
        private String chavePix;
        private String cep;
        private String endereco;
        private String numero_endereco;
        private String complemento;
        private String bairro;
        /**
         * A nested object with the city's id, its name and its state (UF), not just a city name.
         */
        private Cidade cidade;
        /**
         * A code, which VinculoEnum.getDescription turns into a label ("P" or "A").
         */
        private String vinculo;
        private String numero_cnh;
        /**
         * An int, so it reads 0 when the answer leaves it out.
         */
        private int veiculo_tipo_id;
        private String cor;
        private String modelo;
        private String placa;
        private String ano_modelo;
        /**
         * The document photos, each keyed by a string; each entry is a FotoAnexo.
         */
        private HashMap<String, FotoAnexo> foto_documentos;
        private FotoAnexo foto_rosto;
        /**
         * Only read here; a boolean, so it reads false when missing.
         */
        private boolean exibirFotoDocumentoApp;

        public String getNome() {
            return nome;
        }

        public String getEmail() {
            return email;
        }

        public String getTelefone() {
            return telefone;
        }

        public String getCpf() {
            return cpf;
        }

        public String getCnpj() {
            return cnpj;
        }

        public SexoEnum getSexo() {
            return sexo;
        }

        public String getData_nascimento() {
            return data_nascimento;
        }

        public String getChavePix() {
            return chavePix;
        }

        public String getCep() {
            return cep;
        }

        public String getEndereco() {
            return endereco;
        }

        public String getNumero_endereco() {
            return numero_endereco;
        }

        public String getComplemento() {
            return complemento;
        }

        public String getBairro() {
            return bairro;
        }

        public Cidade getCidade() {
            return cidade;
        }

        public String getVinculo() {
            return vinculo;
        }

        public String getNumero_cnh() {
            return numero_cnh;
        }

        public int getVeiculo_tipo_id() {
            return veiculo_tipo_id;
        }

        public String getCor() {
            return cor;
        }

        public String getModelo() {
            return modelo;
        }

        public String getPlaca() {
            return placa;
        }

        public String getAno_modelo() {
            return ano_modelo;
        }

        public HashMap<String, FotoAnexo> getFoto_documentos() {
            return foto_documentos;
        }

        public FotoAnexo getFoto_rosto() {
            return foto_rosto;
        }

        public boolean isExibirFotoDocumentoApp() {
            return exibirFotoDocumentoApp;
        }

        public static class Cidade implements Serializable {
            private String id;
            private String nome_cidade;
            private UFObj.UFJson uf;

            public String getId() {
                return id;
            }

            public String getNome_cidade() {
                return nome_cidade;
            }

            public UFObj.UFJson getUf() {
                return uf;
            }
        }

        /**
         * An attached picture: its id on the server, or the address it is served at.
         */
        public static class FotoAnexo implements Serializable {
            private String id;
            private String url;

            public FotoAnexo(String id, String url) {
                this.id = id;
                this.url = url;
            }

            public String getId() {
                return id;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
