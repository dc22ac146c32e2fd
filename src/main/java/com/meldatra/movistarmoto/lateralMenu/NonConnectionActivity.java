/*
 * Offers a single verify button that asks the web service for the device's mstatus, saves it in
 * Prefs, and opens CalibrationActivity once the saved value is 1. The window is laid out under the
 * status bar and the bar is colored. The static flag change is set just before that launch.
 */
package com.meldatra.movistarmoto.lateralMenu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class NonConnectionActivity extends AppCompatActivity {
    public static final String TAG = "InstallationActivity1";

    private Button verify ;
    /**
     * Static, so one value is shared by every instance for the life of the process. It is set true
     * only just before CalibrationActivity starts and is never reset here.
     */
    public static boolean change;
    private Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.install_no_connection);

        verify= findViewById(R.id.verify);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend under the status bar while keeping stable insets; the color
            // is set just below.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        changeStatusBarColor();


        // prefs is set in onCreate, before onResume attaches the listener, so deviceStatus always
        // finds it.
        prefs = Application.getApp().getPrefs();

    }


    @Override
    public void onResume() {
        super.onResume();

            verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceStatus();
                }
            });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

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

    /**
     * Returns the text after the last comma, or "" when there is no comma. For example, "a,b,42"
     * gives "42" and "a,b," gives "".
     */
    private String getAvatar(String avatar){

        int lastCommaIndex = avatar.lastIndexOf(',');
        if (lastCommaIndex == -1)
            return "";

        String id = avatar.substring(lastCommaIndex + 1);

        return id;
    }



    /**
     * Posts a deviceMSTATUS request and shows a progress dialog until either listener dismisses
     * it.
     */
    public void deviceStatus(){

        HashMap<String, Object> params = new HashMap<>();//new map
        params.put("op", "deviceMSTATUS");
        params.put("ulogin",prefs.getNumberMobile());
        params.put("password",prefs.getPwdApp());

        Log.v(TAG,"parametros:"+params.keySet());

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            Log.v(TAG,"response:"+response);
                            if(response.has("code") && !response.isNull("code")){
                                int code = response.getInt("code");
                                if(code==0){

                                    if( response.has("mstatus")   && !response.isNull("mstatus")) {
                                        int mstatus = response.getInt("mstatus");
                                        Log.v(TAG,"mstatus:"+mstatus);
                                        // Saved in Prefs, so the check below and other screens see
                                        // the latest status.
                                        prefs.setMStatus(mstatus);
                                    }

                                    // The timestamp is only logged.
                                    if( response.has("mstatus_ts")   && !response.isNull("mstatus_ts")) {
                                        long ts = response.getLong("mstatus_ts");
                                        Log.v(TAG,"mstatus_ts:"+ts);
                                    }

                                    // Reads the saved status, not the one just parsed, so a 1
                                    // saved earlier still opens calibration when this answer
                                    // carries no mstatus.
                                    if(prefs.getMstatus()==1){
                                        Intent intent= new Intent(getApplicationContext(),CalibrationActivity.class);
                                        change=true;
                                        startActivity(intent);
                                    }




                                }

                                else if (code==-1){
                                    // A -1 code shows the server's error text; other non-zero
                                    // codes pass without a message.
                                    Utils.showAlert( NonConnectionActivity.this,response.getString("error")); //dialog

                                }
                            }//code check

                        } catch (Exception e) {
                            // Parse failures end up here; the alert is skipped while the activity
                            // is finishing.
                            if(NonConnectionActivity.this!=null && !NonConnectionActivity.this.isFinishing()){
                                Log.v(TAG,"Exception:"+e.getMessage());
                                Utils.showAlert(NonConnectionActivity.this,getString(R.string.WS_CONNECT_EXCEPTION));
                            }

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed first, so the dialog closes whether or not the alert can be
                        // shown.
                        pDialog.dismiss();
                        if(NonConnectionActivity.this!=null && !NonConnectionActivity.this.isFinishing()){
                            Log.v(TAG,"VolleyError:"+error.getMessage());
                            Utils.showAlert(NonConnectionActivity.this,getString(R.string.volley_error));
                        }
                    }
                });//jsObjRequest

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);


    }

}
