/*
 * Wraps four option holders behind one object that layout code passes around: fixed system layout
 * limits, user style choices, user layout choices and user task-list choices. Each getter and
 * setter forwards to exactly one holder, and the system options are only read here.
 * getElementStyle maps an element kind to its style holder, and several accessors are
 * package-private because only the item-building classes in this package use them. ItemAttr reads
 * the density, spacer and separator settings from here to decide which spacers and separators to
 * add.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

public class LayoutAttributes {

    protected final static String TAG = LayoutAttributes.class.getName();
    /**
     * Public and mutable, initialized to null.
     */
    public static Integer s_NO_ELEMENT = null;
    private SystemLayoutOptions mSystemOptions;
    private UserStyleOptions mUserStyleOptions;
    private UserLayoutOptions mUserLayoutOptions;
    private UserLayoutTasksOptions mUserLayoutTasksOptions;

    /**
     * Stores the four references without copying them, so every setter here changes the shared
     * option object the caller passed in.
     */
    public LayoutAttributes(SystemLayoutOptions systemOptions, UserStyleOptions userStyleOptions, UserLayoutOptions userLayoutOptions, UserLayoutTasksOptions userLayoutTasksOptions) {
        mSystemOptions = systemOptions;
        mUserStyleOptions = userStyleOptions;
        mUserLayoutOptions = userLayoutOptions;
        mUserLayoutTasksOptions = userLayoutTasksOptions;
    }

    public String name() {
        return mSystemOptions.name();
    }

    public Integer getMaxHeight() {
        return mSystemOptions.getMaxHeight();
    }

    /**
     * Boxed Integer, like the limits that LayoutBuildManager's constructor takes.
     */
    public Integer getMinHeight() {
        return mSystemOptions.getMinHeight();
    }

    /**
     * Used by ItemAttr.appendUpperSpacer as a dp height; it doubles this value when a bottom
     * spacer is also enabled.
     */
    public int getSpacerHeight() {
        return mSystemOptions.getSpacerHeight();
    }

    /**
     * Package-private; it only matters when density is 0, because a density setting replaces the
     * upper spacer.
     */
    boolean addUpperSpacer() {
        return mSystemOptions.addUpperSpacer();
    }

    /**
     * Affects only how much height is reserved when the upper spacer is added; there is no
     * separate bottom-spacer call in ItemAttr.
     */
    public boolean addBottomSpacer() {
        return mSystemOptions.addBottomSpacer();
    }

    public Integer getNumOfElementsInEventRow() {
        return mSystemOptions.getNumOfElementsInEventRow();
    }

    public Integer getNumOfElementsInTaskRow() {
        return mSystemOptions.getNumOfElementsInTaskRow();
    }

    public Integer getMaxNumberOfRowsForEvent() {
        return mSystemOptions.getMaxNumberOfRowsForEvent();
    }

    /*========== User options - layout ==========*/
    public void setShowEndTime(boolean isToShow) {
        mUserLayoutOptions.setShowEndTime(isToShow);
    }

    /**
     * Package-private; setShowEndTime above writes this same user layout value.
     */
    boolean getShowEndTime() {
        return mUserLayoutOptions.getShowEndTime();
    }

    public void setShowAllDayEvents(boolean isToShow) {
        mUserLayoutOptions.setShowAllDayEvents(isToShow);
    }

    public boolean getShowAlldayEvents() {
        return mUserLayoutOptions.getShowAlldayEvents();
    }

    public void setMergeSameDayEvents(boolean isToMerge) {
        mUserLayoutOptions.setMergeSameDayEvents(isToMerge);
    }

    public boolean isMergeSameDayEvents() {
        return mUserLayoutOptions.getMergeSameDayEvents();
    }

    /**
     * Writes the same value that getNumOfItemsToShow reads, so the event count and the general
     * item count are one setting.
     */
    public void setNumOfEventsToShow(Integer theNumOfEventsToShow) {
        mUserLayoutOptions.setNumOfItemsToShow(theNumOfEventsToShow);
    }

    public Integer getNumOfItemsToShow() {
        return mUserLayoutOptions.getNumOfItemsToShow();
    }

    public void setShowSeparator(boolean isToShow) {
        mUserLayoutOptions.setShowSeparator(isToShow);
    }

    /**
     * Gates ItemAttr.appendSeparator: when this is false, no subclass separator is drawn.
     */
    public boolean getShowSeparator() {
        return mUserLayoutOptions.getShowSeparator();
    }

    /**
     * Event and task rows each have their own element order from the user layout options.
     */
    public UserLayoutOptions.ElementsOrder getEventElementsOrder() {
        return mUserLayoutOptions.getEventElementsOrder();
    }

    public UserLayoutOptions.ElementsOrder getTaskElementsOrder() {
        return mUserLayoutOptions.getTaskElementsOrder();
    }

    /**
     * Package-private counts of rows in use, read from the user layout options rather than from
     * the system limits above.
     */
    Integer getNumOfUsedRowsInEvent() {
        return mUserLayoutOptions.getNumOfUsedRowsInEvent();
    }

    Integer getNumOfUsedRowsInTask() {
        return mUserLayoutOptions.getNumOfUsedRowsInTask();
    }

    /**
     * Maps each event or task element kind to its style from the user style options. A null
     * element throws at the switch. Any constant without a case logs an error and returns null, so
     * callers must handle a null style.
     */
    public ElementStyleAttr getElementStyle(Constants.EElement element) {
        ElementStyleAttr elementStyleAttr;
        switch (element) {
            case EVENT_TITLE:
                elementStyleAttr = getTitleStyle();
                break;
            case EVENT_DATE:
                elementStyleAttr = getDateStyle();
                break;
            case EVENT_TIME:
                elementStyleAttr = getTimeStyle();
                break;
            case EVENT_LOCATION:
                elementStyleAttr = getLocationStyle();
                break;
            case EVENT_DESCRIPTION:
                elementStyleAttr = getDescriptionStyle();
                break;
            case EVENT_TODAY:
                elementStyleAttr = getTodayStyle();
                break;
            case TASK_TITLE:
                elementStyleAttr = getTaskTitleStyle();
                break;
            case TASK_LIST:
                elementStyleAttr = getTaskListStyle();
                break;
            case TASK_NOTES:
                elementStyleAttr = getTaskNotesStyle();
                break;
            case TASK_DATE:
                elementStyleAttr = getTaskDateStyle();
                break;
            case TASK_COMPLETED:
                elementStyleAttr = getTaskCompletedStyle();
                break;
            case TASK_OVERDUE:
                elementStyleAttr = getTaskOverdueStyle();
                break;
            // Reached only by enum constants that have no case above.
            default:
                Logger.e(TAG, "Unknown element on 'getElementStyle' :" + element);
                elementStyleAttr = null;
                break;
        }
        return elementStyleAttr;
    }

    /*========== User options - style ==========*/
    public ElementStyleAttr getDescriptionStyle() {
        // Descriptions have no separate setter here; the whole style object is returned for
        // callers to read or change.
        return mUserStyleOptions.getDescriptionStyle();
    }

    /**
     * getUseTodayStyle reads this flag back for the item classes in this package.
     */
    public void setUseTodayStyle(boolean useTodayStyle) {
        mUserStyleOptions.setUseTodayStyle(useTodayStyle);
    }

    /*========== User options - calendar layout ==========*/
    public void setShowCalendarBullet(boolean isToShow) {
        mUserLayoutOptions.setShowCalendarBullet(isToShow);
    }

    /**
     * The index selects an entry in SelectBulletSymbolDialog.BULLET_SYMBOLS when
     * ItemAttr.setBulletSpan draws the bullet, so it must be within that array's range.
     */
    public void setCalendarBulletSymbolIndex(int index) {
        mUserLayoutOptions.setCalendarBulletSymbolIndex(index);
    }

    public void setIsUseBulletColorForAllElements(boolean isToUse) {
        mUserStyleOptions.setIsUseBulletColorForAllElements(isToUse);
    }

    public void setIsUseEventColorForBullet(boolean isUse){
        mUserStyleOptions.setIsUseEventColorForBullet(isUse);
    }

    public void setIsApplySpecialTodayToAllElements(boolean isToApply) {
        mUserStyleOptions.setIsApplySpecialTodayToAllElements(isToApply);
    }

    public void setShowCompletedTasks(boolean isToShowCompleted) {
        mUserLayoutTasksOptions.setShowCompleted(isToShowCompleted);
    }

    public void setShowOverdueTasks(boolean isToShowOverdue) {
        mUserLayoutTasksOptions.setShowOverdue(isToShowOverdue);
    }

    public void setShowDatedTasks(boolean isToShowDateTasks) {
        mUserLayoutTasksOptions.setShowDatedTasks(isToShowDateTasks);
    }

    public void setShowUndatedTasks(boolean isToShowUndated) {
        mUserLayoutTasksOptions.setShowUndatedTasks(isToShowUndated);
    }

    public void setNumOfUndatedTasksToShow(int num) {
        mUserLayoutTasksOptions.setNumOfUndatedTasksToShow(num);
    }

    /**
     * A value above 0 makes ItemAttr add a spacer of this many dp after each item and instead of
     * the upper spacer.
     */
    public void setDensity(int density) {
        mUserLayoutOptions.setDensity(density);
    }

    public void setShowTasksBullet(boolean isToShow) {
        mUserLayoutTasksOptions.setShowBullet(isToShow);
    }

    public ElementStyleAttr getTitleStyle() {
        return mUserStyleOptions.getTitleStyle();
    }

    public ElementStyleAttr getDateStyle() {
        return mUserStyleOptions.getDateStyle();
    }

    public ElementStyleAttr getTimeStyle() {
        return mUserStyleOptions.getTimeStyle();
    }

    public ElementStyleAttr getLocationStyle() {
        return mUserStyleOptions.getLocationStyle();
    }

    public ElementStyleAttr getTaskTitleStyle() {
        return mUserStyleOptions.getTaskTitleStyle();
    }

    public ElementStyleAttr getTaskDateStyle() {
        return mUserStyleOptions.getTaskDateStyle();
    }

    public ElementStyleAttr getTaskListStyle() {
        return mUserStyleOptions.getTaskListStyle();
    }

    public ElementStyleAttr getTaskNotesStyle() {
        return mUserStyleOptions.getTaskNotesStyle();
    }

    public ElementStyleAttr getTaskOverdueStyle() {
        return mUserStyleOptions.getTaskOverdueStyle();
    }

    public ElementStyleAttr getTaskCompletedStyle() {
        return mUserStyleOptions.getTaskCompletedStyle();
    }

    public ElementStyleAttr getTodayStyle() {
        return mUserStyleOptions.getTodayStyle();
    }

    /**
     * Package-private counterpart of setUseTodayStyle.
     */
    boolean getUseTodayStyle() {
        return mUserStyleOptions.getUseTodayStyle();
    }

    public boolean isShowOverdueTasks() {
        return mUserLayoutTasksOptions.getShowOverdue();
    }

    public boolean isShowCompletedTasks() {
        return mUserLayoutTasksOptions.getShowCompleted();
    }

    public boolean isShowDatedTasks() {
        return mUserLayoutTasksOptions.getShowDated();
    }

    public boolean isShowUndatedTasks() {
        return mUserLayoutTasksOptions.getShowUndated();
    }

    public boolean getShowCalendarBullet() {
        return mUserLayoutOptions.getShowCalendarBullet();
    }

    public int getNumOfUndatedTasksToShow() {
        return mUserLayoutTasksOptions.getNumOfUndatedTasksToShow();
    }

    /**
     * ItemAttr treats 0 as no density and only values above 0 as a spacer height.
     */
    public int getDensity() {
        return mUserLayoutOptions.getDensity();
    }

    boolean getShowTasksBullet() {
        return mUserLayoutTasksOptions.getShowBullet();
    }

    /**
     * Package-private; subclasses read it through getBulletSymbolIndex when choosing a bullet.
     */
    int getCalendarBulletSymbolIndex() {
        return mUserLayoutOptions.getCalendarBulletSymbolIndex();
    }

    /**
     * Package-private style flags that control how the bullet color and today styling apply to
     * other elements.
     */
    boolean isUseBulletColorForAllElements(){
        return mUserStyleOptions.isUseBulletColorForAllElements();
    }

    boolean isUseEventColorForBullet(){
        return mUserStyleOptions.isUseEventColorForBullet();
    }

    boolean isApplySpecialTodayToAllElements() {
        return mUserStyleOptions.isApplySpecialTodayToAllElements();
    }
}
