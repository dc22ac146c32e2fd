/*
 * Passes the tag and message straight to Android's verbose log.
 */
package com.meldatra.movistarmoto.utils;

import android.content.Context;
import android.util.Log;

public class Logger {

    public static void v(Context context, String tag, String msg) {
        Log.v(tag, msg);
    }
}
