/*
 * Builds a display-ready record of one calendar event. The first constructor formats an
 * EventAttr's begin and end with the shared date and time formats. It also derives the weekday,
 * days-left text and duration, and keeps the raw Dates. getFormattedDate turns the stored date
 * into the label shown under the shared options. The two PendingIntent methods open the event in a
 * calendar viewer or its location in a map viewer.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.FileManager;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDateToolkit;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventStyleAttributes {
	public Long mEventID;
	public String mTitle;
	public String mDate;
	public String mStartTime;
	public String mEndTime;
	public String mStartAndEnd;
	public String mLocation;
	public String mDescription;
	public String mWeekDay;
	public int mStatus;
	public Duration mDuration;
	public Date mDateAsRaw;
	public Date mEndAsRaw; 
	public Integer mCalendarColor;
	public Integer mEventColor;
	public boolean mIsAllDay;
	/**
	 * Empty by default; the EventAttr constructor replaces it with the text from getDaysToDate,
	 * while the string-based constructor leaves it empty.
	 */
	public String mDaysLeft = "";

	public EventStyleAttributes() 
	{ }

	public EventStyleAttributes(EventAttr data, Context context, SharedAttributes sharedOptions) {
		super();
		SimpleDateFormat dateFormat = sharedOptions.getDateFormat();
		SimpleDateFormat timeFormat = sharedOptions.getTimeFormat();
		this.mEventID = data.getEventID();
		this.mIsAllDay = data.isAllDay();
		String no_title = context.getString(R.string.no_title);
		String title = data.getTitle();
		// An empty title is replaced by the localized no_title string, so an untitled event still
		// shows a label.
		this.mTitle  =   title.equals("") ? no_title : title;
		Date beginDate = data.getBegin();
		Date endDate = data.getEnd();
		String start = timeFormat.format(beginDate);
		String end = timeFormat.format(endDate);
		this.mDate = dateFormat.format(beginDate);
		// Start and end are joined with " - ", e.g. "09:00 - 10:30" when the time format gives
		// hours and minutes.
		this.mStartAndEnd = start + " - " + end;
		this.mStartTime = start;
		this.mEndTime = end;
		// The raw Dates are kept beside the strings because fetchEvents compares end times and
		// days of the year, and the event intent needs exact milliseconds.
		this.mDateAsRaw = beginDate;
		this.mEndAsRaw = endDate;
		this.mLocation = data.getLocation();
		this.mDescription = data.getDescription();
		this.mDaysLeft = TimeAndDateToolkit.getDaysToDate(this.mDateAsRaw);
		this.mStatus = data.getStatus();
		this.mCalendarColor = data.getCalendarColor();
		this.mEventColor = data.getEventColor();
		this.mWeekDay = TimeAndDateToolkit.dateToWeekday(beginDate, context);
		this.mDuration = TimeAndDateToolkit.getDurationBetweenDates(beginDate, endDate, mIsAllDay, context); 
	}

	/**
	 * Builds from already formatted strings: mDateAsRaw and mEndAsRaw stay null, mDaysLeft stays
	 * empty, and colorType is stored as the calendar color.
	 */
	public EventStyleAttributes(Long eventID, String title, String date,
			String startTime, String endTime, String location, String description,
			int colorType, boolean isAllDay, String weekDay) {
		super();
		this.mEventID = eventID;
		this.mTitle = title;
		this.mDate = date;
		this.mStartTime = startTime;
		this.mEndTime = endTime;
		this.mLocation = location;
		this.mDescription = description;
		this.mCalendarColor = colorType;
		this.mIsAllDay = isAllDay;
		this.mWeekDay = weekDay;
	}


	/**
	 * Returns "" when mDate is null. Otherwise, when mShowTodayTomorrow is set, a stored date
	 * equal to today's or tomorrow's formatted date becomes the today or tomorrow string.
	 * mWeekDayInsteadOfDate applies only when neither of those matched.
	 */
	public String getFormattedDate(Context context, SharedAttributes sharedOptions) {

		String eventDate = "";
		if(this.mDate != null) {
			eventDate = mDate;
			if (mWeekDay != null && mDaysLeft != null) {
				String weekDay = mWeekDay;
				String daysLeft = mDaysLeft;
				String todayDate = TimeAndDateToolkit.getTodayDateByFormat(
						sharedOptions.getDateFormat());
				String tomorrowDate = TimeAndDateToolkit.getTomorrowDateByFormat(
						sharedOptions.getDateFormat());
				if ((sharedOptions.mShowTodayTomorrow) && (eventDate.equals(todayDate)))
					eventDate = context.getString(R.string.today);
				else if ((sharedOptions.mShowTodayTomorrow) && (eventDate.equals(tomorrowDate)))
					eventDate = context.getString(R.string.tomorrow);
				else if (sharedOptions.mWeekDayInsteadOfDate)
					eventDate = weekDay;
				// These suffixes are added after any replacement, e.g. a today event with both
				// options becomes the today string, then ", " and the weekday, then a space and
				// the days-left text.
				if(sharedOptions.mWeekDayNextToDate)
					eventDate += ", " + weekDay;
				if (sharedOptions.mShowDaysLeft)
					eventDate += " " + daysLeft;
			}
		}
		return eventDate;
	}

	public PendingIntent getEventPendingIntent(Context context) {
		PendingIntent eventPendingIntent = null;
		// An ID of -1 yields a null PendingIntent, so the caller attaches no click action.
		if (this.mEventID == -1L) {
            // No valid event ID, so no pending intent is created.
		} else {
			final Long eventID = mEventID;
			// Logging runs only when both the is_debug and is_event_debug resources are true.
			if (context.getResources().getBoolean(R.bool.is_debug) && context.getResources().getBoolean(R.bool.is_event_debug)) {
				String from = mDateAsRaw.toString();
				String till = mEndAsRaw.toString();
				FileManager.appendToLog("Event   ID : " + eventID.toString(), context);
				FileManager.appendToLog("Event      : " + mTitle, context);
				FileManager.appendToLog("Start time : " + from, context);
				FileManager.appendToLog("End   time : " + till, context);
				FileManager.appendToLog("Is All Day : " + mIsAllDay, context);
			}
			Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
			final Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
			intent.setData(uri);
			// These keys match CalendarContract's EXTRA_EVENT_BEGIN_TIME, EXTRA_EVENT_END_TIME and
			// EXTRA_EVENT_ALL_DAY, with the times in epoch milliseconds.
			intent.putExtra("beginTime", mDateAsRaw.getTime());
			intent.putExtra("endTime", mEndAsRaw.getTime());
			intent.putExtra("allDay", mIsAllDay);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// The event Uri and the begin time, used as the request code, make each instance's
			// PendingIntent distinct. An existing one is updated with the current times.
			eventPendingIntent = PendingIntent.getActivity(context, mDateAsRaw.hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return eventPendingIntent;
	}

	public PendingIntent getLocationPendingIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The location text is the q query, at no fixed coordinates.
		intent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(mLocation)));
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with no flags returns any existing PendingIntent whose intent matches;
		// the data URI holds the location, so different locations give different PendingIntents.
		PendingIntent locationPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		return locationPendingIntent;
	}

}
