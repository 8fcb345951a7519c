/*
 * Sets up process-wide state when the application starts. It applies the app's chosen locale,
 * starts Crashlytics reporting and keeps a weak reference to itself for static context lookups. It
 * then initializes the notification, duration, logging, file provider and event helpers and, on
 * newer platforms, schedules receiver work. The chosen locale is applied again on every
 * configuration change.
 */
package com.EvdeRix.calendarstatusbase;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.EvdeRix.calendarstatusbase.Containers.Duration;
import com.EvdeRix.calendarstatusbase.Containers.EventAttr;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Notification.NotificationChannelHelper;
import com.EvdeRix.calendarstatusbase.Toolkit.LangTools;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class BaseApplication extends Application {
    private static final String TAG = BaseApplication.class.getName();

    /**
     * Set in onCreate, so getContext needs onCreate to have run first; the weak reference does not
     * keep the application alive.
     */
    private static WeakReference<Context> mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        setLocale();
        initFabric(); // First thing after setting locale

        mContext = new WeakReference<Context>(this);


        NotificationChannelHelper.init(getApplicationContext());
        Duration.init(getApplicationContext());
        Logger.init(getApplicationContext());
        GenericFileProvider.init(getApplicationContext());
        EventAttr.init(getApplicationContext());
        registerBroadcastReceivers(getApplicationContext());
        initCustomBackgroundColor();
    }

    public static Context getContext() {
        return mContext.get();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // A configuration change can bring back the system locale, so the chosen one is applied
        // again.
        setLocale();
    }

    private void initFabric() {
        final Crashlytics crashlytics = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        final Fabric fabric = new Fabric.Builder(this)
                .kits(crashlytics)
                .debuggable(true)
                .build();
        Fabric.with(fabric);
    }

    @SuppressLint("NewApi")
    private void setLocale() {
        if (Build.VERSION.SDK_INT < 17) {
            Logger.w(TAG, "Can't set locale, required minimum API 17");
            return;
        }

        Resources r = getResources();
        Configuration conf = r.getConfiguration();
        Locale locale = LangTools.getLanguageLocale(this);
        // Resources are updated only when the current locale differs from the chosen one.
        if (!conf.locale.equals(locale)) {
            conf.setLocale(locale);
            //noinspection deprecation
            r.updateConfiguration(conf, null);
        }
    }

    private void registerBroadcastReceivers(Context context) {
        // From API 26 the receiver work is scheduled as a job; older versions log and return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.i(TAG, "No need to schedule receiver job, API lower than 26");
            return;
        }

        MyReceiverAsJob.schedule(context);
    }

    private void initCustomBackgroundColor() {
    }

}
