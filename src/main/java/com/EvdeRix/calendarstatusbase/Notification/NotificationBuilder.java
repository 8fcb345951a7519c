package com.EvdeRix.calendarstatusbase.Notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.EvdeRix.calendarstatusbase.Containers.DatedItemAttr;
import com.EvdeRix.calendarstatusbase.Containers.DatedTaskAttr;
import com.EvdeRix.calendarstatusbase.Containers.Debugger;
import com.EvdeRix.calendarstatusbase.Containers.EventAttr;
import com.EvdeRix.calendarstatusbase.Containers.ItemAttr;
import com.EvdeRix.calendarstatusbase.Containers.LayoutAttributes;
import com.EvdeRix.calendarstatusbase.Containers.LayoutBuildManager;
import com.EvdeRix.calendarstatusbase.Containers.LayoutElementsAttributes;
import com.EvdeRix.calendarstatusbase.Containers.RemoteViewPack;
import com.EvdeRix.calendarstatusbase.Containers.SharedAttributes;
import com.EvdeRix.calendarstatusbase.Containers.UndatedTaskAttr;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.LayoutsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Builds the notification layouts using the {@link NotificationCompat.Builder}
 */
class NotificationBuilder {

    /**
     * Log tag, the fully qualified class name.
     */
    private static String TAG = NotificationBuilder.class.getName();
    private List<EventAttr> mEventsList;
    private List<DatedTaskAttr> mDatedTasksList;
    private List<UndatedTaskAttr> mUndatedTasksList;
    private LayoutAttributes mCollapsed;
    private LayoutAttributes mExpanded;
    private SharedAttributes mSharedAttributes;
    private boolean mIsDataCollection;
    private Context mContext;

    /**
     * Contains number of items today, used to determine no. of events pending today
     */
    private int mItemsToday = 0;

    /**
     * Contains number of tasks today, used to determine no. of events and tasks pending today
     */
    private int mTasksToday = 0;

    /**
     * Contains filtered items to show in the collapsed and expanded layouts
     * **/
    private class ItemsLists{
        /**
         * All four lists stay null until getFilteredLists fills them, so the size getters below
         * must not run before that.
         */
        List<ItemAttr> collapsedUndatedItems = null;
        List<DatedItemAttr> collapsedDatedItems = null;
        List<ItemAttr> expandedUndatedItems = null;
        List<DatedItemAttr> expandedDatedItems = null;

        int getTotalItemsInCollapsed(){
            return collapsedUndatedItems.size() + collapsedDatedItems.size();
        }

        int getTotalItemsInExpanded(){
            return expandedUndatedItems.size() + expandedDatedItems.size();
        }
    }

