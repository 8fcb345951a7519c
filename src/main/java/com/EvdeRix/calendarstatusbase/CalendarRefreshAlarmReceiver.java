/*
 * Schedules a one-shot wake-up alarm that restarts the service notification, and handles it when
 * it fires. setAlarm aims a broadcast at this receiver with a random id, cancels any pending
 * alarm, and registers one with the most exact API the device's Android level offers. onReceive
 * reads the id back and starts the service.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;

import java.util.Date;
import java.util.Random;

public class CalendarRefreshAlarmReceiver extends BroadcastReceiver
{
	private static final String TAG = "CalendarRefreshAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Falls back to -1 when the intent has no id extra.
		int id = intent.getIntExtra("id", -1);
		Logger.i(TAG, "Alarm fired!, id #" + id);
		ServiceNotification.startService(context, "Alarm num " + id);
	}

	public static void setAlarm(Context context, @NonNull Date time)
	{
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The id only tags log lines. Extras do not count in PendingIntent matching, so with
		// request code 0 every call gets the same PendingIntent, and FLAG_UPDATE_CURRENT swaps in
		// the newest id.
		int id = new Random().nextInt(Integer.MAX_VALUE);
		Intent intent = new Intent(context, CalendarRefreshAlarmReceiver.class);
		intent.putExtra("id", id);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Drops any earlier alarm so that only the newest time stays scheduled.
		alarmMgr.cancel(alarmIntent);
		Logger.i(TAG, "Setting next alarm, id: "+ id + ", time: '" + time + "'");

		if (Build.VERSION.SDK_INT >= 23)
		{
			// Fires even while the device is idle (Doze Mode)
			alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTime(), alarmIntent);
		}
		else if (Build.VERSION.SDK_INT >= 19)
		{
			alarmMgr.setExact(AlarmManager.RTC_WAKEUP, time.getTime(), alarmIntent);
		}
		else
		{
			alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTime(), alarmIntent);
		}
	}
}
