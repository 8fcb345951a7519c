package com.EvdeRix.calendarstatusbase.Notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Starting ServiceNotification re-reads layout preferences, which rebuilds the notification at its
 * current size.
 */
public class ServiceToggleNotificationSize extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        ServiceNotification.startService(this, "ServiceToggleNotificationSize");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
