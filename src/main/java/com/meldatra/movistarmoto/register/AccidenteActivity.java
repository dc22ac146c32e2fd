/*
 * Collects up to two emergency contacts during registration, each an email, a phone or both, then
 * validates them and stores them in Prefs. It then registers the user with the web service and
 * starts device linking. The Next menu item runs saveContactsNew and calls createUser only if that
 * returns true, while the No button calls createUser straight away with whatever contacts Prefs
 * already holds. createUser posts the stored registration data, and a code 0 reply chains into
 * initVinculation, whose own code 0 reply opens ZentinellActivity. Each request goes through the
 * MySingleton Volley queue behind a progress dialog that both of its callbacks dismiss.
 */
package com.meldatra.movistarmoto.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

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
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class AccidenteActivity  extends AppCompatActivity {
    private Button butonYes, buttonNo;
    private View content1, content2;
    private EditText email1, email2, contact1, contact2, codeCountry;
    private ImageButton addMore;
    /**
     * Hold the raw text last read from the four contact fields; each saveContactsNew call
     * overwrites them.
     */
    private String mail1, mail2, phone1, phone2;
    private String mailsSeq = new String();
    private String phonesSeq = new String();
    private Integer num = 1;

    public static final String TAG = "AccidentActivity";
    Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accidente);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.register));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        butonYes = findViewById(R.id.buttonyes);
        buttonNo = findViewById(R.id.buttonno);

        content1 = findViewById(R.id.firstView);
        content2 = findViewById(R.id.secondView);

        email1 = findViewById(R.id.email1);
        email2 = findViewById(R.id.email2);
        contact1 = findViewById(R.id.user1);
        contact2 = findViewById(R.id.user2);

        codeCountry = findViewById(R.id.code_country);

        Application app = Application.getApp();
        prefs = app.getPrefs();

        // The first view starts hidden and the second shown; the Yes button sets this same state
        // again.
        content1.setVisibility(View.INVISIBLE);
        content2.setVisibility(View.VISIBLE);

        butonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content1.setVisibility(View.INVISIBLE);
                content2.setVisibility(View.VISIBLE);
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUser();
            }
        });

        // Each phone field starts with the stored country code, so a contact the user never
        // touches still holds that prefix until saveContactsNew clears it.
        contact1.setText(prefs.getCountryCode());
        contact2.setText(prefs.getCountryCode());
        // Moves each cursor to the end of any prefilled text, so typing in a phone field appends
        // after the country code.
        email1.setSelection(email1.getText().length());
        email2.setSelection(email2.getText().length());
        contact1.setSelection(contact1.getText().length());
        contact2.setSelection(contact2.getText().length());
    }

    /**
     * Validates and stores contact 1, then contact 2, and returns false at the first pair that
     * fails. Contact 1 is written to Prefs before contact 2 is checked, so a failure on contact 2
     * still leaves contact 1 saved.
     */
    public boolean saveContactsNew() {
        this.mail1 = this.email1.getText().toString();
        this.mail2 = this.email2.getText().toString();
        this.phone1 = this.contact1.getText().toString();
        this.phone2 = this.contact2.getText().toString();

        //Validating CONTACT0
        if (checkContactNew(this, this.mail1, this.phone1)) {
            //saving CONTACT0
            prefs.setZenMail1(this.mail1);
            // A phone that holds a "+" and has at most five characters is taken as only the
            // prefilled prefix and stored empty. For example "+34" (3 chars) becomes "", while
            // "+34600111222" (12 chars) is kept.
            if (phone1.contains("+") && phone1.length() <= 5)
                phone1 = "";

            prefs.setZenPhone1(phone1);
        } else
            return false;//if not valid EXIT

        //Validating CONTACT1

        if (checkContactNew(this, this.mail2, this.phone2)) {
            //saving CONTACT1
            prefs.setZenMail2(this.mail2);
            if (phone2.contains("+") && phone2.length() <= 5)
                phone2 = "";

            prefs.setZenPhone2(phone2);
        } else
            return false;//if not valid EXIT

        return true;
    }

    /**
     * Returns true for an empty pair, or when every filled part is valid. Emptiness is an exact ""
     * test, so a field holding only spaces counts as filled. A phone is valid if it contains "+"
     * anywhere. After the first test at most one of the three branches below applies, and a
     * failing branch falls through to return false.
     */
    public static boolean checkContactNew(AppCompatActivity activity, String mail, String phone) {
        if (mail.equalsIgnoreCase("") && phone.equalsIgnoreCase(""))
            return true;
        else {

            if (!mail.equalsIgnoreCase("") && phone.equalsIgnoreCase("")) {
                if (checkEmail(mail))
                    return true;
                else
                    Utils.showAlert(activity, activity.getString(R.string.email_fail));
            }

            if (mail.equalsIgnoreCase("") && !phone.equalsIgnoreCase("")) {
                // For example, mail "" and phone "+34" passes here, and saveContactsNew then
                // stores that phone as "".
                if (phone.contains("+"))
                    return true;
                else
                    Utils.showAlert(activity, activity.getString(R.string.missing_prefix));
            }

            if (!mail.equalsIgnoreCase("") && !phone.equalsIgnoreCase("")) {
                if (phone.contains("+") && checkEmail(mail))
                    return true;
                else {
                    // Each failing part gets its own alert, so a bad email together with a phone
                    // lacking "+" shows two alerts.
                    if (!phone.contains("+"))
                        Utils.showAlert(activity, activity.getString(R.string.missing_prefix));
                    if (!checkEmail(mail))
                        Utils.showAlert(activity, activity.getString(R.string.email_fail));
                }
            }
        }

        return false;
    }

    //method to check if an email is well formatted
    static boolean checkEmail(String email) {
        // Null or empty gives false without matching; otherwise the whole string must match
        // Android's EMAIL_ADDRESS pattern.
        if (TextUtils.isEmpty(email))
            return false;
        else
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        int id = item.getItemId();
        // On a failed validation the alerts are already shown and the screen stays. The event is
        // consumed either way.
        if (id == R.id.next) {
            boolean validacion;
            validacion = saveContactsNew();
            if (validacion)
                createUser();
            return true;
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow acts like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the full registration from stored prefs. Only code 0 moves on to initVinculation. A
     * reply without "code" closes the dialog and shows nothing.
     */
    public void createUser(){
        // Every value is read from Prefs at call time, so the sentinel fields carry whatever
        // saveContactsNew, or an earlier run, last stored.
        HashMap<String, Object> parametros = new HashMap<String, Object>();

        parametros.put("op", "createUser");
        parametros.put("imei", prefs.getImeiOwa());
        parametros.put("dpassword", prefs.getPwdOwa());
        parametros.put("userphone", prefs.getNumberMobile());
        parametros.put("language", prefs.getUserLanguage());
        parametros.put("app_id", 2);
        parametros.put("avatar", prefs.getAvatar());
        parametros.put("nick_name", prefs.getNick());
        parametros.put("first_name", prefs.getName());
        parametros.put("last_name", prefs.getSurname());
        parametros.put("mail", prefs.getEmail());
        parametros.put("birthdate", prefs.getBirth());
        parametros.put("sex_id", prefs.getGender());
        parametros.put("bike_brand_id", prefs.getMotoManufact());
        parametros.put("bike_model", prefs.getMotoModel());
        parametros.put("bike_colour", prefs.getMotoColor());
        parametros.put("bike_plate", prefs.getMotoPlate());
        parametros.put("bike_year", prefs.getMotoAnyo());
        parametros.put("bike_name", prefs.getMotoName());
        parametros.put("sentinel1_mail", prefs.getZenMail1());
        parametros.put("sentinel1_phone", prefs.getZenPhone1());
        parametros.put("sentinel2_mail", prefs.getZenMail2());
        parametros.put("sentinel2_phone", prefs.getZenPhone2());

        // The dialog is shown before the request is queued, and both callbacks dismiss it first,
        // so it closes on success, on a server error or on a parse failure.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.show();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(parametros),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                                Log.v(TAG, "response:" + response);

                                if (response.has("code") && !response.isNull("code")) {

                                    // getInt throws if "code" is not numeric, which lands in the
                                    // catch and shows the generic connection alert.
                                    int code = response.getInt("code");

                                    if (code == 0) {
                                        initVinculation();
                                    } else {
                                        // If a non-zero reply has no "text", getString throws and
                                        // the catch shows the generic alert instead.
                                        Utils.showAlert(AccidenteActivity.this, response.getString("text"));
                                    }
                                }
                        } catch (Exception e) {
                            // The alert is skipped once the activity is finishing, but the
                            // exception is then not logged either.
                            if (AccidenteActivity.this != null && !AccidenteActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(AccidenteActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                if (AccidenteActivity.this != null && !AccidenteActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(AccidenteActivity.this, getString(R.string.volley_error));
                }
            }
        });

        // The request runs asynchronously, and the callbacks fire later on whichever path the
        // reply takes.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Second step of registration, run only after createUser gets code 0. Code 0 opens
     * ZentinellActivity, -1 shows the server's "error" text, and any other code closes the dialog
     * without a message.
     */
    public void initVinculation(){
        // Locale and time zone are read at call time, and the zone is sent as its ID string, for
        // example "Europe/Madrid".
        Locale currentLocale = Locale.getDefault();
        TimeZone currentTimeZone = TimeZone.getDefault();

        HashMap<String, Object> parametros = new HashMap<String, Object>();

        parametros.put("op", "initVinculation");
        // ulogin is the same stored mobile number that createUser sent as userphone.
        parametros.put("ulogin", prefs.getNumberMobile());
        parametros.put("phone_imei", prefs.getDeviceImei());
        parametros.put("key", prefs.getKey());
        parametros.put("app_id", 2);
        parametros.put("app_version", "1.0");
        parametros.put("phone_locale", currentLocale);
        parametros.put("phone_model", Build.MODEL);
        parametros.put("os_id", "1");
        parametros.put("os_version", Build.VERSION.RELEASE);
        parametros.put("timezone", currentTimeZone.getID());
        parametros.put("language", prefs.getUserLanguage());

        // the key is left out of the log
        HashMap<String, Object> parametrosLog = new HashMap<String, Object>(parametros);
        // The key is removed only from the copy, so the request still sends it.
        parametrosLog.remove("key");
        Log.v(TAG, "parametros:" + parametrosLog);

        final ProgressDialog pDialog = new ProgressDialog(AccidenteActivity.this);
        pDialog.show();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(parametros),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            Log.v(TAG, "response:" + response);
                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");

                                if (code == 0) {
                                    // ZentinellActivity is started on top, and this activity is
                                    // not finished, so going back returns here.
                                    Intent intent = new Intent(getApplication(), ZentinellActivity.class);
                                    startActivity(intent);
                                } else {
                                    if (code == -1) {
                                        // This reply reads its message from "error", unlike
                                        // createUser, which reads "text"; if "error" is missing,
                                        // getString throws and the catch shows the generic alert.
                                        Utils.showAlert(AccidenteActivity.this, response.getString("error"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // As in createUser, nothing is logged or shown when the activity is
                            // finishing.
                            if (AccidenteActivity.this != null && !AccidenteActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(AccidenteActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures from Volley come here instead of onResponse, so the
                // dialog is dismissed on this path too.
                pDialog.dismiss();
                if (AccidenteActivity.this != null && !AccidenteActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(AccidenteActivity.this, getString(R.string.volley_error));
                }
            }
        });
        // The request is queued with the application context and runs asynchronously like the
        // createUser request.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }
}
