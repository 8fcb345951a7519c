/*
 * Runs once when the application process starts. Using the application context, it sets up the
 * preferences helper, applies the app's language setting and initializes the logger, in that
 * order.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.Application;
import android.content.Context;

import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Toolkit.LangTools;

public class MyApplication extends Application {
    static final String TAG = MyApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        PreferencesHelper.init(context);
        LangTools.setApplicationLanguage(context);
        Logger.init(context);
    }

}
