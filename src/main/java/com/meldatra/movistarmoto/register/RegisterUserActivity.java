/*
 * Collects the user's nick, name, surname, email, birth date and gender. onCreate builds the
 * gender spinner from the JSON sex list in Prefs, keeping arrSex and the adapter at the same
 * positions. registerUser validates the form, stores the values in Prefs and moves on to the bike
 * step. Nothing is sent to the server here.
 */
package com.meldatra.movistarmoto.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.entity.Sex;
import com.meldatra.movistarmoto.utils.JsonHelper;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * User registration form. "next" stores the user data in Prefs, where createUser reads it, and
 * opens RegisterMotoActivity. Genders come from the "sex" list saved by RegisterOwaActivity.
 */
public class RegisterUserActivity extends AppCompatActivity {

    public static final String TAG = "RegisterUserActivity";
    private EditText nick, name, surname, mail, birth;
    private Spinner gender;
    /**
     * This list runs parallel to the adapter: arrSex.get(i) is the entry shown at spinner position
     * i, which registerUser relies on to find the gender code.
     */
    private ArrayList<Sex> arrSex = new ArrayList<>();
    private Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.register));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = Application.getApp().getPrefs();

        nick = findViewById(R.id.nick);
        name = findViewById(R.id.name);
        surname = findViewById(R.id.surname);
        mail = findViewById(R.id.email);
        birth = findViewById(R.id.birth);
        gender = findViewById(R.id.gender);

        // Keys are sex codes, values the labels per language, e.g. {"1": {"es_ES": "Hombre", ...}}.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item) {
            // With two genders the adapter holds three items but reports two, so the drop-down
            // lists positions 0 and 1 only.
            @Override
            public int getCount() {
                // The last entry is the hint and is not offered.
                return super.getCount() - 1;
            }
        };
        String sexList = prefs.getSex();
        // Without a saved list the spinner holds only the hint, and registerUser then always ends
        // with the obligatory-fields message.
        if (sexList != null) {
            try {
                Map<String, Object> sexMap = JsonHelper.toMap(new JSONObject(sexList));
                // The TreeMap sorts the codes as strings, so the order is stable between runs:
                // "10" would come before "2".
                for (String key : new TreeMap<>(sexMap).keySet()) {
                    // The cast holds because JsonHelper turns each nested object into a HashMap.
                    // Any failure here is caught below and ends the loop.
                    Sex sex = new Sex(key, new HashMap<>((Map<String, Object>) sexMap.get(key)));
                    arrSex.add(sex);
                    adapter.add(sex.getSex(prefs.getUserLanguage()));
                }
            } catch (Exception e) {
                Log.i(TAG, "Exception:" + e.getMessage());
            }
        }
        adapter.add(getString(R.string.register_user_gender));
        gender.setAdapter(adapter);
        // This selects position getCount(), one past the visible items, which is the hidden hint,
        // so the spinner starts out showing the hint text. With two genders that is position 2.
        gender.setSelection(adapter.getCount());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.next) {
            registerUser();
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void registerUser() {
        // The nick is the only optional field. The birth date is typed as dd/mm/yyyy.
        Long birthTs = null;
        try {
            // The date is read in the device's time zone and divided by 1000 to get epoch seconds,
            // so "01/01/2000" becomes that midnight. Text that does not parse leaves birthTs null.
            birthTs = new SimpleDateFormat("dd/MM/yyyy").parse(birth.getText().toString()).getTime() / 1000;
        } catch (ParseException e) {
            Log.i(TAG, "ParseException:" + e.getMessage());
        }
        int position = gender.getSelectedItemPosition();
        if (name.getText().toString().equalsIgnoreCase("") || surname.getText().toString().equalsIgnoreCase("")
                || mail.getText().toString().equalsIgnoreCase("") || birthTs == null || position < 0 || position >= arrSex.size()) {
            Toast.makeText(this, getString(R.string.obligatory), Toast.LENGTH_LONG).show();
        } else if (!AccidenteActivity.checkEmail(mail.getText().toString())) {
            Utils.showAlert(this, getString(R.string.email_fail));
        } else {
            prefs.setNick(nick.getText().toString());
            prefs.setName(name.getText().toString());
            prefs.setSurname(surname.getText().toString());
            prefs.setEmail(mail.getText().toString());
            prefs.setBirth(birthTs);
            // The code string from the sex list becomes the stored int. Integer.parseInt throws on
            // a code that is not an integer.
            prefs.setGender(Integer.parseInt(arrSex.get(position).getCode()));
            // This screen stays on the stack, so back from the bike step returns to the filled
            // form.
            startActivity(new Intent(this, RegisterMotoActivity.class));
        }
    }
}
