/*
 * Works out calendar quantities from the device's current time and default time zone: minutes
 * between two dates, tomorrow, the coming midnight, today's and tomorrow's dates in a
 * caller-supplied format, a localized weekday name, and a day countdown label. Each method is
 * static and independent except the tomorrow-formatting method, which reuses the tomorrow
 * calculation.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.Context;

import com.EvdeRix.calendarstatusbase.Containers.Duration;
import com.EvdeRix.calendarstatusbase.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class TimeAndDateToolkit {

    /**
     * Returns the gap in whole minutes, truncated; for example 10:00:00 to 10:30:00 becomes 30
     * minutes 2 seconds, giving 30.
     */
    public static Duration getDurationBetweenDates(Date startDate, Date endDate, boolean isAllDay, Context ctx) {
        Duration duration = new Duration(ctx);
        long start = startDate.getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        // A small offset so truncation to whole minutes doesn't lose one
        cal.add(Calendar.SECOND, +2);
        long end = cal.getTimeInMillis();
        long diff = end - start;
        long diff_minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        duration.setDuration(diff_minutes);
        return duration;
    }

    public static Date getTomorrow() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, +1);
        return cal.getTime();
    }

    /**
     * Returns the next midnight in the default zone, half a second into the new day.
     */
    public static Date getMidnight() {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 500);
        date.add(Calendar.DATE, +1);
        return date.getTime();
    }

    /**
     * The caller's format decides the pattern and the zone used for the output.
     */
    public static String getTodayDateByFormat(SimpleDateFormat format) {
        GregorianCalendar calendar = new GregorianCalendar();
        Date date = calendar.getTime();
        return format.format(date);
    }

    /**
     * Tomorrow means now plus one calendar day, at the current time of day.
     */
    public static String getTomorrowDateByFormat(SimpleDateFormat format) {
        return format.format(getTomorrow());
    }

    /**
     * Maps each Calendar weekday constant to its string resource; any other value yields the
     * unknown string.
     */
    public static String dateToWeekday(Date date, Context c) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String weekdayName;
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                weekdayName = c.getString(R.string.monday); break;
            case Calendar.TUESDAY:
                weekdayName = c.getString(R.string.tuesday); break;
            case Calendar.WEDNESDAY:
                weekdayName = c.getString(R.string.wednesday); break;
            case Calendar.THURSDAY:
                weekdayName = c.getString(R.string.thursday); break;
            case Calendar.FRIDAY:
                weekdayName = c.getString(R.string.friday); break;
            case Calendar.SATURDAY:
                weekdayName = c.getString(R.string.saturday); break;
            case Calendar.SUNDAY:
                weekdayName = c.getString(R.string.sunday); break;
            default:
                weekdayName = c.getString(R.string.unknown); break;
        }
        return weekdayName;
    }

    /**
     * Returns the whole days from today to the given date in parentheses, or an empty string when
     * the date is today or earlier.
     */
    public static String getDaysToDate(Date date) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 1);
        long todayInMil = today.getTimeInMillis();

        // The target is kept a second later than today so the day count isn't truncated down
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 2);

        // Adding each calendar's zone and DST offsets compares local wall-clock times, so a DST
        // switch in between doesn't shift the count; today at 00:00:01 and a date three days on at
        // 00:00:02 give 3 days and 1 second, so "(3)".
        long daysLeftInMillisec = (cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET))
                - (todayInMil + today.get(Calendar.ZONE_OFFSET) + today.get(Calendar.DST_OFFSET));
        long daysLeft = TimeUnit.MILLISECONDS.toDays(daysLeftInMillisec);
        String stringDate = "(" + String.valueOf(daysLeft)+ ")";
        if (daysLeft <= 0)
            stringDate = "";
        return stringDate;
    }

}
