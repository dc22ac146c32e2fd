/*
 * Shows one recorded route on a Google map, using data that other code places in the static fields
 * before the map becomes ready: the track as lat/lon strings, its timestamps, distance, duration,
 * name, share URL and the parallel waypoint lists. onCreate binds the views and drives the MapView
 * lifecycle by hand. Each onResume asks for the map asynchronously, and its callback clears the
 * map, draws a red polyline through the track, fits the camera and adds start, end and waypoint
 * markers. While alive, the activity publishes itself in Constants.MyRouteContext, and onDestroy
 * withdraws it.
 */
package com.meldatra.movistarmoto.principalMenu.route;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class MyRoutesMap extends AppCompatActivity {

    public static final String TAG = "MyRoutesMap";
    /**
     * URL is the text the share button sends, and name is written into the infor view on every
     * resume.
     */
    public static String URL = "";
    public static String distance = "";
    public static String ts = "";
    public static String duration = "";
    public static String name = "";
    /**
     * lat and lon are parallel lists of decimal strings, where index i is one track point.
     * Whenever lat is non-empty, timeStamp.get(0) is read for the start marker, so timeStamp must
     * then hold at least one entry.
     */
    public static ArrayList<String> lat = new ArrayList<>();
    public static ArrayList<String> lon = new ArrayList<>();
    public static ArrayList<Long> timeStamp = new ArrayList<>();
    /**
     * latWP, lonWP and typ are parallel by index: waypoint i is drawn at latWP[i], lonWP[i] with
     * the icon chosen from typ[i].
     */
    public static ArrayList<String> latWP = new ArrayList<>();
    public static ArrayList<String> lonWP = new ArrayList<>();
    public static ArrayList<Integer> typ = new ArrayList<>();
    private GoogleMap googleMap;
    private ImageButton rec, share, whatsapp;
    private TextView infor;
    MapView mMapView;
    /**
     * options and polylineFinal are rebuilt in every map-ready callback, replacing the ones from
     * the previous resume.
     */
    private PolylineOptions options;
    Polyline polylineFinal;
    private Toolbar toolbar;
    private List<LatLng> points = new ArrayList<>();
    private BroadcastReceiver mReceiver;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myroutes_map);
        // Other code can reach the live route screen through this shared reference.
        Constants.MyRouteContext = this;

        toolbar = findViewById(R.id.toolbarMyRouteMap);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        share = findViewById(R.id.share);
        infor = findViewById(R.id.infor);

        mMapView = findViewById(R.id.mapView);
        // Any failure in MapView.onCreate is printed and swallowed, so the activity still opens
        // without a working map.
        try {
            mMapView.onCreate(savedInstanceState);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // The MapView is resumed once here. After this, only onDestroy and onLowMemory are
        // forwarded to it.
        mMapView.onResume();

        try {
            // Initialising Maps prepares BitmapDescriptorFactory and CameraUpdateFactory, which
            // the map callback uses.
            MapsInitializer.initialize(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onResume() {
        super.onResume();

        // The callback runs on the main thread once the map is ready, and it is requested again on
        // every resume.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mapMyRoutes) {
                googleMap = mapMyRoutes;
                // Clearing removes the polyline and markers from an earlier resume, so repeated
                // resumes do not stack copies.
                googleMap.clear();
                Log.i(TAG, "tamaño arrayOnresume: " + lat.size());
                // points is rebuilt from lat and lon on every resume, as they may hold another route.
                latLonToPoints();
                // Encoding then decoding rounds each coordinate to five decimal places. For
                // example, 40.4167754 comes back as 40.41678.
                String encodedString = PolyUtil.encode(points);
                List<LatLng> polyline = PolyUtil.decode(encodedString);
                options = new PolylineOptions();
                // The line is 6 pixels wide.
                options.width(6);
                options.color(Color.RED);

                options.addAll(polyline);
                polylineFinal = googleMap.addPolyline(options);

                // The bounds builder needs at least one point; points has one whenever lat is
                // non-empty, because of the rebuild above.
                if (lat.size() != 0 || lon.size() != 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng mPoint : points) {
                        builder.include(mPoint);
                    }
                    // Passing the full display size and 100 px of padding lets newLatLngBounds
                    // work even before the map view has been laid out.
                    int displayWidth = getResources().getDisplayMetrics().widthPixels;
                    int displayHeight = getResources().getDisplayMetrics().heightPixels;
                    LatLngBounds bounds = builder.build();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, displayWidth, displayHeight, 100));

                    // The end marker sits on the last track point. Its snippet shows distance (in
                    // km) and duration exactly as they are stored.
                    LatLng endPoint = new LatLng(Double.parseDouble(lat.get(lat.size() - 1)), Double.parseDouble(lon.get(lat.size() - 1)));
                    MarkerOptions endMarker = new MarkerOptions()
                            .position(endPoint)
                            .title(getString(R.string.End))
                            .snippet(("Distance:" + distance + " km;Duration: " + duration));
                    endMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerstop));// change icon
                    googleMap.addMarker(endMarker);

                    // The start marker's snippet is the first timestamp, formatted by
                    // Utils.getDateCurrentTimeZone.
                    LatLng startPoint = new LatLng(Double.parseDouble(lat.get(0)), Double.parseDouble(lon.get(0)));
                    MarkerOptions startMarker = new MarkerOptions()
                            .position(startPoint)
                            .title(getString(R.string.Start))
                            .snippet(Utils.getDateCurrentTimeZone(timeStamp.get(0)));
                    startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerplay));// change icon
                    googleMap.addMarker(startMarker);
                }

                // Each waypoint gets an empty title and an icon chosen by addMarkerWayPoint from
                // its type.
                if (latWP.size() != 0) {
                    for (int i = 0; i < latWP.size(); i++) {
                        MarkerOptions marker = new MarkerOptions().position(
                                new LatLng(Double.parseDouble(latWP.get(i)), Double.parseDouble(lonWP.get(i)))).title("");
                        addMarkerWayPoint(marker, i);
                        googleMap.addMarker(marker);
                    }
                }
            }
        });


        // Share sends URL as plain text through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, URL);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Ruta compartida Jiro");
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareRoute)));
            }
        });
        infor.setText(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The reference is cleared only if it still points at this instance, so a newer
        // MyRoutesMap that has already replaced it keeps its entry.
        if (Constants.MyRouteContext == this) {
            Constants.MyRouteContext = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarding lets the MapView release memory when the system runs low.
        mMapView.onLowMemory();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Until the map is ready, menu items fall through to the default handling.
        if (googleMap == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_normal:
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                return true;
            case R.id.action_satellite:
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                return true;
            case R.id.action_hibryd:
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event triggers onBackPressed; repeats from a held key go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the marker's icon from typ.get(pos): 1 camera, 2 gas station, 3 hotel, 4 warning, 5
     * rest, 6 other. Any other code keeps the default pin. For example, typ.get(2) == 3 gives
     * waypoint 2 the hotel icon. pos must be a valid index into typ.
     */
    public void addMarkerWayPoint(MarkerOptions marker, int pos) {
        if (typ.get(pos) == 1) {//camera
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markercamera));
        } else if (typ.get(pos) == 2) {//fill
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markergastation));
        } else if (typ.get(pos) == 3) {//hotel
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerhotell));
        } else if (typ.get(pos) == 4) { // warning//black
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerblack));
        } else if (typ.get(pos) == 5) {
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerrest));
        } else if (typ.get(pos) == 6) {// other
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.markerother));
        }
    }

    /**
     * Pairs lat.get(i) with lon.get(i), so lon must hold at least as many entries as lat.
     */
    public void latLonToPoints() {
        // Replaces points instead of appending, so calling this twice does not duplicate points. Any
        // unparsable string throws NumberFormatException.
        points = new ArrayList<>();
        for (int i = 0; i < lat.size(); i++) {
            points.add(new LatLng(Double.parseDouble(lat.get(i)), Double.parseDouble(lon.get(i))));
        }
    }
}
