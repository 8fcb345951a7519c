/*
 * Holds the user's choices for which tasks appear: completed, overdue, dated and undated ones,
 * whether task bullets are shown, and how many undated tasks to show. Both constructors set every
 * field, so the field initial values are always replaced. clone returns a copy made by the copy
 * constructor.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import com.crashlytics.android.Crashlytics;

public class UserLayoutTasksOptions {
    private boolean mShowCompleted = false;
    private boolean mShowOverdue = false;
    private boolean mShowDated = false;
    private boolean mShowUndated = false;
    private boolean mShowBullet = true;
    private int mNumOfUndatedTasksToShow = 0;

    public UserLayoutTasksOptions(boolean showCompleted, boolean showOverdue, boolean showDated,
                                  boolean showUndated, boolean showBullet, int numOfUndatedTasksToShow) {
        mShowCompleted = showCompleted;
        mShowOverdue = showOverdue;
        mShowDated = showDated;
        mShowUndated = showUndated;
        mShowBullet = showBullet;
        mNumOfUndatedTasksToShow = numOfUndatedTasksToShow;
    }

    /**
     * Package-private, so copies are made from inside the Containers package or through clone.
     */
    UserLayoutTasksOptions(UserLayoutTasksOptions other) {
        mShowCompleted = other.mShowCompleted;
        mShowOverdue = other.mShowOverdue;
        mShowDated = other.mShowDated;
        mShowUndated = other.mShowUndated;
        mShowBullet = other.mShowBullet;
        mNumOfUndatedTasksToShow = other.mNumOfUndatedTasksToShow;
    }

    @Override
    public UserLayoutTasksOptions clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            Crashlytics.log("super.clone() not supported: " + e.getMessage());
        }
        // The copy holds only primitives, so it shares no state with the original.
        return new UserLayoutTasksOptions(this);
    }

    void setShowCompleted(boolean showCompleted) {
        mShowCompleted = showCompleted;
    }

    boolean getShowCompleted() {
        return mShowCompleted;
    }

    boolean getShowDated() {
        return mShowDated;
    }

    boolean getShowUndated() {
        return mShowUndated;
    }

    void setShowOverdue(boolean showOverdue) {
        mShowOverdue = showOverdue;
    }

    boolean getShowOverdue() {
        return mShowOverdue;
    }

    void setShowDatedTasks(boolean showDated) {
        mShowDated = showDated;
    }

    void setShowUndatedTasks(boolean showUndated) {
        mShowUndated = showUndated;
    }

    void setNumOfUndatedTasksToShow(int numOfItemsToShow) {
        // Any int is stored here, including zero or a negative value, whereas
        // UserLayoutOptions.setNumOfItemsToShow ignores values below 1.
        mNumOfUndatedTasksToShow = numOfItemsToShow;
    }

    int getNumOfUndatedTasksToShow() {
        return mNumOfUndatedTasksToShow;
    }

    boolean getShowBullet() {
        return mShowBullet;
    }

    void setShowBullet(boolean showBullet) {
        mShowBullet = showBullet;
    }
}
