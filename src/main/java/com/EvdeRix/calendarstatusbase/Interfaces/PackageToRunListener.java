package com.EvdeRix.calendarstatusbase.Interfaces;

import android.content.Intent;

/**
 * Notifies a listener that a package-to-run preference changed, with the intent to launch.
 */
public interface PackageToRunListener {

    /**
     *
     * @param preferenceKey which preference changed
     * @param packageToRun package name to run, null if non
     * @param intent intent to start when a click is performed or otherwise triggered
     */
    void packageToRunChanged(String preferenceKey,String packageToRun,Intent intent);
}
