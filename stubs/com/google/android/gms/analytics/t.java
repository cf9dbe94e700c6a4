/*
 * Stand-in for the analytics service's tracker (the analytics service is not rebuilt here): each
 * hit, with the fields set on the tracker, goes to the log; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class t {

    final String name;
    final Map<String, String> fields = new HashMap<String, String>();

    public t(String name) {
        this.name = name;
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        Log.i("Analytics", name + " " + sent);
    }

    /** Sets the screen name sent with later hits. */
    public void a(String screenName) {
        fields.put("screen", screenName);
    }

    /** Sets the flag sent with later hits. */
    public void c(boolean enabled) {
        fields.put("flag", String.valueOf(enabled));
    }
}
