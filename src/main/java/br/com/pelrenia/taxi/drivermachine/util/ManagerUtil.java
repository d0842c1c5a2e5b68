package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Device and app state: network, installed version and the push token.
 */
public class ManagerUtil {

    public static boolean isDeviceOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }

    public static int getAppVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Asks for a new push token and stores it with the installed version code.
     */
    public static void refreshPushToken(Context ctx) {
        FirebaseMessaging.getInstance().getToken(token -> {
            FcmConfigObj fcmObj = FcmConfigObj.carregar(ctx);
            fcmObj.setToken(token);
            fcmObj.setVersion(getAppVersionCode(ctx));
            fcmObj.salvar(ctx);
        });
    }
}
