package com.mariosangiorgio.ratemyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Small replacement for the RateMyApp library, whose constructor and appLaunched(Activity) form
 * the app calls is not served here. It counts launches and the days since the first launch in its
 * own preferences file, and once both thresholds are reached asks the user, once, to rate the app.
 */
public class RateMyApp {
    static final String PREFERENCES = "rate_my_app";
    static final String LAUNCHES = "launches";
    static final String FIRST_LAUNCH = "first_launch";
    static final String DONE = "done";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final int days;
    private final int launches;
    private final SharedPreferences preferences;

    public RateMyApp(Activity activity, int days, int launches) {
        this.days = days;
        this.launches = launches;
        this.preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Counts this launch and shows the request when it is due. Returns whether it was shown.
     */
    public boolean appLaunched(final Activity activity) {
        if (preferences.getBoolean(DONE, false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        long firstLaunch = preferences.getLong(FIRST_LAUNCH, now);
        int count = preferences.getInt(LAUNCHES, 0) + 1;
        preferences.edit().putLong(FIRST_LAUNCH, firstLaunch).putInt(LAUNCHES, count).apply();

        if (count < launches || now - firstLaunch < days * DAY_MS) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(DONE, true).apply();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No store on this device: nothing to open.
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putInt(LAUNCHES, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(DONE, true).apply();
                    }
                })
                .show();
        return true;
    }
}
