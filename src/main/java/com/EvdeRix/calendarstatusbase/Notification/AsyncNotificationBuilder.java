/*
 * Builds the ongoing calendar status notification on a background thread from lists of events,
 * dated tasks and undated tasks. getNotification first runs each source through a filter twice,
 * once for the collapsed layout and once for the expanded one. The collapsed pass also fills
 * mItemsToday and mTasksToday, which the small icon and the lock-screen public version read later,
 * so filtering must come before any building. The dated tasks and events are then merged into one
 * sorted list, and getMultiLineView lays out undated rows and then dated rows into RemoteViews
 * within the layout's count and height limits. On the main thread, onPostExecute either starts the
 * report-issue e-mail or hands the result to the service, and then notifies the callback.
 */
package com.EvdeRix.calendarstatusbase.Notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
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
import com.EvdeRix.calendarstatusbase.Data.ReportIssueHelper;
import com.EvdeRix.calendarstatusbase.Interfaces.NotificationBuildInterface;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.LayoutsManager;
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Filters the given events and tasks and builds the notification from them in the background.
 * <br>When done, updates the service notification (or builds the report issue e-mail) and notifies the callback.
 */
class AsyncNotificationBuilder extends AsyncTask<String, String, Notification> {
    static int NOTIFICATION_ID = 4;
    private static String TAG = "com.EvdeRix.calendarstatusbase.Notification.AsyncNotificationBuilder";

    private NotificationBuildInterface mCallback;
    /**
     * Held weakly so that a pending task does not keep the service or the calling activity alive;
     * get() returns null once the referent has been collected.
     */
    private WeakReference<ServiceNotification> mService;
    private WeakReference<Activity> mCallerActivity;
    private List<EventAttr> mEventsList;
    private List<DatedTaskAttr> mDatedTasksList;
    private List<UndatedTaskAttr> mUndatedTasksList;
    private LayoutAttributes mCollapsed;
    private LayoutAttributes mExpanded;
    private SharedAttributes mSharedAttributes;
    /**
     * Counts of today's events and dated tasks. They start at zero for each task instance and are
     * added to only during the collapsed filtering pass, so they are counted once per build.
     */
    private int mItemsToday = 0;
    private int mTasksToday = 0;
    private boolean mIsDebug;
    /**
     * Chooses the branch in onPostExecute: when true the built notification is discarded and the
     * report-issue e-mail is built instead.
     */
    private boolean mIsDataCollection;

    /**
     * Holds the filtered undated and dated items of the collapsed and expanded layouts.
     */
    private class ItemsLists {
        /**
         * All four lists stay null until getFilteredLists assigns them. The two total getters
         * dereference them, so they may only be called after that assignment.
         */
        List<ItemAttr> collapsedUndatedItems = null;
        List<DatedItemAttr> collapsedDatedItems = null;
        List<ItemAttr> expandedUndatedItems = null;
        List<DatedItemAttr> expandedDatedItems = null;

        /**
         * Adds the undated and dated sizes: for example, 2 undated tasks and 3 merged dated items
         * give 5.
         */
        int getTotalItemsInCollapsed() {
            return this.collapsedUndatedItems.size() + this.collapsedDatedItems.size();
        }

        int getTotalItemsInExpanded() {
            return this.expandedUndatedItems.size() + this.expandedDatedItems.size();
        }
    }

    /**
     * Stores the inputs as given; the three lists are kept by reference rather than copied. The
     * service and activity are wrapped in weak references, while the callback is held strongly
     * until the task finishes.
     */
    AsyncNotificationBuilder(List<EventAttr> events,
                             List<DatedTaskAttr> datedTasks,
                             List<UndatedTaskAttr> undatedTasks,
                             ServiceNotification service, LayoutAttributes collapsed, LayoutAttributes expanded, SharedAttributes sharedAttributes,
                             boolean isDebug, boolean isDataCollection,
                             NotificationBuildInterface callback,
                             Activity callerActivity) {
        mEventsList = events;
        mDatedTasksList = datedTasks;
        mUndatedTasksList = undatedTasks;
        mCollapsed = collapsed;
        mExpanded = expanded;
        mSharedAttributes = sharedAttributes;
        mService = new WeakReference<>(service);
        mIsDebug = isDebug;
        mIsDataCollection = isDataCollection;
        mCallback = callback;
        mCallerActivity = new WeakReference<>(callerActivity);
    }

