// Plain stand-in for Google Play services' LocationClient (com.google.android.gms.location), the
// location client of the old Play services API. Only the members the app calls are kept, plus
// sendGeofenceTransition, through which a run or a test says where the device went.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The last location comes from Android's own LocationManager, so whatever sets the device's last
 * known location there (Robolectric's ShadowLocationManager in a test) decides it. Geofences are
 * kept for the whole process, by request id, until they are removed. A transition is
 * delivered by sending each geofence's PendingIntent with the transition type and the triggering
 * request ids, which the static getters read back.
 */
public class LocationClient implements GooglePlayServicesClient {
    private static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.extra.ERROR_CODE";
    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    private static final String EXTRA_TRIGGERING_IDS = "com.google.android.gms.location.extra.TRIGGERING_IDS";

    /**
     * Newest last known location among these providers wins.
     */
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    /**
     * Geofences added by any client of this process, by request id, in the order they were added. A
     * geofence added again under the same id replaces the old one.
     */
    private static final Map<String, Registration> registeredGeofences = new LinkedHashMap<String, Registration>();

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    /**
     * Connecting never fails here, so the failure listener is never called.
     */
    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
                          OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    /**
     * Returns at once. The client counts as connected, and onConnected(null) is called, when the
     * main looper next runs its queue.
     */
    @Override
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                connectionCallbacks.onConnected(null);
            }
        });
    }

    /**
     * A connection still pending is dropped, so onConnected does not follow.
     */
    @Override
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * The newest of the last known locations of the GPS, network and passive providers, or null
     * when none of them has one.
     */
    public Location getLastLocation() {
        // Works even before onConnected, whereas the real client throws IllegalStateException when
        // it is not connected.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location result = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (result == null || location.getTime() > result.getTime())) {
                result = location;
            }
        }
        return result;
    }

    /**
     * Registers the geofences (built with Geofence.Builder) with the intent to send on their
     * transitions, and reports SUCCESS with their request ids.
     */
    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent,
                             OnAddGeofencesResultListener listener) {
        // Nothing checks the connection or the number of geofences, and the listener runs before
        // this method returns. The real client throws IllegalStateException when not connected,
        // limits how many geofences an app may register, and reports the result later.
        String[] requestIds = new String[geofences.size()];
        for (int i = 0; i < geofences.size(); i++) {
            CircularGeofence geofence = (CircularGeofence) geofences.get(i);
            registeredGeofences.put(geofence.getRequestId(),
                    new Registration(geofence, pendingIntent, context.getApplicationContext()));
            requestIds[i] = geofence.getRequestId();
        }
        listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, requestIds);
    }

    /**
     * Drops the geofences with these request ids and reports SUCCESS with the ids asked for.
     */
    public void removeGeofences(List<String> geofenceRequestIds, OnRemoveGeofencesResultListener listener) {
        // There is no connection check here either, and the listener is likewise called before
        // this method returns.
        for (String requestId : geofenceRequestIds) {
            registeredGeofences.remove(requestId);
        }
        listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS,
                geofenceRequestIds.toArray(new String[geofenceRequestIds.size()]));
    }

    /**
     * Reports that the device made the given transition (Geofence.GEOFENCE_TRANSITION_ENTER) at this
     * point. Every registered geofence that contains the point and listens for that transition
     * triggers. Each PendingIntent involved is sent once, with the transition and the request ids of
     * its triggering geofences. Call it on the main thread.
     */
    public static void sendGeofenceTransition(double latitude, double longitude, int transitionType) {
        Map<PendingIntent, ArrayList<String>> triggeringIds = new LinkedHashMap<PendingIntent, ArrayList<String>>();
        Map<PendingIntent, Context> contexts = new LinkedHashMap<PendingIntent, Context>();

        // Each call tests containment alone, with no memory of where the device was. Sending the
        // same entry twice therefore triggers twice, where real geofencing reports an entry only
        // when the device crosses into the area.
        for (Registration registration : registeredGeofences.values()) {
            if (registration.geofence.hasTransitionType(transitionType)
                    && registration.geofence.contains(latitude, longitude)) {
                if (!triggeringIds.containsKey(registration.pendingIntent)) {
                    triggeringIds.put(registration.pendingIntent, new ArrayList<String>());
                    contexts.put(registration.pendingIntent, registration.context);
                }
                triggeringIds.get(registration.pendingIntent).add(registration.geofence.getRequestId());
            }
        }

        for (Map.Entry<PendingIntent, ArrayList<String>> entry : triggeringIds.entrySet()) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_TRANSITION, transitionType);
            intent.putExtra(EXTRA_TRIGGERING_IDS, entry.getValue().toArray(new String[entry.getValue().size()]));
            try {
                entry.getKey().send(contexts.get(entry.getKey()), 0, intent);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the intent reports an error instead of a transition. This stand-in sends only
     * transitions.
     */
    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR_CODE);
    }

    /**
     * The transition type the intent carries, or -1 when it is not a transition intent.
     */
    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /**
     * The triggering geofences, known by their request ids, or null when the intent is not a
     * transition intent.
     */
    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        // Each geofence returned carries only its request id; its region and transition types are
        // left at zero.
        String[] requestIds = intent.getStringArrayExtra(EXTRA_TRIGGERING_IDS);
        if (requestIds == null) {
            return null;
        }
        List<Geofence> result = new ArrayList<Geofence>();
        for (String requestId : requestIds) {
            result.add(new Geofence.Builder().setRequestId(requestId).build());
        }
        return result;
    }

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    /**
     * One added geofence: what to send on its transitions, and with which context.
     */
    private static final class Registration {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final Context context;

        Registration(CircularGeofence geofence, PendingIntent pendingIntent, Context context) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.context = context;
        }
    }
}
