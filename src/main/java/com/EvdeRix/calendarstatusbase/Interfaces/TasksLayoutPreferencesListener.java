/*
 * Callbacks for task display settings; most of them take an ELayout, so collapsed and expanded
 * layouts are set apart.
 */
package com.EvdeRix.calendarstatusbase.Interfaces;

import android.content.Intent;

import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

public interface TasksLayoutPreferencesListener {
    void taskShowCompletedChanged(Constants.ELayout eLayout, boolean show);

    void onTasksClickActionChanged(int action);

    void onTasksIntentChanged(Intent intent);

    void tasksEnabledTasksChanged(boolean tasksEnabled);

    /**
     * Receives a count of undated tasks for one layout; no range is enforced here.
     */
    void tasksNumOfUndatedChanged(Constants.ELayout eLayout, int numberOfUndatedTasksToShow);

    void tasksShowOverdueChanged(Constants.ELayout eLayout, boolean show);

    void tasksShowDatedChanged(Constants.ELayout eLayout, boolean show);

    void tasksShowUndatedChanged(Constants.ELayout eLayout, boolean show);

    void tasksShowBulletChanged(Constants.ELayout eLayout, boolean show);
}
