package com.EvdeRix.calendarstatusbase;

import android.app.Service;
import android.os.AsyncTask;

import com.EvdeRix.calendarstatusbase.Containers.EventAttr;
import com.EvdeRix.calendarstatusbase.Containers.EventStyleAttributes;
import com.EvdeRix.calendarstatusbase.Containers.SearchInterval;
import com.EvdeRix.calendarstatusbase.Containers.SharedAttributes;
import com.EvdeRix.calendarstatusbase.Interfaces.NotificationBuildInterface;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDateToolkit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Runs the calendar query off the main thread. onPostExecute then passes the list, the all-day
 * count and today's count to the callback on the UI thread.
 */
class AsyncFetcher extends AsyncTask<Integer, Integer, ArrayList<EventStyleAttributes>> {

	Service mService;
	int mNumOfEventsToday = 0;
	int mNumberOfAllDayEvents = 0;
	SharedAttributes mSharedAttributes;

	NotificationBuildInterface mCallback;

	AsyncFetcher(SharedAttributes sharedAttributes, Service service, NotificationBuildInterface callback) {
		super();
		this.mSharedAttributes = sharedAttributes;
		this.mService = service;
		this.mCallback = callback;
	}

	@Override
	protected ArrayList<EventStyleAttributes> doInBackground(
			Integer... params) {
		return fetchEvents();
	}

	@Override
	protected void onPostExecute(ArrayList<EventStyleAttributes> eventsList) {
		super.onPostExecute(eventsList);
		mCallback.onEventsFetched(eventsList, mNumberOfAllDayEvents, mNumOfEventsToday);
	}	
	
	
	/** Fetches events from the calendar within the search interval of the shared attributes.
	 * 	-IMPORTANT- sets the sharedAttributes firstEventEndTime field 
	 * to the earliest end time of a non all-day event in the search interval, if it is before midnight tonight.
	 * Otherwise firstEventEndTime is midnight tonight.
	 * @return ArrayList of all EventStyleAttributes objects in the search interval whose attendance status is checked.
	 */
	protected ArrayList<EventStyleAttributes> fetchEvents() {
		// fetch events within interval
		mNumOfEventsToday = 0;
		ArrayList<EventStyleAttributes> eventStyleList = new ArrayList<EventStyleAttributes>();
		// One-element array used as an out-parameter, so the query can report the all-day count
		// alongside the returned list.
		Integer[] numOfAllDayEvents = new Integer[1];
		SearchInterval searchInt = mSharedAttributes.getSearchInterval();
		List<EventAttr> eventsList = CalendarQueriesExecuter.getEventsInInterval(mService, searchInt, numOfAllDayEvents);
		mNumberOfAllDayEvents = numOfAllDayEvents[0];
		// Reset to midnight before the loop, so only a non all-day event ending before tonight can
		// lower it.
		mSharedAttributes.firstEventEndTime =
				TimeAndDateToolkit.getMidnight();
		Calendar calendar = Calendar.getInstance();
		int todayDayInYear = calendar.get(Calendar.DAY_OF_YEAR);
		if (eventsList.size() > 0) {
			// Counting stops at the first event that starts on another day. The count is right
			// only if the events come ordered by start.
			boolean stillToday = true;
			for (EventAttr calEvent : eventsList) {
				if (calEvent.isAttendanceStatusChecked(mSharedAttributes)) {
					EventStyleAttributes event =
							new EventStyleAttributes(
									calEvent, mService, mSharedAttributes);
					if (!event.mIsAllDay &&
							event.mEndAsRaw.before(mSharedAttributes.firstEventEndTime))
						mSharedAttributes.firstEventEndTime = event.mEndAsRaw;
					eventStyleList.add(event);
					if (stillToday) {
						calendar.setTime(event.mDateAsRaw);
						// Only the day of the year is compared, so the same day number in another
						// year also counts as today.
						if (calendar.get(Calendar.DAY_OF_YEAR) == todayDayInYear) {
							mNumOfEventsToday++;
						} else {
							stillToday = false;
						}
					}
				}
			}
			return eventStyleList;
		}
		return eventStyleList;
	}
}
