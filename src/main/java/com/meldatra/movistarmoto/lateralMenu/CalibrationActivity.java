/*
 * Lets the user confirm the bike is upright and asks the web service to take the tracker's current
 * position as vertical. A tap on the calibrate button calls setVertical. It posts op "setVertical"
 * with the stored mobile number and app password to Constants.WS_IP while a progress dialog is
 * shown. An answer with code 0 opens InstallationEndActivity, and code -1 shows the server's
 * "error" text. An answer that cannot be read, or a network failure, shows a generic alert
 * instead, and only while the screen is not finishing.
 */
package com.meldatra.movistarmoto.lateralMenu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.installation.InstallationEndActivity;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Opened by NonConnectionActivity once the tracker is connected: the user sets the bike upright
 * and the tracker takes that position as vertical.
 */
public class CalibrationActivity extends AppCompatActivity {

    public static final String TAG = "CalibrationActivity";
    private Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        // Prefs is the single instance made in Application.onCreate, so the number and password
        // read here are the ones saved by earlier screens.
        prefs = Application.getApp().getPrefs();

        Button calibrate = findViewById(R.id.calibrate);
        calibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVertical();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // screen inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Method that updates the vertical position of the tracker
     */
    public void setVertical() {

        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("op", "setVertical");

        parametros.put("ulogin", prefs.getNumberMobile());

        // Logged before the password is put in, so this log line holds the login but never the
        // password.
        Log.v(TAG, "parametros:" + parametros);

        parametros.put("password", prefs.getPwdApp());

        // The dialog stays up until one of the two listeners below dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(parametros),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Dismissed first so the dialog closes on every branch, the exception path
                        // included.
                        pDialog.dismiss();

                        try {
                            Log.v(TAG, "response:" + response);

                            if (response.has("code") && !response.isNull("code")) {

                                int code = response.getInt("code");
                                // Only codes 0 and -1 are handled. Any other code, or a missing or
                                // null code, just closes the dialog.
                                if (code == 0) {

                                    Intent i = new Intent(getApplication(), InstallationEndActivity.class);
                                    startActivity(i);

                                } else if (code == -1) {
                                    // getString throws when "error" is missing, which lands in the
                                    // catch below and shows the generic connect alert instead.
                                    Utils.showAlert(CalibrationActivity.this, response.getString("error"));

                                }
                            }

                        } catch (Exception e) {
                            // The alert is shown only while the screen is not finishing, as the
                            // answer may arrive after the user has left it.
                            if (CalibrationActivity.this != null && !CalibrationActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(CalibrationActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        if (CalibrationActivity.this != null && !CalibrationActivity.this.isFinishing()) {
                            Log.v(TAG, "VolleyError:" + error.getMessage());
                            Utils.showAlert(CalibrationActivity.this, getString(R.string.volley_error));

                        }
                    }
                });

        // Volley runs the request off the main thread and calls whichever listener applies back on
        // the main thread.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
