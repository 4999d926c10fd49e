/*
 * Initialises the data-set cache flags when the process starts and hands out one analytics tracker
 * per TrackerName, created lazily and then reused.
 */
package ru.ixralor.centro;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import ru.ixralor.centro.utils.CacheUtils;

/**
 * Sets up the data-set cache flags for the process and hands out the analytics trackers.
 */
public class CentroApplication extends Application {
    private static final String PROPERTY_ID = "UA-00000000-1";

    /**
     * The trackers the app uses, one per name.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Every Get*Command reads the cache flags, so they are set up before any screen starts.
        CacheUtils.initCache(this);
    }

    /**
     * Makes the tracker on first use and returns the same one afterwards.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        // The method is synchronized on the application, so two threads asking for a new name at
        // once create only one tracker. Every name is built from the same PROPERTY_ID.
        if (!trackers.containsKey(trackerName)) {
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
            trackers.put(trackerName, tracker);
        }
        return trackers.get(trackerName);
    }
}
