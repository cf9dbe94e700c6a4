package zentaria.com.flashlight.analytics;

/**
 * The trackers that Analytics hands out, one per name.
 */
public enum TrackerName {
    /**
     * Its name() is the name this tracker is made with.
     */
    APP_TRACKER
}
