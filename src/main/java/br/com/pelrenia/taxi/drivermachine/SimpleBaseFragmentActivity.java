/*
 * Like the other base screens, counts itself as visible in CustomApplication between resume and
 * pause. It also creates a main-thread handler for subclasses and accepts network status callbacks
 * without acting on them.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the fragment screens that need no logged-in driver, such as the sign-up steps. h posts
 * to the main thread.
 */
public abstract class SimpleBaseFragmentActivity extends FragmentActivity {

    protected Handler h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so h is already set while restored fragments are attached
        // during it.
        h = new Handler(Looper.getMainLooper());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomApplication.activityPaused();
    }

    public void networkStatusChangeCallback(Boolean isConnected) {
        // These screens show no offline banner.
    }
}
