/*
 * Reports icon hiding as possible only on API level 27 or lower.
 */
package com.EvdeRix.calendarstatusbase;

import android.os.Build;

public class FeatureManager {
    public static boolean canHideIcon() {
        if (Build.VERSION.SDK_INT > 27) {
            return false;
        }

        return true;
    }
}
