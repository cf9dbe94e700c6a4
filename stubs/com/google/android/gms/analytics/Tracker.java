/*
 * Stand-in for the analytics service's tracker (the analytics service is not rebuilt here): each
 * hit, with the fields set on the tracker, goes to the log; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    final String name;
    final Map<String, String> fields = new HashMap<String, String>();

    public Tracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        Log.i("Analytics", name + " " + sent);
    }

    /** Sets the screen name sent with later hits. */
    public void setScreenName(String screenName) {
        // Unlike the real tracker, which stores the screen name under "&cd", this stub uses
        // "screen".
        fields.put("screen", screenName);
    }

    /** Sends the setting with later hits. */
    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("advertisingIdCollection", String.valueOf(enabled));
    }
}
