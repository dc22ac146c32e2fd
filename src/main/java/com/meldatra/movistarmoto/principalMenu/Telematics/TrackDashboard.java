/*
 * Shows one recorded trip: it fetches the track by id from the web service, fills the summary text
 * views, draws the route on a map with start and end markers, and can overlay one category of
 * driving-event markers at a time. onCreate reads the id and date extras, formats the date, and
 * sends the request. The response handler fills myGraphics, coordenadas and the event lists, then
 * calls initMapWithMarkers(0). initMapWithMarkers reads that shared state and is the only place
 * googleMap is assigned, so the event buttons and onResume redraw nothing until the first route
 * has been drawn.
 */
package com.meldatra.movistarmoto.principalMenu.Telematics;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.meldatra.movistarmoto.entity.GraphicsData;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackDashboard extends AppCompatActivity {

    /**
     * Parsed route, per-point times, speeds and summary values; null until a successful response
     * has been parsed, and also handed to GraphActivity as the chart data.
     */
    GraphicsData myGraphics;
    private Prefs prefs;
    /**
     * id_track comes from the launching intent and is sent as the "id" request parameter; type is
     * only ever set to 0 before starting the chart.
     */
    private Integer id_track, type;
    private Long track_date;
    private TextView avgSpeed, maxSpeed,travelTime, travelDist, hardBraking,fastTurn,fastAcel, textDate;
    private SpannableString text_km;
    private LinearLayout btnGraphicSpeed,viewData, view_hb,view_ft, view_fa;
    private Button compressBtn, expandBtn;
    MapView mMapView;
    private GoogleMap googleMap;
    private PolylineOptions options;
    private Toolbar toolbar;

    /**
     * coordenadas holds the route as LatLng in response order. Each cord_* list holds event
     * positions, and the times_* list of the same suffix holds their times at the same index,
     * because both are filled in one loop.
     */
    private ArrayList coordenadas,cord_hb,cord_ft,cord_fa;
    private ArrayList<Long> times_hb, times_ft, times_fa;
    /**
     * At most one of these flags is true after a successful tap, since each tap that sets one
     * clears the other two; they decide whether the next tap shows or hides that event category.
     */
    boolean pressed_hb = false;
    boolean pressed_ft = false;
    boolean pressed_fa = false;

    public static final String TAG = "TrackDashboard:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard_computer);

        // Bundle.getInt and getLong return 0 when the key is missing, so an absent id is sent to
        // the server as 0.
        id_track = getIntent().getExtras().getInt("id");
        track_date = getIntent().getExtras().getLong("date");
        // prefs must be assigned before getAvlTrack runs, because the request reads the password
        // and login from it.
        prefs = getCache();
        btnGraphicSpeed = findViewById(R.id.speeds);
        mMapView = findViewById(R.id.mapView);
        avgSpeed = findViewById(R.id.velocidadMedia);
        maxSpeed = findViewById(R.id.velMax);
        travelDist = findViewById(R.id.kilometrosMedio);
        travelTime = findViewById(R.id.tiempoMedio);
        hardBraking = findViewById(R.id.hard_braking);
        fastTurn = findViewById(R.id.fast_turns);
        fastAcel = findViewById(R.id.fast_acelerations);
        viewData = findViewById(R.id.viewData);
        compressBtn = findViewById(R.id.compress);
        expandBtn = findViewById(R.id.expand);
        textDate = findViewById(R.id.txtdate);
        view_hb = findViewById(R.id.btn_hard_braking);
        view_ft = findViewById(R.id.btn_sharp_turn);
        view_fa = findViewById(R.id.btn_fast_accel);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.tracksLower));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after textDate is bound, since parseDate writes into it.
        parseDate(track_date);

        // The request is asynchronous; its response arrives later on the main thread and only then
        // fills the views and draws the map.
        getAvlTrack();

        try {
            // MapView needs the activity lifecycle forwarded to it: onCreate here, and onResume,
            // onPause, onDestroy and onLowMemory below. A failure is printed and the activity
            // carries on without stopping.
            mMapView.onCreate(savedInstanceState);

        } catch (Throwable e) {
            e.printStackTrace();
        }


        compressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With height 0 the panel's size comes only from its weight. Weight 2 gives the
                // data panel a share of the vertical space, and the expand handler's weight 0
                // collapses it to nothing so the map gets the room. The two buttons swap
                // visibility, so only one of them is shown at a time.
                viewData.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));

                compressBtn.setEnabled(false);
                compressBtn.setVisibility(View.GONE);
                expandBtn.setEnabled(true);
                expandBtn.setVisibility(View.VISIBLE);

            }
        });

        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewData.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0));

                expandBtn.setEnabled(false);
                expandBtn.setVisibility(View.GONE);
                compressBtn.setEnabled(true);
                compressBtn.setVisibility(View.VISIBLE);
            }
        });

        btnGraphicSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 is passed to GraphActivity along with myGraphics, which stays null until
                // the track response has been parsed; until then the chart does not open.
                if (myGraphics == null) return;
                type = 0;
                Intent intent = new Intent(TrackDashboard.this, GraphActivity.class);
                intent.putExtra("data", myGraphics);
                intent.putExtra("type", type);
                startActivity(intent);

            }
        });

        view_hb.setClickable(true);
        view_ft.setClickable(true);
        view_fa.setClickable(true);

        view_hb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle example: tapping hard braking draws type 1 and sets pressed_hb. Tapping
                // fast turn then draws type 2, sets pressed_ft and clears pressed_hb. Tapping fast
                // turn again draws type 0, the route only.
                if (pressed_hb == false) {

                    // googleMap stays null until the first onMapReady, so taps before the route is
                    // drawn change neither the map nor the flags.
                    if (googleMap != null) {
                        googleMap.clear();
                        initMapWithMarkers(1);
                        pressed_hb = true;
                        pressed_fa = false;
                        pressed_ft = false;
                    }
                } else {

                    if (googleMap != null) {
                        googleMap.clear();
                        initMapWithMarkers(0);
                        pressed_hb = false;
                    }
                }

            }
        });

        view_ft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle as the hard-braking button, drawing marker type 2 for fast turns.
                if (pressed_ft == false) {

                    if (googleMap != null) {
                        googleMap.clear();
                        initMapWithMarkers(2);
                        pressed_hb = false;
                        pressed_fa = false;
                        pressed_ft = true;
                    }
                } else {

                    if (googleMap != null) {
                        googleMap.clear();
                        initMapWithMarkers(0);
                        pressed_ft = false;
                    }
                }
            }
        });

        view_fa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle, drawing marker type 3 for fast accelerations.
                if (pressed_fa == false) {

                    if (googleMap != null) {
                        googleMap.clear();
                        initMapWithMarkers(3);
                        pressed_hb = false;
                        pressed_fa = true;
                        pressed_ft = false;
                    }
                } else {
                    if (googleMap != null) {
                        googleMap.clear();
                        initMapWithMarkers(0);
                        pressed_fa = false;
                    }
                }
            }
        });
    }

    /**
     * Prefs come from the application-wide instance, not from this activity.
     */
    public Prefs getCache(){
        return Application.getApp().getPrefs();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Redraws the plain route, marker type 0. The pressed flags are left as they were, so the
        // next tap on a button whose flag is still true redraws type 0.
        if(googleMap != null) {
            googleMap.clear();
            initMapWithMarkers(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Utils.getDate converts the stored value and Utils.parseDate turns it back into a Date. The
     * text is the short weekday uppercased, then a two-digit day, the full month name and a
     * four-digit year separated by double spaces, using the default locale.
     */
    public void parseDate(long dateTrack) {
        SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEE");
        SimpleDateFormat dmy = new SimpleDateFormat("dd  MMMM  yyyy");
        Date fecha = Utils.parseDate(Utils.getDate(dateTrack));
        String dayOfWeek = dayOfWeekFormat.format(fecha);
        textDate.setText(dayOfWeek.toUpperCase() + " " + dmy.format(fecha));
    }

    /**
     * marktype 0 draws only the route and its end markers. Types 1, 2 and 3 add hard-braking,
     * fast-turn and fast-acceleration markers, and any other value behaves like 0. coordenadas
     * must be non-empty and myGraphics filled, because the first and last points and times are
     * read without checks.
     */
    public void initMapWithMarkers(final int marktype) {

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {

                // Storing the map here is what lets the button handlers and onResume redraw later.
                googleMap = mMap;
                // Clears again inside the callback, so a redraw never stacks a second polyline or
                // marker set on the first.
                googleMap.clear();
                options = new PolylineOptions();
                options.width(6).color(Color.RED);
                options.addAll(coordenadas);
                googleMap.addPolyline(options);
                // Start and end come from the first and last route entries. Their snippets use the
                // first and last times, which line up with these points because the parse loop
                // appends a point and its time together.
                LatLng final_point = (LatLng) coordenadas.get(coordenadas.size() - 1);
                LatLng init_point = (LatLng) coordenadas.get(0);
                MarkerOptions options_initPoint = new MarkerOptions().position(init_point)
                        .title(getResources().getString(R.string.Start))
                        .snippet(Utils.getCurrentTimeZoneHourMin(myGraphics.getArrayOfTimes().get(0)))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.markerplay));

                MarkerOptions options_lastPoint = new MarkerOptions().position(final_point)
                        .title(getResources().getString(R.string.End))
                        .snippet(Utils.getCurrentTimeZoneHourMin(myGraphics.getArrayOfTimes().get(myGraphics.getArrayOfTimes().size() - 1)))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.markerstop));


                googleMap.addMarker(options_initPoint);
                googleMap.addMarker(options_lastPoint);

                if (marktype == 1) {

                    // The event lists stay null when the response has no such category, so the
                    // loop is skipped and only the route shows.
                    if (cord_hb != null) {
                        for (int i = 0; i < cord_hb.size(); i++) {
                            LatLng point = (LatLng) cord_hb.get(i);
                            MarkerOptions marker = new MarkerOptions().position(point)
                                    .title(getResources().getString(R.string.hardBraking))
                                    .snippet(Utils.getCurrentTimeZoneHourMin(times_hb.get(i)))
                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("map_marker", 70, 70)));
                            googleMap.addMarker(marker);
                        }
                    }
                } else if (marktype == 2) {

                    if (cord_ft != null) {
                        for (int i = 0; i < cord_ft.size(); i++) {
                            LatLng point = (LatLng) cord_ft.get(i);
                            MarkerOptions marker = new MarkerOptions().position(point)
                                    .title(getResources().getString(R.string.fastTurn))
                                    .snippet(Utils.getCurrentTimeZoneHourMin(times_ft.get(i)))
                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("map_marker", 70, 70)));
                            googleMap.addMarker(marker);
                        }
                    }

                } else if (marktype == 3) {

                    if (cord_fa != null) {
                        for (int i = 0; i < cord_fa.size(); i++) {
                            LatLng point = (LatLng) cord_fa.get(i);
                            MarkerOptions marker = new MarkerOptions().position(point)
                                    .title(getResources().getString(R.string.fastAccel))
                                    .snippet(Utils.getCurrentTimeZoneHourMin(times_fa.get(i)))
                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("map_marker", 70, 70)));
                            googleMap.addMarker(marker);
                        }
                    }

                }

                // Returning true consumes the click, so the map's default reaction of moving the
                // camera to the marker does not happen; the info window is opened here instead.
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        marker.showInfoWindow();
                        return true;
                    }
                });

                // Tapping the map collapses the data panel and shows the compress button, the same
                // state the expand button produces.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        Log.d(TAG, "onMapClick");
                        viewData.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0));
                        compressBtn.setEnabled(true);
                        compressBtn.setVisibility(View.VISIBLE);
                        expandBtn.setEnabled(false);
                        expandBtn.setVisibility(View.GONE);
                    }
                });

                // The bounds cover every route point. The start and end positions are already
                // among them, so including them again does not change the result.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < options.getPoints().size(); i++) {
                    builder.include(options.getPoints().get(i));
                }
                builder.include(options_initPoint.getPosition());
                builder.include(options_lastPoint.getPosition());
                LatLngBounds bounds = builder.build();
                int padding = 100; // offset from edges of the map in pixels
                // The camera frames the whole route with 100 pixels of padding on every edge.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                googleMap.moveCamera(cu);

            }
        });
    }

    /**
     * Looks the drawable up by name at run time through getIdentifier. Scaling with filtering off
     * keeps pixel edges hard rather than smoothed.
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * POSTs a JSON body with the operation name, credentials from prefs and the track id to the
     * service endpoint. Volley delivers both callbacks on the main thread, which is why they can
     * update views directly. A code of 0 means success and -1 carries an error message; any other
     * code, or no code at all, changes nothing.
     */
    public void getAvlTrack() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("op", "getAvlTrack");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        params.put("id", id_track);

        // Only the parameter names are logged, not their values.
        Log.v(TAG, "parametros:" + params.keySet());
        final ProgressDialog pDialog = new ProgressDialog(this.getApplication());

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.WS_IP, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {

                            Log.v(TAG, "response:" + response);

                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");
                                if (code == 0) {

                                    // The track value is turned back into a JSONObject from its
                                    // string form before its fields are read.
                                    JSONObject track = new JSONObject(response.get("track").toString());

                                    JSONArray array_route = (JSONArray) track.get("route");
                                    ArrayList<Long> array_times = new ArrayList<>();
                                    ArrayList<String> array_speeds = new ArrayList<>();
                                    ArrayList<String> array_latitudes = new ArrayList<>();
                                    ArrayList<String> array_longitudes = new ArrayList<>();
                                    ArrayList<Integer>array_total_speeds = new ArrayList<>();

                                    // GraphicsData wraps these empty lists and is then filled
                                    // through its add methods. Nothing in this method adds to
                                    // array_total_speeds.
                                    myGraphics = new GraphicsData(array_times, array_speeds, array_latitudes, array_longitudes,array_total_speeds);

                                    coordenadas = new ArrayList();

                                    // Each route entry is an array of time, latitude, longitude
                                    // and speed. For example, an entry with latitude 40.4,
                                    // longitude -3.7 and speed 55 adds "40.4", "-3.7", its time
                                    // and "55" to myGraphics, and LatLng(40.4, -3.7) to
                                    // coordenadas.
                                    for (int i = 0; i < array_route.length(); i++) {

                                        JSONArray track_position = array_route.getJSONArray(i);

                                        myGraphics.addLatstoArray(String.valueOf(track_position.get(1)));
                                        myGraphics.addLonstoArray(String.valueOf(track_position.get(2)));
                                        myGraphics.addTimestoArray(track_position.getLong(0));
                                        myGraphics.addSpeedstoArray(String.valueOf(track_position.get(3)));

                                        coordenadas.add(new LatLng(track_position.getDouble(1), track_position.getDouble(2)));
                                    }

                                    //GET GPS INFO to set the GraphicsDATA
                                    if (track.has("gps") && !track.isNull("gps")) {
                                        JSONObject gps = track.getJSONObject("gps");
                                        myGraphics.setAvgSpeed(gps.getInt("avg_spd"));
                                        myGraphics.setMaxSpeed(gps.getInt("max_spd"));
                                        myGraphics.setTravelDist(gps.getLong("travel_dist"));
                                        myGraphics.setTime(gps.getLong("travel_time"));
                                    }
                                    avgSpeed.setText(String.valueOf(myGraphics.getAvgSpeed()));
                                    maxSpeed.setText(String.valueOf(myGraphics.getMaxSpeed()));

                                    // getTravelDist is a long, so dividing by 1000 truncates:
                                    // 12345 becomes "12 km". The span shrinks the last two
                                    // characters, "km", to 80 percent size.
                                    text_km = new SpannableString(myGraphics.getTravelDist() / 1000 + " km");
                                    text_km.setSpan(new RelativeSizeSpan(0.8f), text_km.length() - 2, text_km.length(), 0);
                                    travelDist.setText(text_km);
                                    travelTime.setText(Utils.secondsToHoursLess(myGraphics.getTime()));

                                    // Each event category is an array of entries holding time,
                                    // latitude and longitude; its length is the count shown. A
                                    // missing category leaves its count text and lists untouched.
                                    if (track.has("dpa") && !track.isNull("dpa")) {
                                        JSONObject dpa = track.getJSONObject("dpa");

                                        if (dpa.has("hard_braking") && !dpa.isNull("hard_braking")) {
                                            JSONArray array_hb = dpa.getJSONArray("hard_braking");
                                            hardBraking.setText(String.valueOf(array_hb.length()));

                                            // Fresh lists per response, so a repeated call does
                                            // not append to earlier events.
                                            cord_hb = new ArrayList();
                                            times_hb = new ArrayList();

                                            for (int i = 0; i < array_hb.length(); i++) {

                                                JSONArray position = array_hb.getJSONArray(i);

                                                LatLng marker = new LatLng(position.getDouble(1), position.getDouble(2));
                                                cord_hb.add(marker);
                                                times_hb.add(position.getLong(0));
                                            }
                                        }

                                        if (dpa.has("fast_sharp_turn") && !dpa.isNull("fast_sharp_turn")) {
                                            JSONArray array_ft = dpa.getJSONArray("fast_sharp_turn");
                                            fastTurn.setText(String.valueOf(array_ft.length()));

                                            cord_ft = new ArrayList();
                                            times_ft = new ArrayList();

                                            for (int i = 0; i < array_ft.length(); i++) {

                                                JSONArray position = array_ft.getJSONArray(i);

                                                LatLng marker = new LatLng(position.getDouble(1), position.getDouble(2));
                                                cord_ft.add(marker);
                                                times_ft.add(position.getLong(0));
                                            }
                                        }

                                        if (dpa.has("fast_acceleration") && !dpa.isNull("fast_acceleration")) {

                                            JSONArray array_fa = dpa.getJSONArray("fast_acceleration");
                                            fastAcel.setText(String.valueOf(array_fa.length()));

                                            cord_fa = new ArrayList();
                                            times_fa = new ArrayList();

                                            for (int i = 0; i < array_fa.length(); i++) {

                                                JSONArray position = array_fa.getJSONArray(i);

                                                LatLng marker = new LatLng(position.getDouble(1), position.getDouble(2));
                                                cord_fa.add(marker);
                                                times_fa.add(position.getLong(0));
                                            }
                                        }
                                    }

                                    // Engine revolution values are kept as strings in myGraphics
                                    // for the chart; nothing on this screen shows them.
                                    if (track.has("obd") && !track.isNull("obd")) {
                                        JSONObject obd = track.getJSONObject("obd");
                                        myGraphics.setAvgRev(obd.getString("rpm_avg"));
                                        myGraphics.setMaxRev(obd.getString("rpm_max"));
                                    }


                                    // Drawing needs at least one route point, since
                                    // initMapWithMarkers reads the first and last entries.
                                    if (array_route.length() > 0) {

                                            initMapWithMarkers(0);
                                    }

                                } else if (code == -1) {
                                    // The server's error text is shown in an alert.
                                    Utils.showAlert(TrackDashboard.this, response.getString("error"));
                                }
                            }

                        } catch (Exception e) {
                            // Any parsing failure, such as a missing key or a wrong type, is only
                            // logged. Views already filled before the failure keep their new
                            // values.
                            if (TrackDashboard.this != null && !TrackDashboard.this.isFinishing())
                                Log.v(TAG, "Exception:" + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The alert is shown only while the activity is still active.
                pDialog.hide();
                if (TrackDashboard.this != null && !TrackDashboard.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(TrackDashboard.this, getString(R.string.volley_error));

                }
            }
        });

        // The request goes through the app-wide Volley queue held by MySingleton.
        MySingleton.getInstance(this).addToRequestQueue(jsonRequest);
    }

}
