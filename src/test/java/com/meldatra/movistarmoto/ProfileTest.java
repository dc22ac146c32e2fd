/*
 * Checks the profile screen ContentFragment, which is an Activity. It is filled from the account's
 * profile, odometer and the stored brand list once the login answer arrives. It saves edits when
 * the home item is pressed, and it turns a picked or photographed avatar into a data URI on the
 * server. pickAvatar plays back the avatar chooser's result, and storeBrands must run before the
 * screen opens so the brand spinner has entries.
 */
package com.meldatra.movistarmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.meldatra.movistarmoto.lateralMenu.ContentFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import standin.Account;

/** The profile, filled by loginMobile, edited, with an avatar from the gallery and the camera. */
public class ProfileTest extends JobTest {

    /** Taps the avatar and answers the chooser: with a picked picture, or (null) as the camera does. */
    private static void pickAvatar(ContentFragment profile, Uri picked) throws Exception {
        // Tapping the avatar starts a chooser for a result, which is read from the shadow instead
        // of being shown.
        profile.findViewById(R.id.avatar).performClick();
        ShadowActivity shadow = shadowOf(profile);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        if (picked == null) {
            // On the camera path, the first initial intent is the capture intent. Its EXTRA_OUTPUT
            // Uri is where a camera app would write, so a 640 by 480 JPEG is written there before
            // the result comes back.
            Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The camera path gets RESULT_OK with no data; a gallery pick carries the picture's Uri as
        // data.
        shadow.receiveResult(chooser, Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
    }

    /** The brands the link stores, as the server sent them. */
    private String storeBrands() throws Exception {
        // bikebrand in the tracker.json test resource is a JSON object; the second test counts its
        // keys. It is stored in the prefs as the link would leave it.
        String brands = new JSONObject(new String(getClass().getResourceAsStream("/tracker.json").readAllBytes())).getString("bikebrand");
        Application.getApp().getPrefs().setBrandBikers(brands);
        return brands;
    }

    @Test
    public void profileIsFilledEditedAndSaved() throws Exception {
        Account account = linked(true, true);
        account.profile.put("first_name", "Ana").put("last_name", "Ruiz").put("nick_name", "anar")
                .put("mail", "ana@example.com").put("bike_brand_id", 6).put("bike_model", "MT-07")
                .put("bike_year", 2019).put("bike_plate", "1234ABC");
        // The server holds 12000 with a current timestamp in seconds.
        account.odometer = 12000;
        account.odometerTs = System.currentTimeMillis() / 1000;
        storeBrands();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Camera and storage are granted and a camera app is registered for ACTION_IMAGE_CAPTURE,
        // so the chooser can include a capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        // The screen is opened from the drawer's profile entry. The wait on the nick name means
        // the login answer has filled the fields.
        ContentFragment profile = DrawerScreensTest.drawer(R.id.profile, ContentFragment.class);
        waitFor(() -> texts(profile).contains("anar"));
        assertTrue(texts(profile).containsAll(java.util.List.of("Ana", "Ruiz", "ana@example.com", "MT-07", "2019",
                "1234ABC", INSTALLED_IMEI, ULOGIN)));

        // A picture from the gallery, as the document picker hands it back (no provider here names its type).
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        // A 300 by 300 PNG is registered as that Uri's content, so the screen can read the picked
        // picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        pickAvatar(profile, picked);
        ((EditText) profile.findViewById(R.id.nick)).setText("anita");
        ((EditText) profile.findViewById(R.id.email)).setText("ana@");
        // Home saves and closes only with valid input. ana@ is refused with a toast, the screen
        // stays open, and the server still has the old nick.
        profile.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals("El e-mail introducido no es v\u00e1lido", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        assertEquals("anar", account.profile.getString("nick_name"));

        ((EditText) profile.findViewById(R.id.email)).setText("anita@example.com");
        ((EditText) profile.findViewById(R.id.odometer)).setText("15");
        profile.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(profile.isFinishing());
        waitFor(() -> account.odometer == 15000 && account.profile.optString("nick_name").equals("anita"));
        assertEquals("anita@example.com", account.profile.getString("mail"));
        assertEquals(6, account.profile.getInt("bike_brand_id"));
        assertTrue(account.profile.getString("avatar").startsWith("data:image/"));

        // A photo from the camera, written through the FileProvider.
        ContentFragment again = launch(ContentFragment.class);
        pickAvatar(again, null);
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> account.profile.optString("avatar").startsWith("data:image/jpg;base64,"));
    }

    @Test
    public void resumedProfileListsBrandsOnceAndEmptyYearOrOdometerKeepsItsValue() throws Exception {
        Account account = linked(true, true);
        account.profile.put("mail", "ana@example.com").put("bike_year", 2019);
        account.odometer = 12000;
        account.odometerTs = System.currentTimeMillis() / 1000;
        // The spinner must list as many entries as the stored brand object has keys.
        int brands = new JSONObject(storeBrands()).length();
        ActivityController<ContentFragment> controller = Robolectric.buildActivity(ContentFragment.class).setup();
        ContentFragment profile = controller.get();
        waitFor(() -> texts(profile).contains("2019"));
        // Back from the avatar chooser, each brand is listed once. (Robolectric's spinner tells its
        // listener of a selection at once, before any layout, with no view: it is left out here.)
        Spinner spinner = profile.findViewById(R.id.fabric);
        spinner.setOnItemSelectedListener(null);
        // Pause and resume stand for coming back from the chooser. Filling the spinner a second
        // time would give more entries than there are brands.
        controller.pause().resume();
        assertEquals(brands, spinner.getAdapter().getCount());

        // The server values are zeroed and both fields emptied. Saving must still send the loaded
        // 2019 and 12000, so an empty field keeps what was shown instead of becoming zero.
        account.profile.put("bike_year", 0);
        account.odometer = 0;
        ((EditText) profile.findViewById(R.id.year)).setText("");
        ((EditText) profile.findViewById(R.id.odometer)).setText("");
        profile.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(profile.isFinishing());
        waitFor(() -> account.profile.optInt("bike_year") == 2019 && account.odometer == 12000);
    }
}
