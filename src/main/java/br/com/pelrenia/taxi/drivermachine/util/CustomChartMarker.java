/*
 * Marker for an MPAndroidChart chart that shows the highlighted entry's value as currency, placed
 * above the point.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;
import android.widget.TextView;

import br.com.pelrenia.taxi.drivermachine.R;
import br.com.pelrenia.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Shows the highlighted bar's value, in the driver's currency, centred over the bar.
 */
public class CustomChartMarker extends MarkerView {

    private final TextView txtMarcadorValor;

    public CustomChartMarker(Context ctx, int layoutResId) {
        super(ctx, layoutResId);
        txtMarcadorValor = findViewById(R.id.txtMarcadorValor);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String siglaMoeda = ConfiguracaoTaxistaSetupObj.carregar(getContext()).getSiglaMoeda();
        // The value is the entry's y, formatted with the currency sigla loaded on each highlight.
        txtMarcadorValor.setText(Util.formatarMoeda(e.getY(), siglaMoeda));
        // super runs last because it measures and lays out the marker, so the size matches the new
        // text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Half the width to the left and the full height up puts the marker's bottom centre on the
        // point: an 80 by 40 marker gets (-40, -40).
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
