/*
 * Static helpers that read device and app state from Android services: connectivity, installed
 * version, battery, device names, notifications, location permissions and settings. The push token
 * is requested from Firebase and saved into FcmConfigObj with the version code;
 * MainTaxistaActivity reads it from there as the user id of its requests. Small file helpers read
 * images and delete files for the sign-up flow. No helper keeps state of its own.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import br.com.pelrenia.taxi.drivermachine.CustomApplication;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;

/**
 * Device and app state: network, installed version and the push token.
 */
public class ManagerUtil {

    public static boolean isDeviceOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service and having no active network both count as offline.
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }

    public static int getAppVersionCode(Context ctx) {
        try {
            // Gives 0 when the package is not found; getAppVersion gives an empty text in the same
            // case.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Asks for a new push token and stores it with the installed version code.
     */
    public static void refreshPushToken(Context ctx) {
        // Asynchronous: the token is saved only when the request succeeds, and on failure the
        // stored one stays.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> salvarPushToken(ctx, token));
    }

    public static void salvarPushToken(Context ctx, String token) {
        FcmConfigObj fcmObj = FcmConfigObj.carregar(ctx);
        fcmObj.setToken(token);
        // The version code is read at the moment of saving and stored with the token.
        fcmObj.setVersion(getAppVersionCode(ctx));
        fcmObj.salvar(ctx);
    }

    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getBatteryPercentage(Context ctx) {
        BatteryManager batteryManager = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
        // Gives 0 when there is no battery service.
        return batteryManager != null ? batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
    }

    public static boolean isPowerPlugged(Context ctx) {
        // Registering a null receiver only returns the last battery broadcast and leaves no
        // listener registered. EXTRA_PLUGGED is 0 on battery and non-zero for any power source.
        Intent bateria = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return bateria != null && bateria.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * The device's id (Android no longer gives apps the IMEI).
     */
    public static String getIMEI(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSOVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isApplicationInForeground(Context ctx) {
        return CustomApplication.isActivityVisible();
    }

    public static void cancelAllNotification(Context ctx) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Whether the mock location setting is on (Android before 6).
     */
    public static boolean isMockLocationOn(Context ctx) {
        // Any value other than "0", including no value at all, counts as on.
        return !"0".equals(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    // Used by the sign-up flow

    /**
     * The image of the file; null when there is no such file or it is not an image.
     */
    public static BitmapDrawable readBitmapDrawableFromFile(String path, Context ctx) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // decodeFile gives null for a file that is not a readable image, and this method then
        // returns null.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new BitmapDrawable(ctx.getResources(), bitmap);
    }

    public static void deleteFile(String path, Context ctx) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static void deleteFolderContentFromCache(String pasta, Context ctx) {
        // listFiles gives null when the folder does not exist, and then nothing is deleted. Only
        // the folder's direct entries are deleted, and File.delete leaves a non-empty subfolder in
        // place.
        File[] arquivos = new File(ctx.getCacheDir(), pasta).listFiles();
        if (arquivos != null) {
            for (File arquivo : arquivos) {
                arquivo.delete();
            }
        }
    }

    /**
     * Whether the app may read the location: the precise one, or when exigirPrecisa is false an
     * approximate one will do.
     */
    public static boolean hasLocationPermissions(Context ctx, boolean exigirPrecisa) {
        boolean precisa = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean aproximada = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // With only the approximate permission, this is true when exigirPrecisa is false and false
        // when it is true. The precise permission is enough in either case.
        return precisa || (!exigirPrecisa && aproximada);
    }
}
