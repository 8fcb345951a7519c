/*
 * Keeps a status-bar notification listing upcoming calendar events, styled by user preferences, as
 * an abstract Android service that subclasses finish by supplying listener hooks and alarm
 * scheduling. onCreate reads the default SharedPreferences into one shared-options object and two
 * LayoutAttributes objects, one collapsed and one expanded, then registers this service with many
 * static listener registries and starts an AsyncFetcher. Fetched events come back through
 * onEventsFetched and are cached, and an AsyncNotificationBuilder then renders them; when it
 * reports completion, the next refresh time is handed to the subclass's setAlarm. Each preference
 * callback updates the in-memory attributes and then does one of three things: rebuilds from the
 * cached events, fetches again when the change affects the query or the date formatters, or does
 * neither so the change shows on the next build. onDestroy removes every registration made at
 * start-up.
 */
package com.EvdeRix.calendarstatusbase;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.Containers.EventStyleAttributes;
import com.EvdeRix.calendarstatusbase.Containers.LayoutAttributes;
import com.EvdeRix.calendarstatusbase.Containers.SearchInterval;
import com.EvdeRix.calendarstatusbase.Containers.SharedAttributes;
import com.EvdeRix.calendarstatusbase.Interfaces.NotificationBuildInterface;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.Interfaces.SchedulerListener;
import com.EvdeRix.calendarstatusbase.Preferences.collapsed.CollapsedLayoutDateStyle;
import com.EvdeRix.calendarstatusbase.Preferences.collapsed.CollapsedLayoutDescriptionStyle;
import com.EvdeRix.calendarstatusbase.Preferences.collapsed.CollapsedLayoutElementsOrder;
import com.EvdeRix.calendarstatusbase.Preferences.collapsed.CollapsedLayoutLayoutOptions;
import com.EvdeRix.calendarstatusbase.Preferences.collapsed.CollapsedLayoutLocationStyle;
import com.EvdeRix.calendarstatusbase.Preferences.collapsed.CollapsedLayoutStyleOptions;
import com.EvdeRix.calendarstatusbase.Preferences.collapsed.CollapsedLayoutTimeStyle;
import com.EvdeRix.calendarstatusbase.Preferences.collapsed.CollapsedLayoutTitleStyle;
import com.EvdeRix.calendarstatusbase.Preferences.collapsed.CollapsedLayoutTodaySpecialStyle;
import com.EvdeRix.calendarstatusbase.Preferences.collapsed.CollapsedNumOfEventsDialog;
import com.EvdeRix.calendarstatusbase.Preferences.expanded.ExpandedLayoutDateStyle;
import com.EvdeRix.calendarstatusbase.Preferences.expanded.ExpandedLayoutDescriptionStyle;
import com.EvdeRix.calendarstatusbase.Preferences.expanded.ExpandedLayoutElementsOrder;
import com.EvdeRix.calendarstatusbase.Preferences.expanded.ExpandedLayoutLayoutOptions;
import com.EvdeRix.calendarstatusbase.Preferences.expanded.ExpandedLayoutLocationStyle;
import com.EvdeRix.calendarstatusbase.Preferences.expanded.ExpandedLayoutStyleOptions;
import com.EvdeRix.calendarstatusbase.Preferences.expanded.ExpandedLayoutTimeStyle;
import com.EvdeRix.calendarstatusbase.Preferences.expanded.ExpandedLayoutTitleStyle;
import com.EvdeRix.calendarstatusbase.Preferences.expanded.ExpandedLayoutTodaySpecialStyle;
import com.EvdeRix.calendarstatusbase.Preferences.expanded.ExpandedNumOfEventsDialog;
import com.EvdeRix.calendarstatusbase.SharedPreferences.SharedPrefOptionSelectAttendance;
import com.EvdeRix.calendarstatusbase.SharedPreferences.SharedPrefOptionSelectClickAction;
import com.EvdeRix.calendarstatusbase.SharedPreferences.SharedPrefOptionSelectIcon;
import com.EvdeRix.calendarstatusbase.SharedPreferences.SharedPrefOptions;
import com.EvdeRix.calendarstatusbase.SharedPreferences.SharedPrefOptionsSelectCalendars;
import com.EvdeRix.calendarstatusbase.SharedPreferences.SharedPrefStyle;
import com.EvdeRix.calendarstatusbase.SharedPreferences.SharedPrefStyleSelectBulletSymbol;
import com.EvdeRix.calendarstatusbase.SharedPreferences.SharedPrefStyleSelectDateFormat;
import com.EvdeRix.calendarstatusbase.SharedPreferences.SharedPrefStyleSelectFont;
import com.EvdeRix.calendarstatusbase.SharedPreferences.SharedPrefStyleSelectTimeFormat;
import com.EvdeRix.calendarstatusbase.Toolkit.CalendarsDatabase;
import com.EvdeRix.calendarstatusbase.Toolkit.FileManager;
import com.EvdeRix.calendarstatusbase.Toolkit.ReportIssueHelper;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDateToolkit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date and time format callbacks build SimpleDateFormat from a bare pattern without a locale,
 * and that is the lint warning this annotation silences for the whole class.
 */
@SuppressLint("SimpleDateFormat")
public abstract class ServiceNotification extends Service implements NotificationBuildInterface, PreferencesListener, SchedulerListener{
	public static String TAG = ServiceNotification.class.getName();
	/**
	 * Default SharedPreferences, assigned in onCreate; every initialize* method reads from it, so
	 * it must be set before initializeLayoutAttributes runs.
	 */
	protected SharedPreferences mPreferences;
	
	/**
	 * The fetch task currently running, kept so that fetchAndBuildNotification can cancel it
	 * before starting another; null until the first fetch.
	 */
	protected AsyncFetcher mAsyncEventsFetcher;
	/**
	 * The render task currently running, kept so that buildNotification can cancel it before
	 * starting another; null until the first build.
	 */
	protected AsyncNotificationBuilder mAsyncNotificationBuilder;
	
	/**
	 * Static and overwritten in onCreate from a resource integer, then copied into
	 * AsyncNotificationBuilder so that both use the same ID.
	 */
	protected static int NOTIFICATION_ID = 0;
	/**
	 * Collapsed layout settings, created by initializeCollapsedLayout; the element-order and style
	 * initializers and all collapsed callbacks dereference it, so it must be built first.
	 */
	protected LayoutAttributes mCollapsedLayoutAttributes;
	/**
	 * Expanded layout settings, created by initializeExpandedLayout and then filled in by the
	 * expanded element-order and style initializers.
	 */
	protected LayoutAttributes mExpandedLayoutAttribute;
	/**
	 * Options shared by both layouts, such as formats, icon, search interval and flags. The
	 * fetcher and the builder receive this same object, and getNextRefreshTime reads
	 * firstEventEndTime from it.
	 */
	protected SharedAttributes mSharedOptions;
	
	
	/**
	 * Events from the last completed fetch, reused by every rebuild that does not need new data.
	 * It starts as an empty list rather than null, so a build before the first fetch renders with
	 * no events; buildNotification fetches only when this is null.
	 */
	protected ArrayList<EventStyleAttributes> mEventsList = new ArrayList<EventStyleAttributes>();  
	/**
	 * Count delivered by the last fetch and passed unchanged to each builder.
	 */
	protected int mNumOfEventsToday = 0;
	/**
	 * Count delivered by the last fetch and passed unchanged to each builder.
	 */
	protected int mNumOfAllDayEvents = 0;
	
	/**
	 * Loaded from a boolean resource in onCreate; buildForCollectingData sets it to true only
	 * while a builder is being constructed.
	 */
	protected  boolean IS_DEBUG = false;
	/**
	 * Passed to every builder created after it changes. onStickToTopChanged and onIconChanged set
	 * it to true, and onShowEventChanged sets it to the inverse of the new value.
	 */
	protected boolean mRenewNotification = false;
	protected static String INDENT_MERGED_DATE="   ";
	/**
	 * True only inside buildForCollectingData, long enough for the builder constructor to read it.
	 */
	protected boolean IS_DATA_COLLECTION_RUN = false;
	/**
	 * Locale of the current configuration, read in onCreate and used to construct the shared
	 * options and to re-create date and time formats.
	 */
	protected Locale mLocale = null;
	
	/**
	 * Binding is not supported; the service only runs as a started service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
	    return null;
	}
	
	  /**
	   * START_STICKY asks the system to recreate the service after it is killed. Recreation runs
	   * onCreate again, which rereads all preferences and fetches again from scratch.
	   */
	  public int onStartCommand(Intent intent, int flags, int startId) {  
	      super.onStartCommand(intent, flags, startId);  
	      return START_STICKY;  
	  } 
	
