/*
 * Builds the calendar status-bar notification on a background thread and installs it as the
 * service's foreground notification. doInBackground runs getNotification, which builds either an
 * events notification (a collapsed RemoteViews plus an optional expanded one) or a plain 'no
 * events' notification, and then sets lock-screen visibility. getMultiLineView walks the event
 * list and adds merged-date headers, event rows, separators and spacers. A LayoutBuildManager
 * keeps the running height in dp against the layout's minimum and maximum, and the append helpers
 * report each view's height back to it. onPostExecute sets the icon, restarts foreground mode
 * unless data is only being collected, and then calls the callback.
 */
package com.EvdeRix.calendarstatusbase;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.widget.RemoteViews;

import com.EvdeRix.calendarstatusbase.Containers.Debugger;
import com.EvdeRix.calendarstatusbase.Containers.ElementStyleAttributes;
import com.EvdeRix.calendarstatusbase.Containers.ElementsIDs;
import com.EvdeRix.calendarstatusbase.Containers.EventStyleAttributes;
import com.EvdeRix.calendarstatusbase.Containers.LayoutAttributes;
import com.EvdeRix.calendarstatusbase.Containers.LayoutBuildManager;
import com.EvdeRix.calendarstatusbase.Containers.RemoteViewPack;
import com.EvdeRix.calendarstatusbase.Containers.SharedAttributes;
import com.EvdeRix.calendarstatusbase.Containers.UserLayoutLayoutOptions;
import com.EvdeRix.calendarstatusbase.Interfaces.NotificationBuildInterface;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;
import com.EvdeRix.calendarstatusbase.Toolkit.FileManager;
import com.EvdeRix.calendarstatusbase.Toolkit.LayoutsManager;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDateToolkit;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The task's String parameters are ignored; all input comes through the constructor, and the
 * result is the built Notification handed to onPostExecute.
 */
public class AsyncNotificationBuilder extends AsyncTask<String, String, Notification> {

	/**
	 * Passed to stopForeground as its remove-notification flag, then cleared once used.
	 */
	protected boolean mRenewNotification = false;
	protected boolean mIsDebug = false;

	/**
	 * When true, the events notification gets the ticker string.
	 */
	protected boolean mShowTicker;
	/**
	 * Used only for the title of the lock-screen public version.
	 */
	protected int mNumOfEventsToday = 0;
	/**
	 * Subtracted from the list size for any layout that hides all-day events.
	 */
	protected int mNumOfAllDayEvents = 0;
	/**
	 * Events are read in list order by index; all-day events are skipped per layout, not removed.
	 */
	protected ArrayList<EventStyleAttributes> mEventsList = new ArrayList<EventStyleAttributes>();
	protected LayoutAttributes mCollapsed;
	protected LayoutAttributes mExpanded;
	protected SharedAttributes mSharedAttributes;

	protected ElementsIDs mElementsIds;
	protected Service mService;
	protected NotificationBuildInterface mCallback;
	/**
	 * Three spaces that indent rows under a merged date header and take the bullet's place on
	 * later rows of an event.
	 */
	protected static String INDENT_MERGED_DATE = "   ";
	/**
	 * When true, the notification is built and the callback runs, but the service's foreground
	 * notification is left untouched.
	 */
	protected boolean mIsDataCollection = false;

	AsyncNotificationBuilder(ArrayList<EventStyleAttributes> eventsList, Service service, LayoutAttributes collapsed,
			LayoutAttributes expanded, SharedAttributes sharedAttr, boolean ReNewNotification, int numOfAllDayEvents,
			int numOfEventsToday, boolean isDebug, boolean isDataColllection, NotificationBuildInterface callback,
			boolean showTicker) {
		this.mEventsList = eventsList;
		this.mCollapsed = collapsed;
		this.mExpanded = expanded;
		this.mSharedAttributes = sharedAttr;
		this.mService = service;
		this.mNumOfAllDayEvents = numOfAllDayEvents;
		this.mNumOfEventsToday = numOfEventsToday;
		this.mRenewNotification = ReNewNotification;
		this.mIsDebug = isDebug;
		this.mIsDataCollection = isDataColllection;
		// Holds the element ids that appendEvent matches against each row's element order.
		this.mElementsIds = new ElementsIDs(mService);
		this.mCallback = callback;
		this.mShowTicker = showTicker;
	}
	
	@Override
	protected Notification doInBackground(String... params) {		
		// Runs off the main thread; the returned notification goes to onPostExecute.
		return getNotification();
	}

