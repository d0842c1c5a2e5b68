/*
 * Binds a list of OptionSelectorItem objects to rows and records the choice in the items' own
 * selected flags, so the caller's list carries the selection. Each bind sets the title and check
 * state from its item. A tap writes the flags first, then redraws every row, and only then calls
 * the listener.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.obj.optionselectorobjs.OptionSelectorItem;

import java.util.List;

/**
 * Single-choice list: a tap selects the row, clears the others and tells the listener. viewTypeID
 * is the row layout, which holds the ids of ViewHolder.
 */
public class OptionSelectorItemRecyclerViewAdapter extends RecyclerView.Adapter<OptionSelectorItemRecyclerViewAdapter.ViewHolder> {

    private final int viewTypeID;
    /**
     * Kept as the caller's reference, not copied, so the selection flags written here are visible
     * in the caller's list.
     */
    protected final List<? extends OptionSelectorItem> mValues;
    private final OptionSelectorItem.OnItemClickListener mListener;

    public OptionSelectorItemRecyclerViewAdapter(int viewTypeID, List<? extends OptionSelectorItem> items, OptionSelectorItem.OnItemClickListener listener) {
        this.viewTypeID = viewTypeID;
        mValues = items;
        mListener = listener;
    }

    /**
     * Uses the default item_option_selector row layout.
     */
    public OptionSelectorItemRecyclerViewAdapter(List<? extends OptionSelectorItem> items, OptionSelectorItem.OnItemClickListener listener) {
        this(R.layout.item_option_selector, items, listener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewTypeID, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        OptionSelectorItem item = mValues.get(position);
        holder.txtItemTitulo.setText(item.getOptionTitle());
        holder.radioCheckbox.setChecked(item.isSelected());
        holder.mView.setOnClickListener(v -> {
            // Read at tap time, so a row that moved since it was bound still maps to its current
            // item.
            int posicao = holder.getAdapterPosition();
            for (OptionSelectorItem outro : mValues) {
                outro.setSelected(false);
            }
            mValues.get(posicao).setSelected(true);
            // The whole list is refreshed because the previously selected row may be anywhere in
            // it.
            notifyDataSetChanged();
            mListener.onItemSelected(mValues.get(posicao), posicao);
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the row views, found by id in whichever layout viewTypeID names.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final View layImgContainer;
        public final ImageView imgItem;
        public final TextView txtItemTitulo;
        public final CheckBox radioCheckbox;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            layImgContainer = view.findViewById(R.id.layImgContainer);
            imgItem = view.findViewById(R.id.imgItem);
            txtItemTitulo = view.findViewById(R.id.txtItemTitulo);
            radioCheckbox = view.findViewById(R.id.radioCheckbox);
        }
    }
}