	/**
	 * Called when the service is created. used to create notification and register to all options listener
	 */
	@Override
	public void onCreate() {
		
		//read the debug flag from the resources
		IS_DEBUG = getResources().getBoolean(R.bool.is_debug);
		
		//set the notification id to ID that was chosen in integers.xml
		NOTIFICATION_ID = getResources().getInteger(R.integer.notification_id);
		// The builder keeps its own static ID, which is synced here so that every notification it
		// posts or replaces uses the resource value.
		AsyncNotificationBuilder.NOTIFICATION_ID = NOTIFICATION_ID;
		
		//open and close the database so it is created or upgraded if needed
		CalendarsDatabase db = new CalendarsDatabase(this);
		// Opening a writable database triggers the helper's create or upgrade step here, before
		// the fetcher queries it.
		db.getWritableDatabase();
		db.closeDB();
			
		// The locale must be read before SharedAttributes is constructed below, because that
		// constructor receives it.
		mLocale = getResources().getConfiguration().locale;
			
		// Preferences must be loaded before initializeLayoutAttributes, which reads dozens of keys
		// from them.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		//register to the listeners so the application will rebuild notifications if preferences changed
		registerToAllListeners();
		//set the attributes in SharedAttributes from preferences
		mSharedOptions = new SharedAttributes(this, mLocale);
		
		// Runs after mSharedOptions exists and before the first fetch, so that the builder started
		// from onEventsFetched receives non-null layout objects.
		initializeLayoutAttributes();
		//fetch the events and then build and show the notification
		fetchAndBuildNotification();		
	}

	
	/** 
	 * used to register this class as listener to all preference classes
	 */
	protected void registerToAllListeners(){
		
		// Each registry is static and receives this service instance. Every add in this method has
		// a matching remove in onDestroy, and a new registration added here needs one there too.
		SharedPrefOptions.addPreferencesListener(this);
		SharedPrefOptionsSelectCalendars.addRebuildListener(this);
		SharedPrefOptionSelectIcon.addPreferencesListener(this);
		SharedPrefOptionSelectAttendance.addPreferencesListener(this);
		SharedPrefOptionSelectClickAction.addPreferencesListener(this);
		
		SharedPrefStyle.addPreferencesListener(this);
		SharedPrefStyleSelectFont.addPreferencesListener(this);
		SharedPrefStyleSelectDateFormat.addPreferencesListener(this);
		SharedPrefStyleSelectTimeFormat.addPreferencesListener(this);
		SharedPrefStyleSelectBulletSymbol.addPreferencesListener(this);
		
		CollapsedLayoutStyleOptions.addPreferencesListener(this);
		CollapsedLayoutTitleStyle.addPreferencesListener(this);
		CollapsedLayoutTimeStyle.addPreferencesListener(this);
		CollapsedLayoutDateStyle.addPreferencesListener(this);
		CollapsedLayoutLocationStyle.addPreferencesListener(this);
		CollapsedLayoutDescriptionStyle.addPreferencesListener(this);
		CollapsedLayoutTodaySpecialStyle.addPreferencesListener(this);
		CollapsedNumOfEventsDialog.addMinimizedNumOfEventsListener(this);
		CollapsedLayoutElementsOrder.addPartsChangedListener(this);
		CollapsedLayoutLayoutOptions.addPreferencesListener(this);
		
		ExpandedLayoutStyleOptions.addPreferencesListener(this);
		ExpandedLayoutTitleStyle.addPreferencesListener(this);
		ExpandedLayoutTimeStyle.addPreferencesListener(this);
		ExpandedLayoutDateStyle.addPreferencesListener(this);
		ExpandedLayoutLocationStyle.addPreferencesListener(this);
		ExpandedLayoutDescriptionStyle.addPreferencesListener(this);
		ExpandedLayoutTodaySpecialStyle.addPreferencesListener(this);
		ExpandedNumOfEventsDialog.addMaximizedNumOfEventsListener(this);
		ExpandedLayoutElementsOrder.addPartsChangedListener(this);
		ExpandedLayoutLayoutOptions.addPreferencesListener(this);
		
		ReportIssueHelper.addReportIssueListener(this);
		
		FileManager.addSchedulerListener(this);
		
		// The subclass's own registrations run after the common ones and before the toggle
		// listener.
		registerToSpecificListeners();
		
		// Registers for toggleNotificationSize, which flips between the collapsed and expanded
		// notification and saves the choice.
		ServiceToggleNotificationSize.addToggleNotificationListener(this);
	}
	
	/**
	 * As the name suggests, this method is used to register to specific listeners.
	 */
	public abstract void registerToSpecificListeners();

	
	
	/**
	 * fetch the events and build a notification that is shown in the status bar.
	 */
	@Override
	public void fetchAndBuildNotification() {	

		// Cancels a fetch still in progress before starting another, so that repeated preference
		// changes in quick succession do not leave several fetches running at once.
		if (mAsyncEventsFetcher != null)
			mAsyncEventsFetcher.cancel(true);
		
		// The new fetcher receives the shared options, which hold the search interval, attendance
		// filters and formats, and it receives this service in two argument positions. Its result
		// arrives in onEventsFetched.
		mAsyncEventsFetcher = new AsyncFetcher(mSharedOptions, this, this);
		// Fetching runs asynchronously; this method returns at once and the notification is built
		// only when the fetcher calls back.
		mAsyncEventsFetcher.execute();
		
	}
	
	/**
	 * Callback from the fetcher. It replaces the cached events and counts, then renders them with
	 * the ticker on; rebuilds caused only by preference changes go through buildNotification() and
	 * pass false.
	 */
	@Override
	public void onEventsFetched(ArrayList<EventStyleAttributes> eventsList, int numAllDayEvemts, int numEventsToday) {
		mEventsList = eventsList;
		mNumOfAllDayEvents = numAllDayEvemts;
		mNumOfEventsToday = numEventsToday;
		
		// Showing the ticker here means only fresh data produces the ticker; style changes
		// re-render silently.
		buildNotification(true);
	}
	
	
	/**
	 * Rebuild without the ticker, used by the preference callbacks after they change attributes in
	 * memory.
	 */
	protected void buildNotification()
	{	
		buildNotification(false);
	}
	
	/**
	 * Renders the cached events with the current attributes. If no event list is cached, it
	 * fetches first, and the fetch comes back through onEventsFetched to this method with
	 * showTicker true.
	 */
	protected void buildNotification(boolean showTicker)
	{
		if (IS_DEBUG){
			FileManager.appendToLog("fetchAndRebuildNotification was called", this);
		}
		// Cancels a render still in progress so that only the builder created below is left to
		// post the notification.
		if (mAsyncNotificationBuilder != null)
			mAsyncNotificationBuilder.cancel(true);
		
	
		
		// A null list can only come from the fetcher, since the field starts as an empty list;
		// fetching again leads back here through onEventsFetched.
		if (mEventsList == null)
			fetchAndBuildNotification();
		else{
			// The builder receives the current references and flag values at construction.
			// buildForCollectingData depends on the debug and data-collection flags being read
			// here, before it resets them.
			mAsyncNotificationBuilder = new AsyncNotificationBuilder(mEventsList
										, this
										, mCollapsedLayoutAttributes
										, mExpandedLayoutAttribute
										, mSharedOptions
										, mRenewNotification
										, mNumOfAllDayEvents
										, mNumOfEventsToday
										, IS_DEBUG
										, IS_DATA_COLLECTION_RUN
										, this
										, showTicker
										);
			
			mAsyncNotificationBuilder.execute();
		}
		
	}
	
	/**
	 * Runs after each render. The next refresh is scheduled from the newest state of the shared
	 * options, and the subclass decides how the alarm is set.
	 */
	@Override
	public void onNotificationBuildCompleted() {
		long nextRefreshTime = getNextRefreshTime();
		setAlarm(this, nextRefreshTime);
	}
	
	/**
	 * Returns, in epoch milliseconds, the end of the first event as stored in the shared options.
	 * If that value is missing or already past, it returns midnight from TimeAndDateToolkit. For
	 * example, at 14:00 an end time of 15:30 gives 15:30, while an end time of 13:00, or none at
	 * all, gives the midnight value.
	 */
	protected long getNextRefreshTime(){
		Date nextRefresh = mSharedOptions.firstEventEndTime;
		
		Date now = Calendar.getInstance().getTime();
		// before(now) is strict, so an end time equal to the current instant is still used and
		// gives an alarm for right now.
		if (nextRefresh == null || nextRefresh.before(now))
			nextRefresh = TimeAndDateToolkit.getMidnight();

		if (IS_DEBUG){
			FileManager.appendToLog("Next scheduled refresh " + nextRefresh, this);
		}
		
		return nextRefresh.getTime();
		
	}
	

