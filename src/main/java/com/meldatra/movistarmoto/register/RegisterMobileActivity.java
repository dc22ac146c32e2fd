/*
 * Runs the phone-number registration screen: the user picks a language and a country, types a
 * number, and the next menu item sends an initVinculation request to the web service. onCreate
 * fills two spinners that each hide their last adapter entry and show it as a hint. It also loads
 * and sorts the country list from the CountryCodes.json asset and asks for READ_PHONE_STATE, so
 * that onRequestPermissionsResult can preselect the country from the SIM. The chosen dial code is
 * kept in prefs through setCountry, and the language in langSelected, lang and country;
 * registerMobile reads them back when next is tapped. The Volley response decides which screen
 * opens next, after the number, language and key are stored in prefs.
 */
package com.meldatra.movistarmoto.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.VinculationActivity;
import com.meldatra.movistarmoto.entity.CountryCode;
import com.meldatra.movistarmoto.installation.InstallationActivity;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Installation;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both spinners itself; onItemSelected tells them apart by the parent view id.
 */
public class RegisterMobileActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    public static final String TAG = "RegisterMobileActivity";
    private EditText mobile, countryCode;
    private Spinner spinnerCountries, spinnerLanguage;
    /**
     * Language tag sent as the language parameter and stored on success, either "es_ES" or
     * "en_US". It stays empty when the device language is neither es nor en and the user has not
     * picked one, which makes registerMobile refuse to continue.
     */
    private String langSelected = "";
    /**
     * Parsed country entries sorted by display name, plus hint entries appended at the end that
     * have only a name and a null code. The country adapter holds this same list, so later appends
     * change what the spinner shows.
     */
    private ArrayList<CountryCode> arrCountryCodes = new ArrayList<>();
    /**
     * Set by buscarCode on a match and by the country spinner on each selection.
     */
    private CountryCode countrySelected = new CountryCode();
    /**
     * Dial code followed by the typed number, built in registerMobile.
     */
    private String userMobile = "";
    /**
     * Installation identifier read in registerMobile; its hash is sent as the request key.
     */
    protected String installationId;
    private Utils utils;
    private Prefs prefs;
    /**
     * Language and region used to build the Locale applied when next is tapped; preset from the
     * device language in onCreate and overwritten by the language spinner.
     */
    String lang = "";
    String country = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.register));

        // The chosen dial code is kept in prefs rather than in a field, so registerMobile reads it
        // back from prefs.
        prefs = Application.getApp().getPrefs();
        utils = new Utils(this);
        changeStatusBarColor();


        mobile = findViewById(R.id.mobile);
        countryCode = findViewById(R.id.country_code);
        spinnerLanguage = findViewById(R.id.select_languaje);


        // The adapter receives three entries, the last of which is only a hint. getCount hides it
        // from the dropdown, while getView still renders it when the spinner's selection points
        // one past the visible range.
        ArrayAdapter<String> lang_adapter = new ArrayAdapter<String>(RegisterMobileActivity.this, android.R.layout.simple_spinner_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // With two visible items getCount is 2, so position 2 is the hidden third entry;
                // getItem is not overridden and still returns it for the hint text.
                if (position == getCount()) {
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount() - 1; // you dont display last item. It is used as hint.
            }
        };
        lang_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The device language decides both the preset values and the hint text. For es or en the
        // hint repeats that language's name, so the spinner opens showing the preset choice; any
        // other language leaves langSelected, lang and country empty.
        String idioma = Locale.getDefault().getLanguage();
        if (idioma.equals("es")) {
            lang_adapter.add(getString(R.string.Spanish));
            lang_adapter.add(getString(R.string.English));
            lang_adapter.add(getString(R.string.Spanish)); //This is the text that will be displayed as hint.
            langSelected = "es_ES";
            lang = "es";
            country = "ES";
        } else if (idioma.equals("en")) {
            lang_adapter.add(getString(R.string.Spanish));
            lang_adapter.add(getString(R.string.English));
            lang_adapter.add(getString(R.string.English)); //This is the text that will be displayed as hint.
            langSelected = "en_US";
            lang = "en";
            country = "US";
        } else {
            lang_adapter.add(getString(R.string.Spanish));
            lang_adapter.add(getString(R.string.English));
            lang_adapter.add(getString(R.string.select_language)); //This is the text that will be displayed as hint.
        }

        spinnerLanguage.setAdapter(lang_adapter);
        // Selecting index getCount, here 2, points at the hidden entry so the hint shows instead
        // of a real item; onItemSelected changes nothing for this position.
        spinnerLanguage.setSelection(lang_adapter.getCount()); //display hint
        spinnerLanguage.setOnItemSelectedListener(this);


        spinnerCountries = findViewById(R.id.select_country);

        try {
            // Any JSONException jumps to the catch, skipping the sort and the permission request;
            // entries added before the failure stay, and the hint entry below is still appended.
            JSONArray jsonArray = new JSONArray(Utils.loadJSONFromAsset(this, "CountryCodes.json"));

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CountryCode countryCode = new CountryCode();
                countryCode.setName(jsonObject.getString("name"));
                countryCode.setName_en(jsonObject.getString("name_en"));
                countryCode.setDial_code(jsonObject.getString("dial_code"));
                countryCode.setCode(jsonObject.getString("code"));

                arrCountryCodes.add(countryCode);
            }
            // Sorting uses the English names when the device language is English and the name
            // field otherwise, matching what getView and buscarPais show. String.compareTo orders
            // by character code, so it is case-sensitive.
            if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                Log.i("idioma elegido", TAG + Locale.getDefault().getLanguage());
                Collections.sort(arrCountryCodes, new Comparator<CountryCode>() {
                    @Override
                    public int compare(CountryCode o1, CountryCode o2) {
                        return o1.getName_en().compareTo(o2.getName_en());

                    }
                });
            } else {
                Log.i("idioma elegidoSpanish", TAG + Locale.getDefault().getLanguage());
                Collections.sort(arrCountryCodes, new Comparator<CountryCode>() {
                    @Override
                    public int compare(CountryCode o1, CountryCode o2) {
                        return o1.getName().compareTo(o2.getName());

                    }
                });
            }


            // Requested only when not yet granted, and the answer arrives later in
            // onRequestPermissionsResult with request code 1, after onCreate has appended the hint
            // entry. When the permission is already granted, no SIM lookup happens.
            if (ActivityCompat.checkSelfPermission(RegisterMobileActivity.this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(RegisterMobileActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Last entry is used as the hint of the country spinner
        CountryCode country = new CountryCode();
        country.setName(getString(R.string.pais));
        arrCountryCodes.add(country);

        countryCode.setText("");
        // The adapter keeps a reference to arrCountryCodes itself, not a copy, so the entry
        // appended in onRequestPermissionsResult becomes its new hidden last item.
        ListCountryAdapter adapter_country = new ListCountryAdapter(this, arrCountryCodes);
        spinnerCountries.setAdapter(adapter_country);
        // getCount is size minus one, so this selects the hint. For example, with 200 countries
        // the list has 201 entries, getCount is 200, and position 200 is the hint.
        spinnerCountries.setSelection(adapter_country.getCount());
        spinnerCountries.setOnItemSelectedListener(this);

        // Cleared on each creation, so phone_imei is sent empty unless the permission result
        // stores an identifier below API 29.
        prefs.setDeviceImei("");

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wrapping the base context makes view inflation for this activity go through ViewPump.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the request made in onCreate; a denial or an empty result leaves
        // the country unset and the hint showing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // An empty ISO code means no SIM country is known, and the appended entry then
                // just repeats the generic country hint.
                String simCountryIso = tm.getSimCountryIso().toUpperCase();
                Log.i("country", simCountryIso);
                CountryCode country = new CountryCode();
                if (simCountryIso.equals("")) {
                    country.setName(getString(R.string.pais));
                } else {
                    country.setName(buscarPais(simCountryIso));
                }
                // Appending a code-less entry makes it the new last item, which the adapter hides
                // and renders as the hint. The hint therefore reads the SIM country's name, while
                // the field and prefs get that country's dial code.
                arrCountryCodes.add(country);
                // buscarCode returns an empty string when nothing matches, which empties the field
                // and stores an empty country, so registerMobile still refuses until the user
                // picks a country.
                countryCode.setText(buscarCode(simCountryIso));

                prefs.setCountry(buscarCode(simCountryIso));

                // The adapter's count grew by one with the append, so this moves the selection
                // onto the new hint entry.
                spinnerCountries.setSelection(spinnerCountries.getAdapter().getCount());
                // From API 29 getDeviceId throws for apps that target it, as this one does.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(RegisterMobileActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    prefs.setDeviceImei(tm.getDeviceId());
                }

            }
        }
    }

    /**
     * A status bar color only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
     * translucent status cleared, and the call exists from API 21.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryAlpha));
        }
    }

    /**
     * Linear scan for an ISO code that skips entries with a null code (the hints). The last match
     * wins, and the name is the English one or the name field depending on the device language.
     * Returns an empty string when nothing matches.
     */
    public String buscarPais(String codigoPais) {
        String pais = "";
        for (int i = 0; i < arrCountryCodes.size(); i++) {
            if (arrCountryCodes.get(i).getCode() != null) {
                if (arrCountryCodes.get(i).getCode().equals(codigoPais)) {
                    if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()))
                        pais = arrCountryCodes.get(i).getName_en();
                    else pais = arrCountryCodes.get(i).getName();
                }
            }
        }
        return pais;
    }

    /**
     * Same scan as buscarPais, but returns the dial code and stores the matched entry in
     * countrySelected. A null or unmatched code returns an empty string and leaves countrySelected
     * unchanged.
     */
    public String buscarCode(String codigoPais) {
        String code = "";
        for (int i = 0; i < arrCountryCodes.size(); i++) {
            if (arrCountryCodes.get(i).getCode() != null) {
                if (codigoPais != null) {
                    if (arrCountryCodes.get(i).getCode().equals(codigoPais)) {
                        countrySelected = arrCountryCodes.get(i);
                        code = arrCountryCodes.get(i).getDial_code();
                    }
                }

            }
        }
        return code;
    }

    /**
     * One listener serves both spinners; the view passed in is the selected row, and it is
     * restyled on each selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.select_languaje) {
            view.setPadding(12, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            ((TextView) view).setTextSize(18);

            // lang and country are preset with the device language (es or en) and set again by
            // these two cases; onOptionsItemSelected builds its Locale from them.
            switch (position) {
                // Positions 0 and 1 are Spanish and English; the hidden hint position 2 matches no
                // case and keeps the preset values.
                case 0:
                    langSelected = "es_ES";
                    lang = "es";
                    country = "ES";
                    break;
                case 1:
                    langSelected = "en_US";
                    lang = "en";
                    country = "US";
                    break;
            }

        } else if (parent.getId() == R.id.select_country) {
            view.setPadding(12, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            ((TextView) view).setTextSize(18);

            // Hint entries only have a name, so their null code keeps a hint selection from
            // overwriting the dial code in the field and in prefs.
            countrySelected = (CountryCode) parent.getItemAtPosition(position);
            if (countrySelected.getCode() != null) {
                countryCode.setText(countrySelected.getDial_code());
                prefs.setCountry(countrySelected.getDial_code());
            }

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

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
            // lang and country are both empty when the device language is neither es nor en and
            // nothing was picked. The locale is applied before registerMobile validates, so it
            // changes even when registration is refused.
            Locale locale = new Locale(lang, country);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updates the resources of the current base context, so strings loaded from them
            // afterwards, such as the toasts and alerts in registerMobile, follow the new locale.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            registerMobile();
            return true;
        } else if (id == android.R.id.home) {
            // The home button routes to onBackPressed, which does nothing here, so it does not
            // leave the screen either.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private void registerMobile() {
        // Three values must be present: a typed number, a language tag, and a dial code stored in
        // prefs by the country spinner or the SIM lookup. Otherwise a toast asks for the missing
        // fields.
        if (mobile.getText().toString().equalsIgnoreCase("") || langSelected.equalsIgnoreCase("") || (prefs.getCountry() == null) || (prefs.getCountry().equalsIgnoreCase(""))) {
            Toast toast = Toast.makeText(RegisterMobileActivity.this, getString(R.string.camp), Toast.LENGTH_LONG);
            toast.show();
        } else {
            if (Utils.checkPhoneNumber(mobile.getText().toString())) {
                // The stored dial code is prefixed directly to the digits; for a dial code of +34
                // and input 600111222, the login becomes +34600111222.
                userMobile = prefs.getCountry() + mobile.getText().toString();
                Log.i(TAG, "userMobile: " + userMobile);
                if (Utils.isNetworkAvailable(this)) {
                    installationId = Installation.id(this);
                    Log.i(TAG, "installationId: " + installationId);
                    // Stores whatever the country code field shows, which the spinner and the SIM
                    // lookup fill with the same dial code as prefs.getCountry.
                    prefs.setCountryCode(countryCode.getText().toString());
                    // The key sent to the server is derived from the installation id by
                    // Utils.ReverseMD5Hash, and initVinculation also stores it with prefs.setKey
                    // on success.
                    initVinculation(userMobile, Utils.ReverseMD5Hash(installationId));
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    alertDialogBuilder.setMessage(R.string.no_internet);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            } else {
                Toast toast = Toast.makeText(RegisterMobileActivity.this, getString(R.string.phone_invalid), Toast.LENGTH_LONG);
                toast.show();
            }
        }

    }

    /**
     * Web service that the system will use to initiate the vinculation process
     */
    public void initVinculation(final String mobile, final String uid) {

        // Builds the request body from device and locale details and posts it with Volley. Results
        // come back on the listeners below, and nothing is stored until the server answers with
        // code 0 or 1.
        TimeZone tz = TimeZone.getDefault();


        Log.v(TAG, "phonelocale:" + Locale.getDefault().toString());

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("op", "initVinculation");
        params.put("ulogin", mobile);
        // Empty unless onRequestPermissionsResult stored an identifier, since onCreate clears it.
        params.put("phone_imei", prefs.getDeviceImei());
        params.put("key", uid);
        params.put("app_id", 2);
        params.put("app_version", "1.0");
        // Taken from the default locale, which onOptionsItemSelected has just replaced with lang
        // and country.
        params.put("phone_locale", Locale.getDefault().toString());
        params.put("phone_model", Build.MODEL);
        params.put("os_id", "1");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("timezone", tz.getID());
        params.put("language", langSelected);

        Log.v(TAG, "parametros:" + params);
        final ProgressDialog pDialog = new ProgressDialog(this);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.WS_IP, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();

                        try {
                            Log.v(TAG, "response:" + response);
                            // A response without code, or with a null code, falls through
                            // silently: no prefs change, no navigation and no alert.
                            if (response.has("code") && !response.isNull("code")) {

                                int code = response.getInt("code");
                                // Code 0 saves the number, language and key. The vinculation
                                // screen then opens, unless prefs already marks this device as
                                // vinculated, in which case installation opens instead.
                                if (code == 0) {
                                    prefs.setNumberMobile(mobile);
                                    prefs.setUserLanguage(langSelected);
                                    prefs.setKey(uid);

                                    if (!prefs.isVinculated()) {
                                        Intent intent = new Intent(getApplication(), VinculationActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getApplication(), InstallationActivity.class);
                                        startActivity(intent);
                                    }
                                } else if (code == 1) {
                                    // Code 1 saves the same three values but continues to
                                    // RegisterOwaActivity.
                                    prefs.setNumberMobile(mobile);
                                    prefs.setUserLanguage(langSelected);
                                    prefs.setKey(uid);
                                    Intent intent = new Intent(getApplication(), RegisterOwaActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Any other code shows the server's error text. A missing
                                    // error field throws and lands in the catch below, which shows
                                    // the generic connection message.
                                    String error = response.getString("error");
                                    Utils.showAlert(RegisterMobileActivity.this, error);
                                }
                            }
                        } catch (Exception e) {
                            // Alerts are shown only while the activity is not finishing, since the
                            // response can arrive after the screen is closing.
                            if (RegisterMobileActivity.this != null && !RegisterMobileActivity.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(RegisterMobileActivity.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (RegisterMobileActivity.this != null && !RegisterMobileActivity.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    // Network state is checked again at failure time, to choose between the
                    // no-internet dialog and the generic Volley error alert.
                    if (!Utils.isNetworkAvailable(RegisterMobileActivity.this)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegisterMobileActivity.this);
                        alertDialogBuilder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertDialogBuilder.setMessage(R.string.no_internet);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        Utils.showAlert(RegisterMobileActivity.this, getString(R.string.volley_error));
                    }
                }
            }
        });

        /**
         * Singleton Volley request
         */
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjRequest);

    }

    /**
     * Spinner adapter over the shared country list, whose last entry is a hint: getCount hides it,
     * and getView renders it as hint text when the selection points at it.
     */
    private class ListCountryAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<CountryCode> arrCountryCode = new ArrayList<>();

        private ListCountryAdapter(Context context, ArrayList<CountryCode> arrCountryCode) {
            this.context = context;
            this.arrCountryCode = arrCountryCode;
        }

        @Override
        public int getCount() {
            // onCreate always appends the hint entry before building the adapter, so this is never
            // below 0.
            return arrCountryCode.size() - 1;
        }

        @Override
        public CountryCode getItem(int position) {
            // Not limited to getCount, so getItem(getCount()) still reaches the hint entry.
            return arrCountryCode.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so selections must be read by position, as onItemSelected
            // does.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.item_country, parent, false);

            TextView country = view.findViewById(R.id.country);
            // Position getCount is the hidden hint; its name goes in as hint text, with the text
            // itself left empty.
            if (i == getCount()) {
                country.setText("");
                country.setHint(getItem(getCount()).getName()); //"Hint to be displayed"
            } else {
                // Real rows use the English name when the device language is English, matching the
                // sort order chosen in onCreate.
                if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                    country.setText(arrCountryCode.get(i).getName_en());
                } else country.setText(arrCountryCode.get(i).getName());
            }
            return view;
        }
    }


}
