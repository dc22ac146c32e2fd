/*
 * Drives NavigationActivity against the server that JobTest starts, after linked() has put a
 * linked account both there and in the prefs. open() builds the screen through a controller kept
 * in a field and waits for the server's state. comeBack() reuses that controller to leave and
 * return, which is how a test makes the screen read server changes it made under the server's
 * lock. Icons are checked by the drawable resource they were created from, compared with
 * R.drawable ids, and texts are checked through JobTest.texts. comeBack and recreate need open()
 * to have run first in the same test.
 */
package com.meldatra.movistarmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.meldatra.movistarmoto.lateralMenu.ContentFragment;
import com.meldatra.movistarmoto.lateralMenu.InfoActivity;
import com.meldatra.movistarmoto.lateralMenu.Mapfre.MapfreActivity;
import com.meldatra.movistarmoto.lateralMenu.MotoActivity;
import com.meldatra.movistarmoto.lateralMenu.Settings;
import com.meldatra.movistarmoto.lateralMenu.SupportMessage;
import com.meldatra.movistarmoto.principalMenu.MapaFragment;
import com.meldatra.movistarmoto.principalMenu.zentinell.ConfirmationActivity;
import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.ws.MySingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Account;
import standin.Tracker;

/** The main screen (NavigationActivity), its pages, status line and drawer. */
public class MainScreenTest extends JobTest {

    /**
     * Set by open() and reused by comeBack() and by the recreate in the polling test; a later
     * open() replaces it, as happens on each call of leaveWhileTheMapAsks.
     */
    private ActivityController<NavigationActivity> controller;

    private static Prefs prefs() {
        return Application.getApp().getPrefs();
    }

    /** Opens the main screen and waits until the server's state has come and every page is drawn. */
    private NavigationActivity open() {
        // setup() takes the screen through create, start, resume and visible, so onStart has
        // already asked for the state by the time it returns.
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity a = controller.get();
        // A non-zero getNowUtc is taken as a sign that the server's answer has been handled. A
        // view for page 5, the sixth and last tab, is taken as a sign that every page fragment has
        // its view.
        waitFor(() -> prefs().getNowUtc() != 0 && page(a, 5) != null);
        return a;
    }

    /** The user leaves the app and comes back: onStart asks getState again. */
    private void comeBack(BooleanSupplier shown) {
        // Going through stop and restart makes onStart run again. The condition is then polled
        // while the main looper idles, since the answer is delivered on that looper.
        controller.pause().stop().restart().resume();
        waitFor(shown);
    }

    private static View page(NavigationActivity a, int i) {
        // getItem gives the page's fragment. Its view stays null until the fragment has created
        // it, which open() and several waits rely on.
        return ((Fragment) ((NavigationActivity.ViewPagerAdapter) a.viewPager.getAdapter()).getItem(i)).getView();
    }

    private static int icon(Drawable d) {
        // Robolectric records the resource id a drawable was created from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    private static int icon(View page, int id) {
        return icon(((ImageView) page.findViewById(id)).getDrawable());
    }