	/**
	 * sets the collapsed and expanded layout according to the preferences.
	 * used to get all the preferences from shared preferences.
	 */
	
	protected void initializeLayoutAttributes(){
		
		// The order matters. initializeCollapsedLayout creates the object that the next two calls
		// fill in, and the expanded trio follows the same order.
		initializeCollapsedLayout();
		initializeCollapedLayoutElemetsOrder();
		initializeCollapsedLayoutStyleOptions();
		
		initializeExpandedLayout();
		initializeExpandedLayoutElementsOrder();
		initializeExpandedLayoutStyleOptions();
		
		
	}


	
	/**
	 * Builds the collapsed LayoutAttributes from preferences, falling back to resource defaults.
	 * Separator, bottom spacer, heights, grid size and fill mode are fixed here rather than
	 * user-set.
	 */
	protected void initializeCollapsedLayout(){
		boolean showEnd, showAllDayEvents, showSeperator, mergeSameDayEvents; 
		int spacerHeight;
		
		int minHeight, maxHeight;
		boolean addBottomSpacer;
		int numOfEventsToShow;
		String layoutType; 
		boolean specialToday;
		boolean isCollapsedALlPartsBulletColor;
		boolean isCollapsedShowBulletColor;
		
		
		// Each getBoolean or getInt returns the stored value when the key exists, and otherwise
		// the matching resource default.
		showEnd = mPreferences.getBoolean(getString(R.string.minimized_layout_show_end_time_key), getResources().getBoolean(R.bool.minimized_layout_show_end_time_default));
		showAllDayEvents = mPreferences.getBoolean(getString(R.string.minimized_layout_show_all_day_events_key), getResources().getBoolean(R.bool.minimized_layout_show_all_day_events_default));
		mergeSameDayEvents = mPreferences.getBoolean(getString(R.string.minimized_layout_merge_same_day_events_key), getResources().getBoolean(R.bool.minimized_layout_merge_same_day_events_default));
		numOfEventsToShow = mPreferences.getInt(getString(R.string.minimized_layout_num_of_events_picker_key_in_sharedPreferences), getResources().getInteger(R.integer.minimized_layout_num_of_events_default_num));
		//hardcoded layout type
		layoutType = "collapsed";
		// The same two today-style values are read again, and applied again, by
		// initializeCollapsedLayoutStyleOptions.
		specialToday = mPreferences.getBoolean(getString(R.string.minimized_title_special_today_style_checkbox_key), getResources().getBoolean(R.bool.minimized_title_special_today_style_checkbox_deafult_value));
		boolean isApplyTodayStyleToAllElements = mPreferences.getBoolean(getString(R.string.minimized_todaySpecial_apply_to_all_key) , getResources().getBoolean(R.bool.minimized_todaySpecial_apply_to_all_default));
		isCollapsedALlPartsBulletColor = mPreferences.getBoolean(getString(R.string.minimized_style_all_parts_color_as_bullet_key), getResources().getBoolean(R.bool.minimized_style_all_parts_color_as_bullet_default));
		isCollapsedShowBulletColor = mPreferences.getBoolean(getString(R.string.minimized_style_show_event_color_bullet_key), getResources().getBoolean(R.bool.minimized_style_show_event_color_bullet_default));
		//spacer height is taken from the resources, not from the user preferences
		spacerHeight = getResources().getInteger(R.integer.collapsed_spacer_height);
		// The collapsed layout never adds a bottom spacer or separator, while the expanded layout
		// reads its separator from preferences.
		addBottomSpacer=false;
		showSeperator=false;
		// Minimum and maximum heights are the same value, so the collapsed notification has a
		// fixed height.
		maxHeight=getResources().getInteger(R.integer.minimized_notification_size_in_dp);
		minHeight=getResources().getInteger(R.integer.minimized_notification_size_in_dp);
		// Columns per row times the row limit gives the number of part-order cells read in
		// initializeCollapedLayoutElemetsOrder.
		int numberOfElementsInRow = getResources().getInteger(R.integer.number_of_elements_in_row);
		int maxNumberOfRowsForEvent = getResources().getInteger(R.integer.minimized_maximum_number_of_lines_for_event);

		// The collapsed layout fills its area, while the expanded layout passes false.
		boolean isFillLayout = true;
		// The arguments are positional and many are adjacent booleans, so swapping two would still
		// compile; the order has to match the LayoutAttributes constructor exactly.
		mCollapsedLayoutAttributes = new LayoutAttributes(layoutType, numOfEventsToShow, specialToday, isApplyTodayStyleToAllElements,showEnd, showAllDayEvents, mergeSameDayEvents, isCollapsedALlPartsBulletColor, isCollapsedShowBulletColor, showSeperator, spacerHeight, addBottomSpacer, maxHeight, minHeight, numberOfElementsInRow, maxNumberOfRowsForEvent, isFillLayout);

		
	}

	/**
	 * Turns the five saved collapsed part-order cells into rows of part IDs inside the layout's
	 * element-order structure, skipping empty cells.
	 */
	protected void initializeCollapedLayoutElemetsOrder()
	{
		LayoutAttributes layout = mCollapsedLayoutAttributes;
		
		// The resource value for an empty cell is also stored in the static s_NO_ELEMENT, which
		// both parts-order callbacks compare against. Those callbacks therefore rely on one of the
		// two order initializers having run first.
		Integer NO_ELEMENT = getResources().getInteger(R.integer.part_order_no_part_default);
		LayoutAttributes.s_NO_ELEMENT = NO_ELEMENT;
		// The array size is columns times rows. Five cells are written below, so the product must
		// be at least five or the writes overflow the array.
		Integer[] partOder = new Integer[layout.getNumOfElementsInRow() * layout.getMaxNumberOfRowsForEvent()];
		
		// Any cell left unwritten keeps the empty marker and is skipped by the loop.
		Arrays.fill(partOder, NO_ELEMENT);
		
		int index = 0;
		partOder[index++] = mPreferences.getInt(getString(R.string.minimized_part_order_cell_one_key),  getResources().getInteger(R.integer.minimized_part_order_cell_one_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.minimized_part_order_cell_two_key),  getResources().getInteger(R.integer.minimized_part_order_cell_two_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.minimized_part_order_cell_three_key),getResources().getInteger(R.integer.minimized_part_order_cell_three_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.minimized_part_order_cell_four_key), getResources().getInteger(R.integer.minimized_part_order_cell_four_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.minimized_part_order_cell_five_key), getResources().getInteger(R.integer.minimized_part_order_cell_five_default));
		
		// The structure is cleared first so that rows from an earlier layout do not survive.
		layout.getElementsOrder().clear();
		// Cell i goes to row i / columns. For example, with three per row and cells [4, 2, empty,
		// 1, empty], row 0 gets [4, 2] and row 1 gets [1]. A row whose cells are all empty is
		// never created.
		for (int i = 0 ; i < partOder.length ; i++){
			int s = (int) partOder[i];
			// s is an int, so NO_ELEMENT is unboxed and the two are compared by value.
			if (s != NO_ELEMENT){
				int currRow = (int) (i/layout.getNumOfElementsInRow());
				layout.getElementsOrder().getOrCreateList(currRow).add(s);
			}
			
		}

		
	}
	
