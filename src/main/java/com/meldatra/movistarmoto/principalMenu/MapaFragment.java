/*
 * Draws the user's route as a red polyline with a marker on its last point. The route is fetched
 * by POSTing getUserTrack to the web service every 6 seconds while the page is both marked visible
 * and resumed. setUserVisibleHint records visibility in isOnScreen, and onResume, onPause and
 * setUserVisibleHint start or cancel the Timer based on that flag and on isResumed(). Each
 * successful response replaces coordenadas and redraws the map in a getMapAsync callback, while
 * isFirstTime, zoomLevel and isInfoWindowDisplayed carry camera and info-window state between
 * redraws. The fragment forwards its lifecycle calls to the MapView, and the share button either
 * calls doSocialShare() at once or asks first, depending on prefs.getStateMap().
 */
package com.meldatra.movistarmoto.principalMenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.NavigationActivity;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class inflates the fragment with the information about the track of the motorcycle
 * and its last position
 */
public class MapaFragment extends Fragment  implements NavigationFragment{

    public static final String TAG = "MapaFragment";
    /**
     * Taken from the activity in onAttach; if it is still null, getUserTrack tries to fetch it
     * again.
     */
    private Prefs prefs;
    private GoogleMap googleMap;
    private MapView mMapView;
    /**
     * Replaced with a new list on each response that carries a track; the map callbacks and the
     * info-window long click read the field, so they see whichever list is current when they run.
     */
    private List<LatLng> coordenadas = new ArrayList<>();
    private PolylineOptions options;
    private TextView badge;
    /**
     * Set only when a response carries "viewed", with a null value counting as 0, so a response
     * without it keeps the previous count.
     */
    private String badgeCount;
    private ImageButton share;
    /**
     * Set only by setUserVisibleHint; onResume starts the timer and onPause cancels it only when
     * this is true.
     */
    private boolean isOnScreen = false;
    /**
     * While an info window is open, the next redraw skips googleMap.clear() so the window is not
     * removed; the close listener and onPause set it back to false.
     */
    private boolean isInfoWindowDisplayed = false;
    /**
     * Starts at 13 and follows the user's zoom through the camera-idle listener, so the zoom on a
     * later first draw reuses the last zoom seen.
     */
    private float zoomLevel = 13;
    /**
     * Reset to true each time polling starts, so the camera is animated to the last point once per
     * start and then left where the user moves it.
     */
    private boolean isFirstTime = true;
    /**
     * A new Timer is made for each start of polling, because a cancelled Timer cannot schedule
     * tasks again.
     */
    private Timer timer;
    /**
     * Timestamp taken from the first element of the last route entry and shown in the marker
     * snippet through Utils.getDateCurrentTimeZone.
     */
    private long ts;

