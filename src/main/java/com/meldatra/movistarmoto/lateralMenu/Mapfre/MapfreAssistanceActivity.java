/*
 * Lets the user choose one of two mutually exclusive switches, confirm in a dialog and post an
 * assistance request with an optional comment to the web service at Constants.WS_IP. onCreate
 * reads the optional location extra and wires the switches so that checking one unchecks the
 * other. The send menu item picks the case code, stores it in erictelcase and shows a confirmation
 * dialog whose positive button calls the request method. That method builds a JSON body from
 * stored credentials, queues it through MySingleton with Volley, and its listeners either save and
 * show the returned ticket or show an error dialog.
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

public class MapfreAssistanceActivity extends AppCompatActivity {

    public static final String TAG = "MapfreAssistActivity";

    /**
     * Location taken from the "latlong" extra; it may be null, in which case the location text
     * view is left empty.
     */
    private LatLng latlong;
    private TextView latlongText;
    private EditText comment;
    private Switch accidenteS, averiaS;
    /**
     * Ticket string from the last response with code 0; the value "0" counts as no valid ticket.
     */
    private String ticket;
    /**
     * Case code set in onOptionsItemSelected (11 or 12) and read later by the confirm button's
     * callback, so it must be assigned before that dialog is shown.
     */
    private int erictelcase;
    private Prefs prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapfre_assistance);

        prefs = Application.getApp().getPrefs();
        Bundle b = getIntent().getExtras();
        // The launching intent must carry an extras bundle, since b is used without a check; a
        // bundle without the "latlong" key only yields null here.
        latlong = (LatLng) b.get("latlong");

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(R.string.mapfre_assistance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        latlongText = findViewById(R.id.latlong);
        comment = findViewById(R.id.comment);
        accidenteS = findViewById(R.id.switch_accidente);
        averiaS = findViewById(R.id.switch_averia);

        if (latlong == null) {
            latlongText.setText("");
        } else {
            // Uses Java's default double formatting, e.g. latitude 40.5 and longitude -3.25
            // display as "40.5,-3.25".
            latlongText.setText(latlong.latitude + "," + latlong.longitude);
        }

        // Each switch clears the other on click, so at most one is ever on; both can still be off,
        // which the send handler rejects.
        accidenteS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                averiaS.setChecked(false);
            }
        });

        averiaS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accidenteS.setChecked(false);
            }
        });

    }

    /**
     * Sends one POST whose erictelcase is type, unchanged, and shows a progress dialog until
     * Volley calls one of the two listeners on the main thread, which then closes it and reports
     * the outcome.
     */
    public void mapfreRequestAssistance(int type) {
        HashMap<String, Object> params = new HashMap<>();
        /*
        op:mapfreRequestAssistance
        ulogin: enviamos el número de móvil
        erictelcase: porque el servicio es RequestMapfreAssistance de Mapfre (11 - accidente, 12 - avería)
         */
        params.put("op", "mapfreRequestAssistance");
        // Credentials come from Prefs on every call, so a change of stored number or password
        // applies to the next request.
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        params.put("erictelcase", type);
        params.put("text", comment.getText().toString());

        //no se registra la contraseña en el log:
        HashMap<String, Object> logParams = new HashMap<>(params);
        // Only the copy loses the password; params keeps it, and params is what gets serialized
        // into the request body.
        logParams.remove("password");
        Log.v(TAG, "parametros:" + logParams);

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.esperando_respuesta));
        pDialog.show();

        // new JSONObject(params) turns the map into the request body, so the Integer erictelcase
        // is sent as a JSON number and the comment as a string.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            pDialog.dismiss();
                            Log.v(TAG, "response:" + response);

                            // Only codes 0 and -1 lead to a dialog; a missing, null or other code
                            // just ends the callback after the progress dialog has closed.
                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");

                                if (code == 0) {
                                    Log.v(TAG, "Todo correcto, code :" + code);
                                    // getString throws when the key is absent, which sends control
                                    // to the catch block below.
                                    ticket = response.getString("mapfre_ticket");

                                    // A ticket of "0" is not stored and shows the error dialog
                                    // instead of the confirmation.
                                    if (!ticket.equals("0")) {
                                        // Stores the ticket plus the current time in milliseconds;
                                        // the cancel screen later reads the stored tickets back
                                        // through prefs.getTickets().
                                        prefs.setTickets(ticket);
                                        prefs.setLastTicket(Calendar.getInstance().getTimeInMillis());

                                        //generar popup con el dialog personalizado:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MapfreAssistanceActivity.this);
                                        LayoutInflater inflater = getLayoutInflater();
                                        View view = inflater.inflate(R.layout.custom_alert_dialog_two, null);
                                        builder.setView(view);

                                        TextView boldText = view.findViewById(R.id.boldtext);
                                        TextView normalText = view.findViewById(R.id.normaltext);
                                        TextView ticketText = view.findViewById(R.id.ticket);
                                        ticketText.setTextColor(getResources().getColor(R.color.colorPrimary));

                                        boldText.setText(R.string.mapfre_grua_send);
                                        normalText.setText(R.string.mapfre_grua_send_dialog);
                                        ticketText.setText(ticket);

                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            // OK on the confirmation leaves this screen, since the
                                            // request has already been accepted.
                                            public void onClick(DialogInterface dialog, int id) {
                                                // OK button pressed
                                                onBackPressed();
                                            }
                                        });

                                        //mostramos pantalla:
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    } else {
                                        //generar popup con el dialog personalizado:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MapfreAssistanceActivity.this);
                                        LayoutInflater inflater = getLayoutInflater();
                                        View view = inflater.inflate(R.layout.custom_alert_dialog_two, null);
                                        builder.setView(view);

                                        TextView boldText = view.findViewById(R.id.boldtext);
                                        TextView normalText = view.findViewById(R.id.normaltext);
                                        TextView ticketText = view.findViewById(R.id.ticket);
                                        ticketText.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        //Mapfre no ha devuelto un ticket válido:
                                        boldText.setText(R.string.mapfre_ws_error);
                                        normalText.setText(R.string.mapfre_ws_error_text);
                                        ticketText.setText(R.string.mapfre_error);

                                        // Here OK only closes the dialog, so the user stays on the
                                        // filled form and can send again.
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // OK button pressed

                                            }
                                        });

                                        //mostramos pantalla:
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                } else if (code == -1) {
                                    // A code of -1 carries the server's own message in "error",
                                    // which is shown unchanged.
                                    Utils.showAlert(MapfreAssistanceActivity.this, response.getString("error"));
                                }
                            }
                        } catch (Exception exception) {
                            // JSON errors and missing keys end here; a dialog appears only when
                            // the network is down, otherwise the failure is just logged, and
                            // nothing is shown on a finishing activity.
                            if (!isFinishing()) {
                                Log.v(TAG, "Exception:" + exception.getMessage());
                                if (!Utils.isNetworkAvailable(MapfreAssistanceActivity.this)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MapfreAssistanceActivity.this);
                                    // Add the buttons
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // User clicked OK button
                                        }
                                    });
                                    // Set other dialog properties
                                    builder.setMessage(R.string.no_internet);
                                    // Create the AlertDialog
                                    AlertDialog dialog = builder.create();
                                    // Mostrar alerta
                                    dialog.show();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // As in the success path, nothing is shown while finishing; with the network
                // available the alert says that the server did not answer.
                if (!isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    if (!Utils.isNetworkAvailable(MapfreAssistanceActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapfreAssistanceActivity.this);
                        // Add the buttons
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                            }
                        });
                        // Set other dialog properties
                        builder.setMessage(R.string.no_internet);
                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();
                        // Mostrar alerta
                        dialog.show();
                    } else {
                        Utils.showAlert(MapfreAssistanceActivity.this, getString(R.string.volley_error));
                    }
                }
            }
        });
        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Reuses the shared R.menu.simple menu and relabels its first item with the send text.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simple, menu);
        //Modificamos el título del primer item del menú:
        MenuItem sendItem = menu.getItem(0);
        sendItem.setTitle(R.string.enviar);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        //pulsación del botón enviar:
        if (id == R.id.next) {
            // At least one switch must be on; with the click listeners keeping it to at most one,
            // this branch always has exactly one choice.
            if (accidenteS.isChecked() || averiaS.isChecked()) {
                //generar popup con el dialog personalizado:
                AlertDialog.Builder builder = new AlertDialog.Builder(MapfreAssistanceActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.custom_alert_dialog, null);
                builder.setView(view);

                TextView boldText = view.findViewById(R.id.boldtext);
                TextView normalText = view.findViewById(R.id.normaltext);
                boldText.setText(R.string.mapfre_grua);

                // The first switch is checked first, so if both were ever on the code would be 11.
                if (accidenteS.isChecked()) {
                    erictelcase = 11;
                    normalText.setText(R.string.mapfre_grua_dialog_acc);
                } else {
                    erictelcase = 12;
                    normalText.setText(R.string.mapfre_grua_dialog_ave);
                }

                // The request is sent only from this button; the negative button closes the dialog
                // and sends nothing.
                builder.setPositiveButton(R.string.service_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK button pressed
                        mapfreRequestAssistance(erictelcase);
                    }
                });

                builder.setNegativeButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                //mostramos pantalla:
                AlertDialog dialog = builder.create();
                dialog.show();
                // Consumes the event only when the confirmation dialog was shown.
                return true;
            } else {
                //generar popup con el dialog personalizado:
                AlertDialog.Builder builder = new AlertDialog.Builder(MapfreAssistanceActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.custom_alert_dialog, null);
                builder.setView(view);

                TextView boldText = view.findViewById(R.id.boldtext);
                TextView normalText = view.findViewById(R.id.normaltext);

                boldText.setText(R.string.mapfre_grua_dialog_sel);
                normalText.setText(R.string.mapfre_grua_dialog_err);

                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                //mostramos pantalla:
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        // Reached for other items and for send with no switch on, since that branch shows its hint
        // dialog without returning.
        return super.onOptionsItemSelected(item);
    }


}
