/*
 * Caches the is_debug resource flag statically; isDebug returns false until init has run.
 */
package com.EvdeRix.calendarstatusbase;

import android.content.Context;

public class PreferencesHelper {
    private static boolean isDebug;

    static void init(Context context) {
        isDebug = context.getResources().getBoolean(R.bool.is_debug);
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
