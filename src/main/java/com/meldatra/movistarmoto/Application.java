package com.meldatra.movistarmoto;

import com.meldatra.movistarmoto.utils.Prefs;

/**
 * Keeps the running application and its one Prefs object for every screen.
 */
public class Application extends android.app.Application {

    private static Application app;
    private Prefs prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        prefs = new Prefs(this);
    }

    public static Application getApp() {
        return app;
    }

    public Prefs getPrefs() {
        return prefs;
    }
}
