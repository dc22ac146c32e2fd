/*
 * Settings menu with two rows: the language row opens LenguageActivity and the accident row opens
 * AccidentSettings. The title and the language label are set again on every resume, so the texts
 * are reread from resources each time the screen comes back to the front, such as after a language
 * change. The toolbar's up arrow acts like back.
 */
package com.meldatra.movistarmoto.lateralMenu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.utils.Prefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class Settings extends AppCompatActivity{
    public static final String TAG = "SettingsActivity";

    private ImageButton languageButton;
    private ImageButton accident;
    private TextView languageText;
    private RelativeLayout languageLayout;
    private RelativeLayout accidentLayout;
    private View finalLine;
    private Toolbar toolbar;
    private Prefs prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = Application.getApp().getPrefs();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        languageButton=findViewById(R.id.imageButtonLe);
        accident=findViewById(R.id.imageButtonAc);
        languageLayout =findViewById(R.id.layoutL);
        accidentLayout =findViewById(R.id.layoutAc);
        languageText=findViewById(R.id.settings_text1);
        finalLine=findViewById(R.id.finalLine);

        changeStatusBarColor();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Set here rather than only in onCreate, so coming back from LenguageActivity rereads the
        // strings through the current configuration.
        getSupportActionBar().setTitle(R.string.settings);
        languageText.setText(R.string.Lenguage);

            // The layouts were found in onCreate, which always runs before onResume, so the
            // listeners can be attached here.
            languageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(getApplicationContext(),LenguageActivity.class);
                    startActivity(intent);
                }
            });

            accidentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent= new Intent(getApplicationContext(),AccidentSettings.class);
                    startActivity(intent);
                }
            });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump takes over view inflation through the wrapped base context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Lollipop and later only; the bar background flag must be set for setStatusBarColor to take
     * effect.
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


}
