/*
 * Builds the two LayoutAttributes objects, collapsed and expanded, that describe how events and
 * tasks are laid out and styled. Each value comes from the app's default SharedPreferences, with a
 * resource value as the fallback when no value is stored under the key. Both entry points follow
 * the same sequence on one object: build the option objects, write per-element text styles into
 * its style holders, then rebuild its event and task element orders from a grid of per-cell
 * preferences. The style and order steps mutate the object the first step returns, so it must be
 * built first. The order steps also assign the static LayoutAttributes.s_NO_ELEMENT marker, which
 * is shared with every other reader of that field.
 */
package com.EvdeRix.calendarstatusbase.Notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.Containers.ElementStyleAttr;
import com.EvdeRix.calendarstatusbase.Containers.LayoutAttributes;
import com.EvdeRix.calendarstatusbase.Containers.SystemLayoutOptions;
import com.EvdeRix.calendarstatusbase.Containers.UserLayoutOptions;
import com.EvdeRix.calendarstatusbase.Containers.UserLayoutTasksOptions;
import com.EvdeRix.calendarstatusbase.Containers.UserStyleOptions;
import com.EvdeRix.calendarstatusbase.R;

import java.util.Arrays;

/**
 * Holds only static helpers and no instance state of its own. With no access modifier, the class
 * and its methods can be reached only from the Notification package.
 */
class PreferencesInitializer
{
    @SuppressWarnings("FieldCanBeLocal")
    protected final static String TAG = PreferencesInitializer.class.getName();

    /**
     * Builds the collapsed layout in four steps on one object: options read from preferences, then
     * element text styles, then the event element grid, then the task element grid. The style and
     * order steps mutate the object returned by getCollapsedLayoutAttributes, so that call must
     * come first. Nothing is cached, so each call rereads preferences and returns a new object
     * that reflects the current settings.
     */
    static LayoutAttributes initializeCollapsedLayout(Context context)
    {
        // Every setting below comes from this single default preferences store. A key that has
        // never been written yields the resource default passed alongside it.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Reads the collapsed event, style and task options and wraps them, together with fixed
        // system options, into a new LayoutAttributes.
        LayoutAttributes collapsedLayoutAttributes = getCollapsedLayoutAttributes(context, sharedPrefs);

        // Fills size, color, bold, italic and color-source flags of each element style holder,
        // using minimized_* ids for event text and collapsed_* ids for the rest.
        initializeCollapsedLayoutStyle(collapsedLayoutAttributes, sharedPrefs, context);

        // Runs after construction because its grid size comes from
        // params.getNumOfElementsInEventRow() and params.getMaxNumberOfRowsForEvent() on this
        // object.
        initializeCollapsedEventElementsOrder(collapsedLayoutAttributes, sharedPrefs, context);
        // Same grid rebuild for tasks. It also reassigns LayoutAttributes.s_NO_ELEMENT to the same
        // resource value the event step used, so the marker is unchanged between the two steps.
        initializeCollapsedTaskElementsOrder(collapsedLayoutAttributes, sharedPrefs, context);

        // The returned object is fully populated: options, element styles and both element orders.
        return collapsedLayoutAttributes;
    }

    /**
     * Expanded counterpart of initializeCollapsedLayout with the same four-step order. It differs
     * in the keys it reads, in its fixed system options, and in reading density and separator
     * settings that the collapsed path hard-codes.
     */
    static LayoutAttributes initializeExpandedLayout(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Besides the option set shared with the collapsed path, this builder reads the separator
        // flag and density from preferences.
        LayoutAttributes expandedLayoutAttributes = getExpandedLayoutAttributes(context, sharedPrefs);

        // Reads maximized_* ids for event text size, bold, italic and color, and expanded_* ids
        // for color sources and task elements.
        initializeExpandedLayoutStyle(expandedLayoutAttributes, sharedPrefs, context);

        // Reads ten event cells, twice the five the collapsed path reads, so this object's event
        // grid must hold at least ten slots.
        initializeExpandedEventElementsOrder(expandedLayoutAttributes, sharedPrefs, context);
        // Reads eight task cells, so this object's task grid must hold at least eight slots.
        initializeExpandedTaskElementsOrder(expandedLayoutAttributes, sharedPrefs, context);

        return expandedLayoutAttributes;
    }

