/*
 * Pairs a Google Tasks task list with a checked flag, so the selection state travels with the
 * list; every getter except isChecked reads straight from the wrapped TaskList.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.TaskList;

public class TasksListAttr {
    protected TaskList list;
    protected boolean isChecked;

    public TasksListAttr(TaskList list, boolean isChecked) {
        this.list = list;
        this.isChecked = isChecked;
    }

    public TaskList getList() {
        return list;
    }

    /**
     * Delegates to the wrapped list, so a null list makes this getter and the other delegating
     * getters throw NullPointerException.
     */
    public String getId() {
        return list.getId();
    }

    public String getTitle() {
        return list.getTitle();
    }

    public String getSelfLink() {
        return list.getSelfLink();
    }

    public String getETag() {
        return list.getEtag();
    }

    public String getKind() {
        return list.getKind();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public DateTime getLastUpdated() {
        return list.getUpdated();
    }
}
