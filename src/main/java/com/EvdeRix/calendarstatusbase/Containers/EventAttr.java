/*
 * Wraps one calendar event for display as rows of remote views, in the order and colours the
 * layout options ask for. The constructor takes the provider's start and end times and, for
 * all-day events, shifts them by the calendar's time zone. It also keeps the start that durations
 * are measured from. doAppendToView drives the drawing: for each used row it adds a bullet or
 * spacer, then each element's view, and reports heights to the LayoutBuildManager. The
 * isAttendanceStatusChecked and isAccessLevelChecked methods test the event against the show/hide
 * switches in SharedAttributes, and equals compares two events field by field.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.LayoutsManager;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDate;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Extends DatedItemAttr, which holds the id, title and display start in mDate. This class adds the
 * end date, the all-day flag, location, description, calendar data and colours.
 */
public class EventAttr extends DatedItemAttr {
	private static final String TAG = EventAttr.class.getName();
	/**
	 * The display end, which is shifted and adjusted for all-day events. For timed events it is a
	 * copy of the end passed in.
	 */
	public Date mEndDate;
	private boolean mIsAllDay;
	private String mLocation;
	private String mDescription;
	private String mCalendarName;
	private String mCalendarTimeZone;
	/**
	 * Raw codes compared in isAttendanceStatusChecked and isAccessLevelChecked; the switch
	 * statements there decide which values they accept.
	 */
	private int mAttendanceStatus;
	private int mAccessLevel;

	private int mCalendarRawColor;
	private int mEventRawColor;
	// The bullet's colour while the layout colours all elements like the bullet, else null.
	private Integer mAllElementsColor;
	
	/**
	 * The start that getDuration measures from. For all-day events it is taken after the time zone
	 * shift but before the display adjustment, so it can differ from mDate.
	 */
	private Date mInitialDateStartDate;
	
	/**
	 * Millisecond times exactly as passed to the constructor, before any all-day shifting. The
	 * copy constructor carries them over.
	 */
	private long mRawStartTime;
	private long mRawEndTime;
	
	/**
	 * Static, and false until init runs, so events built before init never write the raw-data log.
	 */
	private static boolean sIsRawEventDebug;
	