    public MapaFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG,"---------------------onAttach:");
        NavigationActivity activity = ((NavigationActivity) getActivity());
        if(activity!=null){
            prefs = activity.getCache();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"-----------------onCreate:");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"-----------------onCreateView:");
        View rootView = inflater.inflate(R.layout.map_navigation, container, false);
        setHasOptionsMenu(true);
        //Show bagde to the notification of new routes
        badge =rootView.findViewById(R.id.textOne);
        //button share
        share = rootView.findViewById(R.id.mapShare);

        mMapView = rootView.findViewById(R.id.mapView);
        // MapView must receive the host's lifecycle calls; this onCreate and the forwarding in
        // onStart, onResume, onPause, onStop, onDestroyView and onLowMemory provide them.
        mMapView.onCreate(savedInstanceState);
        // Gets to GoogleMap from the MapView and does initialization stuff
        try {
            // A failure to initialise the Maps SDK is printed and otherwise ignored.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"-----------------onResume:");
        mMapView.onResume();
        final NavigationActivity navigationActivity = (NavigationActivity) getActivity();
        // Polling starts here only if setUserVisibleHint already marked the page visible; when the
        // page becomes visible after resuming, setUserVisibleHint starts it instead.
        if(isOnScreen){
            timer = new Timer();
            // Indicate for the first time
            isFirstTime = true;
            // Schedule to refresh every 6 seconds
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    getUserTrack();
                    Log.i(TAG,"Visible");
                }
            };
            // With a delay of 0 and a period of 6000 ms, the first request goes out at once and
            // then every 6 seconds from the Timer's background thread; getUserTrack only queues
            // the request.
            timer.schedule(doAsynchronousTask, 0, 6000);
        }

        // With state 0, doSocialShare() is called directly and refresh() updates the button icon.
        // With any other value a dialog asks first: its positive button calls doSocialShare(), and
        // its negative button sets the state to 0, stores it through putState() and refreshes the
        // icon.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the option is chosen we get the automatic permission
                if(prefs.getStateMap()== 0){
                    navigationActivity.doSocialShare();
                    refresh();
                }else{
                    // We show the dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(navigationActivity);
                    builder.setTitle(getString(R.string.shareRoute));
                    builder.setMessage(getString(R.string.ShareInfo));
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.SharePositive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            navigationActivity.doSocialShare();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.ShareNegative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            prefs.setStateMap(0);
                            navigationActivity.putState();
                            refresh();
                        }
                    });
                    builder.show();
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"-----------------onPause:");
        // Cancels only when the page is marked visible; a hidden page's timer is cancelled in
        // setUserVisibleHint(false). purge() then drops the cancelled task from the timer's queue.
        if(isOnScreen){
            if(timer!=null){
                timer.cancel();
                timer.purge();
                Log.i(TAG,"Invisible");
            }
        }

        mMapView.onPause();
        // Reset so that the first redraw after resuming clears the map again.
        isInfoWindowDisplayed =  false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView belongs to the view hierarchy, so it is destroyed with the view rather than
        // in onDestroy.
        mMapView.onDestroy();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The super call is not made here. This can run before onAttach or onResume: then only
        // isOnScreen is set, and onResume starts the polling.
        if (isVisibleToUser) {
            isOnScreen = true;
            isFirstTime = true;
            // If the fragment is not resumed yet, starting the timer is left to onResume, which
            // checks isOnScreen.
            if (!isResumed()) return;
            timer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    getUserTrack();
                    Log.i(TAG,"Visible");
                }
            };
            timer.schedule(doAsynchronousTask, 0, 6000);
        }else{
            // Hidden: mark the page off screen and stop polling; a null timer means none was
            // started.
            isOnScreen = false;
            if(timer!=null){
                timer.cancel();
                timer.purge();
                Log.i(TAG,"Invisible");
            }
        }
      }

    /**
     * This method makes a request to the server and retrieves the new user traces
     * before showing them on a map
     */
    public void getUserTrack(){
        // Sends op, password and ulogin as a JSON body. With no prefs it tries to fetch them from
        // the activity and sends empty credentials for this request, so the fetched prefs are used
        // from the next tick on.
        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("op", "getUserTrack");
        if(prefs!=null) {
            parametros.put("password", prefs.getPwdApp());
            parametros.put("ulogin", prefs.getNumberMobile());
        }else{
            try {
                prefs = ((NavigationActivity)getActivity()).getCache();
            }catch(Exception e){
                Log.v(TAG,"ActivityError:"+e.getMessage());
            }
            parametros.put("password", "");
            parametros.put("ulogin", "");
        }

        Log.i(TAG,"parametros:"+ parametros.keySet());
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(parametros), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.i(TAG, "response:" + response);
                    // Only a present, non-null code equal to 0 goes on; any other code is ignored
                    // without changing the map or the badge.
                    if (response.has("code")) {
                        if (!response.isNull("code")) {
                            //if the session between the web service and the server is ok proceed
                            if (response.getInt("code") == 0) {
                                if (response.has("viewed")) {
                                    if (response.isNull("viewed")) {
                                        badgeCount= String.valueOf(0);
                                    } else {
                                        badgeCount = String.valueOf(response.getInt("viewed"));
                                    }
                                }
                                if (response.has("track")) {
                                   if (!response.isNull("track")) {
                                    coordenadas = new ArrayList<>();
                                    // The track is rebuilt from its string form, and its "route"
                                    // array holds entries of timestamp, latitude and longitude;
                                    // for example [t, 40.4, -3.7] becomes LatLng(40.4, -3.7).
                                    JSONObject track = new JSONObject(response.get("track").toString());
                                    JSONArray ruta = (JSONArray) track.get("route");
                                    Log.i("route: +++++++", String.valueOf(ruta.length()));
                                    // An empty route still leaves coordenadas as a new empty list
                                    // and skips the redraw, but the badge below is still updated.
                                    if (ruta.length() > 0) {
                                        for (int i = 0; i < ruta.length(); i++) {
                                            //routes vector
                                            coordenadas.add(new LatLng(ruta.getJSONArray(i).getDouble(1), ruta.getJSONArray(i).getDouble(2)));
                                        }
                                        //save the last timestamp of the web service
                                        ts =  ruta.getJSONArray(ruta.length()-1).getLong(0);
                                        // We get the Google Map ready
                                        mMapView.getMapAsync(new OnMapReadyCallback() {
                                            @Override
                                            public void onMapReady(GoogleMap mMap) {
                                                googleMap = mMap;
                                                //clear the map
                                                if(!isInfoWindowDisplayed)
                                                    googleMap.clear();
                                                //Polyline are the routes shown @lines
                                                options = new PolylineOptions();
                                                options.width(6);
                                                options.color(Color.RED);
                                                options.addAll(coordenadas);
                                                googleMap.addPolyline(options);
                                                //Add marker
                                                if (coordenadas.size() != 0) {
                                                    LatLng ultimo = coordenadas.get(coordenadas.size() - 1);
                                                    MarkerOptions marker = new MarkerOptions()
                                                            .position(ultimo)
                                                            .title(getString(R.string.Descriptor1))
                                                            .snippet(Utils.getDateCurrentTimeZone(ts) + " (" + Double.toString(ultimo.latitude) + " , " + Double.toString(ultimo.longitude) + ")")
                                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.markerstop));
                                                    //zoom into the marker
                                                    if (isFirstTime) {
                                                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ultimo, zoomLevel));
                                                        isFirstTime = false;
                                                    }
                                                    googleMap.addMarker(marker);

                                                    //Fires whenever the camera stops moving and becomes idle.
                                                    // I update the variable zoom with the new one
                                                    googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                                                        @Override
                                                        public void onCameraIdle() {
                                                            float zoom = googleMap.getCameraPosition().zoom;
                                                            // Stores the zoom the user settled on, for the next
                                                            // first-time animation.
                                                            if(zoom!=zoomLevel){
                                                                zoomLevel = googleMap.getCameraPosition().zoom;
                                                            }
                                                        }
                                                    });
                                                    //Fires when the user clicks on the marker
                                                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                                        @Override
                                                        public boolean onMarkerClick(Marker marker) {
                                                            marker.showInfoWindow();
                                                            isInfoWindowDisplayed = true;
                                                            // Returning false lets the map also run its default
                                                            // marker-click behaviour of centering the camera and
                                                            // showing the info window.
                                                            return false;
                                                        }
                                                    });
                                                    //Fires when the user long clicks on the Info Window of a marker
                                                    googleMap.setOnInfoWindowLongClickListener(new GoogleMap.OnInfoWindowLongClickListener() {
                                                        // A long click on the info window copies the last
                                                        // point as "latitude , longitude" to the clipboard
                                                        // under the label "coordenadas".
                                                        @Override
                                                        public void onInfoWindowLongClick(Marker marker) {
                                                            //capturing the copy service
                                                            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                                            //Creation of the ClipData
                                                            ClipData clipData = ClipData.newPlainText("coordenadas",Double.toString(coordenadas.get(coordenadas.size() - 1).latitude) + " , " + Double.toString(coordenadas.get(coordenadas.size() - 1).longitude));
                                                            //Setting on Primary Clip
                                                            clipboardManager.setPrimaryClip(clipData);
                                                            Toast.makeText(getActivity(),R.string.clipboard, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                    //Fire the close window
                                                    googleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
                                                        @Override
                                                        public void onInfoWindowClose(Marker marker) {
                                                            // Lets the next redraw clear the map again.
                                                            isInfoWindowDisplayed =  false;
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    // This badge update sits inside the non-null track branch, so
                                    // a response without a track leaves the badge unchanged; a
                                    // count of "0" hides it.
                                    if (badgeCount.equals("0")) {
                                        badge.setVisibility(View.INVISIBLE);
                                    } else {
                                        badge.setText(badgeCount);
                                        badge.setVisibility(View.VISIBLE);
                                    }
                                   }
                                }
                            }
                        }
                    }
                }catch (Exception e) {
                    // Malformed or unexpected JSON ends the handling here; it is logged only while
                    // the activity exists and is not finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Log.v(TAG, "Exception:"+e.getMessage());
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the next timer tick sends a new request.
                if(getActivity() != null && !getActivity().isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                }
            }
        });
        // Queued on the MySingleton queue built from the application context; Volley delivers the
        // response callbacks on the main thread, which lets them update the map and the badge.
        MySingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjReq);
    }
    @Override
    public void refresh(){
        // 0 shows the shareonn icon and 1 the shareoff icon; other values leave the icon
        // unchanged.
        switch (prefs.getStateMap()) {
            case 0: share.setImageResource(R.drawable.shareonn);
                break;
            case 1: share.setImageResource(R.drawable.shareoff);
                break;

        }
    }

}
