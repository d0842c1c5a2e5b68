/*
 * Binds a list of challenges to desafio_row cards in a RecyclerView. The list passed in is the
 * adapter's own and getDesafiosList returns it as is, so callers change it and then notify the
 * adapter. Each bind formats the reward in the driver's currency and sets a StepProgressBar from
 * the goal and the rides done. Taps go through one listener per card, set when the card is
 * created.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.customviews.StepProgressBar;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.pelrenia.taxi.drivermachine.obj.telas.DesafioObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.ISimpleCallback;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.util.ArrayList;

/**
 * One card per challenge: name, description, period, reward and progress. A tap hands the
 * challenge's id to the callback, when there is one.
 */
public class DesafioAdapter extends RecyclerView.Adapter<DesafioAdapter.DesafioViewHolder> {

    private final Context ctx;
    private final ArrayList<DesafioObj> desafios;
    /**
     * May be null, and taps then do nothing.
     */
    private final ISimpleCallback<Integer> callback;

    public DesafioAdapter(Context ctx, ArrayList<DesafioObj> desafios, ISimpleCallback<Integer> callback) {
        this.ctx = ctx;
        this.desafios = desafios;
        this.callback = callback;
    }

    /**
     * The adapter's own list: the caller edits it and then notifies the adapter.
     */
    public ArrayList<DesafioObj> getDesafiosList() {
        return desafios;
    }

    @NonNull
    @Override
    public DesafioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.desafio_row, parent, false);
        DesafioViewHolder holder = new DesafioViewHolder(view);
        // The position is read on tap, since moved cards are not bound again.
        view.setOnClickListener(v -> {
            // The position is NO_POSITION while a card is being removed, so a tap during the
            // animation is ignored instead of reading a wrong index.
            int posicao = holder.getAdapterPosition();
            if (callback != null && posicao != RecyclerView.NO_POSITION) {
                callback.callback(desafios.get(posicao).getId());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DesafioViewHolder holder, int position) {
        DesafioObj desafio = desafios.get(position);
        holder.txtNome.setText(desafio.getNome());
        holder.txtDescricao.setText(desafio.getDescricao());
        holder.txtPeriodo.setText(desafio.getPeriodo(ctx));
        // The currency sigla is loaded on every bind, so a changed configuration shows on the next
        // bind.
        holder.txtRecompensa.setText(Util.formatarMoeda(desafio.getValorRecompensa(), ConfiguracaoTaxistaSetupObj.carregar(ctx).getSiglaMoeda()));
        // max first, so the progress is clamped to this challenge's goal
        holder.progresso.setMax(desafio.getQtdSolicitacoesObjetivo());
        // For a goal of 10 with 4 rides done, the bar shows 4 of 10.
        holder.progresso.setProgress(desafio.getQtdSolicitacoesRealizadas());
        // An inactive challenge still shows its progress, marked as paused.
        holder.progresso.setStatus(desafio.isAtivo() ? StepProgressBar.PROGRESSO_ATIVO : StepProgressBar.PROGRESSO_PAUSADO);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count changes as soon as the caller edits the
        // list, even before any notify.
        return desafios.size();
    }

    static class DesafioViewHolder extends RecyclerView.ViewHolder {
        final TextView txtNome, txtDescricao, txtPeriodo, txtRecompensa;
        final StepProgressBar progresso;

        DesafioViewHolder(View view) {
            super(view);
            txtNome = view.findViewById(R.id.txtNome);
            txtDescricao = view.findViewById(R.id.txtDescricao);
            txtPeriodo = view.findViewById(R.id.txtPeriodo);
            txtRecompensa = view.findViewById(R.id.txtRecompensa);
            progresso = view.findViewById(R.id.progressoDesafio);
        }
    }
}