	/**
	 * Callers pass provider values; calendarAttr must be non-null because its time zone, colour
	 * and name are read without a check.
	 */
	public EventAttr(String id, String title, Date startDate, Date endDate, boolean isAllDay, String location, String description, int eventRawColor,
			int attendanceStatus, int accessLevel ,CalendarAttr calendarAttr) {
		// The superclass gets the unshifted start; for all-day events mDate is replaced further
		// down with the shifted copy.
		super(id, title, startDate.getTime());
		
		mRawStartTime = startDate.getTime();
		mRawEndTime = endDate.getTime();
			
		// Each raw-debug line goes to the events_raw_data.txt log, with the unchanged inputs, so
		// the log can be compared with the shifted values logged later.
		if(sIsRawEventDebug)		
		/* Debug of raw events */	
		{			
			Logger.i(TAG, "-----------------------------------------", "events_raw_data.txt", false);			
			Logger.i(TAG, "id:              \t\t" + id, "events_raw_data.txt", false);			
			Logger.i(TAG, "date:            \t\t" + startDate, "events_raw_data.txt", false);			
			Logger.i(TAG, "end:             \t\t" + endDate, "events_raw_data.txt", false);			
			Logger.i(TAG, "all day:         \t\t" + isAllDay, "events_raw_data.txt", false);			
			Logger.i(TAG, "status:          \t\t" + attendanceStatus, "events_raw_data.txt", false);			
			Logger.i(TAG, "access level:    \t\t" + accessLevel, "events_raw_data.txt", false);			
			Logger.i(TAG, "parent.id:       \t\t" + calendarAttr.getId(), "events_raw_data.txt", false);			
			Logger.i(TAG, "parent.name:     \t\t" + calendarAttr.getName(), "events_raw_data.txt", false);			
			Logger.i(TAG, "parent.timezone: \t\t" + calendarAttr.getTimeZone(), "events_raw_data.txt", false);			
		}		
				
		/* Event times changes */
		
		//Save the calendar time zone (used for all-day events)
		String timeZone = calendarAttr.getTimeZone();
		
		//Work on copies of the event dates
		Date modifiedStartDate = new Date(startDate.getTime()); 
		Date modifiedEndDate = new Date(endDate.getTime()); 
		
		// For timed events this copy of the start is the one stored for duration. All-day events
		// replace it inside the branch below.
		Date intialStartDate = new Date(startDate.getTime());
		
		// Neither call returns a value; the code after them reads modifiedStartDate and
		// modifiedEndDate. The duration start is captured between the two calls, and this order is
		// what makes getDuration use the zone-shifted start rather than the display-adjusted one.
		if (isAllDay) {
			
			//Move the all-day dates according to the calendar time zone
			changeDateTimezone(timeZone, modifiedStartDate, modifiedEndDate);
			
			//Save the initial start date (used for the duration)
			intialStartDate = new Date(modifiedStartDate.getTime());
			
			//Adjust the all-day start and end times for display
			adjustAllDayStartEndTimes(modifiedStartDate, modifiedEndDate);
			
			if (sIsRawEventDebug)
			/* Adjusting all-day events special properties */ {			
				Logger.i(TAG, "all-day start after timezone handling: " + modifiedStartDate, "events_raw_data.txt", false);			
				Logger.i(TAG, "all-day end   after timezone handling: " + modifiedEndDate, "events_raw_data.txt", false);			
				Logger.i(TAG, "device timezone: \t\t" + TimeZone.getDefault().getID(), "events_raw_data.txt", false);
			}
		}
		
		if (sIsRawEventDebug)
		/* Debug of raw events */		{			
			Logger.i(TAG, "-----------------------------------------", "events_raw_data.txt", false);
		}
		
		// mDate and mEndDate are always fresh Date objects here, so later changes to them never
		// reach the caller's startDate or endDate.
		mDate = modifiedStartDate;	// DatedItemAttr
		mEndDate = modifiedEndDate;
		
		setAllDay(isAllDay);
		setLocation(location);
		setDescription(description);
		setTimeZone(timeZone);
		setCalendarRawColor(calendarAttr.getRawColor());
		setEventRawColor(eventRawColor);
		setCalendarName(calendarAttr.getName());
		
		mAttendanceStatus = attendanceStatus;
		mAccessLevel = accessLevel;
		
		// Setters are private and only called from here, so these fields change after construction
		// only through appendToTitle or the copy constructor.
		setOriginalStartDate(intialStartDate); 
	}
	
	/**
	 * Must run with a Context before events are built if raw logging is wanted; it reads a boolean
	 * resource once for every instance.
	 */
	public static void init(Context context) {
		sIsRawEventDebug = context.getResources().getBoolean(R.bool.is_raw_event_debug);
	}

	/**
	 * The Date fields are cloned so a copy can be shifted without changing its source.
	 * mAllElementsColor is not copied; doAppendToView sets it again before any element is
	 * appended.
	 */
	public EventAttr(EventAttr source) {
		super(source);
		
		this.mEndDate = (source.mEndDate != null ? (Date) source.mEndDate.clone() : null);
		this.mIsAllDay = source.mIsAllDay;
		this.mLocation = source.mLocation;
		this.mDescription = source.mDescription;
		this.mCalendarName = source.mCalendarName;
		this.mCalendarTimeZone = source.mCalendarTimeZone;
		this.mAttendanceStatus = source.mAttendanceStatus;
		this.mAccessLevel = source.mAccessLevel;
		this.mCalendarRawColor = source.mCalendarRawColor;
		this.mEventRawColor = source.mEventRawColor;
		this.mInitialDateStartDate = (source.mInitialDateStartDate != null ? (Date) source.mInitialDateStartDate
				.clone() : null);
		this.mRawStartTime = source.mRawStartTime;
		this.mRawEndTime = source.mRawEndTime;
	}

	@Override
	protected Date getEndDate() {
		return mEndDate;
	}
	
