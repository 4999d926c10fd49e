/*
 * Test helper that fakes the device position: it gives Robolectric's shadow LocationManager a GPS
 * last-known location at the given coordinates, stamped with the current time.
 */
package ru.ixralor.centro;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Sets where the device is: the last location Android's LocationManager knows. */
public final class Device {

    /**
     * Holds only static helpers, so it has no instances.
     */
    private Device() {
    }

    public static void standAt(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        // Only the GPS provider is set; other providers keep whatever they had.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
