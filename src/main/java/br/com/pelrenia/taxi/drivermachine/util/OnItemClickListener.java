/*
 * Callback for a clicked list item, given its adapter view, row view and position.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
    void onItemClick(AdapterView<?> adapterView, View view, int position);
}
