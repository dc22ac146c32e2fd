/*
 * Splash screen that decides which screen opens first. onCreate goes full screen, registers the
 * two notification channels with their raw sounds, and posts initApp to run after one second;
 * onDestroy drops that post. initApp goes on only when Google Play services are available. It
 * opens the intro when the device is not linked, otherwise the navigation or installation screen
 * depending on the installed flag. It then sets the locale to Spanish or English.
 */
package com.meldatra.movistarmoto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.meldatra.movistarmoto.installation.InstallationActivity;
import com.meldatra.movistarmoto.intro.IntroActivity;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.Locale;

/**
 * Main Activity, proveedor de las entradas a la app.
 *
 */

public class MainActivity extends AppCompatActivity {

    public static final String TAG = "MainActivity";

    /**
     * Assigned in onCreate before the delayed post, so it is always set by the time initApp reads
     * it.
     */
    private Prefs prefs;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, which is
     * the main thread, so initApp runs on the UI thread.
     */
    private final Handler handler = new Handler();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        prefs = Application.getApp().getPrefs();
        // Runs on every launch. Creating a channel whose id already exists does not change the
        // sound it was first created with.
        createNotificationChannel("mocmoc", R.raw.mocmoc);
        createNotificationChannel("marketing", R.raw.marketing);
        // Let's start the app !!!
        // initApp runs 1000 ms later on this thread's looper, which leaves the splash layout
        // visible for that time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initApp();
            }
        }, 1000);
        // Logs the three flags that initApp and the later screens use for routing.
        Log.d(TAG, Boolean.toString(prefs.isVinculated()));
        Log.d(TAG, Boolean.toString(prefs.isInstallated()));
        Log.d(TAG, Boolean.toString(prefs.getTermsAccept()));
    }

    @Override
    protected void onDestroy() {
        // A splash left or recreated within the delay opens no next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    //---------------------------------------------------------------------------------------------
    // function decodeBase64toString(String requestBase64)
    //---------------------------------------------------------------------------------------------
    public String decodeBase64toString(String requestBase64) {
        byte[] data = null;
        try {
            data = Base64.decode(requestBase64, Base64.DEFAULT);
            // Naming the charset by string brings in the checked UnsupportedEncodingException, an
            // IOException, which leads to the empty result. Base64.decode reports bad input with
            // IllegalArgumentException, which is not caught here.
            String out = new String(data, "UTF-8");
            return out;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Crea un canal de notificacion de la aplicacion con su sonido. */
    private void createNotificationChannel(String id, Integer sound) {

        // The sound resource id goes in as a numeric path segment after the package name, which is
        // the form android.resource URIs accept.
        Uri uri = Uri.parse("android.resource://"
                + getPackageName() + "/" + sound);

        // Before Android O there are no channels, so on those versions the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Defining the Channel
            String channelId = id;
            // Both channels get the app name as their visible name, so in system settings they
            // differ only by id.
            String channelName = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    // Usage type (e.g. USAGE_GAME or USAGE_MEDIA)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(uri, audioAttributes);
            channel.enableLights(true);
            channel.enableVibration(true);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Inicializa toda la secuencia, el primer paso es comprobar si ya nos hemos vinculado.
     * En caso afirmativo debemos comprobar si la gobernanza de la aplicacion nos indica que
     * hemos sido instalados y que no necesitamos reinstalarla.
     */
    private void initApp() {
        Log.v(TAG, "initApp");
        // If Play services are missing, no screen is started and no locale is set, so the user
        // stays on the splash.
        if(checkGooglePlayServices()){
            Boolean spanish;
            if(!prefs.isVinculated()){
                // ISO 639-2 gives "spa" for Spanish. Any other device language leads to English.
                spanish = (Locale.getDefault().getISO3Language().equalsIgnoreCase("spa"));
                startActivity(new Intent(this, IntroActivity.class));
            }
            else{
                // Only the stored value "es_ES", in any letter case, counts as Spanish. "es_es"
                // gives Spanish, while "es_MX" gives English.
                spanish = (prefs.getUserLanguage().equalsIgnoreCase("es_ES"));
                if (prefs.isInstallated()){
                    startActivity(new Intent(getApplication(), NavigationActivity.class));
                } else {
                    startActivity(new Intent(this, InstallationActivity.class));
                }
            }

            // Spanish maps to es_ES and anything else to en_US.
            String language = spanish ? "es" : "en";
            String country =  spanish ? "ES" : "US";

            Locale locale = new Locale(language, country);
            // This changes the default for the whole process, not only this activity.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Applies the locale to this activity's base-context resources. The next screen has
            // already been requested before this runs.
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }


    }

    /**
     * Checks the Google Play Services.
     */
    private boolean checkGooglePlayServices() {
        // The request code is only handed to the error dialog.
        final int GOOGLE_PLAY_SERVICES_ALERT_REQUEST = 200;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(MainActivity.this);
        Log.e(TAG, "checkGooglePlayServices: " + result);
        if (result != ConnectionResult.SUCCESS) {
            Log.e(TAG, "checkGooglePlayServices!= ConnectionResult.SUCCESS");
            if (googleAPI.isUserResolvableError(result)) {
                Log.e(TAG, "checkGooglePlayServices:isUserResolvableError");

                // The dialog lets the user resolve the problem, for example by updating Play
                // services. initApp is not rerun from here.
                googleAPI.getErrorDialog(MainActivity.this, result,
                        GOOGLE_PLAY_SERVICES_ALERT_REQUEST).show();
            } else {
                Utils.showAlert(MainActivity.this, getString(Utils.getStringIdentifier(getApplicationContext(), "not_supported")));
                Log.e(TAG, "checkGooglePlayServices:This device is not supported");
            }
            // Returning false for every non-success result stops initApp from routing anywhere.
            return false;
        }
        return true;
    }

}
