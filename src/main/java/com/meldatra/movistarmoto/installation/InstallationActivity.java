/*
 * Walks the user through tracker installation as four swipeable slides in a ViewPager, with a row
 * of dot indicators marking the current page. onCreate builds the layout list, the dots and the
 * adapter, then jumps to the page passed as the "position" extra. The adapter inflates each slide
 * on demand and personalises only the first one with the name, motorbike brand and avatar from
 * Prefs. Selecting the fourth slide posts a deviceFIRSTCONNECT request through the shared Volley
 * queue. The reply stores the first-connection status in Prefs and opens InstallationEndActivity
 * when it is 1, or NonConnectionActivity when it is 0.
 */
package com.meldatra.movistarmoto.installation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.lateralMenu.NonConnectionActivity;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Logger;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Slides instructions for install the tracker.
 */
public class InstallationActivity extends AppCompatActivity {

    public static final String TAG = "InstallationActivity";
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    private ImageView[] dots;
    /**
     * Slide layouts in page order; the array length sets both the adapter's page count and the
     * number of dots.
     */
    private int[] layouts;
    private Button btnService;
    private Prefs prefs;
    /**
     * The page shown first. It is unboxed in setCurrentItem, so onCreate must assign it before the
     * adapter is set.
     */
    private Integer position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_installation);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a bundle without "position" also opens
            // the first slide.
            position = bundle.getInt("position");
        } else {
            position = 0;
        }

        // Prefs is read when slides are built and written when the server replies, so it is
        // fetched before the adapter exists.
        prefs = Application.getApp().getPrefs();
        // These flags let the layout extend under the status bar, which changeStatusBarColor makes
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.install_hello,
                R.layout.install_location,
                R.layout.install_fixation,
                R.layout.install_connection
        };

        // adding bottom dots
        addBottomDots(0);

        // making notification bar transparent
        changeStatusBarColor();

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        // The listener is registered before setCurrentItem, so a non-zero start position fires
        // onPageSelected. That redraws the dots and, for position 3, sends the first-connection
        // request at once.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        viewPager.setCurrentItem(position);
        Log.d(TAG, "Oncreate terminado");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every layout
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    //  viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "Position: " + position);
            addBottomDots(position);

            // Index 3 is install_connection, the last entry in layouts. Each time it is selected,
            // whether by swipe or as the start page, a new server check is sent.
            if (position == 3) {
                deviceFIRSTCONNECT();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Adding bottom dots when scrolling between slides.
     *
     * @param currentPage index of the selected page
     */
    private void addBottomDots(int currentPage) {
        // Rebuilds the whole indicator row on each call: one unselected dot per layout, then the
        // current one is marked. currentPage must lie in 0..layouts.length-1 for the array index.
        dots = new ImageView[layouts.length];

        // Clearing first keeps exactly layouts.length dots in the row instead of adding a new set
        // on every page change.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in raw pixels, not dp, so the dot spacing depends on screen density.
            layoutParams.setMargins(10, 0, 10, 0);

            dots[i] = new ImageView(this);
            dots[i].setLayoutParams(layoutParams);
            dots[i].setImageResource(R.drawable.dots_unselected);
            dotsLayout.addView(dots[i]);
        }

        // Covers an empty layouts array, where there is no dot to mark.
        if (dots.length > 0) {
            dots[currentPage].setImageResource(R.drawable.dots_selected);
        }
    }

    private int getItem(int i) {
        // Offsets the current page index by i; for example, current page 2 and i = 1 give 3. The
        // result is not bounds-checked.
        return viewPager.getCurrentItem() + i;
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

    /**
     * Create a MyViewPagerAdapter class to manage the different layouts.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false and added to the container explicitly below;
            // destroyItem removes the view again.
            View view = layoutInflater.inflate(layouts[position], container, false);

            // First slide: greet the user with name, motorbike brand and avatar
            if (position == 0) {
                Log.d(TAG, "Position 0");

                TextView userName = view.findViewById(R.id.name);
                userName.setText(getString(R.string.hello) + " " + prefs.getName() + "!");

                TextView motohello = view.findViewById(R.id.textView5);
                // Only an empty brand falls back to the generic word "moto".
                if (!"".equals(prefs.getMotoBrand())) {
                    motohello.setText(getString(R.string.install_hello) + " " + prefs.getMotoBrand() + "?");
                } else {
                    motohello.setText(getString(R.string.install_hello) + " moto?");
                }

                CircleImageView avatar = view.findViewById(R.id.avatar);
                // Only the text after the last comma is decoded. For a stored value
                // "prefix,payload", just "payload" reaches Utils.stringToBitmap; with no comma,
                // the avatar step is skipped.
                String avt = getAvatar(prefs.getAvatar());
                Bitmap bitmap = null;
                if (!avt.equals("")) {
                    try {
                        bitmap = Utils.stringToBitmap(avt);
                    } catch (IOException e) {
                        // A decode failure is only logged, and bitmap stays null.
                        Logger.v(InstallationActivity.this, TAG, "bitmapToString: IOException: " + e.getMessage());
                    }
                    // An avatar that does not decode leaves the layout's own image.
                    if (bitmap != null) {
                        avatar.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            }
            // ViewPager needs the view added to the container and returned as the page key;
            // isViewFromObject then matches them by identity.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so this undoes that addView.
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Returns the part after the last comma of the stored avatar, or an empty string if there is none.
     */
    private String getAvatar(String in) {
        // Example: for "a,b,c", lastIndexOf gives 3 and substring(4) returns "c". A trailing comma
        // yields an empty string, which callers treat like no avatar.
        int delimit = in.lastIndexOf(',');
        if (delimit == -1) {
            return "";
        } else {
            return in.substring(delimit + 1);
        }
    }

    /**
     * Method that asks the server whether the tracker has made its first connection
     */
    public void deviceFIRSTCONNECT() {

        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("op", "deviceFIRSTCONNECT");

        // The map is logged before the password is added, so the log line shows only op and
        // ulogin.
        parametros.put("ulogin", prefs.getNumberMobile());

        Log.i(TAG, "parametros:" + parametros);

        parametros.put("password", prefs.getPwdApp());

        final ProgressDialog pDialog = new ProgressDialog(this);
        // Every response path and error path dismisses this dialog first.
        pDialog.show();

        // The map is sent as the JSON body of a POST to Constants.WS_IP.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP, new JSONObject(parametros),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pDialog.dismiss();

                        try {
                            Log.v(TAG, "response:" + response);

                            // A reply without a non-null code only dismisses the dialog.
                            if (response.has("code") && !response.isNull("code")) {

                                int code = response.getInt("code");
                                if (code == 0) {

                                    // The status is reset first, so a reply without firstconnect
                                    // still counts as not connected and leads to
                                    // NonConnectionActivity.
                                    prefs.setMStatus(0);

                                    if (response.has("firstconnect") && !response.isNull("firstconnect")) {

                                        Log.v(TAG, "firstconnect:" + response.getInt("firstconnect"));
                                        // The server value overwrites the reset.
                                        prefs.setMStatus(response.getInt("firstconnect"));

                                        //Go to Installation End Activity
                                        if (prefs.getMstatus() == 1) {
                                        Intent i = new Intent(getApplicationContext(), InstallationEndActivity.class);
                                        startActivity(i);
                                        }
                                    }

                                    // The timestamp is only logged, not stored.
                                    if (response.has("firstconnect_ts") && !response.isNull("firstconnect_ts")) {
                                        Log.v(TAG, "firstconnect_ts:" + response.getLong("firstconnect_ts"));
                                    }

                                    // This is checked after the optional update, so it covers both
                                    // a firstconnect of 0 and a missing one. Any other value than
                                    // 0 or 1 opens neither screen.
                                    if (prefs.getMstatus() == 0) {
                                        Intent i = new Intent(getApplicationContext(), NonConnectionActivity.class);
                                        startActivity(i);
                                    }
                                } else if (code == -1) {
                                    // A code of -1 shows the server's error text; any other
                                    // non-zero code is ignored.
                                    Utils.showAlert(InstallationActivity.this, response.getString("error"));
                                }
                            }
                        } catch (Exception e) {
                            // JSON failures, such as a missing error field, land here. The alert
                            // is shown only while the activity is not finishing.
                            if (InstallationActivity.this != null && !InstallationActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(InstallationActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        // A network or server failure gets a generic alert, again only while the
                        // activity is still active.
                        if (InstallationActivity.this != null && !InstallationActivity.this.isFinishing()) {
                            Log.v(TAG, "VolleyError:" + error.getMessage());
                            Utils.showAlert(InstallationActivity.this, getString(R.string.volley_error));

                        }
                    }
                });
        // The request is queued on the shared queue that MySingleton returns for the application
        // context.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    // The back key is routed to onBackPressed and consumed; other keys get the default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back navigation is disabled during the installation
     */
    @Override
    public void onBackPressed() {

    }
}
