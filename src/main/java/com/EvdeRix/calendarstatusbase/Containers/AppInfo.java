package com.EvdeRix.calendarstatusbase.Containers;

import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

/**
 * Class to attach package name to a label of a app
 */

public class AppInfo implements Comparable <AppInfo> {

    public ResolveInfo resolveInfo;
    public String label;

    public AppInfo(ResolveInfo resolveInfo, String label) {
        super();
        this.resolveInfo = resolveInfo;
        this.label = label;
    }

    /**
     * Orders apps by label alone, using case-sensitive String order, so two apps with the same
     * label compare as equal.
     */
    @Override
    public int compareTo(@NonNull AppInfo otherApp) {
        return this.label.compareTo(otherApp.label);
    }
}