    private ServiceNotification getService() {
        return mService.get();
    }

    @Override
    protected Notification doInBackground(String... params) {
        try {
            return getNotification();
        } catch (Exception e){
            Logger.e(TAG, "Exception while trying to build notification");
            Crashlytics.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Notification notification) {
        super.onPostExecute(notification);
        if (mIsDataCollection){
            ReportIssueHelper.buildReportIssueEmail(mCallerActivity.get());
        } else {
            getService().updateNotification(notification);
        }
        mCallback.onNotificationBuildCompleted();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setVisibility(NotificationCompat.Builder builder) {
        // lock screen visibility is a lollipop feature
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        // not set from O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return;

        if (mSharedAttributes.mHideNotificationOnLockscreen)
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        else if (mSharedAttributes.mShowDetailsOnSecuredLockscreen)
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        else
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
    }

    /**
     * Returns the first timed event in list order that starts after now, provided it falls on
     * today's day of year. If that first future event is on another day, null is returned without
     * looking further. For example, at 14:00 an event at 09:00 is skipped and an event at 16:00
     * today is returned. It also returns null early when the collapsed filtering counted no events
     * today.
     */
    private EventAttr getNextEventToday(){
        if (mEventsList.isEmpty())
            return null;

        if (mItemsToday == 0)
            return null;

        Calendar currentCal = Calendar.getInstance();
        Date now = currentCal.getTime();
        int currentDay = currentCal.get(Calendar.DAY_OF_YEAR);

        for (EventAttr event : mEventsList){
            if (event.isAllDay())
                continue;

            if (event.getStartDate().after(now)){
                Calendar eventCal = Calendar.getInstance();
                eventCal.setTime(event.getStartDate());

                // must happen today
                if (eventCal.get(Calendar.DAY_OF_YEAR) != currentDay)
                    return null;

                return event;
            }
        }
        return null;
    }

    @SuppressLint("InlinedApi")
    private String getCategory() {
        return Notification.CATEGORY_SERVICE;
    }

    /**
     * Builds the reduced notification shown on a secured lock screen in place of the detailed one.
     * The tasks preference is read directly from the default SharedPreferences, not from
     * mSharedAttributes. With tasks enabled, the text gives both counts: 3 events and 2 tasks fill
     * the events-and-tasks string with 3 and 2. Otherwise it gives the event count and the next
     * event's start time, formatted with the shared time format.
     */
    private Notification buildPublicVersionNotification() {
        Resources res = getService().getResources();
        String contentText = null;
        String contentTitle = getString(R.string.string_calendar_status);

        // show Num of tasks today iff selected in prefs
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getService());
        boolean mTasksEnabled = pref.getBoolean(getService().getString(R.string.tasks_enabled_key),
                res.getBoolean(R.bool.tasks_enabled_default));
        if (mTasksEnabled){
            // task are enabled, show num of items today
            if (mItemsToday == 0 && mTasksToday == 0) {
                contentText = getString(R.string.no_events_or_tasks_pending_today);
            } else {
                contentText = res.getString(R.string.events_and_tasks_pending_today_title, mItemsToday, mTasksToday);
            }
        } else {
            // only event today, show next event start time
            if (mItemsToday == 0) {
                contentText = res.getString(R.string.no_events_today);
            } else if (!mEventsList.isEmpty()){
                EventAttr nextEvent = getNextEventToday();
                if (nextEvent != null){
                    String nextAt = mSharedAttributes.getTimeFormat().format(nextEvent.getStartDate());
                    contentText = res.getString(R.string.events_today_next_starts_at, mItemsToday, nextAt);
                } else {
                    // Reached when events were counted today but getNextEventToday found no timed
                    // event still to start today. contentText stays null and falls through to the
                    // count-only text below.
                    Logger.i(TAG, "mItemsToday is " + mItemsToday + " and eventsList contains " + mEventsList.size() +
                            " but didn't find any events starting today, might be if all events today are allDay");
                }
            }

            // no next event found
            if (contentText == null){
                contentText = res.getString(R.string.events_pending_today_title, mItemsToday);
            }
        }
        return getBuilder()
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(mSharedAttributes.getNotificationClickIntent(getService()))
                .setPriority(mSharedAttributes.getPriority())
                .setCategory(getCategory())
                .setOnlyAlertOnce(true)
                .setSmallIcon(mSharedAttributes.getIcon(getService(), mItemsToday, mTasksToday))
                .setLargeIcon(getLargeIcon())
                .build();
    }

    /**
     * Decodes the launcher icon from resources again on every call, once for the public version
     * and once for the no-events notification.
     */
    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(getService().getResources(), R.drawable.ic_launcher);
    }

