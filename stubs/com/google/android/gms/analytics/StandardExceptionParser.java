/*
 * Stand-in for the analytics service's exception describer (the analytics service is not rebuilt
 * here): describes an exception and the thread it was caught on.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /**
     * Ignores both arguments, unlike the library.
     */
    public StandardExceptionParser(Context context, Collection<String> packages) {
    }

    public String getDescription(String threadName, Throwable throwable) {
        return throwable + " {" + threadName + "}";
    }
}
