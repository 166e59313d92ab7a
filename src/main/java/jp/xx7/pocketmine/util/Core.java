/*
 * Application that creates one Google Analytics Tracker per TrackerName on first request and
 * caches it; every tracker uses the same property ID.
 */
package jp.xx7.pocketmine.util;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Core extends Application {

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls cannot create two trackers for the same key.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return trackers.get(trackerId);
    }
}
