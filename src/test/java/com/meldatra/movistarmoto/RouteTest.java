/*
 * Drives the route screens through Robolectric against the inherited server object. It covers
 * starting a route from the main screen's route tab, recording it while the test appends points to
 * the installed tracker's trace, and adding points of interest. It also covers finishing the
 * recording and saving or discarding it, then listing, showing, sharing and deleting saved routes.
 * Every screen built by open is kept in screens so closeScreens can tear it down after the test.
 * The helpers chain in order: routeTab sets account, newRoute sets routeScreen, and record needs
 * both.
 */
package com.meldatra.movistarmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.meldatra.movistarmoto.principalMenu.route.MyRoutes;
import com.meldatra.movistarmoto.principalMenu.route.MyRoutesMap;
import com.meldatra.movistarmoto.principalMenu.route.PointsRoute;
import com.meldatra.movistarmoto.principalMenu.route.RouteMapActivity;
import com.meldatra.movistarmoto.principalMenu.route.SaveRecRoute;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import standin.Account;

/** Recording, finishing and keeping routes from the route tab. */
public class RouteTest extends JobTest {

    /**
     * Controllers built by open, in opening order; closeScreens walks each of them after every
     * test.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The account set up by routeTab, null until it runs; tests plant saved routes in it directly
     * and record reads its routeTs.
     */
    private Account account;
    /**
     * Controller of the route map, kept so a test can stop it while a child screen is in front and
     * restart it afterwards.
     */
    private ActivityController<RouteMapActivity> routeScreen;

    @After
    public void closeScreens() {
        // RouteMapActivity polls the server on a timer until it is stopped.
        for (ActivityController<? extends Activity> c : screens) {
            // Pausing before stopping and destroying follows the activity lifecycle order; a
            // screen left alive would keep its poll timer running into later tests.
            c.pause().stop().destroy();
        }
    }

