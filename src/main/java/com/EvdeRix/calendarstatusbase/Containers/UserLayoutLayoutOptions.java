package com.EvdeRix.calendarstatusbase.Containers;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Display options for an event layout. The copy constructor and clone give a separate copy. Its
 * row lists can be edited without touching the source.
 */
public class UserLayoutLayoutOptions {

    /**
     * Maps a row position to the list of element ids in that row. A position with no list returns
     * null from get.
     */
    public class ElementsOrder extends SparseArray<List<Integer>> {

        /**
         * Gets Array of number and returns it.
         * IF List don't exist then it created.
         *
         * @param pos Position to check for.
         * @return List in position.
         */
        public List<Integer> getOrCreateList(Integer pos) {
                // Creates an empty list on first access so callers can add to it directly. That
                // row then counts toward size() and getNumOfUsedRowsInEvent, even if it stays
                // empty.
                if (this.get(pos) == null) {
                    // append is cheapest when pos is above every existing key. For a lower key
                    // SparseArray falls back to put, so any order of calls works.
                    this.append(pos, new ArrayList<Integer>());
                }

            return this.get(pos);
        }
    }

    //Property Members
    protected boolean mShowEndTime;
    protected boolean mShowAllDayEvetns;
    protected boolean mMergeSameDay;
    /**
     * The default 0 is overwritten by both constructors.
     */
    protected int mNumOfEventsToShow = 0;
    protected boolean mShowSeparator = false;
    protected ElementsOrder mElementsOrder;

    public UserLayoutLayoutOptions( UserLayoutLayoutOptions rhs) {
        this.mShowEndTime = rhs.mShowEndTime;
        this.mShowAllDayEvetns = rhs.mShowAllDayEvetns;
        this.mMergeSameDay = rhs.mMergeSameDay;
        this.mNumOfEventsToShow = rhs.mNumOfEventsToShow;
        this.mShowSeparator = rhs.mShowSeparator;

        mElementsOrder = new ElementsOrder();
        // Each row list is copied into a new ArrayList, so edits to this instance's rows never
        // reach rhs. The Integer elements themselves are shared.
        for (int i = 0; i < rhs.mElementsOrder.size(); i++) {
            if (rhs.mElementsOrder.valueAt(i) != null) {
                List<Integer> listToAdd = new ArrayList<>(rhs.mElementsOrder.valueAt(i));
                mElementsOrder.append(rhs.mElementsOrder.keyAt(i), listToAdd);
            }
        }
    }

    /**
     * Constructor for init default values.
     */
    public UserLayoutLayoutOptions(boolean showEndTime, boolean showAllDayEvetns, boolean mergeSameDayEvents, int numOfEventsToShow, boolean showSeparator) {
        this.mShowEndTime = showEndTime;
        this.mShowAllDayEvetns = showAllDayEvetns;
        this.mMergeSameDay = mergeSameDayEvents;
        this.mElementsOrder = new ElementsOrder();
        this.mNumOfEventsToShow = numOfEventsToShow;
        this.mShowSeparator = showSeparator;
    }

    /**
     * Do a deep copy - Like Copy CTOR on C++.
     * @return New Instance copy of the current object.
     */
    @Override
    public UserLayoutLayoutOptions clone() {
        return new UserLayoutLayoutOptions(this);
    }

    /**
     * Setter for mShowEndTime member.
     * @param showEndTime true/false
     */
    public void setShowEndTime(boolean showEndTime) {
        this.mShowEndTime = showEndTime;
    }

    /**
     * Getter for mShowEndTime.
     * @return true/false.
     */
    public boolean getShowEndTime() {
        return this.mShowEndTime;
    }

    /**
     * Setter for mShowAllDayEvetns members.
     * @param showAllDayEvents true/false.
     */
    public void setShowAllDayEvents(boolean showAllDayEvents) {
        this.mShowAllDayEvetns = showAllDayEvents;
    }

    /**
     * Getter for mShowAllDayEvents.
     * @return true/false.
     */
    public boolean getShowAlldayEvents() {
        return this.mShowAllDayEvetns;
    }

    /**
     * Setter for mMergeSameDay member.
     * @param mergeSameDayEvents true/false.
     */
    public void setMergeSameDayEvents(boolean mergeSameDayEvents) {
        this.mMergeSameDay = mergeSameDayEvents;
    }

    /**
     * Getter for mMergeSameDay member.
     * @return true/false
     */
    public boolean getMergeSameDayEvents() {
        return this.mMergeSameDay;
    }

    /**
     * Setter for numOfEventsToShow member.
     * @param numOfEventsToShow Number of events to show, ignored unless positive.
     */
    public void setNumOfEventsToShow(Integer numOfEventsToShow) {
        // Zero or negative values are ignored and the previous count stays. A null argument throws
        // on unboxing. Only this setter guards; the constructor stores numOfEventsToShow as given.
        if (numOfEventsToShow > 0) {
            this.mNumOfEventsToShow = numOfEventsToShow;
        }
    }

    /**
     * Getter for numOfEventsToShow member.
     * @return Number of events to show
     */
    public Integer getNumOfEventsToShow() {
        return this.mNumOfEventsToShow;
    }

    /**
     * Setter for ShowSeparator member.
     * @param showSeparator true/false
     */
    public void setShowSeprator(boolean showSeparator) {
        this.mShowSeparator = showSeparator;
    }

    /**
     * Getter for ShowSeparator member.
     * @return true/false
     */
    public boolean getShowSeparator() { return this.mShowSeparator; }

    /**
     * Getter for mElementsOrder member.
     * @return mElementsOrder member
     */
    public ElementsOrder getElementsOrder() {
        // Returns the live map, so changes made through it change this instance.
        return this.mElementsOrder;
    }

    /**
     * Get the number of used rows inside the mElementsOrder member.
     * @return Number of rows.
     */
    public Integer getNumOfUsedRowsInEvent() { return this.mElementsOrder.size(); }
}
