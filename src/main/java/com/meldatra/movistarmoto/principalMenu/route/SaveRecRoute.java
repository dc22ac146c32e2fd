/*
 * Lets the user rate, name and describe a recorded route, then either save it or discard it
 * through POST requests to the web service at Constants.WS_IP, returning to NavigationActivity.
 * Views are looked up in onCreate and their click listeners are attached in onResume, so onCreate
 * must run first. The screen reads route state from the static fields RouteMapActivity.sizeTrack
 * and RouteMapActivity.typ. It also sets the static stop flag, which other screens can read to
 * follow the route flow. The saveRoute and discardRoute requests share the same credentials from
 * Prefs and handle the response code in the same way.
 */
package com.meldatra.movistarmoto.principalMenu.route;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.NavigationActivity;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class SaveRecRoute extends AppCompatActivity {
    /**
     * Log tag for the parameter, response and error messages written by both requests.
     */
    public static final String TAG = "SaveRecRoute";
    /*
    * indica si se ha salvado o no, para mirar el flujo de la ruta
    * */
    public static boolean stop;
    private ImageButton like, dislike, other, gas,hotel, warn, view, restaurant;
    /**
     * The like and dislike buttons write a string resource into valoration, and saveRoute sends
     * its text as the route evaluation.
     */
    private EditText valoration,name, description;
    private Button save, delete, cancel;
    private Prefs prefs;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_saverecroute);
        // Prefs supplies the app password and mobile number that both requests send as
        // credentials.
        prefs = Application.getApp().getPrefs();

        toolbar = findViewById(R.id.toolbarNewRoute);
        setSupportActionBar(toolbar);
        // The support action bar exists here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setTitle(getString(R.string.saveRoute));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));

        valoration = findViewById(R.id.txtLike);
        name = findViewById(R.id.txtNameRoute);
        description = findViewById(R.id.txtDescription);
        save = findViewById(R.id.save);
        delete = findViewById(R.id.remove);
        like =  findViewById(R.id.imageButtonLike);
        dislike =  findViewById(R.id.imageButtonDislike);
        // Resetting stop on each creation means it reads true only after a save or delete tap.
        // Because the field is static, every instance shares it.
        stop = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setOnClickListener replaces any earlier listener, so attaching the listeners again on
        // every resume does not stack duplicates.
        like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                valoration.setText(R.string.like);
            }
        });
        dislike.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                valoration.setText(R.string.dontlike);
            }
        });
        save.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // stop is set before any check runs, so a rejected save, with an empty field or no
                // track, still leaves it true.
                stop= true;
                // A sizeTrack of zero means nothing was recorded, and this is checked before the
                // text fields.
                if(RouteMapActivity.sizeTrack != 0){
                    // Each of the three fields needs at least one character. Whitespace counts, so
                    // a name of a single space passes this check.
                    if (valoration.getText().toString().length()<1 || name.getText().toString().length()<1 || description.getText().toString().length()<1){
                        Toast.makeText(getApplicationContext(), getString(R.string.obligatory), Toast.LENGTH_LONG).show();
                    }else{
                        saveRoute();
                    }
                } else{
                    Toast.makeText(getApplicationContext(), getString(R.string.noRute), Toast.LENGTH_LONG).show();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The discard request is only queued here. NavigationActivity starts at once
                // without waiting for the reply, and any alert from the reply appears only if this
                // activity is not finishing.
                stop= true;
                discardRoute();
                Intent intent = new Intent(getApplicationContext(), NavigationActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Leaving through the toolbar's up arrow clears stop, so the route counts as neither
            // saved nor discarded.
            stop = false;
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
        * Método para añadir los puntos de interés con su imagen a la actividad de guardar ruta.
        */
    public void addWayPoints(){
        // Each entry in typ is a waypoint type code from 1 to 6, and each code turns one icon
        // green. A code outside that range is ignored, and a repeated code just sets the same
        // image again. For example, typ [2, 2, 5] turns the gas and restaurant icons green.
        if (RouteMapActivity.typ.size()!=0){
            for (int i=0; i<RouteMapActivity.typ.size();i++){
                if(RouteMapActivity.typ.get(i) == 1){
                    view.setImageResource(R.drawable.camaragreen);
                } else if(RouteMapActivity.typ.get(i) == 2){
                    gas.setImageResource(R.drawable.gasgreen);
                } else if(RouteMapActivity.typ.get(i) == 3){
                    hotel.setImageResource(R.drawable.hotelgreen);
                } else if(RouteMapActivity.typ.get(i) == 4){
                    warn.setImageResource(R.drawable.dangergreen);
                } else if(RouteMapActivity.typ.get(i) == 5){
                    restaurant.setImageResource(R.drawable.restgreen);
                } else if(RouteMapActivity.typ.get(i) == 6){
                    other.setImageResource(R.drawable.othergreen);
                }
            }
        }
    }

    /**
     * web service para borrar los contenido de la ruta grabada
     * */
    public void discardRoute() {
        // Discarding needs only the operation name and the two credentials, with no route data.
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "discardRoute");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());

        // Only the key names are logged, not their values.
        Log.v(TAG, "parametros:" + params.keySet());

        final ProgressDialog pDialog = new ProgressDialog(getApplication());

        // The same endpoint serves every operation, and the op value in the JSON body selects
        // which one runs.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    Log.v(TAG, "response:" + response);
                    // If code is missing or null, nothing further happens and no alert is shown.
                    // Code 0 is only logged, -1 shows the server's error text, and any other code
                    // is silently ignored.
                    if (response.has("code") && !response.isNull("code")) {
                        int codeval = response.getInt("code");
                        if (codeval == 0) {
                            Log.v(TAG, "Todo correcto, code :" + codeval);
                        } else if (codeval == -1) { //ulogin invalid
                            Utils.showAlert(SaveRecRoute.this, response.getString("error"));
                        }
                    }
                } catch (Exception e) {
                    // This path catches a non-numeric code or a -1 reply without an error field.
                    // It shows the generic connection alert, but only while the activity is not
                    // finishing.
                    if (SaveRecRoute.this != null && !SaveRecRoute.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(SaveRecRoute.this, getString(R.string.WS_CONNECT_EXCEPTION));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (SaveRecRoute.this != null && !SaveRecRoute.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(SaveRecRoute.this, getString(R.string.volley_error));
                }
            }
        });
        // The request goes onto the shared Volley queue from MySingleton. Volley delivers both
        // callbacks on the main thread, so they can touch views.
        MySingleton.getInstance(this).addToRequestQueue(jsonRequest);
    }

    /**
     * Método para guardar la ruta
     * */
    public void saveRoute() {
        // Saving sends the same credentials as discarding, plus the three validated text fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "saveRoute");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        params.put("evaluation", valoration.getText().toString());
        params.put("name", name.getText().toString());
        params.put("description", description.getText().toString());

        Log.v(TAG, "parametros:" + params.keySet());

        final ProgressDialog pDialog = new ProgressDialog(getApplication());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    Log.v(TAG, "response:" + response);
                    if (response.has("code") && !response.isNull("code")) {
                        int codeval = response.getInt("code");
                        // Only a code of 0 leads back to NavigationActivity. On any other reply
                        // the user stays here and can edit and save again.
                        if (codeval == 0) {
                            Log.v(TAG, "Todo correcto, code :" + codeval);
                            Intent it = new Intent(getApplicationContext(), NavigationActivity.class);
                            startActivity(it);
                        } else if (codeval == -1) { //ulogin invalid
                            Utils.showAlert(SaveRecRoute.this, response.getString("error"));
                        }
                    }
                } catch (Exception e) {
                    if (SaveRecRoute.this != null && !SaveRecRoute.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(SaveRecRoute.this, getString(R.string.WS_CONNECT_EXCEPTION));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (SaveRecRoute.this != null && !SaveRecRoute.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    // Network failures use the volley_error message, which is different from the
                    // WS_CONNECT_EXCEPTION message used for reply-parsing failures.
                    Utils.showAlert(SaveRecRoute.this, getString(R.string.volley_error));
                }
            }
        });
        MySingleton.getInstance(this).addToRequestQueue(jsonRequest);
    }

}
