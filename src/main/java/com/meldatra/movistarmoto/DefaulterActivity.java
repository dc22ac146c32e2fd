package com.meldatra.movistarmoto;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Opened by NavigationActivity while getState reports app_expiration 1 (unpaid). Nothing here
 * leads back into the app: back closes the whole task. BajaActivity and ExitActivity show their
 * own text the same way.
 */
public class DefaulterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_state);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        ((TextView) findViewById(R.id.state_text)).setText(text());
    }

    protected CharSequence text() {
        return getString(R.string.defaulter_text);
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
