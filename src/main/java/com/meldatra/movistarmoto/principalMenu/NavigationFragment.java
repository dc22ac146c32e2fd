package com.meldatra.movistarmoto.principalMenu;

/**
 * Pages implement refresh() to redraw their views from the current Prefs values.
 */
public interface NavigationFragment {
    /**
     * Interface to communicate the activities with their fragments
     */
    public void refresh();
}
