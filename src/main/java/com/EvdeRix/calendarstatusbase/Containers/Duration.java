/*
 * Holds a length of time in minutes and formats it as a short label in parentheses. The unit
 * suffixes come from string resources that init loads once, and equality compares the stored
 * minute count.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.content.Context;

import com.EvdeRix.calendarstatusbase.R;

import java.util.concurrent.TimeUnit;

public class Duration{
    /**
     * These are shared by every instance and stay null until init runs; toString appends them, so
     * calling it before init would print the text null.
     */
    private static String DAYS_SUFFIX;
    private static String HOURS_SUFFIX;
    private static String MINUTES_SUFFIX;

    private Long mDuration = 0L; // in minutes

    public Duration(long duration) {
        mDuration = duration;
    }

    public static void init(Context context) {
        DAYS_SUFFIX     = context.getString(R.string.days_duration_suffix);
        HOURS_SUFFIX    = context.getString(R.string.hours_duration_suffix);
        MINUTES_SUFFIX  = context.getString(R.string.minute_duration_suffix);
    }

    public int getDurationDays(){
        return (int) TimeUnit.MINUTES.toDays(mDuration);
    }

    @Override
    public String toString() {
        // Nothing to show for a duration that is not positive
        if(mDuration <= 0)
            return "";

        String duration;
        Long value = mDuration;
        Long prefix = 0l;
        TimeUnit unit;

        Long days = TimeUnit.MINUTES.toDays(mDuration);
        Long hours = TimeUnit.MINUTES.toHours(mDuration);

        // The largest nonzero unit is used, and the remainder in the next smaller unit goes after
        // a colon. For 1560 minutes, days is 1 and hours is 26, leaving a remainder of 2, so the
        // result is (1:2 plus the day suffix).
        if(days > 0){
            unit = TimeUnit.DAYS;
            prefix = hours - TimeUnit.DAYS.toHours(days); // hours cannot be larger than 24
            value = TimeUnit.MINUTES.toDays(mDuration);
        }else if(hours > 0){
            unit = TimeUnit.HOURS;
            prefix = mDuration - TimeUnit.HOURS.toMinutes(hours);
            value = TimeUnit.MINUTES.toHours(mDuration);
        }else{
            // Below one hour the value stays the full minute count and prefix stays 0, so 45
            // minutes gives (45 plus the minute suffix).
            unit = TimeUnit.MINUTES;
        }

        duration = "(" + value.toString();

        // Only the hour case pads with a zero, so 65 minutes reads (1:05. A zero remainder is left
        // out, so 120 minutes reads (2.
        if(prefix > 0)
            duration += ":" + (unit == TimeUnit.HOURS && prefix < 10 ? "0" : "") + prefix.toString();

        switch (unit) {
            case DAYS:
                duration += DAYS_SUFFIX;
                break;
            case HOURS:
                duration += HOURS_SUFFIX;
                break;
            case MINUTES:
                duration += MINUTES_SUFFIX;
                break;
            case SECONDS:
                duration += "s";
                break;
            default:
                return "";
        }
        duration += ")";
        return duration;
    }

    @Override
    public boolean equals(Object obj) {
        if ( obj == null){
            return false;
        }
        if ( !(obj instanceof Duration)){
            return false;
        }
        Duration duration = (Duration)obj;
        return this.mDuration.equals(duration.mDuration);
    }

}
