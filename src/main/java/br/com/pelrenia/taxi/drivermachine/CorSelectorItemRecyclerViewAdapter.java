/*
 * Option-list adapter for colour choices. After the base binding, it shows the image area and
 * draws each item's colour as a circle, using an outlined circle for white.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import br.com.pelrenia.taxi.drivermachine.obj.optionselectorobjs.CorOptionSelectorItem;
import br.com.pelrenia.taxi.drivermachine.obj.optionselectorobjs.OptionSelectorItem;

import java.util.List;

public class CorSelectorItemRecyclerViewAdapter extends OptionSelectorItemRecyclerViewAdapter{

  public CorSelectorItemRecyclerViewAdapter(int viewTypeID, List<CorOptionSelectorItem> items, OptionSelectorItem.OnItemClickListener listener) {
    super(viewTypeID, items, listener);
  }

  public CorSelectorItemRecyclerViewAdapter(List<CorOptionSelectorItem> items, OptionSelectorItem.OnItemClickListener listener) {
    super(items, listener);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    // The cast depends on the list holding CorOptionSelectorItem objects, which both constructors
    // require.
    CorOptionSelectorItem corItem = (CorOptionSelectorItem) mValues.get(position);
    holder.layImgContainer.setVisibility(View.VISIBLE);

    // branco usa o círculo contornado para continuar visível
    if("#FFFFFF".equalsIgnoreCase(corItem.getHexadecimal())){
      holder.imgItem.setBackgroundResource(R.drawable.ic_circle_color_selection_outlined);
    } else {
      Drawable myIcon = ResourcesCompat.getDrawable(holder.mView.getResources(), R.drawable.ic_circle_color_selection_filled, null);
      if(myIcon != null) {
        // mutate() keeps the tint on this copy rather than on the shared drawable state.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        myIcon.mutate().setColorFilter(Color.parseColor(corItem.getHexadecimal()), PorterDuff.Mode.SRC_ATOP);
      }
      holder.imgItem.setBackground(myIcon);
    }
  }
}