	/**
	 * The expanded counterpart reads ten cells, so columns times rows for the expanded layout must
	 * be at least ten. Cells six to ten default to the empty marker, so by default only the first
	 * five can hold parts.
	 */
	protected void initializeExpandedLayoutElementsOrder()
	{
		LayoutAttributes layout = mExpandedLayoutAttribute;
		
		Integer NO_ELEMENT = getResources().getInteger(R.integer.part_order_no_part_default);
		LayoutAttributes.s_NO_ELEMENT = NO_ELEMENT;
		Integer[] partOder = new Integer[layout.getNumOfElementsInRow() * layout.getMaxNumberOfRowsForEvent()];
		
		Arrays.fill(partOder, NO_ELEMENT);
		
		int index = 0;
		partOder[index++] = mPreferences.getInt(getString(R.string.maximized_part_order_cell_one_key),  getResources().getInteger(R.integer.maximized_part_order_cell_one_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.maximized_part_order_cell_two_key),  getResources().getInteger(R.integer.maximized_part_order_cell_two_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.maximized_part_order_cell_three_key),getResources().getInteger(R.integer.maximized_part_order_cell_three_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.maximized_part_order_cell_four_key), getResources().getInteger(R.integer.maximized_part_order_cell_four_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.maximized_part_order_cell_five_key), getResources().getInteger(R.integer.maximized_part_order_cell_five_default));
	
		// For cells six to ten, an unset key falls back to the empty-cell value rather than a
		// per-cell default.
		partOder[index++] = mPreferences.getInt(getString(R.string.maximized_part_order_cell_six_key),  getResources().getInteger(R.integer.part_order_no_part_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.maximized_part_order_cell_seven_key),  getResources().getInteger(R.integer.part_order_no_part_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.maximized_part_order_cell_eight_key),getResources().getInteger(R.integer.part_order_no_part_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.maximized_part_order_cell_nine_key), getResources().getInteger(R.integer.part_order_no_part_default));
		partOder[index++] = mPreferences.getInt(getString(R.string.maximized_part_order_cell_ten_key), getResources().getInteger(R.integer.part_order_no_part_default));
		
		
		// Clears the old rows, then maps cells to rows by i / columns, as in the collapsed
		// version.
		layout.getElementsOrder().clear();
		for (int i = 0 ; i < partOder.length ; i++){
			int s = (int) partOder[i];
			if (s != NO_ELEMENT){
				int currRow = (int) (i/layout.getNumOfElementsInRow());
				layout.getElementsOrder().getOrCreateList(currRow).add(s);
			}
			
		}

		
	}

	/**
	 * Copies size, bold, italic and color for title, time, date, location, description and the
	 * today-special style from preferences into the collapsed layout.
	 */
	protected void initializeCollapsedLayoutStyleOptions(){
		
		
		LayoutAttributes layout = mCollapsedLayoutAttributes;

		
		//size
		layout.getTitleAttributes().textSize = mPreferences.getInt(getString(R.string.minimized_title_size_key), getResources().getInteger(R.integer.minimized_title_default_size));
		layout.getTimeAttributes().textSize = mPreferences.getInt(getString(R.string.minimized_time_size_key), getResources().getInteger(R.integer.minimized_time_default_size));
		layout.getDateAttributes().textSize = mPreferences.getInt(getString(R.string.minimized_date_size_key), getResources().getInteger(R.integer.minimized_date_default_size));
		layout.getLocationAttributes().textSize = mPreferences.getInt(getString(R.string.minimized_location_size_key), getResources().getInteger(R.integer.minimized_location_default_size));
		layout.getDescriptionAttributes().textSize = mPreferences.getInt(getString(R.string.minimized_description_size_key), getResources().getInteger(R.integer.minimized_description_default_size));
		
		
		//bold
		layout.getTitleAttributes().setBold(mPreferences.getBoolean(getString(R.string.minimized_title_bold_key), getResources().getBoolean(R.bool.minimized_title_default_bold)));
		layout.getDateAttributes().setBold(mPreferences.getBoolean(getString(R.string.minimized_date_bold_key), getResources().getBoolean(R.bool.minimized_date_default_bold)));
		layout.getTimeAttributes().setBold(mPreferences.getBoolean(getString(R.string.minimized_time_bold_key), getResources().getBoolean(R.bool.minimized_time_default_bold)));
		layout.getLocationAttributes().setBold(mPreferences.getBoolean(getString(R.string.minimized_location_bold_key), getResources().getBoolean(R.bool.minimized_location_default_bold)));
		layout.getDescriptionAttributes().setBold(mPreferences.getBoolean(getString(R.string.minimized_description_bold_key), getResources().getBoolean(R.bool.minimized_description_default_bold)));
		
		//italic
		layout.getTitleAttributes().setItalic(mPreferences.getBoolean(getString(R.string.minimized_title_italic_key), getResources().getBoolean(R.bool.minimized_title_default_italic)));
		layout.getDateAttributes().setItalic(mPreferences.getBoolean(getString(R.string.minimized_date_italic_key), getResources().getBoolean(R.bool.minimized_date_default_italic)));
		layout.getTimeAttributes().setItalic(mPreferences.getBoolean(getString(R.string.minimized_time_italic_key), getResources().getBoolean(R.bool.minimized_time_default_italic)));
		layout.getLocationAttributes().setItalic(mPreferences.getBoolean(getString(R.string.minimized_location_italic_key), getResources().getBoolean(R.bool.minimized_location_default_italic)));
		layout.getDescriptionAttributes().setItalic(mPreferences.getBoolean(getString(R.string.minimized_description_italic_key), getResources().getBoolean(R.bool.minimized_description_default_italic)));
		
		//color
		
		int defaultColor = getResources().getInteger(R.integer.minimized_title_default_color);
		// All five element colors share the title's default color resource when no preference is
		// stored.
		layout.getTitleAttributes().textColor = mPreferences.getInt(getString(R.string.minimized_title_color_key),defaultColor);
		layout.getTimeAttributes().textColor = mPreferences.getInt(getString(R.string.minimized_time_color_key),defaultColor);
		layout.getDateAttributes().textColor = mPreferences.getInt(getString(R.string.minimized_date_color_key),defaultColor);
		layout.getLocationAttributes().textColor = mPreferences.getInt(getString(R.string.minimized_location_color_key),defaultColor);
		layout.getDescriptionAttributes().textColor = mPreferences.getInt(getString(R.string.minimized_description_color_key),defaultColor);
		
		//special today
		
		boolean isSpecialToday = mPreferences.getBoolean(getString(R.string.minimized_title_special_today_style_checkbox_key), getResources().getBoolean(R.bool.minimized_title_special_today_style_checkbox_deafult_value));
		boolean isApplyTodayStyleToAllElements = mPreferences.getBoolean(getString(R.string.minimized_todaySpecial_apply_to_all_key) , getResources().getBoolean(R.bool.minimized_todaySpecial_apply_to_all_default));
		
		layout.setIsSpecialToday(isSpecialToday);
		layout.setIsApplySpecialTodayToAllElements(isApplyTodayStyleToAllElements);
		
		// The today-special style has its own default color, separate from the one shared by the
		// elements above.
		defaultColor = getResources().getInteger(R.integer.minimized_todaySpecial_default_color);
		
		layout.getTodaySpecialAttributes().textSize = mPreferences.getInt(getString(R.string.minimized_todaySpecial_size_key), getResources().getInteger(R.integer.minimized_todaySpecial_default_size));
		layout.getTodaySpecialAttributes().textColor = mPreferences.getInt(getString(R.string.minimized_todaySpecial_color_key), defaultColor);
		layout.getTodaySpecialAttributes().setBold(mPreferences.getBoolean(getString(R.string.minimized_todaySpecial_bold_key), getResources().getBoolean(R.bool.minimized_todaySpecial_default_bold)));
		layout.getTodaySpecialAttributes().setItalic(mPreferences.getBoolean(getString(R.string.minimized_todaySpecial_italic_key), getResources().getBoolean(R.bool.minimized_todaySpecial_default_italic)));
		
	}