    /** Waits for the next screen the app asks for, checks its class and opens it. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> open(Class<T> expected) {
        // A one-element array lets the lambda below store the intent it found, since a local
        // captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Keeps asking nextStarted until it yields an intent, remembering that intent as it goes.
        waitFor(() -> (next[0] = nextStarted()) != null);
        // A screen of another class fails here, before anything is built.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // Builds the activity from the app's own intent so its extras reach it; setup takes it
        // through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(expected, next[0]).setup();
        screens.add(c);
        return c;
    }

    /**
     * Reads the map from the activity's MapView through the callback; the result stays null unless
     * the callback ran before getMapAsync returned, so callers check map contents inside waitFor.
     */
    private static GoogleMap map(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** The route tab of the main screen. */
    private NavigationActivity routeTab() throws Exception {
        // Kept so tests can read the route timestamp and password hash or add saved routes.
        account = linked(true, true);
        NavigationActivity main = launch(NavigationActivity.class);
        ((ViewPager) main.findViewById(R.id.viewpagerNavigation)).setCurrentItem(2);
        return main;
    }

    /** A new route from the route tab, once the first poll of the track drew the map. */
    private RouteMapActivity newRoute() throws Exception {
        // Tapping the new-route layout makes the app start RouteMapActivity, which open then
        // checks and builds.
        routeTab().findViewById(R.id.layoutNewRoute).performClick();
        routeScreen = open(RouteMapActivity.class);
        RouteMapActivity route = routeScreen.get();
        // The first polyline appears only once the first poll's answer is drawn, so every caller
        // starts from a map that already shows the track.
        waitFor(() -> !map(route).getPolylines().isEmpty());
        return route;
    }

    /** Starts recording and lets the bike go about a kilometre north after the start. */
    private void record(RouteMapActivity route) {
        // Tapping rec starts the recording; the server marks it by setting the account's route to
        // 1.
        route.findViewById(R.id.rec).performClick();
        waitFor(() -> server.account(ULOGIN).route == 1);
        // Each trace entry holds a time at index 0, latitude at 1 and longitude at 2.
        List<double[]> trace = server.tracker(INSTALLED_IMEI).trace;
        // Appending under the same lock keeps the server from reading the list while it grows.
        synchronized (server) { // the server reads the trace under this lock
            // The last entry is the bike's position when recording began.
            double[] start = trace.get(trace.size() - 1);
            // Two points 0.0045 degrees of latitude apart, about 0.5 km each at roughly 111 km per
            // degree, 0.009 degrees or about 1.0 km in all; they are stamped one and two seconds
            // after routeTs so they fall inside the recording.
            trace.add(new double[]{account.routeTs + 1, start[1] + 0.0045, start[2], 40, 0});
            trace.add(new double[]{account.routeTs + 2, start[1] + 0.009, start[2], 40, 0});
        }
    }

    @Test
    public void recordsARouteWithItsLiveTrackAndDistance() throws Exception {
        RouteMapActivity route = newRoute();
        record(route);
        TextView km = route.findViewById(R.id.km);
        // The kilometre counter and the points button show once recording has started.
        assertEquals(View.VISIBLE, km.getVisibility());
        assertEquals(View.VISIBLE, route.findViewById(R.id.points).getVisibility());
        // The next poll (every 6 s) brings the three points recorded since the start.
        waitFor(() -> map(route).getPolylines().size() == 1 && map(route).getPolylines().get(0).getPoints().size() == 3);
        // 0.009 degrees north is about 1.0 km, shown with one decimal.
        assertEquals("1.0 km", km.getText().toString());
        // A single stop marker sits at the track's last point: the start latitude 40.43777 moved
        // 0.009 north.
        List<Marker> markers = map(route).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(R.drawable.markerstop, markers.get(0).getIcon().getResourceId());
        assertEquals(40.43777 + 0.009, markers.get(0).getPosition().latitude, 1e-6);
        // Neither the polls nor the start of the recording log the password or the login.
        assertFalse(logged(RouteMapActivity.TAG, account.passwordHash));
        assertFalse(logged(RouteMapActivity.TAG, ULOGIN));
    }

    @Test
    public void recordsAndSwitchesTheMapTypeBeforeTheFirstTrackArrives() throws Exception {
        NavigationActivity main = routeTab();
        RouteMapActivity route;
        synchronized (server) { // the first poll's answer waits until the user has tapped
            main.findViewById(R.id.layoutNewRoute).performClick();
            routeScreen = open(RouteMapActivity.class);
            route = routeScreen.get();
            // The satellite switch and the first rec tap both happen while the server is held, so
            // they reach the screen before any track is drawn.
            shadowOf(route).clickMenuItem(R.id.action_satellite);
            route.findViewById(R.id.rec).performClick();
        }
        // Only after the lock is released can the poll answer, so the recording flag and the first
        // polyline are both awaited.
        waitFor(() -> server.account(ULOGIN).route == 1 && !map(route).getPolylines().isEmpty());
        assertEquals(View.VISIBLE, route.findViewById(R.id.km).getVisibility());
        // Switching to hybrid after the track arrived shows the menu still sets the map type.
        shadowOf(route).clickMenuItem(R.id.action_hibryd);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map(route).getMapType());
    }

