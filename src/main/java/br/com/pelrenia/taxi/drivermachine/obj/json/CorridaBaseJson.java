/*
 * Holds the fields every ride entry shares across the available, pending and scheduled lists,
 * which subclass this type: CorridaJson adds setters, CorridaProgramadaJson adds date, time and
 * antecedencia, and CorridaPendenteJson adds nothing. The fields are protected so those subclasses
 * can write them, while outside code only reads them through the getters. Reference fields stay
 * null when a value is absent, but the primitive fields fall back to 0 or false.
 */
package br.com.pelrenia.taxi.drivermachine.obj.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What every ride of the lists carries: addresses, route, company, value, payment and notes.
 */
public class CorridaBaseJson implements Serializable {

    protected String id;
    protected String endereco_partida;
    protected String bairro_partida;
    protected String nome_cidade_partida;
    protected String apelido_endereco_partida;
    protected String referencia_partida;
    protected String complemento_partida;
    protected String endereco_desejado;
    protected String bairro_desejado;
    protected String aviso_taxista;
    protected String observacao;
    protected String nome_bandeira_chamada;
    /**
     * Compare it with the TIPO_OPERACAO constants in DetalhesCorridaJson.
     */
    protected String tipo_operacao;
    protected String nome_categoria;
    protected String fator;
    /**
     * This is a primitive, so an absent value reads as 0.0, the same as a zero amount.
     */
    protected double valor_ganho;
    protected double estimativa_km;
    /**
     * These are stored counts, not derived from paradas, so nothing here keeps them equal to that
     * list's size.
     */
    protected int qtd_paradas;
    protected int qtd_paradas_rota;
    protected boolean retorno;
    protected boolean retorno_rota;
    /**
     * This may be null, so callers must check it before iterating.
     */
    protected ArrayList<ParadaObj> paradas;
    protected CorridasDisponiveisObj.Empresa empresa;
    protected String tipo_pagamento;
    /**
     * This is a boxed Float, so a missing discount stays null and can be told apart from a
     * discount of 0.
     */
    protected Float perc_desconto;

    public String getId() {
        return id;
    }

    public String getEndereco_partida() {
        return endereco_partida;
    }

    public String getBairro_partida() {
        return bairro_partida;
    }

    public String getNome_cidade_partida() {
        return nome_cidade_partida;
    }

    public String getApelido_endereco_partida() {
        return apelido_endereco_partida;
    }

    public String getReferencia_partida() {
        return referencia_partida;
    }

    public String getEndereco_desejado() {
        return endereco_desejado;
    }

    public String getBairro_desejado() {
        return bairro_desejado;
    }

    public String getAviso_taxista() {
        return aviso_taxista;
    }

    public String getObservacao() {
        return observacao;
    }

    public String getNome_bandeira_chamada() {
        return nome_bandeira_chamada;
    }

    public String getTipo_operacao() {
        return tipo_operacao;
    }

    public String getNome_categoria() {
        return nome_categoria;
    }

    public String getFator() {
        return fator;
    }

    public double getValor_ganho() {
        return valor_ganho;
    }

    public double getEstimativa_km() {
        return estimativa_km;
    }

    public int getQtd_paradas() {
        return qtd_paradas;
    }

    public int getQtd_paradas_rota() {
        return qtd_paradas_rota;
    }

    public boolean isRetorno() {
        return retorno;
    }

    public boolean isRetorno_rota() {
        return retorno_rota;
    }

    public ArrayList<ParadaObj> getParadas() {
        return paradas;
    }

    public CorridasDisponiveisObj.Empresa getEmpresa() {
        return empresa;
    }

    public String getTipo_pagamento() {
        return tipo_pagamento;
    }

    public Float getPerc_desconto() {
        return perc_desconto;
    }

    /**
     * The company's name, when the ride is for one.
     */
    public String getNomeEmpresa() {
        // The result is null both when the ride has no empresa and when the company has no name,
        // so a caller cannot tell the two cases apart from it.
        return empresa != null ? empresa.getNome() : null;
    }
}
