/*
 * Shows the saved routes passed in the intent_extra_routes extra and lets the user open or delete
 * them through the web service. Because this is a plain ListActivity, onCreate installs the
 * toolbar through an AppCompatDelegate and binds the static adapter to the intent's list; onResume
 * then attaches the click listeners. A tap copies the row's distance, duration and name into
 * MyRoutesMap's static fields and calls getTrack, which rebuilds MyRoutesMap's static point lists
 * from the getSavedTrack answer and then starts MyRoutesMap. A long press asks for confirmation,
 * sends deleteSavedTrack and removes the row locally without waiting for the answer. The back key
 * opens NavigationActivity.
 */
package com.meldatra.movistarmoto.principalMenu.route;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.NavigationActivity;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.entity.MyRouteInfo;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRoutes extends ListActivity {
    public static final String TAG = "MyRoutes";
    public static final String INTENT_EXTRA_ROUTES = "intent_extra_routes";
    /**
     * Replaced in onCreate by the list from the intent; if that extra is missing this becomes null
     * and the adapter throws on getCount.
     */
    public ArrayList<MyRouteInfo> routes = new ArrayList<MyRouteInfo>();
    private ListView listView;
    private Prefs prefs;
    AppCompatDelegate delegate;
    /**
     * Static so that the delete dialog's listener can reach it as MyRoutes.adapter. It always
     * refers to the adapter of the most recently created screen.
     */
    public static ItemAdapter adapter;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myroutes);
        // The unchecked cast assumes the extra was stored as an ArrayList of MyRouteInfo; the
        // adapter shares this same list.
        routes = (ArrayList<MyRouteInfo>) getIntent().getSerializableExtra(INTENT_EXTRA_ROUTES);
        // ListActivity has no setSupportActionBar, so this delegate provides the support toolbar;
        // its callbacks do nothing.
        delegate = AppCompatDelegate.create(this, new AppCompatCallback() {
            @Override
            public void onSupportActionModeStarted(ActionMode mode) {

            }

            @Override
            public void onSupportActionModeFinished(ActionMode mode) {

            }

            @Override
            public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
                return null;
            }
        });

        prefs = Application.getApp().getPrefs();
        toolbar = findViewById(R.id.toolbarMyRoutes);
        delegate.setSupportActionBar(toolbar);

        ActionBar supportActionBar = delegate.getSupportActionBar();

        // Non-null because setSupportActionBar has just been given a toolbar.
        supportActionBar.setTitle(getString(R.string.MyRoutes));

        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
        listView = getListView();
        adapter = new ItemAdapter(this, routes);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {


        super.onResume();
        // Refreshes rows on each return, which picks up removals made while the screen was in the
        // background.
        adapter.notifyDataSetChanged();
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


        // Set in onResume, so they are reinstalled on every resume; each call replaces the
        // previous listener rather than adding another.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                // getTrack only queues the request, so the three static fields below are set
                // before its answer can start MyRoutesMap.
                getTrack(routes.get(pos).getRand());
                MyRoutesMap.distance = routes.get(pos).getDistance();
                MyRoutesMap.duration = routes.get(pos).getDuration();
                MyRoutesMap.name = routes.get(pos).getName();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, final int pos, long id) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyRoutes.this);
                alertDialogBuilder.setTitle("Información");

                alertDialogBuilder.setMessage("¿Desea eliminar el elemento seleccionado?");
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The rand must be read before remove(pos), or the next
                                        // route's id would be sent. The row is removed locally
                                        // whether or not the server delete succeeds.
                                        deleteSavedTrack(routes.get(pos).getRand());
                                        routes.remove(pos);
                                        MyRoutes.adapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialogBuilder.show();
                // Returning true consumes the long press, so the short-click listener does not
                // also open the route.
                return true;
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key starts NavigationActivity; this screen is not
        // finished.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent(getApplicationContext(), NavigationActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the server for one saved route by its rand id. On success it fills MyRoutesMap's static
     * lists and opens it; on code -1 it shows the server's error text.
     */
    public void getTrack (String rand) {
        Map<String, Object> map = new HashMap<>();
        map.put("op", "getSavedTrack");
        map.put("password", prefs.getPwdApp());
        map.put("ulogin", prefs.getNumberMobile());
        map.put("rand", rand);

        // Mask the password before logging the parameters
        Map<String, Object> logMap = new HashMap<>(map);
        logMap.put("password", "***");
        Log.v(TAG, "parametros:" + logMap);

        final ProgressDialog pDialog = new ProgressDialog(this.getApplication());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            Log.v(TAG, "response:" + response);
                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");
                                if (code == 0) {
                                    // Copies "url" into a static field before the route is parsed;
                                    // if parsing fails later, MyRoutesMap keeps this new URL
                                    // alongside older point lists.
                                    MyRoutesMap.URL = response.get("url").toString();
                                    JSONObject track = new JSONObject(response.get("track").toString());
                                    // "route" must be an array of arrays; any other type throws
                                    // and ends in the connection alert.
                                    JSONArray routePoints = (JSONArray) track.get("route");
                                    // All six lists are new for each answer, so points from a
                                    // previously opened route never mix in, even when there are no
                                    // waypoints.
                                    MyRoutesMap.lat = new ArrayList<>();
                                    MyRoutesMap.lon = new ArrayList<>();
                                    MyRoutesMap.latWP = new ArrayList<>();
                                    MyRoutesMap.lonWP = new ArrayList<>();
                                    MyRoutesMap.typ = new ArrayList<>();
                                    MyRoutesMap.timeStamp = new ArrayList<>();

                                    // Each point is read as [timestamp, lat, lon, ...]: index 0 as
                                    // a long, and indexes 1 and 2 as text; for example, [t, 40.41,
                                    // -3.7] adds "40.41" and "-3.7".
                                    for (int i = 0; i < routePoints.length(); i++) {
                                        JSONArray route = routePoints.getJSONArray(i);
                                        MyRoutesMap.lat.add(String.valueOf(route.get(1)));
                                        MyRoutesMap.lon.add(String.valueOf(route.get(2)));
                                        MyRoutesMap.timeStamp.add(route.getLong(0));
                                    }

                                    // Waypoints are optional. Each one is read as index 0
                                    // timestamp, 1 lat, 2 lon and 5 type, so it must have at least
                                    // six elements or getting index 5 throws a JSONException.
                                    if (track.has("waypoint")) {
                                        JSONArray waypoints = (JSONArray) track.get("waypoint");
                                        for (int i = 0; i < waypoints.length(); i++) {
                                            JSONArray waypoint = waypoints.getJSONArray(i);
                                            // Parsing via the string form accepts the type whether
                                            // it arrives as a number or as numeric text.
                                            MyRoutesMap.typ.add(Integer.parseInt(String.valueOf(waypoint.get(5))));
                                            MyRoutesMap.latWP.add(String.valueOf(waypoint.get(1)));
                                            MyRoutesMap.lonWP.add(String.valueOf(waypoint.get(2)));
                                            // Overwritten on each pass, so MyRoutesMap.ts ends up
                                            // holding the last waypoint's timestamp.
                                            MyRoutesMap.ts = waypoint.getString(0);

                                        }
                                    }
                                    Log.v(TAG, "tamañoLat :" + MyRoutesMap.lat);

                                    // Started only after every static list is filled, because
                                    // MyRoutesMap reads them when it opens.
                                    Intent intent = new Intent(getApplicationContext(), MyRoutesMap.class);
                                    startActivity(intent);

                                } else if (code == -1) {
                                    Utils.showAlert(MyRoutes.this, response.getString("error"));

                                }

                            }
                        } catch (Exception e) {
                            if (MyRoutes.this != null && !MyRoutes.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(MyRoutes.this,
                                        getString(R.string.WS_CONNECT_EXCEPTION));
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (MyRoutes.this != null && !MyRoutes.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());

                    // Transport failures use volley_error, while parse failures above use
                    // WS_CONNECT_EXCEPTION.
                    Utils.showAlert(MyRoutes.this,
                            getString(R.string.volley_error));
                }

            }
        });

        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Asks the server to delete one saved route. The caller has already removed the row, so
     * success only refreshes the list and code -1 shows the server's error.
     */
    public void deleteSavedTrack (String rand) {
        Map<String, Object> map = new HashMap<>();
        map.put("op", "deleteSavedTrack");
        map.put("password", prefs.getPwdApp());
        map.put("ulogin", prefs.getNumberMobile());
        map.put("rand", rand);

        // Mask the password before logging the parameters
        Map<String, Object> logMap = new HashMap<>(map);
        logMap.put("password", "***");
        Log.v(TAG, "parametros:" + logMap);

        final ProgressDialog pDialog = new ProgressDialog(this.getApplication());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            Log.v(TAG, "response:" + response);
                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");
                                if (code == 0) {
                                    Log.v(TAG, "Code 0 :Everything OK");
                                    // The row was removed before the request was sent, so this
                                    // refresh only redraws the list as it already is.
                                    adapter.notifyDataSetChanged();
                                } else if (code == -1) {
                                    Utils.showAlert(MyRoutes.this, response.getString("error"));

                                }

                            }
                        } catch (Exception e) {
                            if (MyRoutes.this != null && !MyRoutes.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(MyRoutes.this,
                                        getString(R.string.WS_CONNECT_EXCEPTION));
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (MyRoutes.this != null && !MyRoutes.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());

                    Utils.showAlert(MyRoutes.this,
                            getString(R.string.volley_error));
                }

            }
        });

        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Binds MyRouteInfo rows from the list handed to it. That list is the activity's routes object
     * itself, so removals there show up after notifyDataSetChanged.
     */
    public class ItemAdapter extends BaseAdapter {
        private Context context;
        private List<MyRouteInfo> routes;
        private List<String> name;
        private List<String> description;
        private List<String> info;

        public ItemAdapter(Context context, List<MyRouteInfo> routes) {
            this.context = context;
            this.routes = routes;
        }

        @Override
        public int getCount() {
            return routes.size();
        }

        @Override
        public Object getItem(int position) {
            return routes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.route_item, parent, false);

            }
            // The row's image button gets an empty click handler and loses focus so that taps and
            // long presses on the row still reach the list's listeners.
            final ImageButton button = convertView.findViewById(R.id.imageButtonRuta);
            TextView textViewNombre = convertView.findViewById(R.id.textViewNombre);
            TextView textViewDescripcion = convertView.findViewById(R.id.textViewDescripcion);
            TextView textViewInfo = convertView.findViewById(R.id.textViewInfo);

            button.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                }
            });
            button.setFocusable(false);

            String nombre = routes.get(position).getName();
            String descripcion = routes.get(position).getDescription();
            String info = routes.get(position).getInfo();
            Log.v(TAG, "position:" + position);
            // Every row gets the same grey route icon, whatever route it shows.
            button.setImageResource(R.drawable.routegrey);
            textViewNombre.setText(nombre);
            textViewDescripcion.setText(descripcion);
            textViewInfo.setText(info);
            // Only the info line is colored with the primary color.
            textViewInfo.setTextColor(getResources().getColor(R.color.colorPrimary));

            return convertView;
        }

    }

}
