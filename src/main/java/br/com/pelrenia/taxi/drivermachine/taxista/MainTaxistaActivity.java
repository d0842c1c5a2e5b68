package br.com.pelrenia.taxi.drivermachine.taxista;

import br.com.pelrenia.taxi.drivermachine.BaseFragmentActivity;
import br.com.pelrenia.taxi.drivermachine.R;

/**
 * The driver's main screen after login.
 */
public class MainTaxistaActivity extends BaseFragmentActivity {

    public static final String EXTRA_RECONTEXTUALIZACAO = "br.com.pelrenia.drivermachine.MainTaxistaActivity";

    /**
     * Set before the screen is reopened to take the app back to it.
     */
    public static boolean recontextualizacao = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_taxista);
        recontextualizacao = false;
    }
}
