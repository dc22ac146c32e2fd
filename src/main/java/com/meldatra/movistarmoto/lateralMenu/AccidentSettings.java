/*
 * Lets the user edit the two accident contacts, each an email and a phone. onCreate fills the four
 * fields from Prefs. The send action checks both pairs, writes them back to Prefs and only then
 * calls updateProfileUser, which builds its request body from Prefs through
 * ContentFragment.profileParams. The order of these steps therefore decides whether the new values
 * reach the server. The screen closes only on a code 0 answer.
 */
package com.meldatra.movistarmoto.lateralMenu;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.register.AccidenteActivity;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONObject;

/**
 * The two accident contacts of the account, checked as at registration, stored in Prefs and sent
 * to the server with the rest of the profile.
 */
public class AccidentSettings extends AppCompatActivity {

    public static final String TAG = "AccidentSettings";
    private EditText email1, email2, contact1, contact2;
    private Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.accident_settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This is the shared Prefs from the Application object, the same store the other screens
        // read.
        prefs = Application.getApp().getPrefs();

        email1 = findViewById(R.id.email1);
        email2 = findViewById(R.id.email2);
        contact1 = findViewById(R.id.user1);
        contact2 = findViewById(R.id.user2);
        email1.setText(prefs.getZenMail1());
        email2.setText(prefs.getZenMail2());
        contact1.setText(prefs.getZenPhone1());
        contact2.setText(prefs.getZenPhone2());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.next) {
            String mail1 = email1.getText().toString();
            String mail2 = email2.getText().toString();
            String phone1 = contact1.getText().toString();
            String phone2 = contact2.getText().toString();
            // Each check shows its own alert when it fails.
            if (AccidenteActivity.checkContactNew(this, mail1, phone1)
                    && AccidenteActivity.checkContactNew(this, mail2, phone2)) {
                // All four values are saved before the request because updateProfileUser reads
                // them back from Prefs. They stay saved whatever the server answers.
                prefs.setZenMail1(mail1);
                prefs.setZenPhone1(phone1);
                prefs.setZenMail2(mail2);
                prefs.setZenPhone2(phone2);
                updateProfileUser();
            }
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the whole profile from Prefs, as the profile screen does. Code 0 closes the screen.
     */
    public void updateProfileUser() {
        // The dialog is shown before the request is queued and is dismissed first thing in both
        // listeners.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(ContentFragment.profileParams(prefs)),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            Log.v(TAG, "response:" + response);
                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");
                                // Only 0 and -1 are acted on. Any other code, or a missing or null
                                // one, just leaves the dialog closed and the screen open.
                                if (code == 0) {
                                    finish();
                                } else if (code == -1) {
                                    // If "error" is absent, getString throws, and the catch below
                                    // shows the generic connection message instead.
                                    Utils.showAlert(AccidentSettings.this, response.getString("error"));
                                }
                            }
                        } catch (Exception e) {
                            // No alert is built on an activity that is already finishing.
                            if (!AccidentSettings.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(AccidentSettings.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                if (!AccidentSettings.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(AccidentSettings.this, getString(R.string.volley_error));
                }
            }
        });
        // The shared Volley queue runs the request off the main thread and delivers both listeners
        // back on it.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }
}
