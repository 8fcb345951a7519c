/*
 * Holds the user's display choices for events and tasks: end time, all-day events, same-day
 * merging, density, how many items to show, separators, and the calendar bullet and its symbol. It
 * also holds two row layouts that say which element ids go in each row, one for events and one for
 * tasks. Each row layout is a sparse array from a row key to an ordered list of element ids, and
 * the used-row counts are simply the sizes of these arrays. Copies made by clone or by the copy
 * constructor get new lists, so editing a copy's rows leaves the original alone.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class UserLayoutOptions {
    private boolean mShowEndTime;
    private boolean mShowAllDayEvents;
    private boolean mMergeSameDay;
    private int mDensity;
    private int mNumOfItemsToShow = 0;
    private boolean mShowSeparator = false;
    private boolean mShowCalendarBullet;
    private int mCalendarBulletSymbol;
    private ElementsOrder mEventElementsOrder;
    private ElementsOrder mTaskElementsOrder;

    UserLayoutOptions(UserLayoutOptions other) {
        mShowEndTime = other.mShowEndTime;
        mShowAllDayEvents = other.mShowAllDayEvents;
        mMergeSameDay = other.mMergeSameDay;
        mNumOfItemsToShow = other.mNumOfItemsToShow;
        mShowSeparator = other.mShowSeparator;
        mShowCalendarBullet = other.mShowCalendarBullet;
        mCalendarBulletSymbol = other.mCalendarBulletSymbol;
        mEventElementsOrder = new ElementsOrder();
        // Rows whose list is null are not carried over, so the copy can report fewer used rows
        // than its source.
        for (int i = 0; i< other.mEventElementsOrder.size(); i++) {
            if (other.mEventElementsOrder.valueAt(i) != null)
                mEventElementsOrder.append(other.mEventElementsOrder.keyAt(i), new ArrayList<>(other.mEventElementsOrder.valueAt(i)));
        }
        mTaskElementsOrder = new ElementsOrder();
        for (int i = 0; i < other.mTaskElementsOrder.size(); i++) {
            if (other.mTaskElementsOrder.valueAt(i) != null)
                mTaskElementsOrder.append(other.mTaskElementsOrder.keyAt(i), new ArrayList<>(other.mTaskElementsOrder.valueAt(i)));
        }
        mDensity = other.mDensity;
    }

    public UserLayoutOptions(boolean showEndTime, boolean showAllDayEvents, boolean mergeSameDay,
                             int numOfItemsToShow, boolean showSeparator,
                             boolean showCalBullet, int calBulletSymbol, int density) {
        mShowEndTime = showEndTime;
        mShowAllDayEvents = showAllDayEvents;
        mMergeSameDay = mergeSameDay;
        mEventElementsOrder = new ElementsOrder();
        mTaskElementsOrder = new ElementsOrder();
        mNumOfItemsToShow = numOfItemsToShow;
        mShowSeparator = showSeparator;
        mDensity = density;
        mShowCalendarBullet = showCalBullet;
        mCalendarBulletSymbol = calBulletSymbol;
    }

    @Override
    public UserLayoutOptions clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            Crashlytics.log("super.clone() not supported: " + e.getMessage());
        }
        // The returned object is built by the copy constructor, which gives it its own row lists.
        return new UserLayoutOptions(this);
    }

    boolean getShowCalendarBullet() {
        return mShowCalendarBullet;
    }

    void setShowCalendarBullet(boolean show) {
        mShowCalendarBullet = show;
    }

    int getCalendarBulletSymbolIndex() {
        return mCalendarBulletSymbol;
    }

    void setCalendarBulletSymbolIndex(int bulletSymbol) {
        mCalendarBulletSymbol = bulletSymbol;
    }

    void setShowEndTime(boolean showEndTime) {
        mShowEndTime = showEndTime;
    }

    boolean getShowEndTime() {
        return mShowEndTime;
    }

    void setShowAllDayEvents(boolean showAllDayEvents) {
        mShowAllDayEvents = showAllDayEvents;
    }

    boolean getShowAlldayEvents() {
        return mShowAllDayEvents;
    }

    void setMergeSameDayEvents(boolean mergeSameDay) {
        mMergeSameDay = mergeSameDay;
    }

    boolean getMergeSameDayEvents() {
        return mMergeSameDay;
    }

    void setNumOfItemsToShow(Integer numOfItems) {
        // Zero or negative counts are ignored and the previous value stays; a null argument throws
        // NullPointerException when it is unboxed.
        if (numOfItems > 0)
            mNumOfItemsToShow = numOfItems;
    }

    Integer getNumOfItemsToShow() {
        return mNumOfItemsToShow;
    }

    void setShowSeparator(boolean showSeparator) {
        mShowSeparator = showSeparator;
    }

    boolean getShowSeparator() {
        return mShowSeparator;
    }

    ElementsOrder getEventElementsOrder() {
        return mEventElementsOrder;
    }

    /**
     * Counts the row keys present, not the highest key, so keys 1 and 5 give 2.
     */
    Integer getNumOfUsedRowsInEvent() {
        return mEventElementsOrder.size();
    }

    ElementsOrder getTaskElementsOrder() {
        return mTaskElementsOrder;
    }

    Integer getNumOfUsedRowsInTask() {
        return mTaskElementsOrder.size();
    }

    public void setDensity(int density) {
        mDensity = density;
    }

    public int getDensity() {
        return mDensity;
    }

    /**
     * As a non-static inner class, each instance belongs to a UserLayoutOptions object; rows are
     * keyed by an int row id.
     */
    public class ElementsOrder extends SparseArray<List<Integer>> {
        /**
         * Returns the list for rowId, first adding an empty one if the key is missing or maps to
         * null, so callers can add element ids without checking for null.
         */
        public List<Integer> getOrCreateList(Integer rowId) {
            if (get(rowId) == null)
                append(rowId, new ArrayList<Integer>());
            return get(rowId);
        }
    }
}
