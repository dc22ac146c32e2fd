/*
 * Shows a static help layout under a toolbar titled with the info string. Its only behaviour is
 * the up arrow.
 */
package com.meldatra.movistarmoto.lateralMenu;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meldatra.movistarmoto.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The help screen of the drawer: the app's help text.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.info_title);
        // The up arrow this enables is handled in onOptionsItemSelected below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the context so its interceptors apply to this screen's inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing the up arrow through onBackPressed makes it behave exactly like the back
            // key. Other items go to the superclass.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
