package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.Context;
import android.support.annotation.NonNull;

import com.EvdeRix.calendarstatusbase.Containers.Duration;
import com.EvdeRix.calendarstatusbase.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeAndDate {
	
	/**
	 * Returns tomorrow date (GregorianCalendar date)
	 */
	public static Date getTomorrow(){
		// Keeps the current time of day and moves one calendar day forward in the device's default
		// time zone.
		Calendar gReg = Calendar.getInstance();
		gReg.add(Calendar.DATE, 1);
		return gReg.getTime();
	}
	
	/**
	 * Returns today date formatted with the given format.
	 */
	public static String getTodayDateByFormat(SimpleDateFormat dayFormat){
		GregorianCalendar today = new GregorianCalendar();
		return dayFormat.format(today.getTime());
	}
	
	/**
	 * Returns tomorrow date formatted with the given format.
	 */
	public static String getTomorrowDateByFormat(SimpleDateFormat dayFormat){
		String tomorrowDate = dayFormat.format(TimeAndDate.getTomorrow());
		return tomorrowDate;
	}
	
	/**
	 * Converts a date to its day's name
	 * @param isShortWeekday - when true the short name of the day is returned
	 * Note: for an unexpected day of week the "unknown" string is returned
	 */
	public static String dateToWeekday(Date date, boolean isShortWeekday, Context context){
		String wDay;
		
    	// The weekday comes from the default time zone. An instant near midnight can name a
    	// different day than it would in the event's own zone.
    	GregorianCalendar mCalendar = new GregorianCalendar();
    	mCalendar.setTime(date);
    	int curDay = mCalendar.get(Calendar.DAY_OF_WEEK);
    	switch (curDay) {
    	case 1: wDay = (isShortWeekday ? context.getString(R.string.short_sunday) : context.getString(R.string.sunday)); break;
    	case 2: wDay = (isShortWeekday ? context.getString(R.string.short_monday) : context.getString(R.string.monday)); break;
    	case 3: wDay = (isShortWeekday ? context.getString(R.string.short_tuesday) : context.getString(R.string.tuesday)); break;
    	case 4: wDay = (isShortWeekday ? context.getString(R.string.short_wednesday) : context.getString(R.string.wednesday)); break;
    	case 5: wDay = (isShortWeekday ? context.getString(R.string.short_thursday) : context.getString(R.string.thursday)); break;
    	case 6: wDay = (isShortWeekday ? context.getString(R.string.short_friday) : context.getString(R.string.friday)); break;
    	case 7: wDay = (isShortWeekday ? context.getString(R.string.short_saturday) : context.getString(R.string.saturday)); break;
    	default:
    		wDay = context.getString(R.string.unknown);
    		break;
    	}
    	
    	return wDay;
	}
	
	public static String getDaysToDateAsString(Date eventStart){
		long diffInDays = getDaysToDate(eventStart);
    	String distanceInDays = "(" + String.valueOf(diffInDays) + ")";
    	// Today (0) and past dates give an empty string. An event in 3 days gives "(3)".
    	if (diffInDays <= 0) distanceInDays = "";
    	
    	return distanceInDays;
	}
	
	/*
	 * Receives date, returns number of days between now to date. (Todays date is ZERO)
	 */
	public static long getDaysToDate(Date date){
		// calculates number of days from today
		Calendar gregCal = Calendar.getInstance();
		// Both ends are cut to local midnight, so the time of day doesn't matter. At 23:50, an
		// event tomorrow at 00:30 counts as 1 day.
		gregCal.set(Calendar.HOUR_OF_DAY, 0);
		gregCal.set(Calendar.MINUTE, 0);
		gregCal.set(Calendar.SECOND, 0);
		gregCal.set(Calendar.MILLISECOND, 0);

		long timeDiff, daysDiff;
		
		long todayDate = gregCal.getTimeInMillis();
		
		gregCal.setTime(date);
		gregCal.set(Calendar.HOUR_OF_DAY, 0);
		gregCal.set(Calendar.MINUTE, 0);
		gregCal.set(Calendar.SECOND, 0);
		gregCal.set(Calendar.MILLISECOND, 0);
		
		timeDiff = gregCal.getTimeInMillis() - todayDate; // subtract just like numbers...
		// Rounded, so that days of 23 or 25 hours (daylight saving changes) still count as whole days
		daysDiff = Math.round(timeDiff / (double) TimeUnit.DAYS.toMillis(1));
		
		// Past dates give negative values, so yesterday is -1.
		return daysDiff;
	}
	
	@NonNull
	public static Date getMidnight() {
		// Returns 00:00:00.001 of the next day, one millisecond past midnight, so the instant
		// already falls on the new date.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, 1);
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 1);
		return date.getTime();
	}

    /**
     * Always returns at least one minute, including when end is before start: the negative
     * difference rounds toward zero, then max() lifts it to 1.
     */
    public static Duration getDurationBetweenDates(Date start, Date end) {
        long startMillis = start.getTime();
        Calendar calEnd = Calendar.getInstance();
        calEnd.setTime(end);

        // Add 2 seconds to the end time before measuring the duration.
        calEnd.add(Calendar.SECOND, 2);

        // The 2 extra seconds keep an end one second short of the minute from losing that minute.
        // 10:00:00 to 10:59:59 becomes 60:01 and floors to 60 minutes, not 59.
        long endMillis = calEnd.getTimeInMillis();

        long diff = endMillis - startMillis;

        // If the duration is below one minute, use one minute as duration.
        long durationInMinutes = Math.max(1L, TimeUnit.MILLISECONDS.toMinutes(diff));

        Duration duration = new Duration(durationInMinutes);

        return duration;
    }

	public static String getDeviceTimezone() {
		TimeZone tz = TimeZone.getDefault();
		// Passing false always gives the standard-time short name, even while daylight saving is
		// in effect.
		return tz.getDisplayName(false, TimeZone.SHORT) + ", " + tz.getID();
	}
}