    //region Layouts Attributes
    private static LayoutAttributes getExpandedLayoutAttributes(Context context,
                                                          SharedPreferences sharedPrefs)
    {
        // Resources supply the fallback for each key, so when nothing is stored the layout is
        // built entirely from resource defaults.
        Resources resources = context.getResources();

        // --- User Layout Options ---
        boolean eventExpandedLayoutShowEndTime = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_events_layout_show_end_time_key),
                resources.getBoolean(R.bool.expanded_events_layout_show_end_time_default));

        // All-day event visibility. As with each getBoolean here, a value stored under this key
        // with a non-boolean type makes getBoolean throw ClassCastException instead of returning
        // the default.
        boolean eventExpandedLayoutShowAllDayEvents = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_events_layout_show_all_day_events_key),
                resources.getBoolean(R.bool.expanded_events_layout_show_all_day_events_default));

        // Passed as the third UserLayoutOptions argument. Its key id drops the events_ infix that
        // the neighbouring ids carry, so copy ids exactly when editing.
        boolean eventExpandedLayoutMergeSameDayItems = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_layout_merge_same_day_items_key),
                resources.getBoolean(R.bool.expanded_layout_merge_same_day_items_default));

        // Feeds the second UserStyleOptions argument, between the today-style flag and the
        // event-color-for-bullet flag.
        boolean eventExpandedLayoutAllElementsColorAsBullet = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_events_style_all_elements_color_as_bullet_key),
                resources.getBoolean(R.bool.expanded_events_style_all_elements_color_as_bullet_default));

        // Feeds the third UserStyleOptions argument. Its default id is spelled unlike its key id,
        // so search for both names when renaming.
        boolean eventExpandedLayoutUseEventColorForBullet = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_events_style_use_event_color_for_bullet_key),
                resources.getBoolean(R.bool.expanded_events_styleuse_event_color__for_bullet_default));

        // The item count default is read into a local first. The stored value replaces it
        // unchanged, and this method does no clamping, so a stored 0 or negative count passes
        // through as stored.
        int defaultNumOfItemsInLayout = resources.getInteger(R.integer.expanded_layout_num_of_items_default);
        int eventExpandedLayoutNumOfItems = sharedPrefs.getInt(
                context.getString(R.string.expanded_layout_num_of_items_key),
                defaultNumOfItemsInLayout);

        // Today-style toggle; it becomes the first UserStyleOptions argument.
        boolean expandedLayoutTodayStyle = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_events_font_style_use_today_style_key),
                resources.getBoolean(R.bool.expanded_events_font_style_use_today_style_default));

        // Read right after the today toggle but passed as the fourth and last UserStyleOptions
        // argument.
        boolean expandedLayoutApplyTodayStyleToAll = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_events_font_style_today_style_apply_to_all_key),
                resources.getBoolean(R.bool.expanded_events_font_style_today_style_apply_to_all_default));

        // Separator visibility is read only for the expanded layout, under a maximized_ key id.
        // The collapsed path passes a literal false in the same UserLayoutOptions slot.
        boolean showSeparatorBar = sharedPrefs.getBoolean(
                context.getString(R.string.maximized_layout_show_seperator_key),
                resources.getBoolean(R.bool.maximized_layout_show_seperator_default));

        // Density is also read only here; the collapsed path passes 0 in the final
        // UserLayoutOptions slot. The stored int is passed through without any range check.
        int density = sharedPrefs.getInt(
                context.getString(R.string.expanded_layout_density_key),
                resources.getInteger(R.integer.expanded_layout_density_default));

        // Fixed options that no preference changes: the label "expanded", the literals 3 and true
        // where the collapsed path passes 2 and false, and the maximized size in dp followed by
        // the minimized size. It also takes the per-row element counts shared with the collapsed
        // path and the expanded line limits for events and tasks.
        SystemLayoutOptions systemLayoutOptions = new SystemLayoutOptions(
                "expanded",
                3,
                true,
                resources.getInteger(R.integer.maximized_notification_size_in_dp),
                resources.getInteger(R.integer.minimized_notification_size_in_dp),
                resources.getInteger(R.integer.number_of_elements_in_event_row),
                resources.getInteger(R.integer.number_of_elements_in_task_row),
                resources.getInteger(R.integer.expanded_events_layout_maximum_number_of_lines_for_event),
                resources.getInteger(R.integer.expanded_events_layout_maximum_number_of_lines_for_task));

        // Arguments are positional booleans in this order: today style, all-elements-as-bullet
        // color, event color for bullet, apply today style to all. Swapping two of them compiles
        // without error and silently crosses the settings.
        UserStyleOptions userStyleOptions = new UserStyleOptions(
                expandedLayoutTodayStyle, eventExpandedLayoutAllElementsColorAsBullet,
                eventExpandedLayoutUseEventColorForBullet, expandedLayoutApplyTodayStyleToAll);

        // Eight positional arguments: end time, all-day, merge, item count, separator, bullet
        // visibility, bullet symbol index and density. The bullet pair is read inline, each with
        // its own resource default.
        UserLayoutOptions userLayoutOptions = new UserLayoutOptions(
                eventExpandedLayoutShowEndTime, eventExpandedLayoutShowAllDayEvents,
                eventExpandedLayoutMergeSameDayItems, eventExpandedLayoutNumOfItems,
                showSeparatorBar,
                sharedPrefs.getBoolean(context.getString(R.string.expanded_events_layout_show_bullet_key),
                        resources.getBoolean(R.bool.expanded_events_layout_show_bullet_default)) ,
                sharedPrefs.getInt(context.getString(R.string.expanded_events_layout_bullet_symbol_key),
                        resources.getInteger(R.integer.expanded_events_layout_bullet_symbol_index_default)),
                density);
        // --- ---

        UserLayoutTasksOptions tasksExpandedLayoutOptions = getTasksExpandedLayoutOptions(context, sharedPrefs);

        // Task options are read by a separate helper and bundled last. The returned object is new
        // on every call.
        return new LayoutAttributes(systemLayoutOptions, userStyleOptions, userLayoutOptions, tasksExpandedLayoutOptions);
    }

    private static LayoutAttributes getCollapsedLayoutAttributes(Context context,
                                                               SharedPreferences sharedPrefs)
    {
        // Same reading pattern as the expanded builder, but over collapsed_* key ids and without
        // separator or density settings.
        Resources resources = context.getResources();

        // End-time flag; the first UserLayoutOptions argument.
        boolean eventCollapsedLayoutShowEndTime = sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_events_layout_show_end_time_key),
                resources.getBoolean(R.bool.collapsed_events_layout_show_end_time_default));

        // All-day flag; the second UserLayoutOptions argument. It uses the same ClassCastException
        // rule as every getBoolean here.
        boolean eventCollapsedLayoutShowAllDayEvents = sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_events_layout_show_all_day_events_key),
                resources.getBoolean(R.bool.collapsed_events_layout_show_all_day_events_default));

        // Merge flag read from a key id ending in _button_key, with a default id spelled unlike
        // its expanded counterpart. Use both names exactly as they stand.
        boolean eventCollapsedLayoutMergeSameDayItems = sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_layout_merge_same_day_items_button_key),
                resources.getBoolean(R.bool.collapsed_layout_merge_same_day_itemss_default));

        // Item count follows the expanded pattern: resource default first, then the stored value
        // taken unchanged.
        int defaultNumOfItemsInLayout = resources.getInteger(R.integer.collapsed_layout_num_of_items_default);
        int eventCollapsedLayoutNumOfItems = sharedPrefs.getInt(
                context.getString(R.string.collapsed_layout_num_of_items_key),
                defaultNumOfItemsInLayout);

        // The default for the today-style toggle is held in a local before the lookup. The result
        // becomes the first UserStyleOptions argument.
        boolean defaultUseTodayStyle = resources.getBoolean(R.bool.collapsed_events_font_style_use_today_style_default);
        boolean eventCollapsedLayoutUseTodayStyle = sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_events_font_style_use_today_style_key),
                defaultUseTodayStyle);

        // Read here but passed last to UserStyleOptions, after the two bullet-color flags below.
        boolean eventCollapsedLayoutApplyTodayStyleToAll = sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_events_font_style_today_style_apply_to_all_key),
                resources.getBoolean(R.bool.collapsed_events_font_style_today_style_apply_to_all_default));

        // This flag and the next fill the second and third UserStyleOptions slots, in this order.
        boolean eventCollapsedLayoutAllElementsColorAsBullet = sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_events_style_all_elements_color_as_bullet_key),
                resources.getBoolean(R.bool.collapsed_events_style_all_elements_color_as_bullet_default));

        boolean eventCollapsedLayoutUseEventColorForBullet = sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_events_style_use_event_color_for_bullet_key),
                resources.getBoolean(R.bool.collapsed_events_styleuse_event_color__for_bullet_default));

        // Fixed collapsed options: the label "collapsed", and the literals 2 and false instead of
        // the expanded 3 and true. The minimized dp size fills both size slots, where the expanded
        // path uses maximized then minimized. Line limits come from the collapsed resources.
        SystemLayoutOptions systemLayoutOptions = new SystemLayoutOptions(
                "collapsed",
                2,
                false,
                resources.getInteger(R.integer.minimized_notification_size_in_dp),
                resources.getInteger(R.integer.minimized_notification_size_in_dp),
                resources.getInteger(R.integer.number_of_elements_in_event_row),
                resources.getInteger(R.integer.number_of_elements_in_task_row),
                resources.getInteger(R.integer.collapsed_maximum_number_of_lines_for_event),
                resources.getInteger(R.integer.collapsed_maximum_number_of_lines_for_task));

        // Same positional order as the expanded call: today style, all-elements-as-bullet, event
        // color for bullet, apply to all.
        UserStyleOptions userStyleOptions = new UserStyleOptions(
                eventCollapsedLayoutUseTodayStyle, eventCollapsedLayoutAllElementsColorAsBullet,
                eventCollapsedLayoutUseEventColorForBullet, eventCollapsedLayoutApplyTodayStyleToAll);

        // Separator is fixed at false and density at 0 here. Only bullet visibility and the bullet
        // symbol index are read inline, from collapsed keys.
        UserLayoutOptions userLayoutOptions = new UserLayoutOptions(
                eventCollapsedLayoutShowEndTime, eventCollapsedLayoutShowAllDayEvents,
                eventCollapsedLayoutMergeSameDayItems, eventCollapsedLayoutNumOfItems,
                false,
                sharedPrefs.getBoolean(context.getString(R.string.collapsed_events_layout_show_bullet_key),
                    resources.getBoolean(R.bool.collapsed_events_layout_show_bullet_default)),
                sharedPrefs.getInt(context.getString(R.string.collapsed_events_layout_bullet_symbol_key),
                    resources.getInteger(R.integer.collapsed_events_layout_bullet_symbol_index_default)),
                0);

        // Task visibility flags and the undated count come from tasks_collapsed_* key ids, a
        // naming scheme unlike the expanded_tasks_layout_* ids.
        UserLayoutTasksOptions tasksCollapsedLayoutOptions = getTasksCollapsedLayoutOptions(context, sharedPrefs);

        return new LayoutAttributes(systemLayoutOptions, userStyleOptions, userLayoutOptions, tasksCollapsedLayoutOptions);
    }

    /**
     * Reads the collapsed task filters (completed, overdue, dated, undated), the bullet flag and
     * the undated item count into one UserLayoutTasksOptions. The six constructor arguments are
     * positional, so the order used here must match the constructor's declaration.
     */
    private static UserLayoutTasksOptions getTasksCollapsedLayoutOptions(Context context, SharedPreferences sharedPrefs)
    {
        Resources resources = context.getResources();

        // Create tasks layout options
        boolean tasksCollapsedLayoutShowCompleted = sharedPrefs.getBoolean(
                context.getString(R.string.tasks_collapsed_show_completed_key),
                resources.getBoolean(R.bool.tasks_collapsed_show_completed_default));

        // Overdue filter; the second constructor argument, right after completed.
        boolean tasksCollapsedLayoutShowOverdue = sharedPrefs.getBoolean(
                context.getString(R.string.tasks_collapsed_show_overdue_key),
                resources.getBoolean(R.bool.tasks_collapsed_show_overdue_default));

        // Dated filter; the third argument.
        boolean tasksCollapsedLayoutShowDated = sharedPrefs.getBoolean(
                context.getString(R.string.tasks_collapsed_show_dated_key),
                resources.getBoolean(R.bool.tasks_collapsed_show_dated_default));

        // Dated and undated visibility are separate flags, so both can be on, both off, or either
        // alone. This method does not reconcile them.
        boolean tasksCollapsedLayoutShowUndated = sharedPrefs.getBoolean(
                context.getString(R.string.tasks_collapsed_show_undated_key),
                resources.getBoolean(R.bool.tasks_collapsed_show_undated_default));

        // Task bullet flag; the fifth argument, read from its own key id, distinct from the event
        // bullet key id.
        boolean tasksCollapsedLayoutShowBullet = sharedPrefs.getBoolean(
            context.getString(R.string.tasks_collapsed_show_bullet_key),
            resources.getBoolean(R.bool.tasks_collapsed_show_bullet_default));

        // The undated count is a plain int from preferences with no bounds check here. It is the
        // sixth and last constructor argument.
        int tasksCollapsedLayoutNumOfUndated = sharedPrefs.getInt(
                context.getString(R.string.tasks_collapsed_num_of_undated_key),
                resources.getInteger(R.integer.tasks_collapsed_num_of_undated_default));


        return new UserLayoutTasksOptions(tasksCollapsedLayoutShowCompleted, tasksCollapsedLayoutShowOverdue,
                tasksCollapsedLayoutShowDated, tasksCollapsedLayoutShowUndated, tasksCollapsedLayoutShowBullet,
                tasksCollapsedLayoutNumOfUndated);
    }
    /**
     * Expanded twin of getTasksCollapsedLayoutOptions: the same six values in the same argument
     * order, read from expanded_tasks_layout_* key ids.
     */
    private static UserLayoutTasksOptions getTasksExpandedLayoutOptions(Context context, SharedPreferences sharedPrefs)
    {
        Resources resources = context.getResources();

        // Create tasks layout options
        boolean tasksExpandedLayoutShowCompleted = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_tasks_layout_show_completed_key),
                resources.getBoolean(R.bool.expanded_tasks_layout_show_completed_default));

        // Overdue filter for the expanded layout; the second constructor argument.
        boolean tasksExpandedLayoutShowOverdue = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_tasks_layout_show_overdue_key),
                resources.getBoolean(R.bool.expanded_tasks_layout_show_overdue_default));

        // Dated and undated flags are stored independently, as in the collapsed reader.
        boolean tasksExpandedLayoutShowDated = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_tasks_layout_show_dated_key),
                resources.getBoolean(R.bool.expanded_tasks_layout_show_dated_default));

        boolean tasksExpandedLayoutShowUndated = sharedPrefs.getBoolean(
                context.getString(R.string.expanded_tasks_layout_show_undated_key),
                resources.getBoolean(R.bool.expanded_tasks_layout_show_undated_default));

        // Task bullet flag; the fifth argument, kept apart from the event bullet setting read in
        // getExpandedLayoutAttributes.
        boolean tasksExpandedLayoutShowBullet =sharedPrefs.getBoolean(
                context.getString(R.string.expanded_tasks_layout_show_bullet_key),
                resources.getBoolean(R.bool.expanded_tasks_layout_show_bullet_default));

        // The undated count, like the collapsed one, is passed through as stored.
        int tasksExpandedLayoutNumOfUndated = sharedPrefs.getInt(
                context.getString(R.string.expanded_tasks_layout_num_of_undated_key),
                resources.getInteger(R.integer.expanded_tasks_layout_num_of_undated_default));

        return new UserLayoutTasksOptions(tasksExpandedLayoutShowCompleted, tasksExpandedLayoutShowOverdue,
                tasksExpandedLayoutShowDated, tasksExpandedLayoutShowUndated, tasksExpandedLayoutShowBullet,
                tasksExpandedLayoutNumOfUndated);
    }
    //endregion

    //region Layouts Style
    private static void initializeExpandedLayoutStyle(LayoutAttributes expandedLayoutAttributes,
                                                SharedPreferences sharedPrefs, Context context)
    {
        // Writes the expanded style of six event holders (title, time, date, location,
        // description, today) and six task holders. Size and color are assigned straight into the
        // textSize and textColor fields of the holder each getter returns. Bold, italic and the
        // color-source flags go through setters.
        Resources resources = context.getResources();
        // region EventElements style
        // Size
        expandedLayoutAttributes.getTitleStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.maximized_title_size_key),
                resources.getInteger(R.integer.maximized_title_default_size));

        // Sizes are ints from preferences or from the maximized_*_default_size resources. No unit
        // conversion or bounds check happens here.
        expandedLayoutAttributes.getTimeStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.maximized_time_size_key),
                resources.getInteger(R.integer.maximized_time_default_size));

        // Date size has its own default, independent of the time size above.
        expandedLayoutAttributes.getDateStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.maximized_date_size_key),
                resources.getInteger(R.integer.maximized_date_default_size));

        expandedLayoutAttributes.getLocationStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.maximized_location_size_key),
                resources.getInteger(R.integer.maximized_location_default_size));

        expandedLayoutAttributes.getDescriptionStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.maximized_description_size_key),
                resources.getInteger(R.integer.maximized_description_default_size));

        // The today holder gets its own size, bold, italic and color like the other event holders,
        // but it receives no use-title-style flag below.
        expandedLayoutAttributes.getTodayStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.maximized_todaySpecial_size_key),
                resources.getInteger(R.integer.maximized_todaySpecial_default_size));
        // ---

        // Bold
        expandedLayoutAttributes.getTitleStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_title_bold_key),
                resources.getBoolean(R.bool.maximized_title_default_bold)));

        // Bold setters run in the order title, date, time, location, description, today. The order
        // is free because each call targets a different holder.
        expandedLayoutAttributes.getDateStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_date_bold_key),
                resources.getBoolean(R.bool.maximized_date_default_bold)));

        expandedLayoutAttributes.getTimeStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_time_bold_key),
                resources.getBoolean(R.bool.maximized_time_default_bold)));

        expandedLayoutAttributes.getLocationStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_location_bold_key),
                resources.getBoolean(R.bool.maximized_location_default_bold)));

        // Description bold uses its own default, so each element can differ from the title.
        expandedLayoutAttributes.getDescriptionStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_description_bold_key),
                resources.getBoolean(R.bool.maximized_description_default_bold)));

        expandedLayoutAttributes.getTodayStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_todaySpecial_bold_key),
                resources.getBoolean(R.bool.maximized_todaySpecial_default_bold)));
        // ---

        // Italic
        expandedLayoutAttributes.getTitleStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_title_italic_key),
                resources.getBoolean(R.bool.maximized_title_default_italic)));

        // Italic flags follow the same pattern, each with its own maximized_*_default_italic
        // fallback.
        expandedLayoutAttributes.getDateStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_date_italic_key),
                resources.getBoolean(R.bool.maximized_date_default_italic)));

        expandedLayoutAttributes.getTimeStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_time_italic_key),
                resources.getBoolean(R.bool.maximized_time_default_italic)));

        expandedLayoutAttributes.getLocationStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_location_italic_key),
                resources.getBoolean(R.bool.maximized_location_default_italic)));

        expandedLayoutAttributes.getDescriptionStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_description_italic_key),
                resources.getBoolean(R.bool.maximized_description_default_italic)));

        expandedLayoutAttributes.getTodayStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.maximized_todaySpecial_italic_key),
                resources.getBoolean(R.bool.maximized_todaySpecial_default_italic)));
        // ---

        // Color
        int defaultColor = resources.getInteger(R.integer.maximized_title_default_color);
        // Color defaults are read with getInteger, so each default is an int resource. The single
        // defaultColor local is reused for every element and reassigned before each lookup.
        expandedLayoutAttributes.getTitleStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.maximized_title_color_key),
                defaultColor);

        defaultColor = resources.getInteger(R.integer.maximized_time_default_color);
        expandedLayoutAttributes.getTimeStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.maximized_time_color_key),
                defaultColor);

        defaultColor = resources.getInteger(R.integer.maximized_date_default_color);
        expandedLayoutAttributes.getDateStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.maximized_date_color_key),
                defaultColor);

        defaultColor = resources.getInteger(R.integer.maximized_location_default_color);
        expandedLayoutAttributes.getLocationStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.maximized_location_color_key),
                defaultColor);

        defaultColor = resources.getInteger(R.integer.maximized_description_default_color);
        expandedLayoutAttributes.getDescriptionStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.maximized_description_color_key),
                defaultColor);

        // Today color uses its own default, separate from the title color default.
        defaultColor = resources.getInteger(R.integer.maximized_todaySpecial_default_color);
        expandedLayoutAttributes.getTodayStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.maximized_todaySpecial_color_key),
                defaultColor);
        // ---

        // use title style
        boolean useTitle = resources.getBoolean(R.bool.expanded_event_date_use_title_style_default);
        // Use-title-style flags exist only for date, time, location and description; the title
        // holder receives none.
        expandedLayoutAttributes.getDateStyle().setUseTitleStyle(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_date_use_title_style_key), useTitle));

        useTitle = resources.getBoolean(R.bool.expanded_event_time_use_title_style_default);
        expandedLayoutAttributes.getTimeStyle().setUseTitleStyle(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_time_use_title_style_key), useTitle));

        useTitle = resources.getBoolean(R.bool.expanded_event_location_use_title_style_default);
        expandedLayoutAttributes.getLocationStyle().setUseTitleStyle(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_location_use_title_style_key), useTitle));

        useTitle = resources.getBoolean(R.bool.expanded_event_description_use_title_style_default);
        expandedLayoutAttributes.getDescriptionStyle().setUseTitleStyle(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_description_use_title_style_key), useTitle));
        // ---

        // use calendar color
        boolean useCalendarColor = resources.getBoolean(R.bool.expanded_event_title_use_calendar_color_default);
        // Calendar-color flags cover all six event holders, title and today included, each with
        // its own expanded_event_*_default.
        expandedLayoutAttributes.getTitleStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_title_use_calendar_color_key), useCalendarColor));

        useCalendarColor = resources.getBoolean(R.bool.expanded_event_date_use_calendar_color_default);
        expandedLayoutAttributes.getDateStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_date_use_calendar_color_key), useCalendarColor));

        useCalendarColor = resources.getBoolean(R.bool.expanded_event_time_use_calendar_color_default);
        expandedLayoutAttributes.getTimeStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_time_use_calendar_color_key), useCalendarColor));

        useCalendarColor = resources.getBoolean(R.bool.expanded_event_location_use_calendar_color_default);
        expandedLayoutAttributes.getLocationStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_location_use_calendar_color_key), useCalendarColor));

        useCalendarColor = resources.getBoolean(R.bool.expanded_event_description_use_calendar_color_default);
        expandedLayoutAttributes.getDescriptionStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_description_use_calendar_color_key), useCalendarColor));

        useCalendarColor = resources.getBoolean(R.bool.expanded_event_today_use_calendar_color_default);
        // Today holder's calendar-color flag; unlike use-title-style, this flag does reach the
        // today holder.
        expandedLayoutAttributes.getTodayStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_today_use_calendar_color_key), useCalendarColor));
        // ---

        // use event color
        boolean useEventColor = resources.getBoolean(R.bool.expanded_event_title_use_event_color_default);
        // Event-color flags cover the same six holders. Both color-source flags can be true at
        // once, because this method stores them independently and decides no precedence between
        // them.
        expandedLayoutAttributes.getTitleStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_title_use_event_color_key), useEventColor));

        useEventColor = resources.getBoolean(R.bool.expanded_event_date_use_event_color_default);
        expandedLayoutAttributes.getDateStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_date_use_event_color_key), useEventColor));

        useEventColor = resources.getBoolean(R.bool.expanded_event_time_use_event_color_default);
        expandedLayoutAttributes.getTimeStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_time_use_event_color_key), useEventColor));

        useEventColor = resources.getBoolean(R.bool.expanded_event_location_use_event_color_default);
        expandedLayoutAttributes.getLocationStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_location_use_event_color_key), useEventColor));

        useEventColor = resources.getBoolean(R.bool.expanded_event_description_use_event_color_default);
        expandedLayoutAttributes.getDescriptionStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_description_use_event_color_key), useEventColor));

        useEventColor = resources.getBoolean(R.bool.expanded_event_today_use_event_color_default);
        expandedLayoutAttributes.getTodayStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.expanded_event_today_use_event_color_key), useEventColor));
        // ---
        // endregion

        // region TaskElements style
        ElementStyleAttr styleAttr = expandedLayoutAttributes.getTaskTitleStyle();

        // Size
        int defaultSize = resources.getInteger(R.integer.expanded_task_title_default_size);
        // A single local, styleAttr, is pointed at each task holder in turn. Every write between
        // reassignments lands on the holder most recently fetched, so moving a block across a
        // reassignment changes which element it styles.
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.expanded_task_title_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.expanded_task_title_default_color);
        // Task title color falls back to an int resource, the same way as the event colors.
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.expanded_task_title_color_key),
                defaultColor);

        // Bold
        boolean defaultValue = resources.getBoolean(R.bool.expanded_task_title_default_bold);
        // The task title gets size, color, bold and italic but no match-title flag, unlike the
        // five task holders after it.
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_title_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.expanded_task_title_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_title_italic_key),
                defaultValue));

        // Date holder: the same four values plus a match-title flag stored with setUseTitleStyle.
        styleAttr = expandedLayoutAttributes.getTaskDateStyle();

        // Size
        defaultSize = resources.getInteger(R.integer.expanded_task_date_default_size);
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.expanded_task_date_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.expanded_task_date_default_color);
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.expanded_task_date_color_key),
                defaultColor);

        // Bold
        defaultValue = resources.getBoolean(R.bool.expanded_task_date_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_date_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.expanded_task_date_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_date_italic_key),
                defaultValue));

        // Match title
        defaultValue = resources.getBoolean(R.bool.expanded_task_date_match_title_default);
        // Match-title uses the same setUseTitleStyle setter as the event holders, under
        // expanded_task_*_match_title key ids.
        styleAttr.setUseTitleStyle(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_date_match_title_key),
                defaultValue));



        // The list holder follows the date holder's five-value pattern.
        styleAttr = expandedLayoutAttributes.getTaskListStyle();

        // Size
        defaultSize = resources.getInteger(R.integer.expanded_task_list_default_size);
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.expanded_task_list_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.expanded_task_list_default_color);
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.expanded_task_list_color_key),
                defaultColor);

        // Bold
        defaultValue = resources.getBoolean(R.bool.expanded_task_list_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_list_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.expanded_task_list_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_list_italic_key),
                defaultValue));

        // Match title
        defaultValue = resources.getBoolean(R.bool.expanded_task_list_match_title_default);
        styleAttr.setUseTitleStyle(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_list_match_title_key),
                defaultValue));



        // The notes holder follows the same five-value pattern with expanded_task_notes_* ids.
        styleAttr = expandedLayoutAttributes.getTaskNotesStyle();

        // Size
        defaultSize = resources.getInteger(R.integer.expanded_task_notes_default_size);
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.expanded_task_notes_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.expanded_task_notes_default_color);
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.expanded_task_notes_color_key),
                defaultColor);

        // Bold
        defaultValue = resources.getBoolean(R.bool.expanded_task_notes_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_notes_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.expanded_task_notes_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_notes_italic_key),
                defaultValue));

        // Match title
        defaultValue = resources.getBoolean(R.bool.expanded_task_notes_match_title_default);
        styleAttr.setUseTitleStyle(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_notes_match_title_key),
                defaultValue));



        // The overdue holder: five values with expanded_task_overdue_* ids.
        styleAttr = expandedLayoutAttributes.getTaskOverdueStyle();

        // Size
        defaultSize = resources.getInteger(R.integer.expanded_task_overdue_default_size);
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.expanded_task_overdue_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.expanded_task_overdue_default_color);
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.expanded_task_overdue_color_key),
                defaultColor);

        // Bold
        defaultValue = resources.getBoolean(R.bool.expanded_task_overdue_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_overdue_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.expanded_task_overdue_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_overdue_italic_key),
                defaultValue));

        // Match title
        defaultValue = resources.getBoolean(R.bool.expanded_task_overdue_match_title_default);
        styleAttr.setUseTitleStyle(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_overdue_match_title_key),
                defaultValue));



        // The completed holder: the last of the six task holders, with five values.
        styleAttr = expandedLayoutAttributes.getTaskCompletedStyle();

        // Size
        defaultSize = resources.getInteger(R.integer.expanded_task_completed_default_size);
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.expanded_task_completed_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.expanded_task_completed_default_color);
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.expanded_task_completed_color_key),
                defaultColor);

        // Bold
        defaultValue = resources.getBoolean(R.bool.expanded_task_completed_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_completed_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.expanded_task_completed_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_completed_italic_key),
                defaultValue));

        // Match title
        defaultValue = resources.getBoolean(R.bool.expanded_task_completed_match_title_default);
        styleAttr.setUseTitleStyle(sharedPrefs.getBoolean(context.getString(R.string.expanded_task_completed_match_title_key),
                defaultValue));
        // endregion
   }

    /**
     * Collapsed mirror of initializeExpandedLayoutStyle: the same holders and setters, with
     * minimized_* ids for event size, bold, italic and color, and collapsed_* ids for color
     * sources and task elements.
     */
    private static void initializeCollapsedLayoutStyle(LayoutAttributes collapsedLayoutAttributes,
                                                 SharedPreferences sharedPrefs, Context context)
    {
        Resources resources = context.getResources();

        // region EventElements style
        // Size
        collapsedLayoutAttributes.getTitleStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.minimized_title_size_key),
                resources.getInteger(R.integer.minimized_title_default_size));

        // Each size falls back to its own minimized_*_default_size resource.
        collapsedLayoutAttributes.getTimeStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.minimized_time_size_key),
                resources.getInteger(R.integer.minimized_time_default_size));

        collapsedLayoutAttributes.getDateStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.minimized_date_size_key),
                resources.getInteger(R.integer.minimized_date_default_size));

        collapsedLayoutAttributes.getLocationStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.minimized_location_size_key),
                resources.getInteger(R.integer.minimized_location_default_size));

        collapsedLayoutAttributes.getDescriptionStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.minimized_description_size_key),
                resources.getInteger(R.integer.minimized_description_default_size));

        // The today holder's size is set independently of the title size.
        collapsedLayoutAttributes.getTodayStyle().textSize = sharedPrefs.getInt(
                context.getString(R.string.minimized_todaySpecial_size_key),
                resources.getInteger(R.integer.minimized_todaySpecial_default_size));
        // ---

        // Bold

        collapsedLayoutAttributes.getTitleStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_title_bold_key),
                resources.getBoolean(R.bool.minimized_title_default_bold)));

        // Bold values. A stored non-boolean under any of these keys makes getBoolean throw
        // ClassCastException.
        collapsedLayoutAttributes.getDateStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_date_bold_key),
                resources.getBoolean(R.bool.minimized_date_default_bold)));

        collapsedLayoutAttributes.getTimeStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_time_bold_key),
                resources.getBoolean(R.bool.minimized_time_default_bold)));

        collapsedLayoutAttributes.getLocationStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_location_bold_key),
                resources.getBoolean(R.bool.minimized_location_default_bold)));

        collapsedLayoutAttributes.getDescriptionStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_description_bold_key),
                resources.getBoolean(R.bool.minimized_description_default_bold)));

        collapsedLayoutAttributes.getTodayStyle().setBold(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_todaySpecial_bold_key),
                resources.getBoolean(R.bool.minimized_todaySpecial_default_bold)));
        // ---

        // Italic
        collapsedLayoutAttributes.getTitleStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_title_italic_key),
                resources.getBoolean(R.bool.minimized_title_default_italic)));

        // Italic values, in the same holder order as the bold block.
        collapsedLayoutAttributes.getDateStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_date_italic_key),
                resources.getBoolean(R.bool.minimized_date_default_italic)));

        collapsedLayoutAttributes.getTimeStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_time_italic_key),
                resources.getBoolean(R.bool.minimized_time_default_italic)));

        collapsedLayoutAttributes.getLocationStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_location_italic_key),
                resources.getBoolean(R.bool.minimized_location_default_italic)));

        collapsedLayoutAttributes.getDescriptionStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_description_italic_key),
                resources.getBoolean(R.bool.minimized_description_default_italic)));

        collapsedLayoutAttributes.getTodayStyle().setItalic(sharedPrefs.getBoolean(
                context.getString(R.string.minimized_todaySpecial_italic_key),
                resources.getBoolean(R.bool.minimized_todaySpecial_default_italic)));
        // ---

        // Color
        int defaultColor = resources.getInteger(R.integer.minimized_title_default_color);
        // defaultColor is declared here and reused for every color below, including the task
        // holders further down.
        collapsedLayoutAttributes.getTitleStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.minimized_title_color_key),
                defaultColor);

        defaultColor = resources.getInteger(R.integer.minimized_time_default_color);
        collapsedLayoutAttributes.getTimeStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.minimized_time_color_key),
                defaultColor);

        defaultColor = resources.getInteger(R.integer.minimized_date_default_color);
        collapsedLayoutAttributes.getDateStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.minimized_date_color_key),
                defaultColor);

        defaultColor = resources.getInteger(R.integer.minimized_location_default_color);
        collapsedLayoutAttributes.getLocationStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.minimized_location_color_key),
                defaultColor);

        defaultColor = resources.getInteger(R.integer.minimized_description_default_color);
        collapsedLayoutAttributes.getDescriptionStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.minimized_description_color_key),
                defaultColor);

        defaultColor = resources.getInteger(R.integer.minimized_todaySpecial_default_color);
        collapsedLayoutAttributes.getTodayStyle().textColor = sharedPrefs.getInt(
                context.getString(R.string.minimized_todaySpecial_color_key),
                defaultColor);
        // ---

        // use Title Style

        boolean useTitle = resources.getBoolean(R.bool.collapsed_event_date_use_title_style_default);
        // As in the expanded path, only date, time, location and description receive a
        // use-title-style flag.
        collapsedLayoutAttributes.getDateStyle().setUseTitleStyle(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_date_use_title_style_key), useTitle));

        useTitle = resources.getBoolean(R.bool.collapsed_event_time_use_title_style_default);
        collapsedLayoutAttributes.getTimeStyle().setUseTitleStyle(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_time_use_title_style_key), useTitle));

        useTitle = resources.getBoolean(R.bool.collapsed_event_location_use_title_style_default);
        collapsedLayoutAttributes.getLocationStyle().setUseTitleStyle(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_location_use_title_style_key), useTitle));

        useTitle = resources.getBoolean(R.bool.collapsed_event_description_use_title_style_default);
        collapsedLayoutAttributes.getDescriptionStyle().setUseTitleStyle(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_description_use_title_style_key), useTitle));
        // ---

        // use calendar color
        boolean useCalendarColor = resources.getBoolean(R.bool.collapsed_event_title_use_calendar_color_default);
        // Calendar-color flags for all six event holders.
        collapsedLayoutAttributes.getTitleStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_title_use_calendar_color_key), useCalendarColor));

        useCalendarColor = resources.getBoolean(R.bool.collapsed_event_date_use_calendar_color_default);
        collapsedLayoutAttributes.getDateStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_date_use_calendar_color_key), useCalendarColor));

        useCalendarColor = resources.getBoolean(R.bool.collapsed_event_time_use_calendar_color_default);
        collapsedLayoutAttributes.getTimeStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_time_use_calendar_color_key), useCalendarColor));

        useCalendarColor = resources.getBoolean(R.bool.collapsed_event_location_use_calendar_color_default);
        collapsedLayoutAttributes.getLocationStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_location_use_calendar_color_key), useCalendarColor));

        useCalendarColor = resources.getBoolean(R.bool.collapsed_event_description_use_calendar_color_default);
        collapsedLayoutAttributes.getDescriptionStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_description_use_calendar_color_key), useCalendarColor));

        useCalendarColor = resources.getBoolean(R.bool.collapsed_event_today_use_calendar_color_default);
        collapsedLayoutAttributes.getTodayStyle().setUseCalendarColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_today_use_calendar_color_key), useCalendarColor));
        // ---

        // use event color
        boolean useEventColor = resources.getBoolean(R.bool.collapsed_event_title_use_event_color_default);
        // Event-color flags for the same six holders, stored independently of the calendar-color
        // flags.
        collapsedLayoutAttributes.getTitleStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_title_use_event_color_key), useEventColor));

        useEventColor = resources.getBoolean(R.bool.collapsed_event_date_use_event_color_default);
        collapsedLayoutAttributes.getDateStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_date_use_event_color_key), useEventColor));

        useEventColor = resources.getBoolean(R.bool.collapsed_event_time_use_event_color_default);
        collapsedLayoutAttributes.getTimeStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_time_use_event_color_key), useEventColor));

        useEventColor = resources.getBoolean(R.bool.collapsed_event_location_use_event_color_default);
        collapsedLayoutAttributes.getLocationStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_location_use_event_color_key), useEventColor));

        useEventColor = resources.getBoolean(R.bool.collapsed_event_description_use_event_color_default);
        collapsedLayoutAttributes.getDescriptionStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_description_use_event_color_key), useEventColor));

        useEventColor = resources.getBoolean(R.bool.collapsed_event_today_use_event_color_default);
        collapsedLayoutAttributes.getTodayStyle().setUseEventColor(sharedPrefs.getBoolean(
                context.getString(R.string.collapsed_event_today_use_event_color_key), useEventColor));
        // endregion

        // region TaskElements style
        ElementStyleAttr styleAttr = collapsedLayoutAttributes.getTaskTitleStyle();

        // Size
        int defaultSize = resources.getInteger(R.integer.collapsed_task_title_default_size);
        // Task holders are styled through the reused styleAttr local. defaultSize and defaultValue
        // are declared at their first use here and reassigned for each holder.
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.collapsed_task_title_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.collapsed_task_title_default_color);
        // Task title color, from collapsed_task_title_* ids.
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.collapsed_task_title_color_key),
                defaultColor);

        // Bold
        boolean defaultValue = resources.getBoolean(R.bool.collapsed_task_title_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_title_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.collapsed_task_title_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_title_italic_key),
                defaultValue));

        // The date holder adds match-title to size, color, bold and italic; the task title above
        // has no match-title flag.
        styleAttr = collapsedLayoutAttributes.getTaskDateStyle();

        // Size
        defaultSize = resources.getInteger(R.integer.collapsed_task_date_default_size);
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.collapsed_task_date_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.collapsed_task_date_default_color);
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.collapsed_task_date_color_key),
                defaultColor);

        // Bold
        defaultValue = resources.getBoolean(R.bool.collapsed_task_date_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_date_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.collapsed_task_date_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_date_italic_key),
                defaultValue));

        // Match title
        defaultValue = resources.getBoolean(R.bool.collapsed_task_date_match_title_default);
        styleAttr.setUseTitleStyle(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_date_match_title_key),
                defaultValue));



        // The list holder follows the same five-value pattern.
        styleAttr = collapsedLayoutAttributes.getTaskListStyle();

        // Size
        defaultSize = resources.getInteger(R.integer.collapsed_task_list_default_size);
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.collapsed_task_list_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.collapsed_task_list_default_color);
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.collapsed_task_list_color_key),
                defaultColor);

        // Bold
        defaultValue = resources.getBoolean(R.bool.collapsed_task_list_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_list_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.collapsed_task_list_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_list_italic_key),
                defaultValue));

        // Match title
        defaultValue = resources.getBoolean(R.bool.collapsed_task_list_match_title_default);
        styleAttr.setUseTitleStyle(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_list_match_title_key),
                defaultValue));



        // The notes holder follows the same five-value pattern.
        styleAttr = collapsedLayoutAttributes.getTaskNotesStyle();

        // Size
        defaultSize = resources.getInteger(R.integer.collapsed_task_notes_default_size);
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.collapsed_task_notes_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.collapsed_task_notes_default_color);
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.collapsed_task_notes_color_key),
                defaultColor);

        // Bold
        defaultValue = resources.getBoolean(R.bool.collapsed_task_notes_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_notes_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.collapsed_task_notes_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_notes_italic_key),
                defaultValue));

        // Match title
        defaultValue = resources.getBoolean(R.bool.collapsed_task_notes_match_title_default);
        styleAttr.setUseTitleStyle(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_notes_match_title_key),
                defaultValue));



        // The overdue holder follows the same five-value pattern.
        styleAttr = collapsedLayoutAttributes.getTaskOverdueStyle();

        // Size
        defaultSize = resources.getInteger(R.integer.collapsed_task_overdue_default_size);
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.collapsed_task_overdue_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.collapsed_task_overdue_default_color);
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.collapsed_task_overdue_color_key),
                defaultColor);

        // Bold
        defaultValue = resources.getBoolean(R.bool.collapsed_task_overdue_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_overdue_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.collapsed_task_overdue_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_overdue_italic_key),
                defaultValue));

        // Match title
        defaultValue = resources.getBoolean(R.bool.collapsed_task_overdue_match_title_default);
        styleAttr.setUseTitleStyle(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_overdue_match_title_key),
                defaultValue));



        // The completed holder is the last task holder styled.
        styleAttr = collapsedLayoutAttributes.getTaskCompletedStyle();

        // Size
        defaultSize = resources.getInteger(R.integer.collapsed_task_completed_default_size);
        styleAttr.textSize = sharedPrefs.getInt(context.getString(R.string.collapsed_task_completed_size_key),
                defaultSize);

        // Color
        defaultColor = resources.getInteger(R.integer.collapsed_task_completed_default_color);
        styleAttr.textColor = sharedPrefs.getInt(context.getString(R.string.collapsed_task_completed_color_key),
                defaultColor);

        // Bold
        defaultValue = resources.getBoolean(R.bool.collapsed_task_completed_default_bold);
        styleAttr.setBold(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_completed_bold_key),
                defaultValue));

        // Italic
        defaultValue = resources.getBoolean(R.bool.collapsed_task_completed_default_italic);
        styleAttr.setItalic(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_completed_italic_key),
                defaultValue));

        // Match title
        defaultValue = resources.getBoolean(R.bool.collapsed_task_completed_match_title_default);
        styleAttr.setUseTitleStyle(sharedPrefs.getBoolean(context.getString(R.string.collapsed_task_completed_match_title_key),
                defaultValue));
        // endregion
    }

    /**
     * Rebuilds the expanded event order as rows of element ids. It lays ten stored cells into a
     * flat grid of row width times row count slots, walks the grid in index order while skipping
     * empty cells, and appends each id to the row list at index divided by row width. The cell
     * index, not the element id, decides the row.
     */
    private static void initializeExpandedEventElementsOrder(LayoutAttributes params,
                                                       SharedPreferences sharedPrefs, Context context)
    {
        Resources resources = context.getResources();
        // Resets the shared static empty-cell marker from resources before it is used for filling
        // and comparing. Each order method assigns the same resource, so any call order leaves the
        // same value.
        LayoutAttributes.s_NO_ELEMENT = resources.getInteger(R.integer.part_order_no_part_default);
        // Grid length is params.getNumOfElementsInEventRow() times
        // params.getMaxNumberOfRowsForEvent(). The ten writes below need that product to be at
        // least 10; otherwise the first write past the end throws ArrayIndexOutOfBoundsException.
        Integer[] elementsOrdered = new Integer[params.getNumOfElementsInEventRow()* params.getMaxNumberOfRowsForEvent()];
        // Filling first means any slot beyond index 9 holds the empty marker, so the loop skips
        // it, and no slot is null when it is unboxed later.
        Arrays.fill(elementsOrdered, LayoutAttributes.s_NO_ELEMENT);

        // When nothing is stored, cells one to five take the
        // expanded_event_elements_order_cell_*_default resources.
        elementsOrdered[0] = sharedPrefs.getInt
                (context.getString(R.string.expanded_event_element_order_cell_one_key),
                        resources.getInteger(R.integer.expanded_event_elements_order_cell_one_default));
        elementsOrdered[1] = sharedPrefs.getInt
                (context.getString(R.string.expanded_event_element_order_cell_two_key),
                        resources.getInteger(R.integer.expanded_event_elements_order_cell_two_default));
        elementsOrdered[2] = sharedPrefs.getInt
                (context.getString(R.string.expanded_event_element_order_cell_three_key),
                        resources.getInteger(R.integer.expanded_event_elements_order_cell_three_default));
        elementsOrdered[3] = sharedPrefs.getInt
                (context.getString(R.string.expanded_event_element_order_cell_four_key),
                        resources.getInteger(R.integer.expanded_event_elements_order_cell_four_default));
        elementsOrdered[4] = sharedPrefs.getInt
                (context.getString(R.string.expanded_event_element_order_cell_five_key),
                        resources.getInteger(R.integer.expanded_event_elements_order_cell_five_default));
        // Cells six to ten default to the empty marker resource, so they stay empty unless a value
        // is stored for them.
        elementsOrdered[5] = sharedPrefs.getInt
                (context.getString(R.string.expanded_event_element_order_cell_six_key),
                        resources.getInteger(R.integer.part_order_no_part_default));
        elementsOrdered[6] = sharedPrefs.getInt
                (context.getString(R.string.expanded_event_element_order_cell_seven_key),
                        resources.getInteger(R.integer.part_order_no_part_default));
        elementsOrdered[7] = sharedPrefs.getInt
                (context.getString(R.string.expanded_event_element_order_cell_eight_key),
                        resources.getInteger(R.integer.part_order_no_part_default));
        elementsOrdered[8] = sharedPrefs.getInt
                (context.getString(R.string.expanded_event_element_order_cell_nine_key),
                        resources.getInteger(R.integer.part_order_no_part_default));
        elementsOrdered[9] = sharedPrefs.getInt
                (context.getString(R.string.expanded_event_element_order_cell_ten_key),
                        resources.getInteger(R.integer.part_order_no_part_default));


        // Clears any order already present in this LayoutAttributes, so the rebuilt rows replace
        // it rather than extend it. Without this, a second call on the same object would append
        // every element again.
        params.getEventElementsOrder().clear();

        // Example with a row width of 5: cells [3, 1, empty, 4, empty, 2, empty, empty, empty,
        // empty] send indices 0, 1 and 3 into row 0 as [3, 1, 4], and index 5 into row 1 as [2].
        for (int i = 0; i < elementsOrdered.length; i++)
        {
            // Unboxes the Integer; Arrays.fill above guarantees a non-null value in every slot.
            int elementOrder = elementsOrdered[i];
            // Empty cells add nothing, so gaps inside a row close up. A row whose cells are all
            // empty never reaches getOrCreateList in this loop.
            if(elementOrder == LayoutAttributes.s_NO_ELEMENT) continue;

            // Integer division maps a flat index to its row. With a width of 5, indices 0 to 4
            // give row 0 and 5 to 9 give row 1; index 7 gives 7 / 5 = 1.
            int listIndex = i / params.getNumOfElementsInEventRow();

            // Appends in ascending cell order, so order within a row follows the cell numbering.
            // An id stored in two cells is added twice, because nothing here removes duplicates.
            params.getEventElementsOrder().getOrCreateList(listIndex).add(elementOrder);
        }
    }

    /**
     * Task counterpart of the expanded event order: eight stored cells laid out by the task row
     * width.
     */
    private static void initializeExpandedTaskElementsOrder(LayoutAttributes params,
                                                      SharedPreferences sharedPrefs, Context context)
    {
        Resources resources = context.getResources();
        // Same reset of the shared marker as in the event step.
        LayoutAttributes.s_NO_ELEMENT = resources.getInteger(R.integer.part_order_no_part_default);
        // Grid length is the task row width times getMaxNumberOfRowsForEvent(), the event row
        // count. The eight writes need at least 8 slots.
        Integer[] elementsOrdered = new Integer[params.getNumOfElementsInTaskRow()* params.getMaxNumberOfRowsForEvent()];
        Arrays.fill(elementsOrdered, LayoutAttributes.s_NO_ELEMENT);

        // Cells one to four default to the expanded_task_elements_order_cell_*_default resources;
        // cells five to eight default to the empty marker.
        elementsOrdered[0] = sharedPrefs.getInt
                (context.getString(R.string.expanded_task_element_order_cell_one_key),
                        resources.getInteger(R.integer.expanded_task_elements_order_cell_one_default));
        elementsOrdered[1] = sharedPrefs.getInt
                (context.getString(R.string.expanded_task_element_order_cell_two_key),
                        resources.getInteger(R.integer.expanded_task_elements_order_cell_two_default));
        elementsOrdered[2] = sharedPrefs.getInt
                (context.getString(R.string.expanded_task_element_order_cell_three_key),
                        resources.getInteger(R.integer.expanded_task_elements_order_cell_three_default));
        elementsOrdered[3] = sharedPrefs.getInt
                (context.getString(R.string.expanded_task_element_order_cell_four_key),
                        resources.getInteger(R.integer.expanded_task_elements_order_cell_four_default));
        elementsOrdered[4] = sharedPrefs.getInt
                (context.getString(R.string.expanded_task_element_order_cell_five_key),
                        resources.getInteger(R.integer.part_order_no_part_default));
        elementsOrdered[5] = sharedPrefs.getInt
                (context.getString(R.string.expanded_task_element_order_cell_six_key),
                        resources.getInteger(R.integer.part_order_no_part_default));
        elementsOrdered[6] = sharedPrefs.getInt
                (context.getString(R.string.expanded_task_element_order_cell_seven_key),
                        resources.getInteger(R.integer.part_order_no_part_default));
        elementsOrdered[7] = sharedPrefs.getInt
                (context.getString(R.string.expanded_task_element_order_cell_eight_key),
                        resources.getInteger(R.integer.part_order_no_part_default));

        // Clears existing task rows first, for the same reason as the event order clear.
        params.getTaskElementsOrder().clear();

        for (int i = 0; i < elementsOrdered.length; i++)
        {
            int elementOrder = elementsOrdered[i];
            if(elementOrder == LayoutAttributes.s_NO_ELEMENT) continue;

            // Rows are split by the task row width; for example, a width of 4 sends indices 0 to 3
            // to row 0 and 4 to 7 to row 1.
            int listIndex = i / params.getNumOfElementsInTaskRow();

            // Same append rule as for events: ascending cell order, empty cells skipped,
            // duplicates kept.
            params.getTaskElementsOrder().getOrCreateList(listIndex).add(elementOrder);
        }
    }

    /**
     * Collapsed event order: only five cells are stored, so the grid needs at least 5 slots, and
     * every slot past index 4 stays empty.
     */
    private static void initializeCollapsedEventElementsOrder(LayoutAttributes params,
                                                        SharedPreferences sharedPrefs, Context context)
    {
        Resources resources = context.getResources();
        LayoutAttributes.s_NO_ELEMENT = resources.getInteger(R.integer.part_order_no_part_default);
        // Uses the same event row width and row count getters as the expanded path, read from the
        // collapsed LayoutAttributes.
        Integer[] elementsOrdered = new Integer[params.getNumOfElementsInEventRow()* params.getMaxNumberOfRowsForEvent()];
        Arrays.fill(elementsOrdered, LayoutAttributes.s_NO_ELEMENT);

        // All five cells default to collapsed_event_element_order_cell_*_default resources; none
        // defaults to the empty marker here.
        elementsOrdered[0] = sharedPrefs.getInt
                (context.getString(R.string.collapsed_event_element_order_cell_one_key),
                        resources.getInteger(R.integer.collapsed_event_element_order_cell_one_default));
        elementsOrdered[1] = sharedPrefs.getInt
                (context.getString(R.string.collapsed_event_element_order_cell_two_key),
                        resources.getInteger(R.integer.collapsed_event_element_order_cell_two_default));
        elementsOrdered[2] = sharedPrefs.getInt
                (context.getString(R.string.collapsed_event_element_order_cell_three_key),
                        resources.getInteger(R.integer.collapsed_event_element_order_cell_three_default));
        elementsOrdered[3] = sharedPrefs.getInt
                (context.getString(R.string.collapsed_event_element_order_cell_four_key),
                        resources.getInteger(R.integer.collapsed_event_element_order_cell_four_default));
        elementsOrdered[4] = sharedPrefs.getInt
                (context.getString(R.string.collapsed_event_element_order_cell_five_key),
                        resources.getInteger(R.integer.collapsed_event_element_order_cell_five_default));

        // Clears first, so the five stored cells fully define the collapsed event rows.
        params.getEventElementsOrder().clear();

        for (int i = 0; i < elementsOrdered.length; i++)
        {
            int elementOrder = elementsOrdered[i];
            if(elementOrder == LayoutAttributes.s_NO_ELEMENT) continue;

            // With a width of 5, all five cells land in row 0, since i / 5 = 0. A smaller width
            // spreads them over more rows; a width of 3 puts indices 3 and 4 in row 1.
            int listIndex = i / params.getNumOfElementsInEventRow();

            params.getEventElementsOrder().getOrCreateList(listIndex).add(elementOrder);
        }
    }

    /**
     * Collapsed task order: four stored cells, each with its own
     * collapsed_task_element_order_cell_*_default, laid out by the task row width.
     */
    private static void initializeCollapsedTaskElementsOrder(LayoutAttributes params,
                                                      SharedPreferences sharedPrefs, Context context)
    {
        Resources resources = context.getResources();
        LayoutAttributes.s_NO_ELEMENT = resources.getInteger(R.integer.part_order_no_part_default);
        // The grid is the task row width times the event row count. The four writes need at least
        // 4 slots, and the rest stay empty.
        Integer[] elementsOrdered = new Integer[params.getNumOfElementsInTaskRow()* params.getMaxNumberOfRowsForEvent()];
        Arrays.fill(elementsOrdered, LayoutAttributes.s_NO_ELEMENT);

        elementsOrdered[0] = sharedPrefs.getInt
                (context.getString(R.string.collapsed_task_element_order_cell_one_key),
                        resources.getInteger(R.integer.collapsed_task_element_order_cell_one_default));
        elementsOrdered[1] = sharedPrefs.getInt
                (context.getString(R.string.collapsed_task_element_order_cell_two_key),
                        resources.getInteger(R.integer.collapsed_task_element_order_cell_two_default));
        elementsOrdered[2] = sharedPrefs.getInt
                (context.getString(R.string.collapsed_task_element_order_cell_three_key),
                        resources.getInteger(R.integer.collapsed_task_element_order_cell_three_default));
        elementsOrdered[3] = sharedPrefs.getInt
                (context.getString(R.string.collapsed_task_element_order_cell_four_key),
                        resources.getInteger(R.integer.collapsed_task_element_order_cell_four_default));

        // Clears existing task rows before rebuilding them.
        params.getTaskElementsOrder().clear();

        for (int i = 0; i < elementsOrdered.length; i++)
        {
            int elementOrder = elementsOrdered[i];
            if(elementOrder == LayoutAttributes.s_NO_ELEMENT) continue;

            // The row index is i divided by the task row width; for example, a width of 4 puts all
            // four cells in row 0.
            int listIndex = i / params.getNumOfElementsInTaskRow();

            // Non-empty cells are appended in ascending order, and duplicates are kept.
            params.getTaskElementsOrder().getOrCreateList(listIndex).add(elementOrder);
        }
    }
    //endregion

}
