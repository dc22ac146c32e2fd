package com.meldatra.movistarmoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

/**
 * The app's start (README): launches the manifest's LAUNCHER activity in Robolectric against the
 * stand-in web service on loopback, lets the splash run and prints the screen it reached.
 * The default test run leaves it out: mvn test -Dtest=Start
 */
public class Start extends JobTest {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in web service at " + server.url());
        launch(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity screen = launch(nextStarted());
        waitFor(() -> true);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
