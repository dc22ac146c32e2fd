/*
 * Shows the assistance tickets saved locally and lets the user start a cancellation: the button
 * posts case code 61 to the web service and, on success, offers to open the dialer with the phone
 * number the server returns. onCreate reads the ticket string that the assistance screen stores in
 * Prefs, trims it when it holds more than three entries and displays it. The request method
 * follows the same pattern as the assistance screen: a POST built from stored credentials, queued
 * through MySingleton with Volley, with a progress dialog that whichever listener runs closes. The
 * phone field carries the number from the response to the dialog's call button.
 */
package com.meldatra.movistarmoto.lateralMenu.Mapfre;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;

import org.json.JSONObject;

public class MapfreCancelServiceActivity extends AppCompatActivity {

    public static final String TAG = "MapfreCancelService";
    private Toolbar toolbar;
    private TextView ticket;
    private Prefs prefs;
    private Button cancelBtn;
    /**
     * Number from the last response with code 0; the call button reads it when pressed.
     */
    private String phone;
    /**
     * Saved entries split on blank lines ("\n\n"); stays null when nothing is stored.
     */
    private String[] tickets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapfre_cancel_service);

        prefs = Application.getApp().getPrefs();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.mapfre_assistance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ticket = findViewById(R.id.ticket);

        // An empty stored string means no pending tickets, so a fixed message replaces the list.
        if (prefs.getTickets().equals("")) {
            ticket.setText(getString(R.string.mapfre_cancel_pend_tickets));
        } else {
            //si hay más de tres tickets guardados, se conservan solo los tres primeros:
            tickets = prefs.getTickets().split("\n\n");
            // E.g. with five entries the stored string is cleared and entries at indices 2, 1 and
            // 0 are added back in that order, dropping indices 3 and 4.
            if (tickets.length > 3) {
                prefs.clearTickets();
                prefs.setTickets(tickets[2]);
                prefs.setTickets(tickets[1]);
                prefs.setTickets(tickets[0]);
                // Displays the string Prefs holds after the rewrite, not the split array.
                ticket.setText(prefs.getTickets());
            } else {
                // With three or fewer entries Prefs is left as it is and shown directly.
                ticket.setText(prefs.getTickets());
            }
        }

        cancelBtn = findViewById(R.id.cancelBtn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is fixed and the button needs no selection, so each press sends a new
                // request.
                mapfreRequestAssistance(61);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same body as the assistance request minus the comment text; type is sent unchanged as
     * erictelcase.
     */
    public void mapfreRequestAssistance(int type) {
        HashMap<String, Object> params = new HashMap<>();
        /*
        op:mapfreRequestAssistance
        ulogin: enviamos el número de móvil
        erictelcase: tipo de petición a Mapfre (61 - cancelar servicio)
         */
        params.put("op", "mapfreRequestAssistance");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        params.put("erictelcase", type);

        //no se registra la contraseña en el log:
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("password");
        Log.v(TAG, "parametros:" + logParams);

        final ProgressDialog pDialog = new ProgressDialog(this);
        // No message is set here, so the progress dialog shows without text.
        pDialog.show();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before any parsing, so it closes even when parsing throws.
                        pDialog.dismiss();
                        try {
                            Log.v(TAG, "response:" + response);

                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");

                                if (code == 0) {
                                    Log.v(TAG, "Todo correcto, code :" + code);
                                    // getString throws if "mapfre_phone" is missing, which skips
                                    // the dialog and goes to the catch block.
                                    phone = response.getString("mapfre_phone");

                                    //generar popup con el dialog personalizado:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MapfreCancelServiceActivity.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View view = inflater.inflate(R.layout.custom_alert_dialog, null);
                                    builder.setView(view);

                                    TextView boldText = view.findViewById(R.id.boldtext);
                                    TextView normalText = view.findViewById(R.id.normaltext);
                                    boldText.setText(R.string.mapfre_cancel_service);
                                    normalText.setText(R.string.mapfre_cancel_dial_quest);

                                    builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // OK button pressed: abrimos el marcador con el teléfono de Mapfre
                                            if (!TextUtils.isEmpty(phone)) {
                                                String phoneUri = "tel:" + phone;
                                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(phoneUri)));
                                            } else {
                                                // An empty or null number reuses the generic server
                                                // error text rather than opening an empty dialer.
                                                Utils.showAlert(MapfreCancelServiceActivity.this, getString(R.string.volley_error));
                                            }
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

                                } else if (code == -1) {
                                    // A code of -1 shows the server's own message from "error";
                                    // other codes show nothing.
                                    Utils.showAlert(MapfreCancelServiceActivity.this, response.getString("error"));
                                }
                            }
                        } catch (Exception exception) {
                            // Exceptions end here; as on the assistance screen, a dialog appears
                            // only when the network is down and the activity is not finishing,
                            // otherwise the failure is just logged.
                            if (!isFinishing()) {
                                Log.v(TAG, "Exception:" + exception.getMessage());
                                if (!Utils.isNetworkAvailable(MapfreCancelServiceActivity.this)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MapfreCancelServiceActivity.this);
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
                // As above, nothing is shown while finishing; with the network available the
                // alert says that the server did not answer.
                if (!isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    if (!Utils.isNetworkAvailable(MapfreCancelServiceActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapfreCancelServiceActivity.this);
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
                        Utils.showAlert(MapfreCancelServiceActivity.this, getString(R.string.volley_error));
                    }
                }
            }
        });
        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
}
