/*
 * Loads calendar events on a background thread and hands them to a callback on the main thread
 * together with a status record. doInBackground works out how far ahead to search from the shared
 * attributes, queries events over that span and stores the outcome in fetchResult. onPostExecute
 * then passes the event list, the build-only-on-change flag and that status to the callback.
 * fetchResult is written in the background step and read in the post step, so it depends on
 * AsyncTask running them in that order.
 */
package com.EvdeRix.calendarstatusbase;

import android.os.AsyncTask;

import com.EvdeRix.calendarstatusbase.Containers.EventAttr;
import com.EvdeRix.calendarstatusbase.Containers.SearchInterval;
import com.EvdeRix.calendarstatusbase.Containers.SharedAttributes;
import com.EvdeRix.calendarstatusbase.Interfaces.NotificationBuildInterface;
import com.crashlytics.android.Crashlytics;

import java.util.List;

public class AsyncLoadCalendarsAndEvents extends AsyncTask<Integer, Integer, List<EventAttr>> {
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000); serves as the today-only window and as the
     * day unit for an infinite interval.
     */
    private static final int s_24H_IN_MILLISEC = 86400000;

    /**
     * Read from resources once per task; used only when the configured search interval is
     * infinite.
     */
    private final int searchIntervalInDays;

    private SharedAttributes mSharedAttributes;
    private NotificationBuildInterface mCallback;
    private FetchResult fetchResult;
    private boolean mBuildOnlyIfEventsChange;

    public AsyncLoadCalendarsAndEvents(SharedAttributes sharedAttributes, NotificationBuildInterface callback, boolean buildOnlyIfEventsChange) {
        this.mSharedAttributes = sharedAttributes;
        this.mCallback = callback;
        this.mBuildOnlyIfEventsChange = buildOnlyIfEventsChange;
        this.searchIntervalInDays = BaseApplication.getContext().getResources().getInteger(R.integer.shared_options_events_interval_max_days);
    }

    @Override
    protected List<EventAttr> doInBackground(Integer... integers) {
        try {
            List<EventAttr> events = fetchEvents();
            fetchResult = new FetchResult(FetchResult.Result.OK, null);
            return events;
        }
        catch (SecurityException e) {
            fetchResult = new FetchResult(FetchResult.Result.NO_PERMISSION, e.toString());
        }
        catch (Exception e) {
            Crashlytics.logException(new Throwable("Exception while fetching events", e));
            fetchResult = new FetchResult(FetchResult.Result.UNKNOWN_ERROR, e.toString());
        }

        // Both failure paths end here, so the callback receives a null list and must check the
        // result in fetchResult.
        return null;
    }

    private List<EventAttr> fetchEvents() {
        SearchInterval searchInterval = mSharedAttributes.getSearchInterval();
        long searchIntervalTime = getSearchIntervalTime(searchInterval, mSharedAttributes);

        return CalendarQueriesExecuter.getEventsInInterval(searchIntervalTime, mSharedAttributes);
    }

    /**
     * Today-only mode takes precedence and yields one day; otherwise a finite interval gives its
     * own length and an infinite one gives searchIntervalInDays days. If the resource held 30, an
     * infinite interval would yield 30 * 86400000 = 2592000000 ms; the long cast keeps this from
     * overflowing int, whose maximum is 2147483647.
     */
    private long getSearchIntervalTime(SearchInterval searchInterval, SharedAttributes sharedAttributes) {
        return !sharedAttributes.mShowOnlyTodayEvents ?
                (!searchInterval.isInfinite() ? searchInterval.getTimeInMillisec() : (long) searchIntervalInDays * s_24H_IN_MILLISEC) :
                s_24H_IN_MILLISEC;
    }

    @Override
    protected void onPostExecute(List<EventAttr> events) {
        super.onPostExecute(events);

        mCallback.onEventsFetched(events, mBuildOnlyIfEventsChange, fetchResult);
    }

    /**
     * Pairs the outcome with the exception's toString text; the reason is null when the result is
     * OK.
     */
    public static class FetchResult {
        public enum Result {
            OK,
            NO_PERMISSION,
            UNKNOWN_ERROR
        }

        private Result result;
        private String errorReason;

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
    }
}
