/*
 * A registration screen that collects a name, surname, relationship, country dial code and mobile
 * number for up to three contacts, stores them in Prefs, then opens VinculationActivity. onCreate
 * builds two lookup lists for each contact block: relationships parsed from a JSON string kept in
 * Prefs, and countries read from the CountryCodes.json asset. Each list ends in a placeholder item
 * that the adapters leave out of the dropdown and show only as a hint. onItemSelected records the
 * chosen relationship code for each block and, when a real country is picked, copies its dial code
 * into that block's field and into Prefs. The Next menu action reads every field and the three
 * relationship codes and saves them.
 */
package com.meldatra.movistarmoto.register;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.VinculationActivity;
import com.meldatra.movistarmoto.entity.CountryCode;
import com.meldatra.movistarmoto.entity.Relationship;
import com.meldatra.movistarmoto.utils.JsonHelper;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for all six spinners and tells them apart by the parent's view id
 * in onItemSelected.
 */
public class ZentinellActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private EditText name;
    private EditText code_country;
    private EditText number_mobile;
    private EditText surname;
    private EditText surname2;
    private EditText surname3;
    private EditText name2;
    private EditText name3;
    private EditText code_country2;
    private EditText number_mobile2;
    private EditText code_country3;
    private EditText number_mobile3;
    private Spinner spinnerRelation;
    private Spinner spinnerRelation2;
    private Spinner spinnerRelation3;
    private Spinner spinnerCountries;
    private Spinner spinnerCountries2;
    private Spinner spinnerCountries3;
    /**
     * The last country picked in each block starts as an empty CountryCode and is replaced by the
     * spinner's item on each selection.
     */
    private CountryCode countrySelected = new CountryCode();
    private CountryCode countrySelected2 = new CountryCode();
    private CountryCode countrySelected3 = new CountryCode();
    /**
     * There is one relationship list per spinner; the lists share the parsed Relationship objects,
     * but each gets its own placeholder appended at the end.
     */
    private ArrayList<Relationship> aRel = new ArrayList<>();
    private Prefs prefs;
    /**
     * There is one country list per spinner; all three hold the same CountryCode objects and the
     * same trailing placeholder.
     */
    private ArrayList<CountryCode> arrCountryCodes = new ArrayList<>();
    private ArrayList<Relationship> aRel2 = new ArrayList<>();
    private ArrayList<CountryCode> arrCountryCodes2 = new ArrayList<>();
    private ArrayList<Relationship> aRel3 = new ArrayList<>();
    private ArrayList<CountryCode> arrCountryCodes3 = new ArrayList<>();
    /**
     * The relationship code chosen in each block is saved through Integer.parseInt. The second and
     * third start at "0", the placeholder's code; the first is set only by onItemSelected.
     */
    private String relationSelect;
    private String relationSelect2 = "0";
    private String relationSelect3 = "0";
    private ImageButton add;
    private LinearLayout zen2;
    private LinearLayout zen3;
    private static final int CONTACT_PICKER_RESULT = 1;
    Cursor contactsCursor;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    public static final String TAG = "ZentinellActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zentinell);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed by setSupportActionBar.
        getSupportActionBar().setTitle(getString(R.string.register));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = Application.getApp().getPrefs();

        /**
         * Recuperamos las referencias de los campos de la vista
         */
        name = findViewById(R.id.name);
        surname = findViewById(R.id.surname);
        code_country = findViewById(R.id.code_country);
        // The first dial-code field is filled from the stored country here, and again at the end
        // of onCreate together with the other two.
        code_country.setText(prefs.getCountry());
        number_mobile = findViewById(R.id.mobile);

        name2 = findViewById(R.id.name2);
        surname2 = findViewById(R.id.surname2);
        code_country2 = findViewById(R.id.code_country2);

        number_mobile2 = findViewById(R.id.mobile2);

        name3 = findViewById(R.id.name3);
        surname3 = findViewById(R.id.surname3);
        code_country3 = findViewById(R.id.code_country3);

        number_mobile3 = findViewById(R.id.mobile3);

        spinnerRelation = findViewById(R.id.relation);
        spinnerRelation2 = findViewById(R.id.relation2);
        spinnerRelation3 = findViewById(R.id.relation3);

        add = findViewById(R.id.imageButtonAdd);
        // The second and third contact blocks are shown together when the add button set up in
        // onResume is pressed.
        zen2 = findViewById(R.id.layoutZentinell2);
        zen3 = findViewById(R.id.layoutZentinell3);

        /**
         * Recuperamos el json con la relacion de contactos
         */
        String jsonRelac = prefs.getRelationship();

        // When no relationship JSON is stored, each list ends up holding only the placeholder
        // added below.
        if(jsonRelac != null){
            Map<String, Object> relationsMap = new HashMap<>();

            try {
                relationsMap = JsonHelper.toMap(new JSONObject(jsonRelac));
                if(relationsMap.size() > 0){

                    // Each key becomes a relationship code, and its value supplies one label per
                    // language key read back through getRelationship.
                    for (String key : relationsMap.keySet()) {
                        TreeMap<String, Object> labels = new TreeMap<>();
                        // The value's text is read as {key=label, key=label}: the first and last
                        // characters are dropped, the rest is split on commas, and each entry is
                        // split on '='. For example, {es=Padre, en=Father} gives es to Padre and
                        // en to Father after trimming. An entry without '=' throws inside the try
                        // and ends the loop.
                        String stringhash = relationsMap.get(key).toString();
                        String[] entries = stringhash.substring(1,stringhash.length()-1).split(",");
                        for(String entry: entries){
                            String[] split = entry.split("=");
                            labels.put(split[0].trim(), split[1].trim());
                        }

                        Relationship rel = new Relationship(key, labels);

                        // The same Relationship object goes into all three lists.
                        aRel.add(rel);
                        aRel2.add(rel);
                        aRel3.add(rel);
                    }

                    // Each list is sorted by its label in the user's language before its
                    // placeholder is appended, so the placeholder stays last.
                    Collections.sort(aRel, new Comparator<Relationship>() {
                        @Override
                        public int compare(Relationship o1, Relationship o2) {
                            return o1.getRelationship(prefs.getUserLanguage()).compareTo(o2.getRelationship(prefs.getUserLanguage()));
                        }
                    });
                    Collections.sort(aRel2, new Comparator<Relationship>() {
                        @Override
                        public int compare(Relationship o1, Relationship o2) {
                            return o1.getRelationship(prefs.getUserLanguage()).compareTo(o2.getRelationship(prefs.getUserLanguage()));
                        }
                    });
                    Collections.sort(aRel3, new Comparator<Relationship>() {
                        @Override
                        public int compare(Relationship o1, Relationship o2) {
                            return o1.getRelationship(prefs.getUserLanguage()).compareTo(o2.getRelationship(prefs.getUserLanguage()));
                        }
                    });

                }
            } catch (Exception e) {
                Log.i("ZentinelActivity", "Exception:" + e.getMessage());
            }
        }

        /**
         * Añadimos un item por defecto
         */
        Relationship rel = new Relationship();
        rel.addHashMap(prefs.getUserLanguage(), getString(R.string.relation));
        rel.setCode("0");
        aRel.add(rel);

        Relationship rel2 = new Relationship();
        rel2.addHashMap(prefs.getUserLanguage(), getString(R.string.relation));
        rel2.setCode("0");
        aRel2.add(rel2);

        Relationship rel3 = new Relationship();
        rel3.addHashMap(prefs.getUserLanguage(), getString(R.string.relation));
        rel3.setCode("0");
        aRel3.add(rel3);


        // This adapter exposes every relationship in its list except the last one, which serves as
        // the hint.
        class ListRelationAdapter extends BaseAdapter {

            private Context context;
            private ArrayList <Relationship> aRel = new ArrayList<>();

            ListRelationAdapter(Context context, ArrayList<Relationship> aRel) {
                this.context = context;
                this.aRel = aRel;
            }

            // El último item es el por defecto y solo se muestra como hint
            @Override
            public int getCount() {
                // Example: 5 parsed relationships plus the placeholder give a size of 6 and a
                // count of 5. The dropdown then shows indexes 0 to 4, and index 5 is reached only
                // through setSelection.
                return aRel.size()-1;
            }

            @Override
            public Relationship getItem(int position) {
                return aRel.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every item reports id 0; selections are read through getItemAtPosition instead.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new view is inflated on every call; convertView is not reused.
                convertView = inflater.inflate(R.layout.item_country, parent, false);

                TextView textView = convertView.findViewById(R.id.country);
                // Only the selected-item view asks for the hidden index, after
                // setSelection(getCount()). It is drawn with empty text and the placeholder's
                // label as its hint.
                if(position == getCount()) {
                    textView.setText("");
                    textView.setHint(getItem(getCount()).getRelationship(prefs.getUserLanguage()));
                }else{
                    textView.setText(aRel.get(position).getRelationship(prefs.getUserLanguage()));
                }
                return convertView;
            }
        }

        ListRelationAdapter listRelationAdapter = new ListRelationAdapter(this, aRel);
        spinnerRelation.setAdapter(listRelationAdapter);
        // Selecting index getCount() starts the spinner on the hidden placeholder, so the hint
        // shows until the user picks an entry.
        spinnerRelation.setSelection(listRelationAdapter.getCount());
        spinnerRelation.setOnItemSelectedListener(this);

        ListRelationAdapter listRelationAdapter2 = new ListRelationAdapter(this, aRel2);
        spinnerRelation2.setAdapter(listRelationAdapter2);
        spinnerRelation2.setSelection(listRelationAdapter2.getCount());
        spinnerRelation2.setOnItemSelectedListener(this);

        ListRelationAdapter listRelationAdapter3 = new ListRelationAdapter(this, aRel3);
        spinnerRelation3.setAdapter(listRelationAdapter3);
        spinnerRelation3.setSelection(listRelationAdapter3.getCount());
        spinnerRelation3.setOnItemSelectedListener(this);

        spinnerCountries = findViewById(R.id.countries);
        spinnerCountries2 = findViewById(R.id.countries2);
        spinnerCountries3 = findViewById(R.id.countries3);

        try {
            // Each CountryCode is shared by all three lists. A missing key in any asset entry
            // throws JSONException and stops the load at that entry.
            JSONArray jsonArray = new JSONArray(Utils.loadJSONFromAsset(this,"CountryCodes.json"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CountryCode countryCode = new CountryCode();
                countryCode.setName(jsonObject.getString("name"));
                countryCode.setName_en(jsonObject.getString("name_en"));
                countryCode.setDial_code(jsonObject.getString("dial_code"));
                countryCode.setCode(jsonObject.getString("code"));
                arrCountryCodes.add(countryCode);
                arrCountryCodes2.add(countryCode);
                arrCountryCodes3.add(countryCode);
            }

            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM's ISO country code is uppercased, for example "es" becomes "ES", to compare
            // against the code field of the asset entries.
            String countryCodeValue = tm.getSimCountryIso().toUpperCase();
            CountryCode countryCode = new CountryCode();

            // With no SIM country, the placeholder is labelled with the generic country string.
            // Otherwise it takes the localized name from buscarPais, which is empty when no entry
            // matches.
            if(countryCodeValue.equals("") || countryCodeValue == null){
                countryCode.setName(getString(R.string.pais));
            }else {
                countryCode.setName(buscarPais(countryCodeValue));
            }

            // The placeholder has no code, and onItemSelected relies on that to skip it. It is
            // added last so the adapters treat it as the hidden hint item.
            arrCountryCodes.add(countryCode);
            arrCountryCodes2.add(countryCode);
            arrCountryCodes3.add(countryCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        class ListCountryAdapter extends BaseAdapter {

            private Context context;
            private ArrayList <CountryCode> arrCountryCode = new ArrayList<>();

            private ListCountryAdapter(Context context, ArrayList<CountryCode> arrCountryCode) {
                this.context = context;
                this.arrCountryCode = arrCountryCode;
            }

            // El último item es el por defecto y solo se muestra como hint
            @Override
            public int getCount() {
                // As in the relationship adapter, the last element is kept out of the dropdown;
                // for example, 250 countries plus the placeholder give a count of 250.
                return arrCountryCode.size()-1;
            }

            @Override
            public CountryCode getItem(int position) {
                return arrCountryCode.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_country, parent, false);

                TextView textView = convertView.findViewById(R.id.country);
                if(position == getCount()) {
                    textView.setText("");
                    // The placeholder's name was already localized or set to the generic string in
                    // onCreate, so it is shown as it is.
                    textView.setHint(getItem(getCount()).getName());
                }else{
                    // An English device locale shows name_en; any other locale shows the name
                    // field.
                    if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                        textView.setText(arrCountryCode.get(position).getName_en());
                    } else {
                        textView.setText(arrCountryCode.get(position).getName());
                    }
                }
                return convertView;
            }
        }

        ListCountryAdapter listCountryAdapter = new ListCountryAdapter(this, arrCountryCodes);
        spinnerCountries.setAdapter(listCountryAdapter);
        // The spinner starts on the placeholder, whose null code keeps onItemSelected from
        // overwriting the dial code restored from Prefs.
        spinnerCountries.setSelection(listCountryAdapter.getCount());
        spinnerCountries.setOnItemSelectedListener(this);

        ListCountryAdapter listCountryAdapter2 = new ListCountryAdapter(this, arrCountryCodes2);
        spinnerCountries2.setAdapter(listCountryAdapter2);
        spinnerCountries2.setSelection(listCountryAdapter2.getCount());
        spinnerCountries2.setOnItemSelectedListener(this);

        ListCountryAdapter listCountryAdapter3 = new ListCountryAdapter(this, arrCountryCodes3);
        spinnerCountries3.setAdapter(listCountryAdapter3);
        spinnerCountries3.setSelection(listCountryAdapter3.getCount());
        spinnerCountries3.setOnItemSelectedListener(this);

        /**
         * Cambiamos el color de la barra de estado
         */
        changeStatusBarColor();

        // All three dial-code fields start from the single stored country, which any country
        // spinner overwrites when a real country is selected.
        code_country.setText(prefs.getCountry());
        code_country2.setText(prefs.getCountry());
        code_country3.setText(prefs.getCountry());




    }

    @Override
    public void onResume() {
        super.onResume();

        // The one add button reveals the second and third blocks together; registering on each
        // resume just replaces the previous listener.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zen2.setVisibility(View.VISIBLE);
                zen3.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context sends this activity's view inflation through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the name of the last country whose code equals codigo, in English for an English
     * locale and the default name otherwise. It returns an empty string when nothing matches, and
     * entries with a null code are skipped.
     */
    public String buscarPais(String codigo){
        String pais = "";
        for(int i = 0; i < arrCountryCodes.size(); i++){
            if(arrCountryCodes.get(i).getCode() != null && arrCountryCodes.get(i).getCode().equals(codigo)){
                if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                    pais = arrCountryCodes.get(i).getName_en();
                } else {
                    pais = arrCountryCodes.get(i).getName();
                }

            }
        }

        return pais;
    }

    /**
     * Método para cambiar el color de la barra de estado
     * */
    private void changeStatusBarColor() {
        // Status bar colouring needs API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and
        // FLAG_TRANSLUCENT_STATUS cleared for setStatusBarColor to take effect; older versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryAlpha));
        }
    }

    /**
     * Maps the first contact's stored relationship code back to its label in the user's language.
     * For example, a stored 3 matches the entry with code "3", and a stored 0 gives the
     * placeholder's label. It returns an empty string when no code matches.
     */
    public String buscarArray1(){
        String rel = "";
        for(int i = 0; i < aRel.size(); i++){
            if(aRel.get(i).getCode() != null && aRel.get(i).getCode().equals(String.valueOf(prefs.getZenRel1()))){
                rel = aRel.get(i).getRelationship(prefs.getUserLanguage());
            }
        }

        return rel;
    }

    /**
     * Performs the same lookup as buscarArray1, using the second contact's stored code over aRel2.
     */
    public String buscarArray2(){
        String rel = "";
        for(int i = 0; i < aRel2.size(); i++){
            if(aRel2.get(i).getCode() != null && aRel2.get(i).getCode().equals(String.valueOf(prefs.getZenRel2()))){
                rel = aRel2.get(i).getRelationship(prefs.getUserLanguage());
            }
        }

        return rel;
    }

    /**
     * Performs the same lookup as buscarArray1, using the third contact's stored code over aRel3.
     */
    public String buscarArray3(){
        String rel = "";
        for(int i = 0; i < aRel3.size(); i++){
            if(aRel3.get(i).getCode() != null && aRel3.get(i).getCode().equals(String.valueOf(prefs.getZenRel3()))){
                rel = aRel3.get(i).getRelationship(prefs.getUserLanguage());
            }
        }

        return rel;
    }


    /**
     * Each branch restyles the selected view with 12 pixels of left padding and 14sp text, relying
     * on the item layout's root being a TextView.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if(parent.getId() == R.id.relation){
            view.setPadding(12,view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
            ((TextView) view).setTextSize(14.0f);

            // Stores the picked relationship's code, which is "0" while the placeholder is shown.
            relationSelect  = ((Relationship)parent.getItemAtPosition(position)).getCode();

        } else if(parent.getId() == R.id.relation2){
            view.setPadding(12,view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
            ((TextView) view).setTextSize(14.0f);

            relationSelect2  = ((Relationship)parent.getItemAtPosition(position)).getCode();

        } else if(parent.getId() == R.id.relation3){
            view.setPadding(12,view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
            ((TextView) view).setTextSize(14.0f);

            relationSelect3  = ((Relationship)parent.getItemAtPosition(position)).getCode();

        }else if(parent.getId() == R.id.countries){

            view.setPadding(12,view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
            ((TextView) view).setTextSize(14.0f);

            // Only a real country has a code, so selecting the placeholder leaves the field and
            // Prefs unchanged. A real choice writes its dial code to this block's field and to the
            // single shared Prefs country, so the block changed last sets the stored default.
            countrySelected = (CountryCode) parent.getItemAtPosition(position);
            if(countrySelected.getCode() != null){
                code_country.setText(countrySelected.getDial_code());
                prefs.setCountry(countrySelected.getDial_code());
            }
        }else if(parent.getId() == R.id.countries2){

            view.setPadding(12,view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
            ((TextView) view).setTextSize(14.0f);

            countrySelected2 = (CountryCode) parent.getItemAtPosition(position);
            if(countrySelected2.getCode() != null){
                code_country2.setText(countrySelected2.getDial_code());
                prefs.setCountry(countrySelected2.getDial_code());
            }
        }else if(parent.getId() == R.id.countries3){

            view.setPadding(12,view.getPaddingTop(),view.getPaddingRight(),view.getPaddingBottom());
            ((TextView) view).setTextSize(14.0f);

            countrySelected3 = (CountryCode) parent.getItemAtPosition(position);
            if(countrySelected3.getCode() != null){
                code_country3.setText(countrySelected3.getDial_code());
                prefs.setCountry(countrySelected3.getDial_code());
            }
        }

    }

    /**
     * When nothing is selected, the previous selections and fields stay as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register, menu);
        // Returning true shows the register menu, which holds the Next action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Saves the three blocks as typed, with empty fields stored as empty strings. Relationship
        // codes go through Integer.parseInt, so a placeholder selection is saved as 0, and a
        // non-numeric code throws before VinculationActivity starts.
        if (id == R.id.next) {
            prefs.setZenName1(name.getText().toString());
            prefs.setZenSurname1(surname.getText().toString());
            prefs.setZenRel1(Integer.parseInt(relationSelect));
            prefs.setZenPhone1(number_mobile.getText().toString());
            // The saved dial code is the field's current text, which the user may have edited
            // after picking a country.
            prefs.setZenCountryCode1(code_country.getText().toString());
            Log.i("Zentinellactivity",code_country.getText().toString());
            prefs.setZenName2(name2.getText().toString());
            prefs.setZenSurname2(surname2.getText().toString());
            prefs.setZenRel2(Integer.parseInt(relationSelect2));
            prefs.setZenPhone2(number_mobile2.getText().toString());
            prefs.setZenCountryCode2(code_country2.getText().toString());
            prefs.setZenName3(name3.getText().toString());
            prefs.setZenSurname3(surname3.getText().toString());
            prefs.setZenRel3(Integer.parseInt(relationSelect3));
            prefs.setZenPhone3(number_mobile3.getText().toString());
            prefs.setZenCountryCode3(code_country3.getText().toString());

            Intent intent = new Intent(this,VinculationActivity.class);

            startActivity(intent);

            return true;
        }else if(id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
