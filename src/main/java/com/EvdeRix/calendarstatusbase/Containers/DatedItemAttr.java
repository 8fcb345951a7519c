package com.EvdeRix.calendarstatusbase.Containers;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;

import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.LayoutsManager;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDate;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Currently tasks and calendar events are being treated as "dated items" - a date.
 * One or both of the two events' dates (start and end) specified.
 *
 * This class is the raw date implementation for the two different item types.
 * It also handles the date and time calculations.
 */
public abstract class DatedItemAttr extends ItemAttr implements Comparable <DatedItemAttr> {
    // Currently only start date is being used.
    Date mDate;

    /**
     * Set the Date.
     * @param date The date to use
     *             A null means no date set.
     */
    DatedItemAttr(String id, String title,
                  final Long date) {
        super(id, title);

        // The milliseconds are wrapped in a new Date. A null value leaves the item undated, and
        // getFormattedDate then returns an empty string.
        mDate = (date == null) ? null : new Date(date);
    }

    /**
     * Copy constructor
     * @param other DatedItemAttr to copy
     */
    DatedItemAttr(final DatedItemAttr other) {
        super(other);
        // The Date is cloned because the timezone and all-day helpers change Dates in place with
        // setTime; a shared Date would shift both items.
        mDate       = other.mDate != null ? (Date)other.mDate.clone() : null;
    }

    /**
     * Get the field for determining the date of the item.
     * Current implementation uses only this field, but it can be changed so any field can be used.
     * @return  The start date field
     */
    public Date getStartDate(){
        return mDate;
    }

    /**
     * Get the field for determining the end date of the item.
     * In case there's no end date field in the item, just use the date field.
     * This way this can be overriden in inherited implementations.
     * @return  endDate field
     */
    protected abstract Date getEndDate();

    /**
     * Get style for the date according to the item type (given by the inherited classes)
     * @param elementsAttributes The style source
     * @return The date style based on the item type
     */
    protected abstract ElementStyleAttr getDateStyle(LayoutElementsAttributes elementsAttributes);

    /**
     * Get date color according to the item type (given by the inherited classes)
     * @param dateColorStyle
     * @return
     */
    protected abstract int getDateColor(ElementStyleAttr dateColorStyle);

    /**
     * Get the needed formatted date.
     * This is different between item types
     * @param context
     * @param sharedAttributes
     * @return
     */
    private String getFormattedDate(Context context, SharedAttributes sharedAttributes){
        // An undated item and a null formatted result both give an empty string, which appendDate
        // treats as nothing to add.
        Date startDate = mDate;
        if(startDate == null) return "";

        String date = sharedAttributes.getDateFormat().format(startDate);
        if (date == null) return "";

        String weekDay = TimeAndDate.dateToWeekday(startDate, sharedAttributes.mShortWeekday, context);
        String daysToDate = TimeAndDate.getDaysToDateAsString(startDate);
        String todayDate = TimeAndDate.getTodayDateByFormat(sharedAttributes.getDateFormat());
        String tomorrowDate = TimeAndDate.getTomorrowDateByFormat(sharedAttributes.getDateFormat());

        // Today and tomorrow are recognized by comparing formatted strings, so a match depends
        // only on what the format renders. The label replaces the date and takes precedence over
        // the weekday-only option.
        if (sharedAttributes.mShowTodayTomorrow && date.equals(todayDate))
            date = context.getString(R.string.today);
        else if (sharedAttributes.mShowTodayTomorrow && date.equals(tomorrowDate))
            date = context.getString(R.string.tomorrow);
        else if (sharedAttributes.mWeekDayInsteadOfDate)
            date = weekDay;

        // These suffixes are added after any replacement above, in this order: weekday first, then
        // days left.
        if (sharedAttributes.mWeekDayNextToDate)
            date = date + ", " + weekDay;

        if (sharedAttributes.mShowDaysLeft)
            date = date + " " + daysToDate;
        return date;
    }

