/*
 * Forwards error messages to android.util.Log under the caller's tag.
 */
package ru.ixralor.centro.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class SLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
