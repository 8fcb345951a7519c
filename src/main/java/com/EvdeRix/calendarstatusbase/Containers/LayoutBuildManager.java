/*
 * Keeps a running total of the layout height while items are appended and compares it with the
 * minimum and maximum heights. It remembers the largest event, density spacer, merged date and
 * separator heights seen so far, and uses them to predict whether the next item fits. It also
 * stores the last used date, starting at time 0, so callers can tell when a new day begins.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import java.util.Calendar;
import java.util.Date;

public class LayoutBuildManager {
    /**
     * All totals start at 0 and are kept in the units callers pass in; the spacer helpers pass dp.
     */
    private Integer mAccumulatedHeight, mMaxHeight, mMinHeight, mEventHeight, mDensitySpacerHeight, mMergedDateHeight, mSeparatorHeight;
    private Date mLastUsedDate;

    public LayoutBuildManager(Integer maxHeight, Integer minHeight) {
        mAccumulatedHeight = 0;
        mEventHeight = 0;
        mDensitySpacerHeight = 0;
        mMergedDateHeight = 0;
        mSeparatorHeight = 0;
        mMaxHeight = maxHeight;
        mMinHeight = minHeight;
        mLastUsedDate = new Date();
        mLastUsedDate.setTime(0);
    }

    /**
     * Adds this spacer to the total, but keeps only the largest one for the fit checks.
     */
    void setDensityAndAccumulated(Integer density) {
        mAccumulatedHeight += density;
        mDensitySpacerHeight = Math.max(mDensitySpacerHeight, density);
    }

    void setMergedDateAndAccumulate(Integer mergedDateHeight) {
        mAccumulatedHeight += mergedDateHeight;
        mMergedDateHeight = Math.max(mMergedDateHeight, mergedDateHeight);
    }

    void accumulateEventHeight() {
        mAccumulatedHeight += mEventHeight;
    }

    void accumulateSeparatorHeight(Integer newHeight) {
        mAccumulatedHeight += newHeight;
        mSeparatorHeight = Math.max(mSeparatorHeight, newHeight);
    }

    public void accumulateMergedDateHeight() {
        mAccumulatedHeight += mMergedDateHeight;
    }

    public void accumulate(Integer height) {
        mAccumulatedHeight += height;
    }

    public Integer getAccumulated() {
        return mAccumulatedHeight;
    }

    public Integer getMaxHeight() {
        return mMaxHeight;
    }

    void setEventHeight(Integer height) {
        // Keeps the largest row height seen, so a smaller row never lowers the estimate for the
        // next item.
        mEventHeight = Math.max(mEventHeight, height);
    }

    public boolean isMinHeightAchieved() {
        return mAccumulatedHeight >= mMinHeight;
    }

    /**
     * Negative once the total passes the minimum height.
     */
    Integer getDiffFromMinHeight() {
        return mMinHeight - mAccumulatedHeight;
    }

    /**
     * A strict check. For example, total 40, event 16, density 4 and max 64 give 60 < 64, so
     * another item fits.
     */
    public boolean enoughSpaceForAnotherItem() {
        return (mAccumulatedHeight + mEventHeight + mDensitySpacerHeight < mMaxHeight);
    }

    /**
     * Adds separator plus density only if a separator has been recorded, then merged date, two
     * density spacers and the event. For example, separator 2, density 4, merged date 10 and event
     * 16 give 6 + 10 + 8 + 16 = 40.
     */
    public boolean enoughSpaceForEventAndMergedDate() {
        int space = (mSeparatorHeight > 0) ? mSeparatorHeight + mDensitySpacerHeight : 0;
        space += mMergedDateHeight + mDensitySpacerHeight * 2 + mEventHeight;
        return (mAccumulatedHeight + space < mMaxHeight);
    }

    void setLastUsedDate(Date date) {
        // Copies the time into its own Date, so later changes to the caller's Date have no effect
        // here.
        mLastUsedDate.setTime(date.getTime());
    }

    /**
     * Compares calendar day and year in the default time zone. Comparing day of year together with
     * year separates the same date in different years.
     */
    public boolean isSameDayAsLastUsed(Date date) {
        Calendar calLastUsed = Calendar.getInstance();
        calLastUsed.setTime(mLastUsedDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return (calLastUsed.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) &&
                calLastUsed.get(Calendar.YEAR) == cal.get(Calendar.YEAR));
    }
}