	@Override
	protected void onPostExecute(Notification notification) {
		super.onPostExecute(notification);
		if(notification!=null){
			// The small icon is set here, after build, so it also covers the 'no events'
			// notification, which sets none on its builder.
			notification.icon = getIcon();
			if(mIsDataCollection == false){
				// Stops the current foreground state (removing the old notification when the flag
				// is set) before starting again with the new one.
				mService.stopForeground(mRenewNotification);
				mRenewNotification = false;
				mService.startForeground(NOTIFICATION_ID, notification);
			}
		}
		// Called whether or not a notification was built or posted, so the caller learns the task
		// has finished.
		mCallback.onNotificationBuildCompleted();
	}

	/**
	 * Starts from the configured icon id; for a dated icon it takes Toolkit.getDateIcon's result,
	 * and a nonzero result counts as dated. The transparent and no-icon constants both map to the
	 * transparent drawable, and any other non-dated id falls back to the default drawable, so a
	 * custom id is kept only when it came from getDateIcon.
	 */
	protected int getIcon(){
		int icon = mSharedAttributes.mIconId;
		boolean isDatedIcon = false;
		if(mSharedAttributes.mIsDatedStatusBarIcon == true){
			icon = Toolkit.getDateIcon(icon, mService);
			isDatedIcon = (icon != 0);
		}
		if (icon == Constants.s_TRANSPARENT_ICON) {
			icon = R.drawable.ic_stat_notify_transperant;
		} else if (icon == Constants.s_NO_ICON) {
			icon = R.drawable.ic_stat_notify_transperant;
		} else if (isDatedIcon == false) {
			icon = R.drawable.ic_stat_notify;
		}

		return icon;
	}

	/**
	 * Default priority, raised to max when sticking to top; the no-icon check runs last, so it
	 * overrides sticking to top.
	 */
	protected int getPriority() {
		int prio = Notification.PRIORITY_DEFAULT;

		if (mSharedAttributes.mStickToTop) {
			prio = Notification.PRIORITY_MAX;
		}

		/* if user selected no icon use the lowest priority */
		if (mSharedAttributes.mIconId == Constants.s_NO_ICON) {
			// Example: stick-to-top set and no icon selected gives PRIORITY_MIN, not MAX.
			prio = Notification.PRIORITY_MIN;
		}

		return prio;
	}

