package com.meldatra.movistarmoto;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Opened by NavigationActivity when getState answers code 1 with a message. Nothing here
 * leads back into the app: back closes the whole task.
 */
public class ExitActivity extends AppCompatActivity {

    /**
     * The server's "text", set by NavigationActivity before it starts this screen.
     */
    public static String txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_state);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        ((TextView) findViewById(R.id.state_text)).setText(txt);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
