/*
 * Abstract foreground service that keeps one ongoing notification of calendar events and tasks.
 * Each start command rebuilds the locale, shared options and the collapsed and expanded layout
 * attributes, arms a task sync alarm when tasks are enabled, fetches events, builds the
 * notification through NotificationBuilder and posts it with startForeground. Tasks arrive either
 * through the AsyncLoadTasks listener or, if the lists were never filled, from the database. After
 * each build the subclass's setNextCalendarAlarm is asked to wake the service at the next refresh
 * time, with midnight as fallback. A failed fetch or build enters and leaves the foreground with a
 * placeholder, which removes the notification.
 */
package com.EvdeRix.calendarstatusbase.Notification;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.EvdeRix.calendarstatusbase.ClassGetter;
import com.EvdeRix.calendarstatusbase.Containers.BaseTaskAttr;
import com.EvdeRix.calendarstatusbase.Containers.DatedTaskAttr;
import com.EvdeRix.calendarstatusbase.Containers.EventAttr;
import com.EvdeRix.calendarstatusbase.Containers.LayoutAttributes;
import com.EvdeRix.calendarstatusbase.Containers.SharedAttributes;
import com.EvdeRix.calendarstatusbase.Containers.UndatedTaskAttr;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Data.ReportIssueHelper;
import com.EvdeRix.calendarstatusbase.DummyActivity;
import com.EvdeRix.calendarstatusbase.Interfaces.NotificationBuildInterface;
import com.EvdeRix.calendarstatusbase.Interfaces.TasksListener;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.SyncLoadCalendarsAndEvents;
import com.EvdeRix.calendarstatusbase.Tasks.AsyncLoadTasks;
import com.EvdeRix.calendarstatusbase.Tasks.TasksAlarmReceiver;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDate;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class ServiceNotification extends Service implements NotificationBuildInterface, TasksListener
{
    protected static String TAG = ServiceNotification.class.getName();

    /**
     * Static and shared by every instance; onCreate overwrites it from resources, so this value
     * applies only before that.
     */
    static int NOTIFICATION_ID = 4;

    protected SharedAttributes mSharedOptions;
    protected LayoutAttributes mCollapsedLayoutAttributes;
    protected LayoutAttributes mExpandedLayoutAttributes;
    protected SharedPreferences sp;
    protected List<EventAttr> mEventsList;
    /**
     * null means the list was never loaded; buildNotification reads the database when it sees
     * null.
     */
    protected List<DatedTaskAttr> mDatedTasksList = null;
    protected List<UndatedTaskAttr> mUndatedTasksList = null;
    protected Locale mLocale = null;

    public static void startServiceForDataCollection(Context context, String startTrigger)
    {
        startService(context, true, startTrigger);
    }

    public static void startService(Context context, String startTrigger)
    {
        startService(context, false, startTrigger);
    }

    /**
     * On O and later the started service must call startForeground promptly; every fetch outcome
     * in fetchAndBuildNotification reaches updateNotification, which does so.
     */
    public static void startService(Context context, boolean isDataCollection, String startTrigger)
    {
        if (context == null)
        {
            Crashlytics.logException(new Exception("Tried to start service with null context, not rebuilding notification"));
            return;
        }

        Intent intent = new Intent(context, ClassGetter.instance().getService());
        intent.putExtra("isDataCollection", isDataCollection);
        intent.putExtra("startTrigger", startTrigger);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Tolerates a missing intent or extras, so a sticky restart with a null intent reads false
     * here and "n/a" for the trigger.
     */
    static boolean getExtraSafe(Intent intent, String key, boolean defaultValue)
    {
        if (intent == null) return defaultValue;
        Bundle extras = intent.getExtras();
        if (extras == null) return defaultValue;
        return extras.getBoolean(key, defaultValue);
    }

    static String getExtraSafe(Intent intent, String key, String defaultValue) {
        if (intent == null) return defaultValue;
        Bundle extras = intent.getExtras();
        if (extras == null) return defaultValue;
        return extras.getString(key, defaultValue);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Any exception is logged and swallowed so the method still returns START_STICKY and the
        // system keeps restarting the service.
        try
        {
            boolean isDataCollection = getExtraSafe(intent, "isDataCollection", false);
            String startTrigger = getExtraSafe(intent, "startTrigger", "n/a");
            Logger.d(TAG, "onStartCommand(), startId=" + startId + ", startTrigger=" + startTrigger, isDataCollection);
            // The locale must be set first because SharedAttributes takes it.
            initLocale();
            mSharedOptions = new SharedAttributes(this, mLocale);
            mCollapsedLayoutAttributes = PreferencesInitializer.initializeCollapsedLayout(this);
            mExpandedLayoutAttributes = PreferencesInitializer.initializeExpandedLayout(this);

            // Must follow the SharedAttributes line, since it reads mTasksEnabled from it.
            scheduleGoogleTasksSyncIfApplicable();
            fetchAndBuildNotification(isDataCollection);
        }
        catch (Exception e)
        {
            Logger.e(TAG, "Exception in onStartCommand(): " + e.toString() + "\n\n" + e.getMessage());
            Crashlytics.logException(e);
        }
        return START_STICKY;
    }

    /**
     * Builds a minimal placeholder notification, used to start and stop the foreground
     * when no real notification could be built.
     */
    private Notification buildInitialNotification()
    {
        // Below O a channel-less builder is used; on O and later the no-icon channel.
        NotificationCompat.Builder builder = getBuilder();

        final int statusbarIcon = R.drawable.ic_stat_notify_transperant;
        builder.setSmallIcon(statusbarIcon);

        return builder.build();
    }

    /**
     * For null, a placeholder is shown and the foreground is left at once with removal, so no
     * notification stays while the foreground requirement is still met.
     */
    void updateNotification(Notification notification)
    {
        if (notification == null)
        {
            Logger.i(TAG, "updating notification with null notification, starting and stopping foreground");
            startForeground(NOTIFICATION_ID, buildInitialNotification());
            stopForeground(true);
            return;
        }

        Logger.i(TAG, "Starting foreground with notification");
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onCreate()
    {
        Logger.i(TAG, "ServiceNotification created.");

        // Read again on every create, replacing the default of 4.
        NOTIFICATION_ID = getResources().getInteger(R.integer.notification_id);
        // The writable handle is opened and closed straight away; nothing from it is kept.
        Database db = new Database(this);
        db.getWritableDatabase();
        db.closeDB();

        // Paired with removeSchedulerListener in onDestroy; tasksUpdated and tasksLoadFailed
        // arrive through this registration.
        AsyncLoadTasks.addSchedulerListener(this);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private NotificationCompat.Builder getBuilder()
    {
        if (Build.VERSION.SDK_INT < 26)
        {
            return new NotificationCompat.Builder(this);
        }
        else
        {
            // getInstance returns null below 26, which the version check above rules out.
            return NotificationChannelHelper.getInstance(this).getBuilder(this, false);
        }
    }

    void initLocale()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            mLocale = getResources().getConfiguration().getLocales().get(0);
        }
        else
        {
            mLocale = getResources().getConfiguration().locale;
        }
    }

    private void scheduleGoogleTasksSyncIfApplicable()
    {
        if (!mSharedOptions.mTasksEnabled)
        {
            return;
        }

        // Example: a 60-minute interval gives 3,600,000 ms; last sync at T arms the alarm at T +
        // 3,600,000, or now if that time has passed; a stored 0 (never synced) arms it now.
        Integer syncIntervalDefault = getResources().getInteger(R.integer.tasks_sync_interval_minutes_default);
        Integer syncInterval = sp.getInt(getString(R.string.tasks_sync_interval_minutes_key), syncIntervalDefault);
        Long syncIntervalMillis = TimeUnit.MILLISECONDS.convert(syncInterval, TimeUnit.MINUTES);
        Long lastSyncTimeStamp = sp.getLong(getString(R.string.tasks_last_sync_timestamp_long_key), 0);
        Date currentTime = Calendar.getInstance().getTime();
        Date nextSyncTime = new Date(lastSyncTimeStamp.longValue() + syncIntervalMillis);

        if (lastSyncTimeStamp == 0 || currentTime.after(nextSyncTime))
        {
            TasksAlarmReceiver.SetAlarm(this, currentTime);
        }
        else
        {
            TasksAlarmReceiver.SetAlarm(this, nextSyncTime);
        }
    }

    public void fetchAndBuildNotification(boolean isDataCollection)
    {
        Logger.i(TAG, "FetchAndBuildNotification(), isDataCollection=" + isDataCollection);

        // The result comes back directly, so events are in hand before any build starts.
        SyncLoadCalendarsAndEvents.FetchResult fetchResult = new SyncLoadCalendarsAndEvents(mSharedOptions).execute();
        switch (fetchResult.getResult())
        {
            // On fetch errors nothing is rebuilt and no alarm is set; the foreground is entered
            // and left, which removes the current notification.
            case NO_PERMISSION:
                final String noPermMsg = "No permission exception while trying to fetch events";
                Logger.e(TAG, noPermMsg);
                updateNotification(null);
                break;

            case UNKNOWN_ERROR:
                final String unknownMsg = "Unknown error while trying to fetch events, exception: " + fetchResult.getReason();
                Logger.e(TAG, unknownMsg);
                updateNotification(null);
                break;

            default:
                // The freshly fetched events are used, including during data collection.
                mEventsList = fetchResult.getEvents();
                buildNotification(isDataCollection);
        }
    }

    abstract public void setNextCalendarAlarm(Context context, Date time);

    protected void buildNotification(boolean isDataCollection)
    {
        Logger.i(TAG,"Building notification, isDataCollection=" + isDataCollection);
        // && binds before ||, so this is (tasks enabled and dated list null) or undated list null;
        // with tasks disabled and nothing loaded yet, the undated list is null and the database is
        // still read. Both lists are set together, so after one load neither is null again.
        if (mSharedOptions.mTasksEnabled && mDatedTasksList == null || mUndatedTasksList == null) // Task lists weren't filled by tasksUpdated() - load them from the database
        {
            Database db = new Database(this);
            taskListToTaskAttrList(db.getAllTasks());
        }

        Notification notification = null;
        try
        {
            // Any exception leaves notification null, so updateNotification below removes the
            // notification.
            notification = new NotificationBuilder(
                mEventsList,
                mDatedTasksList,
                mUndatedTasksList,
                mCollapsedLayoutAttributes,
                mExpandedLayoutAttributes,
                mSharedOptions,
                isDataCollection,
                this).build();
        }
        catch (Exception e)
        {
            Logger.e(TAG, "Exception while trying to build notification, notification will be removed, e=" + e.getMessage());
            Crashlytics.logException(e);
        }
        updateNotification(notification);
        // The next alarm is armed even when the build failed, so a later run can retry.
        setNextCalendarAlarm(this, getNextRefreshTime());

        if (isDataCollection)
        {
            // The report email is built only for a data collection start, after the notification
            // is posted.
            ReportIssueHelper.buildReportIssueEmail(this);
        }
    }

    @Override
    public void tasksUpdated(List<BaseTaskAttr> tasks)
    {
        // Rebuilds with the current mEventsList; no new event fetch happens here.
        taskListToTaskAttrList(tasks);
        buildNotification(false);
    }

    @Override
    public void tasksLoadFailed()
    {
        // DO NOTHING
    }

    @Override
    public void onNotificationBuildCompleted()
    {
        // Re-arms the alarm using the same fallback rules as getNextRefreshTime.
        setNextCalendarAlarm(this, getNextRefreshTime());
    }

    @NonNull
    protected Date getNextRefreshTime()
    {
        // Example: a stored 09:00 when it is now 10:00, or null, is replaced by
        // TimeAndDate.getMidnight(); the replacement is written back so later calls see it.
        Date nextRefreshTime = mSharedOptions.nextRefreshTime;
        if (nextRefreshTime == null)
        {
            Logger.i(TAG, "null nextRefreshTime, setting midnight");
            mSharedOptions.nextRefreshTime = TimeAndDate.getMidnight();
        }
        else if (nextRefreshTime.before(Calendar.getInstance().getTime()))
        {
            Logger.i(TAG, "nextRefreshTime passed, setting midnight, next=" + nextRefreshTime);
            mSharedOptions.nextRefreshTime = TimeAndDate.getMidnight();
        }
        return mSharedOptions.nextRefreshTime;
    }

    @Override
    public void onDestroy()
    {
        AsyncLoadTasks.removeSchedulerListener(this);
        Logger.i(TAG, "onDestroy() Stopping foreground");
        // true also removes the notification shown by startForeground.
        stopForeground(true);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        // Runs when the app's task is removed; a dummy activity is started and the subclass alarm
        // is asked to restart the service 3 seconds later.
        Logger.i(TAG, "onTaskRemoved(), start dummy activity and scheduling service start in 3 seconds");

        Intent dummyIntent = new Intent(this, DummyActivity.class);
        dummyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dummyIntent);

        Calendar restartCalendar = Calendar.getInstance();
        restartCalendar.add(Calendar.SECOND, 3);
        setNextCalendarAlarm(this, restartCalendar.getTime());
    }

    protected void taskListToTaskAttrList(List<BaseTaskAttr> tasks)
    {
        // Both lists are replaced even for null input, which leaves them empty and not null.
        mDatedTasksList = new ArrayList<>();
        mUndatedTasksList = new ArrayList<>();
        if (tasks != null)
        {
            for (BaseTaskAttr task : tasks)
            {
                // A due date decides the list; tasks without one keep their input order.
                if (task.task.getDue() != null) // task has due date
                {
                    mDatedTasksList.add(new DatedTaskAttr(task));
                }
                else
                {
                    mUndatedTasksList.add(new UndatedTaskAttr(task));
                }
            }
            // Only dated tasks are sorted, by DatedTaskAttr's own ordering.
            Collections.sort(mDatedTasksList);
        }
    }
}
