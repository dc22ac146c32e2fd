/*
 * Shows and changes the ignition lock through a single switch backed by the web service. On create
 * it asks the server for the lock state (getIgnitionLock) and sets the switch to match. When the
 * user flips the switch, the new value goes into ignitionLock and putIgnitionLock posts it.
 * ignitionLock is the shared state: it is what the switch shows, what gets sent, and what is
 * flipped back when the server refuses or the request fails. The change listener skips any change
 * that already matches ignitionLock, so setting the switch from code never sends a request.
 */
package com.meldatra.movistarmoto.lateralMenu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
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

public class MotoActivity extends AppCompatActivity {
    public static final String TAG = "MotoActivity";

    /**
     * 1 means the lock is on and the switch is checked; any other value shows the switch off.
     */
    private int ignitionLock;
    private int out1Active;
    /**
     * Each of these is filled from the getIgnitionLock answer only when its key is present and not
     * null; otherwise it keeps its starting zero.
     */
    private long ignitionLockTs;
    private long out1ActiveTs;

    private Switch ignitionLockSwitch;
    private Prefs prefs;

    /**
     * All state starts at zero, so the switch reads off until the server answers.
     */
    public MotoActivity() {
        this.ignitionLock=0;
        this.out1Active=0;

        this.ignitionLockTs=0;
        this.out1ActiveTs=0;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moto);
        ignitionLockSwitch=findViewById(R.id.switch1);

        prefs = Application.getApp().getPrefs();

