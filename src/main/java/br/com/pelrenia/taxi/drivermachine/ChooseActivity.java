/*
 * Routing screen that shows the choose layout and then moves on. When the device is offline, it
 * shows a notice and finishes only after that notice is dismissed. When online, it refreshes the
 * push token if the stored app version differs from the installed one, then starts SplashActivity
 * and finishes at once.
 */
package br.com.pelrenia.taxi.drivermachine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import br.com.pelrenia.taxi.drivermachine.obj.GCM.MessageController;
import br.com.pelrenia.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.pelrenia.taxi.drivermachine.servico.core.ICallback;
import br.com.pelrenia.taxi.drivermachine.util.ManagerUtil;
import br.com.pelrenia.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class ChooseActivity extends BaseActivity {

    private static final int TXM_VERSION_FIREBASE = 202;

    private static final int PLAY_SERVICES_RETURN = 5;

    private Intent intent;
    MessageController mc;

    private Handler handler;
    private ProgressDialog pdGCM;
    private final int DELAY_BETWEEN_CHECK_GCM = 2 * 1000;
    private int contadorGCM = 3;
    private boolean isRunning = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mc = MessageController.getInstance(this);


        setContentView(R.layout.choose);
        if (!ManagerUtil.isDeviceOnline(this)) {
            Util.showMessageAviso(this,
                    R.string.deviceNotOnline,
                    new ICallback() {
                        @Override
                        public void callback(String erro, Serializable resultado) {
                            ChooseActivity.this.finish();
                        }
                    });
            // Returning here skips the finish below, so the screen stays open until the offline
            // notice is dismissed.
            return;
        } else {
            FcmConfigObj fcmobj = FcmConfigObj.carregar(this);
            int versionCodeStored = fcmobj.getVersion();
            int actualVersionCode = ManagerUtil.getAppVersionCode(this);
            // A stored version of 0 or less counts as nothing stored, so there is no refresh then;
            // a stored 1205 with an installed 1206 triggers one.
            if (versionCodeStored > 0 && versionCodeStored != actualVersionCode) {
                ManagerUtil.refreshPushToken(this);
            }
            intent = new Intent(ChooseActivity.this, SplashActivity.class);
            startActivity(intent);
        }
        finish();

    }

}
