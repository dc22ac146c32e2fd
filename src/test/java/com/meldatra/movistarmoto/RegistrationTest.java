/*
 * Walks the sign-up screens as a user would: next() presses the menu's next item and follow()
 * opens the screen the app asks for. At the end the test checks what the server's account and the
 * prefs hold. Other tests open one screen alone to check that empty, malformed or refused input
 * shows a toast or an alert and starts no further screen. Robolectric's real spinner selection is
 * turned on before each test and off after it, and pick() waits for a spinner's shown view before
 * choosing.
 */
package com.meldatra.movistarmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meldatra.movistarmoto.entity.BrandBiker;
import com.meldatra.movistarmoto.entity.CountryCode;
import com.meldatra.movistarmoto.installation.InstallationActivity;
import com.meldatra.movistarmoto.intro.IntroActivity;
import com.meldatra.movistarmoto.register.AccidenteActivity;
import com.meldatra.movistarmoto.register.RegisterMobileActivity;
import com.meldatra.movistarmoto.register.RegisterMotoActivity;
import com.meldatra.movistarmoto.register.RegisterOwaActivity;
import com.meldatra.movistarmoto.register.RegisterUserActivity;
import com.meldatra.movistarmoto.register.TermsActivity;
import com.meldatra.movistarmoto.register.ZentinellActivity;
import com.meldatra.movistarmoto.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import standin.Account;

/** Registration: intro, phone, tracker IMEI, terms, user, bike, contacts, theft contacts and link. */
public class RegistrationTest extends JobTest {

    private final Prefs prefs = Application.getApp().getPrefs();

