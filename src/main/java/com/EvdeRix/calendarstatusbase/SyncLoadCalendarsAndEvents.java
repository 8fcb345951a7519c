/*
 * Fetches calendar events over a search window and wraps the outcome in a FetchResult that carries
 * a status, an error text and the event list. execute computes the window length from
 * SharedAttributes, hands it with those attributes to CalendarQueriesExecuter, and turns
 * exceptions into status codes instead of throwing them.
 */
package com.EvdeRix.calendarstatusbase;

import android.support.annotation.NonNull;

import com.EvdeRix.calendarstatusbase.Containers.EventAttr;
import com.EvdeRix.calendarstatusbase.Containers.SearchInterval;
import com.EvdeRix.calendarstatusbase.Containers.SharedAttributes;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class SyncLoadCalendarsAndEvents {

	public static class FetchResult {

		public enum Result {
			OK,
			NO_PERMISSION,
			UNKNOWN_ERROR
		}
		
		private Result result;
		private String errorReason;

		/**
		 * Starts as an empty list, so failed results return an empty list from getEvents rather
		 * than null.
		 */
		private List<EventAttr> events = new ArrayList<>();

		FetchResult(Result result, String errorReason) {
			this.result = result;
			this.errorReason = errorReason;
		}

		public Result getResult() {
			return result;
		}
		
		public String getReason() {
			return errorReason;
		}
		
		public void setEvents(List<EventAttr> events) {
			this.events = events;
		}
		
		public List<EventAttr> getEvents() {
			return this.events;
		}
	}

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in one day.
	 */
	private static final int s_24H_IN_MILLISEC = 86400000;
	
	private SharedAttributes mSharedAttributes;
	private final int searchIntervalInDays;
	
	
	public SyncLoadCalendarsAndEvents(SharedAttributes sa) {
		mSharedAttributes = sa;
		// Read once per instance and used only when the chosen interval is infinite.
		searchIntervalInDays = BaseApplication.getContext().getResources().getInteger(R.integer.shared_options_events_interval_max_days);
	}

	public FetchResult execute() {
		
		FetchResult fr;
		try {
			fr = new FetchResult(FetchResult.Result.OK, null);
			fr.setEvents(fetchEvents());

		} catch (SecurityException ex) {
			fr = new FetchResult(FetchResult.Result.NO_PERMISSION, ex.toString());
			
		} catch (Exception ex) {
			Crashlytics.logException(new Throwable("Exception while fetching events", ex));
			fr = new FetchResult(FetchResult.Result.UNKNOWN_ERROR, ex.toString());
		}

		return fr;
	}

    @NonNull
	private List<EventAttr> fetchEvents() {

    	long searchIntervalT = getSearchIntervalTime(mSharedAttributes.getSearchInterval(), mSharedAttributes);
		return CalendarQueriesExecuter.getEventsInInterval(searchIntervalT, mSharedAttributes);

	}

    private long getSearchIntervalTime(SearchInterval spinnerInterval, SharedAttributes sa) {
        long searchIntervalT;
        // The today-only flag wins over the spinner and limits the window to one day.
        if (sa.mShowOnlyTodayEvents) {
            searchIntervalT = s_24H_IN_MILLISEC;
        } else if (!spinnerInterval.isInfinite()) {
            searchIntervalT = spinnerInterval.getTimeInMillisec();
        } else {
            // The cast to long comes before the multiplication so the product cannot overflow int.
            // For example, 30 days gives 2,592,000,000 ms, which is above the int maximum of
            // 2,147,483,647.
            searchIntervalT = (long) searchIntervalInDays * s_24H_IN_MILLISEC;
        }
        return searchIntervalT;
    }
}
