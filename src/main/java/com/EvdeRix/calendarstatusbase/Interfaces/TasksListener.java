package com.EvdeRix.calendarstatusbase.Interfaces;

import com.EvdeRix.calendarstatusbase.Containers.BaseTaskAttr;

import java.util.List;

/**
 * Receives the result of a task load, either new data or failure.
 */
public interface TasksListener {
    /**
     * Notify listener about task data update
     * @param newTasks new tasks list
     */
    void tasksUpdated(List<BaseTaskAttr> newTasks);

    /**
     * Tell listener loading tasks failed
     */
    void tasksLoadFailed();
}
