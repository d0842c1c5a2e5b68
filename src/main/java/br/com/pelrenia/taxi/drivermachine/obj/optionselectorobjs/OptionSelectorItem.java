/*
 * Subclasses supply getOptionTitle from the object they wrap, while selected starts false and
 * changes only through setSelected. OnItemClickListener reports the tapped item together with its
 * position in the list.
 */
package br.com.pelrenia.taxi.drivermachine.obj.optionselectorobjs;

/**
 * A row of a single-choice list: its title and whether it is the chosen one.
 */
public abstract class OptionSelectorItem {

    private boolean selected;

    public abstract String getOptionTitle();

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public interface OnItemClickListener {
        void onItemSelected(OptionSelectorItem item, int position);
    }
}
