/*
 * Shows a route on a map and lets the user start recording one, then hand it off to the save and
 * points screens. While the activity is resumed, a timer calls getUserTrack every 6 seconds. Each
 * poll posts to the web service, recibirTrama parses the returned track into coordenadas, ts,
 * wPoint and typ, and the map callback clears and redraws the line, end marker, waypoint markers
 * and total distance. The record button steps the cont counter through states 0 to 2. The static
 * flags RouteFragment.recording and SaveRecRoute.stop decide which state the activity starts in.
 */
package com.meldatra.movistarmoto.principalMenu.route;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.NavigationActivity;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.principalMenu.RouteFragment;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteMapActivity extends AppCompatActivity {
    public static final String TAG = "RouteMapActivity";
    /**
     * The map view's lifecycle is forwarded by hand from onCreate, onResume, onLowMemory and
     * onDestroy; it is not tied to the activity automatically.
     */
    MapView mMapView;
    /**
     * Stays null until the first successful poll reaches onMapReady, which is why the record
     * button and the options menu check it before use.
     */
    private GoogleMap googleMap;
    /**
     * The line added by the most recent redraw; it is removed when a new recording starts.
     */
    Polyline polylineFinal;

    /**
     * Replaced, not extended, on every parse, so it always holds the full track from the latest
     * poll; distances are summed over it.
     */
    private List<LatLng> coordenadas = new ArrayList<>();
    /**
     * Parallel to typ: typ.get(i) is the type code for wPoint.get(i). Both are rebuilt only when a
     * response contains a "waypoint" array, otherwise the previous markers stay.
     */
    public ArrayList<LatLng> wPoint = new ArrayList<>();
    /**
     * Static, so the value survives across instances of this activity.
     */
    public static ArrayList<Integer> typ = new ArrayList<>();
    /**
     * Timestamps from each route entry are appended on every parse and never reset here; the code
     * only checks whether the list is non-empty.
     */
    private ArrayList<Long> ts = new ArrayList<>();
    private Toolbar toolbar;
    private Chronometer chr;
    private ImageButton rec, share, points;
    private TextView inf, km;
    public static String date;
    /**
     * Wall-clock milliseconds at creation, used to rebuild the chronometer base for a recording
     * already under way.
     */
    private long actual;
    private Prefs prefs;
    /**
     * Record-button state: 0 idle, 1 ready to start, 2 recording, where a tap opens the save
     * screen.
     */
    private int cont;
    /**
     * Starts at 13 and is updated by the camera-idle listener, so each 6-second redraw keeps the
     * zoom the user chose instead of snapping back.
     */
    float zoomLevel = 13f;
    /**
     * Static count of points in the last drawn track.
     */
    public static int sizeTrack;
    /**
     * A new Timer is created on every resume and cancelled in onStop and onDestroy.
     */
    Timer timer;
    Utils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routemap_navigation);
        utils = new Utils(this);
        toolbar = findViewById(R.id.toolbarRoute);
        this.setSupportActionBar(toolbar);
        //ocultar el titulo de la toolbar
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        chr = findViewById(R.id.simpleChronometer);
        NavigationActivity nv = new NavigationActivity();
        prefs = nv.getCache();
        rec = findViewById(R.id.rec);
        points = findViewById(R.id.points);
        inf = findViewById(R.id.informationNewRoute);
        km = findViewById(R.id.km);
        km.setVisibility(View.INVISIBLE);

        // The map view needs onCreate and onResume before it can render; a failure in onCreate is
        // only printed so the screen still opens.
        mMapView = findViewById(R.id.mapView);
        try {
            mMapView.onCreate(savedInstanceState);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        mMapView.onResume();

        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set on every creation; unless a recording is running, onResume then maps this to state
        // 1, ready to start.
        SaveRecRoute.stop = true;
        actual = System.currentTimeMillis();
        // A recording started earlier is still running, so the recording UI is restored and the
        // timer continues from the stored start.
        if (RouteFragment.recording) {
            cont = 2;
            rec.setImageResource(R.drawable.recpush_s);
            km.setVisibility(View.VISIBLE);
            points.setVisibility(View.VISIBLE);
            // The stored start is in seconds, so it is multiplied by 1000 and subtracted from the
            // creation time to get the elapsed milliseconds. For example, a start 60 s ago gives a
            // base of elapsedRealtime minus 60000, and the chronometer shows 01:00.
            chr.setBase(SystemClock.elapsedRealtime() - (actual - (prefs.getStateRouteTs() * 1000L)));
            chr.start();
            inf.setText(getString(R.string.recording));
            inf.setTextColor(Color.parseColor("#FF0000"));
            if (ts.size() != 0) {
                date = Utils.getDateCurrentTimeZone(prefs.getMovTs());
                prefs.setDate(date);
            }
            // No poll has filled coordenadas yet, so with fewer than two points this leaves the km
            // text unchanged.
            showDistance();
        } else {
            Log.v(TAG, "oncreatecnt0:");
            // onResume, which always follows onCreate, reassigns cont to 1 or 2.
            cont = 0;
        }
    }


    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart:");
    }

    public void onResume() {
        super.onResume();
        Log.v(TAG, "recording:" + RouteFragment.recording);

        // Recording maps to 2; not recording with stop still true maps to 1; stop set to false by
        // opening the points screen maps to 2.
        if (RouteFragment.recording) {
            cont = 2;
        } else if (SaveRecRoute.stop) {
            cont = 1;
        } else if (!SaveRecRoute.stop) {
            cont = 2;
        }
        // Listeners are set again on every resume, replacing the previous ones.
        rec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // State 0 shows the idle icon, clears the shared recording flag and moves to state
                // 1.
                if (cont == 0) {
                    rec.setImageResource(R.drawable.rec);
                    RouteFragment.recording = false;
                    cont++;
                } else if (cont == 1) {
                    rec.setImageResource(R.drawable.recpush_s);
                    km.setVisibility(View.VISIBLE);
                    // The server route is started before the local coordinates and the map (once
                    // a poll has drawn it) are cleared. cont then moves to 2, so the next tap opens
                    // the save screen instead of starting again.
                    initRoute();
                    coordenadas = new ArrayList<>();
                    if (googleMap != null) {
                        googleMap.clear();
                        polylineFinal.remove();
                    }
                    mMapView.invalidate();
                    cont++;
                    RouteFragment.recording = true;
                    points.setVisibility(View.VISIBLE);
                    chr.start();
                    chr.setBase(SystemClock.elapsedRealtime());
                    if (ts.size() != 0) {
                        date = Utils.getDateCurrentTimeZone(prefs.getMovTs());
                        prefs.setDate(date);
                    }
                    showDistance();
                } else if (cont == 2) {
                    rec.setImageResource(R.drawable.recpush_s);
                    Intent sendRoute = new Intent(getApplicationContext(), SaveRecRoute.class);
                    startActivity(sendRoute);
                    points.setVisibility(View.VISIBLE);
                }
                // Reached both right after starting (1 becomes 2) and on taps while already
                // recording.
                if (cont == 2) {
                    inf.setText("Grabando");
                    inf.setTextColor(Color.parseColor("#FF0000"));
                }
            }
        });

        points.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cleared so that when the user comes back from the points screen, onResume treats
                // the activity as recording (state 2).
                SaveRecRoute.stop = false;
                Intent pointsIntent = new Intent(getApplicationContext(), PointsRoute.class);
                startActivity(pointsIntent);
            }
        });
        Log.i(TAG, "cont: " + cont);
        // Starts polling; the first getUserTrack runs at once and later ones every 6 seconds.
        uploadMap(true);
    }

    public void onStop() {
        super.onStop();
        // Stops polling while the screen is not visible; calling cancel again in onDestroy has no
        // effect on an already cancelled Timer.
        uploadMap(false);
    }

    public void onDestroy() {
        super.onDestroy();
        uploadMap(false);
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sums the great-circle length of each consecutive pair of points, converts metres to
     * kilometres and shows one decimal. For example, two points 1500 m apart give 1.5, shown as
     * "1.5 km". With fewer than two points the label is left as it was.
     */
    public void showDistance() {
        String distInKilometer;
        double distance = 0;
        DecimalFormat df;
        if (coordenadas.size() > 1) {
            for (int i = 0; i < coordenadas.size() - 1; i++) {
                distance = distance + distanceLawCosine(coordenadas.get(i).latitude, coordenadas.get(i).longitude,
                        coordenadas.get(i + 1).latitude, coordenadas.get(i + 1).longitude);
            }

            distance = distance / 1000;
            df = new DecimalFormat("0.0");
            distInKilometer = df.format(distance) + " " + "km";
            km.setText(distInKilometer);
            Log.i(TAG, "distance" + String.valueOf(distance));
        }
    }

    /**
     * Only the first press counts; key repeats fall through to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // este método intercepta cada evento del usuario, por lo que tendremos que comparar si se trata del botón back
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Se capturó el evento del botón back
            startActivity(new Intent(getApplicationContext(), NavigationActivity.class));
            return true; //importante un return true para saber que no debe de continuar con la ejecución del evento normal
        }
        return super.onKeyDown(keyCode, event);
    }

    //esta función se llama cuando se presiona el botón menu del dispsitivo se creará dinamicamente al menu que definimos
    public boolean onCreateOptionsMenu(Menu menu) {
        //se ingresa al folder menu (res/menu) y allí se selecciona el recurso menu_map y se
        // procede a llenar las opciones.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //este método se llama cuando se presiona cualquier item del menú
    public boolean onOptionsItemSelected(MenuItem item) {
        // Map-type items do nothing until a poll has delivered the map.
        super.onOptionsItemSelected(item);
        if (googleMap == null) { // no poll has reached the map yet
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_satellite: //opción satellite
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                return true;
            case R.id.action_normal: //opción normal
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                return true;
            case R.id.action_hibryd: //opción hybrid
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pass true to start a timer whose task runs getUserTrack immediately and then every 6000 ms
     * on the timer's background thread. Pass false to cancel and purge the current timer, if there
     * is one.
     */
    public void uploadMap(boolean state) {
        if (state) {
            timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    getUserTrack();
                    Log.i(TAG, "Visible");
                }
            };
            timer.schedule(doAsynchronousTask, 0, 6000);
        } else {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                Log.i(TAG, "inVisible");
            }
        }
    }

    /**
     * Spherical law of cosines: d2r is roughly π/180, and cosAngle is the cosine of the central
     * angle between the points. atan2 turns that cosine back into an angle, and the abs keeps the
     * square root defined when rounding pushes cosAngle just beyond ±1. The angle times the Earth
     * radius in metres (6371000) gives the distance in metres as a float. For example, two equator
     * points 0.01° apart in longitude give 0.000174533 rad × 6371000 ≈ 1112 m.
     */
    public float distanceLawCosine(double latA, double lngA, double latB, double lngB) {
        double d2r = 0.0174533d;
        double latAr = latA * d2r;
        double latBr = latB * d2r;
        double sinLatA = Math.sin(latAr);
        double sinLatB = Math.sin(latBr);

        double cosLatA = Math.cos(latAr);
        double cosLatB = Math.cos(latBr);

        double cosLngAB = Math.cos((lngA - lngB) * d2r);
        double cosAngle = sinLatA * sinLatB + cosLatA * cosLatB * cosLngAB;
        // atan2 stays accurate for nearly identical points, where acos of a value close to 1 would
        // lose precision.
        double angle = Math.atan2(Math.sqrt(Math.abs(1 - cosAngle * cosAngle)), cosAngle);
        return (float) angle * 6371000f;
    }

    /**
     * Sets the icon from the type code at the same index in typ. Each of the codes 1 to 6 selects
     * its own drawable. Any other code, or an empty typ, leaves the default marker. The index must
     * be valid in typ, which holds because recibirTrama fills typ and wPoint together.
     */
    public void addMarkerWayPoint(MarkerOptions marker, int i) {
        if (typ.size() != 0) {
            if (typ.get(i) == 1) {
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markercamera));
            } else if (typ.get(i) == 2) {
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markergastation));
            } else if (typ.get(i) == 3) {
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerhotell));
            } else if (typ.get(i) == 4) {
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerblack));
            } else if (typ.get(i) == 5) {
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerrest));
            } else if (typ.get(i) == 6) {
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerother));
            }
        }
    }

    /**
     * Tells the service a new route is starting by posting op, password and ulogin from
     * preferences; only the parameter names are logged. A response code of 0 is only logged, -1
     * shows the server's error text, and other or missing codes are ignored. A parse exception or
     * network error shows a generic alert unless the activity is finishing.
     */
    public void initRoute() {
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "initRoute");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        Log.v(TAG, "parametros:" + params.keySet());
        // Built on the application context and hidden in both callbacks.
        final ProgressDialog pDialog = new ProgressDialog(this.getApplication());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    Log.v(TAG, "response:" + response);

                    if (response.has("code") && !response.isNull("code")) {
                        int code = response.getInt("code");
                        if (code == 0) {
                            Log.v(TAG, "Todo correcto, code :" + code);
                        } else if (code == -1) {
                            Utils.showAlert(RouteMapActivity.this, response.getString("error"));
                        }
                    }
                } catch (Exception ex) {
                    if (RouteMapActivity.this != null && !RouteMapActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + ex.getMessage());
                        Utils.showAlert(RouteMapActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (RouteMapActivity.this != null && !RouteMapActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(RouteMapActivity.this, getString(R.string.volley_error));
                }
            }
        });
        MySingleton.getInstance(this).addToRequestQueue(jsonObjReq);
    }

    /**
     * Expects resp to be JSON text of an object with a "route" array whose entries hold the
     * timestamp at index 0 and latitude and longitude at 1 and 2. A null resp changes nothing. A
     * missing "route" throws, and the exception reaches getUserTrack's catch.
     */
    public void recibirTrama(String resp) throws JSONException {
        if (resp != null) {
            JSONObject track = new JSONObject(resp);
            JSONArray waypoints = new JSONArray();
            JSONArray route = (JSONArray) track.get("route");
            Log.i("route: +++++++", String.valueOf(route.length()));
            coordenadas = new ArrayList<>();
            for (int i = 0; i < route.length(); i++) {
                JSONArray coordinate = route.getJSONArray(i);
                // A malformed route entry is printed and skipped, so the rest of the track still
                // loads.
                try {
                    coordenadas.add(new LatLng(coordinate.getDouble(1), coordinate.getDouble(2)));
                    // The timestamp is read through its string form, so both numeric and quoted
                    // values parse as long.
                    ts.add(Long.parseLong(String.valueOf(coordinate.get(0))));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Optional; each waypoint entry holds latitude and longitude at indexes 1 and 2 and
            // its type code at index 5.
            if (track.has("waypoint")) {
                waypoints = (JSONArray) track.get("waypoint");
                Log.i("waypoint: +++++++", String.valueOf(waypoints.length()));
                wPoint = new ArrayList<>();
                typ = new ArrayList<>();
                for (int i = 0; i < waypoints.length(); i++) {
                    JSONArray waypoint = waypoints.getJSONArray(i);
                    typ.add(Integer.parseInt(String.valueOf(waypoint.get(5))));
                    wPoint.add(new LatLng(waypoint.getDouble(1), waypoint.getDouble(2)));
                }
                Log.i("Sizeroute: +++++++", String.valueOf(coordenadas.size()));
                Log.i("SizeWayPoint: +++++++", String.valueOf(typ.size()));
            }
        }
    }

    /**
     * Polled by the timer. On code 0 it parses the track and asks for the map, and the map
     * callback redraws everything from the freshly parsed lists. Parse exceptions are only logged,
     * but network errors show an alert each time unless the activity is finishing.
     */
    public void getUserTrack() {
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "getUserTrack");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        Log.i(TAG, "parametros:" + params.keySet());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.v(TAG, "response:" + response);

                    if (response.has("code") && !response.isNull("code")) {
                        int code = response.getInt("code");
                        if (code == 0) {
                            Log.v(TAG, "Todo correcto, code :" + code);
                            recibirTrama(response.getString("track"));
                            mMapView.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap mMap) {
                                    googleMap = mMap;
                                    // Clearing first removes the previous line and markers, so
                                    // each poll draws the whole track once rather than stacking
                                    // copies.
                                    googleMap.clear();
                                    sizeTrack = coordenadas.size();
                                    // Passing the points through polyline encoding and decoding
                                    // rounds each coordinate to five decimal places before
                                    // drawing.
                                    List<LatLng> decodedPath = PolyUtil.decode(PolyUtil.encode(coordenadas));
                                    PolylineOptions poly = new PolylineOptions();
                                    poly.width(6);
                                    poly.color(Color.RED);
                                    poly.addAll(decodedPath);
                                    polylineFinal = googleMap.addPolyline(poly);
                                    // The camera move and end marker need at least one point,
                                    // because they read the last element.
                                    if (coordenadas.size() != 0) {
                                        // Records the zoom after each camera movement so the next
                                        // redraw reuses it.
                                        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                                            @Override
                                            public void onCameraIdle() {
                                                if (googleMap.getCameraPosition().zoom != zoomLevel) {
                                                    zoomLevel = googleMap.getCameraPosition().zoom;
                                                }
                                            }
                                        });
                                        // Centres on the newest point at the remembered zoom, so
                                        // the view follows the track as it grows.
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coordenadas.get(coordenadas.size() - 1), zoomLevel));
                                        LatLng point = new LatLng(coordenadas.get(coordenadas.size() - 1).latitude, coordenadas.get(coordenadas.size() - 1).longitude);
                                        MarkerOptions marker = new MarkerOptions().position(point).title(getString(R.string.Descriptor1)).snippet("");
                                        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerstop));
                                        googleMap.addMarker(marker);
                                    }
                                    if (wPoint.size() != 0) {
                                        // The index i is passed along so addMarkerWayPoint can
                                        // read the matching type code.
                                        for (int i = 0; i < wPoint.size(); i++) {
                                            LatLng point = new LatLng(wPoint.get(i).latitude, wPoint.get(i).longitude);
                                            MarkerOptions marker = new MarkerOptions().position(point).title("");
                                            addMarkerWayPoint(marker, i);
                                            googleMap.addMarker(marker);
                                        }
                                    }
                                    // Repeats showDistance's summing inside the map callback, so
                                    // the km label updates after every successful poll.
                                    double distance = 0;
                                    DecimalFormat df;
                                    String distInKilometer;
                                    if (coordenadas.size() > 1) {
                                        for (int i = 0; i < coordenadas.size() - 1; i++) {
                                            distance = distance + distanceLawCosine(coordenadas.get(i).latitude, coordenadas.get(i).longitude,
                                                    coordenadas.get(i + 1).latitude, coordenadas.get(i + 1).longitude);
                                        }
                                        distance = distance / 1000;
                                        df = new DecimalFormat("0.0");
                                        distInKilometer = df.format(distance) + " " + "km";
                                        km.setText(distInKilometer);
                                        Log.i(TAG, "distance" + String.valueOf(distance));
                                    }
                                }
                            });
                        } else if (code == -1) {
                            Utils.showAlert(RouteMapActivity.this, response.getString("error"));
                        }
                    }
                } catch (Exception ex) {
                    if (RouteMapActivity.this != null && !RouteMapActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + ex.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (RouteMapActivity.this != null && !RouteMapActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(RouteMapActivity.this, getString(R.string.volley_error));
                }
            }
        });
        MySingleton.getInstance(this).addToRequestQueue(jsonObjReq);
    }
}
