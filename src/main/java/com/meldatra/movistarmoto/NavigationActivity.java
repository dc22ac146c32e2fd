/*
 * Runs the app's main screen: a six-page pager with icon-only tabs, a side drawer that opens other
 * screens, and the backend calls that keep both up to date. getState posts to Constants.WS_IP,
 * copies each response field into the shared Prefs, then runs defaulter, images and the adapter's
 * notifyDataSetChanged, which calls refresh on every page; putState sends the current Prefs state
 * back. The tab icons live in the static imageResId array, which the colors methods rewrite from
 * Prefs and getPageTitle reads. Route sharing goes doSocialShare, then onActivityResult, then
 * shareRoute, and image sharing goes through the chooser, then onActivityResult. Every request
 * sends op, password and ulogin, and logs a copy of them without the password.
 */
package com.meldatra.movistarmoto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.entity.HistoricInfo;
import com.meldatra.movistarmoto.entity.MyRouteInfo;
import com.meldatra.movistarmoto.lateralMenu.ContentFragment;
import com.meldatra.movistarmoto.lateralMenu.InfoActivity;
import com.meldatra.movistarmoto.lateralMenu.Mapfre.MapfreActivity;
import com.meldatra.movistarmoto.lateralMenu.MotoActivity;
import com.meldatra.movistarmoto.lateralMenu.Settings;
import com.meldatra.movistarmoto.lateralMenu.SupportMessage;
import com.meldatra.movistarmoto.principalMenu.MainFragment;
import com.meldatra.movistarmoto.principalMenu.MapaFragment;
import com.meldatra.movistarmoto.principalMenu.NavigationFragment;
import com.meldatra.movistarmoto.principalMenu.PadlockFragment;
import com.meldatra.movistarmoto.principalMenu.TelematicsFragment;
import com.meldatra.movistarmoto.principalMenu.RouteFragment;
import com.meldatra.movistarmoto.principalMenu.ZentinellFragment;
import com.meldatra.movistarmoto.principalMenu.route.MyRoutes;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.CustomViewPager;
import com.meldatra.movistarmoto.utils.JsonHelper;
import com.meldatra.movistarmoto.utils.Logger;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The type Navigation activity.
 */
public class NavigationActivity extends AppCompatActivity {
    /**
     * Request code for the camera-or-gallery chooser that openFileChooser and
     * onRequestPermissionsResult start. onActivityResult matches it to decode the captured or
     * picked image, write it out as a PNG and open a share chooser.
     */
    private final static int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Request code for the app picker that doSocialShare starts. A result with this code either
     * leads to shareRoute with the chosen app or, when nothing was chosen, to putState.
     */
    private static final int REQUEST_CODE_MY_PICK = 0;
    /**
     * Absolute path of the file created as camera output just before a chooser opens.
     * onActivityResult decodes the photo from this path and writes the re-encoded PNG back into
     * it. It stays null until a file has been created, and each new chooser replaces it.
     */
    private String photoPath;
    /**
     * TAG para el log.
     */
    public static final String TAG = "NavigationActivity";
    /**
     * The constant imageResId (icons top bar).
     */
    public static int[] imageResId = {
            R.drawable.homewhite,
            R.drawable.lockwhites,
            R.drawable.routwhites,
            R.drawable.mapwhites,
            R.drawable.telematicswhites,
            R.drawable.zentinellwhites};
    /**
     * Variables.
     */
    private DrawerLayout drawerLayout;
    /**
     * Drawer menu. getState shows, retitles or hides its fifth item (index 4) depending on the
     * insurance value in the response.
     */
    private NavigationView navigationView;
    /**
     * Public so that other code can reach the pager. Its adapter is the ViewPagerAdapter built in
     * setupViewPager, whose notifyDataSetChanged refreshes every page.
     */
    public CustomViewPager viewPager;
    /**
     * Shared preferences object taken from the Application. It holds the credentials sent with
     * every request and the state values that getState writes and the tabs and pages read.
     */
    private Prefs prefs;
    /**
     * Text put into EXTRA_TEXT of the image share intents in onActivityResult. It starts as an
     * empty string.
     */
    private String url = "";
    /**
     * Movement word chosen by padlockStates. It is kept between calls, so a movement value other
     * than 0 or 1 reuses the previous word, which is null before the first 0 or 1.
     */
    private String padlockState;
    /**
     * Status line whose text and colour are written by padlockStates and alarmStates.
     */
    private TextView info;
    /**
     * Button that fetches the history and opens it. Its click listener is attached in onResume,
     * not here.
     */
    private ImageButton historicButton;

    /**
     * Called when the activity is first created. This is as good a place as any to read your
     * intent extras and initialize your activity. Always call super.onCreate(Bundle) first.
     *
     * @param savedInstanceState If the activity is being re-initialized
     *                           after previously being shut down then this Bundle
     *                           contains the data it most recently supplied in
     *                           onSaveInstanceState(Bundle). Otherwise it is null.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The base onCreate must run before setContentView and before any view is looked up.
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate:");

        /* Dibujar el contenido detrás de la barra de estado */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only on Lollipop and later, the layout is drawn underneath the status bar while
            // keeping stable insets. changeStatusBarColor then paints that bar so the content
            // behind it stays readable.
            View decorView = getWindow().getDecorView();
            // Stable layout extended under the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(R.layout.activity_navigation);
        // prefs must be set before getState and the Crashlytics call below, because both read the
        // stored credentials from it.
        prefs = getCache();
        // Tags crash reports with the stored mobile number as the user id.
        FirebaseCrashlytics.getInstance().setUserId(prefs.getNumberMobile());
        drawerLayout = findViewById(R.id.drawer);
        // The request is sent now, but its response arrives later on the main thread, after
        // onCreate has set navigationView and viewPager, which the handler uses. onStart follows
        // onCreate and calls getState again, so a fresh launch posts two getState requests.
        getState();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be the action bar so that setDisplayHomeAsUpEnabled and the drawer
        // toggle below have a home icon to draw on.
        setSupportActionBar(toolbar);
        /* Toolbar */
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        navigationView = findViewById(R.id.navigation_view);
        // Each known drawer item closes the drawer, starts its own screen and returns false, so
        // the item is not left highlighted. An unknown id only shows a toast.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.moto:
                        startActivity(new Intent(getApplication(), MotoActivity.class));
                        return false;