	/**
	 * Builds the expanded LayoutAttributes. Unlike the collapsed one, the separator comes from
	 * preferences, the height ranges between the minimized and maximized sizes, and the layout
	 * does not fill.
	 */
	protected void initializeExpandedLayout(){
		boolean showEnd, showAllDayEvents, showSeperator, isSpecialToday, isApplyTodayStyleToAllElements;
		int spacerHeight;
		
		int minHeight, maxHeight;
		boolean addBottomSpacer;
		int numOfEventsToShow;
		String layoutType; 
		
		boolean isExpandedALlPartsBulletColor;
		boolean isExpandedShowBulletColor;
		boolean mergeSameDayEvents;
		
		showEnd = mPreferences.getBoolean(getString(R.string.maximized_layout_show_end_time_key), getResources().getBoolean(R.bool.maximized_layout_show_end_time_default));
		showAllDayEvents = mPreferences.getBoolean(getString(R.string.maximized_layout_show_all_day_events_key), getResources().getBoolean(R.bool.maximized_layout_show_all_day_events_default));
		mergeSameDayEvents = mPreferences.getBoolean(getString(R.string.maximized_layout_merge_same_day_events_key), getResources().getBoolean(R.bool.maximized_layout_merge_same_day_events_default));
		isExpandedALlPartsBulletColor = mPreferences.getBoolean(getString(R.string.maximized_style_all_parts_color_as_bullet_key), getResources().getBoolean(R.bool.maximized_style_all_parts_color_as_bullet_default));
		isExpandedShowBulletColor = mPreferences.getBoolean(getString(R.string.maximized_style_show_event_color_bullet_key), getResources().getBoolean(R.bool.maximized_style_show_event_color_bullet_default));
		
		int defaultNumOfEvetns =  getResources().getInteger(R.integer.maximized_layout_num_of_events_default_num_jb);
		numOfEventsToShow = mPreferences.getInt(getString(R.string.maximized_layout_num_of_events_picker_key_in_sharedPreferences), defaultNumOfEvetns);
		//hardcoded layout type
		layoutType = "expanded";
		isSpecialToday = mPreferences.getBoolean(getString(R.string.maximized_title_special_today_style_checkbox_key), getResources().getBoolean(R.bool.maximized_title_special_today_style_checkbox_deafult_value));
		isApplyTodayStyleToAllElements = mPreferences.getBoolean(getString(R.string.maximized_todaySpecial_apply_to_all_key), getResources().getBoolean(R.bool.maximized_todaySpecial_apply_to_all_default));
		
		// The expanded separator is user-controlled and can be changed later through
		// onExpandedShowSeperatorChanged.
		showSeperator = mPreferences.getBoolean(getString(R.string.maximized_layout_show_seperator_key), getResources().getBoolean(R.bool.maximized_layout_show_seperator_default));
		//spacer height is taken from the resources, not from the user preferences
		spacerHeight = getResources().getInteger(R.integer.expanded_spacer_height);
		addBottomSpacer=false;
		// The maximum height comes from the maximized size resource and the minimum from the
		// minimized one, so the expanded notification can range between the two.
		maxHeight=getResources().getInteger(R.integer.maximized_notification_size_in_dp);
		minHeight=getResources().getInteger(R.integer.minimized_notification_size_in_dp);
		int numberOfElementsInRow = getResources().getInteger(R.integer.number_of_elements_in_row);
		// The row limit comes from the maximized resource, and with columns per row it sizes the
		// ten-cell part array.
		int maxNumberOfRowsForEvent = getResources().getInteger(R.integer.maximized_maximum_number_of_lines_for_event);
		
		// The expanded layout does not fill its area, unlike the collapsed one.
		boolean isFillLayout = false;
		mExpandedLayoutAttribute = new LayoutAttributes(layoutType, numOfEventsToShow, isSpecialToday, isApplyTodayStyleToAllElements, showEnd, showAllDayEvents, mergeSameDayEvents, isExpandedALlPartsBulletColor, isExpandedShowBulletColor, showSeperator, spacerHeight, addBottomSpacer, maxHeight, minHeight, numberOfElementsInRow, maxNumberOfRowsForEvent, isFillLayout);
	}

	/**
	 * Same as the collapsed style initializer but with the maximized keys and defaults, writing
	 * into mExpandedLayoutAttribute.
	 */
	protected void initializeExpandedLayoutStyleOptions(){
		//size
		
		LayoutAttributes layout = mExpandedLayoutAttribute;


		layout.getTitleAttributes().textSize = mPreferences.getInt(getString(R.string.maximized_title_size_key), getResources().getInteger(R.integer.maximized_title_default_size));
		layout.getTimeAttributes().textSize = mPreferences.getInt(getString(R.string.maximized_time_size_key), getResources().getInteger(R.integer.maximized_time_default_size));
		layout.getDateAttributes().textSize = mPreferences.getInt(getString(R.string.maximized_date_size_key), getResources().getInteger(R.integer.maximized_date_default_size));
		layout.getLocationAttributes().textSize = mPreferences.getInt(getString(R.string.maximized_location_size_key), getResources().getInteger(R.integer.maximized_location_default_size));
		layout.getDescriptionAttributes().textSize = mPreferences.getInt(getString(R.string.maximized_description_size_key), getResources().getInteger(R.integer.maximized_description_default_size));
		
		//bold
		layout.getTitleAttributes().setBold(mPreferences.getBoolean(getString(R.string.maximized_title_bold_key), getResources().getBoolean(R.bool.maximized_title_default_bold)));
		layout.getDateAttributes().setBold(mPreferences.getBoolean(getString(R.string.maximized_date_bold_key), getResources().getBoolean(R.bool.maximized_date_default_bold)));
		layout.getTimeAttributes().setBold(mPreferences.getBoolean(getString(R.string.maximized_time_bold_key), getResources().getBoolean(R.bool.maximized_time_default_bold)));
		layout.getLocationAttributes().setBold(mPreferences.getBoolean(getString(R.string.maximized_location_bold_key), getResources().getBoolean(R.bool.maximized_location_default_bold)));
		layout.getDescriptionAttributes().setBold(mPreferences.getBoolean(getString(R.string.maximized_description_bold_key), getResources().getBoolean(R.bool.maximized_description_default_bold)));
		//italic
		layout.getTitleAttributes().setItalic(mPreferences.getBoolean(getString(R.string.maximized_title_italic_key), getResources().getBoolean(R.bool.maximized_title_default_italic)));
		layout.getDateAttributes().setItalic(mPreferences.getBoolean(getString(R.string.maximized_date_italic_key), getResources().getBoolean(R.bool.maximized_date_default_italic)));
		layout.getTimeAttributes().setItalic(mPreferences.getBoolean(getString(R.string.maximized_time_italic_key), getResources().getBoolean(R.bool.maximized_time_default_italic)));
		layout.getLocationAttributes().setItalic(mPreferences.getBoolean(getString(R.string.maximized_location_italic_key), getResources().getBoolean(R.bool.maximized_location_default_italic)));
		layout.getDescriptionAttributes().setItalic(mPreferences.getBoolean(getString(R.string.maximized_description_italic_key), getResources().getBoolean(R.bool.maximized_description_default_italic)));
		
		//color
		int defaultColor = getResources().getInteger(R.integer.maximized_title_default_color);
		layout.getTitleAttributes().textColor = mPreferences.getInt(getString(R.string.maximized_title_color_key),defaultColor);
		layout.getTimeAttributes().textColor = mPreferences.getInt(getString(R.string.maximized_time_color_key),defaultColor);
		layout.getDateAttributes().textColor = mPreferences.getInt(getString(R.string.maximized_date_color_key),defaultColor);
		layout.getLocationAttributes().textColor = mPreferences.getInt(getString(R.string.maximized_location_color_key),defaultColor);
		layout.getDescriptionAttributes().textColor = mPreferences.getInt(getString(R.string.maximized_description_color_key),defaultColor);
		
		boolean isSpecialTodayChecked = mPreferences.getBoolean(getString(R.string.maximized_title_special_today_style_checkbox_key), getResources().getBoolean(R.bool.maximized_title_special_today_style_checkbox_deafult_value));
		boolean isApplyTodayStyleToAllElements = mPreferences.getBoolean(getString(R.string.maximized_todaySpecial_apply_to_all_key), getResources().getBoolean(R.bool.maximized_todaySpecial_apply_to_all_default));
		
		layout.setIsSpecialToday(isSpecialTodayChecked);
		layout.setIsApplySpecialTodayToAllElements(isApplyTodayStyleToAllElements);
		
		// Separate default color for the expanded today-special style.
		int todayColor = getResources().getInteger(R.integer.maximized_todaySpecial_default_color);
		layout.getTodaySpecialAttributes().textSize = mPreferences.getInt(getString(R.string.maximized_todaySpecial_size_key), getResources().getInteger(R.integer.maximized_todaySpecial_default_size));
		layout.getTodaySpecialAttributes().textColor = mPreferences.getInt(getString(R.string.maximized_todaySpecial_color_key), todayColor);
		layout.getTodaySpecialAttributes().setBold(mPreferences.getBoolean(getString(R.string.maximized_todaySpecial_bold_key), getResources().getBoolean(R.bool.maximized_todaySpecial_default_bold)));
		layout.getTodaySpecialAttributes().setItalic(mPreferences.getBoolean(getString(R.string.maximized_todaySpecial_italic_key), getResources().getBoolean(R.bool.maximized_todaySpecial_default_italic)));
		
	}
	
	//collapsed layout style preferences listener
	@Override
	public void onCollapsedSizeChanged(String preference, int index) {
		// Matches the key against each collapsed size key and stores the new size, passed as
		// index, in the matching element. Unknown keys are ignored, and no rebuild starts here, so
		// the size shows on the next build.
		if (preference.equals( getString(R.string.minimized_title_size_key))){
			mCollapsedLayoutAttributes.getTitleAttributes().textSize = index;
			
		}else if (preference.equals( getString(R.string.minimized_time_size_key))){
			mCollapsedLayoutAttributes.getTimeAttributes().textSize = index;
			
		}else if (preference.equals( getString(R.string.minimized_date_size_key))){
			mCollapsedLayoutAttributes.getDateAttributes().textSize = index;
			
		}else if (preference.equals( getString(R.string.minimized_location_size_key))){
			mCollapsedLayoutAttributes.getLocationAttributes().textSize = index;
			
		}else if (preference.equals( getString(R.string.minimized_description_size_key))){
			mCollapsedLayoutAttributes.getDescriptionAttributes().textSize = index;
			
		}else if (preference.equals(getString(R.string.minimized_todaySpecial_size_key))){
			mCollapsedLayoutAttributes.getTodaySpecialAttributes().textSize = index;
		}
		
	}


	
	@Override
	public void onDateFormatChanged(String preference, String format) {
		// SimpleDateFormat equality compares pattern and symbols, so nothing happens when the
		// pattern is unchanged. A real change re-creates the format with mLocale and fetches again
		// instead of only re-rendering.
		if(!mSharedOptions.getDateFormat().equals(new SimpleDateFormat(format)))
		{
			mSharedOptions.setDateFormat(format, mLocale);
			fetchAndBuildNotification();	
		}
	}

