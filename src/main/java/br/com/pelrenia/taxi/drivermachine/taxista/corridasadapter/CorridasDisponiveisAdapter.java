/*
 * Shows a fixed array of available rides using the base row binding. getView clears the base class
 * fields, since one set of fields serves every row. It then copies in the ride at the position and
 * lets the base class build the view.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.pelrenia.taxi.drivermachine.util.Util;

public class CorridasDisponiveisAdapter extends CorridasAdapter
{

	private CorridasDisponiveisObj.CorridaJson[] corridasDisponiveis;
	private Context ctx;

	public CorridasDisponiveisAdapter(Context ctx, CorridasDisponiveisObj.CorridaJson[] corridasDisponiveis)
	{
		super(ctx);
		this.ctx = ctx;
		this.corridasDisponiveis = corridasDisponiveis;
	}

	public int getCount()
	{
		return corridasDisponiveis.length;
	}

	public Object getItem(int position)
	{
		return corridasDisponiveis[position];
	}

	public long getItemId(int position)
	{
		// The ride id must be a decimal string that fits in a long, or Long.parseLong throws
		// NumberFormatException.
		return Long.parseLong(corridasDisponiveis[position].getId());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Clearing first keeps values from the previously bound ride out of this row.
		this.bairro = "";
        this.endereco = "";
        this.enderecoDesejado = "";
        this.nota = "";
        this.obs = "";
        this.pagamento = "";
        alerta = false;
        tipo_operacao = "";
		categoria = "";
        id = "";
		fator = null;
		valor = 0;

		//Popula a solicitação
		CorridasDisponiveisObj.CorridaJson corridaJson = corridasDisponiveis[position];

        this.id = Util.getSafeString(corridaJson.getId());
		this.bairro = Util.getSafeString(corridaJson.getBairro_partida());
		this.cidade = Util.getSafeString(corridaJson.getNome_cidade_partida());
		this.endereco = Util.getSafeString(corridaJson.getEndereco_partida());
        this.enderecoDesejado = Util.getSafeString(corridaJson.getEndereco_desejado());
        this.apelido = Util.getSafeString(corridaJson.getApelido_endereco_partida());
        this.nota = Util.getSafeString(corridaJson.getAviso_taxista());
        this.tipo_operacao = Util.getSafeString(corridaJson.getTipo_operacao());
		this.categoria = Util.getSafeString(corridaJson.getNome_categoria());
		this.fator = Util.getSafeString(corridaJson.getFator());
		this.valor = corridaJson.getValor_ganho();

        // For delivery rides, the free-text observation is replaced by a summary built from
        // estimated distance, stop count and return flag.
        if(DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipo_operacao))
            this.obs = Util.gerarObservacaoSolicitacao(ctx, 0, corridaJson.getEstimativa_km(), corridaJson.getQtd_paradas(),corridaJson.isRetorno());
        else
            this.obs = Util.getSafeString(corridaJson.getObservacao());

	    // The payment text combines payment type, company name and discount percentage, formatted
	    // with the parent's context.
	    this.pagamento = Util.formatTipoPagamento(corridaJson.getTipo_pagamento(),
				corridaJson.getNomeEmpresa() , corridaJson.getPerc_desconto(), parent.getContext());

	    // A positive discount or a non-empty getNome_bandeira_chamada sets alerta; a null discount
	    // counts as none.
	    boolean temDesconto = corridaJson.getPerc_desconto() != null && corridaJson.getPerc_desconto() > 0;
		boolean temBandeira = !Util.ehVazio(corridaJson.getNome_bandeira_chamada());
        if(temDesconto || temBandeira)
            alerta = true;

		// This must run last, because the base binding reads the fields set above.
		return super.getView(position, convertView, parent);
	}

}
