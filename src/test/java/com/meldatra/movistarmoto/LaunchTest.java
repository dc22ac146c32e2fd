/*
 * Checks which screen the splash hands over to: with untouched prefs the next requested screen is
 * IntroActivity, and with the linked and installed flags set it is NavigationActivity.
 */
package com.meldatra.movistarmoto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldatra.movistarmoto.intro.IntroActivity;

import org.junit.Test;

import java.time.Duration;

/** The splash leads a fresh install to the intro and a linked, installed one to the main screen. */
public class LaunchTest extends JobTest {

    private String splash() {
        launch(MainActivity.class);
        // Moves the main looper's clock one second ahead, so that work the splash posted with a
        // delay runs before the next started screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void freshInstallStartsAtIntro() {
        assertEquals(IntroActivity.class.getName(), splash());
    }

    @Test
    public void linkedAndInstalledStartsAtMainScreen() {
        Application.getApp().getPrefs().setVinculated(true);
        Application.getApp().getPrefs().setInstallated(true);
        assertEquals(NavigationActivity.class.getName(), splash());
    }
}
