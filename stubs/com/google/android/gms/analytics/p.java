/*
 * Stand-in for the analytics service's exception hit builder (the analytics service is not rebuilt
 * here).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class p {

    final Map<String, String> hit = new HashMap<String, String>();

    public p() {
        hit.put("type", "exception");
    }

    public p a(String description) {
        hit.put("description", description);
        return this;
    }

    public p a(boolean fatal) {
        hit.put("fatal", String.valueOf(fatal));
        return this;
    }

    public Map<String, String> a() {
        return hit;
    }
}
