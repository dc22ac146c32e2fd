/*
 * Shows and edits the rider's profile and motorbike details, keeping every value in the shared
 * Prefs store and syncing it with the web service at Constants.WS_IP. onCreate binds the views and
 * posts a loginMobile request; its response is copied into Prefs and onRefresh writes the fields.
 * onResume rebuilds the brand spinner from stored JSON, decodes the stored avatar and fills the
 * fields again. Tapping the avatar opens a camera-or-gallery chooser, and onActivityResult scales
 * the chosen image and stores it in Prefs as a base64 data URI. The Up arrow acts as save: it
 * copies the fields into Prefs and, when the email is valid, posts updateProfileUser and
 * putOdometer before leaving.
 */
package com.meldatra.movistarmoto.lateralMenu;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatra.movistarmoto.Application;
import com.meldatra.movistarmoto.R;
import com.meldatra.movistarmoto.entity.BrandBiker;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.JsonHelper;
import com.meldatra.movistarmoto.utils.Logger;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;
import com.meldatra.movistarmoto.ws.MySingleton;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContentFragment extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Request code for the image chooser; onActivityResult handles only this code and passes every
     * other code to the superclass.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private Toolbar myToolbar;
    private Prefs prefs;
    private CircleImageView avatar;
    private TextView mobile, imei;
    private EditText nick, user, surname, mail, model, color, year, matricula, odometer, motoName;
    private Spinner spinnerManufacturer;
    /**
     * Backs the brand spinner. onResume fills it with the stored brands sorted by name, then
     * appends one extra entry whose name is the current brand, used as the spinner hint; the
     * adapter hides that last entry from its count.
     */
    private ArrayList<BrandBiker> arrBrands = new ArrayList<BrandBiker>();
    /**
     * Code of the brand picked in the spinner, set by onItemSelected and parsed to an int when the
     * profile is saved from the Up arrow.
     */
    private String brandSelect = "";
    /**
     * Absolute path of the file the camera app is asked to write. onActivityResult decodes it when
     * the result carries no data URI.
     */
    private String photoPath;
    /**
     * Avatar as a data URI of the form "data:image/<extension>;base64,<data>", the same form
     * getRealAvatar strips when the screen resumes.
     */
    private String strAvatar;
    /**
     * Extension placed in the avatar data URI. It comes from the photo file name for camera shots
     * and from the content MIME type for gallery picks.
     */
    private String typeFile;
    /**
     * Set to true each time updateProfileUser runs; this file never sets it back to false.
     */
    public static boolean flag;

    public static final String TAG = "ContentFragment";

    /**
     * Binds the views and sets the toolbar with an Up arrow, which onOptionsItemSelected treats as
     * the save action. loginMobile runs last because its success callback calls onRefresh, which
     * writes into the views bound here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_fragment);

        // All profile fields are read from and written to this Prefs instance; the network
        // responses and the save action both go through it.
        prefs = Application.getApp().getPrefs();

        myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(getString(R.string.perfil));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imei = findViewById(R.id.imei);
        mobile = findViewById(R.id.mobile);
        avatar = findViewById(R.id.avatar);
        nick = findViewById(R.id.nick);
        user = findViewById(R.id.user);
        surname = findViewById(R.id.surn);
        mail = findViewById(R.id.email);
        model = findViewById(R.id.model);
        motoName = findViewById(R.id.moto_name);
        color = findViewById(R.id.color);
        year = findViewById(R.id.year);
        matricula = findViewById(R.id.matricula);
        spinnerManufacturer = findViewById(R.id.fabric);
        odometer = findViewById(R.id.odometer);

        changeStatusBarColor();

        loginMobile();

    }

    private boolean checkEmail() {
        String mail_ = mail.getText().toString();

        if(TextUtils.isEmpty(mail_)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(mail_).matches();
        }
    }

    /**
     * Runs on first show and on every return to the screen, including after the image chooser
     * closes. It redraws the stored avatar, rebuilds the brand spinner and refills every field
     * from Prefs.
     */
    @Override
    public void onResume() {
        super.onResume();
        prefs = Application.getApp().getPrefs();

        String avt = prefs.getAvatar();
        prefs.setAvatar(avt);

        // The stored avatar is a data URI; only the part after the last comma is base64. For
        // example, "data:image/jpg;base64,AAAA" gives "AAAA". A value with no comma gives "", and
        // the avatar view is left as it was.
        String avatarReal = getRealAvatar(avt);
        if (!avatarReal.equals("")) {
            Bitmap bitmap = null;
            // Utils.stringToBitmap decodes the base64 text; an IOException is only logged, and the
            // drawable is still built from whatever bitmap resulted.
            try {
                bitmap = Utils.stringToBitmap(avatarReal);
            } catch (IOException e) {
                Logger.v(this, TAG, "bitmapToString: IOException: " + e.getMessage());
            }
            BitmapDrawable dr = new BitmapDrawable(getResources(), bitmap);
            avatar.setImageDrawable(dr);
        }

        prefs.setInstallated(true);

        // The click listener is set again on every resume. Each tap goes to openFileChooser, which
        // first checks the camera and storage permissions.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileChooser();
            }
        });

        // The stored brands are a JSON object of code/name pairs. Each key and its value go into
        // one BrandBiker; the list is built anew on every resume.
        arrBrands.clear();
        String brandBikers = prefs.getBrandBikers();
        Log.v(TAG, "marcas moto" + brandBikers);

        //Si tengo las marcas, construyo los objetos brandBiker
        if (brandBikers != null) {
            Map<String, Object> valuesJSON = new HashMap<>();

            try {
                JSONObject reader = new JSONObject(brandBikers);

                // JsonHelper.toMap turns the JSON object into a map. Each value is then cast to
                // String, so a non-string value throws and the catch below only logs it, leaving
                // just the brands added before that key.
                valuesJSON = JsonHelper.toMap(reader);

                if (valuesJSON.size() > 0) {

                    for (String key : valuesJSON.keySet()) {
                        BrandBiker b = new BrandBiker((String) valuesJSON.get(key), key);
                        arrBrands.add(b);

                        // Sorting runs after every addition, so when the loop ends the list is in
                        // name order. String.compareTo is case-sensitive, so "Yamaha" sorts before
                        // "aprilia".
                        Collections.sort(arrBrands, new Comparator<BrandBiker>() {
                            @Override
                            public int compare(BrandBiker o1, BrandBiker o2) {
                                return o1.getName().compareTo(o2.getName());
                            }
                        });
                    }

                }

            } catch (Exception e) {
                Log.i(TAG, "Exception:" + e.getMessage());
            }

        }

        // The hint entry is appended after sorting so that it always sits last, where the adapter
        // expects it. Its name is the stored brand's name, or "" when no brand code matches the
        // stored manufacturer id.
        BrandBiker brandBiker = new BrandBiker();
        brandBiker.setName(buscarArray());
        arrBrands.add(brandBiker);

        ListBrandsAdapter spinnerAdapter = new ListBrandsAdapter(this, arrBrands);
        spinnerManufacturer.setAdapter(spinnerAdapter);
        // getCount is the list size minus one, which is the index of the hint entry. With three
        // brands plus the hint, the size is 4, the count is 3 and position 3 is selected. The
        // spinner therefore shows the hint until the user picks a brand.
        spinnerManufacturer.setSelection(spinnerAdapter.getCount()); //display hint
        spinnerManufacturer.setOnItemSelectedListener(this);

        user.setText(prefs.getName());
        mobile.setText(prefs.getNumberMobile());
        nick.setText(prefs.getNick());
        imei.setText(prefs.getImeiOwa());
        model.setText(prefs.getMotoModel());
        matricula.setText(prefs.getMotoPlate());
        mail.setText(prefs.getEmail());
        color.setText(prefs.getMotoColor());
        year.setText(String.valueOf(prefs.getMotoAnyo()));
        surname.setText(prefs.getSurname());
        motoName.setText(prefs.getMotoName());
        // The field shows the stored odometer divided by 1000 with integer division, so a stored
        // 12345 appears as "12".
        odometer.setText(String.format(String.valueOf(prefs.getOdometer() / 1000), "%.1f"));
        // Stores the field value times 1000 back, so after a resume the stored odometer is a whole
        // multiple of 1000. For example, 12345 becomes 12000. This assumes the field holds plain
        // digits, which is what the line above writes.
        prefs.setOdometer(Integer.parseInt(odometer.getText().toString()) * 1000);
    }

    /**
     * Called from the loginMobile success callback after the response has been copied into Prefs.
     * It repeats the field-filling half of onResume but does not touch the avatar or the spinner,
     * so a new avatar or brand from the server shows on the next resume.
     */
    public void onRefresh() {

        user.setText(prefs.getName());
        mobile.setText(prefs.getNumberMobile());
        nick.setText(prefs.getNick());
        imei.setText(prefs.getImeiOwa());
        model.setText(prefs.getMotoModel());
        matricula.setText(prefs.getMotoPlate());
        mail.setText(prefs.getEmail());
        color.setText(prefs.getMotoColor());
        year.setText(String.valueOf(prefs.getMotoAnyo()));
        surname.setText(prefs.getSurname());
        motoName.setText(prefs.getMotoName());
        odometer.setText(String.format(String.valueOf(prefs.getOdometer() / 1000), "%.1f"));
        prefs.setOdometer(Integer.parseInt(odometer.getText().toString()) * 1000);
    }

    /**
     * Wraps the base context so ViewPump's interceptors apply to the views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * On API 21 and above the window draws its own status bar background in colorPrimaryAlpha,
     * with the translucent flag cleared so the colour is used. Older versions keep the theme's
     * status bar.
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
     * Spinner adapter over the shared brand list, with the last element treated as the hint. The
     * count leaves that element out of the dropdown rows, but getView still renders it when the
     * spinner's selected position equals the count.
     */
    private class ListBrandsAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<BrandBiker> arrBrands;

        //Constructor to initialize values
        private ListBrandsAdapter(Context context, ArrayList<BrandBiker> arrBrands) {
            this.context = context;
            this.arrBrands = arrBrands;
        }

        @Override
        public int getCount() {
            // The trailing hint entry is excluded, so four stored entries give three dropdown
            // rows.
            return arrBrands.size() - 1;
        }

        @Override
        public BrandBiker getItem(int position) {
            return arrBrands.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; onItemSelected reads the selected brand through
            // getItemAtPosition, not through the id.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewgroup) {

            // A fresh row is inflated on each call and the recycled view passed in is ignored.
            LayoutInflater inflter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflter.inflate(R.layout.item_country, viewgroup, false);
            TextView brandName = view.findViewById(R.id.country);
            // The position equal to the count is the hint entry, so its name goes in as hint text
            // and the text itself is cleared. Any other position shows the brand name as normal
            // text.
            if (position == getCount()) {
                brandName.setText("");
                brandName.setHint(getItem(getCount()).getName()); //"Hint to be displayed"
            } else {
                brandName.setText(arrBrands.get(position).getName());
            }

            return view;
        }
    }

    /**
     * Scans the whole list and compares each non-null code with the stored manufacturer id turned
     * into a string. For example, a stored id of 7 matches code "7". If several entries match, the
     * last one wins, and the result is "" when none match.
     */
    public String buscarArray() {
        String nombre = "";

        for (int i = 0; i < arrBrands.size(); i++) {

            if (arrBrands.get(i).getCode() != null) {
                if (arrBrands.get(i).getCode().equals(String.valueOf(prefs.getMotoManufact()))) {
                    nombre = arrBrands.get(i).getName();
                }
            }
        }
        return nombre;
    }

    /**
     * Asks for the storage and camera permissions with request code 5. If either is missing,
     * checkAndRequestPermissions returns false after prompting and this tap does nothing more.
     * When both are granted, it builds a chooser that offers the gallery plus, when possible, the
     * camera.
     */
    private void openFileChooser() {

        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};

        boolean result = checkAndRequestPermissions(this, permission, 5);
        if (result) {

            // The camera intent only gets an output file when some activity can handle it. The
            // file comes from Utils.createImageFile and its path is kept in photoPath for
            // onActivityResult. The camera is given a content URI from FileProvider under this
            // app's provider authority. If file creation fails, the camera option is dropped.
            Intent imageFileIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // Ensure that there's a camera activity to handle the intent
            if (imageFileIntent.resolveActivity(getPackageManager()) != null) {

                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = Utils.createImageFile(getApplicationContext());
                } catch (IOException ex) {
                    // Error occurred while creating the File

                    Log.e(TAG, "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    photoPath = photoFile.getAbsolutePath();
                    imageFileIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.meldatra.movistarmoto.fileprovider", photoFile));
                } else {
                    imageFileIntent = null;
                }
            }

            // The gallery intent is the chooser's main intent, and the camera intent is added as
            // an initial intent. The chooser therefore lists both sources, and its result comes
            // back to onActivityResult with INPUT_FILE_REQUEST_CODE.
            Intent galleryFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryFileIntent.setType("image/*");

            Intent[] intentArray = imageFileIntent != null ? new Intent[]{imageFileIntent} : new Intent[0];

            //Seleccionamos donde mostrar las opciones
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryFileIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

        }
    }

    /**
     * Collects every permission not yet granted. If there are none, including when the list is
     * empty, it returns true. Otherwise it returns false and, on API 23 and above, requests only
     * the missing permissions with the given code; on older versions it returns false without
     * asking. For example, with CAMERA granted and storage not, only storage is requested.
     */
    public static boolean checkAndRequestPermissions(final Activity context, String[] listPermissionsNeeded, int requestCode) {

        List<String> listPermissionsNeededAux = new ArrayList<String>();
        boolean allGranted = true;

        for (int i = 0; i < listPermissionsNeeded.length; i++) {
            int permissionResult = ContextCompat.checkSelfPermission(context, listPermissionsNeeded[i]);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeededAux.add(listPermissionsNeeded[i]);
            }
        }

        if (!listPermissionsNeededAux.isEmpty()) {
            allGranted = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.requestPermissions(listPermissionsNeededAux.toArray(new String[listPermissionsNeededAux.size()]), requestCode);
            }

        }

        return allGranted;
    }

    /**
     * Returns the text after the last dot, or "" when there is none. For example,
     * "/files/IMG_1.jpg" gives "jpg".
     */
    private String getExtension(final String path) {
        int dot = path.lastIndexOf('.');
        return dot == -1 ? "" : path.substring(dot + 1);
    }

    /**
     * A result with no data URI is taken as a camera shot written to photoPath; a result with a
     * data URI is a gallery pick. Both paths scale the image with redimensionarImagenMaximo,
     * encode it as a data URI and store it in Prefs. Cancelled results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case INPUT_FILE_REQUEST_CODE:

                if (resultCode == RESULT_OK) {

                    if (data == null || data.getData() == null) {

                        if (null != photoPath) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            // A sample size above 1 makes the decoder return a reduced image,
                            // which keeps the full camera photo out of memory before any further
                            // scaling.
                            options.inSampleSize = 7;
                            options.inPurgeable = true;

                            // decodeFile returns null when the file is missing or cannot be
                            // decoded; in that case the avatar and Prefs stay unchanged.
                            Bitmap src = BitmapFactory.decodeFile(photoPath, options);

                            if (src != null) {
                                // The decoded bitmap passes through Utils.setOrientation, using
                                // the photo's file path, before it is shown and encoded.
                                Bitmap bmpDef = Utils.setOrientation(src, photoPath);
                                avatar.setImageBitmap(bmpDef);

                                typeFile = getExtension(photoPath);

                                Log.v(TAG, "typeFile:" + typeFile);

                                //convierto el bitmap en un string para mandarlo al ws
                                String encodedImage = null;

                                try {
                                    // The bitmap is first capped by redimensionarImagenMaximo and
                                    // then base64-encoded by Utils.bitmapToString. With typeFile
                                    // "jpg" the result is "data:image/jpg;base64,..." If encoding
                                    // throws, strAvatar keeps its previous value, and that value
                                    // is what gets stored.
                                    encodedImage = Utils.bitmapToString(redimensionarImagenMaximo(bmpDef));
                                    strAvatar = "data:image/" + typeFile + ";base64," + encodedImage;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                //guardamos el final String codificado para el ws
                                prefs.setAvatar(strAvatar);
                            }
                        }

                    } else {

                        // The picked image is displayed first, then read back from the avatar view
                        // as a bitmap. This relies on setImageURI having produced a
                        // BitmapDrawable.
                        String dataString = data.getDataString();
                        Uri result = data.getData();
                        if (dataString != null) {

                                avatar.setImageURI(result);
                                //convierto el imageView en un bitmap
                                BitmapDrawable drawable = (BitmapDrawable) avatar.getDrawable();
                                Bitmap bitmap = drawable.getBitmap();

                                //cuando tengo el bitmap, lo convierto en un string
                                //y creo el String con el prefijo del tipo de archivo

                                try {
                                    String encodedImage = null;
                                    ContentResolver cR = getApplicationContext().getContentResolver();
                                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                                    // The content resolver reports the MIME type, and MimeTypeMap
                                    // turns it into an extension; for example, "image/png" gives
                                    // "png".
                                    typeFile = mime.getExtensionFromMimeType(cR.getType(result));
                                    Log.v(TAG, "typeUri:" + typeFile);

                                    encodedImage = Utils.bitmapToString(redimensionarImagenMaximo(bitmap));
                                    strAvatar = "data:image/" + typeFile + ";base64," + encodedImage;
                                    prefs.setAvatar(strAvatar);

                                } catch (IOException e) {
                                    Logger.v(this, TAG, "bitmapToString: IOException: " + e.getMessage());
                                }

                        }

                    }
                }
                break;
            default:
                // Any other request code is left to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only request code 2 is handled, and only the first grant result is checked. An empty result
     * array means the request was cancelled. When permission is granted it builds the same
     * camera-plus-gallery chooser as openFileChooser, except that the camera output is given as a
     * file URI from Uri.fromFile instead of a FileProvider content URI.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent imageFileIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                    // Ensure that there's a camera activity to handle the intent
                    if (imageFileIntent.resolveActivity(getPackageManager()) != null) {

                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = Utils.createImageFile(getApplicationContext());
                        } catch (IOException ex) {
                            // Error occurred while creating the File

                            Log.e(TAG, "Unable to create Image File", ex);
                        }

                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            photoPath = photoFile.getAbsolutePath();
                            imageFileIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                        } else {
                            imageFileIntent = null;
                        }
                    }

                    Intent galleryFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    galleryFileIntent.setType("image/*");

                    Intent[] intentArray = imageFileIntent != null ? new Intent[]{imageFileIntent} : new Intent[0];

                    //Seleccionamos donde mostrar las opciones
                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryFileIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                    startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                } else {
                    Logger.v(this, TAG, "NO PERMISSION_GRANTED");
                }
                return;
            }
        }
    }

    //devuelve el nombre que va despues de base64
    private String getRealAvatar(final String avt) {
        // Strips the data URI header by keeping what follows the last comma. For example,
        // "data:image/png;base64,QUJD" gives "QUJD", and a string with no comma gives "".
        int comma = avt.lastIndexOf(',');
        return comma == -1 ? "" : avt.substring(comma + 1);
    }

    /**
     * Caps the image to a width of 250 whenever it is wider than 250 or taller than 400, keeping
     * the aspect ratio; smaller images are returned unchanged. For example, 1000x800 gives
     * scaleWidth 0.25 and newHeightInt 800*250/1000 = 200, so the result is 250x200. scaleHeight
     * is taken from the rounded height, so it can differ slightly from scaleWidth.
     */
    public Bitmap redimensionarImagenMaximo(Bitmap mBitmap) {
        int finalWidth=250;
        int finalHeight=400;

        //Redimensionamos
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        float scaleWidth = (float) finalWidth/ width;
        if (width>finalWidth || height>finalHeight){

            // alto proporcional al ancho final
            int newHeightInt = height * finalWidth / width;
            float scaleHeight = (float) newHeightInt / height;
            //Creamos una matriz para la manipulación
            Matrix matrix = new Matrix();
            //definimos el escalamiento
            matrix.postScale(scaleWidth, scaleHeight);
            //hacemos el cambio de nuestro bitmap
            mBitmap =  Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, false);
            return mBitmap;
        }else{
            return mBitmap;
        }
    }

    /**
     * Inflates R.menu.simple into the toolbar; the only item this activity handles itself is the
     * Up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.simple, menu);
        return true;
    }

    /**
     * The Up arrow is the save action. Every field is copied into Prefs before the email is
     * checked, so an invalid email still updates the local values but keeps the user on the screen
     * with a toast, and nothing is sent. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            prefs.setName(user.getText().toString());
            prefs.setSurname(surname.getText().toString());
            prefs.setNick(nick.getText().toString());
            prefs.setEmail(mail.getText().toString());
            prefs.setMotoModel(model.getText().toString());
            prefs.setMotoColor(color.getText().toString());
            // Year must hold digits only; an empty field keeps the stored year.
            prefs.setMotoAnyo(TextUtils.isEmpty(year.getText()) ? prefs.getMotoAnyo() : Integer.parseInt(year.getText().toString()));
            prefs.setMotoPlate(matricula.getText().toString());
            prefs.setMotoName(motoName.getText().toString());

            // brandSelect holds the code picked in the spinner. When it is null, the stored
            // manufacturer id is kept; otherwise the code is parsed as the new id, which assumes
            // brand codes are numeric strings.
            if (brandSelect == null) {
                brandSelect = String.valueOf(prefs.getMotoManufact());
                prefs.setMotoManufact(Integer.parseInt(brandSelect));
            } else {
                prefs.setMotoManufact(Integer.parseInt(brandSelect));
            }

            // Both requests are queued before onBackPressed leaves the screen. Their callbacks may
            // therefore arrive after the activity is finishing, which is why they check
            // isFinishing before showing alerts.
            if(checkEmail()) {
                updateProfileUser();
                tlsrest_putOdometer();
                onBackPressed();
            } else {
                Toast.makeText(this, "El e-mail introducido no es v\u00e1lido", Toast.LENGTH_LONG).show();
            }

            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts op loginMobile with the stored mobile number and password. On code 0, each response
     * key that is present and non-null overwrites its Prefs value; absent or null keys keep the
     * old value. onRefresh then shows the result. Code -1 shows the server's "error" text; other
     * codes are ignored.
     */
    public void loginMobile() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("op", "loginMobile");
        params.put("ulogin", prefs.getNumberMobile());
        params.put("password", prefs.getPwdApp());

        Log.v(TAG, "parametros:" + params.keySet());
        final ProgressDialog pDialog = new ProgressDialog(this);

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.WS_IP, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            Log.v(TAG, "response:" + response);
                            // A response without a usable "code" is ignored, and so is a code
                            // other than 0 or -1.
                            if (response.has("code") && !response.isNull("code")) {

                                int code = response.getInt("code");
                                if (code == 0) {

                                    if (response.has("avatar") && !response.isNull("avatar")) {
                                        prefs.setAvatar(response.getString("avatar"));
                                    }
                                    if (response.has("first_name") && !response.isNull("first_name"))
                                        prefs.setName(response.getString("first_name"));
                                    if (response.has("last_name") && !response.isNull("last_name")) {
                                        prefs.setSurname(response.getString("last_name"));
                                    }

                                    if (response.has("bikebrand") && !response.isNull("bikebrand")) {
                                        prefs.setMotoBrand(response.getString("bikebrand"));
                                    }
                                    if (response.has("bike_model") && !response.isNull("bike_model")) {
                                        prefs.setMotoModel(response.getString("bike_model"));
                                    }
                                    if (response.has("bike_name") && !response.isNull("bike_name")) {
                                        prefs.setMotoName(response.getString("bike_name"));
                                    }

                                    if (response.has("nick_name") && !response.isNull("nick_name")) {
                                        prefs.setNick(response.getString("nick_name"));
                                    }
                                    if (response.has("mail") && !response.isNull("mail")) {
                                        prefs.setEmail(response.getString("mail"));
                                    }
                                    if (response.has("bike_plate") && !response.isNull("bike_plate")) {
                                        prefs.setMotoPlate(response.getString("bike_plate"));
                                    }
                                    if (response.has("bike_colour") && !response.isNull("bike_colour")) {
                                        prefs.setMotoColor(response.getString("bike_colour"));
                                    }
                                    if (response.has("bike_year") && !response.isNull("bike_year")) {
                                        // bike_year, bike_brand_id and odometer are read with
                                        // getInt. A value that cannot be read as an int throws,
                                        // which the catch below handles, so fields after it in
                                        // this block are not updated.
                                        prefs.setMotoAnyo(response.getInt("bike_year"));
                                    }
                                    if (response.has("bike_brand_id") && !response.isNull("bike_brand_id")) {
                                        prefs.setMotoManufact(response.getInt("bike_brand_id"));
                                    }
                                    if (response.has("imei") && !response.isNull("imei")) {
                                        prefs.setImeiOwa(response.getString("imei"));
                                    }
                                    if (response.has("sentinel1_mail") && !response.isNull("sentinel1_mail")) {
                                        prefs.setZenMail1(response.getString("sentinel1_mail"));
                                    }
                                    if (response.has("sentinel1_phone") && !response.isNull("sentinel1_phone")) {
                                        prefs.setZenPhone1(response.getString("sentinel1_phone"));
                                    }
                                    if (response.has("sentinel2_mail") && !response.isNull("sentinel2_mail")) {
                                        prefs.setZenMail2(response.getString("sentinel2_mail"));
                                    }
                                    if (response.has("sentinel2_phone") && !response.isNull("sentinel2_phone")) {
                                        prefs.setZenPhone2(response.getString("sentinel2_phone"));
                                    }

                                    if (response.has("odometer") && !response.isNull("odometer")) {
                                        // The odometer is stored as the server sends it; the
                                        // screen shows it divided by 1000.
                                        prefs.setOdometer(response.getInt("odometer"));
                                    }

                                    // Runs only after every present field has been copied into
                                    // Prefs, so the screen shows the server's values.
                                    onRefresh();

                                } else if (code == -1) {

                                    Utils.showAlert(ContentFragment.this, response.getString("error"));
                                }
                            }
                        } catch (Exception e) {
                            if (!isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (!isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(ContentFragment.this, getString(R.string.volley_error));
                }
            }
        });

        // The request is queued on the shared Volley queue from MySingleton, and the listeners
        // above run later on completion.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjRequest);


    }

    /**
     * The updateProfileUser request body, read from Prefs. AccidentSettings sends it too.
     */
    public static Map<String, Object> profileParams(Prefs prefs) {
        // Every value is copied as currently held in Prefs. The avatar goes as the full data URI
        // string, and the year and brand id go as ints.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("op", "updateProfileUser");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        params.put("avatar", prefs.getAvatar());
        params.put("nick_name", prefs.getNick());
        params.put("first_name", prefs.getName());
        params.put("last_name", prefs.getSurname());
        params.put("mail", prefs.getEmail());
        params.put("bike_model", prefs.getMotoModel());
        params.put("bike_plate", prefs.getMotoPlate());
        params.put("bike_colour", prefs.getMotoColor());
        params.put("bike_year", prefs.getMotoAnyo());
        params.put("bike_name", prefs.getMotoName());
        params.put("bike_brand_id", prefs.getMotoManufact());
        params.put("sentinel1_mail", prefs.getZenMail1());
        params.put("sentinel1_phone", prefs.getZenPhone1());
        params.put("sentinel2_mail", prefs.getZenMail2());
        params.put("sentinel2_phone", prefs.getZenPhone2());
        return params;
    }

    /**
     * Posts the profileParams body. On code 0 it only logs; on code -1 it shows the server's
     * "error" text. A parse exception or network error shows a generic alert, but only while the
     * activity is not finishing.
     */
    public void updateProfileUser() {

        Map<String, Object> params = profileParams(prefs);

        flag = true;

        Log.v(TAG, "parametros:" + params.keySet());
        // The dialog is built on the application context and is only hidden in the callbacks.
        final ProgressDialog pDialog = new ProgressDialog(getApplication());

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.WS_IP, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            Log.v(TAG, "response:" + response);
                            if (response.has("code") && !response.isNull("code")) {

                                int code = response.getInt("code");
                                if (code == 0) {
                                    Log.v(TAG, "Todo correcto");
                                } else if (code == -1) {

                                    Utils.showAlert(ContentFragment.this, response.getString("error"));
                                }
                            }
                        } catch (Exception e) {
                            if (ContentFragment.this != null && !ContentFragment.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(ContentFragment.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (ContentFragment.this != null && !ContentFragment.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(ContentFragment.this, getString(R.string.volley_error));
                }
            }
        });

        MySingleton.getInstance(this).addToRequestQueue(jsonObjRequest);

    }

    /**
     * Sends the odometer on its own with op putOdometer, using the same stored credentials as the
     * profile update. Its response handling matches updateProfileUser: code 0 logs, code -1 shows
     * the server error, and failures alert only while the activity is not finishing.
     */
    public void tlsrest_putOdometer() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("op", "putOdometer");
        params.put("password", prefs.getPwdApp());
        params.put("ulogin", prefs.getNumberMobile());
        // Sends the field text times 1000, the same unit as the stored odometer. An empty field
        // sends the stored odometer.
        params.put("odometer", TextUtils.isEmpty(odometer.getText()) ? prefs.getOdometer() : Integer.parseInt(odometer.getText().toString()) * 1000);

        Log.v(TAG, "parametros:" + params.keySet());
        final ProgressDialog pDialog = new ProgressDialog(getApplication());

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.WS_IP, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pDialog.hide();
                        try {
                            Log.v(TAG, "response:" + response);
                            if (response.has("code") && !response.isNull("code")) {

                                int code = response.getInt("code");
                                if (code == 0) {
                                    Log.v(TAG, "Todo correcto");
                                } else if (code == -1) {

                                    Utils.showAlert(ContentFragment.this, response.getString("error"));
                                }
                            }
                        } catch (Exception e) {
                            if (ContentFragment.this != null && !ContentFragment.this.isFinishing()) {
                                Log.v(TAG, "Exception:" + e.getMessage());
                                Utils.showAlert(ContentFragment.this, getString(R.string.WS_CONNECT_EXCEPTION));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (ContentFragment.this != null && !ContentFragment.this.isFinishing()) {
                    Log.v(TAG, "VolleyError:" + error.getMessage());
                    Utils.showAlert(ContentFragment.this, getString(R.string.volley_error));
                }
            }
        });

        MySingleton.getInstance(this).addToRequestQueue(jsonObjRequest);
    }


    /**
     * Only events from the brand spinner are handled. The selected row is restyled with left
     * padding 12 and text size 15, which assumes the row view is a TextView. The selected entry's
     * code goes into brandSelect; when that code is null, the save keeps the stored manufacturer
     * id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.fabric) {
            view.setPadding(12, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            ((TextView) view).setTextSize(15);
            brandSelect = ((BrandBiker) parent.getItemAtPosition(position)).getCode();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Width divided by height as floats; for example, 1000 and 800 give 1.25. A zero height gives
     * Infinity, or NaN when both values are zero.
     */
    public float getAspectRatio(float originalWidth, float originalHeight) {
        return originalWidth / originalHeight;
    }

}
