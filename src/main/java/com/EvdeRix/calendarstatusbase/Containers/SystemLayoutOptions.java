/*
 * Holds one named set of size limits for a layout: the spacer above and whether one goes below,
 * the minimum and maximum height, how many elements fit in an event row and in a task row, and how
 * many rows an event and a task may take. The first constructor sets every value. The copy
 * constructor duplicates all nine fields, so a caller can change the row counts on its copy
 * through the setters without touching the source. Whether an upper spacer is drawn is worked out
 * from the spacer height rather than stored.
 */
package com.EvdeRix.calendarstatusbase.Containers;

public class SystemLayoutOptions {
    protected int mNumOfElementsInEventRow = 0;
    protected int mNumOfElementsInTaskRow = 0;
    protected int mMaxNumberOfRowsForEvent = 0;
    protected int mMaxNumberOfRowsForTask = 0;
    protected int mMinHeight;
    protected int mMaxHeight;
    protected int mSpacerHeight;
    protected boolean mAddBottomSpacer;
    protected String mName = "";

    public SystemLayoutOptions(String name, int spacerHeight,
                               boolean addBottomSpacer,
                               int maxHeight,
                               int minHeight,
                               int numOfELementsInEventRow, int numOfELementsInTaskRow,
                               int maxRowsForEvent, int maxRowsForTask) {

        mName = name;
        mSpacerHeight = spacerHeight;
        mAddBottomSpacer = addBottomSpacer;
        mMaxHeight = maxHeight;
        mMinHeight = minHeight;
        mNumOfElementsInEventRow = numOfELementsInEventRow;
        mNumOfElementsInTaskRow = numOfELementsInTaskRow;
        mMaxNumberOfRowsForEvent = maxRowsForEvent;
        mMaxNumberOfRowsForTask = maxRowsForTask;


    }

    public SystemLayoutOptions(SystemLayoutOptions other) {
        mName = other.mName;
        mSpacerHeight = other.mSpacerHeight;
        mAddBottomSpacer = other.mAddBottomSpacer;
        mMaxHeight = other.mMaxHeight;
        mMinHeight = other.mMinHeight;
        mNumOfElementsInEventRow = other.mNumOfElementsInEventRow;
        mNumOfElementsInTaskRow = other.mNumOfElementsInTaskRow;
        mMaxNumberOfRowsForEvent = other.mMaxNumberOfRowsForEvent;
        mMaxNumberOfRowsForTask = other.mMaxNumberOfRowsForTask;
    }

    public String name() {
        return mName;
    }

    /**
     * The int field is boxed into an Integer on return, so the result is never null.
     */
    public Integer getMaxHeight() {
        return mMaxHeight;
    }

    public Integer getMinHeight() {
        return mMinHeight;
    }

    public boolean addUpperSpacer() {
        // A spacer height of 0 or less means no upper spacer: a height of 8 gives true, and 0
        // gives false.
        return mSpacerHeight > 0;
    }

    public int getSpacerHeight() {
        return mSpacerHeight;
    }

    public boolean addBottomSpacer() {
        return mAddBottomSpacer;
    }

    public Integer getNumOfElementsInEventRow() {
        return mNumOfElementsInEventRow;
    }

    /**
     * The Integer argument is unboxed into an int field, so passing null throws
     * NullPointerException, and the same holds for the other setters.
     */
    public void setNumOfElementsInEventRow(Integer numOfELementsInRow) {
        mNumOfElementsInEventRow = numOfELementsInRow;
    }

    public Integer getNumOfElementsInTaskRow() {
        return mNumOfElementsInTaskRow;
    }

    public void setNumOfElementsInTaskRow(Integer numOfELementsInTaskRow) {
        mNumOfElementsInTaskRow = numOfELementsInTaskRow;
    }

    public Integer getMaxNumberOfRowsForEvent() {
        return mMaxNumberOfRowsForEvent;
    }

    public Integer getMaxNumberOfRowsForTask() {
        return mMaxNumberOfRowsForTask;
    }

    public void setMaxNumberOfRowsForEvent(Integer rows) {
        mMaxNumberOfRowsForEvent = rows;
    }

    public void setMaxNumberOfRowsForTask(Integer rows) {
        mMaxNumberOfRowsForTask = rows;
    }
}
