/*
 * Lets the user pick one assistance type from three switches, add a comment, and send the request
 * to the web service, then shows the ticket it returns. onCreate reads the location from the
 * launching intent, displays it, and wires the switches so that checking one clears the others.
 * The toolbar send item in onOptionsItemSelected turns the checked switch into an erictelcase code
 * and asks for confirmation. Only after that does it call mapfreRequestAssistance, which posts
 * through the shared Volley queue. A ticket other than "0" is saved in Prefs with the current
 * time, and acknowledging it leaves the screen.
 */
package com.meldatra.movistarmoto.lateralMenu.Mapfre;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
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
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class MapfreHelpActivity extends AppCompatActivity {
    public static final String TAG = "MapfreAssistActivity";
    private Prefs prefs;
    private Switch fuelS;
    private Switch tiresS;
    private Switch othersS;
    private TextView latlongText;
    private EditText comment;
    /**
     * Set in onOptionsItemSelected from the checked switch (21, 22 or 23). It is a field, not a
     * local, because the confirm button's listener reads it later when the user taps it.
     */
    private int erictelcase;
    /**
     * Taken from the "latlong" intent extra and may be null. It is only displayed on screen;
     * mapfreRequestAssistance does not put it into the request.
     */
    private LatLng latlong;
    /**
     * Last ticket string from a successful response. It is compared with "0" to choose between the
     * confirmation dialog and the error dialog.
     */
    private String ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapfre_help);
        prefs = Application.getApp().getPrefs();
        // The launching intent must carry extras, because getExtras() returns null otherwise and
        // this line would throw before the layout is wired.
        this.latlong = (LatLng) getIntent().getExtras().get("latlong");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.mapfre_assistance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        latlongText = findViewById(R.id.latlong);
        comment = findViewById(R.id.comment);
        fuelS = findViewById(R.id.switch_fuel);
        tiresS = findViewById(R.id.switch_tires);
        othersS = findViewById(R.id.switch_others);

        // With a location of 40.4 and -3.7 the label reads "40.4,-3.7"; without a location it is
        // left empty.
        if(latlong==null){
            latlongText.setText("");
        }else{
            latlongText.setText(latlong.latitude+","+latlong.longitude);
        }

        // The switches behave as a single choice
        fuelS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the other two switches are cleared. The clicked switch keeps whatever state
                // the click gave it, so tapping an already checked switch leaves all three
                // unchecked.
                tiresS.setChecked(false);
                othersS.setChecked(false);
            }
        });
        tiresS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fuelS.setChecked(false);
                othersS.setChecked(false);
            }
        });
        othersS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fuelS.setChecked(false);
                tiresS.setChecked(false);
            }
        });
    }

    /**
     * Builds the request from the credentials in Prefs, the given code and the comment text, then
     * posts it as JSON to Constants.WS_IP. A progress dialog stays up until one of the two
     * listeners dismisses it.
     */
    public void mapfreRequestAssistance(int erictelcase) {

        HashMap<String, Object> parametros = new HashMap<String, Object>();
        parametros.put("op", "mapfreRequestAssistance");
        parametros.put("password", prefs.getPwdApp());
        parametros.put("ulogin", prefs.getNumberMobile());
        parametros.put("erictelcase", erictelcase);
        parametros.put("text", comment.getText().toString());

        // A copy without the password is logged, so the credential never reaches the log while the
        // real map still carries it.
        HashMap<String, Object> logParams = new HashMap<String, Object>(parametros);
        logParams.remove("password");
        Log.v(TAG, "parametros:" + logParams);

        final ProgressDialog pDialog = new ProgressDialog(MapfreHelpActivity.this);
        pDialog.setMessage(getString(R.string.esperando_respuesta));
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.WS_IP, new JSONObject(parametros), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    pDialog.dismiss();
                    Log.v(TAG, "response:" + response);

                    // If "code" is missing or null, nothing is shown beyond closing the progress
                    // dialog.
                    if (response.has("code") && !response.isNull("code")) {
                        int resp_code = response.getInt("code");


                        // 0 means success and -1 carries a message in "error". Any other code is
                        // ignored.
                        if (resp_code == 0) {
                            Log.v(TAG, "Todo correcto, code :" + resp_code);

                            // getString throws if "mapfre_ticket" is absent, which sends control
                            // to the catch block below.
                            ticket = response.getString("mapfre_ticket");
                            if (!ticket.equals("0")) {
                                // The ticket and the current time in milliseconds are stored, so
                                // other screens can read the latest request.
                                prefs.setTickets( ticket );
                                prefs.setLastTicket( Calendar.getInstance().getTimeInMillis() );
                                AlertDialog.Builder builder = new AlertDialog.Builder(MapfreHelpActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogview = inflater.inflate(R.layout.custom_alert_dialog_two, null);
                                builder.setView(dialogview);
                                TextView boldtext = dialogview.findViewById(R.id.boldtext);
                                TextView text = dialogview.findViewById(R.id.normaltext);
                                TextView ticketT = dialogview.findViewById(R.id.ticket);
                                ticketT.setTextColor(getResources().getColor(R.color.colorPrimary));
                                boldtext.setText(R.string.mapfre_grua_send);
                                text.setText(R.string.mapfre_grua_send_dialog);
                                ticketT.setText(ticket);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming the ticket leaves this screen.
                                        onBackPressed();
                                    }
                                });
                                builder.create().show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MapfreHelpActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogview = inflater.inflate(R.layout.custom_alert_dialog_two, null);
                                builder.setView(dialogview);
                                TextView boldtext = dialogview.findViewById(R.id.boldtext);
                                TextView text = dialogview.findViewById(R.id.normaltext);
                                TextView ticketT = dialogview.findViewById(R.id.ticket);
                                ticketT.setTextColor(getResources().getColor(R.color.colorPrimary));
                                boldtext.setText(R.string.mapfre_ws_error);
                                text.setText(R.string.mapfre_ws_error_text);
                                ticketT.setText(R.string.mapfre_error);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.create().show();
                            }

                        } else if (resp_code == -1) {
                            Utils.showAlert(MapfreHelpActivity.this, response.getString("error"));
                        }
                    }
                } catch (Exception ex) {
                    // Parsing failures are reported to the user only while the activity is still
                    // alive, and only as a no-internet dialog when the network is down. Otherwise
                    // they are just logged.
                    if (!isFinishing()) {
                        Log.v(TAG, "Exception:" + ex.getMessage());
                        if (!Utils.isNetworkAvailable(MapfreHelpActivity.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MapfreHelpActivity.this);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.setMessage(R.string.no_internet);
                            builder.create().show();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures land here. The progress dialog is closed first, so it
                // never outlives the request.
                pDialog.dismiss();
                if (!isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    if (!Utils.isNetworkAvailable(MapfreHelpActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapfreHelpActivity.this);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setMessage(R.string.no_internet);
                        builder.create().show();
                    } else {
                        // The network is up but the request still failed, so the generic request
                        // error is shown instead.
                        Utils.showAlert(MapfreHelpActivity.this, getString(R.string.volley_error));
                    }
                }
            }
        });
