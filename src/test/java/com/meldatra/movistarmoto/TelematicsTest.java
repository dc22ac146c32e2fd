/*
 * Exercises the main screen's telematics tab and the screens it leads to, checking each against
 * the counts of the installed tracker's trace. It covers period totals chosen from the filter
 * popup or two date pickers, a period's track list, one track's dashboard with its event markers,
 * and its speed chart. Telematics fills the tab field, and text, period and pick all read or tap
 * views inside it, so it must run first. TrackList and dashboard build on it step by step. The
 * last two tests launch the list and the dashboard straight from intents to check a late server
 * answer and the server's error messages.
 */
package com.meldatra.movistarmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.meldatra.movistarmoto.principalMenu.Telematics.GraphActivity;
import com.meldatra.movistarmoto.principalMenu.Telematics.TrackDashboard;
import com.meldatra.movistarmoto.principalMenu.Telematics.TracksHistoricActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The telematics tab's period totals, the track list, a track's dashboard and its speed
 * chart, against the installed tracker's trace (tracks begin 11 min, ~1, 3, 20 and 100 days before
 * the server starts; the newest has one event of each kind and tops at 61 km/h).
 */
public class TelematicsTest extends JobTest {

    /**
     * Root view of the telematics fragment; null until telematics sets it.
     */
    private View tab;