    /**
     * Resolves strings through the service, so it needs the weakly held service to still be alive.
     */
    private String getString(int resId){
        return getService().getString(resId);
    }

    /* ******************* *
        Methods below are the part that sets the data in the notification
     * ******************* */
    private Notification getNotification() {
        // Order matters here. Filtering fills the counters and item lists, then the collapsed view
        // or the no-events builder is made, then the optional big view is added. Visibility and
        // the public version are set last, and the hide-empty check comes just before build().
        Logger.d(TAG, "GetNotification", mIsDebug);

        // Set up debuggers
        Debugger mCollapsedDebugger = new Debugger(mIsDebug);
        Debugger mExpandedDebugger = new Debugger(mIsDebug);

        debugPrintSharedAttributes(mSharedAttributes);

        // Set the two lists with the filtered data
        ItemsLists mItemsLists = new ItemsLists();
        // Must run before anything below, because the item lists and the today counters it fills
        // are read by the layouts, the icon and the public version.
        this.getFilteredLists(mItemsLists, mCollapsedDebugger, mExpandedDebugger);

        // Build Collapsed View
        NotificationCompat.Builder mNotificationBuilder;
        boolean showNotification = false;
        // showNotification becomes true if either layout has items. If the collapsed layout is
        // empty but the expanded one is not, the no-events builder still receives the expanded big
        // view.
        if (mItemsLists.getTotalItemsInCollapsed() > 0) {
            showNotification = true;
            mNotificationBuilder = getBuilder().setOngoing(true)
                    .setContentIntent(mSharedAttributes.getNotificationClickIntent(getService()))
                    .setPriority(mSharedAttributes.getPriority())
                    .setWhen(mSharedAttributes.getWhen())
                    .setCategory(getCategory())
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(mSharedAttributes.getIcon(getService(), mItemsToday, mTasksToday))
                    .setContent(this.getMultiLineView(
                            mItemsLists.collapsedUndatedItems,
                            mItemsLists.collapsedDatedItems,
                            mCollapsed,
                            mCollapsedDebugger));
        } else {
            mCollapsedDebugger.append("Building 'no events' notification");
            mExpandedDebugger.append("Building 'no events' notification");
            // This builder sets no priority and no when time, unlike the collapsed item builder
            // above.
            mNotificationBuilder = buildNoEventsNotification();
        }

        // If expanded and its not empty, create and add Expanded View
        boolean needExpanded = mSharedAttributes.mShowExpandedNotification;
        // The expanded view is attached only when the preference is on and the expanded filtering
        // kept at least one item; otherwise the notification has no custom big view.
        if (needExpanded && (mItemsLists.getTotalItemsInExpanded() > 0)) {
            showNotification = true;
            mNotificationBuilder.setCustomBigContentView(this.getMultiLineView(
                    mItemsLists.expandedUndatedItems,
                    mItemsLists.expandedDatedItems,
                    mExpanded,
                    mExpandedDebugger));
        } else {
            mExpandedDebugger.append("No expanded layout was build.");
            mExpandedDebugger.append("Show expanded in preferences is : " + needExpanded);
        }

        // If is debug write logs to file
        if (mIsDebug) {
            // Debug logs go to one file per layout, each named after its layout.
            mCollapsedDebugger.writeToFile(mCollapsed.name());
            mExpandedDebugger.writeToFile(mExpanded.name());
        }

        // lollipop only
        setVisibility(mNotificationBuilder);

        try{
            // A failure in the public version is only logged, so the main notification is still
            // returned without a public version.
            mNotificationBuilder.setPublicVersion(buildPublicVersionNotification());
        } catch(Exception e){
            Logger.f(TAG, "Exception while building notification public version: " + e.toString());
        }

        // Checks if no items and selected to hide empty notification
        if (!showNotification && mSharedAttributes.mHideEmptyNotification) {
            Logger.d(TAG, "No items and selected to hide empty notification", mIsDebug);
            return null;
        }

        // success build notification
        return mNotificationBuilder.build();
    }

