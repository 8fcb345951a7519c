/*
 * Static helpers shared across the app. They parse colour strings, convert between px, dp and mdpi
 * sizes, look up day-numbered status bar icons by resource name, read the package version, cache
 * dialog typefaces, build a pending intent that opens the calendar at a given time, and compare
 * event lists. The two typefaces sit in static fields: each is loaded from assets on its first
 * request and reused afterwards. Density comes from the system resources, not from a passed
 * context.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CalendarContract;

import com.EvdeRix.calendarstatusbase.Containers.EventAttr;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.R;

import java.util.Calendar;
import java.util.List;

/**
 * All the functions in this class are static.
 */
public class Toolkit {
    /**
     * Drawable names are this prefix plus a day number, so day 7 looks up status_bar_icon_white_7.
     */
    protected static final String ICON_NAME_PREFIX = "status_bar_icon_white_";
    protected static String TAG = "com.EvdeRix.calendarstatusbase.Toolkit.Toolkit";
    protected static Typeface dialogTitleTypeFace;
    protected static Typeface dialogBodyTypeFace;
    public static float[] TEXT_SIZE_TO_MDPI = {9.0f, 11.0f, 12.0f, 13.5f, 15.0f, 16.5f, 18.0f, 19.0f, 20.5f, 21.5f,
            23.0f, 24.0f, 25.0f, 26.0f};

    /** Receives string as a color representation such as 0xFFFFFF and turns it into Color int type */
    public static int stringColorToInt(String color) {
        // 'x' and 'X' become '#', and substring(1) drops the first character, so "0xFFFFFF"
        // becomes "0#FFFFFF" and then "#FFFFFF", which parseColor accepts.
        return Color.parseColor(color.replace('x', '#').replace('X', '#').substring(1, color.length()));
    }

    /** Receives a start time in millis and returns a pending intent that opens the calendar application at that time */
    public static PendingIntent getIntentForSpecificDate(Context context, long startTimeInMillis) {
        // Builds the calendar provider URI with a "time" segment followed by the start time in
        // millis, which the calendar app opens at that moment.
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, startTimeInMillis);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(builder.build());

        // Request code 0 and no flags; pending intents are matched on the intent's data too, so
        // different start times give distinct intents.
        int intent_request_code = 0;
        int intent_flags = 0;
        PendingIntent pintent = PendingIntent.getActivity(context, intent_request_code, intent, intent_flags);
        return pintent;
    }

    public static int pxToDp(float pxDim) {
        // Adding 0.5 before floor rounds to the nearest value: 3 px at density 2.0 gives floor(1.5
        // + 0.5) = 2 dp.
        return (int) Math.floor(pxDim / getDensity() + 0.5f);
    }

    /** Converts mdpi size to device specific dpi size */
    public static float mdpiToDeviceDpi(float dimInMdpi) {
        return dimInMdpi * getDensity();
    }

    public static int dpToPx(int dpDim) {
        // Same rounding: 5 dp at density 1.5 gives floor(7.5 + 0.5) = 8 px.
        return (int) Math.floor(dpDim * getDensity() + 0.5f);
    }

    /** Returns the device's density */
    public static float getDensity() {
        // System resources give the display density without needing a Context.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getDateIcon(Context context) {
        Calendar today = Calendar.getInstance();
        // Calendar.DATE is the day of the month, 1 to 31, in the default time zone.
        int todayDate = today.get(Calendar.DATE);
        return getNumberedIcon(todayDate, context);
    }

    /**
     * Receives an integer between 1-31 and returns the matching icon ID
     */
    public static int getNumberedIcon(int day, Context context) {
        String name = ICON_NAME_PREFIX + day;
        int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name; the 0 is logged and still
        // returned.
        if (resourceId == 0) {
            Logger.e(TAG, "Failed to find resource for the name " + name);
        }
        return resourceId;
    }

    protected static String getResStr(Context context, int rstring) {
        String string = context.getString(rstring);
        return string;
    }

    protected static int getResInt(Context context, int rstring) {
        int integer = context.getResources().getInteger(rstring);
        return integer;
    }

    public static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            // If the package lookup throws, the empty string set above is returned.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null) {
                appVersion = pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    public static String getCodeVersion(Context context) {
        String code = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null) {
                code = Integer.valueOf(pInfo.versionCode).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    public static int getAlertIcon(Context context) {
        return R.drawable.ic_comment_alert_outline_black_36dp;
    }

    public static int getQuestionIcon(Context context) {
        return R.drawable.ic_action_help;
    }


    public static Typeface getTitleFont(Context context) {
        // Created on the first call only; later calls return the cached face and ignore the
        // context.
        if (dialogTitleTypeFace == null) {
            dialogTitleTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }
        return dialogTitleTypeFace;
    }

    public static Typeface getBodyFont(Context context) {
        if (dialogBodyTypeFace == null) {
            dialogBodyTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        }
        return dialogBodyTypeFace;
    }

    /**
     * Returns true if the two different events lists have the same content.
     */
    public static boolean compareEventsList(List<EventAttr> oldEvents, List<EventAttr> newEvents) {
        // Two null lists count as equal, a single null as different.
        if (oldEvents == null && newEvents == null) return true;
        if (oldEvents == null || newEvents == null) return false;

        boolean resultOfComparison = true;

        // If the sizes aren't identical, then they cannot be equal. But if they do, then they MIGHT be.
        if (oldEvents.size() != newEvents.size()) resultOfComparison = false;

        // Compared using the inner equals() of the EventAttr class
        if ((resultOfComparison) && !oldEvents.equals(newEvents)) resultOfComparison = false;

        return resultOfComparison;
    }
}