	@Override
	protected PendingIntent getPendingIntent(Context context, SharedAttributes sharedAttributes) {
		
		// Stays null when the item has no event id or the id is not a number, so callers must
		// allow a null tap action.
		PendingIntent pendingIntent = null;
		
		// The debug block calls toString on both dates, so it depends on mEndDate being set, which
		// the main constructor always does.
		if ((getId() != null) && (!getId().equals("-1"))) {	//id==-1 means there is no event associated with this item
			
			if (context.getResources().getBoolean(R.bool.is_event_debug)) {
				String initialDateAsString = mDate.toString();
				String initialEndDateAsString = mEndDate.toString();
				Logger.d(TAG, "Event   ID : " + getId());
				Logger.d(TAG, "Event      : " + mTitle);
				Logger.d(TAG, "Start time : " + initialDateAsString);
				Logger.d(TAG, "End   time : " + initialEndDateAsString);
				Logger.d(TAG, "Is All Day : " + mIsAllDay);
			}
			
			long calendarEventId;
			
			// A numeric id such as "42" gives the Events content URI with 42 appended, wrapped in
			// an ACTION_VIEW intent. Intents that differ only in data are still distinct
			// PendingIntents, so each event keeps its own target despite the shared request code
			// 1.
			try {
				calendarEventId = Long.parseLong(getId());
				
				final Uri calendarEventWithIdUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEventId);	
				
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(calendarEventWithIdUri);
				
				pendingIntent = PendingIntent.getActivity(context, 1, intent, 0);								
												
			} catch (NumberFormatException e) {
				// Parse failure is only logged; the method then returns null, as for a missing id.
				Logger.e(TAG, "Failed to parse event ID: " + (mId != null ? mId : "null"));
			}				
		}
			
