/*
 * A process-wide singleton that listens to the platform LocationManager on the main looper and
 * keeps the latest fix. It passes each fix first to TrajetoManager and then to an optional
 * callback. startRetrieval must run, with fine-location permission granted, before any update
 * arrives; stopRetrieval removes the listener, and a later start registers it again. The class
 * also answers GPS status queries and geocodes addresses on a background thread. Every result is
 * posted back through the shared main-thread handler.
 */
package br.com.pelrenia.taxi.drivermachine.util.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.pelrenia.taxi.drivermachine.gps.GPSDataObj;
import br.com.pelrenia.taxi.drivermachine.mapa.ICallbackAddress;
import br.com.pelrenia.taxi.drivermachine.obj.telas.EnderecoObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.util.CrashUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.io.IOException;
import java.util.List;

/**
 * The device's position, read from Android's LocationManager (GPS, then network).
 */
public class LocationGooglePlayRetriever implements LocationListener {

    public static final int GPS_STATUS_LIGADO = 0;
    public static final int GPS_STATUS_DESLIGADO = 1;
    public static final int GPS_STATUS_SEM_PERMISSAO = 2;

    /**
     * Minimum time asked of each provider between updates; the distance filter passed with it is
     * 0, so movement never holds a fix back.
     */
    private static final long INTERVALO_ATUALIZACAO_MS = 1000;

    private static LocationGooglePlayRetriever instance;
    private final Context ctx;
    private final LocationManager locationManager;
    /**
     * Everything posted here runs on the main thread: the provider registration, the async GPS
     * answer and the geocoder result.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps startRetrieval from registering the listener twice; only stopRetrieval clears it.
     */
    private boolean recebendo;
    private GPSDataObj ultimaPosicao;
    private Location ultimaLocation;
    private ICallback onReceiveNewLocationCallback;

    private LocationGooglePlayRetriever(Context ctx) {
        // The application context is held because the singleton outlives any activity that first
        // asked for it.
        this.ctx = ctx.getApplicationContext();
        this.locationManager = (LocationManager) this.ctx.getSystemService(Context.LOCATION_SERVICE);
        // The screens hear the providers' changes on the app's local broadcasts.
        this.ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
            }
        }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    public static synchronized LocationGooglePlayRetriever getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocationGooglePlayRetriever(ctx);
        }
        return instance;
    }

    private boolean temPermissao() {
        return ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the location updates once the permission is granted; the last known position counts
     * as the first one.
     */
    @SuppressWarnings("MissingPermission")
    public synchronized void startRetrieval() {
        // Without permission it returns before setting recebendo, so a call made after the
        // permission is granted still starts the updates.
        if (recebendo || !temPermissao()) {
            return;
        }
        recebendo = true;
        // Registration happens later on the main thread, so the caller returns before any provider
        // is registered.
        handler.post(() -> {
            // Network comes before GPS, so when both have a cached fix, the GPS one is delivered
            // last and becomes ultimaPosicao.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                // Providers the device lacks are skipped; requesting updates from an unknown
                // provider would throw.
                if (locationManager.getAllProviders().contains(provider)) {
                    Location ultima = locationManager.getLastKnownLocation(provider);
                    if (ultima != null) {
                        onLocationChanged(ultima);
                    }
                    locationManager.requestLocationUpdates(provider, INTERVALO_ATUALIZACAO_MS, 0, this, Looper.getMainLooper());
                }
            }
        });
    }

    public synchronized void stopRetrieval() {
        recebendo = false;
        // One call removes this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
    }

    /**
     * The latest position; before the first update, the device's last known one (null without).
     */
    @SuppressWarnings("MissingPermission")
    public GPSDataObj getCurrentGPSData() {
        // The fallback applies only until the first update arrives. It builds a new object on each
        // call without storing it, and takes the first provider in getAllProviders order that has
        // a cached fix.
        if (ultimaPosicao == null && temPermissao()) {
            for (String provider : locationManager.getAllProviders()) {
                Location ultima = locationManager.getLastKnownLocation(provider);
                if (ultima != null) {
                    return new GPSDataObj(ultima);
                }
            }
        }
        return ultimaPosicao;
    }

    public void setOnReceiveNewLocationCallback(ICallback callback) {
        this.onReceiveNewLocationCallback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The raw Location is kept only for the mock check in isMockLocationActive.
        ultimaLocation = location;
        ultimaPosicao = new GPSDataObj(location);
        // The path is updated before the callback, so a callback that reads the ride distance
        // already sees this fix counted.
        TrajetoManager.getInstance(ctx).novaPosicao(ultimaPosicao);
        if (onReceiveNewLocationCallback != null) {
            onReceiveNewLocationCallback.callback(null, ultimaPosicao);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public int getGpsStatus() {
        if (!temPermissao()) {
            return GPS_STATUS_SEM_PERMISSAO;
        }
        // With a network-only fix the status is still DESLIGADO; only the GPS provider being
        // enabled counts.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? GPS_STATUS_LIGADO : GPS_STATUS_DESLIGADO;
    }

    /**
     * Whether the GPS is on and the app may read it.
     */
    public boolean isGPSEnabled(Context context) {
        return getGpsStatus() == GPS_STATUS_LIGADO;
    }

    /**
     * Calls enabled or disabled, on the main thread, as the GPS status is.
     */
    public void isGPSEnabledAsync(Context context, ICallback enabled, ICallback disabled) {
        // The status is read on the caller's thread at call time; only the callback is deferred to
        // the main thread.
        int status = getGpsStatus();
        handler.post(() -> {
            if (status == GPS_STATUS_LIGADO) {
                enabled.callback(null, status);
            } else {
                disabled.callback(null, status);
            }
        });
    }

    /**
     * Whether the latest position came from a mock location provider.
     */
    public boolean isMockLocationActive() {
        // False before the first fix, and also when the fallback in getCurrentGPSData is the only
        // position known.
        return ultimaLocation != null && ultimaLocation.isFromMockProvider();
    }

    /**
     * Looks the address up with the platform geocoder off the main thread and reports the first
     * match, or null, on the main thread.
     */
    public void getEndereco(Context context, String endereco, ICallbackAddress callback) {
        new Thread(() -> {
            EnderecoObj resultado = null;
            try {
                // getFromLocationName blocks on a network lookup, hence the thread. It asks for at
                // most one match, with the locale from Util.getBrasilLocale.
                List<Address> enderecos = new Geocoder(context, Util.getBrasilLocale()).getFromLocationName(endereco, 1);
                if (enderecos != null && !enderecos.isEmpty()) {
                    resultado = new EnderecoObj(enderecos.get(0).getLatitude(), enderecos.get(0).getLongitude());
                }
            } catch (IOException e) {
                CrashUtil.logException(e);
            }
            // An effectively final copy, which the posted lambda needs; an IOException leaves it
            // null, so the callback still runs.
            EnderecoObj encontrado = resultado;
            handler.post(() -> callback.callback(encontrado));
        }).start();
    }
}
