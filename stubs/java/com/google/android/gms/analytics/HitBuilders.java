// Plain stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics).
// Only the members the app calls are kept.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the parameter maps that Tracker.send takes. The keys are the measurement protocol's:
 * "&t" the hit type, "&ec" the event category, "&ea" the event action.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
