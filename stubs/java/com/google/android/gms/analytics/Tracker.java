// Plain stand-in for Google Analytics' Tracker (com.google.android.gms.analytics).
// Only the members the app calls are kept, plus getSentHits, which lets a run or a test read what
// was sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits for one tracking id. Here a hit is only recorded, in the order sent.
 */
public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void send(Map<String, String> params) {
        sentHits.add(new HashMap<String, String>(params));
    }

    /**
     * Copies of the hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(sentHits);
    }
}
