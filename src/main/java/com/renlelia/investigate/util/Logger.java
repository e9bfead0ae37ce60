/*
 * Forwards debug messages to the Android log while the enabled flag is set.
 */
package com.renlelia.investigate.util;

import android.util.Log;

public class Logger {
    private static boolean enabled = true;

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
