package zentaria.com.flashlight.analytics;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: holds one analytics tracker per name, made on first use.
 */
public class Analytics extends Application {

    final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that two threads asking for the same name get one shared tracker rather than
     * two.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, new Tracker(trackerName.name()));
        }
        return trackers.get(trackerName);
    }
}