	/**
	 * Uses the current time, or the largest possible timestamp when sticking to top, so the
	 * notification ranks as the newest by its time.
	 */
	protected Long getWhen() {
		Long when = Calendar.getInstance().getTimeInMillis();
		if (mSharedAttributes.mStickToTop) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.MAX_VALUE);
			when = calendar.getTimeInMillis();
		}
		return when;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void setNotificationVisibility(Notification notification) {
		// The visibility and publicVersion fields exist only from API 21, so older devices skip
		// this step.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// If phone is locked : VISIBILITY_PUBLIC = show complete version
			// VISIBILITY_PRIVATE = show the public (minimal) version
			// VISIBILITY_SECRET = Show nothing
			if (!mSharedAttributes.mShowOnLockscreen) {
				notification.visibility = Notification.VISIBILITY_PRIVATE;
				// On a secure lock screen the system shows this reduced notification in place of
				// the full content.
				notification.publicVersion = buildPublicVersionNotification();
			} else {
				notification.visibility = Notification.VISIBILITY_PUBLIC;
			}
		}
	}

	protected Notification buildPublicVersionNotification() {
		// Example: 3 events gives "3 " followed by the events-today string; zero events swaps in
		// the no-events string.
		String title = mNumOfEventsToday + " " + getString(R.string.events_today_title);
		if (mNumOfEventsToday == 0) {
			title = getString(R.string.no_events_pending_today);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mService).setContentTitle(title)
				.setContentIntent(mSharedAttributes.getNotificationClickPendingIntent(mService))
				.setPriority(getPriority()).setSmallIcon(getIcon()).setLargeIcon(getLargeIcon());

		return builder.build();
	}

	protected Bitmap getLargeIcon() {
		return BitmapFactory.decodeResource(mService.getResources(), R.drawable.ic_launcher);
	}

	public static int NOTIFICATION_ID;
	
	String getString(int resId) {
		return mService.getString(resId);
	}

	/**
	 * The collapsed and expanded debug logs are kept apart and written to files named after each
	 * layout.
	 */
	protected Notification getNotification() {
		if (mIsDebug) {
			FileManager.appendToLog("============================", mService, false);
			FileManager.appendToLog("buildNotification was called", mService);
		}

		Debugger debuggerCollapsed = new Debugger(mIsDebug);
		Debugger debuggerExpanded = new Debugger(mIsDebug);

		/* Calculate correct number of events by removing all day */
		int collapsedNumOfEventsToShow = mEventsList.size();
		// Example: 5 events with 2 all-day, and the collapsed layout hiding all-day, gives 3 to
		// show; the expanded count is worked out separately.
		int expandedNumOfEventsToShow = mEventsList.size();
		if (!mCollapsed.getShowAlldayEvents()) {
			collapsedNumOfEventsToShow -= mNumOfAllDayEvents;
		}
		if (!mExpanded.getShowAlldayEvents()) {
			expandedNumOfEventsToShow -= mNumOfAllDayEvents;
		}
		debuggerCollapsed.append("num of events (inc. all day): \t" + mEventsList.size() + "\n");
		debuggerExpanded.append("num of events (inc. all day): \t" + mEventsList.size() + "\n");
		debuggerCollapsed.append("num of 'all day' events : \t\t\t" + mNumOfAllDayEvents + "\n");
		debuggerExpanded.append("num of 'all day' events :\t\t\t\t" + mNumOfAllDayEvents + "\n");

		PendingIntent pi = mSharedAttributes.getNotificationClickPendingIntent(mService);
		Notification notification;
		// Only the collapsed count chooses between the events and the 'no events' notification, so
		// a day with only all-day events and a collapsed layout that hides them gets the plain
		// notification even if the expanded layout would show them.
		if (collapsedNumOfEventsToShow > 0) {
			// Ongoing so the user cannot swipe it away; the content is the custom collapsed view.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mService).setOngoing(true).setContentIntent(pi)
					.setPriority(getPriority()).setWhen(getWhen())
					.setContent(getMultiLineView(mCollapsed, debuggerCollapsed));

			notification = builder.build();

			if (mShowTicker) {
				notification.tickerText = getString(R.string.notification_ticker);
			}

			boolean showExpanded = mSharedAttributes.mShowExpandedNotificaiotn;
			// The expanded view is attached only when the preference is on and the expanded layout
			// has something to show.
			if (showExpanded && expandedNumOfEventsToShow > 0) {
				notification.bigContentView = getMultiLineView(getExpandedLayoutForNotification(), debuggerExpanded);
			} else {
				debuggerExpanded.append("No expanded layout was build.\n");
				debuggerExpanded.append("Show expanded in preferences is : " + showExpanded + "\n");
			}

		} else {
			debuggerCollapsed.append("Building 'no events' notification\n");
			debuggerExpanded.append("Building 'no events' notification\n");
			notification = buildNoEventsNotification();
		}

		if (mIsDebug) {
			FileManager.writeToFile(mCollapsed.name(), debuggerCollapsed.toString(), mService);
			FileManager.writeToFile(mExpanded.name(), debuggerExpanded.toString(), mService);
		}

		// Visibility is applied in both branches, so the 'no events' notification also gets a
		// public version when hidden on the lock screen.
		setNotificationVisibility(notification);

		return notification;
	}

	/**
	 * 
	 * Notification for case no events was found
	 */
	protected Notification buildNoEventsNotification() {
		// Unlike the events notification, this one is not ongoing and has no ticker or custom
		// view.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mService).setContentTitle(getString(R.string.no_events_found))
				.setContentIntent(mSharedAttributes.getNotificationClickPendingIntent(mService))
				.setPriority(getPriority()).setLargeIcon(getLargeIcon());

		return builder.build();
	}

	/**
	 * 
	 * Build the expanded layout, optionally taking the style and layout
	 * options of the collapsed layout
	 */
	protected LayoutAttributes getExpandedLayoutForNotification() {
		// Works on a new LayoutAttributes built from mExpanded rather than on mExpanded itself.
		LayoutAttributes layoutAttr = new LayoutAttributes(mExpanded);

		if (mSharedAttributes.mUseCollapsedStyleForExpanded) {
			// Cloned so the expanded copy does not share option objects with the collapsed layout.
			layoutAttr.setLayoutStyleOptions(mCollapsed.getLayoutStyleOptions().clone());
		}

		if (mSharedAttributes.mUseCollapsedLayoutForExpanded) {
			layoutAttr.setLayoutLayoutOptions(mCollapsed.getLayoutLayoutOptions().clone());
		}

		// Event count and separator always come from the expanded settings, even when style or
		// layout options were borrowed.
		layoutAttr.setNumOfEventsToShow(mExpanded.getNumOfEventsToShow());
		layoutAttr.setShowSeprator(mExpanded.getShowSeparator());

		return layoutAttr;
	}

	/**
	 * Build a RemoteView of the events list according to the given layout
	 * attributes
	 */
	protected RemoteViews getMultiLineView(LayoutAttributes layoutAttributes, Debugger debugger) {

		// A new root is made on each call, so the collapsed and expanded views are built
		// separately.
		RemoteViewPack rootView = LayoutsManager.getNewRootRemoteView(mService);
		rootView.reset();
		rootView.setInt("setBackgroundColor", mSharedAttributes.getBackgroundColor());

		// Example: 5 requested with 3 fetched gives 3; hidden all-day events still occupy list
		// slots, so fewer may actually be added.
		int eventsToAdd = Math.min(layoutAttributes.getNumOfEventsToShow(), mEventsList.size());
		debugPrintLayoutConfiguration(layoutAttributes, eventsToAdd, debugger);

		int currentEventIndex = 0;
		int eventsAdded = 0;
		boolean appendedSeparator = false;

		String todayDate = TimeAndDateToolkit.getTodayDateByFormat(mSharedAttributes.getDateFormat());
		Integer layoutMaxHeight = layoutAttributes.getMaxHeight();
		Integer layoutMinHeight = layoutAttributes.getMinHeight();
		LayoutBuildManager layoutBuildMngr = new LayoutBuildManager(layoutMaxHeight, layoutMinHeight);

		// add upper spacer, reserving room for the bottom spacer as well
		if (layoutAttributes.addUpperSpacer()) {
			// One upper spacer is added, but its height is counted twice when a bottom spacer is
			// wanted, reserving room for it; a 5 dp spacer accumulates 10.
			int spacerHeight = appendSpacer(rootView, layoutBuildMngr, debugger, layoutAttributes.getSpacerHeight());
			if(layoutAttributes.addBottomSpacer()){
				spacerHeight *= 2;
			}
			layoutBuildMngr.accumulate(spacerHeight);
		}

		/* Add events as long as there are enough space */
		while (eventsAdded < eventsToAdd && currentEventIndex < mEventsList.size() && layoutBuildMngr.enoughSpaceForAnotherEvent()) {
			// The loop ends once enough events are added, the list runs out, or the manager
			// reports no room for another event.
			EventStyleAttributes currentEvent = mEventsList.get(currentEventIndex);
			if (!layoutAttributes.getShowAlldayEvents() && currentEvent.mIsAllDay) {
				// Skipping an event resets the flag, so no separator is drawn before the next date
				// header on account of it.
				appendedSeparator = false;
				currentEventIndex++;
				continue;
			}
			// Styles are chosen per event by comparing today's date string with the event's date
			// string in the same format.
			LayoutElementsAttributes layoutElementsAttr = new LayoutElementsAttributes(layoutAttributes, todayDate,
					currentEvent.mDate);
						
			// In merged mode a new day first emits a date header without advancing the index; on
			// the next pass the same event matches the last used day and drops into the else
			// branch to be appended.
			if (layoutAttributes.isMergeSameDayEvents() && !layoutBuildMngr.isSameDayAsLastUsed(currentEvent.mDateAsRaw)) {
				if (layoutBuildMngr.enoughSpaceForEventAndMergedDate()) {
					// A separator goes between day groups only after at least one event was
					// appended since the last header.
					if (layoutAttributes.getShowSeparator() && appendedSeparator) {
						appendSeparator(layoutElementsAttr, rootView, debugger, layoutBuildMngr);
					}
					appendMergedDate(layoutElementsAttr, rootView, currentEvent, debugger, layoutBuildMngr);
					appendedSeparator = false;

				} else {
					// When a header and an event cannot both fit, the header's height is only
					// counted, so the space check at the top of the loop sees it.
					layoutBuildMngr.accumulateMergedDateHeight();
				}

			} else {
				appendEvent(layoutElementsAttr, rootView, currentEvent, layoutAttributes, debugger, layoutBuildMngr);
				eventsAdded++;
				currentEventIndex++;
				// Without merging, each event, the last included, is followed by a separator when
				// separators are on.
				if (!layoutAttributes.isMergeSameDayEvents()) {
					if (layoutAttributes.getShowSeparator()) {
						appendSeparator(layoutElementsAttr, rootView, debugger, layoutBuildMngr);
					}
				} else {
					appendedSeparator = true;
				}
			}
		}
		debugger.append("\tadded " + eventsAdded + " events\n");
		// More than one stop reason may be logged at once.
		if (eventsAdded >= eventsToAdd) {
			debugger.append("\tstopped since reached num of events to show\n");
		}
		if (currentEventIndex >= mEventsList.size()) {
			debugger.append("\tstopped there are no more events in list\n");
		}
		if (!layoutBuildMngr.enoughSpaceForAnotherEvent()) {
			debugger.append("\t stopped since layout height limit was reached\n");
		}

		debugger.append("\tview height before fillers:" + layoutBuildMngr.getAccumulated() + " out of:"
				+ layoutBuildMngr.getMaxHeight() + "\n");

		/*
		 * add bottom spacer layout according to user selected height from
		 * settings
		 */
		int spacerHeightDp = layoutAttributes.getSpacerHeight();
		// The return value is not counted here; the bottom spacer's height was reserved only if an
		// upper spacer was added.
		if (layoutAttributes.addBottomSpacer() && layoutBuildMngr.enoughForAnotherView(spacerHeightDp)) {
			appendSpacer(rootView, layoutBuildMngr, debugger, layoutAttributes.getSpacerHeight());
		}

		/*
		 * if view is still not full of data add fillers until reached minimum
		 * height
		 */
		while (!layoutBuildMngr.isMinHeightAcheived()) {
			// Each filler picks the largest step that fits the remaining gap; a gap of 17 dp gives
			// 10, then 5, then 2.
			layoutBuildMngr.accumulate(appendSpacer(rootView, layoutBuildMngr, debugger));
		}

		debugger.append("\tview height after fillers:" + layoutBuildMngr.getAccumulated() + " out of:"
				+ layoutBuildMngr.getMaxHeight() + "\n");

		return rootView;
	}

	/**
	 * Adds a row with the day's date that opens that date when tapped, and records the date so
	 * later events on the same day skip the header.
	 */
	protected void appendMergedDate(LayoutElementsAttributes layoutElementsAttr, RemoteViewPack layout,
			EventStyleAttributes currentEvent, Debugger debugger, LayoutBuildManager height) {
		Date rawDate = currentEvent.mDateAsRaw;
		String dateToDisplay = currentEvent.getFormattedDate(mService, mSharedAttributes);
		RemoteViewPack layoutForSpan = LayoutsManager.getNewRowRemoteView(mService);
		 PendingIntent intentForDate = Toolkit.getIntentForSpecificDate(mService.getApplication(), rawDate.getTime());
		int HeightForMergedDate = layoutElementsAttr.mDateAttr.addViewToParent(layoutForSpan, dateToDisplay, intentForDate,
				mSharedAttributes, mService);
		height.setLastUsedDate(rawDate);
		layout.addView(layoutForSpan);
		debugger.append("\tadded merged date (" + dateToDisplay + ")\n");
		height.setMergedDateAndAcummulate(HeightForMergedDate);
	}

	protected void appendEvent(LayoutElementsAttributes layoutElementsAttr, RemoteViewPack parent,
			EventStyleAttributes event, LayoutAttributes layoutAttributes, Debugger debugger, LayoutBuildManager height) {
		// The element color stays null unless all elements take the bullet color.
		Integer color = null;
		Integer bulletColor = null;

		if (layoutAttributes.isUseEventColorForBullet()) {
			bulletColor = event.mEventColor;
		} else {
			bulletColor = event.mCalendarColor;
		}
		if (layoutAttributes.isColorAllElementsAsBullet()) {
			color = bulletColor;
		}

		// cache intent for event
		PendingIntent intent = event.getEventPendingIntent(mService);

		// add each row according to elements order
		UserLayoutLayoutOptions.ElementsOrder elementsOrder = layoutAttributes.getElementsOrder();
		// Each used row has its own list of element ids in display order; a row with no list is
		// skipped.
		for (int rowIndex = 0; rowIndex < layoutAttributes.getNumOfUsedRowsInEvent(); rowIndex++) {
			List<Integer> layoutOrder = elementsOrder.get(rowIndex);
			if (layoutOrder == null) {
				continue;
			}

			RemoteViewPack layout = LayoutsManager.getNewRowRemoteView(mService);
			boolean isFirstRow = rowIndex == 0;
			// The bullet or indent goes first so it sits left of the row's elements.
			appendBulletOrSpace(layoutElementsAttr, layout, event, layoutAttributes, isFirstRow, height);
			for (Integer elementId : layoutOrder) {
				if (elementId == mElementsIds.date) {
					appendDate(layoutElementsAttr, layout, event, layoutAttributes, intent, color, height);
				}

				else if (elementId == mElementsIds.time) {
					appendTime(layoutElementsAttr, layout, event, layoutAttributes, intent, color, height);
				}

				else if (elementId == mElementsIds.title) {
					appendTitle(layoutElementsAttr, layout, event, layoutAttributes, intent, color, height);
				}

				else if (elementId == mElementsIds.location) {
					// Location uses its own intent from the event, not the cached event intent.
					appendLocation(layoutElementsAttr, layout, event, layoutAttributes, color, height);
				}

				else if (elementId == mElementsIds.description) {
					appendDescription(layoutElementsAttr, layout, event, layoutAttributes, intent, color, height);
				}
			}
			
			// A row is added, and its height counted, only when it holds children; each element
			// appender has already set the event height the manager uses.
			if(layout.hasChilds()){
				parent.addView(layout);
				height.accumulateEventHeight();
			}
		}
		debugger.append("\tadded event\n");
	}

	/**
	 * Builds the leading text: the merged indent when merging, then the bullet symbol on the first
	 * row or another indent on later rows. Example: merged with bullets on gives three spaces plus
	 * the symbol on row one and six spaces after; with neither option nothing is added.
	 */
	protected void appendBulletOrSpace(LayoutElementsAttributes layoutElementsAttr, RemoteViewPack layout, EventStyleAttributes event,
			LayoutAttributes layoutAttributes, boolean isFirstRow, LayoutBuildManager layoutBuildMngr) {
		boolean showBullet = false;
		String bullet = "";
		
		/*
		 * Indent if merged so text will be below date text
		 */
		if (layoutAttributes.isMergeSameDayEvents()) {
			bullet = INDENT_MERGED_DATE;
			showBullet = true;
		}
		
		/*
		 * Show bullet (if needed) in first row only
		 */
		if (mSharedAttributes.mShowCalendarBullet && isFirstRow) {
			bullet = bullet + mSharedAttributes.mBulletSymbol;
			showBullet = true;
		} else if (!isFirstRow && mSharedAttributes.mShowCalendarBullet) {
			/*
			 * on further rows add empty space instead of the bullet
			 */
			bullet = bullet + INDENT_MERGED_DATE;
			showBullet = true;
		}

		boolean colorBulletWithEventColor = layoutAttributes.isUseEventColorForBullet();
		if (showBullet) {
			Integer mEventColor = null;
			if (colorBulletWithEventColor) {
				mEventColor = event.mEventColor;
			}
			Integer calendarColor = event.mCalendarColor;

			ElementStyleAttributes titleAttributes = layoutElementsAttr.mTitleAttr;

			// Uses the event color when that option is on and the event has one, otherwise the
			// calendar color.
			Integer calendarEventColor = calendarColor;
			if (colorBulletWithEventColor && mEventColor != null) {
				calendarEventColor = mEventColor;
			}

			// Caps the bullet at 12; a title size of 16 gives 12, a size of 10 stays 10.
			int size = Math.min(titleAttributes.textSize, 12);

			setBulletSpan(layout, bullet, size, calendarEventColor, mSharedAttributes.mFont, layoutBuildMngr);
		}
	}

	/**
	 * Add the event date to the row layout
	 */
	protected void appendDate(LayoutElementsAttributes layoutElementsAttr, RemoteViewPack layout, EventStyleAttributes event,
			LayoutAttributes layoutAttributes, PendingIntent intent, Integer color,  LayoutBuildManager layoutBuildMngr) {
		int dateViewHeight = 0;
		// When merging, the date is already shown in the day header, so the event row leaves it
		// out and reports a height of 0.
		if (!layoutAttributes.isMergeSameDayEvents()) {
			String eventDate = event.getFormattedDate(mService, mSharedAttributes);
			dateViewHeight = layoutElementsAttr.mDateAttr.addViewToParent(layout, eventDate, color, intent, mSharedAttributes, mService);
		}
		layoutBuildMngr.setEventHeight(dateViewHeight);
	}

	/**
	 * Add the event time to the row layout
	 */
	protected void appendTime(LayoutElementsAttributes layoutElementsAttr, RemoteViewPack layout, EventStyleAttributes event,
			LayoutAttributes layoutAttributes, PendingIntent intent, Integer color, LayoutBuildManager layoutBuildMngr) {
		int timeViewHeight = 0;
		// All-day events and events with an empty start time get no time view.
		if (!event.mIsAllDay && !event.mStartTime.equals("")) {
			String timeStr = event.mStartTime;
			if (layoutAttributes.getShowEndTime()) {
				timeStr = event.mStartAndEnd;
			}
			timeViewHeight = layoutElementsAttr.mTimeAttr.addViewToParent(layout, timeStr, color, intent, mSharedAttributes, mService);
		}
		layoutBuildMngr.setEventHeight(timeViewHeight);
	}

	/**
	 * Add the event title to the row layout
	 */
	protected void appendTitle(LayoutElementsAttributes layoutElementsAttr, RemoteViewPack layout, EventStyleAttributes event,
			LayoutAttributes layoutAttributes, PendingIntent intent, Integer color, LayoutBuildManager layoutBuildMngr) {
		int titleViewHeight = 0;
		if (!event.mTitle.equals("")) {
			String title = event.mTitle;
			// The duration text is appended after a space; mShowDuration is passed to its
			// toString.
			title += " " + event.mDuration.toString(mSharedAttributes.mShowDuration);
			titleViewHeight = layoutElementsAttr.mTitleAttr.addViewToParent(layout, title, color, intent, mSharedAttributes, mService);
			
		}
		layoutBuildMngr.setEventHeight(titleViewHeight);
	}

	/**
	 * Add the event location to the row layout
	 */
	protected void appendLocation(LayoutElementsAttributes layoutElementsAttr, RemoteViewPack layout,  EventStyleAttributes event,
			LayoutAttributes layoutAttributes, Integer color, LayoutBuildManager layoutBuildMngr) {
		int locationViewHeight = 0;
		if (!event.mLocation.equals("")) {
			String location = event.mLocation;
			PendingIntent locIntent = event.getLocationPendingIntent(mService);
			locationViewHeight = layoutElementsAttr.mLocaAttr.addViewToParent(layout, location, color, locIntent, mSharedAttributes, mService);
		}
		layoutBuildMngr.setEventHeight(locationViewHeight);
	}

	/**
	 * Add the event description to the row layout
	 */
	protected void appendDescription(LayoutElementsAttributes layoutElementsAttr, RemoteViewPack layout, EventStyleAttributes event,
			LayoutAttributes layoutAttributes, PendingIntent intent, Integer color, LayoutBuildManager layoutBuildMngr) {
		int descViewHeight = 0;
		String description = event.mDescription;
		if (!description.equals("")) {
			descViewHeight = layoutElementsAttr.mDescAttr.addViewToParent(layout, description, color, intent, mSharedAttributes, mService);
		}
		layoutBuildMngr.setEventHeight(descViewHeight);
	}

	/**
	 * create text span with bullet
	 */
	protected void setBulletSpan(RemoteViewPack layoutForSpan, String text, int size, Integer calendarColor, Integer font, LayoutBuildManager layoutBuildMngr) {

		RemoteViewPack bulletView = LayoutsManager.getNewTextViewRemoteView(font, mService);

		SpannableString ss = new SpannableString(text);

		bulletView.setTextViewText(ss);
		bulletView.setFloat("setTextSize", (float) size);
		bulletView.setTextColor(calendarColor);

		int bulletHeight = 0;
		// Height is looked up only for sizes above 7, at index size - 7 (size 12 reads index 5),
		// and converted from mdpi pixels to current pixels to dp; smaller sizes report 0.
		if (size - 7 > 0) {
			float textHeightInMdpiPixels = Toolkit.textSizesMdpiInPixels[size - 7];
			float bulletHeightInActualPixels = Toolkit.mdpiPixToCurrentPix(textHeightInMdpiPixels);
			bulletHeight = Toolkit.pxToDp(bulletHeightInActualPixels);
		}
		// Attached with addViewNoCount rather than addView, unlike the element views.
		layoutForSpan.addViewNoCount(bulletView);

		layoutBuildMngr.setEventHeight(bulletHeight);
	}

	/**
	 * appends a spacer view of size 10-5-4-3-2-1 dp according to the
	 * diff from minimum height of the layout
	 * 
	 * @return the height in dp of the added spacer
	 */
	protected int appendSpacer(RemoteViewPack parent, LayoutBuildManager layoutBuildMngr, Debugger debugger) {
		// Passing null makes the other overload pick the step from the distance to the minimum
		// height.
		return appendSpacer(parent, layoutBuildMngr, debugger, null);
	}

	/**
	 * appends a spacer view
	 * 
	 * @return the height in dp of the added spacer
	 */
	protected int appendSpacer(RemoteViewPack parent, LayoutBuildManager layoutBuildMngr, Debugger debugger, Integer height) {

		Integer dpDiff = 0;

		/*
		 * if height is not passed in argument calculate by diff from minimum
		 * height required
		 */
		if (height == null) {
			// Example: a gap of 7 dp gives 5; a gap of 0 or less leaves dpDiff at 0.
			Integer diffFromMin = layoutBuildMngr.getDiffFromMinHeight();
			if (diffFromMin >= 10) {
				dpDiff = 10;
			} else if (diffFromMin >= 5) {
				dpDiff = 5;
			} else if (diffFromMin >= 4) {
				dpDiff = 4;
			} else if (diffFromMin >= 3) {
				dpDiff = 3;
			} else if (diffFromMin >= 2) {
				dpDiff = 2;
			} else if (diffFromMin >= 1) {
				dpDiff = 1;
			}
		} else {
			dpDiff = height;
		}
		RemoteViews bottomSpacerView = null;
		// Only 1, 2, 3, 4, 5 and 10 dp have spacer layouts.
		switch (dpDiff) {
		case 10:
			bottomSpacerView = new RemoteViews(mService.getPackageName(), R.layout.notification_spacer_10dp_layout);
			break;
		case 5:
			bottomSpacerView = new RemoteViews(mService.getPackageName(), R.layout.notification_spacer_5dp_layout);
			break;
		case 4:
			bottomSpacerView = new RemoteViews(mService.getPackageName(), R.layout.notification_spacer_4dp_layout);
			break;
		case 3:
			bottomSpacerView = new RemoteViews(mService.getPackageName(), R.layout.notification_spacer_3dp_layout);
			break;
		case 2:
			bottomSpacerView = new RemoteViews(mService.getPackageName(), R.layout.notification_spacer_2dp_layout);
			break;
		case 1:
			bottomSpacerView = new RemoteViews(mService.getPackageName(), R.layout.notification_spacer_1dp_layout);
			break;
		}

		parent.addView(bottomSpacerView);
		debugger.append("\tadded " + dpDiff + " dp spacer\n");

		// Returns the chosen dp; callers decide whether to count it.
		return dpDiff;
	}

	protected void appendSeparator(LayoutElementsAttributes layoutElementsAttr, RemoteViewPack parent, Debugger debugger, LayoutBuildManager layoutBuildMngr) {
		RemoteViewPack sepratorView = new RemoteViewPack(mService.getPackageName(),
				R.layout.notification_separator_layout, R.string.notification_separator_layout);

		// The separator line takes the title text color, so a today-special title also recolors
		// it.
		sepratorView.setInt("setBackgroundColor", layoutElementsAttr.mTitleAttr.textColor);
		parent.addView(sepratorView);

		int height = mService.getResources().getInteger(R.integer.notification_separator_height_dp);
		debugger.append("\tadded separator\n");
		// Its height comes from an integer resource and is counted right away, unlike spacers.
		layoutBuildMngr.accumulate(height);
	}

	protected void debugPrintLayoutConfiguration(LayoutAttributes layoutAttributes, Integer eventsToAdd, Debugger debugger) {
		debugger.append(layoutAttributes.name() + " layout configurations\n");
		debugger.append("\tmerge same day ? \t\t\t" + layoutAttributes.isMergeSameDayEvents() + "\n");
		debugger.append("\tshow Bullet? \t\t\t\t" + mSharedAttributes.mShowCalendarBullet + "\n");
		debugger.append("\tshow all day events? \t\t" + layoutAttributes.getShowAlldayEvents() + "\n");
		debugger.append("\tshow separator? \t\t\t" + layoutAttributes.getShowSeparator() + "\n");
		debugger.append("\tfetched events \t\t\t\t" + mEventsList.size() + "\n");
		debugger.append("\tselected num of events to show: \t\t\t\t" + layoutAttributes.getNumOfEventsToShow() + "\n");
		debugger.append("\tevents to add : " + eventsToAdd + "\n");
	}
	
	/**
	 * Holds the style used for each element of one event, chosen by whether the event falls today.
	 */
	protected class LayoutElementsAttributes {
		
		public ElementStyleAttributes mTitleAttr;
		public ElementStyleAttributes mDateAttr;
		public ElementStyleAttributes mTimeAttr;
		public ElementStyleAttributes mLocaAttr;
		public ElementStyleAttributes mDescAttr;
		
		LayoutElementsAttributes(LayoutAttributes layoutAttributes, String todayDate, String eventDate){
			// For today's events with special-today on, the title always takes the special style,
			// and the other elements take it only when it is set to apply to all elements.
			if (layoutAttributes.isSpecialToday() && todayDate.equals(eventDate)) {
				mTitleAttr = layoutAttributes.getTodaySpecialAttributes();		
				if(layoutAttributes.isApplySpecialTodayToAllElements()){
					mDateAttr = layoutAttributes.getTodaySpecialAttributes();
					mTimeAttr = layoutAttributes.getTodaySpecialAttributes();
					mLocaAttr = layoutAttributes.getTodaySpecialAttributes();
					mDescAttr = layoutAttributes.getTodaySpecialAttributes();
				} else {
					mDateAttr = layoutAttributes.getDateAttributes();
					mTimeAttr = layoutAttributes.getTimeAttributes();
					mLocaAttr = layoutAttributes.getLocationAttributes();
					mDescAttr = layoutAttributes.getDescriptionAttributes();
				}
			} else{
				// Any other event uses the layout's normal style for every element.
				mTitleAttr = layoutAttributes.getTitleAttributes();
				mTimeAttr = layoutAttributes.getTimeAttributes();
				mDateAttr = layoutAttributes.getDateAttributes();
				mLocaAttr = layoutAttributes.getLocationAttributes();
				mDescAttr = layoutAttributes.getDescriptionAttributes();
			}
		}
		
		
	}
	
}
