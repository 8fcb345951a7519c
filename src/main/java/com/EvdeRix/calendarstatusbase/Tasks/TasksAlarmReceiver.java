/*
 * Schedules and receives the alarm that drives periodic tasks syncs. SetAlarm and cancelAlarm
 * build the same broadcast PendingIntent, with request code 1 and this receiver, so each SetAlarm
 * replaces the previous alarm and cancelAlarm removes it. When the alarm fires, onReceive starts
 * SyncCheckTasksConditionsAndSync, and the AsyncLoadTasks run it starts schedules the next alarm.
 */
package com.EvdeRix.calendarstatusbase.Tasks;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.EvdeRix.calendarstatusbase.Data.Logger;

import java.util.Date;

public class TasksAlarmReceiver extends BroadcastReceiver {

    public static final String TAG = TasksAlarmReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(TAG, "Query tasks alarm fired!");

        SyncCheckTasksConditionsAndSync asyncTasksFetcher = new SyncCheckTasksConditionsAndSync(context);
        asyncTasksFetcher.execute();
    }

    public static void SetAlarm(Context context, Date alarmTime)
    {
        AlarmManager am=(AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        Intent i = new Intent(context, TasksAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling the matching PendingIntent first means only one pending tasks alarm exists at
        // a time.
        am.cancel(pi);

        // Before KitKat, set() fires at the exact time; from KitKat on, set() may be batched, so
        // setExact is used to keep the requested time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm is due.
            am.set(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), pi);
        } else {
            setAlarmPostApi18(am, alarmTime.getTime(), pi);
        }
    }

    public static void cancelAlarm(Context context)
    {
        Intent intent = new Intent(context, TasksAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected static void setAlarmPostApi18(AlarmManager am, long alarmTime, PendingIntent pi) {
        am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pi);
    }
}
