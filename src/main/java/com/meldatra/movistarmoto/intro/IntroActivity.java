/*
 * A single welcome screen whose only action, the start button, opens the mobile-number
 * registration step.
 */
package com.meldatra.movistarmoto.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.register.RegisterMobileActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Welcome shown by MainActivity while the phone is not linked. It leads to the registration.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Button start = findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so back from the registration returns to it.
                startActivity(new Intent(IntroActivity.this, RegisterMobileActivity.class));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
