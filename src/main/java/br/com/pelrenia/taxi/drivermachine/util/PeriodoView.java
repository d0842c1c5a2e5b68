/*
 * Drives a header row that pages through a fixed list of FiltroPeriodo values. setPeriodos
 * supplies the list and selects its last entry, the arrow taps move through it by mudarPeriodo,
 * and every change of list, selection or collapse state ends in atualizar, which redraws the name,
 * arrows and collapse label from the fields. Only taps reach the listeners: arrows notify
 * OnPeriodChangedListener and the collapse button OnCollapseViewListener, while setPeriodos and
 * setPeriodoAtual redraw silently. The days text is independent of the selection, so the caller
 * sets it after each change.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.R;

import java.util.Arrays;

/**
 * Header of a period summary: the name of the period shown, its days, arrows to page between the
 * periods given, and a button that collapses or expands the summary.
 */
public class PeriodoView extends LinearLayout {

    /**
     * Each constant pairs the code matched by getFiltroPeriodoFromSigla with a string resource id,
     * turned into text only when getNome is given a Context.
     */
    public enum FiltroPeriodo {
        HOJE("H", R.string.hoje),
        ESTA_SEMANA("S", R.string.esta_semana),
        ULTIMA_SEMANA("SA", R.string.ultima_semana),
        ESTE_MES("M", R.string.este_mes),
        ULTIMO_MES("MA", R.string.ultimo_mes);

        // The period's code, sent to the server and echoed in its answer
        private final String sigla;
        private final int nome;

        FiltroPeriodo(String sigla, int nome) {
            this.sigla = sigla;
            this.nome = nome;
        }

        public String getSigla() {
            return sigla;
        }

        public String getNome(Context ctx) {
            return ctx.getString(nome);
        }

        /**
         * Linear scan over the constants; an unknown or null code matches none and gives null, so
         * callers must check the result.
         */
        public static FiltroPeriodo getFiltroPeriodoFromSigla(String sigla) {
            for (FiltroPeriodo periodo : values()) {
                if (periodo.sigla.equals(sigla)) {
                    return periodo;
                }
            }
            return null;
        }
    }

    public interface OnPeriodChangedListener {
        void onPeriodChanged(FiltroPeriodo periodoAtual);
    }

    public interface OnCollapseViewListener {
        void onCollapseView(boolean isToCollapse);
    }

    private final TextView txtPeriodoNome;
    private final TextView txtPeriodoDia;
    private final TextView btnPeriodoAnterior;
    private final TextView btnPeriodoProximo;
    private final TextView btnRecolherPeriodo;

    /**
     * Starts empty rather than null, so atualizar run by a collapse tap before setPeriodos finds
     * index -1 and hides both arrows instead of failing.
     */
    private FiltroPeriodo[] periodos = {};
    private FiltroPeriodo periodoDefault;
    private FiltroPeriodo periodoAtual;
    private boolean recolhido = false;
    private OnPeriodChangedListener onPeriodChangedListener;
    private OnCollapseViewListener onCollapseViewListener;

    public PeriodoView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // The layout is inflated into this view itself and must hold all five ids below, since the
        // listener setup dereferences each lookup.
        inflate(ctx, R.layout.periodo_view, this);
        txtPeriodoNome = findViewById(R.id.txtPeriodoNome);
        txtPeriodoDia = findViewById(R.id.txtPeriodoDia);
        btnPeriodoAnterior = findViewById(R.id.btnPeriodoAnterior);
        btnPeriodoProximo = findViewById(R.id.btnPeriodoProximo);
        btnRecolherPeriodo = findViewById(R.id.btnRecolherPeriodo);

        btnPeriodoAnterior.setOnClickListener(v -> mudarPeriodo(-1));
        btnPeriodoProximo.setOnClickListener(v -> mudarPeriodo(1));
        // The state flips before the label is redrawn and the listener is told, so the listener
        // receives the new state: true means just collapsed.
        btnRecolherPeriodo.setOnClickListener(v -> {
            recolhido = !recolhido;
            atualizar();
            if (onCollapseViewListener != null) {
                onCollapseViewListener.onCollapseView(recolhido);
            }
        });
    }

    /**
     * The periods paged between, oldest first. The newest becomes the current one, expanded.
     */
    public void setPeriodos(FiltroPeriodo... periodos) {
        // Kept as given, not copied. At least one entry is needed: an empty array makes the index
        // -1 and throws ArrayIndexOutOfBoundsException.
        this.periodos = periodos;
        this.periodoAtual = periodos[periodos.length - 1];
        this.recolhido = false;
        atualizar();
    }

    public FiltroPeriodo getPeriodoDefault() {
        return periodoDefault;
    }

    public void setPeriodoDefault(FiltroPeriodo periodoDefault) {
        this.periodoDefault = periodoDefault;
    }

    public FiltroPeriodo getPeriodoAtual() {
        return periodoAtual;
    }

    /**
     * A value absent from periodos still shows its name but gets index -1 in atualizar, which
     * hides both arrows.
     */
    public void setPeriodoAtual(FiltroPeriodo periodoAtual) {
        this.periodoAtual = periodoAtual;
        atualizar();
    }

    /**
     * The days of the period shown, or a note in their place.
     */
    public void setPeriodoDia(String periodoDia) {
        txtPeriodoDia.setText(periodoDia);
    }

    public void setOnPeriodChangedListener(OnPeriodChangedListener listener) {
        this.onPeriodChangedListener = listener;
    }

    public void setOnCollapseViewListener(OnCollapseViewListener listener) {
        this.onCollapseViewListener = listener;
    }

    private void mudarPeriodo(int passo) {
        // For {HOJE, ESTA_SEMANA, ESTE_MES} with ESTE_MES current, +1 gives 3, past the end, so
        // the tap is ignored and no listener fires.
        int indice = Arrays.asList(periodos).indexOf(periodoAtual) + passo;
        if (indice < 0 || indice >= periodos.length) {
            return;
        }
        periodoAtual = periodos[indice];
        atualizar();
        if (onPeriodChangedListener != null) {
            onPeriodChangedListener.onPeriodChanged(periodoAtual);
        }
    }

    private void atualizar() {
        int indice = Arrays.asList(periodos).indexOf(periodoAtual);
        txtPeriodoNome.setText(periodoAtual != null ? periodoAtual.getNome(getContext()) : "");
        // INVISIBLE keeps the arrow's space so the name does not shift; at index 0 of three only
        // the next arrow shows, at index 2 only the previous.
        btnPeriodoAnterior.setVisibility(indice > 0 ? View.VISIBLE : View.INVISIBLE);
        btnPeriodoProximo.setVisibility(indice >= 0 && indice < periodos.length - 1 ? View.VISIBLE : View.INVISIBLE);
        btnRecolherPeriodo.setText(recolhido ? R.string.expandir : R.string.recolher);
    }
}
