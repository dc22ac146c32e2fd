/*
 * Lets the user pick Spanish or English as the app language and stores the choice on the web
 * service. A tap on either row first writes the new code ("es_ES" or "en_US") into the shared
 * Prefs, and then changeLenguage posts it. Only a zero result code moves the visible tick,
 * switches the locale and reloads the screen texts. If the request fails outright, the stored code
 * is set back from whichever tick is visible, so the tick stands for the last language the server
 * accepted.
 */
package com.meldatra.movistarmoto.lateralMenu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LenguageActivity extends AppCompatActivity {
    public static final String TAG = "LenguageActivity";

    private ImageButton spanishButton;
    private ImageButton englishButton;
    private RelativeLayout spanishLayout;
    private RelativeLayout englishLayout;
    private TextView spanishText;
    private TextView englishText;
    private Toolbar toolbar;
    private Prefs prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenguage);
        // Prefs must be set before showTick and the click handlers read the language from it.
        prefs = Application.getApp().getPrefs();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Lenguage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spanishLayout =findViewById(R.id.layoutSp);
        englishLayout =findViewById(R.id.layoutEn);
        spanishButton=findViewById(R.id.imageButtonSp);
        englishButton=findViewById(R.id.imageButtonEn);
        spanishText=findViewById(R.id.text_español);
        englishText=findViewById(R.id.text_english);


        Log.v(TAG,"lenguaje:"+prefs.getUserLanguage());
        // Draws the tick from the stored language, so the screen opens on the current choice.
        showTick();

        changeStatusBarColor();
    }


    @Override
    public void onResume() {
        super.onResume();
            // Listeners are attached here, after onCreate has found the layouts. Each tap writes
            // the language to Prefs before the request, because changeLenguage takes no parameter
            // and reads the code to send from Prefs.
            spanishLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    prefs.setUserLanguage("es_ES");
                    changeLenguage();
                }
            });

            englishLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefs.setUserLanguage("en_US");
                    changeLenguage();
                }
            });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context hands view inflation to ViewPump before the activity builds
        // any views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Runs only from Lollipop on, where setStatusBarColor exists, and the bar background flag must
     * be set for the color to show.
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

    /**
     * Maps the stored code to a language and a country: "en_US" gives Locale("en","US"), and any
     * other code leaves both parts empty. The locale becomes the JVM default and is pushed into
     * the base context's resources, so strings fetched afterwards, as in refresh, come from the
     * matching translation.
     */
    public void changeLocale(String language){
        String lang ="";
        String country="";
        if(language.equals("es_ES")){
            lang = "es";
            country="ES";
        }
        else if(language.equals("en_US")){
            lang = "en";
            country="US";
        }

        Locale locale = new Locale(lang,country);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       getMenuInflater().inflate(R.menu.simple,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is enabled in onCreate, and it acts like the back button.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one tick: VISIBLE for the stored language and INVISIBLE for the other, which still
     * keeps its space. A code that is neither value leaves both buttons as they are.
     */
    public void showTick(){

        if(prefs.getUserLanguage().equals("es_ES")){
            spanishButton.setVisibility(View.VISIBLE);
            englishButton.setVisibility(View.INVISIBLE);
        }
        else if(prefs.getUserLanguage().equals("en_US")){
            spanishButton.setVisibility(View.INVISIBLE);
            englishButton.setVisibility(View.VISIBLE);
        }

    }

    public void changeLenguage(){

        // The body holds the operation name, the app password, the mobile number as login and the
        // new language code.
        HashMap<String, Object> params = new HashMap<>();//new map
        params.put("op", "changeLanguage");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        params.put("language", prefs.getUserLanguage());

        Log.v(TAG,"parametros:"+params.keySet());

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(params),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.v(TAG,"response:"+response);
                            // A response with no code, or a null code, is ignored: no tick change,
                            // no locale change and no alert.
                            if(response.has("code") && !response.isNull("code")){
                                int code = response.getInt("code");
                                if(code==0){

                                    Log.v(TAG,"Todo correcto, code :"+code);
                                    showTick();
                                    // Order matters: the tick follows Prefs first, then the locale
                                    // changes, and then refresh reloads the strings so they come
                                    // in the new language.
                                    changeLocale(prefs.getUserLanguage());
                                    refresh();

                                }
                                else if (code==-1){
                                    Utils.showAlert(LenguageActivity.this,response.getString("error"));
                                }
                            }//code check

                        } catch (Exception e) {
                            // Parse failures, such as a non-numeric code or a missing "error"
                            // text, land here. The alert is skipped while the activity is
                            // finishing, since a dialog needs a live window.
                            if(!isFinishing()){
                            Log.v(TAG,"Exception:"+e.getMessage());
                            }//isFinishing

                            if(!isFinishing()){
                                Utils.showAlert(LenguageActivity.this,getString(R.string.WS_CONNECT_EXCEPTION));
                            }

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // not changed: the stored language goes back to the ticked one
                        prefs.setUserLanguage(spanishButton.getVisibility() == View.VISIBLE ? "es_ES" : "en_US");
                        // The stored language has already been reset above; only the log and the
                        // alert depend on the activity still being alive.
                        if(!isFinishing()){
                        Log.v(TAG,"VolleyError:"+error.getMessage());
                        Utils.showAlert(LenguageActivity.this,getString(R.string.volley_error));
                        }
                    }
                });//jsObjRequest

        // Volley runs the request off the main thread and calls both listeners back on it, so they
        // can touch views directly.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);

    }

    /**
     * Reloads the title and both row labels from resources after the locale switch, because texts
     * set earlier keep the old language.
     */
    public void refresh(){
        getSupportActionBar().setTitle(R.string.Lenguage);
        englishText.setText(R.string.English);
        spanishText.setText(R.string.Spanish);
    }

}
