/*
 * Runs alarm scheduling as queued background work. enqueueJob puts an epoch-millisecond time and a
 * fixed action into an intent and queues it under a fixed job id. onHandleWork checks the action,
 * turns the time into a Date and passes it to CalendarRefreshAlarmReceiver.setAlarm.
 */
package com.EvdeRix.calendarstatusbase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.Date;

public class SetRefreshAlarmJobIntentService extends JobIntentService
{
	private static final String TAG = "SetRefreshAlarmJobIntentService";
	/**
	 * Every enqueueWork call for this class must use this same id.
	 */
	private static final int JOB_ID = 1000;

	private static final String ACTION = "set_refresh_alarm";
	private static final String EXTRA_REFRESH_TIME = "next_refresh_time";


	static void enqueueJob(long refreshTime, Context context)
	{
		Intent intent = new Intent(context,  SetRefreshAlarmJobIntentService.class);
		intent.setAction(ACTION);
		intent.putExtra(EXTRA_REFRESH_TIME, refreshTime);

		enqueueWork(context, SetRefreshAlarmJobIntentService.class, JOB_ID, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent)
	{
		String action = intent.getAction();
		Crashlytics.log(Log.DEBUG, TAG, "Got new job, action: " + action);
		// Intents with any other action are ignored and set no alarm.
		if (ACTION.equals(action))
		{
			Bundle extras = intent.getExtras();
			// -1 marks a missing extra, so a real time of -1 ms is refused as well. Such a job is
			// logged and ends without an alarm.
			long refreshTime = extras.getLong(EXTRA_REFRESH_TIME, -1);
			if(refreshTime == -1) {
				Crashlytics.logException(new Exception(TAG + " No refresh_time extra in start intent"));
				return;
			}
			// Gives the same Date as new Date(refreshTime).
			Date refreshDate = new Date();
			refreshDate.setTime(refreshTime);
			CalendarRefreshAlarmReceiver.setAlarm(this, refreshDate);
		}
	}
}
