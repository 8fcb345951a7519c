/*
 * Notification service variant that schedules the next calendar alarm through BaseAlarmReceiver,
 * passing AlarmReceiverPro as the receiver class the alarm targets.
 */
package com.EvdeRix.calendarstatuspro;

import android.content.Context;

import com.EvdeRix.calendarstatusbase.BaseAlarmReceiver;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatuspro.BroadCastReceivers.AlarmReceiverPro;

import java.util.Date;

public class MainService extends ServiceNotification {
    public static String TAG = "com.EvdeRix.calendarstatuspro.MainService";

    @Override
    public void setNextCalendarAlarm(Context context, Date date) {
        BaseAlarmReceiver.setAlarm(context, date, AlarmReceiverPro.class);
    }
}
