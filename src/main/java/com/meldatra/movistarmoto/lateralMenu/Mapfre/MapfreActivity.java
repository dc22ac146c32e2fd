/*
 * Shows an assistance menu whose buttons either open follow-up screens or, after a confirmation
 * dialog, post an assistance request to the web service and show the ticket it returns. On
 * creation it clears the stored tickets if the last one is more than seven days old, wires the
 * buttons, and then starts getUserTrack, which fills coordenadas with the user's route in the
 * background. The two location-based screens get the last point of that route, or (0,0) when no
 * route has arrived yet or it was empty. Both web calls post JSON to Constants.WS_IP through the
 * shared Volley queue, and the op field picks the operation.
 */
package com.meldatra.movistarmoto.lateralMenu.Mapfre;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapfreActivity extends AppCompatActivity {

    private LinearLayout grua, auxilio, legal, ambulance, denounce, cancel_serv;
    private Toolbar toolbar;
    private Prefs prefs;
    /**
     * Ticket string from the latest mapfreRequestAssistance response; it is written and read only
     * inside that response handler.
     */
    private String ticket;
    public static final String TAG = "MapfreActivity";
    /**
     * Route points in the order the server lists them. It is empty until getUserTrack's response
     * arrives and is replaced as a whole on each successful track response, so the click handlers
     * read whatever list is current when tapped.
     */
    private List<LatLng> coordenadas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapfre);

        // Both request builders read the credentials from prefs, and so does the ticket-age check
        // below, so this must be set first.
        prefs = Application.getApp().getPrefs();

        // Converts elapsed milliseconds to seconds and compares them with 604800 (7 × 24 × 3600).
        // For example, a ticket stored 8 days ago gives 691200 > 604800, so the stored tickets are
        // cleared; one from 6 days ago gives 518400 and is kept.
        if (((Calendar.getInstance().getTimeInMillis()-prefs.getLastTicket())/1000)>604800) { //7 días
            prefs.clearTickets();
        }
        //Diseño
        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        // Must come before getSupportActionBar below, which returns the bar created from this
        // toolbar; the up arrow it enables is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.mapfre_assistance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        grua = findViewById(R.id.grua);
        auxilio = findViewById(R.id.auxilio);
        legal = findViewById(R.id.legal);
        ambulance = findViewById(R.id.ambulance);
        denounce = findViewById(R.id.denounce);
        cancel_serv = findViewById(R.id.cancelService);

        grua.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent i = new Intent(MapfreActivity.this, MapfreAssistanceActivity.class);
                // Sends the newest route point, which is the last list element. With no route yet,
                // (0,0) is sent instead, so the receiving screen always finds the latlong extra.
                if (coordenadas.size()>0) {
                    i.putExtra("latlong", coordenadas.get((coordenadas.size()-1)));
                } else {
                    i.putExtra("latlong", new LatLng(0.0,0.0));
                }
                startActivity(i);
            }
        });

        auxilio.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent i = new Intent(MapfreActivity.this, MapfreHelpActivity.class);
                // Same location rule as the tow button, for the help screen.
                if (coordenadas.size()>0) {
                    i.putExtra("latlong", coordenadas.get((coordenadas.size()-1)));
                } else {
                    i.putExtra("latlong", new LatLng(0.0,0.0));
                }
                startActivity(i);
            }
        });

        // The confirmation dialog uses custom_alert_dialog. Only the positive button sends the
        // request, with case code 31; the negative button has no action and just closes the
        // dialog.
        legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapfreActivity.this);
                View mView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
                builder.setView(mView);
                TextView boldtext = mView.findViewById(R.id.boldtext);
                TextView normaltext = mView.findViewById(R.id.normaltext);
                boldtext.setText(R.string.legal_assistance);
                normaltext.setText(R.string.legal_assistance_dialog);
                builder.setPositiveButton(R.string.service_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mapfreRequestAssistance(31);
                    }
                });
                builder.setNegativeButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Same dialog pattern as the legal button, but the request is sent with case code 41.
        ambulance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MapfreActivity.this);
                View mView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
                builder.setView(mView);
                TextView boldtext = mView.findViewById(R.id.boldtext);
                TextView normaltext = mView.findViewById(R.id.normaltext);
                boldtext.setText(R.string.ambulance_assistance);
                normaltext.setText(R.string.ambulance_assistance_dialog);
                builder.setPositiveButton(R.string.service_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mapfreRequestAssistance(41);
                    }
                });
                builder.setNegativeButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // The theft and cancel-service screens are opened with no location extra.
        denounce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MapfreActivity.this, MapfreTheftActivity.class);
                startActivity(i);
            }
        });

        cancel_serv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MapfreActivity.this, MapfreCancelServiceActivity.class);
                startActivity(i);
            }
        });

        // Runs last, after the views and listeners exist. The route arrives later, so a tap before
        // the response uses the (0,0) fallback.
        getUserTrack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts an assistance request for the given case code. On code 0 it stamps the ticket time
     * and, for a valid ticket, saves it and shows it. erictelcase also selects the success dialog,
     * and only 31 and 41 have one; any other code still saves the ticket but shows nothing.
     */
    public void mapfreRequestAssistance(final int erictelcase) {

        //Llamamos al WS
        HashMap parameters = new HashMap();
        parameters.put("op", "mapfreRequestAssistance");
        parameters.put("password", prefs.getPwdApp());
        parameters.put("ulogin", prefs.getNumberMobile());
        parameters.put("erictelcase", erictelcase);

        // The copy without the password is what gets logged, so the credential stays out of logcat
        // while the request still carries it.
        HashMap loggedParameters = new HashMap(parameters);
        loggedParameters.remove("password");
        Log.v(TAG, "parametros:" + loggedParameters);
        // The progress dialog stays on screen until one of the two listeners dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.esperando_respuesta));
        pDialog.show();
        // Volley delivers both listeners on the main thread, so they can build dialogs and touch
        // fields directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.WS_IP,  new JSONObject(parameters),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                                pDialog.dismiss();
                                Log.v(TAG, "response:" + response);
                                // A response with no code, or a null one, ends here with no dialog
                                // and no message.
                                if (response.has("code") && !response.isNull("code")) {
                                    int code = response.getInt("code");
                                    if (code == 0 ) {
                                        Log.v(TAG, "Todo correcto, code :" + code);
                                        // getString throws if mapfre_ticket is missing, which
                                        // jumps to the catch below. The time is stamped before the
                                        // "0" check, so even an error ticket resets the seven-day
                                        // window checked in onCreate.
                                        ticket = response.getString("mapfre_ticket");
                                        prefs.setLastTicket(Calendar.getInstance().getTimeInMillis());
                                        // A ticket of "0" is treated as an error. It is not saved,
                                        // and the error dialog shows a fixed error string in the
                                        // ticket slot.
                                        if (ticket.equals("0")) {
                                            //mostrar popup de que ha pasado algún error
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MapfreActivity.this);
                                            View mView = getLayoutInflater().inflate(R.layout.custom_alert_dialog_two, null);
                                            builder.setView(mView);
                                            TextView boldtext = mView.findViewById(R.id.boldtext);
                                            TextView normaltext = mView.findViewById(R.id.normaltext);
                                            TextView ticketText = mView.findViewById(R.id.ticket);

                                            ticketText.setTextColor(getResources().getColor(R.color.colorPrimary));

                                            boldtext.setText(R.string.mapfre_ws_error);
                                            normaltext.setText(R.string.mapfre_ws_error_text);
                                            ticketText.setText(R.string.mapfre_error);
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });

                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                        } else {
                                            // Only tickets other than "0" reach the saved ticket
                                            // list.
                                            prefs.setTickets(ticket);
                                            // Both known case codes show the same success dialog,
                                            // with the ticket text in the primary colour.
                                            if (erictelcase==31) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(MapfreActivity.this);
                                                View mView = getLayoutInflater().inflate(R.layout.custom_alert_dialog_two, null);
                                                builder.setView(mView);
                                                TextView boldtext = mView.findViewById(R.id.boldtext);
                                                TextView normaltext = mView.findViewById(R.id.normaltext);
                                                TextView ticketText = mView.findViewById(R.id.ticket);
                                                boldtext.setText(R.string.mapfre_grua_send);
                                                normaltext.setText(R.string.mapfre_central_call);
                                                ticketText.setText(ticket);
                                                ticketText.setTextColor(getResources().getColor(R.color.colorPrimary));

                                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });

                                                AlertDialog dialog = builder.create();
                                                dialog.show();
                                            } else if (erictelcase==41) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(MapfreActivity.this);
                                                View mView = getLayoutInflater().inflate(R.layout.custom_alert_dialog_two, null);
                                                builder.setView(mView);
                                                TextView boldtext = mView.findViewById(R.id.boldtext);
                                                TextView normaltext = mView.findViewById(R.id.normaltext);
                                                TextView ticketText = mView.findViewById(R.id.ticket);
                                                boldtext.setText(R.string.mapfre_grua_send);
                                                normaltext.setText(R.string.mapfre_central_call);
                                                ticketText.setText(ticket);
                                                ticketText.setTextColor(getResources().getColor(R.color.colorPrimary));

                                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });

                                                AlertDialog dialog = builder.create();
                                                dialog.show();

                                            }
                                        }
                                    } else if (code == -1) {
                                        Utils.showAlert(MapfreActivity.this, response.getString("error"));
                                    }
                                }
                            }

                         catch (final Exception e) {
                            if (!MapfreActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                if (!Utils.isNetworkAvailable(MapfreActivity.this)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MapfreActivity.this);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    builder.setMessage(R.string.no_internet);
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before anything else, so the spinner never stays under an alert.
                pDialog.dismiss();
                // Transport errors show the no-internet alert when the network is down, otherwise
                // that the server did not answer.
                if (!MapfreActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    if (!Utils.isNetworkAvailable(MapfreActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapfreActivity.this);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setMessage(R.string.no_internet);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        Utils.showAlert(MapfreActivity.this, getString(R.string.volley_error));
                    }
                }
            }
        });
        // The request goes on the app-wide queue; the listeners above run when it completes.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);

    }

    /**
     * Fetches the user's recorded track and rebuilds coordenadas from its route points. It shows
     * no progress dialog, and transport errors are only logged, so the screen stays usable through
     * the (0,0) fallback.
     */
    public void getUserTrack() {

        //Llamamos al WS
        HashMap parameters = new HashMap();
        parameters.put("op", "getUserTrack");
        parameters.put("password", prefs.getPwdApp());
        parameters.put("ulogin", prefs.getNumberMobile());

        HashMap loggedParameters = new HashMap(parameters);
        loggedParameters.remove("password");
        Log.i(TAG, "parametros:" + loggedParameters);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.WS_IP,  new JSONObject(parameters),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(TAG, "response:" + response);
                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");
                                if (code == 0 ) {
                                    if (response.has("track") && !response.isNull("track")) {
                                        // A fresh list is created only when a track is present. If
                                        // parsing throws partway through, coordenadas keeps the
                                        // points added so far.
                                        coordenadas = new ArrayList<>();
                                        // Turning the value into a string and parsing it again
                                        // accepts a track sent either as a nested object or as a
                                        // JSON text string.
                                        JSONObject track = new JSONObject(response.get("track").toString());
                                        // The cast throws if route is not an array, and the catch
                                        // below handles it.
                                        JSONArray route = (JSONArray) track.get("route");
                                        Log.i("route: +++++++", String.valueOf(route.length()));

                                        if (route.length()>0) {
                                            for (int i = 0; i < route.length(); i++ ) {
                                                // Each route entry is an array: element 1 is the
                                                // latitude and element 2 the longitude, and element
                                                // 0 is skipped. For example, [x, 40.4, -3.7] becomes
                                                // LatLng(40.4, -3.7).
                                                coordenadas.add(new LatLng(route.getJSONArray(i).getDouble(1), route.getJSONArray(i).getDouble(2)));
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (final Exception e) {
                            // Unlike the assistance request, a parse failure here always shows the
                            // connection-exception alert while the activity is alive.
                            if (!MapfreActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(MapfreActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures only log and show nothing to the user.
                if (!MapfreActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                }
            }
        });
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }

}
