/*
 * Static helpers that read and write single int, string and boolean values in a named private
 * SharedPreferences file, opening the file by name on each call. Writes use apply, which updates
 * memory at once and saves to disk asynchronously without reporting failure.
 */
package zentaria.com.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceStore {

    static void putIntPref(Context context, String prefName, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    static void putStringPref(Context context, String prefName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    static void putBooleanPref(Context context, String prefName, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    static int getIntPref(Context context, String prefName, String key, int defaultValue) {
        // Returns defaultValue when the key is absent; if a value of another type is stored under
        // the key, getInt throws ClassCastException.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    static boolean getBooleanPref(Context context, String prefName, String key, boolean defaultValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

}
