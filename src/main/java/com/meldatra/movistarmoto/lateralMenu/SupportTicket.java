/*
 * Displays a support ticket number that another screen leaves in a static field before starting
 * this one. There is no intent extra, so the value is read from the field at onCreate.
 */
package com.meldatra.movistarmoto.lateralMenu;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meldatra.movistarmoto.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the number of the ticket that SupportMessage has just opened.
 */
public class SupportTicket extends AppCompatActivity {

    /**
     * Set by SupportMessage before it starts this screen.
     */
    public static long ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_ticket);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView text = findViewById(R.id.ticket);
        // The long is passed as the format argument of support_ticket_text, and it is 0 if ticket
        // was never set. A ticket assigned later does not change a screen that already exists.
        text.setText(getString(R.string.support_ticket_text, ticket));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