    /**
     * Change the time zone for events and tasks.
     * @param timeZone  The device's current time zone ID to use
     * @param date      The StartDate of the event
     * @param endDate   The EndDate of the event
     */
    void changeDateTimezone(String timeZone, Date date, Date endDate) {
        // Both dates are shifted in place by the same conversion. If the given ID is not
        // recognized, the device's own zone ID is tried instead. If that also fails, the dates are
        // left unchanged.
        if (isTimeZoneIdValid(timeZone)) {
            date.setTime(changeTimezone(date.getTime(),
                                        timeZone,
                                        "Etc/UTC").getTime());

            endDate.setTime(changeTimezone(endDate.getTime(),
                                           timeZone,
                                           "Etc/UTC").getTime());
        }
        else {
            TimeZone tz = Calendar.getInstance().getTimeZone();
            String timeZoneId = tz.getID();

            if (isTimeZoneIdValid(timeZoneId)) {
                date.setTime(changeTimezone(date.getTime(),
                                            timeZoneId,
                                            "Etc/UTC").getTime());

                endDate.setTime(changeTimezone(endDate.getTime(),
                                               timeZoneId,
                                               "Etc/UTC").getTime());
            }
        }
    }

    /**
     * Set start time to 00:00:01 of today, or of the start date if it is later than now.
     * Move end time back by one millisecond.
     */
    void adjustAllDayStartEndTimes(Date startDate,
                                           Date endDate) {
        // The start becomes 00:00:01 of today, or of the start day if the event starts later than
        // now. For example, an all-day event that began yesterday starts at 00:00:01 today.
        Calendar calendar = Calendar.getInstance();

        if (startDate.after(calendar.getTime()))
            calendar.setTime(startDate);

        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        startDate.setTime(calendar.getTimeInMillis());
        endDate.setTime(endDate.getTime()-1); // -1 millisecond to set the end to 23:59:59.999

    }

    /**
     * Return whether the event is occurs on the given date.
     * @param date  The specified date to check for.
     * @return      True if the event occurs on the given date
     *              False otherwise
     */
    public boolean isHappensInDay(Date date) {
        // The selected day is pinned to noon so that its time of day cannot push it outside the
        // range.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        long selectedTime = calendar.getTimeInMillis();

        // The item's range is widened to whole days: the start is floored to 00:00:00.000 and the
        // end is raised to 23:59:59.999, both inclusive. Non-null start and end dates are
        // required.
        calendar.setTime(getStartDate());
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        long startTime = calendar.getTimeInMillis();

        calendar.setTime(getEndDate());
        calendar.set(Calendar.MILLISECOND, 999);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        long endTime = calendar.getTimeInMillis();


        return ((startTime <= selectedTime) && (selectedTime <= endTime));
    }

    /**
     * Append a date to a block (container)
     * @param elementsAttributes    Element style attrs
     * @param sharedAttributes      Shared attrs
     * @param block                 The block to which the date should be attached to
     * @param layoutAttributes      Layout attrs
     * @param pendingIntent         The pending intent for clicking on the date
     * @param context
     */
    void appendDate(LayoutElementsAttributes elementsAttributes,
                    SharedAttributes sharedAttributes,
                    RemoteViewPack block,
                    LayoutAttributes layoutAttributes,
                    PendingIntent pendingIntent,
                    LayoutBuildManager layoutBuildManager,
                    Context context) {
        ElementStyleAttr dateStyle = getDateStyle(elementsAttributes);

        int height = 0;
        // In merged mode no date is drawn per item. setEventHeight is called on every path, with 0
        // when nothing was added.
        if(!layoutAttributes.isMergeSameDayEvents()) {
            String date = getFormattedDate(context, sharedAttributes);
            if (date != null && !date.isEmpty()) {
                height = dateStyle.addViewToParent(block,
                                                   date,
                                                   getDateColor(dateStyle),
                                                   pendingIntent,
                                                   sharedAttributes,
                                                   context);
            }
        }
        layoutBuildManager.setEventHeight(height);
    }

