/*
 * Represents a driver challenge as a set of fields and derives display text and status checks from
 * them. Status is a plain string that each check compares against a StatusDesafioEnum value, so an
 * unknown or null status makes all checks false. PROGRAMADO belongs to neither the current nor the
 * past group. Display helpers need an Android Context to reach string resources.
 */
package br.com.pelrenia.taxi.drivermachine.obj.telas;

import android.content.Context;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.enumerator.StatusDesafioEnum;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DesafioObj {
	
	private int id;
	private String nome;
	private String descricao;
	private String status;
	private int qtd_solicitacoes_objetivo;
	private int qtd_solicitacoes_realizadas;
	private String data_hora_inicio;
	private String data_hora_fim;
	private Double valor_recompensa;
	
	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public String getStatus() {
		return status;
	}
	
	public int getQtdSolicitacoesObjetivo() {
		return qtd_solicitacoes_objetivo;
	}
	
	public int getQtdSolicitacoesRealizadas() {
		return qtd_solicitacoes_realizadas;
	}
	
	public String getDataHoraInicio() {
		return data_hora_inicio;
	}
	
	
	public String getDataHoraFim() {
		return data_hora_fim;
	}


	public Double getValorRecompensa() {
		return valor_recompensa;
	}

	/**
	 * The goal text appears only when the target is positive and met exactly. Example: 3 of 10
	 * gives "3/10", and 12 of 10 gives "12/10".
	 */
	public String getProgresso(Context context){
		if(qtd_solicitacoes_objetivo>0 && qtd_solicitacoes_realizadas==qtd_solicitacoes_objetivo){
			return context.getString(R.string.meta_batida);			
		}
		return String.format("%d/%d",qtd_solicitacoes_realizadas, qtd_solicitacoes_objetivo);
	}

	/**
	 * Any parse failure, including a null field, is logged and turned into a null result rather
	 * than thrown.
	 */
	public String getPeriodo(Context context){
		SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date inicio;	Date fim;
		try {
			inicio = formatador.parse(getDataHoraInicio());
			fim = formatador.parse(getDataHoraFim());
		} catch (Exception e) {
			CrashUtil.logException(e);
			return null;
		}

		if(inicio == null || fim == null) return null;

		return formatarPeriodoDiasHora(context, inicio, fim);
	}

	public void setStatusPausado(){
		this.status = StatusDesafioEnum.PAUSADO.getStatus();
	}

	public void setStatusAtivo(){
		this.status = StatusDesafioEnum.ATIVO.getStatus();
	}

	public boolean isAtivo(){
		return StatusDesafioEnum.ATIVO.getStatus().equals(status);
	}

	public boolean isFinalizado(){
		return StatusDesafioEnum.FINALIZADO.getStatus().equals(status);
	}

	public boolean isCancelado(){
		return StatusDesafioEnum.CANCELADO.getStatus().equals(status);
	}

	public boolean isDisponivel(){
		return StatusDesafioEnum.DISPONIVEL.getStatus().equals(status);
	}


	public boolean isAnterior(){
		return StatusDesafioEnum.FINALIZADO.getStatus().equals(status) ||
				StatusDesafioEnum.INATIVO.getStatus().equals(status) ||
				StatusDesafioEnum.CANCELADO.getStatus().equals(status);
	}

	public boolean isAtual(){
		return StatusDesafioEnum.DISPONIVEL.getStatus().equals(status) ||
				StatusDesafioEnum.ATIVO.getStatus().equals(status) ||
				StatusDesafioEnum.PAUSADO.getStatus().equals(status);
	}

	public boolean isProgramado(){
		return StatusDesafioEnum.PROGRAMADO.getStatus().equals(status);
	}


	
	/**
	 * Fills the resource template with pattern letters to build a localized date pattern. The
	 * earlier date is always shown first, so swapped stored dates still read in order.
	 */
	private String formatarPeriodoDiasHora(Context context, Date inicio, Date fim) {

		String formatoData = context.getString(R.string.dia_mes_hora_minuto);
		formatoData = String.format(formatoData, "dd", "MMM", "HH", "mm");

		String inicioStr; String fimStr;
		try {
			SimpleDateFormat formatador = new SimpleDateFormat(formatoData);
			inicioStr = formatador.format(inicio);
			fimStr = formatador.format(fim);
		} catch (Exception e) {
			CrashUtil.logException(e);
			return null;
		}

		if(fim.after(inicio)){
			return String.format("%s - %s", inicioStr, fimStr);
		} else {
			return String.format("%s - %s", fimStr, inicioStr);
		}

	}

}
