/*
 * Base for activities that report each resume and pause to the shared visible-screen counter in
 * CustomApplication, which isActivityVisible reads.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens shown before login: it needs no logged-in driver.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counted after the framework resume, so isActivityVisible is true while this screen
        // shows.
        CustomApplication.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomApplication.activityPaused();
    }
}
