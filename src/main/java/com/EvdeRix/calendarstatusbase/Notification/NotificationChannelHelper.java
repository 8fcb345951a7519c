/*
 * Registers the app's two notification channels on Android O and later and hands out builders tied
 * to one of them. Construction creates a high-importance channel and a minimum-importance one,
 * both silent, without lights or vibration and with private lockscreen visibility, then deletes
 * channel ids left from earlier naming schemes. One shared instance lives in a static field; below
 * API 26 init does nothing and getInstance returns null, so callers must check the SDK level
 * first. getBuilder chooses the channel by whether a status bar image is wanted.
 */
package com.EvdeRix.calendarstatusbase.Notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.R;
import com.crashlytics.android.Crashlytics;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationChannelHelper
{
    private static final String TAG = NotificationChannelHelper.class.getName();
    /**
     * init replaces this unconditionally, while getInstance creates it only when absent, so
     * calling init again registers the channels again.
     */
    private static NotificationChannelHelper sInstance;
    private NotificationManager mManager;
    /**
     * Channel ids carry CHANNEL_VERSION as their suffix, and removeOldChannels deletes suffixes 0
     * to CHANNEL_VERSION-1, so the two must rise together: with "general5" and CHANNEL_VERSION
     * still 4, "general4" would never be deleted.
     */
    private static final String GENERAL_CHANNEL = "general4";
    private static final String NO_ICON_CHANNEL = "no_icon_channel4";
    private static final int CHANNEL_VERSION = 4;
    private static final int GENERAL_CHANNEL_VISIBILITY = Notification.VISIBILITY_PRIVATE;

    @TargetApi(Build.VERSION_CODES.O)
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            Logger.i(TAG, "API lower than 26 (Android O) not initializing notification channel");
            return;
        }
        sInstance = new NotificationChannelHelper(context);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannelHelper getInstance(Context context) {
        if (Build.VERSION.SDK_INT < 26)
        {
            Logger.i(TAG, "API lower than 26 (Android O) not initializing notification channel");
            return null;
        }
        if (sInstance == null) {
            sInstance = new NotificationChannelHelper(context);
        }
        return sInstance;
    }

    private NotificationChannelHelper(Context context)
    {
        createChannels(context);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannels(Context context)
    {
        // IMPORTANCE_MIN keeps the second channel's notifications out of the status bar, which is
        // what separates it from the general channel.
        NotificationChannel notificationChannel = new NotificationChannel(GENERAL_CHANNEL, context.getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_HIGH);
        applyChannelAttributes(notificationChannel);

        NotificationChannel noIconNotificationChannel = new NotificationChannel(NO_ICON_CHANNEL, context.getString(R.string.notification_channel_no_icon), NotificationManager.IMPORTANCE_MIN);
        applyChannelAttributes(noIconNotificationChannel);

        // The channel objects exist before the manager is checked; without a manager nothing is
        // registered and no old channels are removed.
        NotificationManager m = getManager(context);
        if (m == null)
        {
            Logger.e(TAG, "Failed to initialize mManager");
            Crashlytics.log("Failed to initialize NotificationManager");
            return;
        }

        m.createNotificationChannel(notificationChannel);
        m.createNotificationChannel(noIconNotificationChannel);
        // Deletion comes after creation and never touches the current ids, because the loop stops
        // one short of CHANNEL_VERSION.
        removeOldChannels(m);
    }

    @TargetApi(26)
    private static void applyChannelAttributes(NotificationChannel notificationChannel)
    {
        notificationChannel.setLockscreenVisibility(GENERAL_CHANNEL_VISIBILITY);
        notificationChannel.setSound(null, null);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
    }

    @TargetApi(26)
    private static void removeOldChannels(NotificationManager m)
    {
        m.deleteNotificationChannel("general");
        m.deleteNotificationChannel("public");
        m.deleteNotificationChannel("private");
        m.deleteNotificationChannel("secret");

        // With CHANNEL_VERSION 4 this deletes general0 to general3 and no_icon_channel0 to
        // no_icon_channel3.
        for(int i=0; i < CHANNEL_VERSION; i++) // removing all old versions of channels
        {
            m.deleteNotificationChannel("general" + i);
            m.deleteNotificationChannel("no_icon_channel" + i);
        }
    }

    private NotificationManager getManager(Context context)
    {
        // The manager is looked up once and cached; later calls reuse it whatever context they
        // pass.
        if (mManager == null)
        {
            mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (mManager == null)
        {
            final String errMsg = "Failed getting notification mManager, context==null ? " + (context == null);
            Logger.e(TAG, errMsg);
        }
        return mManager;
    }

    /**
     * true selects the general channel, false the no-icon channel.
     */
    NotificationCompat.Builder getBuilder(Context context, boolean hasImageInStatusbar)
    {
        if (hasImageInStatusbar) return new NotificationCompat.Builder(context, GENERAL_CHANNEL);
        else return new NotificationCompat.Builder(context, NO_ICON_CHANNEL);
    }
}