    /** Spinners select as on a device: the listener gets the shown view once laid out. */
    @Before
    public void realSpinners() {
        // Robolectric reads this property for its spinners; it is cleared after each test so other
        // test classes keep the default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void next(Activity activity) {
        // waitFor with a condition that already holds just idles the main looper once. It runs
        // before the tap so pending layout and callbacks finish, and after it so the screen's
        // reaction runs.
        waitFor(() -> true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        waitFor(() -> true);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for an alert other than the progress dialog that shows while a request runs. */
    private static void waitForAlert() {
        // ProgressDialog is itself an AlertDialog, so the latest alert may be the progress one
        // while a request is still running.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Picks the spinner entry whose item the test names, as a tap in its dropdown would. */
    private static void pick(Activity activity, int id, java.util.function.Predicate<Object> which) {
        Spinner spinner = activity.findViewById(id);
        // The selected view exists only once the spinner is laid out; selecting earlier would
        // reach the listener without a view.
        waitFor(() -> spinner.getSelectedView() != null);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (which.test(spinner.getItemAtPosition(i))) {
                // The first matching position is selected and the looper idled so the listener
                // runs; if no entry matches, the test fails.
                spinner.setSelection(i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no such entry");
    }

    /** From the intro to the phone screen: Spain picked, the number typed, "next". */
    private RegisterMobileActivity phone(String number) throws Exception {
        IntroActivity intro = launch(IntroActivity.class);
        intro.findViewById(R.id.start).performClick();
        // The intro's start button leads to the phone screen.
        RegisterMobileActivity mobile = follow(RegisterMobileActivity.class);
        // The phone-state permission is asked for and not given: the country is picked by hand.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        // Choosing Spain fills the country code field with +34, which later shows up as the theft
        // contact's stored country code.
        pick(mobile, R.id.select_country, c -> "ES".equals(((CountryCode) c).getCode()));
        assertEquals("+34", ((EditText) mobile.findViewById(R.id.country_code)).getText().toString());
        type(mobile, R.id.mobile, number);
        next(mobile);
        return mobile;
    }

    @Test
    public void newUserRegistersAndLinksAnUninstalledTracker() throws Exception {
        // The number 600111222 with +34 gives ULOGIN, the login the server's account is later read
        // by.
        phone("600111222");
        // The language preset from the device (en) sets the app's locale too.
        assertEquals(Locale.US, Locale.getDefault());
        RegisterOwaActivity owa = follow(RegisterOwaActivity.class);

        // The IMEI scanned as a CODE_128 barcode fills the field.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        owa.findViewById(R.id.scannButton).performClick();
        // The scanner's private result handler is reached by reflection and given a decoded result
        // directly, since no camera frame is produced here.
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ((ZXingScannerView.ResultHandler) handler.get(findScanner(owa)))
                .handleResult(new Result(NEW_IMEI, null, null, BarcodeFormat.CODE_128));
        assertEquals(NEW_IMEI, ((EditText) owa.findViewById(R.id.imei1)).getText().toString());
        // The toast is the scan_case_4 string, a space, and the IMEI.
        assertEquals(string(R.string.scan_case_4) + " " + NEW_IMEI, ShadowToast.getTextOfLatestToast());
        // The ok button sends the IMEI; once it is accepted, the terms screen follows.
        owa.findViewById(R.id.okButton).performClick();

        TermsActivity terms = follow(TermsActivity.class);
        terms.findViewById(R.id.accept_terms).performClick();
        next(terms);

        RegisterUserActivity user = follow(RegisterUserActivity.class);
        type(user, R.id.nick, "ana");
        type(user, R.id.name, "Ana");
        type(user, R.id.surname, "Ruiz");
        type(user, R.id.email, "ana@example.com");
        type(user, R.id.birth, "02/03/1990");
        ((Spinner) user.findViewById(R.id.gender)).setSelection(1);
        assertEquals("Female", ((Spinner) user.findViewById(R.id.gender)).getSelectedItem());
        next(user);

        RegisterMotoActivity moto = follow(RegisterMotoActivity.class);
        // The Honda entry's id, 3, is what the server later stores as bike_brand_id.
        pick(moto, R.id.moto_manufacturer, b -> "Honda".equals(((BrandBiker) b).getName()));
        type(moto, R.id.moto_model, "CB500");
        type(moto, R.id.moto_color, "red");
        type(moto, R.id.moto_plate, "1234ABC");
        type(moto, R.id.moto_anyo, "2019");
        next(moto);

        AccidenteActivity accident = follow(AccidenteActivity.class);
        type(accident, R.id.email1, "luis@example.com");
        // The contact's phone already carries its prefix.
        type(accident, R.id.user1, "+34600333444");
        next(accident);

        ZentinellActivity zentinell = follow(ZentinellActivity.class);
        type(zentinell, R.id.name, "Luis");
        type(zentinell, R.id.surname, "Gil");
        type(zentinell, R.id.mobile, "600333444");
        next(zentinell);

        // After the theft contact step, the server holds the account with its profile, contact and
        // tracker IMEI, while the theft contact's surname and country code stay in the prefs.
        Account account = server.account(ULOGIN);
        assertEquals("Ana", account.profile.getString("first_name"));
        assertEquals(3, account.profile.getInt("bike_brand_id"));
        assertEquals("CB500", account.profile.getString("bike_model"));
        assertEquals("luis@example.com", account.profile.getString("sentinel1_mail"));
        assertEquals("+34600333444", account.profile.getString("sentinel1_phone"));
        assertEquals(NEW_IMEI, account.imei);
        assertEquals("Gil", prefs.getZenSurname1());
        assertEquals("+34", prefs.getZenCountryCode1());

        VinculationActivity link = follow(VinculationActivity.class);
        // The link code the server made for the account is typed in. As NEW_IMEI is not installed,
        // the app goes on to InstallationActivity.
        type(link, R.id.vinc_code, account.linkCode);
        next(link);
        follow(InstallationActivity.class);
        // The app decrypted the server's password with its key: its MD5/Base64 is what the server keeps.
        assertEquals(account.passwordHash, prefs.getPwdApp());
        // Linking also sets the vinculated flag and keeps the bike model locally.
        assertTrue(prefs.isVinculated());
        assertEquals("CB500", prefs.getMotoModel());
    }

    @Test
    public void knownNumberLinksAnInstalledTrackerAfterAWrongCode() throws Exception {
        // An account that already exists with the installed tracker makes the phone step lead
        // straight to linking.
        Account account = new Account(ULOGIN);
        account.imei = INSTALLED_IMEI;
        server.accounts.put(ULOGIN, account);
        phone("600111222");
        VinculationActivity link = follow(VinculationActivity.class);
        type(link, R.id.vinc_code, "wrong");
        next(link);
        waitForAlert();
        assertEquals("Incorrect code", alert());
        // A wrong code shows the server's message and starts no screen.
        assertEquals(null, nextStarted());

        type(link, R.id.vinc_code, account.linkCode);
        next(link);
        // With the right code and an installed tracker, the app goes to the main screen; the wait
        // covers the vinculated flag being set after that screen starts.
        follow(NavigationActivity.class);
        waitFor(prefs::isVinculated);
        assertEquals(account.passwordHash, prefs.getPwdApp());
        assertEquals(INSTALLED_IMEI, prefs.getImeiOwa());
    }

    @Test
    public void phoneNeedsANumberOfDigits() throws Exception {
        // An empty number gives the camp toast and 600-11 gives phone_invalid; no screen starts in
        // either case.
        RegisterMobileActivity mobile = phone("");
        assertEquals(string(R.string.camp), ShadowToast.getTextOfLatestToast());
        type(mobile, R.id.mobile, "600-11");
        next(mobile);
        assertEquals(string(R.string.phone_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void refusedImeiShowsTheServerText() throws Exception {
        // Opened alone, the IMEI screen shows the server's refusal text and disables the ok
        // button.
        RegisterOwaActivity owa = launch(RegisterOwaActivity.class);
        type(owa, R.id.imei1, "123456789012345");
        owa.findViewById(R.id.okButton).performClick();
        waitForAlert();
        assertEquals("Unknown IMEI", alert());
        assertFalse(owa.findViewById(R.id.okButton).isEnabled());
        assertEquals(null, nextStarted());
    }

    @Test
    public void termsAndBikeBrandAreRequired() throws Exception {
        TermsActivity terms = launch(TermsActivity.class);
        // Without accept_terms checked, next only shows a toast.
        next(terms);
        assertEquals("Tienes que aceptar los terminos", ShadowToast.getTextOfLatestToast());

        // No saved brand list (only the hint) or a list with no brand picked.
        for (String brands : new String[]{"", "{\"3\": \"Honda\"}"}) {
            // The toast is reset on each round, so the assertion sees this round's toast and not
            // the previous one.
            ShadowToast.reset();
            prefs.setBrandBikers(brands);
            RegisterMotoActivity moto = launch(RegisterMotoActivity.class);
            type(moto, R.id.moto_model, "CB500");
            type(moto, R.id.moto_color, "red");
            type(moto, R.id.moto_plate, "1234ABC");
            type(moto, R.id.moto_anyo, "2019");
            next(moto);
            // Every other field is filled, so the refusal comes from the brand alone.
            assertEquals("Datos obligatorios", ShadowToast.getTextOfLatestToast());
            assertEquals(null, nextStarted());
        }
    }

    @Test
    public void accidentContactsNeedAValidMailAndAPrefix() throws Exception {
        // This screen is opened alone, so the country code the phone step would store is set by
        // hand.
        prefs.setCountryCode("+34");
        AccidenteActivity accident = launch(AccidenteActivity.class);
        type(accident, R.id.email1, "luis@example");
        // The incomplete mail is refused with an alert. Then a phone number without a + prefix
        // gets missing_prefix, and nothing reaches the server.
        next(accident);
        assertEquals(string(R.string.email_fail), alert());
        type(accident, R.id.email1, "luis@example.com");
        type(accident, R.id.user1, "600333444");
        next(accident);
        assertEquals(string(R.string.missing_prefix), alert());
        assertTrue(server.accounts.isEmpty());
    }

    private static ZXingScannerView findScanner(Activity activity) {
        // After the scan button, the scanner view is the content view's first child; the cast
        // fails if it is not.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (ZXingScannerView) content.getChildAt(0);
    }
}
