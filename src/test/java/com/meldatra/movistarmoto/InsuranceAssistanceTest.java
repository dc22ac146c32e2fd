/*
 * Robolectric tests of the insurance assistance screens: the drawer item and menu, tow and
 * roadside requests, legal and ambulance requests, the theft report map and the cancel screen with
 * its dialer. Each request goes through a confirm dialog, and pressing its positive button sends
 * it to the test server. The returned ticket number is shown in a follow-up dialog and put at the
 * front of the prefs ticket string, where a blank line separates entries and the newest comes
 * first. dialogAfter, press and click drive those dialogs one at a time, and lastPoint computes
 * from the tracker's trace the position the screens should use.
 */
package com.meldatra.movistarmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.meldatra.movistarmoto.lateralMenu.Mapfre.MapfreActivity;
import com.meldatra.movistarmoto.lateralMenu.Mapfre.MapfreAssistanceActivity;
import com.meldatra.movistarmoto.lateralMenu.Mapfre.MapfreCancelServiceActivity;
import com.meldatra.movistarmoto.lateralMenu.Mapfre.MapfreHelpActivity;
import com.meldatra.movistarmoto.lateralMenu.Mapfre.MapfreTheftActivity;
import com.meldatra.movistarmoto.utils.Prefs;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.Account;

/** The insurance assistance menu, its requests (tickets kept in prefs) and the dialer. */
public class InsuranceAssistanceTest extends JobTest {

    /**
     * One day in milliseconds, 86,400,000; the long factor makes the product long, matching
     * System.currentTimeMillis.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * The app's own Prefs, so tests can seed and read the ticket list and the last-ticket time
     * that the screens use.
     */
    private final Prefs prefs = Application.getApp().getPrefs();

