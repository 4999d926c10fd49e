/*
 * Locks an activity to portrait when the boolean resource portrait_only is true; otherwise the
 * activity's requested orientation is left unchanged.
 */
package ru.ixralor.centro.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;

import ru.ixralor.centro.R;

public class ScreenOrientationUtil {

    public static void setScreenOrientation(Activity activity) {

        Resources resources = activity.getResources();

        if (resources.getBoolean(R.bool.portrait_only)) {

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
