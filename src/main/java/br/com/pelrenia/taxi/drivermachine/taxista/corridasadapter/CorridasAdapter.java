/*
 * Binds one ride to a list row for the taxi-driver screens. Subclasses hold the ride list and, in
 * their getView, copy the ride at the given position into this class's protected fields before
 * calling super.getView. That call inflates or reuses the row and shows or hides each view based
 * on those fields. The fields are shared by every row the adapter draws, so each bind depends on
 * the subclass filling them first. createAdapter picks the subclass from the runtime type of the
 * data it receives.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.util.Util;
import br.com.pelrenia.taxi.drivermachine.util.sound.SoundManager;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class CorridasAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * These hold the values of the row being bound, written by the subclass just before each
	 * super.getView call; an empty string marks a value as absent, and its view is hidden.
	 * nome_cidade_bandeira is the exception: it is loaded once in the constructor.
	 */
	protected String id ="", bairro = "", cidade = "", endereco = "",enderecoDesejado = "",apelido="", nota = "",
			pagamento = "", obs= "",nome_cidade_bandeira = "", tipo_operacao = "",
			categoria = "";
	/**
	 * Null or empty hides the fare-factor badge; any other value must parse as a float.
	 */
	protected String fator = null;
	/**
	 * Zero or below hides txtValor.
	 */
	protected double valor = 0;

	protected LayoutInflater mInflater;
	
	protected boolean alerta = false;

	/**
	 * Cria um adapter d acordo com a instancia do serializable
	 * @param ctx
	 * @param serializable
     */
	public static CorridasAdapter createAdapter(Context ctx, Serializable serializable){

		// The choice goes by runtime type. A CorridaJson array gives the available-rides adapter,
		// and any ArrayList gives the pending-rides adapter through an unchecked cast. Everything
		// else, null included, is cast to a CorridaProgramadaJson array, which throws
		// ClassCastException for any other type.
		CorridasAdapter adapter = null;
		if (serializable instanceof CorridasDisponiveisObj.CorridaJson[])
			adapter =  new CorridasDisponiveisAdapter(ctx, (CorridasDisponiveisObj.CorridaJson[])serializable);
		else {

			if(serializable instanceof ArrayList){

				adapter = new CorridasPendentesAdapter(ctx, (ArrayList<CorridasPendentesObj.CorridaPendenteJson>)serializable);

			} else {

				adapter = new CorridasProgramadasAdapter(ctx, (CorridasProgramadasObj.CorridaProgramadaJson[])serializable);
			}
		}

		return adapter;
	}

	public CorridasAdapter(Context ctx){

		this.ctx = ctx;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ConfiguracaoTaxistaSetupObj setup = ConfiguracaoTaxistaSetupObj.carregar(ctx);
		nome_cidade_bandeira = setup.getNomeCidadeBandeira();
	}

	@Override
	public int getCount() 
	{
		// Every subclass shown overrides getCount, getItem and getItemId.
		return 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflated only when no recycled view is offered. Subclasses may override it to use another
	 * layout, which must still contain every id looked up in getView.
	 */
	protected View getRowView(ViewGroup parent){
        
        return mInflater.inflate(R.layout.corrida_taxista_row, parent, false);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View cv = convertView;
		if(cv == null){
			cv = getRowView(parent);
		}
		
		cv.setOnTouchListener(SoundManager.touchListenerSoundButton);
		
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

		// Example: endereco "Rua A, 10", bairro "Centro", cidade "Vila Nova" (different from
		// nome_cidade_bandeira) and apelido "Casa" give "Casa, Rua A, 10 - Centro, Vila Nova". The
		// city is dropped when it equals nome_cidade_bandeira, ignoring case.
		String enderecoPartida = endereco;
		if(!Util.ehVazio(bairro))
			enderecoPartida += " - " + bairro;
		
		if(!Util.ehVazio(cidade) && !cidade.equalsIgnoreCase(nome_cidade_bandeira))
			enderecoPartida += ", " + cidade;
		
		//Endereço de normal por padrão
		if(!Util.ehVazio(apelido))
			enderecoPartida = apelido + ", " + enderecoPartida;

		if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipo_operacao))
			imgPartida.setBackground(ContextCompat.getDrawable(ctx, R.drawable.ic_store));

		else imgPartida.setBackground(ContextCompat.getDrawable(ctx, R.drawable.pin_passenger));
		
		// Each view gets an explicit visibility in both branches because rows are recycled and
		// would otherwise keep the previous ride's state.
		if(!Util.ehVazio(enderecoPartida)){
			txtEndereco.setText(enderecoPartida);
			txtEndereco.setVisibility(View.VISIBLE);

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

		// viewLinha was made visible above only when there is a start address; hiding it here when
		// there is no destination means the line shows only when both ends exist.
		if(!Util.ehVazio(enderecoDesejado)){
			txtEnderecoDesejado.setText(enderecoDesejado);
			txtEnderecoDesejado.setVisibility(View.VISIBLE);
			imgChegada.setVisibility(View.VISIBLE);

		}else {
			viewLinha.setVisibility(View.GONE);
			txtEnderecoDesejado.setVisibility(View.GONE);
			imgChegada.setVisibility(View.GONE);
		}

		if(valor > 0){

			// The setup is reloaded on every bind to read the currency code used for formatting.
			txtValor.setText(Util.formatarMoeda(valor,
					ConfiguracaoTaxistaSetupObj.carregar(ctx).getSiglaMoeda()));
			txtValor.setVisibility(View.VISIBLE);

		} else {

			txtValor.setVisibility(View.GONE);

		}

		if(!Util.ehVazio(fator)){
			// The text comes from Float.toString, so "1.5" shows "1.5x" and "2" shows "2.0x"; a
			// non-numeric value throws NumberFormatException.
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
		
		TextView txtPagamento = cv.findViewById(R.id.txtPagamento);
		if(!Util.ehVazio(pagamento)){
			txtPagamento.setText(pagamento);
		}
		txtPagamento.setVisibility(Util.ehVazio(pagamento)?View.GONE:View.VISIBLE);
		
		TextView txtObs = cv.findViewById(R.id.txtObs);
		if(!Util.ehVazio(obs)){
			// This overwrites the obs field with its R.string.obs-wrapped form, so a later bind
			// that doesn't reassign obs first would wrap it twice. Every subclass shown reassigns
			// obs before calling here.
			obs = ctx.getString(R.string.obs, obs);
		}
		txtObs.setText(obs);
		if(Util.ehVazio(obs)){
			txtObs.setVisibility(View.GONE);
		}
		else{
			txtObs.setVisibility(View.VISIBLE);
		}

		TextView txtCategoria = cv.findViewById(R.id.txtCategoria);
		txtCategoria.setVisibility(Util.ehVazio(categoria)?View.GONE:View.VISIBLE);
		txtCategoria.setText(categoria);
		return cv;
	}

}
