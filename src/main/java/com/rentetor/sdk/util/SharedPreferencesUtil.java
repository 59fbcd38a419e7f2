/*
 * Saves and reads strings in one private preferences file that the whole SDK shares.
 */
package com.rentetor.sdk.util;

import android.content.Context;

public class SharedPreferencesUtil {
    private static final String FILE = "uniu_sdk";

    public static void saveValue(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getValue right after this sees the new value.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The saved value, or "" when none was saved.
     */
    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }
}
