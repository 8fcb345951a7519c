package com.EvdeRix.calendarstatusbase.Containers;

import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

/**
 * A temporary container for reading a Task from source.
 *
 * This is required because a Task does not contain list's name.
 * Reading both Tasks and Task Lists of all accounts are done in separate API calls, and as a result
 * in separate procedures.
 */
public class BaseTaskAttr {

    /**
     * The Task and the TaskList it was read from are kept together, because the Task itself does
     * not carry its list's title.
     */
    public Task task;
    public TaskList taskList;

    public BaseTaskAttr(Task task, TaskList taskList) {
        this.task = task;
        this.taskList = taskList;
    }
}
