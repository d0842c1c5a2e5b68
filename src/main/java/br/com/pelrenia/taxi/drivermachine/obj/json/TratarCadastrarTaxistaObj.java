/*
 * Builds the registration payload: the outer object carries the terms flag and ids, the user id
 * and a Taxista, and the Taxista holds a Cidade and a Veiculo. Taxista, Veiculo and Cidade are
 * non-static inner classes, so each must be created from an enclosing instance, for example
 * obj.new Taxista(), taxista.new Veiculo() and obj.new Cidade(). Only the static Response, which
 * holds the returned id, is read back; every other field is write-only.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import br.com.pelrenia.taxi.drivermachine.obj.DefaultObj;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.SexoEnum;

import java.io.Serializable;

/**
 * Creates the driver's registration (no id) or updates it (with the id); answered with the id.
 */
public class TratarCadastrarTaxistaObj extends DefaultObj {

    /**
     * termo_enviado and the two terms ids are set independently; no method here ties the flag to
     * the ids.
     */
    private boolean termo_enviado;
    private String termos_uso_id;
    private String politica_privacidade_id;
    private String user_id;
    /**
     * Null until setTaxista is called; the Taxista passed in is stored by reference, so later
     * changes to it still show in this object.
     */
    private Taxista taxista;
    private Response response;

    public void setTermo_enviado(boolean termo_enviado) {
        this.termo_enviado = termo_enviado;
    }

    public void setTermos_uso_id(String termos_uso_id) {
        this.termos_uso_id = termos_uso_id;
    }

    public void setPolitica_privacidade_id(String politica_privacidade_id) {
        this.politica_privacidade_id = politica_privacidade_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTaxista(Taxista taxista) {
        this.taxista = taxista;
    }

    public Response getResponse() {
        return response;
    }

    /**
     * As an inner class, Taxista keeps a hidden reference to the TratarCadastrarTaxistaObj it was
     * created from and cannot be created without one.
     */
    public class Taxista implements Serializable {
        private String id;
        private String bandeira_id;
        private String nome;
        private String email;
        private String telefone;
        /**
         * cpf and cnpj are separate fields that can both be set at once; neither is validated or
         * formatted here.
         */
        private String cpf;
        private String cnpj;
        /**
         * sexo is a SexoEnum rather than free text, so only that enum's constants can be set.
         */
        private SexoEnum sexo;
        /**
         * Plain text; its date format is neither checked nor converted in this class.
         */
        private String data_nascimento;
        private String chavePix;
        private String cep;
        private String endereco;
        private String numero_endereco;
        private String complemento;
        private String bairro;
        /**
         * Cidade belongs to the outer object, not to Taxista, so it is created with obj.new
         * Cidade() even though it is stored here.
         */
        private Cidade cidade;
        private String numero_cnh;
        private Veiculo veiculo;

        public void setId(String id) {
            this.id = id;
        }

        public void setBandeira_id(String bandeira_id) {
            this.bandeira_id = bandeira_id;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setTelefone(String telefone) {
            this.telefone = telefone;
        }

        public void setCpf(String cpf) {
            this.cpf = cpf;
        }

        public void setCnpj(String cnpj) {
            this.cnpj = cnpj;
        }

        public void setSexo(SexoEnum sexo) {
            this.sexo = sexo;
        }

        public void setData_nascimento(String data_nascimento) {
            this.data_nascimento = data_nascimento;
        }

        public void setChavePix(String chavePix) {
            this.chavePix = chavePix;
        }

        public void setCep(String cep) {
            this.cep = cep;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public void setNumero_endereco(String numero_endereco) {
            this.numero_endereco = numero_endereco;
        }

        public void setComplemento(String complemento) {
            this.complemento = complemento;
        }

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }

        public void setCidade(Cidade cidade) {
            this.cidade = cidade;
        }

        public void setNumero_cnh(String numero_cnh) {
            this.numero_cnh = numero_cnh;
        }

        public void setVeiculo(Veiculo veiculo) {
            this.veiculo = veiculo;
        }

        /**
         * Every field is a String, so ano_modelo and veiculo_tipo_id are passed on as text with no
         * numeric check.
         */
        public class Veiculo implements Serializable {
            private String placa;
            private String modelo;
            private String ano_modelo;
            private String cor;
            private String veiculo_tipo_id;

            public void setPlaca(String placa) {
                this.placa = placa;
            }

            public void setModelo(String modelo) {
                this.modelo = modelo;
            }

            public void setAno_modelo(String ano_modelo) {
                this.ano_modelo = ano_modelo;
            }

            public void setCor(String cor) {
                this.cor = cor;
            }

            public void setVeiculo_tipo_id(String veiculo_tipo_id) {
                this.veiculo_tipo_id = veiculo_tipo_id;
            }
        }
    }

    /**
     * The city by id, or by name and UF when its id is not known.
     */
    public class Cidade implements Serializable {
        /**
         * All three fields can be set together; no method here picks one form over the other.
         */
        private String id;
        private String nome_cidade;
        private String uf_id;

        public void setId(String id) {
            this.id = id;
        }

        public void setNome_cidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }

        public void setUf_id(String uf_id) {
            this.uf_id = uf_id;
        }
    }

    /**
     * Unlike the other nested classes, Response is static, so it can exist without an outer
     * instance.
     */
    public static class Response implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}