	@Override
	public void onTimeFormatChanged(String preference, String format) {
		// Same check as for the date format: only a different pattern replaces the time format and
		// triggers a new fetch.
		if(!mSharedOptions.getTimeFormat().equals(new SimpleDateFormat(format)))
		{
			mSharedOptions.setTimeFormat(format, mLocale);
			fetchAndBuildNotification();	
		}
	}



	@Override
	public void onCollapsedColorChanged(String preference, int color) {
		// Stores the color in the collapsed element whose key matches; unmatched keys do nothing,
		// and the change shows on the next build.
		if (preference.equals(getString(R.string.minimized_title_color_key))){
			mCollapsedLayoutAttributes.getTitleAttributes().textColor = color;
		}
		else if (preference.equals(getString(R.string.minimized_time_color_key))){
			mCollapsedLayoutAttributes.getTimeAttributes().textColor = color;
		}
		else if (preference.equals(getString(R.string.minimized_date_color_key))){
			mCollapsedLayoutAttributes.getDateAttributes().textColor = color;
		}
		else if (preference.equals(getString(R.string.minimized_location_color_key))){
			mCollapsedLayoutAttributes.getLocationAttributes().textColor = color;
		}
		else if (preference.equals(getString(R.string.minimized_description_color_key))){
			mCollapsedLayoutAttributes.getDescriptionAttributes().textColor = color;
		}
			
		else if (preference.equals(getString(R.string.minimized_todaySpecial_color_key))){
			mCollapsedLayoutAttributes.getTodaySpecialAttributes().textColor = color;
		}
		
	
	}

	@Override
	public void onCollapsedFontChanged(String key, boolean checked) {
		
		// Each key maps to one element's bold or italic flag in the collapsed layout. No rebuild
		// starts here.
		if (key.equals(getString(R.string.minimized_title_bold_key))){
			mCollapsedLayoutAttributes.getTitleAttributes().setBold(checked);
		}else if (key.equals(getString(R.string.minimized_title_italic_key))){
			mCollapsedLayoutAttributes.getTitleAttributes().setItalic(checked);
		}else if (key.equals(getString(R.string.minimized_date_bold_key))){
			mCollapsedLayoutAttributes.getDateAttributes().setBold(checked);
		}
		else if (key.equals(getString(R.string.minimized_date_italic_key))){
			mCollapsedLayoutAttributes.getDateAttributes().setItalic(checked);
		}
		else if (key.equals(getString(R.string.minimized_time_bold_key))){
			mCollapsedLayoutAttributes.getTimeAttributes().setBold(checked);
		}
		else if (key.equals(getString(R.string.minimized_time_italic_key))){
			mCollapsedLayoutAttributes.getTimeAttributes().setItalic(checked);
		}
		else if (key.equals(getString(R.string.minimized_location_bold_key))){
			mCollapsedLayoutAttributes.getLocationAttributes().setBold(checked);
		}
		else if (key.equals(getString(R.string.minimized_location_italic_key))){
			mCollapsedLayoutAttributes.getLocationAttributes().setItalic(checked);
		}
		else if (key.equals(getString(R.string.minimized_description_bold_key))){
			mCollapsedLayoutAttributes.getDescriptionAttributes().setBold(checked);
		}
		else if (key.equals(getString(R.string.minimized_description_italic_key))){
			mCollapsedLayoutAttributes.getDescriptionAttributes().setItalic(checked);
		}
		
		else if (key.equals(getString(R.string.minimized_todaySpecial_bold_key))){
			mCollapsedLayoutAttributes.getTodaySpecialAttributes().setBold(checked);
		}
		else if (key.equals(getString(R.string.minimized_todaySpecial_italic_key))){
			mCollapsedLayoutAttributes.getTodaySpecialAttributes().setItalic(checked);
		}
		
		
	}

	@Override
	public void onTodayTomorrowChanged(String key, boolean newVal) {
		// Date-label options only change how cached events are rendered, so these callbacks
		// rebuild without fetching.
		mSharedOptions.mShowTodayTomorrow = newVal;
		buildNotification();		
	}

	
	@Override
	public void onShowWeekDayInsteadOfDateChanged(String key, boolean newVal) {
		mSharedOptions.mWeekDayInsteadOfDate = newVal;
		buildNotification();	
	}

	
	@Override
	public void onShowWeekDayNextToDateChanged(String key, boolean newVal) {
		mSharedOptions.mWeekDayNextToDate = newVal;
		buildNotification();
	}
	
	@Override
	public void onShowDaysLeftChanged(String key, boolean newVal) {
		mSharedOptions.mShowDaysLeft = newVal;
		buildNotification();
	}

	@Override
	public void onShowDurationChanged(String key, boolean checked) {
		mSharedOptions.mShowDuration = checked;
		buildNotification();
	}

	@Override
	public void onCalendarBulletChanged(String key, boolean calendarBullet) {
		mSharedOptions.mShowCalendarBullet = calendarBullet;
		buildNotification();
	}

	
	@Override
	public void onCollapsedTodaySpecialCheckboxChanged(boolean isChecked) {
		
		// Updates the flag in memory and re-renders the cached events.
		mCollapsedLayoutAttributes.setIsSpecialToday(isChecked);
		buildNotification();
	}



	@Override
	public void onEventSearchIntervalChanged(SearchInterval searchInterval) {
		// Compared with the custom equal method. Only a different interval is stored, and it
		// triggers a fetch, since the fetcher reads the interval from these shared options.
		if (! mSharedOptions.getSearchInterval().equal(searchInterval)){
			mSharedOptions.setSearchInterval(searchInterval);
			fetchAndBuildNotification();
		}
	}



	@Override
	public void onCollapsedNumberOfEventToShowChanged(int numOfEvents) {
		
		// Zero or negative counts are ignored. A valid count only re-renders, so a larger number
		// can show no more events than the cached list holds.
		if (numOfEvents > 0)
		{
			mCollapsedLayoutAttributes.setNumOfEventsToShow(numOfEvents);
			buildNotification();
		}
		
	}



	@Override
	public void onCollapsedShowAllDayEventsChanged(boolean showAllDayEvents) {
	
		// Applies to the collapsed layout only; the events are not fetched again.
		mCollapsedLayoutAttributes.setShowAllDayEvents(showAllDayEvents);
		buildNotification();
		
	}

	@Override
	public void onExpandedShowSeperatorChanged(boolean newVal) {
		// Applies to the expanded layout only and re-renders the cached events.
		mExpandedLayoutAttribute.setShowSeprator(newVal);
		buildNotification();
	}

	
	@Override
	public void onCollapsedMergeSameDayEvents(boolean mergeSameDayEvents) {
		
		// Merging happens at render time, so the cached events are enough.
		mCollapsedLayoutAttributes.setMergeSameDayEvents(mergeSameDayEvents);
		buildNotification();
	}

	@Override
	public void onCollapsedShowEndTimeChanged(boolean showEnd) {
		// End-time display is a render setting, so a rebuild is enough.
		mCollapsedLayoutAttributes.setShowEndTime(showEnd);
		buildNotification();
	}

	@Override
	public void rebuildAfterPrefChange() {
		// Generic rebuild hook for registries that only signal that something changed.
		buildNotification();
		
	}



	/**
	 * Rebuilds the collapsed rows from the new cell array, using the same i / columns mapping as
	 * the initializer. Cells equal to the static s_NO_ELEMENT are dropped; for example, with three
	 * per row, cells 0–2 form row 0 and cells 3–4 form row 1.
	 */
	@Override
	public void onCollapsedPartsOrderChanged(int[] partsOrder) {
		mCollapsedLayoutAttributes.getElementsOrder().clear();
		for (int i = 0 ; i < partsOrder.length ; i++){
			int s = (int) partsOrder[i];
			if (s != LayoutAttributes.s_NO_ELEMENT){
				int currRow = (int) (i/mCollapsedLayoutAttributes.getNumOfElementsInRow());
				mCollapsedLayoutAttributes.getElementsOrder().getOrCreateList(currRow).add(s);
			}
		}
		
		buildNotification();
		
	}