                    case R.id.help:
                        startActivity(new Intent(getApplication(), InfoActivity.class));
                        return false;

                    case R.id.support:
                        startActivity(new Intent(getApplication(), SupportMessage.class));
                        return false;

                    case R.id.profile:
                        startActivity(new Intent(getApplication(), ContentFragment.class));
                        return false;

                    case R.id.settings:
                        startActivity(new Intent(getApplication(), Settings.class));
                        return false;

                    case R.id.insurance:
                        startActivity(new Intent(getApplication(), MapfreActivity.class));
                        return false;

                    default:
                        Toast.makeText(NavigationActivity.this, "Somethings Wrong", Toast.LENGTH_SHORT).show();
                        return false;
                }
            }
        });
        /* ViewPager */
        viewPager = findViewById(R.id.viewpagerNavigation);
        viewPager.setPagingEnabled(false);
        // The adapter has to be set before setupWithViewPager below, which takes the tab count and
        // the tab titles from it.
        setupViewPager();
        /* TabLayout */
        TabLayout tabLayout = findViewById(R.id.tabs);
        // One tab is created per adapter page, and each tab's text comes from getPageTitle. That
        // text is an icon span, so the tabs show icons only, and an indicator height of zero hides
        // the selection bar.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);
        /* ActionBarDrawerToggle */
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Registering the toggle as a drawer listener makes its icon follow the drawer. syncState
        // makes the icon match whether the drawer is currently open or closed.
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // The button is looked up here, but it only gets its listener in onResume, which always
        // runs after onCreate.
        historicButton = findViewById(R.id.imageButtonWar);
        info = findViewById(R.id.information);
        changeStatusBarColor();
        // The first icons come from Prefs values saved by earlier sessions, because getState's
        // response has not arrived yet at this point.
        images();
        Log.d(TAG, Boolean.toString(prefs.isVinculated()));
        Log.d(TAG, Boolean.toString(prefs.isInstallated()));
        Log.d(TAG, Boolean.toString(prefs.getTermsAccept()));
    }

    /**
     * After on create get Active context and initialize image view button for the alerts.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Stores this activity in a static field so that other classes can reach the activity
        // currently in front.
        Constants.currentActivity = this;
        // Resets ContentFragment's static flag every time this screen comes back to the
        // foreground.
        if (ContentFragment.flag) ContentFragment.flag = false;
        // A new listener is set on each resume and replaces the previous one, so a tap still
        // triggers only one getHistorical request.
        historicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHistorical();
            }
        });
        // Recomputes the icons because another screen may have changed the Prefs values meanwhile.
        // The tabs show the new icons only once their titles are rebuilt, for example after the
        // adapter's notifyDataSetChanged.
        images();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches the server state every time the activity becomes visible, including when the
        // user returns from a screen opened from the drawer.
        getState();
    }

    /**
     * @param newBase base newBase wrap
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated through this activity pass through
        // ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Metodo para el estado de la barrita de la aplicación
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The bar colour only takes effect when the window draws the system bar backgrounds
            // itself and the status bar is no longer translucent, which is why these two flag
            // changes come before setStatusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryAlpha));
        }
    }

    /**
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 2 does anything. Code 1 is used when onActivityResult asks for the
        // storage write permission, and in that case nothing resumes the interrupted share, so the
        // user has to start it again after granting.
        switch (requestCode) {
            case 1:
                break;
            case 2:
                // Only the first result is checked. When it is granted, this builds the same
                // chooser as openFileChooser: a gallery picker plus, when a camera file could be
                // created, a camera capture that writes into that file.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        /* Check for Camera Availability */
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = Utils.createImageFile(getApplicationContext());
                        } catch (IOException ex) {
                            Log.e(TAG, "Unable to create Image File", ex);
                        }
                        // Without an output file the camera entry is dropped, so the chooser
                        // offers only the gallery picker.
                        if (photoFile != null) {
                            photoPath = photoFile.getAbsolutePath();
                            // The camera app writes into the app's file through a FileProvider
                            // URI. The authority string must match the provider that the app
                            // declares, and the same string appears again in onActivityResult.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                                    "com.meldatra.movistarmoto.fileprovider", photoFile));
                        } else {
                            cameraIntent = null;
                        }
                    }
                    // GET_CONTENT limited to openable images is the chooser's main intent, so it
                    // is offered even when no camera entry exists.
                    final Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("image/*");
                    Intent[] intentArray;
                    if (cameraIntent != null) {
                        intentArray = new Intent[]{cameraIntent};
                    } else {
                        intentArray = new Intent[0];
                    }
                    // EXTRA_INITIAL_INTENTS adds the camera capture, when present, next to the
                    // gallery picker. The result comes back to onActivityResult under
                    // INPUT_FILE_REQUEST_CODE.
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
                } else Logger.v(this, TAG, "NO PERMISSION_GRANTED");
                break;
            default:
                break;
        }
    }

    /**
     * Abre el selector de imagen (cámara o galería) si hay permisos.
     */
    private void openFileChooser() {
        // Both storage write and camera are needed: the camera app writes into photoPath, and the
        // result handler rewrites that file.
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Continues only when both permissions are already granted. Otherwise the missing ones are
        // requested with code 5 and the method returns without opening anything, so the user must
        // trigger it again after granting.
        if (checkAndRequestPermissions(this, PERMISSIONS, 5)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = Utils.createImageFile(getApplicationContext());
                } catch (IOException ex) {
                    Log.e(TAG, "Unable to create Image File", ex);
                }
                if (photoFile != null) {
                    photoPath = photoFile.getAbsolutePath();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this,
                                    "com.meldatra.movistarmoto.fileprovider",
                                    photoFile));
                } else {
                    cameraIntent = null;
                }
            }

            final Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent[] intentArray;
            if (cameraIntent != null) {
                intentArray = new Intent[]{cameraIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
        }
    }

    /**
     * Check and request permissions boolean.
     *
     * @param context           Context
     * @param permissions       objects[]
     * @param requestCode       int
     * @return Boolean
     */
    public static boolean checkAndRequestPermissions(final Activity context, final String[] permissions, int requestCode) {
        // Collects every permission that is not yet granted and asks for all of them in a single
        // request. It returns true only when the list comes out empty; an empty input array also
        // returns true. For example, with camera granted and storage denied, only storage is
        // requested and the method returns false.
        int permissionResult = PackageManager.PERMISSION_GRANTED;
        final List<String> permissionsNeeded = new ArrayList<>();
        // Every permission is checked before anything is requested, so one dialog covers all the
        // missing ones.
        for (int i = 0; i < permissions.length; i++) {
            permissionResult = ContextCompat.checkSelfPermission(context, permissions[i]);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permissions[i]);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            // Below Marshmallow there is no runtime request, and the method still returns false
            // whenever a permission is reported as missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), requestCode);
            }
            return false;
        } else return true;
    }

    /**
     * Abre la pantalla de impago si corresponde.
     */
    public void defaulter() {
        // The value comes from app_expiration in getState. Since defaulter runs after every
        // successful getState and putState, a value of 1 opens DefaulterActivity again on each of
        // those calls.
        if (prefs.getIsPurchased() == 1) { // Es decir está en no page
            Intent intent = new Intent(this, DefaulterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Actualiza los iconos de las pestañas según el estado.
     */
    public void images() {
        // Rewrites only entries 1 to 3 of imageResId (padlock, route and map). The other three
        // entries keep the icons they were given at start-up.
        colorsStatepadlock();
        colorsRoute();
        colorsMap();
    }

    /**
     * Icono del candado.
     */
    public void colorsStatepadlock() {
        // Values 1, 2 and 3 pick the open, closed and alarm icons. Any other value leaves entry 1
        // as it was, which may be the initial white icon or one set by an earlier call.
        if (prefs.getStatepadLock() == 1) { // Candado abierto
            imageResId[1] = R.drawable.unlockkgreens;
        } else if (prefs.getStatepadLock() == 2) { // Candado cerrado
            imageResId[1] = R.drawable.lockkreds;
        } else if (prefs.getStatepadLock() == 3) { // Alarma
            imageResId[1] = R.drawable.warninggs;
        }
    }

    public void colorsRoute() {
        // Route state 0 shows the white icon and 1 the red one. Any other value leaves the current
        // icon unchanged.
        if (prefs.getStateRoute() == 0) {
            imageResId[2] = R.drawable.routwhites;
        } else if (prefs.getStateRoute() == 1) {
            imageResId[2] = R.drawable.routreds;
        }
    }

    public void colorsMap() {
        // Any positive map state shows the red icon and zero the white one. A negative value
        // leaves the icon unchanged.
        if (prefs.getStateMap() > 0) {
            imageResId[3] = R.drawable.mapreds;
        } else if (prefs.getStateMap() == 0) {
            imageResId[3] = R.drawable.mapwhites;
        }
    }

    /**
     * Shows the movement line unless the server sent a message in "text", which takes priority and
     * is shown in red. A movement value of 1 means moving and 0 means stopped.
     */
    public void padlockStates(int accelerometerMov) {
        // Añadir mensaje para daño físico.
        if (prefs.getText() == null || prefs.getText().equals("")) {
            if (accelerometerMov == 1) {
                padlockState = getString(R.string.movimiento);
            } else if (accelerometerMov == 0) {
                padlockState = getString(R.string.parada);
            }
            // Combines the movement word with the elapsed time from timeMove, giving text of the
            // form "Moto <word> (<Since> <elapsed>)".
            String padlock = String.format("Moto %s (%s)", padlockState, timeMove(prefs.getMovTs()));
            info.setText(padlock);
            info.setTextColor(getResources().getColor(R.color.colorGreyLight));
        } else {
            // Non-empty server text replaces the movement line completely, including its grey
            // colour.
            info.setText(prefs.getText());
            info.setTextColor(Color.parseColor("#FF0000"));
        }
    }

    /**
     * Value 1 shows the alarm-off text in the primary colour and 2 the alarm-on text in the accent
     * colour. Any other value leaves the status line untouched.
     */
    public void alarmStates(int alarm) {
        Log.v(TAG, "alarmState: estoy fuera");
        if (alarm == 1) {
            info.setText(getString(R.string.alarmoff));
            info.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (alarm == 2) {
            info.setText(getString(R.string.alarmoN));
            info.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * calcula tiempo desde la ultima condicion de movimiento hasta ahora
     *
     * @param ts de la ultima actualizacion del status
     * @return el tiempo que lleva desde ese movimiento
     */
    public String timeMove(long ts) {
        // Both timestamps come from getState (now_utc and mov_ts), so the difference is measured
        // on the server's clock rather than the device's. For example, now 1000 and ts 940 pass 60
        // to Utils.timeInfo, and the result is prefixed with the Since string.
        String timeInfo = Utils.timeInfo(prefs.getNowUtc() - ts);
        timeInfo = getString(R.string.Since) + " " + timeInfo;
        return timeInfo;
    }

    /**
     * Method firebase token.
     */
    public void recoverToken() {
        // The token is requested asynchronously and the callback runs when the task completes. On
        // failure it only logs, so the token is neither stored nor sent, and the next getState
        // that reports no push token tries again.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // The token is saved locally before it is sent, so it stays stored even if
                        // the updatePush request fails.
                        prefs.setPush(token);
                        /* WS update push */
                        updatePush(token);
                    }
                });
    }

    /**
     * Método: Obtiene el estado de los cambios.
     */
    public void getState() {
        // These three entries form the base of every request in this class; the server tells
        // requests apart only by op.
        Map<String, String> params = new HashMap<>();
        params.put("op", "getState");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        Log.v(TAG, "parametros:" + paramsForLog(params));
        final ProgressDialog pDialog = new ProgressDialog(getApplication());
        // POST to Constants.WS_IP with the parameters as a JSON body. Volley calls back on the
        // main thread, which is why the listeners can touch views directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    Log.v(TAG, "response:" + response);
                    // A response without a code, or with a null code, is ignored entirely: no
                    // Prefs are changed and no screen is opened.
                    if (response.has("code") && !response.isNull("code")) {
                        int code = response.getInt("code");
                        /* En caso de que todo vaya OK */
                        if (code == 0) {
                            /* PUSH */
                            if (response.has("push") && !response.isNull("push")) {
                                // recoverToken finishes asynchronously: it stores the token and
                                // then sends it with updatePush.
                                if (response.getString("push").equalsIgnoreCase("_NOPUSH_")) {
                                    /* Get token */
                                    recoverToken();
                                }
                            }
                            /* GSM */
                            if (response.has("data_gsm") && !response.isNull("data_gsm")) {
                                prefs.setGSMData(response.getInt("data_gsm"));
                            }
                            /* GPS */
                            if (response.has("data_gps") && !response.isNull("data_gps")) {
                                prefs.setGPSData(response.getInt("data_gps"));
                            }
                            /* Estado mapa */
                            if (response.has("state_map") && !response.isNull("state_map")) {
                                prefs.setStateMap(response.getInt("state_map"));
                            }
                            /* Timestamp de los datos */
                            if (response.has("data_ts") && !response.isNull("data_ts")) {
                                prefs.setDataTs(response.getLong("data_ts"));
                            }
                            /* Estado padLock */
                            if (response.has("state_padlock") && !response.isNull("state_padlock")) {
                                prefs.setStatePadLock(response.getInt("state_padlock"));
                            }
                            /* Angle */
                            if (response.has("data_angle") && !response.isNull("data_angle")) {
                                prefs.setDataAngle(response.getInt("data_angle"));
                            }
                            /* Insurance */
                            if (response.has("insurance") && !response.isNull("insurance")) {
                                prefs.setInsurance(response.getInt("insurance"));
                                // The stored insurance value is compared as 1 and 2. Value 1 shows
                                // the fifth drawer item with one title and 2 with another; any
                                // other value disables and hides the item.
                                if (prefs.getInsurance() == 1.0F) {
                                    navigationView.getMenu().getItem(4).setTitle(getString(R.string.insurance_mapfre));
                                    navigationView.getMenu().getItem(4).setEnabled(true);
                                    navigationView.getMenu().getItem(4).setVisible(true);
                                } else if (prefs.getInsurance() == 2.0F) {
                                    navigationView.getMenu().getItem(4).setTitle(getString(R.string.insurance_gen));
                                    navigationView.getMenu().getItem(4).setEnabled(true);
                                    navigationView.getMenu().getItem(4).setVisible(true);
                                } else {
                                    navigationView.getMenu().getItem(4).setEnabled(false);
                                    navigationView.getMenu().getItem(4).setVisible(false);
                                }
                            }
                            /* Estado e_bat */
                            if (response.has("data_ebat") && !response.isNull("data_ebat")) {
                                // The battery value is read as a double and narrowed to a float
                                // before it is stored.
                                prefs.setDataEbat((float) response.getDouble("data_ebat"));
                            }
                            /* State Route Map */
                            if (response.has("state_route") && !response.isNull("state_route")) {
                                prefs.setStateRoute(response.getInt("state_route"));
                            }
                            /* Estado State route only for UTC */
                            if (response.has("state_route_ts") && !response.isNull("state_route_ts")) {
                                prefs.setStateRouteTs(response.getLong("state_route_ts"));
                            }
                            /* State Zentinell */
                            if (response.has("state_zentinell") && !response.isNull("state_zentinell")) {
                                prefs.setStateZentinell(response.getInt("state_zentinell"));
                            }
                            /* Timestamp State Zentinell */
                            if (response.has("state_zentinell_ts") && !response.isNull("state_zentinell_ts")) {
                                prefs.setStateZentinellTs(response.getLong("state_zentinell_ts"));
                            }
                            /* Movement and TimeStamp */
                            if (response.has("mov") && !response.isNull("mov")) {
                                prefs.setMov(response.getInt("mov"));
                            }
                            if (response.has("mov_ts") && !response.isNull("mov_ts")) {
                                prefs.setMovTs(response.getInt("mov_ts"));
                            }
                            /* Get_now */
                            if (response.has("now_utc") && !response.isNull("now_utc")) {
                                prefs.setNowUtc(response.getInt("now_utc"));
                            }
                            if (response.has("state_padlock_alert") && !response.isNull("state_padlock_alert")) {
                                prefs.setPadlockAlert(response.getInt("state_padlock_alert"));
                            }
                            if (response.has("state_padlock_alert_ts") && !response.isNull("state_padlock_alert_ts")) {
                                prefs.setPadlockAlertTs(response.getLong("state_padlock_alert_ts"));
                            }
                            if (response.has("state_map") && !response.isNull("state_map")) {
                                prefs.setStateMap(response.getInt("state_map"));
                            }
                            if (response.has("text")) {
                                prefs.setText(response.getString("text"));
                            }
                            // app_expiration becomes the purchase flag that defaulter and
                            // onBackPressed read.
                            if (response.has("app_expiration") && !response.isNull("app_expiration")) {
                                prefs.setIsPurchased(response.getInt("app_expiration"));
                            }
                            if (response.has("developer") && !response.isNull("developer")) {
                                prefs.setDeveloper(response.getInt("developer"));
                            }
                            if (response.has("odometer") && !response.isNull("odometer")) {
                                // A non-zero odometer is divided by 1000 using integer division,
                                // so 12345 is stored as 12. Zero is stored unchanged.
                                if (response.getInt("odometer") != 0) {
                                    prefs.setOdometer(response.getInt("odometer") / 1000);
                                } else {
                                    prefs.setOdometer(response.getInt("odometer"));
                                }
                            }

                            // Check purchased
                            defaulter();
                            // Update tab icons
                            images();
                            // Notify changes to fragments
                            viewPager.getAdapter().notifyDataSetChanged();
                        } else if (code == -1) {
                            // Intent a baja si code == -1
                            Intent intent = new Intent(NavigationActivity.this, BajaActivity.class);
                            // Code -1 opens BajaActivity without changing any stored state.
                            startActivity(intent);
                        } else {
                            // Code 1 opens ExitActivity, and any code other than 0, -1 and 1 is
                            // ignored.
                            if (code == 1) {
                                // The static text is set before the activity starts so that
                                // ExitActivity can read it when it is created.
                                ExitActivity.txt = response.getString("text");
                                Intent i = new Intent(NavigationActivity.this, ExitActivity.class);
                                startActivity(i);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error only logs when the network is up. The no-internet dialog
                    // appears only when the device is offline and the activity is not finishing,
                    // because a dialog cannot be shown on a closing activity.
                    if (!NavigationActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                        if (!Utils.isNetworkAvailable(NavigationActivity.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.setMessage(R.string.no_internet);
                            AlertDialog alert = builder.create(); // Create the AlertDialog object and return it
                            alert.show();
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors follow the same rule as parse errors: log, and show the dialog
                // only when the device is offline.
                pDialog.hide();
                if (!NavigationActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    if (!Utils.isNetworkAvailable(NavigationActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setMessage(R.string.no_internet);

                        AlertDialog alert = builder.create(); // Create the AlertDialog object and return it
                        alert.show();
                    }
                }
            }
        });
        // Obtener singleton de la request y añadirla a la cola.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Update push.
     *
     * @param push the push
     */
    public void updatePush(String push) {
        // Sends the new push token to the server. In this class it is called only from
        // recoverToken, and its result is only logged.
        Map<String, String> params = new HashMap<>();
        params.put("op", "updatePush");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        params.put("push", push);
        Log.v(TAG, "parametros:" + paramsForLog(params));
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.v(TAG, "response:" + response);
                    if (response.has("code") && !response.isNull("code")) {
                        int code = response.getInt("code");
                        /*Si code = 0 todo va bien*/
                        if (code == 0) {
                            Log.v(TAG, "Code 0  ---- >  UPDATE PUSH CORRECT!");
                        }

                    }
                } catch (Exception e) {
                    if (NavigationActivity.this != null) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (NavigationActivity.this != null) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                }

            }
        });
        // Obtener singleton de la request y añadirla a la cola.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Get Hist, fecha, texto, estado.
     */
    public void getHistorical() {
        // Fetches the alert history, stores it in HistoricActivity's static list and opens that
        // screen.
        Map<String, String> params = new HashMap<>();
        params.put("op", "getHistorical");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        Log.v(TAG, "parametros:" + paramsForLog(params));
        final ProgressDialog pDialog = new ProgressDialog(getApplication());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    Log.v(TAG, "response:" + response);
                    if (response.has("code") && !response.isNull("code")) {
                        int code = response.getInt("code");
                        /*En el caso de que todo este correcto*/

                        if (code == 0) {
                            // HistoricActivity.myHist is replaced only when the code is 0 and a
                            // history array is present. Otherwise the list from a previous call is
                            // left in place.
                            if (response.has("historical") && !response.isNull("historical")) {
                                HistoricActivity.myHist = new ArrayList<>();
                                /*Con toda la información de la lista + objetos JSON resultantes*/
                                org.json.JSONArray jsArray = new org.json.JSONArray(response.get("historical").toString());
                                for (int i = jsArray.length() - 1; i >= 0; i--) {
                                    String element = jsArray.getString(i);
                                    JSONObject jsonobject = new JSONObject(element);
                                    // Each element needs text, ts and type. A missing key throws,
                                    // which is caught below, and then the history screen is not
                                    // opened.
                                    HistoricInfo item = new HistoricInfo(
                                            jsonobject.get("text").toString(),
                                            jsonobject.getLong("ts"),
                                            jsonobject.getInt("type"));
                                    HistoricActivity.myHist.add(item);
                                    // The list is sorted again after every add, comparing the
                                    // decimal strings of the timestamps with the second argument
                                    // first, so it ends up in descending order. For example, ts
                                    // 1700 and 1650 give "1700" before "1650".
                                    Collections.sort(HistoricActivity.myHist, new Comparator<HistoricInfo>() {
                                        public int compare(HistoricInfo o1, HistoricInfo o2) {
                                            String order1 = String.valueOf(o2.getTs()).toUpperCase();
                                            String order2 = String.valueOf(o1.getTs()).toUpperCase();
                                            return order1.compareTo(order2);
                                        }
                                    });
                                }

                            }
                        } else if (code == -1) {
                            Utils.showAlert(NavigationActivity.this, response.getString("error"));
                        }
                        // The history screen opens whenever the response has a code, including
                        // after the error alert for -1, and then it shows whatever myHist
                        // currently holds.
                        Intent intent = new Intent(NavigationActivity.this, HistoricActivity.class);
                        startActivity(intent);

                        // Replaces the default transition with the up and down animators.
                        overridePendingTransition(R.animator.up, R.animator.down);
                    }
                } catch (Exception e) {
                    if (!NavigationActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                        if (!Utils.isNetworkAvailable(NavigationActivity.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.setMessage(R.string.no_internet);

                            AlertDialog alert = builder.create(); // Create the AlertDialog object and return it
                            alert.show();
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (!NavigationActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    if (!Utils.isNetworkAvailable(NavigationActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setMessage(R.string.no_internet);

                        AlertDialog alert = builder.create(); // Create the AlertDialog object and return it
                        alert.show();
                    }
                }
            }
        });
        // Obtener singleton de la request yañadirla a la cola.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Envía el estado actual de mapa, zentinell, ruta y candado.
     */
    public void putState() {
        // Sends the current map, route, padlock and sixth-tab states from Prefs to the server. It
        // is called from onActivityResult when a share ends without a chosen app.
        Map<String, Object> paramsUpdate = new HashMap<>();
        paramsUpdate.put("op", "putState");
        paramsUpdate.put("password", prefs.getPwdApp());
        paramsUpdate.put("ulogin", prefs.getNumberMobile());
        /* Parametros Estado Mapa, ZEMTINELL, candado, ETS */
        paramsUpdate.put("state_map", prefs.getStateMap());
        paramsUpdate.put("state_zentinell", prefs.getStateZentinell());
        paramsUpdate.put("state_route", prefs.getStateRoute());
        paramsUpdate.put("state_padlock", prefs.getStatepadLock());
        Log.v(TAG, "parametros:" + paramsForLog(paramsUpdate));
        // The dialog is built here but never shown; the handlers only call hide on it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(paramsUpdate), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    Log.v(TAG, "response:" + response);
                    if (response.has("code") && !response.isNull("code")) {
                        int code = response.getInt("code");
                        /* En caso de que todo vaya OK */
                        if (code == 0) {
                            // On success the local state is reapplied exactly as after getState:
                            // purchase check, tab icons, then a refresh of every page.
                            Log.v(TAG, "Todo correcto, code :" + code);
                            // Check purchased
                            defaulter();
                            // Update tab icons
                            images();
                            // Notify changes to fragments
                            viewPager.getAdapter().notifyDataSetChanged();
                        } else if (code == -1) {
                            Utils.showAlert(NavigationActivity.this, response.getString("error"));
                        }
                    }
                } catch (Exception e) {
                    if (!NavigationActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                        if (!Utils.isNetworkAvailable(NavigationActivity.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.setMessage(R.string.no_internet);

                            AlertDialog alert = builder.create(); // Create the AlertDialog object and return it
                            alert.show();
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (!NavigationActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    if (!Utils.isNetworkAvailable(NavigationActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setMessage(R.string.no_internet);

                        AlertDialog alert = builder.create(); // Create the AlertDialog object and return it
                        alert.show();
                    }
                }
            }
        });
        // Obtener singleton de la request y añadirla a la cola.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Método Obtiene las rutas guardadas (nombre, descripción, distancia, duración, ts)
     * con su id interno y abre la lista de rutas.
     */
    public void listSavedTracks() {
        // Fetches the saved routes, converts them into MyRouteInfo objects sorted newest first,
        // and opens MyRoutes with the list.
        Map<String, String> params = new HashMap<>();
        params.put("op", "listSavedTracks");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        Log.v(TAG, "parametros:" + paramsForLog(params));
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.v(TAG, "response:" + response);
                    if (response.has("code") && !response.isNull("code")) {
                        int code = response.getInt("code");
                        /*En el caso de que todo este correcto*/
                        if (code == 0) {
                            // A code of 0 without usertracks does nothing, so no screen opens.
                            if (response.has("usertracks") && !response.isNull("usertracks")) {
                                // Each track's value is a map of its fields. For example,
                                // {name=Ride, ts=1600, duration=60} becomes name→"Ride",
                                // ts→"1600", duration→"60".
                                Map<String, Object> stringObjectMap = JsonHelper.toMap(new JSONObject(response.get("usertracks").toString()));
                                List<MyRouteInfo> tracks = new ArrayList<>();
                                Map<String, String> trackFields = null;
                                // Each top-level key identifies one track and is stored as the
                                // route's rand; its value is the map of that track's fields.
                                for (String key : stringObjectMap.keySet()) {
                                    // primero se recuperan todas las props con un key y value: {key=value, ...}
                                    trackFields = new HashMap<>();
                                    for (Map.Entry<String, Object> part : ((Map<String, Object>) stringObjectMap.get(key)).entrySet()) {
                                        trackFields.put(part.getKey(), String.valueOf(part.getValue()));
                                    }
                                    // crear la ruta
                                    MyRouteInfo routeInfo = new MyRouteInfo();
                                    routeInfo.setRand(key);
                                    routeInfo.setName(trackFields.get("name"));
                                    routeInfo.setDescription(trackFields.get("description"));
                                    // Distance arrives in metres and is converted by
                                    // Utils.metresToKilometres.
                                    String routeDistance = Utils.metresToKilometres(trackFields.get("distance"));
                                    routeInfo.setDistance(routeDistance);
                                    // set info custom
                                    String infoText = Utils.getDateCurrentTimeZoneLess(Long.parseLong(trackFields.get("ts"))) + " \t/  " +
                                            Utils.metresToKilometres(trackFields.get("distance")) + " km \t/  " +
                                            Utils.secondsToHours(Long.parseLong(trackFields.get("duration")));
                                    // The info line joins the date, distance and duration with
                                    // tab-and-slash separators.
                                    routeInfo.setInfo(infoText);
                                    // A missing ts or duration makes Long.parseLong throw. The
                                    // catch below then only logs it, and MyRoutes is not opened.
                                    routeInfo.setTs(Long.parseLong(trackFields.get("ts")));
                                    routeInfo.setDuration(Utils.secondsToHours(Long.parseLong(trackFields.get("duration"))));
                                    // añadir la ruta a la lista, ordenada de más reciente a más antigua
                                    tracks.add(routeInfo);
                                    // getTs returns an object, so compareTo is called with the
                                    // right-hand route first, which puts larger timestamps first:
                                    // ts 1700 comes before 1600. The list is sorted after each
                                    // add, and the final sort decides the order.
                                    Collections.sort(tracks, new Comparator<MyRouteInfo>() {
                                        @Override
                                        public int compare(MyRouteInfo lhs, MyRouteInfo rhs) {
                                            return (rhs.getTs()).compareTo(lhs.getTs());
                                        }
                                    });
                                }
                                // pasar la lista de objetos de tipo MyRouteInfo a la nueva pantalla
                                Intent intent = new Intent(NavigationActivity.this, MyRoutes.class);
                                // The list is passed by serialization, so MyRouteInfo objects must
                                // be Serializable for putExtra to succeed.
                                intent.putExtra("intent_extra_routes", (Serializable) tracks);
                                startActivity(intent);
                            }
                        } else if (code == -1) {
                            Utils.showAlert(NavigationActivity.this, response.getString("error"));
                        }
                    }
                } catch (Exception e) {
                    if (!NavigationActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!NavigationActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                }
            }
        });
        // Obtener singleton de la request y añadirla a la cola.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Share route
     *
     * @param sendIntent envia el parametro de compartir ruta.
     */
    public void shareRoute(final Intent sendIntent) {
        // The share URL comes from the server; the intent passed in already names the app that the
        // user picked in doSocialShare.
        final Map<String, String> params = new HashMap<>();
        params.put("op", "shareRoute");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        Log.v(TAG, "parametros:" + paramsForLog(params));
        final ProgressDialog pDialog = new ProgressDialog(getApplicationContext());
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, Constants.WS_IP,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pDialog.hide();
                try {
                    Log.v(TAG, "response:" + response);
                    if (response.has("code") && !response.isNull("code")) {
                        int code = response.getInt("code");
                        if (code == 0) { // Si todo va Ok!
                            Log.v(TAG, "Todo correcto, code :" + code);
                            // A code 0 without a url throws here and is caught below, so the share
                            // does not start.
                            String shareUrl = response.getString("url");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Ruta compartida Jiro");
                            // The intent is started only after both extras are set, so the picked
                            // app receives the URL together with the fixed subject.
                            startActivity(sendIntent);
                            // Map state 1 marks the route as shared; onActivityResult calls
                            // putState only while this value is 0. The map icon turns red the next
                            // time images runs.
                            prefs.setStateMap(1);
                            viewPager.getAdapter().notifyDataSetChanged();
                        } else if (code == -1) {
                            Utils.showAlert(NavigationActivity.this, response.getString("error"));
                        }
                    }
                } catch (Exception e) {
                    if (!NavigationActivity.this.isFinishing()) {
                        Log.v(TAG, "Exception:" + e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (!NavigationActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                }
            }
        });
        // Obtener singleton de la request y añadirla a la cola.
        MySingleton.getInstance(this).addToRequestQueue(jsObjRequest);
    }

    /**
     * Cache de usuario
     */
    public Prefs getCache() {
        // Returns the single Prefs object kept by the Application, so this activity and every
        // other caller of getPrefs share the same state.
        return Application.getApp().getPrefs();
    }

    /**
     * Copia de los parametros para el log, sin la contraseña.
     */
    private static Map<String, Object> paramsForLog(Map<String, ?> params) {
        // A copy is made so that the map that is actually sent keeps its password. For example,
        // {op, password, ulogin} is logged as {op, ulogin}.
        Map<String, Object> copy = new HashMap<>(params);
        copy.remove("password");
        return copy;
    }

    /**
     * On back pressed
     */
    @Override
    public void onBackPressed() {
        // When the purchase flag is 0, Back sends the whole task to the background instead of
        // finishing this activity. Any other value keeps the default Back behaviour.
        if (prefs.getIsPurchased() == 0) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Social share: selector de app para compartir texto.
     */
    public void doSocialShare() {
        // Lists every app that accepts plain-text ACTION_SEND and lets the user pick one without
        // launching it yet.
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "App para compartir");
        PackageManager packManager = getPackageManager();
        List<ResolveInfo> resInfos = packManager.queryIntentActivities(shareIntent, 0);
        // With no matching app, nothing opens and onActivityResult is never called.
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfos) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String packageName = resolveInfo.activityInfo.packageName;
                // Each entry is tied to one package, so the intent returned from the picker
                // already targets the chosen app.
                intent.setPackage(packageName.toLowerCase());
                targetedShareIntents.add(intent);
            }
            Intent chooserIntent = new Intent();
            // ACTION_PICK_ACTIVITY returns the chosen intent instead of starting it.
            // onActivityResult receives it under REQUEST_CODE_MY_PICK and passes it to shareRoute,
            // which fetches the URL first.
            chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "App para compartir");
            chooserIntent.putExtra(Intent.EXTRA_INTENT, shareIntent);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[0]));
            startActivityForResult(chooserIntent, REQUEST_CODE_MY_PICK);
        }
    }

    /**
     * On activity result
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_MY_PICK:
                // A returned intent that names a component means an app was chosen, and that same
                // intent becomes the share intent in shareRoute.
                if (data != null && data.getComponent() != null && !TextUtils.isEmpty(data.getComponent().flattenToShortString())) {
                    String componentName = data.getComponent().flattenToShortString();
                    // Handle application share for register route.
                    if (componentName != null) {
                        shareRoute(data);
                    }
                } else {
                    // With no app chosen, the state is sent back with putState, but only while the
                    // map state is still 0.
                    if (prefs.getStateMap() == 0) putState();
                }
                break;
            case INPUT_FILE_REQUEST_CODE:
                // Results other than RESULT_OK fall through to the return without any action.
                if (resultCode == RESULT_OK) {
                    // No data URI means the camera wrote its photo into the EXTRA_OUTPUT file at
                    // photoPath.
                    if (data == null || data.getData() == null) {
                        if (photoPath != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            // A sample size above 1 makes the decoder return a smaller bitmap,
                            // which keeps memory use down for full-size photos.
                            options.inSampleSize = 7;
                            options.inPurgeable = true;
                            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
                            if (bitmap != null) {
                                // The photo's orientation is applied using the same file path
                                // before the image is re-encoded.
                                bitmap = Utils.setOrientation(bitmap, photoPath);
                                try {
                                    // The bitmap is encoded to a string and decoded back with
                                    // Utils.stringToBitmap before it is written out.
                                    String encodedImage = Utils.bitmapToString(bitmap);
                                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    int permsRequestCode = 1;
                                    // Without write permission, the permission is requested with
                                    // code 1 and this result is dropped;
                                    // onRequestPermissionsResult does nothing for code 1, so the
                                    // user has to share again.
                                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(this, perms, permsRequestCode);
                                    } else {
                                        try {
                                            Bitmap bmp = Utils.stringToBitmap(encodedImage);
                                            final File file = new File(photoPath);
                                            try {
                                                // Guardar el bitmap en el fichero
                                                OutputStream stream = new java.io.FileOutputStream(file);
                                                // PNG is lossless, so the quality value of 100 has
                                                // no effect. The PNG bytes overwrite the camera's
                                                // original file.
                                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                stream.flush();
                                                stream.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // The shared file is exposed through the same
                                            // FileProvider authority that was used when the camera
                                            // file was created.
                                            Uri contentUri = FileProvider.getUriForFile(this, "com.meldatra.movistarmoto.fileprovider", file);
                                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                                            sendIntent.setType("image/png");
                                            // Shows the system share chooser with the PNG as the
                                            // stream and url as the text.
                                            startActivity(Intent.createChooser(sendIntent, "Share with"));
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // A gallery pick is re-encoded into the file at photoPath, made when the
                        // chooser opened, or into a new one when no camera file was made then.
                        String filePath = data.getDataString();
                        Uri imageUri = data.getData();
                        if (filePath != null) {
                            Bitmap bitmap = null;
                            try {
                                // If loading fails, the exception is printed and bitmap stays
                                // null, which is then passed on to bitmapToString.
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String encodedImage = null;
                            try {
                                encodedImage = Utils.bitmapToString(bitmap);
                                try {
                                    encodedImage = Utils.bitmapToString(bitmap);
                                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    int permsRequestCode = 1;
                                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(this, perms, permsRequestCode);
                                    } else {
                                        try {
                                            Bitmap bmp = Utils.stringToBitmap(encodedImage);
                                            // Reuses the camera file from when the chooser opened,
                                            // or creates a new one when none was made then.
                                            final File file = photoPath != null ? new File(photoPath) : Utils.createImageFile(this);
                                            try {
                                                // Guardar el bitmap en el fichero
                                                OutputStream stream = new java.io.FileOutputStream(file);
                                                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                stream.flush();
                                                stream.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // From here on the gallery branch shares the image
                                            // exactly like the camera branch above.
                                            Uri contentUri = FileProvider.getUriForFile(this, "com.meldatra.movistarmoto.fileprovider", file);
                                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                                            sendIntent.setType("image/png");
                                            startActivity(Intent.createChooser(sendIntent, "Share with"));
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } catch (IOException e) {
                                Logger.v(this, TAG, "bitmapToString: IOException: " + e.getMessage());
                            }
                        }
                    }
                }
                // Other request codes reach neither case and produce no action.
                return;
        }
    }

    /**
     * Setup view pager.
     */
    private void setupViewPager() {
        // The order in which pages are added fixes their positions, and it must match imageResId:
        // home, padlock, route, map, telematics and the sixth page. The colors methods rewrite
        // only positions 1 to 3.
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, getSupportFragmentManager());
        adapter.addFragment(new MainFragment());
        adapter.addFragment(new PadlockFragment());
        adapter.addFragment(new RouteFragment());
        adapter.addFragment(new MapaFragment());
        adapter.addFragment(new TelematicsFragment());
        adapter.addFragment(new ZentinellFragment());
        viewPager.setAdapter(adapter);
        // With six pages, a limit of 5 keeps every page alive. refresh() then always reaches a
        // fragment whose view still exists, and switching tabs never tears a page down.
        viewPager.setOffscreenPageLimit(5);
    }

    /**
     * View Pager Adapter class.
     */
    public static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Context used only to load the tab drawables in getPageTitle.
         */
        Context ctx; // Global ctx for adapter
        /**
         * Holds the six page instances created once in setupViewPager. The same objects are
         * returned by getItem and refreshed by notifyDataSetChanged.
         */
        private final List<NavigationFragment> mFragments = new ArrayList<>();

        /**
         * The adapter is handed the activity's fragment manager, which hosts the page fragments.
         */
        ViewPagerAdapter(Context ctx, FragmentManager manager) {
            super(manager);
            this.ctx = ctx;
        }

        /**
         * Pages appear in the order they are added. No duplicate check is made.
         */
        void addFragment(NavigationFragment fragment) {
            mFragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end of the list returns null instead of throwing.
            if (mFragments.size() > position) {
                return (Fragment) mFragments.get(position);
            }
            return null;
        }

        /**
         * Is Method for recharge of fragment when modify a value of indicator
         *
         * @param object objetc
         * @return posición del fragment o POSITION_NONE
         */
        @Override
        public int getItemPosition(Object object) {
            // A page still in the list reports its current index, so the pager keeps it. An object
            // that is not in the list gets POSITION_NONE and is removed. With the fixed list,
            // notifyDataSetChanged never recreates pages.
            if (mFragments.contains(object)) {
                return mFragments.indexOf(object);
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The tab count equals the page count. getPageTitle needs a matching imageResId entry
            // for each position, and both hold six.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            Drawable d = ContextCompat.getDrawable(ctx, imageResId[position]);
            // An ImageSpan needs bounds on its drawable; here the icon is drawn at its intrinsic
            // size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // A single space carries the span from index 0 to 1, so the tab title is the icon
            // alone.
            SpannableString sb = new SpannableString(" ");
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }

        @Override
        public void notifyDataSetChanged() {
            // The base call runs first so that the pager re-checks positions and the tabs rebuild
            // their titles from imageResId. Then every page's refresh is called in list order, so
            // after getState or putState all six pages redraw from the new Prefs values.
            super.notifyDataSetChanged();
            for (NavigationFragment fragment : mFragments) {
                fragment.refresh();
            }
        }
    }
}
