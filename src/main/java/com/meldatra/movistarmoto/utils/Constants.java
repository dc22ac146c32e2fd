package com.meldatra.movistarmoto.utils;

import android.content.Context;

public class Constants {

    /**
     * The web service every call posts to. The system property "movistarmoto.ws" points it at
     * another server; tests may assign it directly.
     */
    public static String WS_IP = System.getProperty("movistarmoto.ws", "http://127.0.0.1:8080/ws");

    /**
     * The screens currently in front, set by NavigationActivity and MyRoutesMap.
     */
    public static Context currentActivity;
    public static Context MyRouteContext;
}
