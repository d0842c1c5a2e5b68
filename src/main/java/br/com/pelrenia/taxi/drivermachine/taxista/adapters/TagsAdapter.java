/*
 * Shows an array of strings as tag rows, one per entry, each passed through
 * Util.formatTipoPagamento before display; empty entries keep their position but hide their row,
 * and a null array shows no rows.
 */
package br.com.pelrenia.taxi.drivermachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.util.Util;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagHolder> {

    Context ctx;
    private String[] arrayTags;
    LayoutInflater mInflater;

    public TagsAdapter(Context ctx, String[] arrayTags) {
        this.ctx = ctx;
        this.arrayTags = arrayTags;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tags_row, parent, false);
        return new TagHolder(view);
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {

        String tag = this.arrayTags[position];

        if (!Util.ehVazio(tag)) {
            // The formatted text replaces the raw tag only when it is non-empty; otherwise the raw
            // tag is shown as given.
            String tagFormatada = Util.formatTipoPagamento(tag, "", 0.0F, ctx);

            if(!Util.ehVazio(tagFormatada))
                tag = tagFormatada;

            holder.txtTag.setText(tag);
            holder.cl.setVisibility(View.VISIBLE);
        }
        else {
            // An empty entry hides its row's layout instead of being dropped, so positions still
            // match array indices.
            holder.cl.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {

        // A null array counts as empty, so nothing is bound.
        if (this.arrayTags == null)
            return 0;

        return this.arrayTags.length;
    }

    public static class TagHolder extends RecyclerView.ViewHolder {

        // Views
        private final ConstraintLayout cl;
        private final TextView txtTag;

        public TagHolder(View itemView) {
            super(itemView);

            this.cl = itemView.findViewById(R.id.clTag);
            this.txtTag = itemView.findViewById(R.id.txtTag);
        }
    }

}
