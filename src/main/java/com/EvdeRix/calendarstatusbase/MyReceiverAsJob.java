/*
 * Runs as a content-triggered job that fires when the calendar provider's data changes and then
 * restarts the notification service. A content-trigger job fires only once, so each run schedules
 * itself again with the same job id, which replaces the previous registration.
 */
package com.EvdeRix.calendarstatusbase;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;

@TargetApi(Build.VERSION_CODES.N)
public class MyReceiverAsJob extends JobService {

     private static final String TAG = MyReceiverAsJob.class.getCanonicalName();

     /**
      * The fixed id makes each call to schedule replace the pending job instead of adding another
      * one.
      */
     private static final int JOB_ID = 1005;


     static void schedule(Context context) {
         JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
         ComponentName jobService = new ComponentName(context, MyReceiverAsJob.class);
         JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, jobService);
         // FLAG_NOTIFY_FOR_DESCENDANTS also fires for changes under the calendar content URI; the
         // two URIs below use flag 0 and fire only for their exact URI.
         builder.addTriggerContentUri(new JobInfo.TriggerContentUri(CalendarContract.CONTENT_URI,
                 JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));

         Uri calVersion1 = Uri.parse("content://com.android.calendar/");
         Uri calVersion2 = Uri.parse("content://com.google.android.calendar/");
         builder.addTriggerContentUri(new JobInfo.TriggerContentUri(calVersion1, 0));
         builder.addTriggerContentUri(new JobInfo.TriggerContentUri(calVersion2, 0));
         scheduler.schedule(builder.build());
     }

     @Override
     public boolean onStartJob(JobParameters params) {
         Log.i(TAG, "Calendar has been modified. Do some work!");
         ServiceNotification.startService(MyReceiverAsJob.this, "MyReceiverAsJob");
         schedule(this);
         // Returning false tells the scheduler the work is finished here, since the service start
         // above hands the work off.
         return false;
     }

     @Override
     public synchronized boolean onStopJob(JobParameters params) {
         // Returning false means an interrupted run is not retried; the schedule call in
         // onStartJob already re-armed the trigger.
         return false;
     }
 }
