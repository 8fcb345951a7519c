/*
 * Draws one undated Google Tasks task as rows of remote views, following the element layout the
 * user chose for tasks. doAppendToView walks the task element order one row at a time and picks
 * the style for that row's bullet. It then appends the list name, title and notes in the order
 * given, and keeps a row only if something was added to it. Each appended element reports its
 * height to the build manager, and each kept row adds to the accumulated event height. Completion
 * is read from the task's completed timestamp, and it switches the title style, bullet symbol and
 * bullet colour to their completed forms.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.SelectBulletSymbolDialog;
import com.EvdeRix.calendarstatusbase.Toolkit.LayoutsManager;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.util.List;

public class UndatedTaskAttr extends ItemAttr {
    protected Task task;
    private TaskList taskList;

    /**
     * Passes the wrapped task's id and title to the base class, and keeps the task and its list;
     * the list is read later for the list-name element.
     */
    public UndatedTaskAttr(BaseTaskAttr task) {
        super(task.task.getId(), task.task.getTitle());
        this.task = task.task;
        this.taskList = task.taskList;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    @Override
    @NonNull
    public String getTitle() {
        // Never returns null: a missing title becomes an empty string, which doAppendToView treats
        // as a task to skip.
        return task.getTitle() == null ? "" : task.getTitle();
    }

    public String getNotes() {
        return task.getNotes();
    }

    public boolean isCompleted() {
        // A task counts as completed exactly when it carries a completed timestamp, and the bullet
        // symbol choice follows the same test.
        return (task.getCompleted() != null);
    }

    @Override
    protected PendingIntent getPendingIntent(Context context, SharedAttributes sharedAttributes) {
        return sharedAttributes.getTasksClickIntent(context);
    }

    @Override
    protected void printEvent(Debugger debugger) {
        debugger.append("\n" + "================================");
        debugger.append("\t Undated Task");
        debugger.append("\t id: " + task.getId());
        debugger.append("\t isCompleted: " + (!isCompleted() ? "no" : "yes"));
        debugger.append("\n");
    }

    @Override
    protected int getBulletSymbolIndex(LayoutAttributes layoutAttributes) {
        if (task.getCompleted() == null)
            return SelectBulletSymbolDialog.TASK_NOT_COMPLETED_BULLET_SYMBOL_INDEX;
        else
            return SelectBulletSymbolDialog.TASK_COMPLETED_BULLET_SYMBOL_INDEX;
    }

    @Override
    public void doAppendToView(LayoutElementsAttributes elementsAttributes, SharedAttributes sharedAttributes,
                               RemoteViewPack parentRemoteView, LayoutAttributes layoutAttributes,
                               Debugger debugger, LayoutBuildManager buildManager, Context context) {
        // set location to open the Task list page
        if (!getTitle().isEmpty()) {
            // Every element of this task shares one click intent, taken from the shared
            // attributes' tasks intent.
            PendingIntent pendingIntent = getPendingIntent(context, sharedAttributes);

            UserLayoutOptions.ElementsOrder elementsOrder = layoutAttributes.getTaskElementsOrder();
            // add a row for each sub list found in elementsOrder list
            for (int i = 0; i < layoutAttributes.getNumOfUsedRowsInTask(); i++) {
                // Rows are taken in line order, so a line with no elements is skipped.
                List<Integer> elements = elementsOrder.valueAt(i);
                // A position whose list is null adds no row and does not stop the rows after it.
                if (elements != null) {
                    RemoteViewPack remoteView = LayoutsManager.getNewRowRemoteView(context);
                    Integer bulletedElement = null;
                    // The bullet takes the style of the first element in the row, except that the
                    // date element 2 is passed over while same-day merging is on. For example, row
                    // [2, 1, 4] gets the title style with merging on and the date style with
                    // merging off. If no element qualifies, bulletedElement stays null and
                    // getStyleByElementId falls back to the title style.
                    boolean foundBulletedElement = false;
                    // find which element will be bulleted in this row (element ids: 1 title, 2 date, 3 list, 4 notes)
                    for (int j = 0; j < elements.size() && !foundBulletedElement; j++) {
                        Integer element = elements.get(j);
                        if (element != 2 || !layoutAttributes.isMergeSameDayEvents()) {
                            bulletedElement = element;
                            foundBulletedElement = true;
                        }
                    }
                    // Only the first row (i == 0) may show a bullet; for later rows
                    // appendBulletOrSpace adds nothing.
                    appendBulletOrSpace(elementsAttributes, remoteView, layoutAttributes,
                            i == 0, buildManager, bulletedElement, context);
                    // add elements to row
                    for (Integer element : elements) {
                        // Only element ids 1, 3 and 4 are drawn, so the date element 2 and any
                        // other id add nothing to an undated task's row.
                        if (element == 3) {
                            appendListName(elementsAttributes, sharedAttributes, remoteView, pendingIntent, buildManager, context);
                        } else if (element == 1) {
                            appendTitle(elementsAttributes, sharedAttributes, remoteView, pendingIntent, buildManager, context);
                        } else if (element == 4) {
                            appendNotes(elementsAttributes, sharedAttributes, remoteView, pendingIntent, buildManager, context);
                        }
                    }
                    // A row to which nothing was added is dropped and does not add to the
                    // accumulated event height.
                    if (remoteView.hasChildren()) {
                        parentRemoteView.addView(remoteView);
                        buildManager.accumulateEventHeight();
                    }
                }
            }
        } else {
            debugger.append("\t Skipped empty title task\n");
            debugger.append("\t id : " + task.getId() + "\n");
        }
        // The debug record is written for drawn and skipped tasks alike.
        printEvent(debugger);
    }

    private void appendListName(LayoutElementsAttributes elementsAttributes, SharedAttributes sharedAttributes,
                                RemoteViewPack remoteView, PendingIntent pendingIntent,
                                LayoutBuildManager buildManager, Context context) {
        ElementStyleAttr elementStyleAttr = elementsAttributes.mTaskListAttr;
        // add list name
        int elementHeight = 0;
        // An empty list title adds no view, but a height of 0 is still reported to the build
        // manager.
        if (!taskList.getTitle().equals("")) {
            int color = elementStyleAttr.textColor;
            elementHeight = elementStyleAttr.addViewToParent(remoteView, taskList.getTitle(),
                    color, pendingIntent, sharedAttributes, context);
        }
        buildManager.setEventHeight(elementHeight);
    }

    @Override
    protected void appendTitle(LayoutElementsAttributes elementsAttributes, SharedAttributes sharedAttributes,
                               RemoteViewPack remoteView, PendingIntent pendingIntent,
                               LayoutBuildManager buildManager, Context context) {
        ElementStyleAttr elementStyleAttr = elementsAttributes.mTaskTitleAttr;
        // A completed task uses the completed style in place of the title style, for both the text
        // and its colour.
        if (isCompleted()) elementStyleAttr = elementsAttributes.mTaskCompletedAttr;
        int elementHeight;
        String title = getTitle();
        // Unlike the list name, the title reports a height only when a view was actually added.
        if (!title.isEmpty()) {
            elementHeight = elementStyleAttr.addViewToParent(remoteView, title,
                    elementStyleAttr.textColor, pendingIntent, sharedAttributes, context);
            buildManager.setEventHeight(elementHeight);
        }
    }

    private void appendNotes(LayoutElementsAttributes elementsAttributes, SharedAttributes sharedAttributes,
                             RemoteViewPack remoteView, PendingIntent pendingIntent,
                             LayoutBuildManager buildManager, Context context) {
        ElementStyleAttr elementStyleAttr = elementsAttributes.mTaskNotesAttr;
        // add notes
        int elementHeight = 0;
        String notes = getNotes();
        // Null or empty notes add no view and report no height.
        if (notes != null && !notes.isEmpty()) {
            elementHeight = elementStyleAttr.addViewToParent(remoteView, notes,
                    elementStyleAttr.textColor, pendingIntent, sharedAttributes, context);
            buildManager.setEventHeight(elementHeight);
        }
    }

    @Override
    protected void appendBulletOrSpace(LayoutElementsAttributes elementsAttributes,
                                       RemoteViewPack remoteView, LayoutAttributes layoutAttributes,
                                       boolean showBullet, LayoutBuildManager buildManager,
                                       Integer element, Context context) {
        // add bullet symbol or space before row
        if (layoutAttributes.getShowTasksBullet() && showBullet) {
            int bulletSymbolIndex = getBulletSymbolIndex(layoutAttributes);
            ElementStyleAttr elementStyleAttr = getStyleByElementId(element, layoutAttributes, elementsAttributes);
            // The bullet colour follows the row's bulleted element, but a completed task always
            // takes the completed style's colour.
            int bulletColor = elementStyleAttr.textColor;
            if (isCompleted())
                bulletColor = elementsAttributes.mTaskCompletedAttr.textColor;
            // The bullet is sized from the chosen style's text size and from the largest text size
            // a task row can hold, which getMaxHeightInRow supplies.
            setBulletSpan(remoteView, bulletSymbolIndex, elementStyleAttr.textSize,
                    getMaxHeightInRow(layoutAttributes, elementsAttributes), bulletColor, buildManager, false, context);
        }
    }

    /**
     * Adds a separator view tinted with the red, green and blue of the title text colour at alpha
     * 112 of 255 (about 44% opacity). It then adds the separator height, read from the integer
     * resource, to the build manager, and appends the density spacer after the separator.
     */
    @Override
    protected void doAppendSeparator(LayoutAttributes layoutAttributes, LayoutElementsAttributes elementsAttributes,
                                     RemoteViewPack parentRemoteView, Debugger debugger,
                                     LayoutBuildManager buildManager, Context context) {
        // add separator
        int separatorColor = Color.argb(112, Color.red(elementsAttributes.mTitleAttr.textColor),
                Color.green(elementsAttributes.mTitleAttr.textColor),
                Color.blue(elementsAttributes.mTitleAttr.textColor));
        RemoteViewPack remoteViewPack = new RemoteViewPack(context.getPackageName(),
                R.layout.notification_separator_layout, R.string.notification_separator_layout);
        // setBackgroundColor is called by name on the separator view.
        remoteViewPack.setInt("setBackgroundColor", separatorColor);
        parentRemoteView.addView(remoteViewPack);

        int height = context.getResources().getInteger(R.integer.notification_separator_height_dp);
        debugger.append("\t added separator\n");
        buildManager.accumulateSeparatorHeight(height);
        appendDensitySpacer(layoutAttributes, parentRemoteView, buildManager, debugger, context);
    }

    /**
     * Takes the largest text size among title, list and notes, and counts the completed style only
     * when completed tasks are shown and this task is completed. For example, sizes 14, 12 and 16
     * give 16, and a completed size of 18 raises the result to 18.
     */
    private int getMaxHeightInRow(LayoutAttributes layoutAttributes, LayoutElementsAttributes elementsAttributes) {
        int maxSize = Math.max(elementsAttributes.mTaskTitleAttr.textSize, elementsAttributes.mTaskListAttr.textSize);
        maxSize = Math.max(maxSize, elementsAttributes.mTaskNotesAttr.textSize);
        if (layoutAttributes.isShowCompletedTasks() && isCompleted())
            maxSize = Math.max(maxSize, elementsAttributes.mTaskCompletedAttr.textSize);
        return maxSize;
    }

    /**
     * Maps an element id to its task style: null or 1 gives title, 2 gives date only while merging
     * is off, 3 gives list and 4 gives notes. Any other id, including 2 with merging on, falls
     * back to the general title style.
     */
    @NonNull
    private ElementStyleAttr getStyleByElementId(Integer element, LayoutAttributes layoutAttributes,
                                                 LayoutElementsAttributes elementsAttributes) {
        if (element == null || element == 1)
            return elementsAttributes.mTaskTitleAttr;
        else if (element == 2 && !layoutAttributes.isMergeSameDayEvents())
            return elementsAttributes.mTaskDateAttr;
        else if (element == 3)
            return elementsAttributes.mTaskListAttr;
        else if (element == 4)
            return elementsAttributes.mTaskNotesAttr;
        return elementsAttributes.mTitleAttr;
    }
}
