/*
 * Fetches the user's tracks for the time window given in the "tsinit" and "tsend" extras with one
 * Volley POST (op listAvlTracks, credentials from Prefs). It turns each entry of the "avltracks"
 * answer into a TracksInfo, sorts them by timestamp, newest first, and binds them through the
 * inner ItemAdapter. onCreate reads the extras and sets up the toolbar, prefs and the list view
 * before listAvlTracks runs, because the request and its callback use them. Tapping a row opens
 * TrackDashboard with the track id and the date that getView wrote into that row. A row whose
 * distance is the "nil" marker shows an alert instead.
 */
package com.meldatra.movistarmoto.principalMenu.Telematics;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.entity.TracksInfo;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.JsonHelper;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the tracks between the "tsinit" and "tsend" extras. Rows come from this screen's myTracks
 * list, which listAvlTracks fills and onDestroy empties.
 */
public class TracksHistoricActivity extends AppCompatActivity {
    public static final String TAG = "Telematics";
    private ListView lv;
    /**
     * Window bounds sent as start_ts and end_ts; Bundle.getLong yields 0 when the key is absent.
     */
    private Long ts_init,ts_end;
    /**
     * numTracks is only shown in the toolbar text and is never compared with the number of rows
     * received.
     */
    private String numTracks,toolbar_name;
    private Toolbar toolbar;
    private TextView textToolbar;
    /**
     * Each screen has its own list, so a late answer to a screen already left stays off the next
     * one. The adapter holds this same list, which is why row binding and the click listener can
     * index myTracks directly.
     */
    public ArrayList<TracksInfo> myTracks = new ArrayList<>();
    private Prefs prefs;
    private ItemAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must not be null here, or onCreate throws before the layout is set.
        ts_init = getIntent().getExtras().getLong("tsinit");
        ts_end = getIntent().getExtras().getLong("tsend");
        numTracks = getIntent().getExtras().getString("numTracks");
        toolbar_name = getIntent().getExtras().getString("period");
        setContentView(R.layout.activity_tracks_historic);
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(toolbar_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        textToolbar = findViewById(R.id.toolbar_text);
        textToolbar.setText(numTracks+" "+getString(R.string.tracks));
        // Must be set before listAvlTracks, which reads the app password and mobile number from
        // it.
        prefs = getCache();
        lv = findViewById(R.id.list);
        listAvlTracks();
        // Registering after the request is queued still works, because Volley delivers the answer
        // later on the main thread, after onCreate returns.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // "nil" is the marker listAvlTracks stores when the server sent no travel_dist.
                if(myTracks.get(i).getTravelDist().equalsIgnoreCase("nil")){
                    Utils.showAlert(TracksHistoricActivity.this,getString(R.string.NIL_TRACK_EXCEPTION));
                }else{
                    Intent intent = new Intent(TracksHistoricActivity.this,
                            TrackDashboard.class);
                    // The date comes from setTravelDate in getView, so it is present on any row
                    // the user can see and tap.
                    intent.putExtra("id", myTracks.get(i).getId());
                    intent.putExtra("date",myTracks.get(i).getTravelDate());
                    startActivity(intent);
                }
            }
        });

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the list so a response that arrives after the screen is gone adds rows to a list
        // that no longer backs any view.
        myTracks.clear();
    }
    public Prefs getCache(){
        return Application.getApp().getPrefs();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //respond to menu item selection
        switch (id) {
            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Sends the window as Long values together with the stored credentials, then fills myTracks
     * from the answer. Nothing is removed from the list first, so each call appends to what is
     * already there.
     */
    public void listAvlTracks(){
        Map<String, Object> map = new HashMap<>();
        map.put("op","listAvlTracks");
        map.put("password", prefs.getPwdApp());
        map.put("ulogin", prefs.getNumberMobile());
        map.put("start_ts", ts_init);
        map.put("end_ts", ts_end);
        // Mask the password before logging the parameters
        Map<String, Object> logMap = new HashMap<>(map);
        logMap.put("password", "***");
        Log.v(TAG, "parametros:" + logMap);
        // Both callbacks call hide() on this dialog as their first step.
        final ProgressDialog pDialog = new ProgressDialog(getApplication());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try{
                            Log.v(TAG, "response:" + response);
                            // An answer without a non-null "code" changes nothing, and no alert is
                            // shown.
                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");
                                if (code == 0) {
                                    // 0 SUCCESS
                                    if (response.has("avltracks") && !response.isNull("avltracks")) {
                                        // "avltracks" is an object keyed by track id. Keys must
                                        // parse as integers, or Integer.parseInt throws and the
                                        // catch block shows the connection alert.
                                        Map<String, Object> retMap = JsonHelper.toMap(new JSONObject(response.get("avltracks").toString()));
                                        for (String id : retMap.keySet()) {
                                            // Each value must be a nested map; any other type
                                            // throws ClassCastException, which is handled by the
                                            // catch below.
                                            HashMap dataTracks = (HashMap)retMap.get(id);
                                            // A track without "ts" keeps 0 as its timestamp.
                                            Long tsin = 0L;
                                            if(dataTracks.get("ts") != null) {
                                                tsin = Long.parseLong(dataTracks.get("ts").toString());
                                            }
                                            String distTrav = "nil";
                                            if(dataTracks.get("travel_dist") != null){
                                                // Converts meters to kilometers with one decimal in
                                                // the default locale; for example, travel_dist 12345
                                                // gives "12.3" (or "12,3" where the comma is the
                                                // decimal mark).
                                                distTrav = String.format("%.1f",Float.parseFloat(dataTracks.get("travel_dist").toString())/1000);
                                            }
                                            // Kept as the raw text from the server; getView later
                                            // parses it as a long for Utils.secondsToHours.
                                            String timTrav = "nil";
                                            if(dataTracks.get("travel_time") != null) {
                                                timTrav = dataTracks.get("travel_time").toString();
                                            }
                                            TracksInfo tracksInfo = new TracksInfo(Integer.parseInt(id),tsin,distTrav,timTrav);
                                            myTracks.add(tracksInfo);
                                            // Re-sorts after every insert. It compares the
                                            // timestamps as decimal strings with o2 first, so
                                            // values of equal length end up in descending numeric
                                            // order.
                                            Collections.sort(myTracks, new Comparator<TracksInfo>() {
                                                @Override
                                                public int compare(TracksInfo o1, TracksInfo o2) {
                                                    return String.valueOf(o2.getTs()).compareTo(String.valueOf(o1.getTs()));
                                                }
                                            });
                                        }
                                        // A new adapter is built over the same myTracks list on
                                        // each successful answer.
                                        adapter = new ItemAdapter(TracksHistoricActivity.this,
                                                myTracks);
                                        lv.setAdapter(adapter);
                                        lv.setItemsCanFocus(false);
                                        adapter.notifyDataSetChanged();
                                        Log.v(TAG, "AVLTracks:" + myTracks);
                                    }
                                }else if (code == -1) {
                                    // -1 Incorrect Password
                                    Utils.showAlert(TracksHistoricActivity.this,response.getString("error"));
                                }
                                // Runs whenever a code was present, whatever its value.
                                overridePendingTransition(R.animator.up, R.animator.down);
                            }
                        }catch (Exception e) {
                            // Skips all UI once the activity is finishing, so no dialog is
                            // attached to a closing window.
                            if (!TracksHistoricActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                // Separates the two failure cases: no network gets a plain dialog,
                                // and otherwise the generic connection message is shown.
                                if (!Utils.isNetworkAvailable(TracksHistoricActivity.this)) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                            TracksHistoricActivity.this);
                                    alertDialog.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                // The empty handler is enough, because pressing a
                                                // dialog button already dismisses it.
                                                @Override
                                                public void onClick(final DialogInterface dialog,
                                                                    final int which) {
                                                }
                                            });
                                    alertDialog.setMessage(R.string.no_internet);
                                    alertDialog.create().show();
                                } else {
                                    Utils.showAlert(TracksHistoricActivity.this,
                                            getString(R.string.WS_CONNECT_EXCEPTION));
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                // The same rule as the parse-failure path: check finishing, then choose the
                // message by network state.
                if (!TracksHistoricActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    if (!Utils.isNetworkAvailable(TracksHistoricActivity.this)) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                TracksHistoricActivity.this);
                        alertDialog.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                                        final int which) {
                                    }
                                });
                        alertDialog.setMessage(R.string.no_internet);
                        alertDialog.create().show();
                    } else {
                        Utils.showAlert(TracksHistoricActivity.this,
                                getString(R.string.WS_CONNECT_EXCEPTION));
                    }
                }
            }
        });
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Binds rows from the list passed in. That list is myTracks, so it does not copy anything and
     * sees later additions after notifyDataSetChanged.
     */
    public class ItemAdapter extends BaseAdapter {
        private Context context;
        private List<TracksInfo> items;

        public ItemAdapter(Context context, List<TracksInfo> items) {
            this.context = context;
            this.items = items;
        }
        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row id is its position, so it changes whenever the sort moves a track.
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows skip inflation; each field below is overwritten so no data from an
            // earlier track stays on the row.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.track_item, parent, false);
            }
            view.setBackgroundColor(0x0f0000);
            Log.v(TAG, "position:"+position);
            TextView summary = view.findViewById(R.id.id_track);
            // For example, "12.3 km   " followed by the duration; the trailing spaces are the only
            // separator.
            String kms_rec = items.get(position).getTravelDist()+" km"+" "+"  ";
            String dur_rec = items.get(position).getTravelTime();
            String duration;
            // A missing travel time stays "nil" and is never parsed as a number.
            if(dur_rec.equals("nil")){
                duration = dur_rec;
            }else{
                duration = Utils.secondsToHours(Long.parseLong(items.get(position).getTravelTime()));
            }
            summary.setText(kms_rec+duration);
            long timestamp = items.get(position).getTs();
            TextView date = view.findViewById(R.id.fecha);
            
            SimpleDateFormat dayOfWeekFormat = new SimpleDateFormat("EEE");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd  MMMM  yyyy");
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");

            // Goes through Utils.getDate and Utils.parseDate to obtain a Date that the two
            // formatters, both using the default locale, can render.
            String dateString = Utils.getDate(timestamp);
            Date d = Utils.parseDate(dateString);
            TextView dayText = view.findViewById(R.id.day);
            String dayOfTheWeek = dayOfWeekFormat.format(d);
            // Shows, for example, "05  March  2024 / " followed by the hour and minute from
            // Utils.getCurrentTimeZoneHourMin.
            date.setText(dateFormat.format(d).concat(" / ").concat(Utils.getCurrentTimeZoneHourMin(timestamp)));
            dayText.setText(dayOfTheWeek.toUpperCase());
            // Writes the timestamp back into the row's model, which the item click listener later
            // sends as "date".
            myTracks.get(position).setTravelDate(timestamp);
            return view;
        }
    }
}
