/*
 * Lists cancellation reasons as checkable rows, with at most one position checked. Each bound row
 * shows its reason text. For a reason whose condition equals CANCELAMENTO_POR_PROXIMIDADE, the
 * current boarding wait state read from SolicitacaoSetupObj can disable the row and show a message
 * in place.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.pelrenia.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.pelrenia.taxi.drivermachine.util.Util;

public class MotivoCancelamentoAdapter extends ArrayAdapter
{	
	protected LayoutInflater mInflater;
	private MotivoCancelamentoObj.MotivoCancelamentoJson[] motivosCancelamentoJson;
	private Context ctx;
	private int opcaoSelecionada;
	private static char CANCELAMENTO_POR_PROXIMIDADE = 'R';

	public MotivoCancelamentoAdapter(Context ctx, MotivoCancelamentoObj.MotivoCancelamentoJson[] motivosCancelamentoJson)
	{
		super(ctx, motivosCancelamentoJson.length);
		this.ctx = ctx;
		this.motivosCancelamentoJson = motivosCancelamentoJson;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// -1 means no row is checked.
		this.opcaoSelecionada = -1;
	}

	@Override
	public int getCount() 
	{
		return motivosCancelamentoJson.length;
	}

	@Override
	public Object getItem(int position)
	{
		return motivosCancelamentoJson[position];
	}

	@Override
	public long getItemId(int position)
	{
		// Reason ids must parse as a long, or Long.parseLong throws NumberFormatException.
		return Long.parseLong(motivosCancelamentoJson[position].getId());
	}
	
	protected View getRowView(ViewGroup parent)
	{
        return mInflater.inflate(R.layout.motivo_cancelamento_row, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null){
			convertView = getRowView(parent);
		}
		
		MotivoCancelamentoObj.MotivoCancelamentoJson motivoJson = motivosCancelamentoJson[position];
		CheckedTextView motivoCancelamento = convertView.findViewById(R.id.motivoCancelamento);
		TextView condicaoCancelamento = convertView.findViewById(R.id.condicaoCancelamento);
		motivoCancelamento.setText(motivoJson.getMotivo());
		
		// The message is read on every row bind, so a disabled row becomes enabled only when it is
		// drawn again after the wait ends.
		String msgCondicaoCancelamento = obterMsgCondicaoCancelamento();
		//A condição de cancelamento só é considerada para motivos que possuem a condição de cancelamento por proximidade
		if(motivoJson.getCondicaoCancelamento() == CANCELAMENTO_POR_PROXIMIDADE &&
				!Util.ehVazio(msgCondicaoCancelamento)){
			condicaoCancelamento.setText(msgCondicaoCancelamento);
			condicaoCancelamento.setVisibility(View.VISIBLE);
			motivoCancelamento.setEnabled(false);
		}else{
			condicaoCancelamento.setVisibility(View.GONE);
			motivoCancelamento.setEnabled(true);
		}
		
		// setOpcaoSelecionada only stores the position; the check mark moves when rows are
		// rebound, for example after notifyDataSetChanged.
		motivoCancelamento.setChecked(position == opcaoSelecionada);
		return convertView;
	}
	
	public void setOpcaoSelecionada(int pos){
		opcaoSelecionada = pos;
	}
	
	/**
	 * Returns text only while getBandeira_chamada() is non-null with a positive
	 * getTempoEsperaPartida(). Before the countdown starts it returns the vaParaEmbarque string;
	 * after that, the aguardeTempoEmbarque string while elapsed seconds stay below the limit.
	 * Example: with a limit of 300 and a start 120000 ms ago, elapsed is 120, so the wait string
	 * is returned; from 300 seconds on, the result is "".
	 */
	private String obterMsgCondicaoCancelamento(){
		SolicitacaoSetupObj setup = SolicitacaoSetupObj.carregar(ctx);

		if(setup.getBandeira_chamada() != null && setup.getBandeira_chamada().getTempoEsperaPartida() > 0){
			if(!setup.isCountdownIniciado(getContext())){
				return Util.getDynamicString(ctx, R.string.vaParaEmbarque);
			}else{
				// Whole seconds since the countdown start, truncated by integer division.
				long tempoEspera = (System.currentTimeMillis() - setup.getTempoCountdownIniciado(ctx)) / 1000;
				if(tempoEspera < setup.getBandeira_chamada().getTempoEsperaPartida()){
					return Util.getDynamicString(ctx, R.string.aguardeTempoEmbarque);
				}
			}
		}
		return "";
	}

}