    /**
     * Before O, a plain compat builder is created for the service. From O on, the builder comes
     * from the channel helper, which also receives the show-icon setting.
     */
    private NotificationCompat.Builder getBuilder(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return new NotificationCompat.Builder(getService());
        }
        return NotificationChannelHelper
                .getInstance(getService())
                    .getBuilder(getService(), mSharedAttributes.shouldShowIcon());
    }

    /**
     * Concatenates the lists in the given order and sorts them by DatedItemAttr's natural
     * ordering. Collections.sort is stable, so equal items keep their input order;
     * getFilteredLists adds tasks before events, so tasks come first on ties.
     */
    private List<DatedItemAttr> mergeDatedLists(List<List<DatedItemAttr>> lists){
        List<DatedItemAttr> res = new ArrayList<>();
        for (List<DatedItemAttr> l : lists){
            res.addAll(l);
        }
        Collections.sort(res);
        return res;
    }

    /**
     * Only the collapsed pass passes true, so the today counters are incremented exactly once.
     * Each filter caps its own result at the layout's item count, so the merged dated list can
     * hold up to twice that count; getMultiLineView trims it to the limit.
     */
    private void getFilteredLists(ItemsLists mItemsLists, Debugger mCollapsedDebugger,
                                  Debugger mExpandedDebugger) {

        // Filter the collapsed list, includes increasing main counters
        List<DatedItemAttr> filteredEvents = this.filterEvents(mCollapsed, mCollapsedDebugger, true);
        List<DatedItemAttr> filteredDatedTasks = this.filterDatedTasks(mCollapsed, mCollapsedDebugger, true);
        List<ItemAttr> filteredUndatedTasks = this.filterUndatedTasks(mCollapsed, mCollapsedDebugger);

        // Filter the expanded list, NO NEED to include main counters - already updated while filtering the collapsed list
        List<DatedItemAttr> expandedEvents = this.filterEvents(mExpanded, mExpandedDebugger, false);
        List<DatedItemAttr> expandedDatedTasks = this.filterDatedTasks(mExpanded, mExpandedDebugger, false);
        List<ItemAttr> expandedUndatedTasks = this.filterUndatedTasks(mExpanded, mExpandedDebugger);

        // Update collapsed items with the filtered data
        List<List<DatedItemAttr>> collapsedDatedItems = new ArrayList<>();
        collapsedDatedItems.add(filteredDatedTasks);
        collapsedDatedItems.add(filteredEvents);
        List<DatedItemAttr> sortedCollapsedDated = mergeDatedLists(collapsedDatedItems);

        mItemsLists.collapsedUndatedItems = filteredUndatedTasks;
        mItemsLists.collapsedDatedItems = sortedCollapsedDated;
        mCollapsedDebugger.append("Num of items after filtering (inc. tasks): \t" + mItemsLists.getTotalItemsInCollapsed());
        mCollapsedDebugger.append("Num of undated items after filtering (inc. tasks): \t" + mItemsLists.collapsedUndatedItems.size());

        // Update expanded items with the filtered data
        List<List<DatedItemAttr>> expandedDatedItems = new ArrayList<>();
        expandedDatedItems.add(expandedDatedTasks);
        expandedDatedItems.add(expandedEvents);
        List<DatedItemAttr> sortedExpandedDated = mergeDatedLists(expandedDatedItems);

        mItemsLists.expandedUndatedItems = expandedUndatedTasks;
        mItemsLists.expandedDatedItems = sortedExpandedDated;
        mExpandedDebugger.append("Num of items after filtering (inc. tasks):         \t" + mItemsLists.getTotalItemsInExpanded());
        mExpandedDebugger.append("Num of undated items after filtering (inc. tasks): \t" + mItemsLists.expandedUndatedItems.size());

        mCollapsedDebugger.append("Num of events today: \t\t" + mItemsToday + "\n");
        mExpandedDebugger.append("Num of events today: \t\t" + mItemsToday + "\n");
    }

    private NotificationCompat.Builder buildNoEventsNotification() {
        return getBuilder().setOngoing(true)
                .setContentTitle(getString(R.string.string_calendar_status))
                .setContentText(getString(R.string.no_events_or_tasks_found))
                .setContentIntent(mSharedAttributes.getNotificationClickIntent(getService()))
                .setCategory(getCategory())
                .setOnlyAlertOnce(true)
                .setSmallIcon(mSharedAttributes.getIcon(getService(), mItemsToday, mTasksToday))
                .setLargeIcon(getLargeIcon());
    }

    /**
     * Builds the remote view from the undated items first and then the dated items,
     * until the layout's num of items to show or height limit is reached.
     * <br/>
     * Then pads the view with fillers up to the layout's minimum height.
     */
    private RemoteViews getMultiLineView(List<ItemAttr> tasksList, List<DatedItemAttr> datedItems, LayoutAttributes layout,
                                         Debugger mDebugger) {
        // Starts from a new root view and resets it before rows are appended.
        RemoteViewPack multiLineOneColorCustomView = LayoutsManager.getNewRootRemoteView(this.getService());
        multiLineOneColorCustomView.reset();

        // Color background
        Integer backgroundColor = mSharedAttributes.getBackgroundColor();
        multiLineOneColorCustomView.setInt("setBackgroundColor", backgroundColor);

        // Today's day and year are captured once, so every row built for this view is compared
        // against the same date.
        int layoutDayOfYear, layoutYear;
        Calendar calendar = Calendar.getInstance();
        layoutDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        layoutYear = calendar.get(Calendar.YEAR);

        // Init layoutManager
        Integer maxHeight = layout.getMaxHeight();
        Integer minHeight = layout.getMinHeight();
        // Tracks the accumulated row height against the layout's maximum and minimum heights; the
        // loops below stop on its space checks.
        LayoutBuildManager layoutManager = new LayoutBuildManager(maxHeight, minHeight);

        // Layout Configuration
        debugPrintLayoutConfiguration(layout, mDebugger);

        // Append upper spacer if needed
        ItemAttr.appendUpperSpacer(multiLineOneColorCustomView, layoutManager, layout, mDebugger, getService());

        // Init Dated & no dated iterator
        int undatedItemId, datedItemId;
        int totalItems = undatedItemId = datedItemId = 0;

        // Add Undated tasks items first
        while ((undatedItemId < tasksList.size())
                && layoutManager.enoughSpaceForAnotherItem()
                && (layout.getNumOfItemsToShow() > 0)) {

            LayoutElementsAttributes mElementsAttrs = new LayoutElementsAttributes(
                    layout,
                    layoutDayOfYear,
                    layoutYear,
                    null);

            ItemAttr item = tasksList.get(undatedItemId++);
            item.appendToView(mElementsAttrs,
                            mSharedAttributes,
                            multiLineOneColorCustomView,
                            layout,
                            mDebugger,
                            layoutManager,
                            getService());
            item.appendSeparator(layout, mElementsAttrs, multiLineOneColorCustomView, mDebugger, layoutManager, getService());
            mDebugger.append("Height so far " + layoutManager.getAccumulated());
        }
        // Undated rows count against the layout's item limit. With a limit of 5 and 2 undated
        // rows, at most 3 dated items follow.
        totalItems += undatedItemId;

        // Add Dated tasks & Events items
        boolean previousWasItem = false;
        while ((datedItemId < datedItems.size())
                && layoutManager.enoughSpaceForAnotherItem()
                && totalItems < layout.getNumOfItemsToShow()) {

            // The item is fetched without advancing datedItemId; the index moves only when the
            // item row itself is appended.
            DatedItemAttr item = datedItems.get(datedItemId);
            LayoutElementsAttributes mElementsAttrs = new LayoutElementsAttributes(
                    layout,
                    layoutDayOfYear,
                    layoutYear,
                    item.getStartDate());

            // Handle merge lists feature
            if (layout.isMergeSameDayEvents() && !layoutManager.isSameDayAsLastUsed(item.getStartDate())) {
                // If a header and event fit, a separator goes before the header only when a row
                // preceded it. previousWasItem is then cleared, so the first item under a header
                // gets no separator of its own.
                if (layoutManager.enoughSpaceForEventAndMergedDate()) {
                    if (previousWasItem){
                        item.appendSeparator(layout,
                                mElementsAttrs,
                                multiLineOneColorCustomView,
                                mDebugger,
                                layoutManager,
                                getService());
                    }
                    item.appendMergedDate(mElementsAttrs, mSharedAttributes, layout, multiLineOneColorCustomView,
                            mDebugger, layoutManager, getService());
                    previousWasItem = false;
                    mDebugger.append("Height so far " + layoutManager.getAccumulated());
                } else {
                    // Without room for a header, its height is added to the manager without
                    // appending anything, and the loop then re-checks space for the same item.
                    layoutManager.accumulateMergedDateHeight();
                }
            } else {
                // Separate items when not merging
                if (previousWasItem && !layout.isMergeSameDayEvents()) {
                    item.appendSeparator(layout, mElementsAttrs, multiLineOneColorCustomView, mDebugger, layoutManager, getService());
                }

                // Append event item
                item.appendToView(mElementsAttrs,
                        mSharedAttributes,
                        multiLineOneColorCustomView,
                        layout,
                        mDebugger,
                        layoutManager,
                        getService());
                previousWasItem = true;
                datedItemId++;
                totalItems++;
                mDebugger.append("Height so far " + layoutManager.getAccumulated());
            }
        }

        // Debug
        mDebugger.append("Added " + totalItems + " items");
        mDebugger.append(datedItemId + " dated & " + undatedItemId + " undated items");
        // More than one of these stop reasons can be logged in the same build.
        if (totalItems >= layout.getNumOfItemsToShow())
            mDebugger.append("Stopped since reached num of items to show");

        if (datedItemId >= datedItems.size())
            mDebugger.append("Stopped there are no more items in list");

        if (!layoutManager.enoughSpaceForAnotherItem())
            mDebugger.append("Stopped since layout height limit was reached");

        mDebugger.append("View height before fillers: " + layoutManager.getAccumulated() + " out of:" + layoutManager.getMaxHeight());

        // Append bottom space if the layout asks for it
        if (layout.addBottomSpacer()) {
            ItemAttr.appendSpacer(multiLineOneColorCustomView, mDebugger, layout.getSpacerHeight(), getService());
        }

        // Append fillers until the minimum height is reached
        while (!layoutManager.isMinHeightAchieved()) {
            layoutManager.accumulate(ItemAttr.appendFiller(multiLineOneColorCustomView, layoutManager, mDebugger, getService()));
        }

        mDebugger.append("\t view height after fillers: " + layoutManager.getAccumulated() + " out of:" + layoutManager.getMaxHeight());

        return multiLineOneColorCustomView;
    }

    // *********** Filter core *************/
    private List<DatedItemAttr> filterEvents(LayoutAttributes layoutAttributes, Debugger mDebugger, boolean isCollapsed) {
        // A null events list yields an empty list, so the caller always receives a non-null
        // result.
        if (this.mEventsList == null){
            return new ArrayList<>();
        }
        int eventsListSize = this.mEventsList.size();

        List<DatedItemAttr> events = new ArrayList<>();

        int numOfItemsToShow = layoutAttributes.getNumOfItemsToShow();
        boolean showAlldayEvents = layoutAttributes.getShowAlldayEvents();

        // debug vars
        int i, filteredAllDay = 0, filteredDeclined = 0, filteredUnavailable = 0;

        // Debug
        mDebugger.append("Filtering events.");
        mDebugger.append("\t Num of events before filter : " + eventsListSize);
        mDebugger.append("\t Show all day : " + showAlldayEvents);
        mDebugger.append("\t Selected num of events to show: " + numOfItemsToShow);

        // Updates main counter - should happen only one time
        if (isCollapsed) {
            Date todayDate = Calendar.getInstance().getTime();
            boolean firstEventForToday = true;
            for (i = 0; firstEventForToday && i < eventsListSize; i++) {
                EventAttr item = this.mEventsList.get(i);
                if (item.isAttendanceStatusChecked(mSharedAttributes) && item.isAccessLevelChecked(mSharedAttributes)){
                    firstEventForToday = item.isHappensInDay(todayDate);
                    mItemsToday += (firstEventForToday ? 1 : 0);
                }
            }
        }

        // Filter list
        i = 0;
        // Stops once the layout's number of items is kept or the list ends, so i records how many
        // events were examined. Each rejected event is counted in the first matching bucket only,
        // checked in the order all-day, attendance, access level.
        while (i < eventsListSize && events.size() < numOfItemsToShow) {

            // Get event and update iterator
            EventAttr eventAttr = this.mEventsList.get(i++);

            // Filter - AllDay, Attendee status, Access level
            if (!showAlldayEvents && eventAttr.isAllDay()) {
                filteredAllDay++;
            } else if (!eventAttr.isAttendanceStatusChecked(mSharedAttributes)) {
                filteredDeclined++;
            } else if (!eventAttr.isAccessLevelChecked(mSharedAttributes)){
                filteredUnavailable++;
            }else {
                events.add(eventAttr);
            }
        }

        // Debug
        mDebugger.append("\t Performed " + i + " iterations.");
        mDebugger.append("\t Filtered out " + filteredAllDay + " all day events.");
        mDebugger.append("\t Filtered out " + filteredDeclined + " non-checked attendance events.");
        mDebugger.append("\t Filtered out " + filteredUnavailable + " non-checked access level events.");
        mDebugger.append("\t Num of events after filter : " + events.size());
        mDebugger.append("\n");
        return events;
    }

    private List<DatedItemAttr> filterDatedTasks(LayoutAttributes layoutAttributes, Debugger mDebugger, boolean isCollapsed) {
        List<DatedItemAttr> dated = new ArrayList<>();
        if (mDatedTasksList == null)
            return dated;

        int numOfItemsToShow = layoutAttributes.getNumOfItemsToShow();
        int tasksListSize = mDatedTasksList.size();

        // debug vars
        int emptyTitleTasks, completedTasks, overdueTasks;
        completedTasks = emptyTitleTasks = overdueTasks = 0;

        // Debug
        mDebugger.append("Filtering dated tasks.");
        mDebugger.append("\t Num of items to show : " + numOfItemsToShow);
        mDebugger.append("\t Num of dated tasks before filter : " + mDatedTasksList.size());
        mDebugger.append("\t Tasks enabled :     " + mSharedAttributes.mTasksEnabled);
        mDebugger.append("\t Show dated :        " + layoutAttributes.isShowDatedTasks());
        mDebugger.append("\t Show completed :    " + layoutAttributes.getShowCompletedTasks());
        mDebugger.append("\t Show overdue :      " + layoutAttributes.getShowOverdueTasks());

        // Update main counter
        if (isCollapsed) {
            Date todayDate = Calendar.getInstance().getTime();
            for (DatedTaskAttr datedTaskAttr : mDatedTasksList) {
                mTasksToday += (datedTaskAttr.isHappensInDay(todayDate) ? 1 : 0);
            }
            mDebugger.append("\t Dated tasks today : " + mTasksToday);
        }

        // Zeroing the size skips the loop while the debug lines below still run, giving an empty
        // result.
        if (!mSharedAttributes.mTasksEnabled || !layoutAttributes.isShowDatedTasks()){
            tasksListSize = 0;
        }

        // Filter list
        int i = 0;
        while (i < tasksListSize && dated.size() < numOfItemsToShow) {
            DatedTaskAttr task = mDatedTasksList.get(i++);
            // Null or empty title check
            if ((task.getTitle() == null) || (task.getTitle().isEmpty())) {
                emptyTitleTasks++;

            } else if (!layoutAttributes.getShowOverdueTasks() && task.isOverdue()) {
                overdueTasks++;

            } else if (!layoutAttributes.getShowCompletedTasks() && task.isCompleted()) {
                completedTasks++;

            } else {
                dated.add(task);
            }
        }

        // Debug
        mDebugger.append("\t Filtered out " + emptyTitleTasks + " empty title tasks.");
        mDebugger.append("\t Filtered out " + overdueTasks + " overdue tasks.");
        mDebugger.append("\t Filtered out " + completedTasks + " completed tasks");
        mDebugger.append("\t Num of dated tasks after filter : " + dated.size());
        mDebugger.append("\n");
        return dated;
    }

    private List<ItemAttr> filterUndatedTasks(LayoutAttributes layoutAttributes, Debugger mDebugger) {
        List<ItemAttr> undated = new ArrayList<>();

        if (mUndatedTasksList == null)
            return undated;

        // Undated tasks use their own limit rather than the layout's item count. They also never
        // touch the today counters, so no collapsed flag is passed in.
        int numOfItemsToShow = layoutAttributes.getNumOfUndatedTasksToShow();
        int undatedTasksSize = mUndatedTasksList.size();

        // debug vars
        int emptyTitleTasks, completedTasks;
        completedTasks = emptyTitleTasks = 0;

        // Debug
        mDebugger.append("Filtering undated tasks.");
        mDebugger.append("\t Num of undated tasks before filter : " + mUndatedTasksList.size());
        mDebugger.append("\t Num of items to show : " + numOfItemsToShow);
        mDebugger.append("\t Show undated : " + layoutAttributes.getShowUndatedTasks());
        mDebugger.append("\t Show completed : " + layoutAttributes.getShowCompletedTasks());


        // As with dated tasks, disabling tasks or undated tasks sets the size to zero, leaving the
        // result empty.
        if (!mSharedAttributes.mTasksEnabled || !layoutAttributes.getShowUndatedTasks()){
            undatedTasksSize = 0;
        }

        // Filter list if selected to show undated tasks
        int i = 0;
        while (i < undatedTasksSize && undated.size() < numOfItemsToShow) {
            UndatedTaskAttr task = mUndatedTasksList.get(i++);

            // Null or empty title check
            if ((task.getTitle() == null) || (task.getTitle().isEmpty())) {
                emptyTitleTasks++;

            } else if (!layoutAttributes.getShowCompletedTasks() && task.isCompleted()) {
                completedTasks++;

            } else {
                undated.add(task);
            }
        }

        // Debug
        mDebugger.append("\t Filtered out " + emptyTitleTasks + " empty title tasks");
        mDebugger.append("\t Filtered out " + completedTasks + " completed tasks");
        mDebugger.append("\t Num of undated tasks after filter : " + undated.size());
        mDebugger.append("\n");
        return undated;
    }

    /*------------------------------------------------ Debug ----------------------------------------------------------*/
    private void debugPrintSharedAttributes(SharedAttributes shared){
        // Logged only when debugging is on, through the debug flag passed to Logger.
        Logger.d(TAG, "Tasks enabled : " + shared.mTasksEnabled, mIsDebug);
    }

    private void debugPrintLayoutConfiguration(LayoutAttributes layout, Debugger debugger) {
        // Written to the given layout's debugger, so the configuration of each layout appears in
        // its own debug file.
        debugger.append("Building " + layout.name() + "layout.");
        debugger.append("\t merge same day ? \t\t\t" + layout.isMergeSameDayEvents());
        debugger.append("\t show Bullet? \t\t\t\t" + layout.getShowCalendarBullet());
        debugger.append("\t show separator? \t\t\t" + layout.getShowSeparator());
    }
}