	@Override
	public void onShowExpandedNotificationChanged(boolean newVal) {
		// Re-renders only when the value actually changes.
		if (newVal != mSharedOptions.mShowExpandedNotificaiotn)
		{
			mSharedOptions.mShowExpandedNotificaiotn = newVal;
			buildNotification();
		}
		
	}



	@Override
	public void onStickToTopChanged(boolean newVal) {
		mSharedOptions.mStickToTop = newVal;	
		// Sets the renew flag so that the next builder receives true.
		mRenewNotification = true;
		
		buildNotification();
	}



	@Override
	public void onCollapsedApplyTodayStyleToAll(String key, boolean isChecked) {
		
		// Updates the flag without rebuilding, so the change shows on the next build.
		mCollapsedLayoutAttributes.setIsApplySpecialTodayToAllElements(isChecked);
		
	}



	@Override
	public void onActionOnClickChanged(int intentNum) {
		// Stores the click-action choice and re-renders so the notification gets the new action.
		mSharedOptions.mActionOnClickId = intentNum;
		buildNotification();
		
	}



	@Override
	public void toggleNotificationSize() {
		// Flips the in-memory flag, then writes it under the shared-options key with a synchronous
		// commit so the stored preference matches before the rebuild.
		mSharedOptions.mShowExpandedNotificaiotn = !mSharedOptions.mShowExpandedNotificaiotn;
		
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(getString(R.string.shared_options_show_expanded_notification_key), mSharedOptions.mShowExpandedNotificaiotn);
		editor.commit();
		
		buildNotification();
		
	}



	@Override
	public void onBackgroundColorChanged(String key, int color) {
		// Stored through a setter on the shared options, then the cached events are re-rendered.
		mSharedOptions.setBackgroundColor(color);
		buildNotification();
		
	}



	@Override
	public void onCollapsedUseBulletColorForAllElementsChanged(boolean value) {
		// Collapsed bullet-color setting; re-renders the cached events.
		mCollapsedLayoutAttributes.setIsUseBulletColorForAllElements(value);
		buildNotification();
	}



	@Override
	public void onCollapsedUseEventColorForBullet(boolean newValue) {
		// Collapsed event-color bullet setting; re-renders the cached events.
		mCollapsedLayoutAttributes.setIsUseEventColorForBullet(newValue);
		buildNotification();
	}



	@Override
	public void onExpandedNumberOfEventToShowChanged(int numOfEvents) {
		
		// Same guard as the collapsed version: counts of zero or less are ignored.
		if (numOfEvents > 0)
		{
			mExpandedLayoutAttribute.setNumOfEventsToShow(numOfEvents);
			buildNotification();
		}
	}



	@Override
	public void onExpandedElementsOrderChanged(int[] partsOrder) {
		// Expanded counterpart of the collapsed parts-order callback, using the expanded
		// columns-per-row value for the row mapping.
		mExpandedLayoutAttribute.getElementsOrder().clear();
		for (int i = 0 ; i < partsOrder.length ; i++){
			int s = (int) partsOrder[i];
			if (s != LayoutAttributes.s_NO_ELEMENT){
				int currRow = (int) (i/mExpandedLayoutAttribute.getNumOfElementsInRow());
				mExpandedLayoutAttribute.getElementsOrder().getOrCreateList(currRow).add(s);
			}
		}
		
		buildNotification();		
	}



	@Override
	public void onExpandedShowAllDayEventsChanged(boolean showAllDayEvents) {
		// Expanded all-day setting; re-renders the cached events.
		mExpandedLayoutAttribute.setShowAllDayEvents(showAllDayEvents);
		buildNotification();
	}



	@Override
	public void onExpandedMergeSameDayEvents(boolean mergeSameDayEvents) {
		// Expanded merge setting; re-renders the cached events.
		mExpandedLayoutAttribute.setMergeSameDayEvents(mergeSameDayEvents);
		buildNotification();
		
	}



	@Override
	public void onExpandedShowEndTimeChanged(boolean showEndTime) {
		// Expanded end-time setting; re-renders the cached events.
		mExpandedLayoutAttribute.setShowEndTime(showEndTime);
		buildNotification();
		
	}



	@Override
	public void onExpandedTodaySpecialCheckboxChanged(boolean value) {
		// Expanded today-special flag; re-renders the cached events.
		mExpandedLayoutAttribute.setIsSpecialToday(value);
		buildNotification();
		
	}



	@Override
	public void onExpandedUseBulletColorForAllElementsChanged(boolean value) {
	
		// Expanded bullet-color setting; re-renders the cached events.
		mExpandedLayoutAttribute.setIsUseBulletColorForAllElements(value);
		buildNotification();
	}



	@Override
	public void onExpandedUseEventColorForBulletChanged(boolean newValue) {
		
		// Expanded event-color bullet setting; re-renders the cached events.
		mExpandedLayoutAttribute.setIsUseEventColorForBullet(newValue);
		buildNotification();
		
	}

	@Override
	public void onExpandedColorChanged(String preference, int color) {
		
		// Expanded color dispatch by key; no rebuild starts here.
		if (preference.equals(getString(R.string.maximized_title_color_key))){
			mExpandedLayoutAttribute.getTitleAttributes().textColor = color;
		}
		else if (preference.equals(getString(R.string.maximized_time_color_key))){
			mExpandedLayoutAttribute.getTimeAttributes().textColor = color;
		}
		else if (preference.equals(getString(R.string.maximized_date_color_key))){
			mExpandedLayoutAttribute.getDateAttributes().textColor = color;
		}
		else if (preference.equals(getString(R.string.maximized_location_color_key))){
			mExpandedLayoutAttribute.getLocationAttributes().textColor = color;
		}
		else if (preference.equals(getString(R.string.maximized_description_color_key))){
			mExpandedLayoutAttribute.getDescriptionAttributes().textColor = color;
		}
			
		else if (preference.equals(getString(R.string.maximized_todaySpecial_color_key))){
			mExpandedLayoutAttribute.getTodaySpecialAttributes().textColor = color;
		}
		
		
	}



	@Override
	public void onExpandedFontChanged(String key, boolean checked) {
		// Expanded bold and italic dispatch by key; no rebuild starts here.
		if (key.equals(getString(R.string.maximized_title_bold_key))){
			mExpandedLayoutAttribute.getTitleAttributes().setBold(checked);
		}else if (key.equals(getString(R.string.maximized_title_italic_key))){
			mExpandedLayoutAttribute.getTitleAttributes().setItalic(checked);
		}else if (key.equals(getString(R.string.maximized_date_bold_key))){
			mExpandedLayoutAttribute.getDateAttributes().setBold(checked);
		}
		else if (key.equals(getString(R.string.maximized_date_italic_key))){
			mExpandedLayoutAttribute.getDateAttributes().setItalic(checked);
		}
		else if (key.equals(getString(R.string.maximized_time_bold_key))){
			mExpandedLayoutAttribute.getTimeAttributes().setBold(checked);
		}
		else if (key.equals(getString(R.string.maximized_time_italic_key))){
			mExpandedLayoutAttribute.getTimeAttributes().setItalic(checked);
		}
		else if (key.equals(getString(R.string.maximized_location_bold_key))){
			mExpandedLayoutAttribute.getLocationAttributes().setBold(checked);
		}
		else if (key.equals(getString(R.string.maximized_location_italic_key))){
			mExpandedLayoutAttribute.getLocationAttributes().setItalic(checked);
		}
		else if (key.equals(getString(R.string.maximized_description_bold_key))){
			mExpandedLayoutAttribute.getDescriptionAttributes().setBold(checked);
		}
		else if (key.equals(getString(R.string.maximized_description_italic_key))){
			mExpandedLayoutAttribute.getDescriptionAttributes().setItalic(checked);
		}
		else if (key.equals(getString(R.string.maximized_todaySpecial_bold_key))){
			mExpandedLayoutAttribute.getTodaySpecialAttributes().setBold(checked);
		}
		else if (key.equals(getString(R.string.maximized_todaySpecial_italic_key))){
			mExpandedLayoutAttribute.getTodaySpecialAttributes().setItalic(checked);
		}
		
		
	}



