// Plain stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics).
// Only the members the app calls are kept.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * One per process. Makes the trackers that hits are sent through. Nothing leaves the device: each
 * tracker keeps what it was sent.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * The context is ignored here; the real library uses it for setup.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
