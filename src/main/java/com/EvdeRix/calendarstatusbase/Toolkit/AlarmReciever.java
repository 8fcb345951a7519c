/*
 * Broadcast receiver that, for any intent it gets, asks each registered scheduler listener to
 * fetch data and rebuild its notification. The listener list is static, so receiver instances
 * created by the system reach listeners registered elsewhere in the same process.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.EvdeRix.calendarstatusbase.Interfaces.SchedulerListener;

import java.util.ArrayList;

public class AlarmReciever extends BroadcastReceiver {
    public static String TAG = AlarmReciever.class.getName();
    protected static ArrayList<SchedulerListener> listeners = new ArrayList<SchedulerListener>();

    public static void addSchedulerListener(SchedulerListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeSchedulerListener(SchedulerListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are ignored; any delivered broadcast triggers a rebuild.
        for (SchedulerListener listener : listeners) {
            listener.fetchAndBuildNotification();
        }

    }

}
