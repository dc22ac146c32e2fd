/*
 * Builds the motorcycle details form. It reads the brand list saved in Prefs as a JSON object,
 * turns each key/value pair into a BrandBiker, sorts the brands by name and feeds them to a
 * spinner whose extra last entry serves as a hint. Selecting a brand stores its name in Prefs at
 * once and keeps its code in brandSelect. The "next" menu item runs registerUser, which checks the
 * required fields, writes the motorcycle data to Prefs and opens AccidenteActivity.
 */
package com.meldatra.movistarmoto.register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.entity.BrandBiker;
import com.meldatra.movistarmoto.utils.JsonHelper;
import com.meldatra.movistarmoto.utils.Prefs;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class RegisterMotoActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    public static final String TAG = "RegisterMotoActivity";

    private ProgressDialog pDialog;

    private Spinner spinnerManufacturer;

    /**
     * Backing list shared with the spinner adapter: the sorted brands followed by one hint entry,
     * which must stay last because the adapter hides the final element.
     */
    private ArrayList<BrandBiker> arrBrands = new ArrayList<BrandBiker>();

    /**
     * Code of the chosen brand; it stays null until a brand is selected, and registerUser treats
     * null as a missing field.
     */
    private String brandSelect;

    private EditText model;
    private EditText color;
    private EditText plate;
    private EditText anyo;
    private EditText name;
    private Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_moto);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.register));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = Application.getApp().getPrefs();

        model = findViewById(R.id.moto_model);
        color = findViewById(R.id.moto_color);
        plate = findViewById(R.id.moto_plate);
        anyo = findViewById(R.id.moto_anyo);
        name = findViewById(R.id.moto_name);
        spinnerManufacturer = findViewById(R.id.moto_manufacturer);

        // Raw JSON object text saved by the IMEI check step; when it is absent, the spinner holds
        // only the hint.
        String brandList = prefs.getBrandBikers();

        if (brandList != null) {
            Map<String, Object> brandsMap = new HashMap<>();

            try {
                JSONObject brandsJson = new JSONObject(brandList);
                brandsMap = JsonHelper.toMap(brandsJson);
                // The TreeMap puts keys in natural string order, but the list is sorted again by
                // name below, so the final order is by name.
                Map<String, Object> map_sorted = new TreeMap<>(brandsMap);
                brandsMap = map_sorted;

                if (brandsMap.size() > 0) {
                    for (Iterator<String> iter = brandsMap.keySet().iterator(); iter.hasNext(); ) {
                        String key = iter.next();
                        // Each value is cast to String, so a non-string value throws
                        // ClassCastException and ends up in the catch below.
                        BrandBiker brand = new BrandBiker((String) brandsMap.get(key), key);
                        arrBrands.add(brand);
                    }
                    Collections.sort(arrBrands, new Comparator<BrandBiker>() {
                        @Override
                        public int compare(final BrandBiker object1, final BrandBiker object2) {
                            return object1.getName().compareTo(object2.getName());
                        }
                    });
                }
            } catch (Exception e) {
                // Parsing failures are only logged; any brands already added stay in the list, and
                // the hint is still appended after this block.
                Log.i(TAG, "Exception:" + e.getMessage());
            }
        }

        // Last entry acts as the spinner's hint and is hidden from the count
        String hint = getString(R.string.moto_manufacturer);
        BrandBiker hintBrand = new BrandBiker();
        hintBrand.setName(hint);
        arrBrands.add(hintBrand);

        ListBrandsAdapter brandsAdapter = new ListBrandsAdapter(this, arrBrands);
        spinnerManufacturer.setAdapter(brandsAdapter);
        // With three brands the list holds four entries and getCount returns 3, so selecting index
        // 3 points at the hint and the spinner opens showing the hint rather than a brand.
        spinnerManufacturer.setSelection(brandsAdapter.getCount());
        spinnerManufacturer.setOnItemSelectedListener(this);

        changeStatusBarColor();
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
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (parent.getId() == R.id.moto_manufacturer) {
            // Sets the shown view's left padding to 12 pixels and its text size; the cast assumes
            // the row view itself is a TextView.
            v.setPadding(12, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
            ((TextView) v).setTextSize(18);
            BrandBiker brand = (BrandBiker) parent.getItemAtPosition(position);
            // The brand name is saved on every selection, while the code is only persisted when
            // registerUser succeeds.
            prefs.setMotoBrand(brand.getName());
            brandSelect = brand.getCode();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Adapter that exposes all but the last list element, which is used only as hint text.
     */
    private class ListBrandsAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<BrandBiker> arrBrands;

        private ListBrandsAdapter(Context context, ArrayList<BrandBiker> arrBrands) {
            this.context = context;
            this.arrBrands = arrBrands;
        }

        public int getCount() {
            // Subtracting one hides the hint entry; the list always holds at least that entry, so
            // the count is never negative.
            return arrBrands.size() - 1;
        }

        public BrandBiker getItem(int position) {
            return arrBrands.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0; selection works through positions and items, not ids.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.item_country, parent, false);
            TextView main_text = view.findViewById(R.id.country);
            // A position equal to getCount is the hidden hint slot, drawn as empty text with the
            // hint entry's name as the hint.
            if (position == getCount()) {
                main_text.setText("");
                main_text.setHint(getItem(getCount()).getName());
            } else {
                main_text.setText(arrBrands.get(position).getName());
            }
            return view;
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
            registerUser();
            return true;
        } else if(id==android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void registerUser(){
        // Color, model, plate, year and brand are required; the name field may be left empty.
        if(color.getText().toString().equalsIgnoreCase("")||model.getText().toString().equalsIgnoreCase("")
                ||plate.getText().toString().equalsIgnoreCase("")||anyo.getText().toString().equalsIgnoreCase("")||brandSelect==null){
            Toast.makeText(this,"Datos obligatorios", Toast.LENGTH_LONG).show();
        } else {
            // Integer.parseInt needs both the brand code and the year text to be decimal integers,
            // otherwise it throws NumberFormatException.
            prefs.setMotoManufact(Integer.parseInt(brandSelect));
            prefs.setMotoModel(model.getText().toString());
            prefs.setMotoColor(color.getText().toString());
            prefs.setMotoPlate(plate.getText().toString());
            prefs.setMotoAnyo(Integer.parseInt(anyo.getText().toString()));
            if (name.getText() == null){
                prefs.setMotoName(" ");
            }else{
                prefs.setMotoName(name.getText().toString());
            }
            // This activity is not finished, so going back from AccidenteActivity returns to the
            // filled form.
            startActivity(new Intent(this, AccidenteActivity.class));
        }
    }
}