        // prefs must be set before this call because the request reads it, and the answer arrives
        // later, after onCreate has returned.
        getIgnitionLock();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.moto_control);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        changeStatusBarColor();
    }


    @Override
    public void onResume() {
        super.onResume();

                    // This listener may be attached before or after the getIgnitionLock answer
                    // arrives; the guard below makes either order work.
                    ignitionLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                            // Example: ignitionLock is 1 and setSwitch checks the switch, so check
                            // is true and equals (1 == 1); the handler returns and nothing is
                            // sent. If the user then switches it off, false differs from true, so
                            // the value changes and is posted.
                            if (check == (ignitionLock == 1)) {
                                return; // the switch only shows the lock's state
                            }
                            if (check) {
                                ignitionLock=1;
                            } else {
                                ignitionLock=0;
                            }

                            // ignitionLock already holds the new value at this point, because
                            // putIgnitionLock reads it into the request.
                            putIgnitionLock();

                        }
                    });

        }//onResume

    /**
     * setChecked fires the change listener when the state changes, and since ignitionLock already
     * matches, the listener returns without a request.
     */
    private void setSwitch(){


        if(ignitionLock==1) {
            ignitionLockSwitch.setChecked(true);
            }
        else {
            ignitionLockSwitch.setChecked(false);
        }

    }

    /**
     * Lollipop and later only; the bar background flag is needed for the color to take effect.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryAlpha));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate behaves like back.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server for the current lock state. On a zero code, each present, non-null key
     * overwrites its field and setSwitch then shows the lock. Any other code changes nothing and
     * shows no message.
     */
    public void getIgnitionLock(){

        HashMap<String, Object> params = new HashMap<>();//new map
        params.put("op", "getIgnitionLock");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());

        Log.v(TAG,"parametros:"+params.keySet());

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.v(TAG,"response:"+response);
                            if(response.has("code") && !response.isNull("code")){
                                int code = response.getInt("code");
                                if(code==0){
                                    if( response.has("ignition_lock")   && !response.isNull("ignition_lock")) {
                                        ignitionLock = response.getInt("ignition_lock");
                                    }
                                    if( response.has("ignition_lock_ts")   && !response.isNull("ignition_lock_ts")) {
                                        ignitionLockTs = response.getLong("ignition_lock_ts");
                                    }
                                    if( response.has("out1_active")   && !response.isNull("out1_active")) {
                                        out1Active = response.getInt("out1_active");
                                    }
                                    if( response.has("out1_active_ts")   && !response.isNull("out1_active_ts")) {
                                        out1ActiveTs = response.getLong("out1_active_ts");
                                    }
                                    setSwitch();
                                }//code ==0


                            }//code check

                        } catch (Exception e) {
                            if(!MotoActivity.this.isFinishing()){
                                Log.v(TAG,"Exception:"+e.getMessage());
                            }

                            if(!MotoActivity.this.isFinishing()){
                                // With no network at all, a plain dialog says so, and its OK
                                // button only closes it. Otherwise the generic service error alert
                                // appears. Both are skipped while the activity is finishing.
                                if((!Utils.isNetworkAvailable(getApplicationContext())) ){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MotoActivity.this);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //no accion, cerramos dialogo
                                        }
                                    });
                                    builder.setMessage(R.string.no_internet);
                                    builder.create().show();
                                }
                                else {
                                    Utils.showAlert(MotoActivity.this,getString(R.string.WS_CONNECT_EXCEPTION));
                                }

                            }

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getParent() is non-null only when this activity is embedded in another.
                        // In that case the alert goes to the parent, only while the parent is not
                        // finishing, with the same no-network check as above. A standalone
                        // activity shows the service error alert on itself.
                        if (getParent() != null) {
                            if(!getParent().isFinishing()){
                                Log.v(TAG,"VolleyError:"+error.getMessage());
                                if((!Utils.isNetworkAvailable(getApplicationContext())) ){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MotoActivity.this);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //no accion, cerramos dialogo
                                        }
                                    });
                                    builder.setMessage(R.string.no_internet);
                                    builder.create().show();
                                }
                                else {
                                    Utils.showAlert(getParent(),getString(R.string.WS_CONNECT_EXCEPTION));
                                }
                            }
                        }
                        else {
                            Utils.showAlert(MotoActivity.this,getString(R.string.WS_CONNECT_EXCEPTION));
                        }

                    }
                });//jsObjRequest

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }

     /**
      * Sends ignitionLock to the server. A non-zero code or a failed request flips ignitionLock
      * back to the other value and resets the switch, so the switch again shows what the server
      * holds. Example: the lock is 0 and the user switches it on, so 1 is sent; the server answers
      * code -1, ignitionLock returns to 0 and the switch unchecks.
      */
     public void putIgnitionLock(){

        HashMap<String, Object> params = new HashMap<>();//new map
        params.put("op", "putIgnitionLock");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        // The value sent is 0 or 1, as set by the switch handler.
        params.put("ignition_lock", ignitionLock);

        Log.v(TAG,"parametros:"+params.keySet());

        final ProgressDialog pDialog = new ProgressDialog(this);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            Log.v(TAG,"response:"+response);
                            if(response.has("code") && !response.isNull("code")){
                                // A zero code keeps the new value with no message.
                                if(response.getInt("code")!=0){
                                    // refused: the switch goes back to the lock's state
                                    ignitionLock = ignitionLock == 1 ? 0 : 1;
                                    setSwitch();
                                    Utils.showAlert(MotoActivity.this,response.getString("error"));
                                }

                            }//code check

                        } catch (Exception e) {
                            // Parse failures only log and alert, and only while the activity is
                            // not finishing.
                            if(!MotoActivity.this.isFinishing()){
                                Log.v(TAG,"Exception:"+e.getMessage());
                                Utils.showAlert(MotoActivity.this,getString(R.string.WS_CONNECT_EXCEPTION));
                            }

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.hide();
                        // Same flip back as for a refused answer. It runs even while the activity
                        // is finishing; only the log and the alert are skipped then.
                        ignitionLock = ignitionLock == 1 ? 0 : 1;
                        setSwitch();
                        if(!MotoActivity.this.isFinishing()){
                            Log.v(TAG,"VolleyError:"+error.getMessage());
                            Utils.showAlert(MotoActivity.this,getString(R.string.WS_CONNECT_EXCEPTION));
                        }
                    }
                });//jsObjRequest

        // Queued on the shared Volley queue; the answer comes back on the main thread.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }

}