    /** The latest dialog once it is another than the one given (the progress dialog aside). */
    private static AlertDialog dialogAfter(AlertDialog previous) {
        // A one-slot array, because the lambda may only capture effectively final locals but must
        // hand the dialog out.
        AlertDialog[] d = new AlertDialog[1];
        // ProgressDialog extends AlertDialog and shows while a request runs, so it is skipped to
        // land on the answer dialog.
        waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != previous && !(d[0] instanceof ProgressDialog));
        return d[0];
    }

    /** Presses the dialog's button and returns the dialog that follows. */
    private static AlertDialog press(AlertDialog dialog, int button) {
        // Passing the pressed dialog makes the wait end only on a newer dialog, never on the one
        // just dismissed.
        click(dialog, button);
        return dialogAfter(dialog);
    }

    /** Presses a dialog's button and runs the click, which the dialog posts to the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        waitFor(() -> true);
    }

    /**
     * Reads one field of the custom dialog layout, such as boldtext, normaltext or ticket.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return Application.getApp().getString(id);
    }

    /** The last point of the tracker's trace up to now: where the last track stops. */
    private LatLng lastPoint() {
        // Works on a copy so the tracker's list is neither trimmed nor sorted; each point is {time
        // in seconds, latitude, longitude}.
        List<double[]> trace = new ArrayList<>(server.tracker(INSTALLED_IMEI).trace);
        // Points stamped after now are dropped, so a trace with points at 100 s, 200 s and some
        // future second yields the point at 200 s. At least one point must lie at or before now,
        // or get(-1) throws.
        trace.removeIf(p -> p[0] > System.currentTimeMillis() / 1000);
        trace.sort(Comparator.comparingDouble(p -> p[0]));
        double[] p = trace.get(trace.size() - 1);
        return new LatLng(p[1], p[2]);
    }

    private static void send(Activity screen) {
        MenuItem next = new RoboMenuItem(R.id.next);
        screen.onOptionsItemSelected(next);
    }

    @Test
    public void drawerOpensMenuAndTowTakesLastTrackPosition() throws Exception {
        // The item may turn visible only after the screen has started, hence the wait.
        linked(true, true).insurance = 1;
        NavigationActivity main = launch(NavigationActivity.class);
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        waitFor(() -> drawer.getMenu().findItem(R.id.insurance).isVisible());
        assertEquals(string(R.string.insurance_mapfre), drawer.getMenu().findItem(R.id.insurance).getTitle().toString());
        drawer.getMenu().performIdentifierAction(R.id.insurance, 0);
        MapfreActivity menu = follow(MapfreActivity.class);

        // Tow and help carry the newest point of getUserTrack once it has arrived, (0, 0) before.
        LatLng expected = lastPoint();
        // Each pass taps tow again and checks the newly started intent, so the loop ends on the
        // first tap made after the track arrived.
        Intent[] tow = new Intent[1];
        waitFor(() -> {
            menu.findViewById(R.id.grua).performClick();
            tow[0] = nextStarted();
            return expected.equals(tow[0].getSerializableExtra("latlong"));
        });
        assertEquals(MapfreAssistanceActivity.class.getName(), tow[0].getComponent().getClassName());
        // The tow screen prints the point as latitude,longitude in the doubles' own formatting,
        // e.g. 40.4,-3.7.
        Activity screen = launch(tow[0]);
        assertTrue(texts(screen).contains(expected.latitude + "," + expected.longitude));
        // Help, tapped after the track has arrived, gets the same point at once.
        menu.findViewById(R.id.auxilio).performClick();
        Intent help = nextStarted();
        assertEquals(MapfreHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(expected, help.getSerializableExtra("latlong"));
    }

    @Test
    public void ticketsArePurgedSevenDaysAfterTheLast() throws Exception {
        linked(true, true);
        // A ticket last opened 6 days ago survives a menu launch; at 8 days the next launch
        // empties the list.
        prefs.setTickets("1001");
        prefs.setLastTicket(System.currentTimeMillis() - 6 * DAY);
        launch(MapfreActivity.class);
        assertEquals("1001", prefs.getTickets());
        prefs.setLastTicket(System.currentTimeMillis() - 8 * DAY);
        launch(MapfreActivity.class);
        assertEquals("", prefs.getTickets());
    }

    @Test
    public void towForAccidentAndBreakdown() throws Exception {
        Account account = linked(true, true);
        // Insurance is 2 here. The stored ticket text is "11 " followed by the comment for an
        // accident tow, and "12 " for a breakdown tow.
        account.insurance = 2;
        MapfreAssistanceActivity screen = launch(new Intent(Application.getApp(), MapfreAssistanceActivity.class)
                .putExtra("latlong", new LatLng(40.4, -3.7)));
        ((EditText) screen.findViewById(R.id.comment)).setText("Fell at the roundabout");
        screen.findViewById(R.id.switch_accidente).performClick();
        send(screen);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.mapfre_grua_dialog_acc), text(confirm, R.id.normaltext));
        // Confirming returns the done dialog with the ticket number, which is also the key in the
        // server's ticket map.
        AlertDialog done = press(confirm, DialogInterface.BUTTON_POSITIVE);
        String accident = text(done, R.id.ticket);
        assertEquals(string(R.string.mapfre_grua_send), text(done, R.id.boldtext));
        assertEquals("11 Fell at the roundabout", account.tickets.get(Long.parseLong(accident)));
        assertEquals(accident, prefs.getTickets());

        // Breakdown: its switch turns the accident one off.
        screen.findViewById(R.id.switch_averia).performClick();
        assertFalse(((android.widget.Switch) screen.findViewById(R.id.switch_accidente)).isChecked());
        send(screen);
        done = press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        String breakdown = text(done, R.id.ticket);
        assertEquals("12 Fell at the roundabout", account.tickets.get(Long.parseLong(breakdown)));
        // The newer ticket comes first, joined to the older one by a blank line.
        assertEquals(breakdown + "\n\n" + accident, prefs.getTickets());
        // OK on the done dialog finishes the tow screen.
        click(done, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void roadsideHelpForFuelTyresAndOther() throws Exception {
        Account account = linked(true, true);
        account.insurance = 1;
        MapfreHelpActivity screen = launch(new Intent(Application.getApp(), MapfreHelpActivity.class)
                .putExtra("latlong", new LatLng(40.4, -3.7)));
        // Each round turns on the next switch and sends. With i from 0 to 2 the stored text is 21,
        // 22 and 23 followed by a space, since no comment is typed.
        int[] switches = {R.id.switch_fuel, R.id.switch_tires, R.id.switch_others};
        for (int i = 0; i < 3; i++) {
            screen.findViewById(switches[i]).performClick();
            send(screen);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(string(R.string.mapfre_auxilio), text(confirm, R.id.boldtext));
            String ticket = text(press(confirm, DialogInterface.BUTTON_POSITIVE), R.id.ticket);
            assertEquals((21 + i) + " ", account.tickets.get(Long.parseLong(ticket)));
            // Each new ticket is placed at the front of the prefs string.
            assertTrue(prefs.getTickets().startsWith(ticket));
        }
        assertEquals(3, prefs.getTickets().split("\n\n").length);
        // A request that gets no answer is told, and nothing is kept.
        server.stop();
        send(screen);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.volley_error), DrawerScreensTest.alert());
        assertEquals(3, prefs.getTickets().split("\n\n").length);
    }

    @Test
    public void noServiceChosenSendsNothing() throws Exception {
        Account account = linked(true, true);
        account.insurance = 1;
        // Each screen gets its own copy of this intent with its class set, so both carry (0, 0).
        Intent at = new Intent().putExtra("latlong", new LatLng(0, 0));
        Activity tow = launch(new Intent(at).setClass(Application.getApp(), MapfreAssistanceActivity.class));
        Activity help = launch(new Intent(at).setClass(Application.getApp(), MapfreHelpActivity.class));
        // With no switch on, both screens answer send with the selection error dialog, which is
        // closed with its negative button.
        for (Activity screen : new Activity[]{tow, help}) {
            send(screen);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(string(R.string.mapfre_grua_dialog_sel), text(dialog, R.id.boldtext));
            assertEquals(string(R.string.mapfre_grua_dialog_err), text(dialog, R.id.normaltext));
            click(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        // OK leaves roadside help but keeps the tow screen open.
        assertFalse(tow.isFinishing());
        assertTrue(help.isFinishing());
        assertTrue(account.tickets.isEmpty());
        assertEquals("", prefs.getTickets());
    }

    @Test
    public void legalAndAmbulanceKeepTheirTickets() throws Exception {
        Account account = linked(true, true);
        MapfreActivity menu = launch(MapfreActivity.class);
        // Without insurance the server opens no ticket ("0"): an error popup, nothing kept.
        menu.findViewById(R.id.legal).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.legal_assistance), text(confirm, R.id.boldtext));
        AlertDialog error = press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.mapfre_ws_error), text(error, R.id.boldtext));
        assertEquals("", prefs.getTickets());

        // With insurance 1 the legal request gets a real ticket; legal and ambulance texts are "31
        // " and "41 ".
        account.insurance = 1;
        menu.findViewById(R.id.legal).performClick();
        String legal = text(press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE), R.id.ticket);
        menu.findViewById(R.id.ambulance).performClick();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.ambulance_assistance), text(confirm, R.id.boldtext));
        AlertDialog done = press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.mapfre_central_call), text(done, R.id.normaltext));
        String ambulance = text(done, R.id.ticket);
        assertEquals("31 ", account.tickets.get(Long.parseLong(legal)));
        assertEquals("41 ", account.tickets.get(Long.parseLong(ambulance)));
        // The ambulance ticket, opened last, comes first in the prefs string.
        assertEquals(ambulance + "\n\n" + legal, prefs.getTickets());
    }

    @Test
    public void theftReportShowsLastTrackThenDials() throws Exception {
        Account account = linked(true, true);
        account.insurance = 1;
        MapfreActivity menu = launch(MapfreActivity.class);
        menu.findViewById(R.id.denounce).performClick();
        MapfreTheftActivity theft = follow(MapfreTheftActivity.class);
        // getMapAsync hands the map to a callback, so it is kept in a one-slot array and the test
        // waits for the track's polyline.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) theft.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        waitFor(() -> !map[0].getPolylines().isEmpty());
        List<LatLng> line = map[0].getPolylines().get(0).getPoints();
        LatLng stop = lastPoint();
        // The polyline ends at the last past point of the trace; the start marker sits on its
        // first point, and the stop marker and camera sit on its end.
        assertEquals(stop, line.get(line.size() - 1));
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(line.get(0), map[0].getMarkers().get(0).getPosition());
        assertEquals(stop, map[0].getMarkers().get(1).getPosition());
        assertEquals(stop, map[0].getCameraPosition().target);

        theft.findViewById(R.id.callTheft).performClick();
        // No dialog has been shown on this screen before, so null waits for the first one, the
        // call confirmation.
        AlertDialog call = dialogAfter(null);
        assertEquals(string(R.string.denounceTheft), text(call, R.id.boldtext));
        click(call, DialogInterface.BUTTON_POSITIVE);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+34900100200", dial.getDataString());
        assertEquals(17, account.history.get(account.history.size() - 1)[1]);
    }

    @Test
    public void cancelServiceListsThreeNewestTicketsThenDials() throws Exception {
        linked(true, true);
        // An empty ticket string yields the fixed empty text.
        Activity empty = launch(MapfreCancelServiceActivity.class);
        assertEquals("There are no open requests", ((TextView) empty.findViewById(R.id.ticket)).getText().toString());

        // Four tickets are stored one by one, each at the front. After launch, both the screen and
        // prefs hold only the three newest, 1004, 1003 and 1002, so 1001 is dropped.
        for (String t : new String[]{"1001", "1002", "1003", "1004"}) {
            prefs.setTickets(t);
        }
        MapfreCancelServiceActivity screen = launch(MapfreCancelServiceActivity.class);
        assertEquals("1004\n\n1003\n\n1002", ((TextView) screen.findViewById(R.id.ticket)).getText().toString());
        assertEquals("1004\n\n1003\n\n1002", prefs.getTickets());

        // Cancelling asks for confirmation, then dials the same number as the theft report.
        screen.findViewById(R.id.cancelBtn).performClick();
        AlertDialog call = dialogAfter(null);
        assertEquals(string(R.string.mapfre_cancel_service), text(call, R.id.boldtext));
        click(call, DialogInterface.BUTTON_POSITIVE);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+34900100200", dial.getDataString());
    }
}
