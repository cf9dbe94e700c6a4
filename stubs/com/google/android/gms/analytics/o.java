/*
 * Stand-in for the analytics service's event hit builder (the analytics service is not rebuilt
 * here).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class o {

    final Map<String, String> hit = new HashMap<String, String>();

    public o() {
        hit.put("type", "event");
    }

    public o a(String category) {
        hit.put("category", category);
        return this;
    }

    public o b(String action) {
        hit.put("action", action);
        return this;
    }

    public o c(String label) {
        hit.put("label", label);
        return this;
    }

    public Map<String, String> a() {
        return hit;
    }
}
