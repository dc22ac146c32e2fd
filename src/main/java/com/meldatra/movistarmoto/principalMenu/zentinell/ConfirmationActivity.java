/*
 * Confirmation screen that activates the zentinell remote theft operation through a POST to
 * Constants.WS_IP. It first shows one message with two more text views hidden. A successful reply
 * swaps in a second message, reveals those views and stores the returned ticket number in Prefs.
 * Back presses and the back key do nothing, so the cancel button, which opens NavigationActivity,
 * is the screen's way out.
 */
package com.meldatra.movistarmoto.principalMenu.zentinell;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

public class ConfirmationActivity extends AppCompatActivity {


    public static final String TAG = "ConfirmationActivity";
    /**
     * txt2 and txt3 stay invisible until a reply with code 0 arrives.
     */
    private TextView txt1, txt2, txt3;
    private Button btn;
    private ImageButton zen;
    private Prefs prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation);
        prefs = Application.getApp().getPrefs();

        txt1 = findViewById(R.id.txt1);
        txt1.setText(getString(R.string.Zentinell5));
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);
        txt2.setVisibility(View.INVISIBLE);
        txt3.setVisibility(View.INVISIBLE);
        zen= findViewById(R.id.btnZentinell);
        btn = findViewById(R.id.cancelar);
        changeStatusBarColor();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Cancel starts NavigationActivity without finishing this activity.
        btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(), NavigationActivity.class);
                startActivity(it);
            }
        });

        // Each tap sends a new request and shows a new progress dialog.
        zen.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                zentinellTheft();
            }
        });

    }



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * With an empty body, the back button does nothing.
     */
    @Override
    public void onBackPressed(){}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is consumed here; every other key keeps its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Returning true for the back key marks it as handled, so the system does not run its
        // default back action.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The system bar background flag must be set and the translucent status flag cleared,
            // or the colour set on the next line does not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * Método para activar el control remoto de zentinell.
     * */
    public void zentinellTheft() {
        // The server needs only the operation name and the stored credentials, with no other input
        // from this screen.
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "zentinellTheft");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());

        Log.v(TAG, "parametros:" + params.keySet());
        // Uses the activity as context because this dialog is actually shown; it is dismissed on
        // both the success and the error path.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.show();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.dismiss();
                try {
                    Log.v(TAG, "response:" + response);
                    // A reply without a usable code just dismisses the dialog, and the screen
                    // stays as it was.
                    if (response.has("code") && !response.isNull("code")) {
                        int codeval = response.getInt("code");
                        if (codeval == 0) {
                            // The ticket field is optional. When it is absent, the value stored in
                            // Prefs is left unchanged. getLong reads it as a long integer.
                            if (response.has("ticket") && !response.isNull("ticket"))
                                //guardo ticket en shared preferences para poder pedir información
                                prefs.setTicket(response.getLong("ticket"));
                            Log.v(TAG, "Todo correcto, code :" + codeval);
                            // Only a successful code changes the screen, replacing the first
                            // message and revealing the other two views.
                            txt1.setText(getString(R.string.Zentinell1));
                            txt2.setVisibility(View.VISIBLE);
                            txt3.setVisibility(View.VISIBLE);
                        } else if (codeval == -1) { //ulogin invalid
                            Utils.showAlert(ConfirmationActivity.this, response.getString("error"));
                        }
                    }
                } catch (Exception e) {
                    // Parsing failures, such as a non-numeric code or a -1 reply with no error
                    // field, show the connection alert only while the activity is not finishing.
                    if (ConfirmationActivity.this != null && !ConfirmationActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                        Utils.showAlert(ConfirmationActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors get the same connection alert; the screen stays unchanged.
                pDialog.dismiss();
                if (ConfirmationActivity.this != null && !ConfirmationActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(ConfirmationActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                }
            }
        });
        // The application context is used to get the shared Volley queue.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }


}
