/*
 * Collects upcoming calendar event instances for display. getEventsInInterval queries the
 * calendars from the calendar provider and keeps only those stored as checked in the app database.
 * It then queries each kept calendar's instances from a day ago up to the next refresh point and
 * returns them all sorted. While parsing, any kept event that ends before
 * sharedAttributes.nextRefreshTime pulls that time earlier, so the caller's SharedAttributes is
 * both input and output. All-day events that span several days may be split into one entry per
 * remaining day.
 */
package com.EvdeRix.calendarstatusbase;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;

import com.EvdeRix.calendarstatusbase.Containers.CalendarAttr;
import com.EvdeRix.calendarstatusbase.Containers.EventAttr;
import com.EvdeRix.calendarstatusbase.Containers.SharedAttributes;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDate;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarQueriesExecuter {
    private static final int DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;

    /**
     * The ordinals are used as cursor column positions, so this order has to match
     * EVENTS_PROJECTION entry for entry; adding or reordering a column in one needs the same
     * change in the other.
     */
    private enum QUERY_INDEXES {
        ID,
        TITLE,
        START,
        END,
        ALL_DAY,
        LOCATION,
        DESCRIPTION,
        EVENT_COLOR,
        STATUS,
        ACCESS_LEVEL
    }


    /**
     * Read by column name in parseCalendars, so this order is not tied to any index constants.
     */
    private static final String[] CALENDARS_PROJECTION = {
            /* 0 */ CalendarContract.Calendars._ID,
            /* 1 */ CalendarContract.Calendars.ACCOUNT_NAME,
            /* 2 */ CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            /* 3 */ CalendarContract.Calendars.CALENDAR_COLOR,
            /* 4 */ CalendarContract.Calendars.CALENDAR_TIME_ZONE,
            /* 5 */ CalendarContract.Calendars.SYNC_EVENTS
    };

    private static final String[] EVENTS_PROJECTION = {
            /* 0 */ CalendarContract.Instances.EVENT_ID,
            /* 1 */ CalendarContract.Instances.TITLE,
            /* 2 */ CalendarContract.Instances.BEGIN,
            /* 3 */ CalendarContract.Instances.END,
            /* 4 */ CalendarContract.Instances.ALL_DAY,
            /* 5 */ CalendarContract.Instances.EVENT_LOCATION,
            /* 6 */ CalendarContract.Instances.DESCRIPTION,
            /* 7 */ CalendarContract.Instances.EVENT_COLOR,
            /* 8 */ CalendarContract.Instances.SELF_ATTENDEE_STATUS,
            /* 9 */ CalendarContract.Instances.ACCESS_LEVEL
    };

    private static final String TAG = CalendarQueriesExecuter.class.getName();

    /**
     * The merged list is sorted again in getEventsInInterval, so this order matters only within
     * one calendar's cursor.
     */
    private static final String EVENTS_SORT = CalendarContract.Instances.START_DAY + " ASC, " + CalendarContract.Instances.START_MINUTE + " ASC";
    /**
     * Restricts an instances query to one calendar; the calendar id is bound as the single
     * selection argument.
     */
    private static final String EVENTS_WHERE = CalendarContract.Instances.CALENDAR_ID + "=?";


    @NonNull
    static List<EventAttr> getEventsInInterval(long nextRefreshDelta, SharedAttributes sharedAttributes) {
        // queryCalendars leaves out calendars whose sync-events flag is 0, and keys the rest by
        // id.
        HashMap<String, CalendarAttr> calendarsList = queryCalendars();
        int numberOfCalendars = calendarsList.size();

        Logger.i(TAG, "Queried " + numberOfCalendars + " calendars");

        // Filtering changes and returns the same map, so numberOfCalendars, taken before, is what
        // makes the removed count possible.
        calendarsList = removeAllNonCheckedCalendars(calendarsList);

        if (numberOfCalendars != calendarsList.size()) {
            Logger.i(TAG, "Removed " + (numberOfCalendars - calendarsList.size()) + " calendars, " + calendarsList.size() + " calendars left");
        }

        List<EventAttr> eventAttrList = new ArrayList<>();
        for (HashMap.Entry<String, CalendarAttr> pair : calendarsList.entrySet()) {
            // Each per-calendar query may lower sharedAttributes.nextRefreshTime, so after the
            // loop it holds the earliest end among all kept events, or its original value.
            eventAttrList.addAll(queryCalendarEvents(sharedAttributes, pair.getValue(), nextRefreshDelta));
        }

        // Sorted by EventAttr's natural ordering, which merges the events of different calendars
        // into one sequence.
        Collections.sort(eventAttrList);

        Logger.i(TAG, "Finished getting events. Queried " + eventAttrList.size() + " events from " + calendarsList.size() + " calendars. Next refresh: " + sharedAttributes.nextRefreshTime);
        return eventAttrList;
    }

    /**
     * Returns the entries to show for one all-day event. A one-day event is returned unchanged as
     * a single entry, and so is any event while only today's events are shown. Otherwise one entry
     * is made per remaining day, each with a day counter appended to its title and its start moved
     * forward by the loop index.
     */
    private static List<EventAttr> addAllDayEvent(EventAttr eventAttr, boolean showOnlyTodayEvents) {
        List<EventAttr> result = new ArrayList<>();

        int durationInDays = eventAttr.getDuration().getDurationDays();

        if (durationInDays == 1) {
            result.add(eventAttr);
            return result;
        }

        if (showOnlyTodayEvents) {
            // No need to split to multiple all day event, simply display as all day
            result.add(eventAttr);
            return result;
        }


            /*

            Example:
            Event starting at 17/04/17 for 5 days, so event will be at 17,18,19,20,21
            Now time is 19/04/17, and show only today events is false.
            Should display only 19,20,21 of the event

            - days since start will be 2 (19 - 17 = 2 days)
            - duration in days will be 5
            - iterate for (durationInDays - daysSinceStart) = 3 (from 2 to < 5).
            - Add iterator to daysSinceStart, and display
                - 2 + 0 -> 19
                - 2 + 1 -> 20
                - 2 + 2 -> 21
            */
        /*
            If event was added today, days since start should be 0, so we need to get how much
            days passed between startDate and current date.
         */
        int daysSinceStart = (int) TimeAndDate.getDaysToDate(eventAttr.getOriginalStartDate());
        // A negative day count is read as days already passed since the start; zero or a positive
        // count means the event has not started yet, so counting begins at its first day.
        if (daysSinceStart >= 0)
            daysSinceStart = 0;
        else
            daysSinceStart = Math.abs(daysSinceStart);

        // If more days have passed than the event lasts, the event is kept as one entry. When the
        // two are equal, the loop below runs zero times and the result is empty.
        if (daysSinceStart > durationInDays) {
            Logger.e(TAG, "Days since start are more than duration, not adding as multiple" +
                    "daysSinceStart=" + daysSinceStart + ", durationInDays=" + durationInDays);
            result.add(eventAttr);
            return result;
        }


        // For example, a 3-day event that started 1 day ago gives daysSinceStart 1, two
        // iterations, and title arguments (2, 3) then (3, 3).
        for (int i = 0; i < durationInDays - daysSinceStart; i++) {
            String daySupplement = BaseApplication.getContext().getString(R.string.shared_options_all_day_title_supplement,
                    i + daysSinceStart + 1, durationInDays);

            // Each day's entry is built from the original event, and then its start date object is
            // moved forward i days in place with setTime.
            EventAttr dayOfEvent = new EventAttr(eventAttr);
            dayOfEvent.appendToTitle(daySupplement);

            Date originalStart = dayOfEvent.getStartDate();
            Calendar currentDayStart = Calendar.getInstance();
            currentDayStart.setTime(originalStart);
            currentDayStart.add(Calendar.DAY_OF_YEAR, i);

            originalStart.setTime(currentDayStart.getTimeInMillis());

            result.add(dayOfEvent);
        }

        return result;
    }

    /**
     * Returns the integer form of a color column. It falls back to defaultValue when the string is
     * null, when it is not a number (also reported to Crashlytics) or when it parses to 0, so 0
     * comes back only when it is the default.
     */
    private static int parseColor(String s, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }

        try {
            int parsed = Integer.parseInt(s);

            if (parsed == 0) {
                return defaultValue;
            }
            return parsed;
        } catch (NumberFormatException e) {
            Throwable t = new Throwable("Error parsing color: " + s, e);
            Crashlytics.logException(t);
        }

        return defaultValue;
    }

    /**
     * A null column yields ACCESS_DEFAULT, and so does a parse failure, which is also reported to
     * Crashlytics; any integer that parses is returned unchanged.
     */
    private static int parseAccessLevel(String s) {
        int defaultValue = CalendarContract.Events.ACCESS_DEFAULT;

        if (s == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            Throwable t = new Throwable("Error parsing access level: " + s, e);
            Crashlytics.logException(t);
        }

        return defaultValue;
    }

    /**
     * Normalizes the attendee status column. None, accepted, declined and tentative pass through.
     * Invited, unknown values, null and unparsable text all become accepted, and the unparsable
     * case is also reported to Crashlytics.
     */
    private static int parseAttendanceStatus(String s) {
        int defaultValue = CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED;

        if (s == null) {
            return defaultValue;
        }

        try {
            int parsed = Integer.parseInt(s);
            switch (parsed) {
                case CalendarContract.Attendees.ATTENDEE_STATUS_NONE:
                case CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED:
                case CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED:
                case CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE:
                    return parsed;

                // If 'waiting for reply'
                case CalendarContract.Attendees.ATTENDEE_STATUS_INVITED:
                    return defaultValue;

                default:
                    Logger.w(TAG, "Unexpected attendance status: " + parsed);
                    return defaultValue;
            }
        } catch (NumberFormatException e) {
            Throwable t = new Throwable("Error attendance status: " + s, e);
            Crashlytics.logException(t);
        }

        return defaultValue;
    }

    /**
     * Reads one instances row by QUERY_INDEXES ordinals; an event with no color of its own, or
     * with color 0, takes its calendar's raw color.
     */
    private static EventAttr parseCalendarEvent(Cursor cursor, CalendarAttr calendarAttr) {
        // Display data
        String id = cursor.getString(QUERY_INDEXES.ID.ordinal());
        String title = cursor.getString(QUERY_INDEXES.TITLE.ordinal());
        Date begin = new Date(cursor.getLong(QUERY_INDEXES.START.ordinal()));
        Date end = new Date(cursor.getLong(QUERY_INDEXES.END.ordinal()));
        // Any all-day value other than the string "0" counts as all-day.
        boolean allDay = !cursor.getString(QUERY_INDEXES.ALL_DAY.ordinal()).equals("0");
        String location = cursor.getString(QUERY_INDEXES.LOCATION.ordinal());
        String description = cursor.getString(QUERY_INDEXES.DESCRIPTION.ordinal());

        // Attributes
        int eventColor = parseColor(cursor.getString(QUERY_INDEXES.EVENT_COLOR.ordinal()), calendarAttr.getRawColor());
        int status = parseAttendanceStatus(cursor.getString(QUERY_INDEXES.STATUS.ordinal()));
        int accessLevel = parseAccessLevel(cursor.getString(QUERY_INDEXES.ACCESS_LEVEL.ordinal()));

        return new EventAttr(id, title, begin, end, allDay, location, description, eventColor, status, accessLevel, calendarAttr);
    }


    /*
     * ------------------------------------------------------------------------
     * Query Calendars
     * ------------------------------------------------------------------------
     */

    /**
     * Performs a query to return all visible calendars.
     *
     * @return map of the calendars, keyed by calendar id.
     */
    public static HashMap<String, CalendarAttr> queryCalendars() throws SecurityException {
        // The query has no selection, so every calendar the provider exposes is read; the cursor
        // is closed here after parsing, and a null cursor yields an empty map.
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        Cursor cur = BaseApplication.getContext().getContentResolver()
                .query(uri, CALENDARS_PROJECTION, null, null, null);

        HashMap<String, CalendarAttr> result = parseCalendars(cur);

        if (cur != null) {
            cur.close();
        }

        return result;
    }

    @NonNull
    private static HashMap<String, CalendarAttr> parseCalendars(Cursor cur) {
        HashMap<String, CalendarAttr> result = new HashMap<>();

        if (cur == null) {
            Logger.e(TAG, "Calendars Query returned NULL cursor.");
            return result;
        }

        if (cur.getCount() == 0) {
            Logger.n(TAG, "No Calendars were found.");
            return result;
        }

        // Use the cursor to step through the returned records
        Integer idIndex = cur.getColumnIndex(CALENDARS_PROJECTION[0]);
        Integer accountNameIndex = cur.getColumnIndex(CALENDARS_PROJECTION[1]);
        Integer nameIndex = cur.getColumnIndex(CALENDARS_PROJECTION[2]);
        Integer colorIndex = cur.getColumnIndex(CALENDARS_PROJECTION[3]);
        Integer timezoneIndex = cur.getColumnIndex(CALENDARS_PROJECTION[4]);
        Integer isVisibleIndex = cur.getColumnIndex(CALENDARS_PROJECTION[5]);

        while (cur.moveToNext()) {
            String id = cur.getString(idIndex);
            String accountName = cur.getString(accountNameIndex);
            String name = cur.getString(nameIndex);
            int color = parseColor(cur.getString(colorIndex), 0);
            String timezone = cur.getString(timezoneIndex);

            // Rows whose sync-events column is 0 are skipped and never reach the map.
            boolean isVisible = cur.getInt(isVisibleIndex) == 0 ? false : true;

            if(!isVisible){
                continue;
            }

            CalendarAttr calendarAttr = new CalendarAttr(id, accountName, name, color, timezone, isVisible);
            // A repeated id replaces the earlier entry.
            result.put(id, calendarAttr);
        }

        return result;
    }

    /*
     * ------------------------------------------------------------------------
     * Query Events
     * ------------------------------------------------------------------------
     */
    @NonNull
    private static List<EventAttr> queryCalendarEvents(SharedAttributes sharedAttributes, CalendarAttr calendarAttr, long nextRefreshDelta) {
        // "begin" is like "startTime", and "end" is like "endTime", if writing db SQL query
        // Specify the date range you want to search for recurring
        // event instances

        // We want to get events that finished, since there might be
        // finished all day event that didn't pass from current time
        long now = new Date().getTime();
        // With nextRefreshDelta of one hour, the instances range runs from now minus 24 hours up
        // to now plus one hour; both bounds are appended to the URI as milliseconds.
        long todayWithoutMinDateCount = now - 24L * 60 * 60 * 1000;
        long endDate = now + nextRefreshDelta;

        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, todayWithoutMinDateCount);
        ContentUris.appendId(builder, endDate);

        Cursor cur = BaseApplication.getContext().getContentResolver()
                .query(builder.build(), EVENTS_PROJECTION, EVENTS_WHERE, new String[]{calendarAttr.getId()}, EVENTS_SORT);
        // Parsing may lower sharedAttributes.nextRefreshTime; the cursor is closed only after
        // parsing has consumed it.
        List<EventAttr> eventsList = parseCalendarEvents(cur, sharedAttributes, calendarAttr);

        if (cur != null) {
            cur.close();
        }

        return eventsList;
    }

    private static List<EventAttr> parseCalendarEvents(Cursor cursor, SharedAttributes sharedAttributes, CalendarAttr calendarAttr) {
        List<EventAttr> result = new ArrayList<>();

        if (cursor == null) {
            Logger.w(TAG, "Events query returned null cursor");
            return result;
        }

        if (cursor.getCount() == 0) {
            Logger.n(TAG, "No events queried for calendar '" + calendarAttr.getName() + "'");
            return result;
        }

        // Only the day of the year is compared, so "today" here means the same day number as the
        // current date.
        int currentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        boolean showOnlyTodayEvents = sharedAttributes.mShowOnlyTodayEvents;

        while (cursor.moveToNext()) {
            EventAttr event = parseCalendarEvent(cursor, calendarAttr);

            // If user wants only today's events but this is not,
            // move on to next event in cursor
            if (showOnlyTodayEvents) {
                Calendar calendarEventDate = Calendar.getInstance();
                calendarEventDate.setTime(event.getStartDate());
                if (calendarEventDate.get(Calendar.DAY_OF_YEAR) != currentDayOfYear) {
                    continue;
                }
            }

            // If event already ended, move on to next event in cursor
            if (event.mEndDate.before(Calendar.getInstance().getTime())) {
                continue;
            }

            // Since refresh timer finds the event individually, if event is all day, we need to
            // split it to multiple days
            if (event.isAllDay()) {
                // Splitting happens after the end check, so only events that have not ended are
                // split; the refresh time below uses the end of the unsplit event.
                result.addAll(addAllDayEvent(event, showOnlyTodayEvents));
            } else {
                result.add(event);
            }

            // We have time interval to where the refresh timer will be set. If event ends before
            // that interval, we should set refresh time to be closer in time that event end time.
            if (event.mEndDate.before(sharedAttributes.nextRefreshTime)) {
                // Events skipped above never move the refresh time; each kept event can only pull
                // it earlier, never later.
                sharedAttributes.nextRefreshTime = event.mEndDate;
            }
        }

        return result;
    }

    /**
     * Uses the calendars stored in the app database. A queried calendar is removed when its stored
     * entry is not checked, while calendars with no stored entry stay in the map. The map passed
     * in is changed in place and returned.
     */
    private static HashMap<String, CalendarAttr> removeAllNonCheckedCalendars(HashMap<String, CalendarAttr> calendarsList) {
        Database d = new Database(BaseApplication.getContext());
        HashMap<String, CalendarAttr> allCalendars = d.getAllCalendars();
        // The database is closed as soon as the stored calendars have been read.
        d.closeDB();

        for (HashMap.Entry<String, CalendarAttr> pair : allCalendars.entrySet()) {
            if (!calendarsList.containsKey(pair.getKey()) || !pair.getValue().isChecked()) {
                calendarsList.remove(pair.getKey());
            }
        }

        return calendarsList;
    }

}