    /**
     * Append the merged date to the given parent
     * @param attributes                An attributes handler instance
     * @param layoutAttributes          A layout attributes handler instance
     * @param RemoteViewPackColumn           The parent of the item's line
     * @param debugger
     */
    public void appendMergedDate(LayoutElementsAttributes attributes,
                                 SharedAttributes sharedAttributes,
                                 LayoutAttributes layoutAttributes,
                                 RemoteViewPack RemoteViewPackColumn,
                                 Debugger debugger,
                                 LayoutBuildManager layoutBuildManager,
                                 Context context) {
        // A non-null start date is required, because its milliseconds build the click intent for
        // that specific date.
        Date date = getStartDate();
        String dateAsString = getFormattedDate(context, sharedAttributes);
        RemoteViewPack RemoteViewPackRow = LayoutsManager.getNewRowRemoteView(context);

        PendingIntent pendingIntent = Toolkit.getIntentForSpecificDate(
                        context,
                        date.getTime());
        int totHeight = 0;
        int height = attributes.mDateAttr.addViewToParent(RemoteViewPackRow,
                                                  dateAsString,
                                                  attributes.mDateAttr.textColor,
                                                  pendingIntent,
                                                  sharedAttributes,
                                                  context);
        layoutBuildManager.setLastUsedDate(date);

        RemoteViewPackColumn.addView(RemoteViewPackRow);
        debugger.append("Added merged date (" + dateAsString + ")");

        totHeight += height;

        layoutBuildManager.setMergedDateAndAccumulate(totHeight);

        appendDensitySpacer(layoutAttributes, RemoteViewPackColumn, layoutBuildManager, debugger, context);
    }

    /**
     * Check if the given android time zone ID is valid, by matching it with Java's default timezones.
     * @param androidTimeZoneId Android's GMT format time zone.
     * @return                  True if the android's time zone ID has a match in java's default
     *                          time zones. False otherwise.
     */
    boolean isTimeZoneIdValid(String androidTimeZoneId) {
        // Null IDs and IDs shorter than four characters, such as "GMT", are rejected before the
        // lookup. Any other ID must exactly match one of TimeZone.getAvailableIDs().
        if (androidTimeZoneId == null || androidTimeZoneId.length() < 4)
            return false;

        String[] ids = TimeZone.getAvailableIDs();
        boolean found = false;
        for (int i = 0; i < ids.length && !found; i++) {
            found = ids[i].equals(androidTimeZoneId);
        }
        return found;
    }

    /**
     * Change the time of a calendar from one time zone to the other time zone.
     * Used for events with times.
     * EVen if somehow one of the time zones is invalid, this method still should be able to convert
     * (such as server side and device side).
     *
     * @param originalMilliseconds  Input time in milliseconds
     * @param fromTimeZone          Time zone to change from
     * @param toTimeZone            Time zone to change to
     * @return                      Converted time.
     */
    static Date changeTimezone(long originalMilliseconds, String fromTimeZone, String toTimeZone) {
        TimeZone toTz, fromTz;
        Calendar toCal, fromCal;
        try {
            toTz = TimeZone.getTimeZone(toTimeZone);
            fromTz = TimeZone.getTimeZone(fromTimeZone);
            toCal = Calendar.getInstance(toTz);
            fromCal = Calendar.getInstance(fromTz);
        }
        catch (Exception e){
            // The fallback uses default-zone calendars. Only the instant they hold matters below.
            toTz = TimeZone.getTimeZone(toTimeZone);
            toCal = Calendar.getInstance();
            fromCal = Calendar.getInstance();
        }

        fromCal.setTimeInMillis(originalMilliseconds);
        // The result is the input plus the target zone's offset minus the device default's offset
        // at that instant. fromCal only carries the instant, so its zone does not enter the
        // arithmetic. For example, with target Etc/UTC and the device at UTC+2, the result is the
        // input minus 7,200,000 ms.
        toCal.setTimeInMillis(
                fromCal.getTimeInMillis() +
                        toTz.getOffset (fromCal.getTimeInMillis()) -
                        TimeZone.getDefault().getOffset(fromCal.getTimeInMillis())
        );

        return toCal.getTime();
    }

    @Override
    public int compareTo(@NonNull DatedItemAttr otherDatedItemAttr) {
        // An undated item sorts before a dated one, and two undated items compare equal.
        if(mDate == null) {
            if(otherDatedItemAttr.mDate == null) return 0;
            return -1;
        }

        if(otherDatedItemAttr.mDate == null) return 1;
        return mDate.compareTo(otherDatedItemAttr.mDate);
    }

    /**
     * Check if two DatedItems are equal.
     * @param other The other DatedItem to check
     * @return      True if the other DatedItem equals - has the same title, date (both start and end)
     *              and the same id.
     *              False otherwise
     */
    @Override
    public boolean equals(Object other){
        // Items are equal only when the base fields match by super.equals and the dates are equal
        // or both null.
        if(!super.equals(other)) return false;
        if(!(other instanceof DatedItemAttr)) return false;

        DatedItemAttr otherItem = (DatedItemAttr)other;

        return  mDate == null ? otherItem.mDate == null : mDate.equals(otherItem.mDate);
    }
}
