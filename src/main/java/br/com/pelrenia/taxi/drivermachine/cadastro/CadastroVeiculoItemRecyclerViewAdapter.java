/*
 * Shows a list of vehicle options as rows, each with an SVG icon fetched from its URL, a title, a
 * disabled checkbox and a divider, and lets a tap on a row pick it. Binding and row clicks share
 * the last ticked checkbox and its position, so ticking one row unticks the one before, both on
 * screen and in the item's selected flag. Every selection is reported to the item listener. A
 * click also asks the optional callback to refresh a header. Icons are only fetched once a holder
 * has been created, because that is when the context is captured.
 */
package br.com.pelrenia.taxi.drivermachine.cadastro;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.optionselectorobjs.OptionSelectorItem;
import br.com.pelrenia.taxi.drivermachine.obj.optionselectorobjs.VeiculoOptionSelectorItem;
import br.com.pelrenia.taxi.drivermachine.taxista.tasks.DownloadImageTask.DownloadSVGImageTask;
import br.com.pelrenia.taxi.drivermachine.taxista.tasks.DownloadImageTask.DownloadSVGImageTaskParams;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.util.Arrays;
import java.util.List;

public class CadastroVeiculoItemRecyclerViewAdapter extends RecyclerView.Adapter<CadastroVeiculoItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Backing list of options. The array constructor wraps its array with Arrays.asList, which is
     * fixed in size, so rows cannot be added or removed through it.
     */
    private final List<VeiculoOptionSelectorItem> mValues;
    private final OptionSelectorItem.OnItemClickListener mListener;
    /**
     * The checkbox ticked most recently and its adapter position, always updated together; -1
     * means none yet. The checkbox is a recycled view, so it may by now be showing another row.
     */
    private CheckBox lastChecked = null;
    private int lastCheckedPos = -1;
    private final ICallbackItemSelectedTipoVeiculo callback;
    /**
     * Captured in onCreateViewHolder and null before the first holder exists; binding skips the
     * icon download while it is null.
     */
    private Context context;

    public CadastroVeiculoItemRecyclerViewAdapter(List<VeiculoOptionSelectorItem> items, OptionSelectorItem.OnItemClickListener listener, ICallbackItemSelectedTipoVeiculo callback) {
        mValues = items;
        mListener = listener;
        this.callback = callback;
    }

    public CadastroVeiculoItemRecyclerViewAdapter(VeiculoOptionSelectorItem[] items, OptionSelectorItem.OnItemClickListener listener, ICallbackItemSelectedTipoVeiculo callback) {
        mValues = Arrays.asList(items);
        mListener = listener;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_cadastro_lista_veiculo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder's adapter position is used throughout, not the position argument.
        VeiculoOptionSelectorItem item = mValues.get(holder.getAdapterPosition());

        // A recycled holder drops the icon and the download of the row it showed before.
        if (holder.downloadIcone != null) {
            holder.downloadIcone.cancel(true);
        }
        holder.imgItem.setImageDrawable(null);

        if (context != null && !Util.ehVazio(item.getVeiculo().getIcone_url())) {
            // Icon is rendered as a 24dp square
            int tamanho = (int) Math.ceil(Util.convertDpToPx(context, 24));
            // The task is kept on the holder so that the next bind of this holder can cancel it.
            holder.downloadIcone = new DownloadSVGImageTask(context, holder.imgItem);
            // The icon is requested at the same pixel size for width and height, tinted with a
            // fixed blue.
            holder.downloadIcone.execute(new DownloadSVGImageTaskParams(item.getVeiculo().getIcone_url(), tamanho, tamanho, Color.parseColor("#2D94D9")));
        }

        holder.mItem = item;
        holder.txtItemTitulo.setText(mValues.get(holder.getAdapterPosition()).getOptionTitle());
        // The divider is shown again first because a recycled holder may come from the last row,
        // where it was hidden.
        holder.lineDivider.setVisibility(View.VISIBLE);


        if (holder.getAdapterPosition() == mValues.size() - 1) {
            holder.lineDivider.setVisibility(View.GONE);
        }

        // A row bound as selected becomes the last checked one. A different previously checked row
        // is unticked and its flag cleared, and the listener is told again each time such a row is
        // bound, for example when it scrolls back into view.
        boolean isChecked = mValues.get(holder.getAdapterPosition()).isSelected();
        holder.radioCheckbox.setChecked(isChecked);

        if (isChecked) {
            if (lastChecked != null && lastCheckedPos != holder.getAdapterPosition()) {
                lastChecked.setChecked(false);
                mValues.get(lastCheckedPos).setSelected(false);
            }
            lastCheckedPos = holder.getAdapterPosition();
            lastChecked = holder.radioCheckbox;
            mListener.onItemSelected(holder.mItem, holder.getAdapterPosition());
        }

        // The checkbox cannot be toggled by itself; selection changes only through the row click
        // below.
        holder.radioCheckbox.setEnabled(false);

        holder.mView.setOnClickListener(v -> {
            // The previous box is unticked first: a recycled holder may own it, and then it is
            // this very box.
            if (lastChecked != null && lastCheckedPos != holder.getAdapterPosition()) {
                lastChecked.setChecked(false);
                mValues.get(lastCheckedPos).setSelected(false);
            }

            // The tapped row is ticked and its item marked, even if it was already the selected
            // one.
            holder.radioCheckbox.setChecked(true);
            mValues.get(holder.getAdapterPosition()).setSelected(true);

            lastChecked = holder.radioCheckbox;
            lastCheckedPos = holder.getAdapterPosition();

            mListener.onItemSelected(holder.mItem, holder.getAdapterPosition());

            // The callback is optional and may be null.
            if (callback != null) {
                callback.atualizarHeader();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Lets the owner refresh its header after a row is tapped.
     */
    public interface ICallbackItemSelectedTipoVeiculo {
        void atualizarHeader();
    }

    /**
     * Caches the row's views. It also holds the current item and the running icon download, which
     * binding cancels before it starts a new one.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView imgItem;
        public final TextView txtItemTitulo;
        public final CheckBox radioCheckbox;
        public VeiculoOptionSelectorItem mItem;
        public DownloadSVGImageTask downloadIcone;
        public final View lineDivider;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            imgItem = view.findViewById(R.id.imgItem);
            txtItemTitulo = view.findViewById(R.id.txtItemTitulo);
            radioCheckbox = view.findViewById(R.id.radioCheckbox);
            lineDivider = view.findViewById(R.id.lineDivider);
        }

    }
}
