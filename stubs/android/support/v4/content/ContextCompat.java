/*
 * Stand-in for the Android support library's ContextCompat, which the registries here don't serve:
 * a small working replacement with the one member that the app calls.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    /** Loads the drawable with the given id from the context's resources, in the context's theme. */
    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
