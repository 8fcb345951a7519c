/*
 * Schedules a broadcast at a wall-clock time and, when it arrives, starts the notification
 * service. Subclasses only supply the log tag. setAlarm replaces any earlier alarm for the same
 * receiver class and wakes the device at the given time.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDate;

import java.util.Date;

abstract public class BaseAlarmReceiver extends BroadcastReceiver
{
	private static final String TAG = BaseAlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// -1 marks an intent that has no id extra.
		int alarmId = intent.getIntExtra("id", -1);

		Logger.i(getTag(), "Alarm fired!, id #" + alarmId);
        ServiceNotification.startService(context, "Alarm num " + alarmId);
	}

	protected abstract String getTag();


	public static void setAlarm(Context context, Date time, Class<?> alarmClass)
	{
		if (time == null)
		{
			Logger.e(TAG, "setAlarm() time=null, using midnight");
			// A null time falls back to TimeAndDate.getMidnight().
			time = TimeAndDate.getMidnight();
		}

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


		// will be interpreted as current elapsed time + 1 second
		Long id = SystemClock.elapsedRealtime() + DateUtils.SECOND_IN_MILLIS;

		Intent intent = new Intent(context, alarmClass);
		// intValue keeps only the low 32 bits of the long. The id is used only in log lines here
		// and in onReceive.
		intent.putExtra("id", id.intValue());

		// With request code 0, and intents that differ only in extras, this matches the earlier
		// PendingIntent for the same class. FLAG_UPDATE_CURRENT reuses it with the new id, and
		// cancel drops the alarm already pending for it.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(alarmIntent); //in case there's an old one

		Logger.i(TAG, "Setting next alarm, id=" + id.intValue() + ", time='" + time + "'");

		// API 23 and later use setExactAndAllowWhileIdle so the alarm can fire while the device is
		// idle. KitKat up to that level uses setExact, because plain set may be deferred and
		// batched from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTime(), alarmIntent);
		}

		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTime(), alarmIntent);
		}

		else
		{
			alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), alarmIntent);
		}
	}
}
