/*
 * Shows the user's recorded route on a map and lets them report a theft, which returns a phone
 * number to dial. onCreate sets up the toolbar, wires the call button to mapfreRequestAssistance
 * with code 51, forwards lifecycle calls to the MapView by hand and starts getUserTrack.
 * getUserTrack posts to the web service and turns each route entry into a point in coordenadas,
 * keeping the last entry's timestamp in ts. Once the map is ready it draws a red line with start
 * and stop markers. The theft response opens a dialog whose call button hands the returned number
 * to the dialer.
 */
package com.meldatra.movistarmoto.lateralMenu.Mapfre;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapfreTheftActivity extends AppCompatActivity {


    /**
     * Timestamp of the last route point. It is set before getMapAsync and read inside the map
     * callback for the stop marker's snippet.
     */
    private long ts;
    private PolylineOptions options;
    private Prefs prefs;
    public static final String TAG = "MapfreTheft";
    /**
     * Set from the theft response and read later by that dialog's call button.
     */
    private String phone;
    private Toolbar toolbar;

    private MapView mMapView;
    private GoogleMap googleMap;

    private Button callTheft;

    /**
     * Zoom used when the camera moves to the stop point. The camera-idle listener overwrites it
     * with the user's zoom.
     */
    private float zoomLevel = 13f;

    /**
     * Replaced by a new list on each successful track response. The map callback and the clipboard
     * listener read the field at the time they run.
     */
    private List<LatLng> coordenadas = new ArrayList<LatLng>();


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapfre_theft);
        Application app = Application.getApp();
        prefs = app.getPrefs();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.mapfre_assistance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        callTheft = findViewById(R.id.callTheft);

        callTheft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The theft request always sends the fixed code 51 as erictelcase.
                mapfreRequestAssistance(51);
            }
        });

        mMapView = findViewById(R.id.mapView);
        try {
            // A MapView only works if its host forwards lifecycle calls. A failure here is printed
            // rather than allowed to end the screen.
            mMapView.onCreate(savedInstanceState);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Resumed right after creation, so the map starts rendering without waiting for a later
        // lifecycle call.
        mMapView.onResume();

        try {
            // Initializing the maps library before markers are built lets BitmapDescriptorFactory
            // load the icons. Errors are only printed.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The track is requested once, when the screen is created.
        getUserTrack();
    }

    /**
     * Posts a track request with the stored credentials. The response listener fills coordenadas
     * and ts, then draws asynchronously; failures are only logged, so the map just stays empty.
     */
    public void getUserTrack() {

            HashMap<String, Object> parametros = new HashMap<String, Object>();
            parametros.put("op", "getUserTrack");
            parametros.put("password", prefs.getPwdApp());
            parametros.put("ulogin", prefs.getNumberMobile());

            HashMap<String, Object> logParams = new HashMap<String, Object>(parametros);
            logParams.remove("password");
            Log.i( TAG, "parametros:" + logParams);


            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    Constants.WS_IP, new JSONObject(parametros), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {

                        Log.i( TAG, "response:" + response);

                        if (response.has("code") && !response.isNull("code")) {
                            int resp_code = response.getInt("code");
                            if (resp_code == 0) {

                                // Without a "track" entry the map is left as it is.
                                if (response.has("track") && !response.isNull("track")) {

                                    coordenadas = new ArrayList<LatLng>();
                                    // Re-parsing from toString() accepts "track" whether the
                                    // server sends it as a nested object or as a JSON string.
                                    JSONObject track = new JSONObject(response.get("track").toString());
                                    // Each route entry is an array of [time, latitude, longitude].
                                    // For example, [t, 40.4, -3.7] becomes LatLng(40.4, -3.7),
                                    // with t used only for the first and last markers.
                                    JSONArray route = (JSONArray) track.get("route");
                                    Log.i( "route: +++++++", String.valueOf(route.length()));
                                    // An empty route skips drawing, so no markers or camera move
                                    // happen.
                                    if (route.length() > 0) {
                                        for (int i = 0; i < route.length(); i++) {
                                            coordenadas.add(new LatLng(route.getJSONArray(i).getDouble(1), route.getJSONArray(i).getDouble(2)));
                                        }

                                        // Timestamp of the last route point
                                        ts = route.getJSONArray(route.length() - 1).getLong(0);

                                        // Drawing waits until the map is ready. By then
                                        // coordenadas and ts already hold this response's values.
                                        mMapView.getMapAsync(new OnMapReadyCallback() {
                                            @Override
                                            public void onMapReady(GoogleMap mMap) {
                                                googleMap = mMap;

                                                // Clearing first removes the line and markers from
                                                // any earlier response, so drawings do not pile up.
                                                googleMap.clear();

                                                options = new PolylineOptions();
                                                options.width(6);
                                                options.color(Color.RED);
                                                options.addAll(coordenadas);

                                                googleMap.addPolyline(options);

                                                // The start marker uses the first point and its
                                                // entry's time, and the stop marker uses the last
                                                // point with ts. For a one-point route both markers
                                                // sit on the same spot.
                                                if (coordenadas.size() != 0) {
                                                    LatLng stopPoint = coordenadas.get(coordenadas.size() - 1);
                                                    MarkerOptions stopMarker = new MarkerOptions().position(stopPoint).title(getString(R.string.Descriptor1)).snippet(Utils.getDateCurrentTimeZone(ts) + " (" + stopPoint.latitude + " , " + stopPoint.longitude + ")").icon(BitmapDescriptorFactory.fromResource(R.drawable.markerstop));

                                                    LatLng firstPoint = coordenadas.get(0);
                                                    MarkerOptions startMarker = new MarkerOptions().position(firstPoint).title(getResources().getString(R.string.Start)).snippet(Utils.getDateCurrentTimeZone(route.optJSONArray(0).optLong(0)) + " (" + firstPoint.latitude + " , " + firstPoint.longitude + ")").icon(BitmapDescriptorFactory.fromResource(R.drawable.markerplay));

                                                    // The camera centers on where the route ended, at
                                                    // the remembered zoom.
                                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(stopPoint, zoomLevel));

                                                    googleMap.addMarker(startMarker);
                                                    googleMap.addMarker(stopMarker);

                                                    googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

                                                        @Override
                                                        public void onCameraIdle() {
                                                            // Remember the zoom chosen by the user
                                                            if (googleMap.getCameraPosition().zoom != zoomLevel) {
                                                                // The zoom is stored so a later redraw keeps the
                                                                // level the user chose instead of the default 13.
                                                                zoomLevel = googleMap.getCameraPosition().zoom;
                                                            }
                                                        }
                                                    });

                                                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                                        public boolean onMarkerClick(Marker marker) {
                                                            marker.showInfoWindow();

                                                            // Returning false keeps the map's default handling,
                                                            // which also centers on the marker.
                                                            return false;
                                                        }
                                                    });

                                                    googleMap.setOnInfoWindowLongClickListener(new GoogleMap.OnInfoWindowLongClickListener() {
                                                        @Override
                                                        public void onInfoWindowLongClick(Marker marker) {
                                                            // Long-pressing either marker's info window copies
                                                            // the last route point as "lat , lng", not the
                                                            // pressed marker's position.
                                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                            String textToCopy = coordenadas.get(coordenadas.size() - 1).latitude + " , " + coordenadas.get(coordenadas.size() - 1).longitude;
                                                            ClipData clip = ClipData.newPlainText("coordenadas", textToCopy);
                                                            clipboard.setPrimaryClip(clip);
                                                            Toast.makeText(MapfreTheftActivity.this, R.string.clipboard, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                    googleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
                                                        @Override
                                                        public void onInfoWindowClose(Marker marker) {
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Parse errors are only logged, and only while the activity is alive.
                        if (!MapfreTheftActivity.this.isFinishing()) {
                            Log.v(TAG, "Exception:" + ex.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!MapfreTheftActivity.this.isFinishing()) {
                        Log.v(TAG, "VolleyError:" + error.getMessage());
                    }
                }
            });
// Access the RequestQueue through your singleton class.
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);

    }


    /**
     * Sends the fixed theft code with the stored credentials; no comment text is sent here. The
     * progress dialog is closed by whichever listener runs.
     */
    public void mapfreRequestAssistance(int erictelcase) {

        HashMap<String, Object> parametros = new HashMap<String, Object>();
        parametros.put("op", "mapfreRequestAssistance");
        parametros.put("password", prefs.getPwdApp());
        parametros.put("ulogin", prefs.getNumberMobile());
        parametros.put("erictelcase", erictelcase);

        HashMap<String, Object> logParams = new HashMap<String, Object>(parametros);
        logParams.remove("password");
        Log.v(TAG, "parametros:" + logParams);

        final ProgressDialog pDialog = new ProgressDialog(MapfreTheftActivity.this);
        pDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.WS_IP, new JSONObject(parametros), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                try {
                    Log.v(TAG, "response:" + response);

                    if (response.has("code") && !response.isNull("code")) {
                        int resp_code = response.getInt("code");
                        if (resp_code == 0) {
                            Log.v(TAG, "Todo correcto, code :" + resp_code);
                            // getString throws if "mapfre_phone" is missing, which moves control
                            // to the catch block and shows no call dialog.
                            phone = response.getString("mapfre_phone");
                            AlertDialog.Builder builder = new AlertDialog.Builder(MapfreTheftActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogview = inflater.inflate(R.layout.custom_alert_dialog, null);
                            builder.setView(dialogview);
                            TextView boldtext = dialogview.findViewById(R.id.boldtext);
                            TextView text = dialogview.findViewById(R.id.normaltext);
                            boldtext.setText(R.string.denounceTheft);
                            text.setText(R.string.mapfre_theft_dialog);
                            builder.setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_DIAL only opens the dialer with the number filled in.
                                    // An empty number shows the generic error instead.
                                    if (!TextUtils.isEmpty(phone)) {
                                        String dial = "tel:" + phone;
                                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(dial)));
                                    } else {
                                        Utils.showAlert(MapfreTheftActivity.this, getString(R.string.volley_error));
                                    }
                                }
                            });
                            // The negative button just closes the dialog without dialing.
                            builder.setNegativeButton(R.string.Delete, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            builder.create().show();

                        } else if (resp_code == -1) {
                            // -1 carries a server message in "error". Other non-zero codes show
                            // nothing.
                            Utils.showAlert(MapfreTheftActivity.this, response.getString("error"));
                        }
                    }
                } catch (Exception ex) {
                    if (!isFinishing()) {
                        Log.v(TAG, "Exception:" + ex.getMessage());
                        // After a parse failure, the user only sees a message when the network is
                        // down; otherwise the failure is just logged.
                        if (!Utils.isNetworkAvailable(MapfreTheftActivity.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MapfreTheftActivity.this);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}});
                            builder.setMessage(R.string.no_internet);
                            builder.create().show();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is closed before any check, so it never outlives a failed
                // request.
                pDialog.dismiss();
                if (!isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    if (!Utils.isNetworkAvailable(MapfreTheftActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapfreTheftActivity.this);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}});
                        builder.setMessage(R.string.no_internet);
                        builder.create().show();
                    } else {
                        // The network is up but the request failed, so the generic request error
                        // is shown.
                        Utils.showAlert(MapfreTheftActivity.this, getString(R.string.volley_error));
                    }
                }
            }
        });
// Access the RequestQueue through your singleton class.
        MySingleton.getInstance(MapfreTheftActivity.this).addToRequestQueue(jsonObjReq);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is released along with the activity, matching the manual onCreate call.
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low-memory signals are passed on so the map can free its caches.
        mMapView.onLowMemory();
    }
}
