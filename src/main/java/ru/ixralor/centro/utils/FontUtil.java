/*
 * Loads typefaces from the app's assets by file name and caches them in a shared table, so each
 * font file is read only once. get returns null when loading fails. A failed name is not cached,
 * so later calls try again.
 */
package ru.ixralor.centro.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontUtil {
    public static final String PROXIMA_NOVA_SEMIBOLD = "Proxima-Nova-Semibold.ttf";
    public static final String PROXIMA_NOVA_LIGHT = "Proxima-Nova-Light.ttf";
    public static final String PROXIMA_NOVA_BOLD = "PROXIMA_NOVA_BOLD.ttf";
    public static final String PROXIMA_NOVA_REGULAR = "Proxima-Nova-Regular.ttf";

    private final static String TAG = FontUtil.class.getSimpleName();
    private final static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String name) {
        // Holding the lock across check, load and put stops two threads from loading the same font
        // at once.
        synchronized (cache) {
            if (!cache.containsKey(name)) {

                try {

                    cache.put(name, Typeface.createFromAsset(c.getAssets(), name));

                } catch (Exception e) {
                    return null;
                }
            }
            return cache.get(name);
        }
    }
}
