package com.meldatra.movistarmoto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldatra.movistarmoto.utils.Constants;
import com.meldatra.movistarmoto.utils.Prefs;
import com.meldatra.movistarmoto.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Account;
import standin.WebService;

/** Runs the app in Robolectric against a fresh stand-in web service on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /** The tracker that is installed and connected, and the one not yet installed (tracker.json). */
    protected static final String INSTALLED_IMEI = "356938035643809", NEW_IMEI = "356938035643817";
    protected static final String ULOGIN = "+34600111222";

    protected WebService server;

    @Before
    public void startServer() throws Exception {
        server = WebService.start(0);
        Constants.WS_IP = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * An account on the server linked to a tracker, and the app's prefs as the link leaves them.
     * Paid or not is set here, by test code, as no op of the server changes it.
     */
    protected Account linked(boolean installed, boolean paid) throws Exception {
        Account account = new Account(ULOGIN);
        account.imei = installed ? INSTALLED_IMEI : NEW_IMEI;
        account.language = "en_US";
        account.passwordHash = Utils.generateMD5Base64("secret");
        account.appExpiration = paid ? 0 : 1;
        server.accounts.put(ULOGIN, account);
        Prefs prefs = Application.getApp().getPrefs();
        prefs.setNumberMobile(ULOGIN);
        prefs.setPwdApp(account.passwordHash);
        prefs.setUserLanguage("en_US");
        prefs.setLogged(true);
        prefs.setVinculated(true);
        prefs.setInstallated(installed);
        return account;
    }

    /** Runs the main looper until the condition holds (answers of the server arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes the screen an intent names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The next screen the app asked for, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app asks for a screen, checks its class and opens it. */
    protected static <T extends Activity> T follow(Class<T> expected) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertNotNull(next[0].getComponent());
        org.junit.Assert.assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return launch(next[0]);
    }

    /** Whether a log line of the tag holds the text. */
    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(line -> line.msg.contains(text));
    }

    /** The texts of the shown TextViews (buttons and fields included) of a screen. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
