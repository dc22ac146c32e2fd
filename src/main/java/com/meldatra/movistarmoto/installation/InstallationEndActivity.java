package com.meldatra.movistarmoto.installation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.NavigationActivity;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.utils.Logger;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

/**
 * Showed at the end of the installation slides.
 */

public class InstallationEndActivity extends AppCompatActivity {

    public static final String TAG = "InstallationActivity1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.install_end);

        // The layout is drawn under the status bar, which changeStatusBarColor makes transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        Prefs prefs =  Application.getApp().getPrefs();

        TextView userName = findViewById(R.id.name);
        // Produces the "cool" string, a space, the stored name and an exclamation mark.
        userName.setText(String.format("%s %s!", getString(R.string.cool), prefs.getName()));

        CircleImageView avatar = findViewById(R.id.avatar);

        // Only the text after the last comma is decoded. With no comma, the layout's own avatar
        // image stays.
        String avt = getAvatar(prefs.getAvatar());
        Bitmap bitmap = null;
        if (!avt.equals("")) {
            try {
                bitmap = Utils.stringToBitmap(avt);
            } catch (IOException e) {
                // On failure the bitmap stays null, and the layout's own avatar stays.
                Logger.v(this, TAG, "bitmapToString: IOException: " + e.getMessage());
            }
            if (bitmap != null) {
                avatar.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }

        // The installed flag is set as soon as this screen is created, before the user taps to
        // continue.
        prefs.setInstallated(true);

        LinearLayout lay = findViewById(R.id.lay);
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished, so back from NavigationActivity does not show it again.
                Intent i = new Intent(getApplication(), NavigationActivity.class);
                startActivity(i);
                finish();
            }
        });

        // making notification bar transparent
        changeStatusBarColor();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to views inflated here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the part after the last comma of the stored avatar, or an empty string if there is none.
     */
    private String getAvatar(String in) {
        // Example: "x,y" gives "y", "abc" gives "" and "abc," gives "". A null input throws
        // NullPointerException.
        int delimit = in.lastIndexOf(',');
        if (delimit == -1) {
            return "";
        } else {
            return in.substring(delimit + 1);
        }
    }

    /**
     * Method to change color of the notification bar
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