    @Test
    public void aPointWithNoTrackerPositionShowsTheServersError() throws Exception {
        // With an empty trace the tracker has no position, so saving a point gets the server's
        // error text.
        server.tracker(INSTALLED_IMEI).trace.clear();
        RouteMapActivity route = newRoute();
        route.findViewById(R.id.points).performClick();
        PointsRoute point = open(PointsRoute.class).get();
        // Only a kind is chosen before saving; name and description stay empty.
        point.findViewById(R.id.hotel).performClick();
        point.findViewById(R.id.savePoints).performClick();
        // The main screen behind may show alerts of its own (no trips): the point's is among them.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.AlertDialog
                && "no position".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))));
    }

    @Test
    public void addsAPointOfInterestOfEachKindWhileRecording() throws Exception {
        RouteMapActivity route = newRoute();
        record(route);
        // Kinds 1 to 6: view, gas station, hotel, warning, restaurant, other.
        int[] kinds = {R.id.view, R.id.gasStation, R.id.hotel, R.id.warning, R.id.restaurant, R.id.others};
        // Each pass adds one point, so after pass i the server should hold i + 1 waypoints.
        for (int i = 0; i < kinds.length; i++) {
            route.findViewById(R.id.points).performClick();
            PointsRoute point = open(PointsRoute.class).get();
            // The route map is paused and stopped while the point screen is in front, and
            // restarted once the point is saved.
            routeScreen.pause().stop();
            point.findViewById(kinds[i]).performClick();
            point.findViewById(R.id.imageButtonLike).performClick();
            ((EditText) point.findViewById(R.id.txtNamePoint)).setText("Point " + (i + 1));
            ((EditText) point.findViewById(R.id.txtDescription)).setText("Seen on the way");
            // The expected count is read before the tap, so the wait below cannot match an earlier
            // count.
            int sent = server.account(ULOGIN).waypoints.length() + 1;
            point.findViewById(R.id.savePoints).performClick();
            // The point screen closes as soon as save is tapped, before the server's answer.
            assertTrue(point.isFinishing());
            waitFor(() -> server.account(ULOGIN).waypoints.length() == sent);
            routeScreen.restart().resume();
        }
        JSONArray waypoints = server.account(ULOGIN).waypoints;
        for (int i = 0; i < kinds.length; i++) {
            // Each waypoint is an array: index 3 the name, 5 the kind from 1 to 6 in the order of
            // kinds, and 6 the rating text set by the like button.
            JSONArray w = waypoints.getJSONArray(i);
            assertEquals("Point " + (i + 1), w.getString(3));
            assertEquals(i + 1, w.getInt(5));
            assertEquals(route.getString(R.string.like), w.getString(6));
        }
        // Back on the map, the track's end and a marker of its own kind for each point.
        waitFor(() -> map(route).getMarkers().size() == 7);
        // A TreeSet compares the icon ids whatever the marker order; seven distinct ids also show
        // that no two kinds share an icon.
        Set<Integer> icons = new TreeSet<>();
        for (Marker m : map(route).getMarkers()) icons.add(m.getIcon().getResourceId());
        assertEquals(new TreeSet<>(List.of(R.drawable.markerstop, R.drawable.markercamera, R.drawable.markergastation,
                R.drawable.markerhotell, R.drawable.markerblack, R.drawable.markerrest, R.drawable.markerother)), icons);
    }

    /** Taps save and returns the toast it shows, or null. */
    private static String save(SaveRecRoute screen, String name, String description) {
        // Clears earlier toasts so a null result means this tap showed none.
        ShadowToast.reset();
        // The like button sets the rating before the text fields are filled.
        screen.findViewById(R.id.imageButtonLike).performClick();
        ((EditText) screen.findViewById(R.id.txtNameRoute)).setText(name);
        ((EditText) screen.findViewById(R.id.txtDescription)).setText(description);
        screen.findViewById(R.id.save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void savesTheRecordedRouteOnceEveryFieldIsFilled() throws Exception {
        RouteMapActivity route = newRoute();
        record(route);
        // A second tap on rec ends the recording and opens the save screen.
        route.findViewById(R.id.rec).performClick();
        SaveRecRoute finish = open(SaveRecRoute.class).get();
        // An empty description is refused with the obligatory-fields toast, and nothing reaches
        // the server.
        assertEquals(finish.getString(R.string.obligatory), save(finish, "Sierra", ""));
        assertEquals(0, server.account(ULOGIN).routes.size());
        // With every field filled no toast shows and the app returns to the main screen, which
        // open checks.
        assertNull(save(finish, "Sierra", "Morning ride"));
        open(NavigationActivity.class);
        // The account holds exactly one saved route here, so its first value is the new one.
        JSONObject saved = server.account(ULOGIN).routes.values().iterator().next();
        assertEquals("Sierra", saved.getString("name"));
        assertEquals("Morning ride", saved.getString("description"));
        assertEquals(finish.getString(R.string.like), saved.getString("evaluation"));
        // Saving also ends the account's recording, setting route back to 0.
        assertEquals(0, server.account(ULOGIN).route);
    }

    @Test
    public void aRouteWithNoTrackYetIsNotSavedButCanBeDiscarded() throws Exception {
        // An empty trace leaves the recording with no point at all.
        server.tracker(INSTALLED_IMEI).trace.clear();
        RouteMapActivity route = newRoute();
        route.findViewById(R.id.rec).performClick();
        waitFor(() -> server.account(ULOGIN).route == 1);
        route.findViewById(R.id.rec).performClick();
        SaveRecRoute finish = open(SaveRecRoute.class).get();
        // Save is refused with the noRute toast even though every field is filled.
        assertEquals(finish.getString(R.string.noRute), save(finish, "Sierra", "Morning ride"));
        // Remove discards the recording and returns to the main screen.
        finish.findViewById(R.id.remove).performClick();
        open(NavigationActivity.class);
        waitFor(() -> server.account(ULOGIN).route == 0);
        assertTrue(server.account(ULOGIN).routes.isEmpty());
        assertEquals(12, server.account(ULOGIN).history.get(server.account(ULOGIN).history.size() - 1)[1]);
    }

    /**
     * Builds a saved route shaped as the server stores it: three track points 60 s apart from
     * 40.41, -3.70 to 40.43, -3.68, and one waypoint at the middle point whose index 5 is the
     * given kind.
     */
    private static JSONObject savedRoute(String name, long ts, int type) throws Exception {
        JSONArray track = new JSONArray().put(new JSONArray().put(ts).put(40.41).put(-3.70))
                .put(new JSONArray().put(ts + 60).put(40.42).put(-3.69)).put(new JSONArray().put(ts + 120).put(40.43).put(-3.68));
        JSONArray points = new JSONArray().put(new JSONArray().put(ts + 60).put(40.42).put(-3.69).put("Stop").put("Coffee").put(type).put("I like it"));
        return new JSONObject().put("name", name).put("description", "Ride to " + name).put("distance", 2800)
                .put("ts", ts).put("duration", 120).put("track", new JSONObject().put("route", track).put("waypoint", points));
    }

    @Test
    public void listsSavedRoutesWhateverTheirDescription() throws Exception {
        NavigationActivity main = routeTab();
        // Seconds since the epoch, the unit of every ts field in the saved routes.
        long now = System.currentTimeMillis() / 1000;
        // One description holds a comma and the other is empty; the list must show both rows.
        account.routes.put("a1", savedRoute("Coast", now - 86400, 2).put("description", "Sea, then hills"));
        account.routes.put("b2", savedRoute("Town", now - 3600, 5).put("description", ""));
        main.findViewById(R.id.layoutMisRutas).performClick();
        MyRoutes list = open(MyRoutes.class).get();
        assertEquals(2, list.getListView().getAdapter().getCount());
        assertTrue(texts(list).containsAll(List.of("Town", "Coast", "Sea, then hills")));
    }

    @Test
    public void listsOpensSharesAndDeletesSavedRoutes() throws Exception {
        NavigationActivity main = routeTab();
        // Older is a day old with kind 2, Newer an hour old with kind 5.
        long now = System.currentTimeMillis() / 1000;
        account.routes.put("a1", savedRoute("Older", now - 86400, 2));
        account.routes.put("b2", savedRoute("Newer", now - 3600, 5));
        main.findViewById(R.id.layoutMisRutas).performClick();
        MyRoutes list = open(MyRoutes.class).get();
        ListView rows = list.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(texts(list).containsAll(List.of("Newer", "Ride to Newer", "Older")));
        // Row 0 holds Newer, the hour-old route, ahead of the day-old one.
        assertEquals("Newer", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.textViewNombre)).getText().toString());

        rows.performItemClick(null, 0, 0);
        MyRoutesMap shown = open(MyRoutesMap.class).get();
        assertEquals("Newer", ((TextView) shown.findViewById(R.id.infor)).getText().toString());
        GoogleMap map = map(shown);
        // The polyline carries all three track points.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        List<Marker> markers = map.getMarkers();
        assertEquals(3, markers.size());
        // The markers come as end, start, then the waypoint; kind 5 uses the restaurant icon.
        assertEquals(shown.getString(R.string.End), markers.get(0).getTitle());
        assertEquals(40.43, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(shown.getString(R.string.Start), markers.get(1).getTitle());
        assertEquals(40.41, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals(R.drawable.markerrest, markers.get(2).getIcon().getResourceId());
        // Share goes through a chooser whose wrapped send intent carries the link: the server
        // address, /route/, then the route id b2.
        shown.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.url() + "/route/b2", send.getStringExtra(Intent.EXTRA_TEXT));

        // Long-pressing row 1, the older route a1, asks for confirmation, and the positive button
        // deletes it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.account(ULOGIN).routes.size() == 1);
        // The list drops the deleted row at once, and only b2 remains on the server.
        assertEquals(1, rows.getAdapter().getCount());
        assertNotNull(server.account(ULOGIN).routes.get("b2"));

        // A route no longer on the server (deleted from another phone): the server's error shows.
        account.routes.clear();
        // Tapping the remaining row now gets the server's error, shown as an alert carrying the
        // server's text.
        rows.performItemClick(null, 0, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("route not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
