/*
 * Callbacks fired when a single notification setting changes, each carrying the new value. The
 * members cover the collapsed and expanded layouts separately, lock screen and click behaviour,
 * per-layout text styling and the order of displayed elements. Implementers receive one change per
 * call and decide themselves whether to rebuild.
 */
package com.EvdeRix.calendarstatusbase.Interfaces;

import android.content.Intent;

import com.EvdeRix.calendarstatusbase.Containers.SearchInterval;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

public interface PreferencesListener {
    void onEventSearchIntervalChanged(SearchInterval searchInterval);

    /**
     * The access level arrives as a raw String, not an enum.
     */
    void onAccessLevelChanged(String accessLevel);

    void onCollapsedNumberOfEventToShowChanged(int num);

    void onIconChanged(int icon);

    void onExpandedNumberOfEventToShowChanged(int numberOfEvents);

    void onExpandedDensityChanged(int density);

    void onCollapsedShowAllDayEventsChanged(boolean showAllDay);

    void onCollapsedUseEventColorForBulletChanged(boolean enabled);

    void onCollapsedShowCalendarBulletChanged(boolean enabled);

    /**
     * Receives a resource ID, not the symbol itself.
     */
    void onCollapsedCalendarBulletSymbolChanged(int resID);

    void onCollapsedShowEndTimeChanged(boolean enabled);

    void onCollapsedMergeSameDayEvents(boolean enabled);

    void onExpandedShowEndTimeChanged(boolean enabled);

    void onExpandedShowAllDayEventsChanged(boolean showAllDay);

    void onExpandedUseEventColorForBulletChanged(boolean useEventColorForBullet);

    void onExpandedShowCalendarBulletChanged(boolean enabled);

    void onExpandedCalendarBulletSymbolChanged(int resID);

    void onExpandedMergeSameDayEvents( boolean enabled );

    void onExpandedShowSeparatorChanged(boolean enabled);

    void onShowOnLockscreenChanged(boolean enabled);

    void onDontShowOnLockscreen(boolean enabled);

    /**
     * Takes no argument, so the new size comes from the implementer's own state, not from the
     * caller.
     */
    void toggleNotificationSize();

    void onHideEmptyNotification(boolean enabled);

    void onShowExpandedNotificationChanged(boolean enabled);

    void onNotificationClickActionChanged(int notificationClickAction);

    /**
     * Receives the Intent to use for the notification click in place of the current one.
     */
    void onNotificationIntentChanged(Intent notificationIntent);

    void onStickToTopChanged(boolean enabled);

    void onShowEventOnClickChanged(boolean showEventOnClick);

    /**
     * This group of callbacks identifies the layout by its String name, while the styling group
     * below uses ELayout and EElement values.
     */
    void onFontChanged(String layout_name, int fontId);

    void onTimeFormatChanged(String layout_name, String format);

    void onDateFormatChanged(String layout_name, String format);

    void onTodayTomorrowChanged(String layout_name, boolean isEnabled);

    void onShowWeekDayInsteadOfDateChanged(String layoutName, boolean isEnabled);

    void onShowWeekDayNextToDateChanged(String layoutName, boolean isEnabled);

    void onShowShortWeekdayChanged(String layout_name, boolean isEnabled);

    void onShowDaysLeftChanged(String layout_name, boolean isEnabled);

    void onShowDurationChanged(String layout_name, boolean isEnabled);

    /**
     * Styling callbacks address a single element inside a single layout through the ELayout and
     * EElement pair.
     */
    void onTextSizeChanged(Constants.ELayout eLayout, Constants.EElement eElement, int textSize);

    void onUseCalendarColorChanged(Constants.ELayout eLayout, Constants.EElement eElement, boolean useCalendarColor);

    void onUseEventColorChanged(Constants.ELayout eLayout, Constants.EElement eElement, boolean useEventColor);

    void onTextColorChanged(Constants.ELayout eLayout, Constants.EElement eElement, int textColor);

    void onTextBoldChanged(Constants.ELayout eLayout, Constants.EElement eElement, boolean isBold);

    void onTextItalicChanged(Constants.ELayout eLayout, Constants.EElement eElement, boolean isItalic);

    void onBackgroundColorChanged(String layoutName, int color);

    void onAttendanceToShowChanged(String attendanceString);

    void onShowOnlyTodayEventsChanged(boolean enabled);

    /**
     * The array lists element identifiers in display order; its length and values are not checked
     * here.
     */
    void onCollapsedEventElementsOrderChanged(int[] displayOrder);

    void onExpandedEventElementsOrderChanged(int[] displayOrder);

    /**
     * Per-element flag for the today styling, keyed like the text styling callbacks.
     */
    void onTodayApplyToAllChanged(Constants.ELayout eLayout, Constants.EElement eElement, boolean isEnabled);

    void onCollapsedTodaySpecialCheckboxChanged(boolean isEnabled);

    void onExpandedTodaySpecialCheckboxChanged(boolean isEnabled);

    void onUseTitleStyleChanged(Constants.ELayout eLayout, Constants.EElement eElement, boolean isEnabled);

    /**
     * Task element order is kept separately from event element order, for each layout.
     */
    void onExpandedTaskElementsOrderChanged(int[] order);

    void onCollapsedTaskElementsOrderChanged(int[] order);
}
