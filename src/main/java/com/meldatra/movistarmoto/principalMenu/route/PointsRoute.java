/*
 * Collects a new route point and posts it to the web service. The user picks one of six categories
 * through changeImage, which sets type and disables the other five buttons. Like and dislike write
 * a text into the valoration field. Save does nothing while type is 0; otherwise addPoint queues a
 * Volley POST and the screen is left at once, without waiting. The reply is handled only by the
 * request callbacks, which log success or show an alert.
 */
package com.meldatra.movistarmoto.principalMenu.route;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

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

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class PointsRoute extends AppCompatActivity{

    /**
     * The text in valoration is sent as appreciation, and name and description are sent as typed.
     */
    private EditText name, description, valoration;
    private Button save, delete, cancel;
    private Toolbar toolbar;
    private ImageButton like, dislike, hotel, restaurant, view, gas, warn, other;
    private Prefs prefs;
    /**
     * While show is true, no category is selected and type is 0. Once a category is picked, show
     * is false and type holds its code from 1 to 6.
     */
    private boolean show = true;
    private int cont = 0, type;
    public static final String TAG = "PointsRoute";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_route);

        // prefs supplies the login and password that addPoint sends.
        prefs = Application.getApp().getPrefs();

        toolbar = findViewById(R.id.toolbarNewPoint);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.Point));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));



        valoration = findViewById(R.id.txtLike);
        name = findViewById(R.id.txtNamePoint);
        description = findViewById(R.id.txtDescription);

        save = findViewById(R.id.savePoints);
        delete = findViewById(R.id.removePoints);

        like = findViewById(R.id.imageButtonLike);
        dislike = findViewById(R.id.imageButtonDislike);
        hotel = findViewById(R.id.hotel);
        restaurant = findViewById(R.id.restaurant);
        view = findViewById(R.id.view);
        gas = findViewById(R.id.gasStation);
        warn = findViewById(R.id.warning);
        other = findViewById(R.id.others);

    }

    /**
     * Each resume replaces every button's listener, so each button always has exactly one
     * listener.
     */
    public void onResume() {
        super.onResume();

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting a resource id puts the localized string into the field, and that string
                // is what is sent as appreciation.
                valoration.setText(R.string.like);
            }
        });

        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valoration.setText(R.string.dontlike);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no category selected, save does nothing and shows no message.
                if (type != 0) {
                    // addPoint only queues the request, so onBackPressed runs before any reply
                    // arrives.
                    addPoint(type);
                    onBackPressed();
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete leaves the screen without sending anything.
                onBackPressed();
            }
        });

        // The category codes match the icon codes read by MyRoutesMap.addMarkerWayPoint: 1 view, 2
        // gas, 3 hotel, 4 warning, 5 restaurant, 6 other.
        hotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cambio de imagen del boton
                changeImage(hotel, restaurant, view, gas, warn, other, R.drawable.hotelgreen, R.drawable.hotelgrey, 3);
            }
        });
        restaurant.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeImage(restaurant, hotel, view, gas, warn, other, R.drawable.restgreen, R.drawable.restgrey, 5);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeImage(view, hotel, restaurant, gas, warn, other, R.drawable.camaragreen, R.drawable.camaragrey, 1);
            }
        });

        gas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeImage(gas, hotel, restaurant, view, warn, other, R.drawable.gasgreen, R.drawable.gasgrey, 2);
            }
        });

        warn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeImage(warn, hotel, restaurant, view, gas, other, R.drawable.dangergreen, R.drawable.dangergrey, 4);
            }
        });
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeImage(other, hotel, restaurant, view, gas, warn, R.drawable.othergreen, R.drawable.othergrey, 6);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The first tap highlights selected, stores pointType and disables the other five buttons.
     * Only selected stays clickable, so the next tap must come from selected, which clears the type
     * and re-enables all five.
     */
    public void changeImage(ImageButton selected, ImageButton other1, ImageButton other2, ImageButton other3,
                            ImageButton other4, ImageButton other5, int selectedImage, int unselectedImage, int pointType) {
        // Worked example: tapping hotel while show is true turns hotel green, sets type to 3 and
        // disables the five others. Tapping hotel again turns it grey, sets type back to 0 and
        // re-enables all five.
        if (show) {
            selected.setImageResource(selectedImage);
            type = pointType;
            other1.setEnabled(false);
            other2.setEnabled(false);
            other3.setEnabled(false);
            other4.setEnabled(false);
            other5.setEnabled(false);
            show = false;
        } else {
            type = 0;
            selected.setImageResource(unselectedImage);
            other1.setEnabled(true);
            other2.setEnabled(true);
            other3.setEnabled(true);
            other4.setEnabled(true);
            other5.setEnabled(true);
            show = true;
        }
    }

    //  web service op="addWayPoint" & ulogin & password & appreciation & name & description & type
    public void addPoint(int typ) {
        // The map becomes the JSON request body, with type as a number and every other value as a
        // string.
        int method = Request.Method.POST;
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("op", "addWayPoint");
        // Credentials come from prefs: the stored app password, and the mobile number used as
        // ulogin.
        parameter.put("password", prefs.getPwdApp());
        parameter.put("ulogin", prefs.getNumberMobile());
        parameter.put("appreciation", valoration.getText().toString());
        parameter.put("name", name.getText().toString());
        parameter.put("description", description.getText().toString());
        parameter.put("type", typ);

        // A copy without the password is the only thing logged, so the password never reaches the
        // log.
        HashMap<String, Object> loggedParameter = new HashMap<>(parameter);
        loggedParameter.remove("password");
        Log.v(TAG, "parametros:" + loggedParameter);

        final ProgressDialog pDialog = new ProgressDialog(getApplication());
        // The body is posted to Constants.WS_IP, and Volley delivers the result to one of the two
        // listeners below on the main thread.
        JsonObjectRequest req = new JsonObjectRequest(method, Constants.WS_IP, new JSONObject(parameter),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            Log.v(TAG, "response:" + response);
                            // A code of 0 is only logged, and -1 shows the server's error text.
                            // Any other code, or a missing code, produces no feedback.
                            if (response.has("code") && !response.isNull("code")) {
                                int codigo = response.getInt("code");

                                if (codigo == 0) {
                                    Log.v(TAG, "Todo correcto, code :" + codigo);
                                } else if (codigo == -1) {
                                    Utils.showAlert(PointsRoute.this, response.getString("error"));
                                }
                            }
                        } catch (Exception ex) {
                            // A JSONException from getInt or getString lands here, and a generic
                            // connection alert is shown if the activity is not finishing.
                            if (PointsRoute.this != null && !PointsRoute.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + ex.getMessage());
                                Utils.showAlert(PointsRoute.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here instead of in onResponse.
                pDialog.hide();
                if (PointsRoute.this != null && !PointsRoute.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(PointsRoute.this, getString(R.string.volley_error));
                }
            }
        });
        // Adding request to volley request queue
        MySingleton.getInstance(PointsRoute.this)
                .addToRequestQueue(req);
    }
}
