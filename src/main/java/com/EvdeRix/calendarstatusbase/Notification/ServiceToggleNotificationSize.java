package com.EvdeRix.calendarstatusbase.Notification;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.R;

/**
 * Flips the show-expanded setting, then starts ServiceNotification, which re-reads the layout
 * preferences and rebuilds the notification with (or without) its expanded view.
 */
public class ServiceToggleNotificationSize extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String key = getString(R.string.options_notification_enable_expanded_key);
        sp.edit().putBoolean(key, !sp.getBoolean(key, getResources().getBoolean(R.bool.options_notification_enable_expanded_default))).commit();
        ServiceNotification.startService(this, "ServiceToggleNotificationSize");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
