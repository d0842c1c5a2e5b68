/*
 * Holds one ride filter as a plain serializable value, built by Gson from the JSON text that
 * TaxiSetupObj keeps.
 */
package br.com.pelrenia.taxi.drivermachine.obj.shared;

import java.io.Serializable;

/**
 * One of the driver's ride filters (a payment method or a request requirement): its id, its label
 * and whether the driver takes it (checked 1) or not (0).
 */
public class FiltroTaxistaObj implements Serializable {

    private String filtroId;
    private String label;
    /**
     * An int rather than a boolean; setChecked stores any value it gets and checks no range.
     */
    private int checked;

    public String getFiltroId() {
        return filtroId;
    }

    public String getLabel() {
        return label;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }
}
