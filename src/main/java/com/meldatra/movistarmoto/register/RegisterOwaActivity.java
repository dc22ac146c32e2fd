/*
 * Collects a device IMEI, typed into a field or read from a barcode with the ZXing camera view,
 * and validates it against the web service before moving on to TermsActivity. Starting a scan
 * swaps the whole content view for the scanner, sets isCamera and schedules a 15-second Timer. The
 * timeout message through handler, a decoded barcode or the back key then calls refreshView, which
 * restores the form layout and binds its views again. goNext posts the IMEI with Volley. On code 0
 * it stores the IMEI plus optional brand, relationship and sex data in Prefs, and the brand data
 * later fills the manufacturer spinner.
 */
package com.meldatra.movistarmoto.register;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.URLSpanNoUnderline;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

public class RegisterOwaActivity extends AppCompatActivity {

    public static final String TAG = "RegisterOwaActivity";

    /**
     * Request code used to match the camera permission answer in onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA = 1;
    /**
     * Created once in onCreate and reused for each scan; its camera is stopped before the form
     * layout is shown again.
     */
    private ZXingScannerView scannerView;
    private EditText imei1;
    /**
     * IMEI last sent to the server; copied from imei1 in goNext and saved to Prefs only after a
     * code 0 reply.
     */
    private String imeiDev = "";
    private Prefs prefs;
    private TextView txt;
    private Button okbutton;
    private Button scanbutton;
    /**
     * Scan timeout; a new Timer is made for each scan and cancelled when a result arrives or back
     * is pressed.
     */
    private Timer timer;
    /**
     * True while the scanner view is on screen; onBackPressed uses it to choose between leaving
     * the scanner and leaving the activity.
     */
    private boolean isCamera = false;
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_owa);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.register));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = Application.getApp().getPrefs();
        utils= new Utils(RegisterOwaActivity.this);

        scannerView= new ZXingScannerView(RegisterOwaActivity.this);

        imei1 = findViewById(R.id.imei1);
        txt = findViewById(R.id.textLink);
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        // Each URLSpan is swapped for a URLSpanNoUnderline with the same URL and range, so links
        // stay clickable without an underline.
        Spannable spans = (Spannable) txt.getText();
        for (URLSpan span : spans.getSpans(0, spans.length(), URLSpan.class)) {
            final int start = spans.getSpanStart(span);
            final int end = spans.getSpanEnd(span);
            spans.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spans.setSpan(span, start, end, 0);
        }
        txt.setText(spans);

        changeStatusBarColor();
    }

    public void scanCode(View view){

        // With permission already held the scan starts at once; otherwise, on API 23 and later,
        // permission is requested and the scan starts from onRequestPermissionsResult. Below API
        // 23 the else branch does nothing.
        if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            scannerView.setResultHandler(new ZXingScannerResultHandler());

            setContentView(scannerView);

            scannerView.startCamera();

            isCamera=true;

            // The TimerTask runs on the Timer's own thread, so it only posts message 1 to handler,
            // which does the view work on the main thread.
            timer= new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.obtainMessage(1).sendToTarget();
                }
            }, 15000);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Toast.makeText(this, "Camera permission needed", Toast.LENGTH_SHORT).show();
            }
            requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    public void okButton(View view) {
        goNext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground.
        scannerView.stopCamera();
        isCamera=false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryAlpha));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.next) {
            goNext();
            return true;
        } else if(id==android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void goNext(){
        // Only emptiness is checked here; the server decides whether the IMEI is valid.
        if(!imei1.getText().toString().equalsIgnoreCase("")){
            imeiDev=imei1.getText().toString();
            checkImei();
        } else{
            Toast.makeText(RegisterOwaActivity.this,getString(R.string.camp), Toast.LENGTH_LONG).show();
        }
    }

    public void checkImei() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", "checkIMEIpassword");
        params.put("imei", imeiDev);
        Log.v(TAG, "parametros:" + params);
        // A dialog is created per request and dismissed in both the success and the error
        // listener.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, Constants.WS_IP, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.dismiss();
                        try {
                            Log.v(TAG, "response:" + response);
                            // A reply without a code field only closes the dialog and leaves the
                            // user on the form.
                            if (response.has("code") && !response.isNull("code")) {
                                int code = response.getInt("code");
                                if (code == 0) {
                                    // Each of the three values is stored as JSON text only when
                                    // present and non-null; otherwise the earlier Prefs value is
                                    // left as it was.
                                    prefs.setImeiOwa(imeiDev);
                                    if (response.has("bikebrand") && !response.isNull("bikebrand")) {
                                        prefs.setBrandBikers(response.get("bikebrand").toString());
                                    }
                                    if (response.has("relationship") && !response.isNull("relationship")) {
                                        prefs.setRelationship(response.get("relationship").toString());
                                    }
                                    if (response.has("sex") && !response.isNull("sex")) {
                                        prefs.setSex(response.get("sex").toString());
                                    }
                                    Intent intent = new Intent(getApplication(), TermsActivity.class);
                                    startActivity(intent);
                                } else {
                                    // A non-zero code shows the server's text and switches the
                                    // form back to scan mode by disabling OK and enabling scan.
                                    Utils.showAlert(RegisterOwaActivity.this,response.getString("text"));
                                    setOkButtonDisabled();
                                }
                            }
                        } catch (Exception e) {
                            // Parsing errors, such as a missing text field on a non-zero code, end
                            // here with a generic alert, shown only while the activity is not
                            // finishing.
                            if (RegisterOwaActivity.this!=null&&!RegisterOwaActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(RegisterOwaActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        if (RegisterOwaActivity.this!=null&&!RegisterOwaActivity.this.isFinishing()) {
                            Log.v(TAG, "VolleyError:" + error.getMessage());
                            Utils.showAlert(RegisterOwaActivity.this, getString(R.string.volley_error));
                        }
                    }
                }
        );
        // The request goes on the shared Volley queue, and its listeners run on the main thread
        // when it completes.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsObjRequest);
	}

    // Luhn check digit over the first 14 digits of an IMEI
    private int getCheckDigit(String code){
        int checknum=0;
        for(int i=13;i>=0;i--){
            int digit=Integer.valueOf(code.substring(i, i + 1));
            if(i%2!=0) digit=sumUpDigits(digit);
            checknum +=digit;
        }
        return (9 * checknum) % 10;
    }

    private int sumUpDigits(int digits){
        int sum = 0;
        digits *= 2;
        while (digits > 0) {
            sum += digits % 10;
            digits /= 10;
        }
        return sum;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scannerView.setResultHandler(new ZXingScannerResultHandler());

                setContentView(scannerView);

                scannerView.startCamera();

                isCamera=true;

                timer= new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }, 15000);
            } else {
                Toast.makeText(this, "Permission was not granted", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //Create a handler instance
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mesg) {
            // Only the scan timeout sends messages here: it closes the scanner, restores the form
            // and shows the scan_case_0 message.
            refreshView();
            Toast.makeText(RegisterOwaActivity.this, R.string.scan_case_0, Toast.LENGTH_LONG).show();
        }
    };

    class ZXingScannerResultHandler implements ZXingScannerView.ResultHandler  {
        @Override
        public void handleResult(Result result) {

            //cacelTimer
            timer.cancel();
            // Cancelling first stops the 15-second task from later tearing down the form a second
            // time.
            timer.purge();

            //refreshView
            refreshView();

            //get message
            String message = getString(R.string.scan_case_1);

            // Only CODE_93 and CODE_128 barcodes are accepted; any other format leaves the field
            // unchanged and shows the scan_case_1 message.
            if (result.getBarcodeFormat() == BarcodeFormat.CODE_93 || result.getBarcodeFormat() == BarcodeFormat.CODE_128) {
                message = getString(R.string.scan_case_4)+" "+result.getText();
                // refreshView has already run, so imei1 here is the new form's field; setting it
                // before the refresh would write into the discarded view.
                imei1.setText(result.getText());
                setOkButtonEnabled();
            }

            //Show message
            Toast.makeText(RegisterOwaActivity.this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // While scanning, back stops the timer and returns to the form instead of closing the
        // activity.
        if(isCamera){
            timer.cancel();
            timer.purge();
            refreshView();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * setContentView replaces the whole view tree, so the toolbar, imei1 and link text must be
     * looked up and configured again; any text typed before the scan is lost.
     */
    public void refreshView(){

        //Stop scanning
        scannerView.stopCamera();
        isCamera=false;

        //Load main layout
        setContentView(R.layout.activity_register_owa);

        //Load Toolbar and ActionBar logic
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.register));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Define variables
        imei1 = findViewById(R.id.imei1);
        txt = findViewById(R.id.textLink);
        txt.setMovementMethod(LinkMovementMethod.getInstance());

        //Replace link spans with non-underlined ones
        Spannable spans = (Spannable) txt.getText();
        for (URLSpan span : spans.getSpans(0, spans.length(), URLSpan.class)) {
            final int start = spans.getSpanStart(span);
            final int end = spans.getSpanEnd(span);
            spans.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spans.setSpan(span, start, end, 0);
        }
        txt.setText(spans);

        //Set Status Bar Color
        changeStatusBarColor();
    }

    /**
     * Buttons are looked up on each call because refreshView replaces the views; OK and scan are
     * always set to opposite states.
     */
    public void setOkButtonEnabled(){
        okbutton = findViewById(R.id.okButton);
        scanbutton = findViewById(R.id.scannButton);
        okbutton.setClickable(true);
        okbutton.setEnabled(true);
        scanbutton.setEnabled(false);
        scanbutton.setClickable(false);
    }

    /**
     * Used after a rejected IMEI, so the OK button stays inactive until a later scan enables it
     * again.
     */
    public void setOkButtonDisabled(){
        okbutton = findViewById(R.id.okButton);
        scanbutton = findViewById(R.id.scannButton);
        okbutton.setClickable(false);
        okbutton.setEnabled(false);
        scanbutton.setEnabled(true);
        scanbutton.setClickable(true);
    }
}
