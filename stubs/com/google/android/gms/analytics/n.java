/*
 * Stand-in for the analytics service's screen-view hit builder (the analytics service is not
 * rebuilt here).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class n {

    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("type", "screenview");
        return hit;
    }
}
