/*
 * Helpers for Tasks sync: they resolve the Tasks server root URL from default preferences and post
 * or remove a sync-failure notification. Because the notification always uses the same id, a new
 * failure replaces the old one and removeTaskErrorNotification clears it. Tapping it opens
 * OptionsTasks, with its parent stack, carrying an extra that asks for another sync.
 */
package com.EvdeRix.calendarstatusbase.Tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.EvdeRix.calendarstatusbase.Preferences.Options.OptionsTasks;
import com.EvdeRix.calendarstatusbase.R;

public class TasksUtils
{
    protected final String TAG = TasksUtils.class.getName();
    /**
     * One fixed id, so notify replaces any earlier error notification and cancel removes it.
     */
    private static final int TASKS_ERROR_NOTIFICATION_ID = 10;
    /**
     * Extra set to true on the intent behind the error notification.
     */
    public static final String TRY_SYNC_AGAIN_EXTRA_NAME = "try_sync";

    /**
     * The Tasks server both clients talk to: the library's own unless the tasks root URL setting
     * names another.
     */
    static String getRootUrl(Context context)
    {
        // Falls back to the library's DEFAULT_ROOT_URL when the setting has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.tasks_root_url_key), com.google.api.services.tasks.Tasks.DEFAULT_ROOT_URL);
    }

    static void runTaskErrorNotification(Context context)
    {
        Notification notification = getTasksErrorNotification(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(TASKS_ERROR_NOTIFICATION_ID, notification);
    }

    static void removeTaskErrorNotification(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(TASKS_ERROR_NOTIFICATION_ID);
    }

    private static Notification getTasksErrorNotification(Context context)
    {
        Intent startIntent = new Intent(context, OptionsTasks.class);

        // Trigger a sync
        startIntent.putExtra(TRY_SYNC_AGAIN_EXTRA_NAME, true);

        // Builds the back stack from OptionsTasks' declared parents, so Back after the tap goes to
        // those screens.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(OptionsTasks.class);
        stackBuilder.addNextIntent(startIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras on each post.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        int smallIcon = R.drawable.ic_stat_error;
        int argb = ContextCompat.getColor(context, R.color.dark_gray);

        String title = context.getString(R.string.string_task_sync_failed);
        String message = context.getString(R.string.string_click_to_retry);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setLargeIcon(icon)
                .setSmallIcon(smallIcon)
                .setColor(argb);

        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);

        return mBuilder.build();
    }

 }
