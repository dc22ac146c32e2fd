/*
 * Lets the user type a problem description and, from the toolbar's send item, posts it to the web
 * service as a support ticket. On success the returned ticket number goes into the static
 * SupportTicket.ticket, and then SupportTicket is started. The base context is wrapped by
 * ViewPump, and the status bar colour is set on Lollipop and later.
 */
package com.meldatra.movistarmoto.lateralMenu;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class SupportMessage extends AppCompatActivity {

    public static final String TAG = "SupportMessageActivity";
    private TextView user, email,  movil, imei;
    private EditText probl;
    private Toolbar toolbar;
    private ImageButton send;
    private LinearLayout  hist;
    private Prefs prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // openTicket reads the credentials from prefs, so this must be set before any send.
        prefs = Application.getApp().getPrefs();
        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        probl = findViewById(R.id.txtDescription);
        hist = findViewById(R.id.layoutHistoric);

        // Runs after setContentView, on this activity's window.
        changeStatusBarColor();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21. It takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added and the translucent-status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryAlpha));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The send menu provides the item with id next, which is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;

        }
        if (id == R.id.next) {
           // The text is sent exactly as typed, so an empty box sends an empty string. The call
           // returns at once, and the method then falls through to super.
           openTicket(probl.getText().toString());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the text as a new support ticket. On code 0 it opens SupportTicket, on -1 it shows the
     * server's error, and any other code does nothing.
     */
    public void openTicket(String text) {

        HashMap parameters = new HashMap();
        parameters.put("op", "openTicket");
        parameters.put("ulogin", prefs.getNumberMobile());
        parameters.put("password", prefs.getPwdApp());
        parameters.put("text", text);
        // Only this password-free copy is logged.
        HashMap loggedParameters = new HashMap(parameters);
        loggedParameters.remove("password");
        Log.v(TAG, "parametros:" + loggedParameters);
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.WS_IP,  new JSONObject(parameters),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            Log.v(TAG, "response:" + response);
                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");
                                if (code == 0) {
                                    // The static field is set before SupportTicket starts so the
                                    // new screen can read it. If the response has no ticket, the
                                    // previous static value is left as it was.
                                    if (response.has("ticket") && !response.isNull("ticket")) {
                                        SupportTicket.ticket = response.getLong("ticket");
                                    }
                                    Intent intent = new Intent(getApplicationContext(), SupportTicket.class);
                                    startActivity(intent);

                                } else if (code == -1) {
                                    Utils.showAlert(SupportMessage.this, response.getString("error"));
                                }
                            }
                        } catch (final Exception e) {
                            if (SupportMessage.this != null && !SupportMessage.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());

                                Utils.showAlert(SupportMessage.this, getString(R.string.WS_CONNECT_EXCEPTION));

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every transport error dismisses the spinner and, if the activity is still open,
                // shows the Volley error alert, whether the network is up or not.
                pDialog.dismiss();
                if (SupportMessage.this != null && !SupportMessage.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());

                    Utils.showAlert(SupportMessage.this, getString(R.string.volley_error));
                }
            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
    }
}