// Access the RequestQueue through your singleton class.
        MySingleton.getInstance(MapfreHelpActivity.this).addToRequestQueue(jsonObjReq);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first item of the shared "simple" menu is retitled to act as the send button.
        getMenuInflater().inflate(R.menu.simple, menu);
        menu.getItem(0).setTitle(R.string.enviar);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }else if(id==R.id.next){
            // Sending requires one switch to be checked. Otherwise the else branch explains that a
            // choice is needed.
            if ((fuelS.isChecked()) || (tiresS.isChecked()) || (othersS.isChecked())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapfreHelpActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogview = inflater.inflate(R.layout.custom_alert_dialog, null);
                builder.setView(dialogview);
                TextView boldtext = dialogview.findViewById(R.id.boldtext);
                TextView text = dialogview.findViewById(R.id.normaltext);
                boldtext.setText(R.string.mapfre_auxilio);
                // Checks run in the order fuel, tires, others. For example, with only tires
                // checked the code becomes 22, and if none of the first two is checked it falls to
                // 23.
                if (fuelS.isChecked()) {
                    erictelcase=21;
                } else if (tiresS.isChecked()) {
                    erictelcase=22;
                } else {
                   erictelcase=23;
                }
                text.setText(R.string.mapfre_aux_dialog_serv);
                builder.setPositiveButton(R.string.service_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The request goes out only from this confirm button, never directly from
                        // the menu tap.
                        mapfreRequestAssistance(erictelcase);
                    }
                });
                // The negative button only closes the dialog, keeping the selection and comment.
                builder.setNegativeButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }else {
                // With no switch checked, this dialog's only button also leaves the screen through
                // onBackPressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(MapfreHelpActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogview = inflater.inflate(R.layout.custom_alert_dialog, null);
                builder.setView(dialogview);
                TextView boldtext = dialogview.findViewById(R.id.boldtext);
                TextView text = dialogview.findViewById(R.id.normaltext);
                boldtext.setText(R.string.mapfre_grua_dialog_sel);
                text.setText(R.string.mapfre_grua_dialog_err);
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }
        // Reached for other menu items, and after the no-selection dialog is shown, since that
        // branch does not return.
        return super.onOptionsItemSelected(item);
    }
}