    /** The main screen's telematics tab (page 4) once its first totals (the last 7 days) arrived. */
    private void telematics() throws Exception {
        linked(true, true);
        NavigationActivity nav = launch(NavigationActivity.class);
        // Page 4 of the pager is the telematics tab.
        nav.viewPager.setCurrentItem(4);
        tab = ((FragmentStatePagerAdapter) nav.viewPager.getAdapter()).getItem(4).getView();
        // The first totals cover the last 7 days, which hold three tracks: those begun 11 min,
        // about 1 day and 3 days before.
        waitFor(() -> text(R.id.tracks).equals("Trips:  3"));
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private void period(int item) {
        // Opens the filter popup and fires its listener with the chosen item directly, as a tap on
        // that entry would.
        tab.findViewById(R.id.filter).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private void pick(int field, long ts) {
        tab.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // The ts is in seconds while Calendar works in milliseconds; the date is taken in the
        // default time zone.
        c.setTimeInMillis(ts * 1000);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so whatever the confirm posted is done before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert was shown or the latest one is dismissed, so an old alert doesn't
        // count.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void periodFilterShowsTotals() throws Exception {
        telematics();
        // The 7-day totals: top speed 90 and two hard brakings.
        assertEquals("90", text(R.id.velMax));
        assertEquals("2", text(R.id.hard_braking));
        period(R.id.month);
        // Month adds the 20-day-old track for 4 trips; year adds the 100-day-old one for 5.
        waitFor(() -> text(R.id.tracks).equals("Trips:  4"));
        assertEquals("Month", text(R.id.filter).trim());
        assertEquals("3", text(R.id.hard_braking));
        assertEquals("2", text(R.id.fast_turns));
        assertEquals("3", text(R.id.fast_acelerations));
        assertTrue(text(R.id.kilometrosMedio).endsWith(" km"));
        period(R.id.anno);
        waitFor(() -> text(R.id.tracks).equals("Trips:  5"));
        assertEquals("Year", text(R.id.filter).trim());
    }

    @Test
    public void customDatesAndAnEmptyPeriod() throws Exception {
        telematics();
        period(R.id.custom);
        // Custom swaps the summary layout A for the date-entry layout B.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutB).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layoutA).getVisibility());
        tab.findViewById(R.id.filterB).performClick();
        // Filtering with no dates picked only warns.
        assertEquals("Please fill in all the fields.", alert());
        long day = 24 * 3600;
        // the day the 20-day-old track began, at an earlier hour than now
        pick(R.id.inicio, server.started - 1733480);
        // The range ends 10 days before the server started, so only the 20-day-old track falls
        // inside.
        pick(R.id.fin, server.started - 10 * day);
        tab.findViewById(R.id.filterB).performClick();
        waitFor(() -> text(R.id.tracks).equals("Trips:  1"));
        // After a custom filter the summary returns and the start field is emptied.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutA).getVisibility());
        assertEquals("", text(R.id.inicio));
        assertEquals("1", text(R.id.hard_braking));
        assertEquals("0", text(R.id.fast_turns));

        period(R.id.custom);
        // A range from 60 to 50 days back holds no track.
        pick(R.id.inicio, server.started - 60 * day);
        pick(R.id.fin, server.started - 50 * day);
        tab.findViewById(R.id.filterB).performClick();
        waitFor(() -> "No trips in this period.".equals(alert()));
        assertEquals("Trips:  0", text(R.id.tracks));
        // With zero trips the tracks button starts no screen.
        tab.findViewById(R.id.tracks).performClick();
        assertNull(nextStarted());
    }

    /** The month's track list, opened from the tab's tracks button. */
    private TracksHistoricActivity trackList() throws Exception {
        telematics();
        period(R.id.month);
        waitFor(() -> text(R.id.tracks).equals("Trips:  4"));
        tab.findViewById(R.id.tracks).performClick();
        TracksHistoricActivity list = follow(TracksHistoricActivity.class);
        ListView lv = list.findViewById(R.id.list);
        // The month has 4 tracks, so the list is ready once it shows 4 rows.
        waitFor(() -> lv.getChildCount() == 4);
        return list;
    }

    /** The newest track's dashboard, opened from the first row of the list. */
    private TrackDashboard dashboard() throws Exception {
        ListView lv = trackList().findViewById(R.id.list);
        // Row 0 is the newest track, whose top speed is 61.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        TrackDashboard board = follow(TrackDashboard.class);
        waitFor(() -> ((TextView) board.findViewById(R.id.velMax)).getText().toString().equals("61"));
        return board;
    }

    private static GoogleMap map(Activity board) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) board.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /**
     * Marker titles in the map's order, for exact list comparisons.
     */
    private static List<String> markers(Activity board) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map(board).getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    @Test
    public void trackListShowsThePeriodsTracks() throws Exception {
        TracksHistoricActivity list = trackList();
        assertEquals("Month", list.getSupportActionBar().getTitle().toString().trim());
        // The title shows the period's name and the toolbar text shows the trip count.
        assertEquals("4 trips", ((TextView) list.findViewById(R.id.toolbar_text)).getText().toString());
        ListView lv = list.findViewById(R.id.list);
        String newest = ((TextView) lv.getChildAt(0).findViewById(R.id.id_track)).getText().toString();
        // Distance with one decimal, with either separator depending on locale, then a duration of
        // 0 h 9 min.
        assertTrue(newest, newest.matches("\\d+[.,]\\d km +0 h 9 min"));
    }

    @Test
    public void dashboardShowsTrackAndEventMarkers() throws Exception {
        TrackDashboard board = dashboard();
        assertEquals("1", ((TextView) board.findViewById(R.id.hard_braking)).getText().toString());
        // The newest track has 10 points.
        assertEquals(10, map(board).getPolylines().get(0).getPoints().size());
        assertEquals(List.of("Start", "End"), markers(board));
        // Each event button adds only that kind's marker beside start and end; tapping the shown
        // kind again hides it.
        board.findViewById(R.id.btn_hard_braking).performClick();
        assertEquals(List.of("Start", "End", "Hard braking"), markers(board));
        board.findViewById(R.id.btn_sharp_turn).performClick();
        assertEquals(List.of("Start", "End", "Sharp turn"), markers(board));
        board.findViewById(R.id.btn_fast_accel).performClick();
        assertEquals(List.of("Start", "End", "Fast acceleration"), markers(board));
        board.findViewById(R.id.btn_fast_accel).performClick();
        assertEquals(List.of("Start", "End"), markers(board));
    }

    @Test
    public void speedChartPlotsEveryPoint() throws Exception {
        dashboard().findViewById(R.id.speeds).performClick();
        GraphActivity graph = follow(GraphActivity.class);
        LineChart chart = graph.findViewById(R.id.linechart);
        List<Entry> speeds = chart.getData().getDataSets().get(0).getEntries();
        // One entry per track point; the fifth, at index 4, is the 61 km/h top.
        assertEquals(10, speeds.size());
        assertEquals(61f, speeds.get(4).getY(), 0);
    }

    private Intent tracksSince(long ts) {
        // The list covers ts up to a minute after the server started, labelled Custom through the
        // period extra.
        return new Intent(RuntimeEnvironment.getApplication(), TracksHistoricActivity.class)
                .putExtra("tsinit", ts).putExtra("tsend", server.started + 60).putExtra("period", "Custom");
    }

    @Test
    public void aLateAnswerStaysOffTheNextTrackList() throws Exception {
        linked(true, true);
        ActivityController<TracksHistoricActivity> left;
        // The first list asks for 40 days of tracks but is destroyed while the server is held, so
        // its answer arrives afterwards.
        synchronized (server) { // the stand-in answers once the screen is gone
            left = Robolectric.buildActivity(TracksHistoricActivity.class, tracksSince(server.started - 40 * 24 * 3600)).setup();
            left.destroy();
        }
        ListView old = left.get().findViewById(R.id.list);
        // Its adapter being set shows the late answer was still handled; the second list, for 2
        // days, must still hold only its own 2 tracks.
        waitFor(() -> old.getAdapter() != null);
        ListView lv = launch(tracksSince(server.started - 2 * 24 * 3600)).findViewById(R.id.list);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void serverErrorsShowTheServersText() throws Exception {
        linked(true, true);
        // Track id 99 is unknown to the server, which answers with its error text.
        TrackDashboard board = launch(new Intent(RuntimeEnvironment.getApplication(), TrackDashboard.class).putExtra("id", 99));
        waitFor(() -> "track not found".equals(alert()));
        board.findViewById(R.id.speeds).performClick();
        assertNull(nextStarted()); // no track, no chart
        // A wrong stored password makes the next request fail with the server's own message.
        Application.getApp().getPrefs().setPwdApp("wrong");
        launch(new Intent(RuntimeEnvironment.getApplication(), TracksHistoricActivity.class).putExtra("period", "Week"));
        waitFor(() -> "incorrect password".equals(alert()));
    }
}