    NotificationBuilder(List<EventAttr> eventsAttrs, List<DatedTaskAttr> datedTaskAttrs,List<UndatedTaskAttr>  undatedTaskAttrs,
                        LayoutAttributes collapsedLayoutAttributes, LayoutAttributes expandedLayoutAttributes,
                        SharedAttributes sharedAttributes, boolean isDataCollection,Context context) {

        mEventsList = eventsAttrs;
        mDatedTasksList = datedTaskAttrs;
        mUndatedTasksList = undatedTaskAttrs;
        mCollapsed = collapsedLayoutAttributes;
        mExpanded = expandedLayoutAttributes;
        mSharedAttributes = sharedAttributes;
        mContext = context;
        mIsDataCollection = isDataCollection;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setVisibility(NotificationCompat.Builder notificationBuilder) {
        // Lock screen visibility was added in Lollipop, so older versions keep the builder's
        // default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            //can't change channel programmatically (visibility is determined by set lock screen preference in notification channel)
            return;
        }

        // Hiding wins over showing details when both preferences are set.
        if (mSharedAttributes.mHideNotificationOnLockscreen) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        } else if (mSharedAttributes.mShowDetailsOnSecuredLockscreen) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        } else {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        }
    }

    /**
     * Tries to found and return next event starting today
     * Only events starting after current time will be searched
     * Note that all-day events are ignored (even if they start in future and are today)
     *
     * @return next event starting today
     * or null if it can't be found
     * **/
    private EventAttr getNextEventToday(){
        if(mEventsList.isEmpty()){
            return null;
        }

        // The count is filled by the collapsed pass of filterEvents, so this only short-circuits
        // after filtering has run.
        if(mItemsToday == 0){
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();

        int todayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        // Relies on the list being in start order: the first future timed event decides, and
        // anything after it is never checked.
        for(EventAttr eventAttr:mEventsList){
            if(eventAttr.isAllDay()){
                continue;
            }

            if(eventAttr.getStartDate().after(today)){
                calendar.setTime(eventAttr.getStartDate());

                // Only the day of year is compared, so this ends the search as soon as the
                // earliest upcoming event falls on another day.
                if(calendar.get(Calendar.DAY_OF_YEAR) != todayDayOfYear){
                    //the next event starts in a whole different day
                    return null;
                }
                return eventAttr;
            }
        }

        return null;
    }

    private Notification buildPublicVersionNotification() {
        String contentText = null;
        Resources resources = mContext.getResources();
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean tasksEnabledDefault = resources.getBoolean(R.bool.tasks_enabled_default);
        // Reads the tasks switch straight from preferences rather than
        // mSharedAttributes.mTasksEnabled, so the public text may mention tasks even when the
        // layouts filtered them out.
        boolean tasksEnabled = defPrefs.getBoolean(mContext.getString(R.string.tasks_enabled_key),tasksEnabledDefault);

        if (tasksEnabled) {
            // Counts come from filtering, e.g. 3 events and 0 tasks today still use the combined
            // "pending" text.
            if (mItemsToday == 0 && mTasksToday == 0) {
                contentText = getString(R.string.no_events_or_tasks_pending_today);
            } else {
                contentText = resources.getString(R.string.events_and_tasks_pending_today_title,mItemsToday,mTasksToday);
            }
        } else {
            if (mItemsToday == 0) {
                contentText = resources.getString(R.string.no_events_today);
            }else if(!mEventsList.isEmpty()){
                //there list isn't empty and contains today events (otherwise -> previous if)
                //find the next event today (should be first), withing events list
                EventAttr nextEventToday = getNextEventToday();

                if(nextEventToday != null) {
                    //found next event starting today
                    String time = mSharedAttributes.getTimeFormat().format(nextEventToday.getStartDate());
                    contentText = resources.getString(R.string.events_today_next_starts_at, mItemsToday, time);
                }else{
                    //didn't found any today events, while previous if would trigger incase there were absolutely no items today
                    Logger.i(TAG,"mItemsToday is "+mItemsToday + " and eventsList contains "+ mEventsList.size()+" but didn't find any " +
                            "events starting today (that not already started), might be if all events today are allDay," +
                            "showing default text on public notification");
                }
            }

            // Fallback when today's events exist but none is a timed event still to start, e.g.
            // all of them are all-day or already started.
            if(contentText == null){
                contentText = resources.getString(R.string.events_pending_today_title, mItemsToday);
            }

        }

        String contentTitle = getString(R.string.string_calendar_status);

        //@formatter:off
        NotificationCompat.Builder builder = getBuilder()
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(mSharedAttributes.getNotificationClickIntent(mContext))
                .setPriority(mSharedAttributes.getPriority())
                .setCategory(getCategory())
                .setOnlyAlertOnce(true)
                .setSmallIcon(mSharedAttributes.getIcon(mContext,mItemsToday, mTasksToday))
                .setLargeIcon(getLargeIcon());
        //@formatter:on

        return builder.build();
    }

    /**
     * @return notification large icon bitmap
     */
    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
    }

    /**
     * @param stringResourceId string resource ID
     * @return string from resource ID
     */
    private String getString(int stringResourceId) {
        return mContext.getString(stringResourceId);
    }

    /**
     * Builds new notification using the given attributes
     *
     * @return notification built with the given attributes
     * or null if there are {@link SharedAttributes#mHideEmptyNotification}
     * set to true and there are no event in both collapsed and expanded notification layouts
     * */
    public Notification build() {
        // One instance should build only once: mItemsToday and mTasksToday are only ever added to,
        // so a second build() would double the counts shown in the icon and public text.
        Logger.d(TAG, "build()", mIsDataCollection);

        //string builder builds string based on the build flow (which can be verified when logs are exported)
        Debugger collapsedStringBuilder = new Debugger(mIsDataCollection);
        Debugger expandedStringBuilder = new Debugger(mIsDataCollection);
        debugPrintSharedAttributes(mSharedAttributes);

        NotificationCompat.Builder notificationBuilder;
        boolean addedNotification = false;

        ItemsLists itemsLists = new ItemsLists();
        // Must run before anything reads mItemsToday or mTasksToday (icon, public version),
        // because the counts are gathered during filtering.
        getFilteredLists(itemsLists,collapsedStringBuilder, expandedStringBuilder);

        // The collapsed layout decides between the item view and the fallback "no events" builder;
        // the expanded view may still be attached to either.
        if (itemsLists.getTotalItemsInCollapsed() > 0) {
            notificationBuilder = getBuilder()
                    // ongoing, can't be dismissed by the user
                    .setOngoing(true)
                    .setContentIntent(mSharedAttributes.getNotificationClickIntent(mContext))
                    .setPriority(mSharedAttributes.getPriority())
                    .setWhen(mSharedAttributes.getWhen())
                    .setCategory(getCategory())
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(mSharedAttributes.getIcon(mContext,mItemsToday, mTasksToday))
                    .setContent(getMultiLineView(itemsLists.collapsedUndatedItems,itemsLists.collapsedDatedItems,
                            mCollapsed,collapsedStringBuilder));

            Logger.d(TAG, "Added collapsed notification to builder", mIsDataCollection);
            addedNotification = true;

        } else {
            Logger.d(TAG, "No events in collapsed, building 'no events' notification", mIsDataCollection);
            String logMsg = "Building 'no events' notification";
            collapsedStringBuilder.append(logMsg);
            expandedStringBuilder.append(logMsg);
            // This builder has a title and text of its own, so it still shows something if no
            // expanded view is added below.
            notificationBuilder = buildNoEventsNotification();
        }

        boolean showExpanded = mSharedAttributes.mShowExpandedNotification;
        int numItemsInExpanded = itemsLists.getTotalItemsInExpanded();
        // An expanded view is attached only when enabled and non-empty; otherwise the system shows
        // the collapsed content alone.
        if (showExpanded && (numItemsInExpanded > 0)) {

            notificationBuilder.setCustomBigContentView(
                    getMultiLineView(itemsLists.expandedUndatedItems,
                            itemsLists.expandedDatedItems,mExpanded,expandedStringBuilder));

            Logger.d(TAG, "Added expanded notification to builder", mIsDataCollection);
            addedNotification = true;

        } else {
            String logStr = "Didn't add expanded notification to builder, showExpanded=" + showExpanded + ", numItemsInExpanded=" + numItemsInExpanded;
            Logger.d(TAG, logStr, mIsDataCollection);
            expandedStringBuilder.append(logStr);
        }

        if (mIsDataCollection) {
            //write both collapsed and expanded string builders into external files
            collapsedStringBuilder.writeToFile(mCollapsed.name());
            expandedStringBuilder.writeToFile(mExpanded.name());
        }

        // Visibility and public version are set after the content so they apply to whichever
        // builder was chosen above.
        setVisibility(notificationBuilder);
        try {
            // The public version is what secured lock screens show when visibility is private.
            notificationBuilder.setPublicVersion(buildPublicVersionNotification());
            Logger.d(TAG, "Built public version notification", mIsDataCollection);
        } catch (Exception e) {
            //failing to build the public version doesn't stop the main notification
            Logger.f(TAG,"Exception while building public version notification: "+e.toString());
        }

        // Null means "no notification" only when neither layout got items and the hide-empty
        // preference is on; callers must handle null.
        if(!addedNotification && mSharedAttributes.mHideEmptyNotification){
            Logger.d(TAG,"No items and selected to hide empty notification",mIsDataCollection);
            return null;
        }

        Logger.d(TAG, "Calling notificationBuilder.build()", mIsDataCollection);
        return notificationBuilder.build();
    }

    /**
     * Returns notification builder
     * Notification channel used for sdk 26+
     * @return notification builder
     */
    private NotificationCompat.Builder getBuilder() {
        // Before Android O there are no notification channels, so a plain builder is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new NotificationCompat.Builder(mContext);
        }
        NotificationChannelHelper notificationChannelHelper = NotificationChannelHelper.getInstance(mContext);
        // From O on, the builder comes from the channel helper, and the channel controls lock
        // screen visibility and icon behaviour.
        return notificationChannelHelper.getBuilder(mContext,mSharedAttributes.shouldShowIcon());
    }

    /**
     * Merges the dated items from {@code datedLists} into one list
     * @param datedLists list with dated items lists
     * @return list with all the items sorted by date for lists passed
     * */
    private List<DatedItemAttr> mergeDatedLists(List<List<DatedItemAttr>> datedLists){
        // A new list is built, so sorting never reorders the caller's lists.
        List<DatedItemAttr> mergedList = new ArrayList<>();

        for (List<DatedItemAttr> list:datedLists) {
            mergedList.addAll(list);
        }

        //sort the merged lists
        Collections.sort(mergedList);
        return mergedList;
    }

    /**
     *
     * @param itemsLists items lists to populate
     * @param collapsedStringBuilder debugger for the collapsed layout
     * @param expandedStringBuilder debugger for the expanded layout
     */
    private void getFilteredLists(ItemsLists itemsLists,Debugger collapsedStringBuilder,Debugger expandedStringBuilder) {

        // Only the collapsed calls pass countToday=true, so today's events and tasks are counted
        // exactly once per build.
        List<DatedItemAttr> collapsedEvents = filterEvents(mCollapsed, collapsedStringBuilder, true);
        List<DatedItemAttr> collapsedTasks = filterDatedTasks(mCollapsed, collapsedStringBuilder, true);
        List<ItemAttr> collapsedUndatedTasks = filterUndatedTasks(mCollapsed, collapsedStringBuilder);

        List<DatedItemAttr> expandedEvents = filterEvents(mExpanded, expandedStringBuilder, false);
        List<DatedItemAttr> expandedTasks = filterDatedTasks(mExpanded, expandedStringBuilder, false);
        List<ItemAttr> expandedUndatedTasks = filterUndatedTasks(mExpanded, expandedStringBuilder);

        // Tasks are added before events, which makes equal-dated tasks sort ahead of events.
        List<List<DatedItemAttr>> collapsedDatedLists = new ArrayList<>();
        collapsedDatedLists.add(collapsedTasks);
        collapsedDatedLists.add(collapsedEvents);
        List<DatedItemAttr> collapsedDatedItems = mergeDatedLists(collapsedDatedLists);

        itemsLists.collapsedUndatedItems = collapsedUndatedTasks;
        itemsLists.collapsedDatedItems = collapsedDatedItems;

        collapsedStringBuilder.append("Num of items after filtering (inc. tasks): \t" +
                itemsLists.getTotalItemsInCollapsed());
        collapsedStringBuilder.append("Num of undated items after filtering (inc. tasks): \t" +
                itemsLists.collapsedUndatedItems.size());


        List<List<DatedItemAttr>> expandedDatedLists = new ArrayList<>();
        expandedDatedLists.add(expandedTasks);
        expandedDatedLists.add(expandedEvents);
        List<DatedItemAttr> expandedDatedItems = mergeDatedLists(expandedDatedLists);

        itemsLists.expandedUndatedItems = expandedUndatedTasks;
        itemsLists.expandedDatedItems = expandedDatedItems;
        expandedStringBuilder.append("Num of items after filtering (inc. tasks):         \t" +
                itemsLists.getTotalItemsInExpanded());
        expandedStringBuilder.append("Num of undated items after filtering (inc. tasks): \t" +
                itemsLists.expandedUndatedItems.size());

        // Logged here because mItemsToday is final only after the collapsed filterEvents call
        // above.
        collapsedStringBuilder.append("Num of events today: \t\t" + mItemsToday + "\n");
        expandedStringBuilder.append("Num of events today: \t\t" + mItemsToday + "\n");
    }

    private NotificationCompat.Builder buildNoEventsNotification() {

        return getBuilder()
                // ongoing, can't be dismissed by the user
                .setOngoing(true)
                .setContentTitle(getString(R.string.string_calendar_status))
                .setContentText(getString(R.string.no_events_or_tasks_found))
                .setContentIntent(mSharedAttributes.getNotificationClickIntent(mContext))
                .setCategory(getCategory())
                .setOnlyAlertOnce(true)
                .setSmallIcon(mSharedAttributes.getIcon(mContext,mItemsToday, mTasksToday))
                .setLargeIcon(getLargeIcon());
    }

    /**
     * Builds the given layout into into {@link RemoteViews} object
     *
     * @param undatedItemsList undated (tasks) items list to display within layout
     * @param items list of items to display within layout
     * @param layoutAttributes LayoutAttrs to build view according to
     * @param debugger string builder to append data to (debugging)
     * @return {@link RemoteViews} object built
     */
    private RemoteViews getMultiLineView(List<ItemAttr> undatedItemsList,List<DatedItemAttr> items, LayoutAttributes layoutAttributes,Debugger debugger) {

        RemoteViewPack view = LayoutsManager.getNewRootRemoteView(mContext);
        // The root view is reset before filling so no earlier content carries over.
        view.reset();

        int backGroundColor = mSharedAttributes.getBackgroundColor();

        view.setInt("setBackgroundColor",backGroundColor);

        Calendar calendar = Calendar.getInstance();
        //used for current day & current year, the attribute defines what current day/year is
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);

        Integer maxHeight = layoutAttributes.getMaxHeight();
        Integer minHeight = layoutAttributes.getMinHeight();

        LayoutBuildManager heightManager = new LayoutBuildManager(maxHeight,minHeight);

        debugPrintLayoutConfiguration(layoutAttributes, debugger);

        //adds upper padding (empty spacing), and accumulates the its height
        ItemAttr.appendUpperSpacer(view,heightManager,layoutAttributes,debugger,mContext);

        //how many undated items were added
        int numOfUndatedUpdated = 0;

        //add undated items first, they have attributes regardless to date related ones
        while (numOfUndatedUpdated < undatedItemsList.size() &&
                heightManager.enoughSpaceForAnotherItem() &&
                layoutAttributes.getNumOfItemsToShow() > 0) {

            LayoutElementsAttributes layoutElementsAttributes =
                    new LayoutElementsAttributes(layoutAttributes, currentDay,currentYear,null);
            ItemAttr attr = undatedItemsList.get(numOfUndatedUpdated);
            attr.appendToView(layoutElementsAttributes,mSharedAttributes,view,layoutAttributes, debugger,heightManager,mContext);
            numOfUndatedUpdated++;

            //adds separator after the item
            attr.appendSeparator(layoutAttributes,layoutElementsAttributes,view,debugger,heightManager,mContext);
            debugger.append("Height so far " + heightManager.getAccumulated());
        }


        int numOfItemsInList = 0;
        // Undated items use up the shared item budget, e.g. with 5 items to show and 2 undated
        // drawn, at most 3 dated items follow.
        int numOfItemsUpdated = numOfUndatedUpdated;
        boolean hasHeader = false;

        while (numOfItemsInList < items.size() &&
                heightManager.enoughSpaceForAnotherItem() &&
                numOfItemsUpdated < layoutAttributes.getNumOfItemsToShow()) {

            //get next item
            DatedItemAttr item = items.get(numOfItemsInList);

            LayoutElementsAttributes layoutElementsAttributes =
                    new LayoutElementsAttributes(layoutAttributes, currentDay,currentYear,item.getStartDate());

            // Without merging, every item is drawn directly. With merging, an item is drawn only
            // if it shares the day of the last used date header.
            if (!layoutAttributes.isMergeSameDayEvents() || heightManager.isSameDayAsLastUsed(item.getStartDate())) {

                // A separator goes between consecutive items, never before the first. When
                // merging, the date header below carries the separator instead.
                if (hasHeader && !layoutAttributes.isMergeSameDayEvents()) {
                    item.appendSeparator(layoutAttributes,layoutElementsAttributes,view,debugger,heightManager,mContext);
                }

                //append item and update height manager
                item.appendToView(layoutElementsAttributes,mSharedAttributes,view,layoutAttributes, debugger,heightManager,mContext);

                numOfItemsInList++;
                numOfItemsUpdated++;
                debugger.append("Height so far " + heightManager.getAccumulated());
                hasHeader = true;
            } else if (heightManager.enoughSpaceForEventAndMergedDate()) {
                //is merging same day events, event isn't in same day as last used,
                //and has enough space for the date view

                if (hasHeader) {
                    item.appendSeparator(layoutAttributes,layoutElementsAttributes,view,debugger,heightManager,mContext);
                }

                //might occur the first event is in different date than current
                item.appendMergedDate(layoutElementsAttributes,mSharedAttributes,layoutAttributes,
                        view,debugger,heightManager,mContext);

                debugger.append("Height so far " + heightManager.getAccumulated());
                // Cleared so the first item under a new header gets no separator between it and
                // the header.
                hasHeader = false;
            }else{
                //is merging same day events, event isn't in same day as last used,
                //and doesn't have enough space for the date view
                int heightBefore = heightManager.getAccumulated();
                heightManager.accumulateMergedDateHeight();
                // Before any date header is drawn its height is 0: nothing would change and the
                // same item would be tried again forever, so the layout counts as full.
                if (heightManager.getAccumulated() == heightBefore) {
                    break;
                }
            }
        }

        debugger.append("Added " + numOfItemsUpdated + " items");
        debugger.append(numOfItemsInList + " dated & " + numOfUndatedUpdated + " undated items");

        // Several stop reasons can be logged together, since they are checked independently.
        if (numOfItemsUpdated >= layoutAttributes.getNumOfItemsToShow()) {
            debugger.append("Stopped since reached num of items to show");
        }

        if (numOfItemsInList >= items.size()) {
            debugger.append("Stopped there are no more items in list");
        }

        if (!heightManager.enoughSpaceForAnotherItem()) {
            debugger.append("Stopped since layout height limit was reached");
        }

        debugger.append("View height before fillers: " + heightManager.getAccumulated() + " out of:" + heightManager.getMaxHeight());

        boolean addBottomSpacer = layoutAttributes.addBottomSpacer();
        if(addBottomSpacer){
            ItemAttr.appendSpacer(view,debugger,layoutAttributes.getSpacerHeight(),mContext);
        }

        //fill in empty space incase the accumulated height didn't reach min height
        while (!heightManager.isMinHeightAchieved()) {
            int mergeHeight = ItemAttr.appendFiller(view,heightManager,debugger,mContext);
            heightManager.accumulate(mergeHeight);
        }

        debugger.append("\t view height after fillers: " + heightManager.getAccumulated() + " out of:" + heightManager.getMaxHeight());
        return view;
    }

    /**
     * Filters list of events, filtering via
     * - attendance status
     * - all day
     * - access level
     * - max num of items
     * if {@code countToday} is set, counts events happening today
     * regardless of max num of items
     * and updates {@link #mItemsToday}
     *
     * @param layoutAttributes layout attributes to build layout according to
     * @param debugger string builder to append data to (debugging)
     * @param countToday whether should count events happening today while filtering
     * @return list of filtered events
     */
    private List<DatedItemAttr> filterEvents(LayoutAttributes layoutAttributes, Debugger debugger, boolean countToday) {

        // A null events list yields an empty result and leaves mItemsToday unchanged.
        if (mEventsList == null) {
            return new ArrayList<>();
        }

        List<DatedItemAttr> filteredEventsAttrs = new ArrayList<>();

        debugger.append("Filtering events.");
        debugger.append("\t Num of events before filter : " + mEventsList.size());
        debugger.append("\t Show all day : " + layoutAttributes.getShowAlldayEvents());
        debugger.append("\t Selected num of events to show: " + layoutAttributes.getNumOfItemsToShow());

        int i = 0;

        // Counting ignores layout options such as all-day or item limits, applying only attendance
        // and access checks.
        if (countToday) {
            Calendar calendar = Calendar.getInstance();

            Date currentDate = calendar.getTime();
            boolean hasMoreEvents = true;

            //count amount of events today regardless of layouts properties (with respect to attendance status & access level)
            while (hasMoreEvents && i < mEventsList.size()) {
                // Assumes events are in start order, with today's first: the first counted event
                // that is not today ends the count. For example today A, today B declined,
                // tomorrow C, today D gives 1, since B is skipped and C stops the loop.
                EventAttr event = mEventsList.get(i++);

                if (event.isAttendanceStatusChecked(mSharedAttributes) && event.isAccessLevelChecked(mSharedAttributes)) {
                    hasMoreEvents = event.isHappensInDay(currentDate);
                    mItemsToday += hasMoreEvents ? 1 : 0;
                }
            }
        }

        i = 0;
        int numOfAllDayFiltered = 0;
        int numOfAttendanceStatusCancelledFiltered = 0;
        int numOfInvalidAccessLevelFiltered = 0;
        int numOfItemsToShow = layoutAttributes.getNumOfItemsToShow();
        EventAttr event;

        // Scanning stops once the limit is reached, so the filtered-out counters below cover only
        // the events actually scanned.
        while (i < mEventsList.size() && filteredEventsAttrs.size() < numOfItemsToShow) {
            event = mEventsList.get(i++);

            // Each event is counted under the first check it fails only, in the order all-day,
            // attendance, access.
            if(!layoutAttributes.getShowAlldayEvents() && event.isAllDay()) {
                numOfAllDayFiltered++;
            } else if(!event.isAttendanceStatusChecked(mSharedAttributes)){
                numOfAttendanceStatusCancelledFiltered++;
            } else if(!event.isAccessLevelChecked(mSharedAttributes)){
                numOfInvalidAccessLevelFiltered++;
            }else {
                filteredEventsAttrs.add(event);
            }
        }
        debugger.append("\t Performed " + i + " iterations.");
        debugger.append("\t Filtered out " + numOfAllDayFiltered + " all day events.");
        debugger.append("\t Filtered out " + numOfAttendanceStatusCancelledFiltered + " non-checked attendance events.");
        debugger.append("\t Filtered out " + numOfInvalidAccessLevelFiltered + " non-checked access level events.");
        debugger.append("\t Num of events after filter : " + filteredEventsAttrs.size());
        debugger.append("\n");

        return filteredEventsAttrs;
    }

    /**
     * Filters the task list provided, filters
     * - empty title tasks
     * - completed tasks
     * - whether should add dated tasks to current in {@link SharedAttributes#mTasksEnabled} layout
     * - whether dated tasks can be included in {@link LayoutAttributes#isShowDatedTasks()}
     * - whether overdue tasks can be included in {@link LayoutAttributes#isShowOverdueTasks()}
     * - whether completed tasks can be included in {@link LayoutAttributes#isShowCompletedTasks()}
     *
     * @param layoutAttributes layout attributes to build layout according to
     * @param debugger         string builders to append filtered data to, used in debugging style
     * @param countToday       whether should count tasks happening today while filtering
     * @return List of {@link DatedTaskAttr} according to which can be shown in the current layout,
     * number of tasks is either equal or less to {@link LayoutAttributes#getNumOfItemsToShow()}
     */
    private List<DatedItemAttr> filterDatedTasks(LayoutAttributes layoutAttributes, Debugger debugger, boolean countToday) {

        List<DatedItemAttr> filteredTasksAttrs = new ArrayList<>();

        // A null tasks list yields an empty result and leaves mTasksToday unchanged.
        if (mDatedTasksList == null) {
            return filteredTasksAttrs;
        }

        int numOfItems = layoutAttributes.getNumOfItemsToShow();

        debugger.append("Filtering dated tasks.");
        debugger.append("\t Num of items to show : " + numOfItems);
        debugger.append("\t Num of dated tasks before filter : " + mDatedTasksList.size());
        debugger.append("\t Tasks enabled :     " + mSharedAttributes.mTasksEnabled);
        debugger.append("\t Show dated :        " + layoutAttributes.isShowDatedTasks());
        debugger.append("\t Show completed :    " + layoutAttributes.isShowCompletedTasks());
        debugger.append("\t Show overdue :      " + layoutAttributes.isShowOverdueTasks());

        // When tasks are disabled or dated tasks are hidden, this returns before counting, so
        // mTasksToday stays 0 for icon and public text.
        if (!mSharedAttributes.mTasksEnabled) {
            debugger.append("\t Tasks disabled, no undated tasks will be added");
            return filteredTasksAttrs;
        }

        if (!layoutAttributes.isShowDatedTasks()) {
            debugger.append("\t Show dated tasks is off, no undated tasks will be added");
            return filteredTasksAttrs;
        }

        if (countToday) {
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();

            // The count covers every dated task happening today, including completed and
            // empty-title ones that the loop below drops.
            for (DatedTaskAttr task : mDatedTasksList) {
                mTasksToday += task.isHappensInDay(currentDate) ? 1 : 0;
            }
            debugger.append("\t Dated tasks today : " + mTasksToday);
        }

        int numEmptyTitleFiltered = 0;
        int numOfOverdueFiltered = 0;
        int numOfCompletedFiltered = 0;

        for (DatedTaskAttr task : mDatedTasksList) {

            // Empty titles are dropped first, so a task that is both empty and completed counts
            // only as empty.
            if (task.getTitle().isEmpty()) {
                numEmptyTitleFiltered++;
                continue;
            }

            // Overdue is checked before completed, so a task that is both counts as overdue.
            if (!layoutAttributes.isShowOverdueTasks() && task.isOverdue()) {
                numOfOverdueFiltered++;
                continue;
            }

            if (!layoutAttributes.isShowCompletedTasks() && task.isCompleted()) {
                numOfCompletedFiltered++;
                continue;
            }

            filteredTasksAttrs.add(task);
            // The cap comes from the layout's shared item count; undated tasks use their own cap.
            if (filteredTasksAttrs.size() == numOfItems) {
                break;
            }
        }

        debugger.append("\t Filtered out " + numEmptyTitleFiltered + " empty title tasks.");
        debugger.append("\t Filtered out " + numOfOverdueFiltered + " overdue tasks.");
        debugger.append("\t Filtered out " + numOfCompletedFiltered + " completed tasks");
        debugger.append("\t Num of dated tasks after filter : " + filteredTasksAttrs.size());
        debugger.append("\n");
        return filteredTasksAttrs;
    }

    /**
    * Filters the task list provided, filters
    * - empty title tasks
    * - completed tasks
    * - whether should add undated tasks to current in {@link SharedAttributes#mTasksEnabled} layout
    * - whether undated tasks can be included in {@link LayoutAttributes#isShowUndatedTasks()}
    * - whether completed tasks can be included in {@link LayoutAttributes#isShowCompletedTasks()}
    *
    * @param layoutAttributes layout attributes to build layout according to
    * @param debugger     string builders to append filtered data to, used in debugging style
    * @return List of {@link UndatedTaskAttr} according to which can be shown in the current layout,
    * number of tasks is either equal or less to {@link LayoutAttributes#getNumOfUndatedTasksToShow()}
    */
    private List<ItemAttr> filterUndatedTasks(LayoutAttributes layoutAttributes, Debugger debugger) {
        List<ItemAttr> filteredTasksAttrs = new ArrayList<>();

        if (mUndatedTasksList == null) {
            return filteredTasksAttrs;
        }

        // Undated tasks have their own limit, separate from the layout's dated item count.
        int numOfItems = layoutAttributes.getNumOfUndatedTasksToShow();

        debugger.append("Filtering undated tasks.");
        debugger.append("\t Num of undated tasks before filter : " + mUndatedTasksList.size());
        debugger.append("\t Tasks enabled : " + mSharedAttributes.mTasksEnabled);
        debugger.append("\t Num of items to show : " + numOfItems);
        debugger.append("\t Show undated : " + layoutAttributes.isShowUndatedTasks());
        debugger.append("\t Show completed : " + layoutAttributes.isShowCompletedTasks());

        if (!mSharedAttributes.mTasksEnabled) {
            debugger.append("\t Tasks disabled, no undated tasks will be added");
            return filteredTasksAttrs;
        }

        if (!layoutAttributes.isShowUndatedTasks()) {
            debugger.append("\t Show undated tasks is off, no undated tasks will be added");
            return filteredTasksAttrs;
        }

        int numEmptyTitleFiltered = 0;
        int numOfCompletedFiltered = 0;

        // Unlike dated tasks, undated ones have no overdue check and are not counted toward
        // mTasksToday.
        for(UndatedTaskAttr task:mUndatedTasksList) {

            if (task.getTitle().isEmpty()) {
                numEmptyTitleFiltered++;
                continue;
            }

            if (!layoutAttributes.isShowCompletedTasks() && task.isCompleted()) {
                numOfCompletedFiltered++;
                continue;
            }

            if (filteredTasksAttrs.size() == numOfItems) {
                break;
            }
            filteredTasksAttrs.add(task);
        }

        debugger.append("\t Filtered out " + numEmptyTitleFiltered + " empty title tasks");
        debugger.append("\t Filtered out " + numOfCompletedFiltered + " completed tasks");
        debugger.append("\t Num of undated tasks after filter : " + filteredTasksAttrs.size());
        debugger.append("\n");
        return filteredTasksAttrs;
    }

    private void debugPrintSharedAttributes(SharedAttributes sharedAttributes) {
        Logger.d(TAG, "Tasks enabled : " + sharedAttributes.mTasksEnabled, mIsDataCollection);
    }

    /**
     * Formats and appends the layouts attribute into {@code debugger}
     *
     * @param layoutAttributes layout attributes to build layout according to
     * @param debugger         string builders to append filtered data to, used in debugging style
     */
    private void debugPrintLayoutConfiguration(LayoutAttributes layoutAttributes, Debugger debugger) {
        debugger.append("Building " + layoutAttributes.name() + "layout.");
        debugger.append("\t merge same day ? \t\t\t" + layoutAttributes.isMergeSameDayEvents());
        debugger.append("\t show Bullet? \t\t\t\t" + layoutAttributes.getShowCalendarBullet());
        debugger.append("\t show separator? \t\t\t" + layoutAttributes.getShowSeparator());
    }

    /**
     * CATEGORY_SERVICE is a compile-time constant inlined into the code, so using it below API 21
     * only passes a string the older system does not read.
     */
    @SuppressLint("InlinedApi")
    private String getCategory() {
        return Notification.CATEGORY_SERVICE;
    }
}
