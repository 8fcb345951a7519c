/*
 * Broadcast receiver that, on any intent, tells each registered scheduler listener to fetch and
 * rebuild its notification. Listeners are kept in a static list, so any receiver instance in the
 * process reaches them.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.EvdeRix.calendarstatusbase.Interfaces.SchedulerListener;

import java.util.ArrayList;

public class CalendarChangeListener extends BroadcastReceiver {
    public static String TAG = CalendarChangeListener.class.getName();
    protected static ArrayList<SchedulerListener> listeners = new ArrayList<SchedulerListener>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected; every broadcast this receiver gets leads to a rebuild.
        for (SchedulerListener listener : listeners)
            listener.fetchAndBuildNotification();
    }

    public static void addCalendarChangeListener(SchedulerListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeCalendarChangeListener(SchedulerListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }
}
