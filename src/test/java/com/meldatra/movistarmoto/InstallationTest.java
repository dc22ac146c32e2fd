package com.meldatra.movistarmoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.meldatra.movistarmoto.installation.InstallationActivity;
import com.meldatra.movistarmoto.installation.InstallationEndActivity;
import com.meldatra.movistarmoto.lateralMenu.CalibrationActivity;
import com.meldatra.movistarmoto.lateralMenu.NonConnectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.Tracker;

/** The installation guide, from the start of a linked app whose tracker is not installed. */
public class InstallationTest extends JobTest {

    private Tracker tracker;

    /** Starts the app, follows the splash to the guide and swipes through its slides. */
    private void slides(boolean connected) throws Exception {
        linked(false, true);
        tracker = server.tracker(NEW_IMEI);
        if (connected) {
            tracker.connect(System.currentTimeMillis() / 1000);
        }
        launch(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        InstallationActivity guide = follow(InstallationActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(texts(guide).contains(guide.getString(R.string.hello) + " " + Application.getApp().getPrefs().getName() + "!"));
        for (int page = 1; page < 3; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull("only the last slide asks the server", nextStarted());
        }
        pager.setCurrentItem(3);
    }

    /** The tap on the end screen leads to the main screen, and the next start counts as installed. */
    private void end() throws Exception {
        InstallationEndActivity end = follow(InstallationEndActivity.class);
        end.findViewById(R.id.lay).performClick();
        assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(Application.getApp().getPrefs().isInstallated());
    }

    /** Taps verify and waits for the server's answer. */
    private void verify(Activity screen) {
        screen.findViewById(R.id.verify).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The last slide finds the tracker connected. */
    @Test
    public void connectedTrackerEndsTheGuide() throws Exception {
        slides(true);
        end();
        launch(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The last slide finds the tracker not connected: verify until connected, calibrate. */
    @Test
    public void unconnectedTrackerIsVerifiedThenCalibrated() throws Exception {
        slides(false);
        NonConnectionActivity retry = follow(NonConnectionActivity.class);
        assertNull("nothing else is opened", nextStarted());
        assertFalse(Application.getApp().getPrefs().isInstallated());

        // still not connected: the verify button asks again and the screen stays
        verify(retry);
        assertNull(nextStarted());
        assertFalse(logged(NonConnectionActivity.TAG, Application.getApp().getPrefs().getPwdApp()));

        tracker.connect(System.currentTimeMillis() / 1000);
        verify(retry);
        CalibrationActivity calibration = follow(CalibrationActivity.class);
        calibration.findViewById(R.id.calibrate).performClick();
        end();
        assertEquals(tracker.angle, tracker.vertical);
    }
}
