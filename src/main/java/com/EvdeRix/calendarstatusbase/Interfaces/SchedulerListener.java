/*
 * Asks for the notification to be refetched and rebuilt, and reports time zone changes.
 */
package com.EvdeRix.calendarstatusbase.Interfaces;

import android.app.Activity;

public interface SchedulerListener {
    void fetchAndBuildNotification();

    void fetchAndBuildNotification(boolean onlyIfEventsChanged);

    void timeZoneChanged(String timeZone);

    void buildForCollectingData(Activity activity);
}
