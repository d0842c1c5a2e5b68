/*
 * Shows an array of scheduled rides using its own row layout, which the base class inflates
 * through the overridden getRowView. getView resets the base class fields and fills them from the
 * ride, then runs the base binding. Finally it fills the extra schedule line with date, hour and
 * advance notice.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.json.CorridasProgramadasObj;
import br.com.pelrenia.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.pelrenia.taxi.drivermachine.util.Util;

public class CorridasProgramadasAdapter extends CorridasAdapter
{	
	private CorridasProgramadasObj.CorridaProgramadaJson[] corridasProgramadas;
    private Context ctx;

	public CorridasProgramadasAdapter(Context ctx, CorridasProgramadasObj.CorridaProgramadaJson[] corridasProgramadas)
	{
		super(ctx);
		this.ctx = ctx;
		this.corridasProgramadas = corridasProgramadas;
	}

	@Override
	public int getCount() 
	{
		return corridasProgramadas.length;
	}

	@Override
	public Object getItem(int position)
	{
		return corridasProgramadas[position];
	}

	@Override
	public long getItemId(int position)
	{
		// The ride id must parse as a long; otherwise Long.parseLong throws NumberFormatException.
		return Long.parseLong(corridasProgramadas[position].getId());
	}
	
	@Override
	protected View getRowView(ViewGroup parent)
	{
        // This layout must contain every view id the base getView looks up, plus txtAgenda.
        return mInflater.inflate(R.layout.corrida_programada_taxista_row, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        CorridasProgramadasObj.CorridaProgramadaJson corridaJson = corridasProgramadas[position];

        // Clears the shared row fields so the previous ride's values can't reach this row; fator
        // is loaded directly instead of being cleared.
        this.id = "";
        this.bairro = "";
        this.endereco = "";
        this.enderecoDesejado = "";
        this.nota = "";
        this.obs = "";
        this.pagamento = "";
        this.apelido = "";
        this.tipo_operacao = "";
		categoria = "";
        this.alerta = false;
		this.fator = Util.getSafeString(corridaJson.getFator());
		this.valor = 0;

        this.id = Util.getSafeString(corridaJson.getId());
		this.bairro =  Util.getSafeString(corridaJson.getBairro_partida());
        this.cidade = Util.getSafeString(corridaJson.getNome_cidade_partida());
        this.apelido = Util.getSafeString(corridaJson.getApelido_endereco_partida());
        this.endereco = Util.getSafeString(corridaJson.getEndereco_partida());
        this.enderecoDesejado = Util.getSafeString(corridaJson.getEndereco_desejado());
        this.nota = Util.getSafeString(corridaJson.getAviso_taxista());
        this.tipo_operacao = Util.getSafeString(corridaJson.getTipo_operacao());
        this.categoria = Util.getSafeString(corridaJson.getNome_categoria());
        this.valor = corridaJson.getValor_ganho();

        if(DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipo_operacao))
            this.obs = Util.gerarObservacaoSolicitacao(ctx, 0, corridaJson.getEstimativa_km(), corridaJson.getQtd_paradas(),corridaJson.isRetorno());
        else
            this.obs = Util.getSafeString(corridaJson.getObservacao());

        // These three values feed only the schedule line below, not the base binding.
        String data = Util.getSafeString(corridaJson.getData());
        String hora = Util.getSafeString(corridaJson.getHora());
        String antecedencia = Util.getSafeString(corridaJson.getAntecedencia());
        
        this.pagamento = Util.formatTipoPagamento(corridaJson.getTipo_pagamento(),
        		corridaJson.getNomeEmpresa() , corridaJson.getPerc_desconto(), parent.getContext());

        // Unlike the other ride lists, only a positive discount sets alerta here.
        if(corridaJson.getPerc_desconto() != null && corridaJson.getPerc_desconto() > 0)
        	alerta = true;

        // This must follow the field assignments, since the base binding reads them; the schedule
        // line is set afterwards on the returned view.
        View cv = super.getView(position, convertView, parent);

        // Hora no formato HH:mm vira HHhmm
        String horaFormatada = hora.length() >= 5 ? hora.substring(0, 2) + "h" + hora.substring(3, 5) : hora;

        // Example: hora "14:30" and antecedencia "30" give "<formatted date> - 14h30
        // (<abbreviation> 30 <min>)". A hora shorter than five characters is shown unchanged.
        TextView agenda = cv.findViewById(R.id.txtAgenda);
        agenda.setText(Util.getDataFormatada(data) + " - " 
	        				+ horaFormatada
	        				+  "  (" + agenda.getContext().getResources().getString(R.string.abvantecedencia)
	        				+ " " + antecedencia + " " + agenda.getContext().getResources().getString(R.string.min)+ ")");
	    
        
        // Hidden only when both data and hora are empty, since only then is their concatenation
        // empty; the text is built either way.
        if(Util.ehVazio(data+hora))
        	agenda.setVisibility(View.GONE);
        else
        	agenda.setVisibility(View.VISIBLE);
        
		return cv;
	}
}