	@Override
	public void onExpandedFontSizeChanged(String preference, int newSize) {
		// Expanded size dispatch by key; the new size is stored but not rendered until the next
		// build.
		if (preference.equals( getString(R.string.maximized_title_size_key))){
			mExpandedLayoutAttribute.getTitleAttributes().textSize = newSize;
			
		}else if (preference.equals( getString(R.string.maximized_time_size_key))){
			mExpandedLayoutAttribute.getTimeAttributes().textSize = newSize;
			
		}else if (preference.equals( getString(R.string.maximized_date_size_key))){
			mExpandedLayoutAttribute.getDateAttributes().textSize = newSize;
			
		}else if (preference.equals( getString(R.string.maximized_location_size_key))){
			mExpandedLayoutAttribute.getLocationAttributes().textSize = newSize;
			
		}else if (preference.equals( getString(R.string.maximized_description_size_key))){
			mExpandedLayoutAttribute.getDescriptionAttributes().textSize = newSize;
			
		}else if (preference.equals( getString(R.string.maximized_todaySpecial_size_key))){
			mExpandedLayoutAttribute.getTodaySpecialAttributes().textSize = newSize;
		}
	}



	@Override
	public void onExpandedApplyTodayStyleToAll(boolean isChecked) {
		// Updates the flag without rebuilding.
		mExpandedLayoutAttribute.setIsApplySpecialTodayToAllElements(isChecked);
		
	}



	@Override
	public void onExpandedLayoutSameAsCollapsed(boolean layoutSameAsMinimized) {
		// Shared flags stored on the shared options and applied by the builder on the next render.
		mSharedOptions.mUseCollapsedLayoutForExpanded = layoutSameAsMinimized;
		buildNotification();
	}



	@Override
	public void onExpandedStyleSameAsCollapsed(boolean checked) {
		mSharedOptions.mUseCollapsedStyleForExpanded = checked;
		buildNotification();
	}



	@Override
	public void onIconChanged(int iconID) {
		// Only a different icon sets the renew flag and re-renders; the same ID does nothing.
		if (mSharedOptions.mIconId != iconID)
		{
			mSharedOptions.mIconId = iconID;
			mRenewNotification = true;
			buildNotification();
		}
		
	}



	@Override
	public void onIsDatedIconOnStatusBarChanged(boolean isDated) {
		// Stored on the shared options and applied when the cached events are re-rendered.
		mSharedOptions.mIsDatedStatusBarIcon = isDated;
		buildNotification();		
	}



	@Override
	public void onAttendanceToShowChanged(String attendance) {
		// The first three entries of this resource array stand for accepted, tentative and
		// declined, in that order, and each is tested against the selected attendance string. The
		// array must hold at least three entries.
		String[] statusArray = getResources().getStringArray(R.array.shared_options_attendance_status_to_show_values);
		
		mSharedOptions.mShowAccepted   =  SharedPrefOptionSelectAttendance.contains(statusArray[0], attendance);
		mSharedOptions.mShowTentative  = (SharedPrefOptionSelectAttendance.contains(statusArray[1], attendance));
		mSharedOptions.mShowDeclined   = (SharedPrefOptionSelectAttendance.contains(statusArray[2], attendance));
		
		// Attendance filtering changes which events qualify, so the events are fetched again
		// instead of only re-rendered.
		fetchAndBuildNotification();
	}



	@Override
	public void onDestroy() {
		// Removes this service from every registry joined in registerToAllListeners and from the
		// subclass's own registries, so that the static lists stop holding this instance.
		SharedPrefOptions.removePreferencesListener(this);
		SharedPrefOptionsSelectCalendars.removeRebuildListener(this);
		SharedPrefOptionSelectIcon.removePreferencesListener(this);
		SharedPrefOptionSelectAttendance.removePreferencesListener(this);
		SharedPrefOptionSelectClickAction.removePreferencesListener(this);
		
		SharedPrefStyle.removePreferencesListener(this);
		SharedPrefStyleSelectFont.removePreferencesListener(this);
		SharedPrefStyleSelectDateFormat.removePreferencesListener(this);
		SharedPrefStyleSelectTimeFormat.removePreferencesListener(this);
		SharedPrefStyleSelectBulletSymbol.removePreferencesListener(this);
		
		CollapsedLayoutLayoutOptions.removePreferencesListener(this);
		CollapsedLayoutStyleOptions.removePreferencesListener(this);
		CollapsedLayoutTitleStyle.removePreferencesListener(this);
		CollapsedLayoutTodaySpecialStyle.removePreferencesListener(this);
		CollapsedLayoutTimeStyle.removePreferencesListener(this);
		CollapsedLayoutDateStyle.removePreferencesListener(this);
		CollapsedLayoutLocationStyle.removePreferencesListener(this);
		CollapsedLayoutDescriptionStyle.removePreferencesListener(this);
		CollapsedLayoutElementsOrder.removePartsChangedListener(this);
		CollapsedNumOfEventsDialog.removeMinimizedNumOfEventsListener(this);
		
		ExpandedLayoutLayoutOptions.removePreferencesListener(this);
		ExpandedLayoutStyleOptions.removePreferencesListener(this);
		ExpandedLayoutTitleStyle.removePreferencesListener(this);
		ExpandedLayoutTodaySpecialStyle.removePreferencesListener(this);
		ExpandedLayoutTimeStyle.removePreferencesListener(this);
		ExpandedLayoutDateStyle.removePreferencesListener(this);
		ExpandedLayoutLocationStyle.removePreferencesListener(this);
		ExpandedLayoutDescriptionStyle.removePreferencesListener(this);
			
		ExpandedLayoutElementsOrder.removePartsChangedListener(this);
		ExpandedNumOfEventsDialog.removeMaximizedNumOfEventsListener(this);
		
		ReportIssueHelper.removeReportIssueListener(this);
		
		
		FileManager.removeSchedulerListener(this);

		ServiceToggleNotificationSize.removeToggleNotificationListener(this);
		
		unregisterFromSpecificListeners();
		
		// Passing true also removes the notification if the service was running in the foreground.
		stopForeground(true);
		
	
	}
	
	/**
	 * As the name suggests, this method is used to unregister from specific listeners.
	 */
	public abstract void unregisterFromSpecificListeners();

	/**
	 * as the name suggests, this method is used to add an Alarm to the system.
	 * called after the notification build is completed.
	 */
	public abstract void setAlarm(Context context, long nextAlarm); 
	

	/**
	 * called when the task of this service is removed.
	 * starts the DummyActivity in a new task.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent)
    {
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		Intent i =new Intent(this,DummyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(i);
        
    }

	@Override
	public void onBulleySymbolChanged(String key, String bulletSymbol) {
		// Stored on the shared options and applied when the cached events are re-rendered.
		mSharedOptions.mBulletSymbol = bulletSymbol;
		buildNotification();
	}



	@Override
	public void onFontChanged(String key, int newVal) {
		// Stored on the shared options and applied when the cached events are re-rendered.
		mSharedOptions.mFont = newVal;
		buildNotification();
	}

	@Override
	public void buildForCollectingData() {
		// The flags are raised only for the synchronous part of buildNotification, where the
		// builder constructor copies them, and are reset right after. If no list is cached, a
		// fetch starts instead, and its later rebuild sees both flags false.
		IS_DATA_COLLECTION_RUN =true;
		IS_DEBUG = true;
		buildNotification();
		IS_DEBUG = false;
		IS_DATA_COLLECTION_RUN = false;
	}


	
	@Override
	public void onShowEventChanged(boolean newVal) {
		mSharedOptions.mIsShowEventOnClick = newVal;
		// The renew flag is set to the inverse of the new value, so turning the option off renews
		// the notification on this build.
		mRenewNotification = !newVal;
		buildNotification();
	}
	

	@Override
	public void timeZoneChanged() {
		
		// Both formats are set to the device's current default zone and stored again, then events
		// are fetched again so times are formatted in the new zone.
		SimpleDateFormat dateFormat = mSharedOptions.getDateFormat();
		SimpleDateFormat timeFormat = mSharedOptions.getTimeFormat();
		
		dateFormat.setTimeZone(TimeZone.getDefault());
		timeFormat.setTimeZone(TimeZone.getDefault());
		
		mSharedOptions.setDateFormat(dateFormat);
		mSharedOptions.setTimeFormat(timeFormat);
		
		
		fetchAndBuildNotification();
	}



	@Override
	public void onPackageToRunChanged(Intent packageIntent) {
		// Stored on the shared options and picked up by the builder on the next render.
		mSharedOptions.mPackageToRunIntent = packageIntent;
		buildNotification();
		
	}
	

	@Override
	public void onShowOnLockscreenChanged(boolean showOnLockscreen) {
		// Stored on the shared options and applied on the next render.
		mSharedOptions.mShowOnLockscreen = showOnLockscreen;
		buildNotification();
		
	}
}
