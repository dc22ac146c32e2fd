/*
 * Runs the terms step of sign-up: onCreate sets up the toolbar and replaces the link spans in the
 * terms text, and the toolbar's "next" action opens RegisterUserActivity only when the terms box
 * is ticked and a network is available. createUser posts the sign-up fields stored in Prefs to
 * Constants.WS_IP through Volley. A reply code of 0 chains into initVinculation, which posts
 * device and locale data to the same endpoint and opens VinculationActivity on code 0. Both
 * requests show a progress dialog before being queued, dismiss it first in every callback and
 * report failures with an alert. Nothing in this class calls createUser.
 */
package com.meldatra.movistarmoto.register;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.VinculationActivity;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.URLSpanNoUnderline;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class TermsActivity extends AppCompatActivity {
    public static final String TAG = "TermsActivity";
    private CheckBox checkTerm;
    /**
     * Set in onCreate and read by createUser and initVinculation, so both requests need onCreate
     * to have run first.
     */
    private Prefs prefs;
    private Utils utils;
    private TextView txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.register));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = Application.getApp().getPrefs();
        utils = new Utils(TermsActivity.this);
        checkTerm = findViewById(R.id.accept_terms);
        txt = findViewById(R.id.textLink);
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        // The cast throws ClassCastException unless the layout gives this TextView spannable text.
        Spannable spannable = (Spannable) txt.getText();
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // Each URLSpan is swapped for a URLSpanNoUnderline with the same URL over the same range,
        // so the links stay clickable through LinkMovementMethod.
        for (URLSpan span : spans) {
            // Start and end are read before removeSpan, because a detached span no longer reports
            // its position.
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        // Setting the edited text again makes the view pick up the replaced spans.
        txt.setText(spannable);
        changeStatusBarColor();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // "next" runs the terms check, and the home arrow behaves like the back key; other items
        // go to the default handler.
        int id = item.getItemId();
        if (id == R.id.next) {
            userData();
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The checkbox is checked before the network, so an unticked box shows the toast even when
     * offline; only ticked and online leads to RegisterUserActivity.
     */
    private void userData() {
        if (checkTerm.isChecked()) {
            if (Utils.isNetworkAvailable(this)) {
                startActivity(new Intent(TermsActivity.this, RegisterUserActivity.class));
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TermsActivity.this);
                // The OK button has an empty listener, so it only closes the no-internet dialog
                // and the user stays on this screen.
                alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialogBuilder.setMessage(R.string.no_internet);
                alertDialogBuilder.create().show();
            }
        } else {
            Toast.makeText(TermsActivity.this, "Tienes que aceptar los terminos", Toast.LENGTH_LONG).show();

        }

    }

    private void changeStatusBarColor() {
        // Status bar colouring is applied only from API 21; setStatusBarColor needs the system bar
        // background flag set and translucent status cleared to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryAlpha));
        }
    }

    public void createUser() {
        // Values are read from Prefs at call time, so the earlier registration screens must have
        // stored them; app_id goes as the number 2, not a string.
        Map<String, Object> params = new HashMap<>();
        //params
        params.put("op", "createUser");
        params.put("imei", prefs.getImeiOwa());
        params.put("dpassword", prefs.getPwdOwa());
        params.put("userphone", prefs.getNumberMobile());
        params.put("language", prefs.getUserLanguage());
        params.put("app_id", 2);
        params.put("avatar", prefs.getAvatar());
        params.put("nick_name", prefs.getNick());
        params.put("first_name", prefs.getName());
        params.put("last_name", prefs.getSurname());
        params.put("mail", prefs.getEmail());
        params.put("birthdate", prefs.getBirth());
        params.put("sex_id", prefs.getGender());
        params.put("bike_brand_id", prefs.getMotoManufact());
        params.put("bike_model", prefs.getMotoModel());
        params.put("bike_colour", prefs.getMotoColor());
        params.put("bike_plate", prefs.getMotoPlate());
        params.put("bike_year", prefs.getMotoAnyo());
        params.put("bike_name", prefs.getMotoName());

        //create progress dialog
        final ProgressDialog pDialog = new ProgressDialog(TermsActivity.this);
        // Showing progress dialog before making http request
        pDialog.show();
        // The "op" field chooses the server operation; both requests in this class post to the
        // same URL.
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissing before parsing closes the dialog on every outcome, including
                        // a reply that throws below.
                        pDialog.dismiss();
                        try {

                            Log.v(TAG, "response:" + response);

                            // A response with no code, or a null code, is dropped silently once
                            // the dialog is closed.
                            if (response.has("code") && !response.isNull("code")) {
                                // A non-numeric code makes getInt throw, which ends in the
                                // WS_CONNECT_EXCEPTION alert in the catch block.
                                int code = response.getInt("code");
                                // For example {"code":0} starts the second request, while
                                // {"code":3,"text":"Phone in use"} shows that text; a non-zero
                                // code with no "text" field also ends in the catch block.
                                if (code == 0) {
                                    initVinculation();
                                } else {
                                    Utils.showAlert(TermsActivity.this, response.getString("text"));
                                }

                            }

                        } catch (Exception e) {
                            // The isFinishing check keeps an alert from being shown on an activity
                            // that is closing.
                            if (TermsActivity.this != null && !TermsActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(TermsActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and error statuses arrive here rather than in
                        // onResponse, so the dialog must be closed here too.
                        pDialog.dismiss();
                        if (TermsActivity.this != null && !TermsActivity.this.isFinishing()) {
                            Log.v(TAG, "VolleyError:" + error.getMessage());
                            Utils.showAlert(TermsActivity.this, getString(R.string.volley_error));
                        }
                    }
                });

        // Both requests go through the one app-wide queue, which is reached with the application
        // context.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    public void initVinculation() {
        // The zone ID, such as "Europe/Madrid", is sent as the timezone field.
        TimeZone tz = TimeZone.getDefault();
        Map<String, Object> params = new HashMap<>();
        params.put("op", "initVinculation");
        params.put("ulogin", prefs.getNumberMobile());
        params.put("phone_imei", prefs.getDeviceImei());
        params.put("key", prefs.getKey());
        params.put("app_id", 2);
        params.put("app_version", "1.0");
        // The default Locale object itself is put in the map, not a language string, and the
        // JSONObject conversion decides how it is written.
        params.put("phone_locale", Locale.getDefault());
        params.put("phone_model", Build.MODEL);
        params.put("os_id", "1");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("timezone", tz.getID());
        params.put("language", prefs.getUserLanguage());

        // Keep the key out of the log
        Map<String, Object> loggedParams = new HashMap<>(params);
        loggedParams.remove("key");
        Log.v(TAG, "parametros:" + loggedParams);

        //create progress dialog
        final ProgressDialog pDialog = new ProgressDialog(TermsActivity.this);
        // Showing progress dialog before making http request
        pDialog.show();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {

                            Log.v(TAG, "response:" + response);

                            // Only codes 0 and -1 are handled; any other code, or a missing or
                            // null code, closes the dialog with no message.
                            if (response.has("code") && !response.isNull("code")) {
                                int codeWS = response.getInt("code");
                                if (codeWS == 0) {
                                    // The intent is built from the application context but started
                                    // from the activity, so no new-task flag is needed.
                                    Intent i = new Intent(getApplication(), VinculationActivity.class);
                                    startActivity(i);
                                } else if (codeWS == -1) {
                                    // Unlike createUser, this reply carries its message in
                                    // "error", not "text"; a missing "error" field falls into the
                                    // catch block.
                                    Utils.showAlert(TermsActivity.this, response.getString("error"));
                                }
                            }

                        } catch (Exception e) {
                            if (TermsActivity.this != null && !TermsActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(TermsActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // As in createUser, the dialog is closed before the finishing check, so it
                        // never stays open after a failure.
                        pDialog.dismiss();
                        if (TermsActivity.this != null && !TermsActivity.this.isFinishing()) {
                            Log.v(TAG, "VolleyError:" + error.getMessage());
                            Utils.showAlert(TermsActivity.this, getString(R.string.volley_error));
                        }
                    }
                });

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
