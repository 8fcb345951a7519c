package com.EvdeRix.calendarstatusbase.Containers;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.SelectBulletSymbolDialog;
import com.EvdeRix.calendarstatusbase.Toolkit.LayoutsManager;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A task shown as a dated item. Its due date serves as both start and end date, so it always
 * covers a single day.
 */
public class DatedTaskAttr extends DatedItemAttr {

    private Task task;
    private TaskList taskList;

    public DatedTaskAttr(BaseTaskAttr baseTask) {
        // The due DateTime's millisecond value becomes the start date; a task without a due date
        // stays undated.
        super(baseTask.task.getId(),
                baseTask.task.getTitle(),
                baseTask.task.getDue() == null ? null: baseTask.task.getDue().getValue());
        task = baseTask.task;
        taskList = baseTask.taskList;
        Date date = getStartDate();
        if(date != null){
            // When the due date's offset differs from the device's current offset, the date is
            // shifted from the device zone to UTC.
            if(!isDeviceTimezone(baseTask.task)){
                // task's timezone is not this device's timezone
                resetTimezoneOffset(date);
            }
            // The possibly shifted date is written back into the Task. This is the same object
            // held by the given BaseTaskAttr, so that object changes too.
            task.setDue(new DateTime(date.getTime()));
        }
    }

    /**
     * Copy constructor
     * @param other DatedTaskAttr to copy.
     */
    DatedTaskAttr(DatedTaskAttr other) {
        super(other);
        // The Task is cloned so that edits made through the copy do not reach the original's Task.
        task = other.task != null ? other.task.clone() : null;
        taskList = other.taskList;
    }