    private static int tab(NavigationActivity a, int i) {
        // Tab titles carry their icon as an ImageSpan over the first character; the first span
        // found there is the one compared.
        Spanned title = (Spanned) ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(i).getText();
        return icon(title.getSpans(0, 1, ImageSpan.class)[0].getDrawable());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * With the tracker's default readings all three status icons are white. Tapping layoutButton
     * shows the detail panel layoutB with the readings as text, and tapping that panel brings
     * layoutA back.
     */
    @Test
    public void bikeStatusShowsIconsAndDetailsOnTap() throws Exception {
        linked(true, true);
        NavigationActivity a = open();
        View main = page(a, 0);
        assertEquals(R.drawable.gpwhite, icon(main, R.id.coberGPS));
        assertEquals(R.drawable.bateriewhite, icon(main, R.id.bateriaE));
        assertEquals(R.drawable.moto2white, icon(main, R.id.angle));
        main.findViewById(R.id.layoutButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutB).getVisibility());
        List<String> shown = texts(a);
        // The list is passed as the failure message, so a failure shows what the screen held.
        assertTrue(shown.toString(), shown.containsAll(List.of("GPS coverage: good", "Battery: 12.6 V", "Tilt: 8º")));
        main.findViewById(R.id.layoutB).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutA).getVisibility());
    }

    /** Drawn on a 360 dp wide phone, each of the six tabs shows its icon, not an ellipsis. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void tabStripShowsEveryIcon() throws Exception {
        linked(true, true);
        TabLayout tabs = open().findViewById(R.id.tabs);
        for (int i = 0; i < 6; i++) {
            TabLayout.TabView tab = tabs.getTabAt(i).view;
            for (int c = 0; c < tab.getChildCount(); c++) {
                if (tab.getChildAt(c) instanceof TextView) {
                    // Native graphics lays the labels out for real. Each label's laid-out text
                    // must be the single space its icon span covers, so a shortened or ellipsized
                    // label fails here.
                    assertEquals(" ", ((TextView) tab.getChildAt(c)).getLayout().getText().toString());
                }
            }
        }
    }

    @Test
    public void statusIconsFollowGpsBatteryAndAngle() throws Exception {
        linked(true, true);
        Tracker t = server.tracker(INSTALLED_IMEI);
        // Before open() nothing reads the tracker, so these writes need no lock. GPS 0, battery
        // 11.8 V and tilt 40 give a red GPS icon, a red battery and a yellow bike, and the detail
        // texts read bad, 11.8 V and 40º.
        t.gps = 0;
        t.ebat = 11.8;
        t.angle = 40;
        NavigationActivity a = open();
        View main = page(a, 0);
        assertEquals(R.drawable.gpsred, icon(main, R.id.coberGPS));
        assertEquals(R.drawable.bateryered, icon(main, R.id.bateriaE));
        assertEquals(R.drawable.moto2yellow, icon(main, R.id.angle));
        main.findViewById(R.id.layoutButton).performClick();
        assertTrue(texts(a).containsAll(List.of("GPS coverage: bad", "Battery: 11.8 V", "Tilt: 40º")));
        // Once the screen is open, the tracker is changed under the server's lock. A tilt of 60
        // must turn the bike icon red after the screen asks again.
        synchronized (server) {
            t.angle = 60;
        }
        comeBack(() -> icon(main, R.id.angle) == R.drawable.moto2red);
    }

    @Test
    public void padlockArmsShowsTheAlertAndDisarms() throws Exception {
        Account acc = linked(true, true);
        NavigationActivity a = open();
        View lock = page(a, 1);
        TextView info = a.findViewById(R.id.information);
        // The padlock starts disarmed: a green open padlock on tab 1 and on its button, and the
        // information line reads off.
        assertEquals(R.drawable.unlockkgreens, tab(a, 1));
        assertEquals(R.drawable.unlockgreen, icon(lock, R.id.imageButtonDes));
        assertEquals("Alarm off", info.getText().toString());

        // Tapping layoutAc arms the padlock. The tab icon switching to lockkreds marks the
        // server's answer as handled, and after that the account's padlock value reads 2.
        lock.findViewById(R.id.layoutAc).performClick();
        waitFor(() -> tab(a, 1) == R.drawable.lockkreds);
        assertEquals(2, server.account(ULOGIN).padlock);
        assertEquals(R.drawable.lockred, icon(lock, R.id.imageButtonAc));
        assertEquals("Alarm on", info.getText().toString());

        synchronized (server) { // the bike falls while the padlock is on
            // The event is stamped with acc.padlockTs. After comeBack the tab shows warninggs, and
            // the layoutWar card carries the fall title and a text that begins with the time.
            server.tracker(INSTALLED_IMEI).events.add(new long[]{acc.padlockTs, 5});
        }
        comeBack(() -> tab(a, 1) == R.drawable.warninggs);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layoutWar).getVisibility());
        assertEquals("Bike fallen", text(lock, R.id.warTitle));
        assertTrue(text(lock, R.id.warText).startsWith("The bike fell over, since "));

        // Disarming through layoutDes sets the account's padlock to 1, not 0, and hides the
        // warning card again.
        lock.findViewById(R.id.layoutDes).performClick();
        waitFor(() -> tab(a, 1) == R.drawable.unlockkgreens);
        assertEquals(1, server.account(ULOGIN).padlock);
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.layoutWar).getVisibility());
    }

    @Test
    public void liveMapDrawsTheTrackAndSharesThePosition() throws Exception {
        Account acc = linked(true, true);
        NavigationActivity a = open();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(3).select();
        // The map tab is chosen first so its page starts asking for the track. The polyline must
        // hold ten points and the first marker must sit at the given coordinates.
        View mapPage = page(a, 3);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapPage.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // getMapAsync's callback stores the map in the one-slot array, so the wait can poll its
        // polylines.
        waitFor(() -> !map[0].getPolylines().isEmpty());
        assertEquals(10, map[0].getPolylines().get(0).getPoints().size());
        assertEquals(new LatLng(40.43777, -3.65219), map[0].getMarkers().get(0).getPosition());

        // A single app that can take ACTION_SEND text/plain is registered, so the share button's
        // picker lists it as its first initial intent.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.chat";
        chat.activityInfo.name = "org.chat.Share";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        mapPage.findViewById(R.id.mapShare).performClick();
        // The share button starts a picker for a result instead of sending straight away; the test
        // plays the user's choice back below.
        Intent picker = nextStarted();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.getAction());
        assertEquals("org.chat", ((Intent) picker.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());
        // The chosen intent is the picker's EXTRA_INTENT aimed at the registered app, the same
        // shape the picker would return.
        Intent chosen = new Intent((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).setComponent(new ComponentName("org.chat", "org.chat.Share"));
        // Handing it back as RESULT_OK makes the screen start the chosen app. Its EXTRA_TEXT is
        // the share link, built from the server URL, /share/ and the account's shareToken.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, chosen);
        Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = nextStarted()) != null);
        assertEquals("org.chat", sent[0].getComponent().getPackageName());
        assertEquals(server.url() + "/share/" + acc.shareToken, sent[0].getStringExtra(Intent.EXTRA_TEXT));
        // Sharing sets the account's map value to 1, and after coming back tab 3 shows mapreds.
        assertEquals(1, server.account(ULOGIN).map);
        comeBack(() -> tab(a, 3) == R.drawable.mapreds);

        // A second tap while sharing opens a dialog. Its negative button stops sharing, which sets
        // the account's map value back to 0 and turns the tab back to mapwhites.
        mapPage.findViewById(R.id.mapShare).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> tab(a, 3) == R.drawable.mapwhites);
        assertEquals(0, server.account(ULOGIN).map);
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(0).select(); // stops the map's polling
    }

    /**
     * Counts the MapaFragment log lines that start with the message. JobTest.logged differs: it
     * only asks whether any line contains the text.
     */
    private static long logged(String msg) {
        return ShadowLog.getLogsForTag(MapaFragment.TAG).stream().filter(l -> l.msg.startsWith(msg)).count();
    }

    /** The phone turns on the map page, then another page is chosen: the map stops asking. */
    @Test
    public void mapStopsPollingAfterTurningThePhoneAndLeavingIt() throws Exception {
        linked(true, true);
        ((TabLayout) open().findViewById(R.id.tabs)).getTabAt(3).select();
        // The log is cleared before recreating, so only lines from the new screen, rebuilt as on a
        // rotation, are counted.
        ShadowLog.clear();
        NavigationActivity a = controller.recreate().get();
        // A response: line shows that the recreated map page has polled and had its answer; no
        // ActivityError line may come with it.
        waitFor(() -> logged("response:") > 0);
        assertEquals(0, logged("ActivityError")); // no poll before the page is attached
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(0).select();
        // The log is cleared again once page 0 is chosen, so any parametros line after this point
        // would come from a poll made after leaving the map.
        ShadowLog.clear();
        long end = System.currentTimeMillis() + 6500; // a poll period and a half second
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, logged("parametros"));
    }

    /** The user leaves the main screen while the map page waits for the track, answered or failed. */
    @Test
    public void mapAnswerAfterLeavingIsDropped() throws Exception {
        linked(true, true);
        // Runs once with the live URL, so the track request is answered, and once with /ws swapped
        // for /gone, so it fails. In both runs the screen is destroyed before the outcome arrives.
        leaveWhileTheMapAsks(server.url());
        leaveWhileTheMapAsks(server.url().replace("/ws", "/gone"));
    }

    private void leaveWhileTheMapAsks(String url) throws Exception {
        NavigationActivity a = open();
        // Volley's queue is read from MySingleton's private field, so the test can watch requests
        // finish.
        RequestQueue queue = ReflectionHelpers.getField(MySingleton.getInstance(a), "mRequestQueue");
        boolean[] done = new boolean[1];
        // Marks done when a finished request's JSON body names getUserTrack; the |= keeps it true
        // once any such request has finished.
        RequestQueue.RequestFinishedListener<Object> track = r -> done[0] |= new String(((JsonRequest<?>) r).getBody()).contains("getUserTrack");
        queue.addRequestFinishedListener(track);
        ShadowLog.clear();
        // Requests made from here on go to the given URL. It is set back to the server's URL at
        // the end, so the next call and the rest of the test use the live one.
        Constants.WS_IP = url;
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(3).select();
        long end = System.currentTimeMillis() + 15000;
        // The loop only sleeps, without calling waitFor, until MapaFragment logs a Visible line,
        // which marks the map page as shown.
        while (logged("Visible") == 0) { // asked; the main looper delivers nothing until waitFor
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The screen is destroyed while the request is in flight. waitFor then idles the main
        // looper so the answer or the failure is delivered to the gone screen, and the test passes
        // only if nothing throws on the way.
        controller.pause().stop().destroy();
        waitFor(() -> done[0]);
        // The listener is removed because the next call adds its own to the same queue.
        queue.removeRequestFinishedListener(track);
        Constants.WS_IP = server.url();
    }

    @Test
    public void alertsButtonOpensTheHistory() throws Exception {
        linked(true, true);
        NavigationActivity a = open();
        a.findViewById(R.id.imageButtonWar).performClick();
        // The history opens as a list whose rows are the ride and device events the server holds.
        HistoricActivity history = follow(HistoricActivity.class);
        List<String> rows = texts(history); // newest first: the last ride's stop, then its start
        // Positions 1 and 3 of the screen's texts hold the state words of the two newest rows.
        assertEquals(List.of("Stopped", "Movement"), List.of(rows.get(1), rows.get(3)));
        assertEquals(14, history.getListView().getCount()); // 5 rides started and stopped, 4 device events

        // With the account closed, the history still opens but then shows the server's
        // closed-account message in an alert.
        synchronized (server) {
            server.account(ULOGIN).closed = true;
        }
        a.findViewById(R.id.imageButtonWar).performClick();
        follow(HistoricActivity.class);
        assertEquals("account closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unpaidAccountOpensDefaulter() throws Exception {
        // An appExpiration of 1 marks the account as unpaid, which makes the main screen hand over
        // to DefaulterActivity.
        linked(true, false);
        launch(NavigationActivity.class);
        Activity shown = follow(DefaulterActivity.class);
        assertTrue(texts(shown).contains(shown.getString(R.string.defaulter_text)));
    }

    @Test
    public void closedAccountOpensBaja() throws Exception {
        // A closed account is sent to BajaActivity instead of staying on the main screen.
        linked(true, true).closed = true;
        launch(NavigationActivity.class);
        Activity shown = follow(BajaActivity.class);
        assertTrue(texts(shown).contains(shown.getString(R.string.baja_text)));
    }

    @Test
    public void serverMessageOpensExitWithItsText() throws Exception {
        // A non-empty server message takes the user to ExitActivity, which shows the text as sent.
        linked(true, true).message = "Your contract ends on 1 June";
        launch(NavigationActivity.class);
        assertTrue(texts(follow(ExitActivity.class)).contains("Your contract ends on 1 June"));
    }

    @Test
    public void missingPushTokenIsStoredAndSent() throws Exception {
        // linked() stores no push token, so opening the screen must create one, keep it in the
        // prefs and send the same value to the server.
        linked(true, true);
        open();
        waitFor(() -> server.account(ULOGIN).push != null);
        assertFalse(prefs().getPush().isEmpty());
        assertEquals(prefs().getPush(), server.account(ULOGIN).push);
    }

    @Test
    public void theftActivationReportsAndShowsTheTicket() throws Exception {
        linked(true, true);
        NavigationActivity a = open();
        // The last page's layoutAc starts the theft report on ConfirmationActivity.
        page(a, 5).findViewById(R.id.layoutAc).performClick();
        ConfirmationActivity confirm = follow(ConfirmationActivity.class);
        confirm.findViewById(R.id.btnZentinell).performClick();
        // txt2 becoming visible marks the report's answer as handled; txt1 then holds the
        // Zentinell1 string.
        waitFor(() -> confirm.findViewById(R.id.txt2).getVisibility() == View.VISIBLE);
        assertEquals(confirm.getString(R.string.Zentinell1), text(confirm.getWindow().getDecorView(), R.id.txt1));
        // The ticket number the app kept must be one the server filed as theft, and the account's
        // zentinell value becomes 2.
        long ticket = prefs().getTicket();
        assertEquals("theft", server.account(ULOGIN).tickets.get(ticket));
        assertEquals(2, server.account(ULOGIN).zentinell);

        // Cancelling returns to a new NavigationActivity. Its last page needs time to get a view
        // before the ticket line can be read, which is why the wait checks for the view first.
        confirm.findViewById(R.id.cancelar).performClick();
        NavigationActivity back = follow(NavigationActivity.class);
        waitFor(() -> page(back, 5) != null && text(page(back, 5), R.id.movimiento).equals("Ticket: " + ticket));
        assertTrue(texts(back).contains(back.getString(R.string.Aviso)));
    }

    @Test
    public void theftWarningGoesOnceTheTheftIsClosed() throws Exception {
        Account acc = linked(true, true);
        // This value is set before open(), so no lock is needed. A value of 2 shows the theft
        // warning, and 0 hides it again after the screen asks anew.
        acc.zentinell = 2;
        View zen = page(open(), 5);
        assertEquals(View.VISIBLE, zen.findViewById(R.id.warningRobo).getVisibility());
        synchronized (server) {
            acc.zentinell = 0;
        }
        comeBack(() -> zen.findViewById(R.id.warningRobo).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void drawerOpensEachScreenAndShowsInsuranceByAccount() throws Exception {
        Account acc = linked(true, true);
        NavigationActivity a = open();
        Menu menu = ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu();
        // items and screens are paired by index: each drawer entry must start the screen at the
        // same position.
        int[] items = {R.id.moto, R.id.help, R.id.support, R.id.profile, R.id.settings, R.id.insurance};
        Class<?>[] screens = {MotoActivity.class, InfoActivity.class, SupportMessage.class, ContentFragment.class,
                Settings.class, MapfreActivity.class};
        MenuItem insurance = menu.findItem(R.id.insurance);
        // With insurance at 0 the entry is hidden; 1 shows it titled Roadside assistance, and 2
        // titles it Insurance.
        assertFalse(insurance.isVisible());
        synchronized (server) {
            acc.insurance = 1;
        }
        comeBack(insurance::isVisible);
        assertEquals("Roadside assistance", insurance.getTitle().toString());
        synchronized (server) {
            acc.insurance = 2;
        }
        comeBack(() -> insurance.getTitle().toString().equals("Insurance"));
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the drawer's selection handling. nextStarted takes each
            // started screen in turn, so every entry is checked against its own screen.
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        synchronized (server) {
            acc.insurance = 0;
        }
        // Back at 0, the entry is hidden again.
        comeBack(() -> !insurance.isVisible());
    }
}
