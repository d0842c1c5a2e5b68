/*
 * Holds process-wide state. Base activities raise a static count of visible screens on resume and
 * lower it on pause. The analytics instance is created on first request. Startup resets the count
 * and sets up crash reporting.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.app.Application;

import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CustomApplication extends Application {

    private static int telasVisiveis = 0;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        telasVisiveis = 0;
        CrashUtil.setContext(this);
        CrashUtil.initCrashlytics(this);
    }

    public FirebaseAnalytics getDefaultFirebaseAnalyticsInstance() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    public static boolean isActivityVisible() {
        return telasVisiveis > 0;
    }

    public static void activityResumed() {
        telasVisiveis++;
    }

    public static void activityPaused() {
        // The guard keeps the count at zero or above, so a pause without a matching resume cannot
        // make it negative.
        if (telasVisiveis > 0) {
            telasVisiveis--;
        }
    }
}