		return pendingIntent;
	}
	
	/**
	 * Builds a map search intent: a location of "Main St 5" becomes the URI
	 * geo:0,0?q=Main%20St%205, where 0,0 is no fixed point and the query carries the text. Request
	 * code 0 keeps it apart from the event intent's code 1.
	 */
	private PendingIntent getLocationPendingIntent(Context context) {
		String geo = "geo:0,0?q=" + Uri.encode(mLocation);
		
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		i.setData(Uri.parse(geo));
		
		// The flags start the map in a new task, reuse or clear an existing top activity, and keep
		// it out of the history stack.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
			       Intent.FLAG_ACTIVITY_SINGLE_TOP |
			       Intent.FLAG_ACTIVITY_NEW_TASK |
			       Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		return PendingIntent.getActivity(context, 0, i, 0);
	}	
	
	/**
	 * With the layout's event-colour option on, returns the event colour, which falls back to the
	 * calendar colour when the event has none. Otherwise it returns the calendar colour. Both come
	 * back fully opaque.
	 */
	private int getBulletColor(LayoutAttributes layoutAttributes) { 
		boolean showEventColor = layoutAttributes.isUseEventColorForBullet();
		
		Integer eventColor = (showEventColor) ? getEventColor() : null;
		int calendarColor = getCalendarColor();
					
		return (showEventColor) ? eventColor : calendarColor;
	}
	
	@Override
	protected void printEvent(Debugger debugger){		
		debugger.append("\n==================================================");
		debugger.append("\t Event");
		debugger.append("\t id : " + getId());					
		debugger.append("\t start time " + this.mDate.toString() + " | end time " + this.mEndDate.toString());
		debugger.append("\t duration : " + getDuration().toString());
		debugger.append("\t is all day ? " + this.mIsAllDay);
		debugger.append("\t attendance status : " + getAttendanceStatusString());
		debugger.append("\t event raw color : " + mEventRawColor);
		debugger.append("\t calendar timezone : " + mCalendarTimeZone);
		debugger.append("\t calendar raw color : " + mCalendarRawColor);
		debugger.append("\n");
	}
	
	/**
	 * Used only by printEvent for logging. Unlisted codes still print, for example 7 gives
	 * "Unknown (7)".
	 */
	private String getAttendanceStatusString() {
		String result;
		
		switch (mAttendanceStatus) {
		case 0:result = "Tentative" + " (" + mAttendanceStatus + ")";break;
		case 1:result = "Confirmed" + " (" + mAttendanceStatus + ")";break;
		case 2:result = "Canceled" + " (" + mAttendanceStatus + ")";break;	
		default:result = "Unknown" + " (" + mAttendanceStatus + ")";break;
		}
		
		return result;
	}
		
	/**
	 * A null calendar name is stored as "N/A", so getCalendarName never returns null.
	 */
	private void setCalendarName(String calendarName) {
		if (calendarName != null) {
			mCalendarName = calendarName;
		}
		else {
			mCalendarName = "N/A";
		}
	}
	
	public String getCalendarName() {
		return mCalendarName;
	}
	
	private void setCalendarRawColor(int rawColor) {
		mCalendarRawColor = rawColor;
	}
	
	private int getCalendarColor() {
		return getSolidColor(mCalendarRawColor);
	}
	
	private void setEventRawColor(int rawColor) {
		mEventRawColor = rawColor;
	}
	
	/**
	 * A raw event colour of 0 counts as unset. For example, event 0 with calendar 0x00336699 uses
	 * the calendar value and gives 0xFF336699.
	 */
	private int getEventColor() {
		int rawColor = (mEventRawColor == 0 ? mCalendarRawColor : mEventRawColor);
		
		return getSolidColor(rawColor);
	}
	
	/**
	 * Null or empty text leaves the title unchanged. "Meeting" plus "(2/3)" becomes "Meeting
	 * (2/3)".
	 */
	public void appendToTitle(String stringToAppend) {
		
		if ((stringToAppend == null) || stringToAppend.isEmpty()) {
			return;
		}
		
		String newTitle = this.mTitle + " " + stringToAppend ; 
		this.mTitle = newTitle;
	}
	
	public int getStatus() {
		return mAttendanceStatus;
	}
	
	/**
	 * Null description and location are stored as empty strings, which lets appendLocation and
	 * appendDescription call equals on them without a null check.
	 */
	private void setDescription(String description) {
		if (description == null) {
			mDescription = "";
		} else {
			mDescription = description;
		}
	}

	private void setLocation(String location) {
		if (location == null) {
			mLocation = "";
		} else {
			mLocation = location;
		}
	}
	
	public boolean isAllDay() {
		return mIsAllDay;
	}
	
	private void setAllDay(boolean isAllDay){
		mIsAllDay = isAllDay;
	}
	
	//Used for calculating duration of all day events 
	private void setOriginalStartDate(Date initialDate) {
		mInitialDateStartDate = initialDate;
	}
	
	/**
	 * Returns the stored object itself, not a copy.
	 */
	public Date getOriginalStartDate() {
		return mInitialDateStartDate;
	}
	
	@Override
	public String toString() {
		return getTitle() + " " + mDate + " " + mEndDate + " " + isAllDay();
	}
	
	private void setTimeZone(String timefZone) {
		mCalendarTimeZone = timefZone;
	}

	/**
	 * Returns whether the event passes the attendance switches. 0 and 4 follow mShowTentative, 2
	 * follows mShowDeclined, 1 follows mShowAccepted, and 3 always passes.
	 */
	public boolean isAttendanceStatusChecked(SharedAttributes sharedAttributes)
	{
		boolean isChecked = true;
		
		switch (mAttendanceStatus) {
		case 0 :
		case 4 :
			isChecked = sharedAttributes.mShowTentative;
			break;
		case 2 :
			isChecked = sharedAttributes.mShowDeclined;
			break;
		case 1 :
			isChecked = sharedAttributes.mShowAccepted;
			break;
		case 3 :
			isChecked = true;
			break;
		// Any other code is reported to Crashlytics but still passes, since isChecked keeps its
		// initial true.
		default :
			Crashlytics.logException(new Throwable("Unexpected attendance status: " + mAttendanceStatus));
		}
		
		return isChecked;
	}
	
	/**
	 * 2 follows mShowPrivate and 0, 1 and 3 follow mShowPublic. As with attendance, an unexpected
	 * value is reported and the event is shown.
	 */
	public boolean isAccessLevelChecked(SharedAttributes sharedAttributes)
	{
		boolean isChecked = true;
		
		switch (mAccessLevel) {
		case 2 :
			isChecked = sharedAttributes.mShowPrivate;
			break;
		case 0 :
		case 1 :
		case 3 :
			isChecked = sharedAttributes.mShowPublic;
			break;
		default :
			Crashlytics.logException(new Throwable("Unexpected access level: " + mAccessLevel));
		}
		
		return isChecked;
	}
	
	/**
	 * Keeps the RGB channels and forces alpha to 0xFF, so a raw 0x80FF0000 becomes the opaque red
	 * 0xFFFF0000.
	 */
	private int getSolidColor(int rawColor) {
		return Color.argb(0xFF, Color.red(rawColor), Color.green(rawColor), Color.blue(rawColor));
	}
	
	/**
	 * Both times use the shared format. With an "HH:mm" format and the end time shown, the result
	 * reads "09:00 - 10:30". If the end time is hidden or mEndDate is null, only the start is
	 * returned.
	 */
	private String getFormattedTime(SharedAttributes sharedAttributes, LayoutAttributes layoutAttributes) {
		SimpleDateFormat timeFormat = sharedAttributes.getTimeFormat();
		
		String startTime = timeFormat.format(mDate);
		
		if (layoutAttributes.getShowEndTime() && (mEndDate != null)) {
			String endTime = timeFormat.format(mEndDate);
			return startTime + " - " + endTime;
		} else {
			return startTime;
		}
	}
	
	/**
	 * Measured from mInitialDateStartDate rather than mDate, so all-day display adjustments do not
	 * change the length.
	 */
	public Duration getDuration() {
		return TimeAndDate.getDurationBetweenDates(mInitialDateStartDate, mEndDate);
	}
	
	@Override
	protected int getBulletSymbolIndex(LayoutAttributes layoutAttributes) {
		return layoutAttributes.getCalendarBulletSymbolIndex();
	}
	
	//do append
	
	@Override
	public void doAppendToView(LayoutElementsAttributes layoutElementsAttributes, SharedAttributes sharedAttributes,
			RemoteViewPack parentView, LayoutAttributes layoutAttributes, Debugger debugger, LayoutBuildManager buildManager, Context context) {
		
		// Built once per event and shared by the title, time, date and description views. The
		// location gets its own map intent instead.
		PendingIntent pendingIntent = getPendingIntent(context, sharedAttributes);
		
		UserLayoutOptions.ElementsOrder displayOrder = layoutAttributes.getEventElementsOrder();
		// Must be set before any append call, because every element's colour choice checks it
		// first.
		mAllElementsColor = layoutAttributes.isUseBulletColorForAllElements() ? getBulletColor(layoutAttributes) : null;
		
		// Rows past getNumOfUsedRowsInEvent are never visited, and rows the order leaves null are
		// skipped.
		for(int rowIndex = 0; rowIndex < layoutAttributes.getNumOfUsedRowsInEvent(); rowIndex++) {
			
			List<Integer> currentRow = displayOrder.valueAt(rowIndex);
			
			if(currentRow!=null) {
				 //Create the row
				RemoteViewPack remoteView = LayoutsManager.getNewRowRemoteView(context);
				
				//Add Calendar Bullet or margin, if needed
				Integer firstUsedItem = null;
				// The first item in the row sets the bullet's text size. While same-day events are
				// merged, date items are passed over. A row holding only a date then leaves
				// firstUsedItem null, and the bullet uses the title size.
				boolean fillterOptionsForStartRow = false;
				
				//Item ids: 1 title, 2 date, 3 time, 4 location, 5 description
				for(int i=0; i< currentRow.size() && !fillterOptionsForStartRow ;i++) {
					Integer itemId =currentRow.get(i);
					if ((itemId.intValue()!=2)||(!layoutAttributes.isMergeSameDayEvents())) {
						firstUsedItem = itemId;
						fillterOptionsForStartRow = true;
					}
				}
				
				// Only row index 0 counts as the first row, so a full bullet can appear there and
				// later rows get at most a spacer.
				appendBulletOrSpace(layoutElementsAttributes, remoteView, layoutAttributes, rowIndex==0, buildManager, firstUsedItem, context);
				
				for (Integer currentItem : currentRow) {
					
					if (currentItem == 2) {
						
						appendDate(layoutElementsAttributes, sharedAttributes, remoteView, layoutAttributes, pendingIntent, buildManager, context);
						
					} else if (currentItem == 3) {
						
						appendTime(layoutElementsAttributes, sharedAttributes, remoteView, layoutAttributes, pendingIntent, buildManager, context);
						
					} else if (currentItem == 1) {
						
						appendTitle(layoutElementsAttributes, sharedAttributes, remoteView, pendingIntent, buildManager, context);
						
					} else if (currentItem == 4) {
						
						appendLocation(layoutElementsAttributes, sharedAttributes, remoteView, buildManager, context);
						
					} else if (currentItem == 5) {
						appendDescription(layoutElementsAttributes, sharedAttributes, remoteView, pendingIntent, buildManager, context);
					}
				}
				
				//Add the row to the widget (only if it has children), and update the height
				if(remoteView.hasChildren()) {
					// A row with no children, such as an all-day event's time-only row, is dropped
					// and adds no height.
					parentView.addView(remoteView);
					buildManager.accumulateEventHeight();
				}
			}
		}
		
		// Runs once per event, after all rows are built.
		printEvent(debugger);
	}
	/**
	 * Colour precedence, shared by title, time, location, description and date: the all-elements
	 * colour, then the calendar colour if the style asks for it, then the event colour, else the
	 * style's own text colour.
	 */
	@Override
	protected void appendTitle(LayoutElementsAttributes layoutElementsAttributes, SharedAttributes sharedAttributes,
			RemoteViewPack row, PendingIntent pendingIntent, LayoutBuildManager buildManager, Context context) {
		String title = getTitle();
		
		/*
		 * Set the default title of the event
		 */
		String titleStr = (title.isEmpty())? context.getResources().getString(R.string.string_no_title) : title;
				
		// The duration is appended with a leading space using Duration.toString, so it becomes
		// part of the title view's text.
		String duration = (sharedAttributes.mShowDuration)? " " + getDuration() : "";
				
		titleStr += duration; 
		
		ElementStyleAttr titleElementAttr = layoutElementsAttributes.mTitleAttr;
		int titleColor = titleElementAttr.textColor;
		
		if (mAllElementsColor != null)
		{
			titleColor = mAllElementsColor;
		}
		else if(titleElementAttr.getUseCalendarColor())
		{
			titleColor = getCalendarColor();
		}
		else if (titleElementAttr.getUseEventColor())
		{
			titleColor = getEventColor();
		}
				
		int height = layoutElementsAttributes.mTitleAttr.addViewToParent(row, titleStr, titleColor, pendingIntent, sharedAttributes, context);
		
		// The height returned by the added view is reported to the build manager for this event.
		buildManager.setEventHeight(height);
	}
	
	/**
	 * All-day events add no time view and report no height. For timed events getFormattedTime
	 * always returns at least the start, so the empty check rarely blocks.
	 */
	private void appendTime(LayoutElementsAttributes layoutElementsAttributes, SharedAttributes sharedAttributes,
			RemoteViewPack row, LayoutAttributes layoutAttributes, PendingIntent pendingIntent, LayoutBuildManager buildManager, Context context) {
		//All day events have no time
		if(!mIsAllDay) {
			
			String timeStr = getFormattedTime(sharedAttributes, layoutAttributes);
			
			if (timeStr != null && !timeStr.isEmpty()) {
				
				ElementStyleAttr timeElementAttr = layoutElementsAttributes.mTimeAttr;
				int timeColor = timeElementAttr.textColor;
				
				if (mAllElementsColor != null)
				{
					timeColor = mAllElementsColor;
				}
				else if(timeElementAttr.getUseCalendarColor())
				{
					timeColor = getCalendarColor();
				}
				else if (timeElementAttr.getUseEventColor())
				{
					timeColor = getEventColor();
				}
											
				int height = layoutElementsAttributes.mTimeAttr.addViewToParent(row, timeStr, timeColor,
						pendingIntent, sharedAttributes, context);
									
				buildManager.setEventHeight(height);
				
			}
		}

	}
	
	/**
	 * An empty location adds no view but still reports a height of 0.
	 */
	private void appendLocation(LayoutElementsAttributes layoutElementsAttributes, SharedAttributes sharedAttributes,
			RemoteViewPack row, LayoutBuildManager buildManager, Context context) {
		
		int height = 0;		
			
		if (!mLocation.equals("")) {
			
			ElementStyleAttr locationElementAttr = layoutElementsAttributes.mLocationAttr;
			int locationColor = locationElementAttr.textColor;
			
			if (mAllElementsColor != null)
			{
				locationColor = mAllElementsColor;
			}
			else if(locationElementAttr.getUseCalendarColor())
			{
				locationColor = getCalendarColor();
			}
			else if (locationElementAttr.getUseEventColor())
			{
				locationColor = getEventColor();
			}
			
			// Tapping the location opens a map search, not the event.
			PendingIntent locationPendingIntent = getLocationPendingIntent(context);
			
			height = layoutElementsAttributes.mLocationAttr.addViewToParent(row, mLocation, locationColor, locationPendingIntent, sharedAttributes, context);			
		}
		
		buildManager.setEventHeight(height);
		
	}
	
	/**
	 * Same pattern as location, but a tap opens the event. An empty description reports a height
	 * of 0.
	 */
	private void appendDescription(LayoutElementsAttributes layoutElementsAttributes, SharedAttributes sharedAttributes,
			RemoteViewPack row, PendingIntent pendingIntent, LayoutBuildManager buildManager, Context context) {
		int height = 0;
	
		
		if (!mDescription.equals("")) {
			
			ElementStyleAttr descElementAttr = layoutElementsAttributes.mDescAttr;
			int descriptionColor = descElementAttr.textColor;
			
			if (mAllElementsColor != null)
			{
				descriptionColor = mAllElementsColor;
			}
			else if(descElementAttr.getUseCalendarColor())
			{
				descriptionColor = getCalendarColor();
			}
			else if (descElementAttr.getUseEventColor())
			{
				descriptionColor = getEventColor();
			}
									
			height = layoutElementsAttributes.mDescAttr.addViewToParent(row, mDescription, descriptionColor, pendingIntent, sharedAttributes, context);
		}
		
		buildManager.setEventHeight(height);
	}
	
	/**
	 * Draws a bullet on the first row when bullets are on. Later rows get spacing: when bullets
	 * are on, or when events are merged with bullets off. For example, bullets on at row index 1
	 * gives isFirstBullet false and isNeedSpace true; bullets off without merging adds nothing.
	 */
	@Override
	protected void appendBulletOrSpace(LayoutElementsAttributes layoutElementsAttributes, RemoteViewPack row,
			LayoutAttributes layoutAttributes, boolean isFirstRow, LayoutBuildManager buildManager,
			Integer firstUsedItem, Context context) {
		
		int bulletColor = getBulletColor(layoutAttributes);
		
		// Passing the row's first item and the largest text size lets setBulletSpan line the
		// bullet up with the text beside it.
		int textSizeInUse = getTextSizeFromElement(firstUsedItem, layoutAttributes, layoutElementsAttributes);
		
		//Get the max text size in the event to set correct space;
		int maxTextSize = getMaxTextSizeInRow(layoutAttributes, layoutElementsAttributes);
		
		boolean isFirstBullet = layoutAttributes.getShowCalendarBullet() && isFirstRow;
		boolean isAdditionalBullet = layoutAttributes.isMergeSameDayEvents() && ! layoutAttributes.getShowCalendarBullet();
		boolean isNeedSpace = false;
		
		if (isAdditionalBullet || (layoutAttributes.getShowCalendarBullet() && !isFirstRow)) {
			isNeedSpace = true;
		}

		if (isFirstBullet || isNeedSpace) {
			int calendarBulletType = getBulletSymbolIndex(layoutAttributes);
			setBulletSpan(row, calendarBulletType, textSizeInUse, maxTextSize, bulletColor, buildManager, isNeedSpace, context);
		}
	}
	
	/**
	 * Adds a thin line tinted from the title colour, adds its height from a dimension resource to
	 * the running total, and then appends a density spacer after it.
	 */
	@Override
	protected void doAppendSeparator(LayoutAttributes layoutAttributes, LayoutElementsAttributes layoutElementsAttributes, RemoteViewPack internalLayout, Debugger debugger,
			LayoutBuildManager manager, Context context) {
		
		
		int separatorHeight = context.getResources().getInteger(R.integer.notification_separator_height_dp);
		
		RemoteViewPack separator = new RemoteViewPack(context.getPackageName(),
												R.layout.notification_separator_layout,
												R.string.notification_separator_layout);
		
		//Separator uses the RGB of the title color with partial alpha
		
		int titleColor = layoutElementsAttributes.mTitleAttr.textColor;
		
		// Alpha 112 out of 255, about 44% opacity, over the title's RGB, so the line tracks the
		// title colour.
		separator.setInt("setBackgroundColor", Color.argb(112, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)));
		
		internalLayout.addView(separator);
		
		debugger.append("\t added separator\n");
		
		manager.accumulateSeparatorHeight(separatorHeight);
		
		appendDensitySpacer(layoutAttributes, internalLayout, manager, debugger, context);
		
	}
	
	@Override
	protected ElementStyleAttr getDateStyle(LayoutElementsAttributes layoutElementsAttributes) {
		return layoutElementsAttributes.mDateAttr;
	}
	
	/**
	 * Maps an item id to that element's text size. Null, unknown ids and a date while merging all
	 * fall back to the title size.
	 */
	private int getTextSizeFromElement(Integer itemId, LayoutAttributes layoutAttributes, LayoutElementsAttributes layoutElementsAttributes) {
			
		int textSize = 0;
		
		if (itemId != null)
		{
			
			if (itemId==1) {
				
				textSize = layoutElementsAttributes.mTitleAttr.textSize;
						
			} else if (itemId==2 && !layoutAttributes.isMergeSameDayEvents()) {
				
				textSize = layoutElementsAttributes.mDateAttr.textSize;
				
			} else if (itemId == 3) {
				
				textSize = layoutElementsAttributes.mTimeAttr.textSize;
								
			} else if (itemId == 4) {
				
				textSize = layoutElementsAttributes.mLocationAttr.textSize;
				
			} else if (itemId == 5) {
				
				textSize = layoutElementsAttributes.mDescAttr.textSize;
				
			} 
			
			else
			{
				textSize = layoutElementsAttributes.mTitleAttr.textSize;
			}
		} 
		
		else //place empty bullet - with title font size
		
		{
			textSize = layoutElementsAttributes.mTitleAttr.textSize;
		}
		
		return textSize;
	}
	
	//Get the max text size in the event (for each row)
		private int getMaxTextSizeInRow(LayoutAttributes layoutAttributes, LayoutElementsAttributes layoutElementsAttributes) {
			
			int maxSize = 0;
			
			maxSize = layoutElementsAttributes.mTimeAttr.textSize;
			
			// The date size counts only when same-day events are not merged, matching
			// getTextSizeFromElement.
			maxSize = (!layoutAttributes.isMergeSameDayEvents()) ? Math.max(maxSize,
					layoutElementsAttributes.mDateAttr.textSize) : maxSize;

			maxSize = Math.max(maxSize, layoutElementsAttributes.mTimeAttr.textSize);
			maxSize = Math.max(maxSize, layoutElementsAttributes.mLocationAttr.textSize);
			maxSize = Math.max(maxSize, layoutElementsAttributes.mDescAttr.textSize);
			
			return maxSize;
		}
	
	/**
	 * Called for the date element; it uses the same precedence as the other elements, so the date
	 * follows the all-elements colour when it is set.
	 */
	@Override
	protected int getDateColor(ElementStyleAttr dateElementAttr) {
		int dateColor = dateElementAttr.textColor;
		
		if (mAllElementsColor != null)
		{
			dateColor = mAllElementsColor;
		}
		else if(dateElementAttr.getUseCalendarColor())
		{
			dateColor = getCalendarColor();
		}
		else if (dateElementAttr.getUseEventColor())
		{
			dateColor = getEventColor();
		}
		return dateColor;
	}

	/**
	 * The base class fields are checked first, then this class's text, flags, status and colours,
	 * then the end date with null on both sides counted as equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		
		// The do-while(false) lets each mismatch break straight to returning false; only reaching
		// the end sets true.
		do
		{
			if (!super.equals(o))
			{
				break;
			}
			
			if (!(o instanceof EventAttr))
			{
				break;
			}
			
			EventAttr other = (EventAttr)o;
			
			if (!TextUtils.equals(mLocation, other.mLocation))
			{
				break;
			}
			
			if (!TextUtils.equals(mDescription, other.mDescription))
			{
				break;
			}
			
			if (!TextUtils.equals(mCalendarName, other.mCalendarName))
			{
				break;
			}
			
			if (!TextUtils.equals(mCalendarTimeZone, other.mCalendarTimeZone))
			{
				break;
			}
			
			if (mIsAllDay != other.mIsAllDay)
			{
				break;
			}
			
			if (mAttendanceStatus != other.mAttendanceStatus)
			{
				break;
			}
			
			if (mCalendarRawColor != other.mCalendarRawColor)
			{
				break;
			}
			
			if (mEventRawColor != other.mEventRawColor)
			{
				break;
			}
			
			if (mEndDate == null)
			{
				if (other.mEndDate != null)
				{
					break;
				}
			}
			else
			{
				if (!mEndDate.equals(other.mEndDate))
				{
					break;
				}
			}
				
			result = true;
		}
		while (false);
		
		return result;
	}
}
