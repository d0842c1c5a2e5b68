/*
 * Shows a list of pending rides. getView fills the base class fields from the ride at the
 * position, including obs and the alert flag, and lets the base class inflate and bind the row. It
 * then looks up the row's views again and reapplies address, order number, destination, value,
 * fare factor, note, observation and payment from the same field values.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.util.ArrayList;

public class CorridasPendentesAdapter extends CorridasAdapter
{	
	private ArrayList<CorridasPendentesObj.CorridaPendenteJson> corridasPendentes;
    private Context ctx;

    public CorridasPendentesAdapter(Context ctx, ArrayList<CorridasPendentesObj.CorridaPendenteJson> corridasPendentes)
    {
        super(ctx);
        this.ctx = ctx;
        this.corridasPendentes = corridasPendentes;
    }

	@Override
	public int getCount()
	{
		return corridasPendentes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return corridasPendentes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The ride id must be a decimal string that fits in a long; otherwise Long.parseLong
		// throws NumberFormatException.
		return Long.parseLong(corridasPendentes.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        CorridasPendentesObj.CorridaPendenteJson item = corridasPendentes.get(position);
        // Every field the base binding reads is assigned here, so no value carries over from the
        // previous row even without a separate reset.
        this.id = Util.getSafeString(item.getId());

		this.bairro = Util.getSafeString(item.getBairro_partida());
        this.cidade = Util.getSafeString(item.getNome_cidade_partida());
        this.endereco = Util.getSafeString(item.getEndereco_partida());
        this.enderecoDesejado = Util.getSafeString(item.getEndereco_desejado());
        this.apelido = Util.getSafeString(item.getApelido_endereco_partida());
        this.nota = Util.getSafeString(item.getAviso_taxista());
        this.pagamento = Util.formatTipoPagamento(item.getTipo_pagamento(),
        		item.getNomeEmpresa() , item.getPerc_desconto(), parent.getContext());
        this.tipo_operacao = Util.getSafeString(item.getTipo_operacao());
        this.categoria = Util.getSafeString(item.getNome_categoria());
        this.alerta = false;
		this.fator = Util.getSafeString(item.getFator());
		this.valor = item.getValor_ganho();

        // Delivery rides get an observation generated from estimated distance, stop count and
        // return flag instead of the ride's own text.
        if(DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipo_operacao))
            this.obs = Util.gerarObservacaoSolicitacao(ctx, 0, item.getEstimativa_km(), item.getQtd_paradas(),item.isRetorno());
        else
            this.obs = Util.getSafeString(item.getObservacao());

        // A positive discount or a non-empty getNome_bandeira_chamada sets alerta; a null discount
        // counts as none.
        boolean temDesconto = item.getPerc_desconto() != null && item.getPerc_desconto() > 0;
		boolean temBandeira = !Util.ehVazio(item.getNome_bandeira_chamada());
        if(temDesconto || temBandeira)
            alerta = true;

        // The base call also rewrites obs into its R.string.obs-wrapped form, so the obs shown
        // further down is that wrapped text.
        final View cv = super.getView(position, convertView, parent);

		ConstraintLayout clFatorDinamica = cv.findViewById(R.id.clFatorDinamica);
		TextView txtEndereco = cv.findViewById(R.id.txtEndereco);
		TextView txtNovaSolicitacao = cv.findViewById(R.id.txtNovaSolicitacao);
		TextView txtEnderecoDesejado = cv.findViewById(R.id.txtEnderecoDesejado);
		TextView txtOS = cv.findViewById(R.id.txtOS);
		TextView txtValor = cv.findViewById(R.id.txtValor);
		TextView txtFatorDinamica = cv.findViewById(R.id.txtFatorDinamica);
		ImageView imgPartida = cv.findViewById(R.id.imgPartida);
		ImageView imgChegada = cv.findViewById(R.id.imgChegada);
		View viewLinha = cv.findViewById(R.id.viewLinha);


		// Same composition as in the base binding: "apelido, endereco - bairro, cidade", with the
		// city left out when it is empty or matches nome_cidade_bandeira, ignoring case.
		String enderecoPartida = endereco;
		if(!Util.ehVazio(bairro))
			enderecoPartida += " - " + bairro;

		if(!Util.ehVazio(cidade) && !cidade.equalsIgnoreCase(nome_cidade_bandeira))
			enderecoPartida += ", " + cidade;

		//Endereço de normal por padrão
		if(!Util.ehVazio(apelido))
			enderecoPartida = apelido + ", " + enderecoPartida;

		// This branch leaves txtEndereco's visibility as the base binding set it, which is visible
		// for a non-empty start address.
		if(!Util.ehVazio(enderecoPartida)){
			txtEndereco.setText(enderecoPartida);

			imgPartida.setVisibility(View.VISIBLE);
			viewLinha.setVisibility(View.VISIBLE);
			txtNovaSolicitacao.setVisibility(View.GONE);

		} else {
			//Nova solicitação
			txtNovaSolicitacao.setVisibility(View.VISIBLE);
			txtEndereco.setVisibility(View.GONE);
			imgPartida.setVisibility(View.GONE);
			viewLinha.setVisibility(View.GONE);
		}

		txtOS.setText(ctx.getString(R.string.os, id));
		txtOS.setVisibility(View.VISIBLE);

		if(!Util.ehVazio(enderecoDesejado)){
			txtEnderecoDesejado.setText(enderecoDesejado);
			txtEnderecoDesejado.setVisibility(View.VISIBLE);
			imgChegada.setVisibility(View.VISIBLE);

		}else {
			// Hiding viewLinha again here keeps the line only for rides with both a start and a
			// destination.
			viewLinha.setVisibility(View.GONE);
			txtEnderecoDesejado.setVisibility(View.GONE);
			imgChegada.setVisibility(View.GONE);
		}

		// The positive branch only sets the text; txtValor's visibility comes from the base
		// binding, which already made it visible for the same value.
		if(valor > 0){

			txtValor.setText(Util.formatarMoeda(valor,
					ConfiguracaoTaxistaSetupObj.carregar(ctx).getSiglaMoeda()));

		} else {

			txtValor.setVisibility(View.GONE);
		}

		if(!Util.ehVazio(fator)){
			// Valid values print through Float.toString, so "2" becomes "2.0x"; a non-numeric
			// fator throws NumberFormatException.
			txtFatorDinamica.setText(Float.parseFloat(fator)+"x");
			clFatorDinamica.setVisibility(View.VISIBLE);
		} else {
			clFatorDinamica.setVisibility(View.GONE);
		}


		TextView txtNota = cv.findViewById(R.id.txtNota);
		txtNota.setText(nota);
		if(Util.ehVazio(nota)){
			txtNota.setVisibility(View.GONE);
		}
		else{
			txtNota.setVisibility(View.VISIBLE);
		}

		TextView txtObs = cv.findViewById(R.id.txtObs);
		txtObs.setText(obs);
		if(Util.ehVazio(obs)){
			txtObs.setVisibility(View.GONE);
		}
		else{
			txtObs.setVisibility(View.VISIBLE);
		}

		TextView txtPagamento = cv.findViewById(R.id.txtPagamento);
		if(!Util.ehVazio(pagamento)){
			txtPagamento.setText(pagamento);
		}
		txtPagamento.setVisibility(Util.ehVazio(pagamento)?View.GONE:View.VISIBLE);

		return cv;
	}
}