    /**
     * Check if this device's timeZone is the same as the given task's offset
     * @param task
     * @return True if the task's offset matches the device's current offset
     */
    private boolean isDeviceTimezone(Task task){
        // DateTime.getTimeZoneShift is in minutes, so the device offset is converted from
        // milliseconds to minutes before comparing. For example, UTC+3 is 10,800,000 ms, which is
        // 180 minutes. A non-null due date is required.
        int offsetMillis = task.getDue().getTimeZoneShift();
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        int deviceOffsetMillis = timeZone.getOffset(calendar.getTimeInMillis());
        int deviceOffsetMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(deviceOffsetMillis);
        return offsetMillis == deviceOffsetMinutes;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    /**
     * Task does not have enddate, so it just returns start date
     * @return
     */
    @Override
    protected Date getEndDate() {
        return getStartDate();
    }

    /**
     * Get the pending intent by the task clicking action parameter
     * @param context           Activity context.
     * @param sharedAttributes  The root sharedAttributes instance
     * @return                  The pending intent with the general tasks action
     */
    @Override
    protected PendingIntent getPendingIntent(Context context, SharedAttributes sharedAttributes) {
        return sharedAttributes.getTasksClickIntent(context);
    }

    /**
     * Print an event to debugger string buffer
     * @param debugger The debugger string buffer
     */
    @Override
    protected void printEvent(Debugger debugger){
        debugger.append("\n================================");
        debugger.append("\t Dated Task");
        debugger.append("\t id: " + task.getId());
        debugger.append("\t due: " + ((mDate != null) ? mDate.toString(): "no due"));
        debugger.append("\t isCompleted: " +  (isCompleted() ? "yes" : "no"));
        debugger.append("\n");
    }

    /**
     * Get the bullet symbol specified in the preferences according to the task's state
     * @param layoutAttr
     * @return
     */
    @Override
    protected int getBulletSymbolIndex(LayoutAttributes layoutAttr) {
        int index;
        // A non-null completion value marks the task as completed, the same test isCompleted()
        // uses.
        if (task.getCompleted() == null) {
            index = SelectBulletSymbolDialog.TASK_NOT_COMPLETED_BULLET_SYMBOL_INDEX;
        } else {
            index = SelectBulletSymbolDialog.TASK_COMPLETED_BULLET_SYMBOL_INDEX;
        }
        return index;
    }

    /**
     * doAppendToView for DatedTaskAttr.
     * Merge between task lists is not supported.
     *
     * This function uses LayoutsManager to decide the layout format and order according to the
     * row/element order structure given from the users.
     * Element ids: 1 = title, 2 = date, 3 = list name, 4 = notes.
     */
    @Override
    public void doAppendToView(final LayoutElementsAttributes attr,
                                  SharedAttributes           sharedAttributes,
                                  RemoteViewPack                  parent,
                                  final LayoutAttributes     layoutAttr,
                                  Debugger debugger, LayoutBuildManager layoutBuildManager,
                                  Context context) {
        PendingIntent pendingIntent = getPendingIntent(context, sharedAttributes);
        String title = getTitle();
        // A task whose title is null or empty produces no rows; only the debug lines are written.
        if(!title.isEmpty()) {
            UserLayoutOptions.ElementsOrder order = layoutAttr.getTaskElementsOrder();
            // There is one row per used row in the user's element order, and rows with no order
            // entry are skipped.
            for(int i = 0 ; i < layoutAttr.getNumOfUsedRowsInTask() ; i++){
                List<Integer> elementsOrder = order.valueAt(i);
                if(elementsOrder == null){
                    // Skip this missing row.
                    continue;
                }

                RemoteViewPack row = LayoutsManager.getNewRowRemoteView(context);

                // The bullet takes its style from the first element in the row, skipping the date
                // while merged mode hides it. If no element qualifies, null is passed and the task
                // title style is used.
                Integer bulletSpanElement = null;
                boolean found = false;
                for(int j = 0 ; j < elementsOrder.size() && !found ; j++){
                    Integer element = elementsOrder.get(j);
                    // Date cannot have a bullet span if the layout is on merged mode.
                    if(element != 2 || !layoutAttr.isMergeSameDayEvents()){
                        bulletSpanElement = element;
                        found = true;
                    }
                }
                // Only the first row can carry the task bullet; later rows can get the
                // calendar-style bullet instead.
                appendBulletOrSpace(attr, row, layoutAttr, i == 0, layoutBuildManager, bulletSpanElement, context);
                // Elements are added in the user's order, and IDs other than 1 to 4 are ignored.
                for(Integer elementID : elementsOrder){
                    if(elementID == 2){
                        appendDate(attr, sharedAttributes, row, layoutAttr, pendingIntent, layoutBuildManager, context);
                    }
                    else if(elementID == 3){
                        appendListName(attr, sharedAttributes, row, pendingIntent, layoutBuildManager, context);
                    }
                    else if(elementID == 1){
                        appendTitle(attr, sharedAttributes, row, pendingIntent, layoutBuildManager, context);
                    }
                    else if(elementID == 4){
                        appendNotes(attr, sharedAttributes, row, pendingIntent, layoutBuildManager, context);
                    }
                }
                // Rows that ended up empty are dropped and add no height.
                if(row.hasChildren()){
                    parent.addView(row);
                    layoutBuildManager.accumulateEventHeight();
                }
            }
        }
        else{
            debugger.append("\t Skipped empty title task\n");
            debugger.append("\t id : " + task.getId() + "\n");
        }
        // The task is printed to the debugger whether it was shown or skipped.
        printEvent(debugger);
    }

    /**
     * Append the task list name
     * @param attr
     * @param sharedAttributes
     * @param lineView
     * @param pendingIntent
     * @param layoutBuildManager
     * @param context
     */
    private void appendListName(LayoutElementsAttributes attr,
                                SharedAttributes           sharedAttributes,
                                RemoteViewPack             lineView,
                                PendingIntent              pendingIntent,
                                LayoutBuildManager         layoutBuildManager,
                                Context                    context) {
        int totHeight = 0;
        ElementStyleAttr taskData = attr.mTaskListAttr;
        String listName = taskList.getTitle();
        // An empty or missing list name adds nothing, but a height of 0 is still reported.
        if (listName != null && !listName.equals("")) {
            totHeight += taskData.addViewToParent(lineView,
                                                  listName,
                                                  attr.mTaskListAttr.textColor,
                                                  pendingIntent,
                                                  sharedAttributes,
                                                  context);
        }
        layoutBuildManager.setEventHeight(totHeight);
    }

    /**
     * Append the task's title to a view.
     * The styles , taken from style attrs, can change according to the task's state (Calculated inside)
     * @param attr          LayoutElementsAttributes
     * @param row           The row that the elements should be added to
     * @param pendingIntent The pendingIntent to attach to the task (a general action for tasks)
     */
    @Override
    protected void appendTitle(final LayoutElementsAttributes attr,
                               final SharedAttributes sharedAttributes,
                               RemoteViewPack row,
                               PendingIntent pendingIntent,
                               final LayoutBuildManager layoutBuildManager,
                               Context context) {
        ElementStyleAttr taskData = attr.mTaskTitleAttr;
        // Completed styling takes precedence over overdue styling, which takes precedence over the
        // plain task title style.
        if(isCompleted()){
            taskData = attr.mTaskCompletedAttr;
        }
        else if(isOverdue()){
            taskData = attr.mTaskOverdueAttr;
        }

        int totHeight = 0;

        String title = getTitle();
        // When the title is empty, no view is added and no height is reported.
        if (!title.isEmpty()) {
            totHeight += taskData.addViewToParent(row,
                                                  title,
                                                  taskData.textColor,
                                                  pendingIntent,
                                                  sharedAttributes,
                                                  context);
            layoutBuildManager.setEventHeight(totHeight);
        }
    }

    /**
     * Append the task's notes to a view.
     * @param attr          LayoutElementsAttributes
     * @param row           The row that the elements should be added to
     * @param pendingIntent The pendingIntent to attach to the task (a general action for tasks)
     */
    private void appendNotes(LayoutElementsAttributes attr,
                               SharedAttributes sharedAttributes,
                               RemoteViewPack row,
                               PendingIntent pendingIntent,
                               LayoutBuildManager layoutBuildManager,
                               Context context) {
        ElementStyleAttr taskData = attr.mTaskNotesAttr;

        int totHeight = 0;

        String notes = getNotes();
        // When the notes are null or empty, no view is added and no height is reported.
        if (notes != null && !notes.isEmpty()) {
            totHeight += taskData.addViewToParent(row,
                                                  notes,
                                                  taskData.textColor,
                                                  pendingIntent,
                                                  sharedAttributes,
                                                  context);
            layoutBuildManager.setEventHeight(totHeight);
        }
    }

    @Override
    protected void appendBulletOrSpace(final LayoutElementsAttributes attr,
                                       RemoteViewPack row,
                                       final LayoutAttributes layoutAttributes,
                                       boolean showBulletSpanOnThisRow,
                                       LayoutBuildManager layoutBuildManager,
                                       Integer bulletSpanElementType,
                                       Context context) {
        ElementStyleAttr style = getStyleByElementId(bulletSpanElementType, layoutAttributes, attr);
        int defaultTaskTextColor = style.textColor;
        // The same color precedence as the title applies: completed first, then overdue, then the
        // bullet element's own color.
        if(isCompleted()){
            defaultTaskTextColor = attr.mTaskCompletedAttr.textColor;
        }
        else if(isOverdue()){
            defaultTaskTextColor = attr.mTaskOverdueAttr.textColor;
        }

        // The task bullet appears only on the first row, and only when task bullets are enabled.
        boolean showTaskBulletSpan =
                layoutAttributes.getShowTasksBullet() && showBulletSpanOnThisRow;

        // The calendar-style bullet is used in merged mode when task bullets are off, or on rows
        // after the first when calendar bullets are on. The flag is passed on to setBulletSpan.
        boolean showCalendarBulletSpan = (
                (layoutAttributes.isMergeSameDayEvents() &&
                        !layoutAttributes.getShowTasksBullet())
                ||
                layoutAttributes.getShowCalendarBullet() &&
                !showBulletSpanOnThisRow)
        ;

        int maxHeightInRow = getMaxHeightInRow(layoutAttributes, attr);
        int fontSize = style.textSize;

        if(showTaskBulletSpan || showCalendarBulletSpan){
            setBulletSpan(
                    row,
                    getBulletSymbolIndex(layoutAttributes),
                    fontSize,
                    maxHeightInRow,
                    defaultTaskTextColor,
                    layoutBuildManager,
                    showCalendarBulletSpan,
                    context);
        }
    }

    /**
     * Get the element style attribute according to the type/id.
     * It is used to get the style of the bullet font
     * @param elementId             Element type (1 = title, 2 = date, 3 = list name, 4 = notes)
     * @param layoutAttributes      LayoutAttributes instance
     * @param elementsAttributes    LayoutElementsAttributes instance
     * @return The style attribute of the bullet span.
     */
    private ElementStyleAttr getStyleByElementId(Integer elementId, LayoutAttributes layoutAttributes,
                                                 LayoutElementsAttributes elementsAttributes){
        // A null ID (no eligible element) and the title ID both use the task title style. In
        // merged mode the date ID falls through to the general title style, as do unknown IDs.
        if(elementId == null || elementId == 1){
            return elementsAttributes.mTaskTitleAttr;
        }
        else if(elementId == 2 && !layoutAttributes.isMergeSameDayEvents()){
            return elementsAttributes.mTaskDateAttr;
        }
        else if (elementId == 3){
            return elementsAttributes.mTaskListAttr;
        }
        else if(elementId == 4){
            return elementsAttributes.mTaskNotesAttr;
        }
        // Just return the default title style
        return elementsAttributes.mTitleAttr;
    }

    /**
     * Simple add the task separator to the view. No bullet span symbol should be added.
     * @param layoutAttributes      Layout attrs object.
     * @param attributes            Element styles attrs object.
     * @param row                   The row to add the separator to.
     * @param debugger              The debugger object.
     * @param layoutBuildManager    LayoutBuildManager object.
     */
    @Override
    protected void doAppendSeparator(LayoutAttributes layoutAttributes, LayoutElementsAttributes attributes,
                                     RemoteViewPack row, Debugger debugger, LayoutBuildManager layoutBuildManager, Context context) {
        int separatorLayoutId = R.string.notification_separator_layout;
        RemoteViewPack separator = new RemoteViewPack(
                context.getPackageName(),
                R.layout.notification_separator_layout,
                separatorLayoutId
        );
        // The separator uses the general title color at alpha 112 of 255, about 44% opacity. For
        // example, 0xFFFFFFFF becomes 0x70FFFFFF.
        int tasksSeparatorColor = attributes.mTitleAttr.textColor;
        int redVal = Color.red(tasksSeparatorColor);
        int greenVal = Color.green(tasksSeparatorColor);
        int blueVal = Color.blue(tasksSeparatorColor);
        int tasksSeparatorColorWithAlpha = Color.argb(112, redVal, greenVal, blueVal);
        separator.setInt(
                "setBackgroundColor"
                , tasksSeparatorColorWithAlpha
        );

        row.addView(separator);

        // The separator height comes from an integer resource in dp.
        layoutBuildManager.accumulateSeparatorHeight(
                context.getResources().getInteger(R.integer.notification_separator_height_dp)
        );

        debugger.append("added separator");
        debugger.append("Height so far "+layoutBuildManager.getAccumulated());
        appendDensitySpacer(layoutAttributes, row, layoutBuildManager, debugger, context);
    }

    /**
     * Shift the given date from the device's time zone to UTC.
     * @param date
     */
    private void resetTimezoneOffset(Date date){
        // The device's zone ID is used. If isTimeZoneIdValid rejects it, the date is left
        // unchanged.
        TimeZone tz = Calendar.getInstance().getTimeZone();
        String timeZoneId = tz.getID();

        if (isTimeZoneIdValid(timeZoneId)) {
            date.setTime(changeTimezone(date.getTime(),
                                        timeZoneId,
                                        "Etc/UTC").getTime());
        }
    }

    /**
     * Get the neat (with fallback empty string) task's title
     * @return
     */
    @Override
    @NonNull
    public String getTitle(){
        // Never returns null; a missing title becomes an empty string.
        return task.getTitle() == null ? "" : task.getTitle();
    }

    /**
     * Get the task's notes
     * @return
     */
    private String getNotes(){
        return task.getNotes();
    }

    public boolean isCompleted(){
        return task.getCompleted() != null;
    }

    /**
     * Whether the task is past it's due date
     * @return true if the task is overdue
     */
    public boolean isOverdue(){
        // Only calendar days in the device zone are compared, so a task due earlier today is not
        // overdue but one due yesterday is. The year check comes first, so day 2 of one year still
        // counts as later than day 365 of the year before. A due date is required.
        Calendar calendar = Calendar.getInstance();
        int nativeDate = calendar.get(Calendar.DAY_OF_YEAR);
        int nativeYear = calendar.get(Calendar.YEAR);
        calendar.setTime(getStartDate());
        int taskDate = calendar.get(Calendar.DAY_OF_YEAR);
        int taskYear = calendar.get(Calendar.YEAR);
        return nativeYear > taskYear || (nativeYear == taskYear && nativeDate > taskDate);
    }

    /**
     * Get the date style attr from the given all styles handler
     * @param attr  The all styles handler
     * @return The attr's date style.
     */
    @Override
    protected ElementStyleAttr getDateStyle(LayoutElementsAttributes attr) {
        return attr.mTaskDateAttr;
    }

    /**
     * Calculate the max text size found in the (maybe)long line of the task.
     * @param layoutAttributes
     * @param elementsAttributes
     * @return
     */
    private int getMaxHeightInRow(LayoutAttributes layoutAttributes, LayoutElementsAttributes elementsAttributes){
        // Text size stands in for the row's height. The date size counts only outside merged mode,
        // and the completed and overdue sizes count only when those tasks are shown and this task
        // is in that state.
        int maxHeightInRow = elementsAttributes.mTaskTitleAttr.textSize;
        maxHeightInRow = Math.max(maxHeightInRow, elementsAttributes.mTaskListAttr.textSize);
        maxHeightInRow = Math.max(maxHeightInRow, elementsAttributes.mTaskNotesAttr.textSize);
        if(!layoutAttributes.isMergeSameDayEvents())
            maxHeightInRow = Math.max(maxHeightInRow, elementsAttributes.mTaskDateAttr.textSize);
        if(layoutAttributes.isShowCompletedTasks() && isCompleted())
            maxHeightInRow = Math.max(maxHeightInRow, elementsAttributes.mTaskCompletedAttr.textSize);
        if(layoutAttributes.isShowOverdueTasks() && isOverdue())
            maxHeightInRow = Math.max(maxHeightInRow, elementsAttributes.mTaskOverdueAttr.textSize);
        return maxHeightInRow;
    }

    /**
     * Get the date's color
     * @param dateColorStyle
     * @return
     */
    @Override
    protected int getDateColor(ElementStyleAttr dateColorStyle) {
        return dateColorStyle.textColor;
    }
}
