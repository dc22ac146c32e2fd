/*
 * Robolectric tests that reach each drawer screen from the main screen and check what it sends to
 * the test server and what it shows: the ignition lock switch, the help text, a support ticket,
 * the language choice and the accident contacts. drawer opens NavigationActivity, fires a menu
 * item and returns the screen that item started. alert and alertAfter read the newest alert's
 * message. Each test calls linked first, then reads or changes fields of the server's Account and
 * Tracker to set up and check the answers.
 */
package com.meldatra.movistarmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.material.navigation.NavigationView;
import com.meldatra.movistarmoto.lateralMenu.AccidentSettings;
import com.meldatra.movistarmoto.lateralMenu.InfoActivity;
import com.meldatra.movistarmoto.lateralMenu.LenguageActivity;
import com.meldatra.movistarmoto.lateralMenu.MotoActivity;
import com.meldatra.movistarmoto.lateralMenu.Settings;
import com.meldatra.movistarmoto.lateralMenu.SupportMessage;
import com.meldatra.movistarmoto.lateralMenu.SupportTicket;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Account;
import standin.Tracker;

/** The drawer's screens, opened from the main screen's drawer. */
public class DrawerScreensTest extends JobTest {

    /** Opens the main screen, taps a drawer item and opens the screen it starts. */
    static <T extends Activity> T drawer(int item, Class<T> screen) throws Exception {
        NavigationActivity main = launch(NavigationActivity.class);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        return follow(screen);
    }

    /**
     * Reads the latest alert at once, with no waiting, so it suits alerts raised during the tap
     * itself, such as the accident contacts' checks.
     */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits for an alert other than the one given and returns its message. */
    static String alertAfter(AlertDialog previous) {
        // getLatestAlertDialog keeps returning the last dialog shown, so waiting for a change
        // stops an earlier alert from being read twice; null as previous waits for the test's
        // first alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return alert();
    }

    @Test
    public void ignitionLock() throws Exception {
        Account account = linked(true, true);
        Tracker tracker = server.tracker(INSTALLED_IMEI);
        // With the lock on at the server, the switch is checked only once the screen has loaded
        // the tracker's state, hence the wait below.
        tracker.ignitionLock = 1;
        MotoActivity moto = drawer(R.id.moto, MotoActivity.class);
        Switch lock = moto.findViewById(R.id.switch1);
        waitFor(lock::isChecked);
        lock.performClick();
        // The change reaches the server after the tap returns, so the test waits on the tracker
        // field instead of checking it at once.
        waitFor(() -> tracker.ignitionLock == 0);
        assertEquals(0, tracker.out1);
        // The account's password hash must not appear in anything the screen logs under its tag.
        assertFalse(logged(MotoActivity.TAG, account.passwordHash));
        // A change the server refuses is told, and the switch goes back.
        account.closed = true;
        // With the account closed the server refuses. alertAfter(null) works here because this
        // test has shown no alert yet, and the lock stays 0 at the server.
        lock.performClick();
        assertEquals("account closed", alertAfter(null));
        assertFalse(lock.isChecked());
        assertEquals(0, tracker.ignitionLock);
        // Without the service the screen tells so instead of failing, and a change goes back.
        server.stop();
        // Kept so the next wait skips the "account closed" alert, which is still reported as the
        // latest.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        lock.performClick();
        assertEquals(moto.getString(R.string.WS_CONNECT_EXCEPTION), alertAfter(refused));
        assertFalse(lock.isChecked());
        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        // A fresh screen that loads its state while the server is down shows the same connection
        // message.
        launch(MotoActivity.class);
        assertEquals(moto.getString(R.string.WS_CONNECT_EXCEPTION), alertAfter(lost));
    }

    @Test
    public void help() throws Exception {
        linked(true, true);
        InfoActivity info = drawer(R.id.help, InfoActivity.class);
        assertTrue(texts(info).contains(info.getString(R.string.info_text)));
    }

    @Test
    public void supportTicket() throws Exception {
        Account account = linked(true, true);
        SupportMessage support = drawer(R.id.support, SupportMessage.class);
        ((EditText) support.findViewById(R.id.txtDescription)).setText("The padlock alarm sounds twice");
        support.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        SupportTicket ticket = follow(SupportTicket.class);
        // The first key of the account's ticket map is taken as the ticket just opened, and the
        // confirmation screen must quote that number.
        long number = account.tickets.keySet().iterator().next();
        assertEquals("The padlock alarm sounds twice", account.tickets.get(number));
        assertTrue(texts(ticket).contains("Your message has been sent. Ticket number: " + number));
    }

    @Test
    public void language() throws Exception {
        Account account = linked(true, true);
        Settings settings = drawer(R.id.settings, Settings.class);
        settings.findViewById(R.id.layoutL).performClick();
        LenguageActivity language = follow(LenguageActivity.class);
        // Choosing Spanish stores es_ES on the server account and relabels the screen, so the wait
        // is on the shown text; afterwards the title reads Idioma and the other option Inglés.
        language.findViewById(R.id.layoutSp).performClick();
        waitFor(() -> texts(language).contains("Español"));
        assertEquals("es_ES", account.language);
        assertTrue(texts(language).containsAll(java.util.List.of("Idioma", "Inglés")));
        language.findViewById(R.id.layoutEn).performClick();
        waitFor(() -> texts(language).contains("English"));
        assertEquals("en_US", account.language);
        assertTrue(texts(language).containsAll(java.util.List.of("Language", "Spanish")));
        assertFalse(logged(LenguageActivity.TAG, account.passwordHash));
    }

    @Test
    public void accidentContactsAreCheckedStoredAndSent() throws Exception {
        Account account = linked(true, true);
        Settings settings = drawer(R.id.settings, Settings.class);
        settings.findViewById(R.id.layoutAc).performClick();
        AccidentSettings contacts = follow(AccidentSettings.class);
        EditText mail1 = contacts.findViewById(R.id.email1), phone1 = contacts.findViewById(R.id.user1);
        // An address with nothing after the @ is rejected with the email_fail alert.
        mail1.setText("ana@");
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        assertEquals(contacts.getString(R.string.email_fail), alert());
        mail1.setText("ana@example.com");
        // A valid mail with a phone that has no leading + fails with missing_prefix, and nothing
        // is saved to prefs yet.
        phone1.setText("600111333");
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        assertEquals(contacts.getString(R.string.missing_prefix), alert());
        assertEquals("", Application.getApp().getPrefs().getZenMail1());
        // Once both phones carry the prefix, saving finishes the screen, and the server profile
        // holds the first mail and both phones under the sentinel keys.
        phone1.setText("+34600111333");
        ((EditText) contacts.findViewById(R.id.user2)).setText("+34600444555");
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        waitFor(contacts::isFinishing);
        assertEquals("ana@example.com", account.profile.getString("sentinel1_mail"));
        assertEquals("+34600111333", account.profile.getString("sentinel1_phone"));
        assertEquals("+34600444555", account.profile.getString("sentinel2_phone"));
    }
}
