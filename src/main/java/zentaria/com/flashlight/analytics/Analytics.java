package zentaria.com.flashlight.analytics;

import android.app.Application;

import com.google.android.gms.analytics.t;

import java.util.HashMap;

/**
 * The application: holds one analytics tracker per name, made on first use.
 */
public class Analytics extends Application {

    final HashMap<TrackerName, t> trackers = new HashMap<TrackerName, t>();

    public synchronized t getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, new t(trackerName.name()));
        }
        return trackers.get(trackerName);
    }
}
