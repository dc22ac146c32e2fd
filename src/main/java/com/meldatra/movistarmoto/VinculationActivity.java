/*
 * Screen where the user types a linking code that is checked against the web service, after which
 * the account credentials and profile are stored locally and the app moves on. Pressing the "next"
 * menu item posts the code with checkVinculationCode. On success, that method stores a hashed app
 * password in Prefs and then fires loginMobile or loginMobileWithoutInstallation, plus updatePush;
 * these read that stored password when building their requests. Every request is a JSON POST to
 * Constants.WS_IP through the shared MySingleton queue. All results flow back into the Prefs
 * object held by the activity.
 */
package com.meldatra.movistarmoto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.installation.InstallationActivity;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class VinculationActivity extends AppCompatActivity {

    /**
     * Log tag shared by every request and callback in this activity.
     */
    public static final String TAG = "VinculationActivity";

    /**
     * Application-wide preferences, taken once in onCreate; every request reads the phone number,
     * key and push token from it, and every callback writes its results back into it.
     */
    private Prefs prefs;


    /**
     * Input field whose text is sent unchanged as the "code" parameter; an empty field is still
     * posted as an empty string.
     */
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vinculation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.vinculation));


        // Prefs must be set before any menu action, because all request builders dereference it.
        prefs = Application.getApp().getPrefs();
        // Clears the linked flag on every entry to this screen, so it is true again only after a
        // loginMobile or loginMobileWithoutInstallation call that answers with code 0.
        if (prefs.isVinculated())
            prefs.setVinculated(false);

        code = findViewById(R.id.vinc_code);

        changeStatusBarColor();

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes view inflation in this activity through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    private void changeStatusBarColor() {

        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            Window window = this.getWindow();

            // draw the system bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Without the system-bar-background flag and with the translucent flag still set, the
            // color set below would not be drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryAlpha));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register, menu);
        // Returning true makes the inflated items visible in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The "next" item starts the code check and consumes the click, so the switch below never
        // sees it.
        if (id == R.id.next) {

            checkVinculationCode();

            return true;
        }

        switch (id) {
                // The Up button calls onBackPressed, which this activity overrides with an empty
                // body, so neither Up nor the system back key leaves this screen.
                case android.R.id.home:
                    onBackPressed();
                    return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts op=checkVinculationCode with the stored phone number, the typed code and the push
     * token, and chooses the next step from the numeric "code" in the reply: 0 goes through
     * installation, 1 goes straight to the main navigation screen, and -1 shows the server's error
     * text.
     */
    public void checkVinculationCode() {

        JsonObjectRequest jsObjRequest = null;

        HashMap<String, String> params = new HashMap<>();
        params.put("op", "checkVinculationCode");
        params.put("ulogin", prefs.getNumberMobile());
        params.put("code", code.getText().toString());
        params.put("push", prefs.getPush());
        // Logs the whole parameter map, including the typed code and the push token, at verbose
        // level.
        Log.v(TAG, "parametros:" + params);

        final ProgressDialog pDialog = new ProgressDialog(this);
        // The dialog is shown before queueing, and both listeners dismiss it first, so it closes
        // on success, failure and parse errors alike.
        pDialog.show();

        // new JSONObject(params) turns the map into the POST body; Volley calls these listeners on
        // the main thread, so they may update Prefs and start activities directly.
        jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int codeWs;

                pDialog.dismiss();

                try {

                    Log.v(TAG, "response:" + response);

                    // A reply without a "code", or with a null "code", falls through silently: the
                    // dialog closes and nothing else happens.
                    if (response.has("code") && !response.isNull("code")) {
                        codeWs = response.getInt("code");


                        // Code 0: the user is linked but still needs the installation flow, which
                        // loginMobile opens when it succeeds.
                        if (codeWs == 0) {
                            prefs.setLogged(true);


                            // The password fields are optional here; when "password" is absent, no
                            // app password is stored and neither follow-up request is sent.
                            if (response.has("password") && !response.isNull("password")) {

                                // Takes the reply's "password" and "iv" fields with the stored key
                                // through Utils.getPassword, then through Utils.generateMD5Base64;
                                // a missing "iv" throws JSONException and ends in the connection
                                // alert below.
                                String pwdMD5 = Utils.generateMD5Base64(Utils.getPassword(response.getString("password"), response.getString("iv"), prefs.getKey()));

                                Log.i(TAG, "pwdMD5 stored");
                                // The result must be saved before loginMobile and updatePush run,
                                // because both read prefs.getPwdApp() when building their
                                // parameters.
                                prefs.setPwdApp(pwdMD5);
                                loginMobile();

                                // updatePush is queued right after loginMobile without waiting for
                                // its reply; the two requests complete independently.
                                updatePush(prefs.getPush());

                            }

                            if (response.has("bikebrand") && !response.isNull("bikebrand")) {
                                // The optional fields are stored with toString, so numbers and
                                // nested objects are kept as their text form.
                                prefs.setBrandBikers(response.get("bikebrand").toString());
                            }

                            if (response.has("relationship") && !response.isNull("relationship")) {
                                prefs.setRelationship(response.get("relationship").toString());
                            }

                            if (response.has("reseller_logo") && !response.isNull("reseller_logo")) {
                                prefs.setReseller(response.get("reseller_logo").toString());
                            }


                        } else if (codeWs == 1) {

                            // Unlike code 0, this branch reads "password" and "iv" without
                            // checking them; if either is missing, JSONException skips everything
                            // below, including navigation, and shows the connection alert.
                            String pwdMD5 = Utils.generateMD5Base64(Utils.getPassword(response.getString("password"), response.getString("iv"), prefs.getKey()));
                            Log.i(TAG, "pwdMD5 stored");
                            prefs.setPwdApp(pwdMD5);

                            if (response.has("relationship") && !response.isNull("relationship")) {
                                prefs.setRelationship(response.get("relationship").toString());
                            }

                            // Profile data is fetched in the background while navigation happens
                            // at once, so NavigationActivity may start before the profile fields
                            // are filled.
                            loginMobileWithoutInstallation();

                            updatePush(prefs.getPush());

                            if (response.has("bikebrand") && !response.isNull("bikebrand")) {
                                prefs.setBrandBikers(response.get("bikebrand").toString());
                            }

                            if (response.has("reseller_logo") && !response.isNull("reseller_logo")) {
                                prefs.setReseller(response.get("reseller_logo").toString());
                            }


                            // Started from the application context with no flags and without
                            // finishing this activity; this screen stays on the back stack.
                            Intent intent = new Intent(getApplicationContext(), NavigationActivity.class);
                            startActivity(intent);



                        } else if (codeWs == -1) {
                            // Code -1 shows the server's "error" string; a missing "error" key
                            // throws and leads to the generic alert instead.
                            Utils.showAlert(VinculationActivity.this, response.getString("error"));
                        }
                    }

                } catch (Exception e) {

                    // Alerts are shown only while the activity is not finishing, since a dialog
                    // cannot be attached to a window that is going away.
                    if (!VinculationActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(VinculationActivity.this, VinculationActivity.this.getString(R.string.WS_CONNECT_EXCEPTION));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                pDialog.dismiss();

                if (!VinculationActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(VinculationActivity.this, VinculationActivity.this.getString(R.string.volley_error));
                }
            }
        });

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }



    /**
     * Sends the push token with the stored app password and phone number; the result is only
     * logged, with no dialog and no change to Prefs.
     */
    public void updatePush(String push) {

        JsonObjectRequest jsObjRequest = null;

        HashMap<String, String> params = new HashMap<>();
        params.put("op", "updatePush");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        params.put("push", push);
        // Only the operation name is logged, so the password is kept out of the log.
        Log.v(TAG, "parametros: op=" + params.get("op"));


        jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int codeWs;

                try {

                    Log.v(TAG, "response:" + response);

                    if (response.has("code") && !response.isNull("code")) {
                        codeWs = response.getInt("code");

                        // Any code other than 0 is ignored without a trace.
                        if (codeWs == 0) {

                            Log.v(TAG, "Code 0  ---- >  UPDATE PUSH CORRECT!");

                        }
                    }


                }catch (Exception e) {

                    if (VinculationActivity.this!=null) {

                        Log.v(TAG, "Exception:" + e.getMessage());

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (VinculationActivity.this!=null) {

                    Log.v(TAG, "VolleyError:" + error.getMessage());

                }
            }
        });

        // Uses the activity context here, unlike the other requests, which pass the application
        // context to MySingleton.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);

    }



    /**
     * Logs in with the stored phone number and app password. On code 0 it marks the user as
     * linked, copies the profile and bike fields into Prefs and opens InstallationActivity.
     */
    public void loginMobile() {

        JsonObjectRequest jsObjRequest = null;

        HashMap<String, String> params = new HashMap<>();
        params.put("op", "loginMobile");
        params.put("ulogin", prefs.getNumberMobile());
        params.put("password", prefs.getPwdApp());
        Log.v(TAG, "parametros: op=" + params.get("op"));

        // The dialog is created but the listeners only call hide on it.
        final ProgressDialog pDialog = new ProgressDialog(this);


        jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int codeWs;

                pDialog.hide();

                try {

                    Log.v(TAG, "response:" + response);

                    if (response.has("code") && !response.isNull("code")) {
                        codeWs = response.getInt("code");

                        if (codeWs == 0) {

                            // Set before the field copies, so the flag stays true even if a later
                            // field fails to parse and the exception path runs.
                            prefs.setVinculated(true);


                            if (response.has("avatar") && !response.isNull("avatar"))
                                prefs.setAvatar(response.getString("avatar"));


                            if (response.has("first_name") && !response.isNull("first_name"))
                                prefs.setName(response.getString("first_name"));

                            if (response.has("last_name") && !response.isNull("last_name"))
                                prefs.setSurname(response.getString("last_name"));

                            if (response.has("bike_model") && !response.isNull("bike_model"))
                                prefs.setMotoModel(response.getString("bike_model"));

                            if (response.has("nick_name") && !response.isNull("nick_name"))
                                prefs.setNick(response.getString("nick_name"));

                            if (response.has("mail") && !response.isNull("mail"))
                                prefs.setEmail(response.getString("mail"));


                            // DATOS DE LA MOTO
                            if (response.has("bike_plate") && !response.isNull("bike_plate"))
                                prefs.setMotoPlate(response.getString("bike_plate"));

                            if (response.has("bike_name") && !response.isNull("bike_name"))
                                prefs.setMotoName(response.getString("bike_name"));

                            if (response.has("bike_colour") && !response.isNull("bike_colour"))
                                prefs.setMotoColor(response.getString("bike_colour"));

                            // getInt accepts numbers and numeric strings; any other value throws,
                            // which skips the remaining fields and the navigation and shows the
                            // connection alert.
                            if (response.has("bike_year") && !response.isNull("bike_year"))
                                prefs.setMotoAnyo(response.getInt("bike_year"));

                            if (response.has("bike_brand_id") && !response.isNull("bike_brand_id"))
                                prefs.setMotoManufact(response.getInt("bike_brand_id"));

                            if (response.has("imei") && !response.isNull("imei"))
                                prefs.setImeiOwa(response.getString("imei"));




                            // Navigation happens only on code 0, after all present fields are
                            // stored; the installation screen can therefore read them from Prefs.
                            Intent intent = new Intent(VinculationActivity.this, InstallationActivity.class);
                            startActivity(intent);


                        } else if (codeWs == -1) {
                            Utils.showAlert(VinculationActivity.this, response.getString("error"));
                        }
                    }


                }catch (Exception e) {

                    if (!VinculationActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(VinculationActivity.this, VinculationActivity.this.getString(R.string.WS_CONNECT_EXCEPTION));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                pDialog.hide();

                if (!VinculationActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(VinculationActivity.this, VinculationActivity.this.getString(R.string.volley_error));
                }
            }
        });

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }




    // SIN ABRIR ACTIVITY DE INSTALACION
    public void loginMobileWithoutInstallation() {

        // Same login request and same field copying as loginMobile, but no activity is started,
        // because checkVinculationCode has already opened NavigationActivity.
        JsonObjectRequest jsObjRequest = null;

        HashMap<String, String> params = new HashMap<>();
        params.put("op", "loginMobile");
        params.put("ulogin", prefs.getNumberMobile());
        params.put("password", prefs.getPwdApp());
        Log.v(TAG, "parametros: op=" + params.get("op"));

        final ProgressDialog pDialog = new ProgressDialog(this);


        jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int codeWs;

                pDialog.hide();

                try {

                    Log.v(TAG, "response:" + response);

                    if (response.has("code") && !response.isNull("code")) {
                        codeWs = response.getInt("code");

                        if (codeWs == 0) {

                            // Setting this flag is the only visible sign of success on this path,
                            // since no screen change follows.
                            prefs.setVinculated(true);


                            if (response.has("avatar") && !response.isNull("avatar"))
                                prefs.setAvatar(response.getString("avatar"));


                            if (response.has("first_name") && !response.isNull("first_name"))
                                prefs.setName(response.getString("first_name"));

                            if (response.has("last_name") && !response.isNull("last_name"))
                                prefs.setSurname(response.getString("last_name"));

                            if (response.has("bike_model") && !response.isNull("bike_model"))
                                prefs.setMotoModel(response.getString("bike_model"));

                            if (response.has("nick_name") && !response.isNull("nick_name"))
                                prefs.setNick(response.getString("nick_name"));

                            if (response.has("mail") && !response.isNull("mail"))
                                prefs.setEmail(response.getString("mail"));


                            // DATOS DE LA MOTO
                            if (response.has("bike_plate") && !response.isNull("bike_plate"))
                                prefs.setMotoPlate(response.getString("bike_plate"));

                            if (response.has("bike_name") && !response.isNull("bike_name"))
                                prefs.setMotoName(response.getString("bike_name"));

                            if (response.has("bike_colour") && !response.isNull("bike_colour"))
                                prefs.setMotoColor(response.getString("bike_colour"));

                            // A non-numeric year stops the copy here, leaving the brand id and the
                            // IMEI unset while the flag above is already true.
                            if (response.has("bike_year") && !response.isNull("bike_year"))
                                prefs.setMotoAnyo(response.getInt("bike_year"));

                            if (response.has("bike_brand_id") && !response.isNull("bike_brand_id"))
                                prefs.setMotoManufact(response.getInt("bike_brand_id"));

                            if (response.has("imei") && !response.isNull("imei"))
                                prefs.setImeiOwa(response.getString("imei"));


                        } else if (codeWs == -1) {
                            // This alert is raised on this activity even though NavigationActivity
                            // has already been started over it.
                            Utils.showAlert(VinculationActivity.this, response.getString("error"));
                        }
                    }


                }catch (Exception e) {

                    // The isFinishing guard is the only protection here; the activity is usually
                    // still alive behind NavigationActivity, so the alert is attached to it.
                    if (!VinculationActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(VinculationActivity.this, VinculationActivity.this.getString(R.string.WS_CONNECT_EXCEPTION));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                pDialog.hide();

                if (!VinculationActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(VinculationActivity.this, VinculationActivity.this.getString(R.string.volley_error));
                }
            }
        });

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }



    // Returns the part after the last comma, or "" when there is none
    private String getAvatar(String avatar){

        String result = "";

        // lastIndexOf finds the last comma; a null argument throws NullPointerException here.
        int pos = avatar.lastIndexOf(',');

        if(pos == -1)
            return result;


        // For "a,b,c" the last comma is at index 3, so substring(4) returns "c"; for "a," the
        // result is the empty string.
        result = avatar.substring(pos+1);

        return result;
    }


    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

}
