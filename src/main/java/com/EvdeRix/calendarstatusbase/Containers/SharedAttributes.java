/*
 * Collects the display and notification settings shared across the app. The constructor fills the
 * fields with resource defaults, then initializeSharedPreferences overwrites them from the default
 * SharedPreferences. The getters and PendingIntent builders then read these fields. Click actions
 * are numeric ids mapped to PendingIntents, and a launch intent found for a chosen package is kept
 * in mNotificationIntent or mTasksIntent. Later clicks reuse that intent rather than reading the
 * package preference again. The icon id drives getIcon, shouldShowIcon and getPriority together,
 * and mStickToTop drives both getPriority and getWhen.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.ClassGetter;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Notification.ServiceToggleNotificationSize;
import com.EvdeRix.calendarstatusbase.Preferences.Options.OptionsCalendarAccessLevelDialog;
import com.EvdeRix.calendarstatusbase.Preferences.Options.OptionsCalendarAttendanceDialog;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDate;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class SharedAttributes {
	protected static final String TAG = "com.EvdeRix.calendarstatusbase.Containers.SharedAttributes";
	public boolean         mShowTodayTomorrow;
	public boolean         mWeekDayInsteadOfDate;
	public boolean         mWeekDayNextToDate;
	public boolean         mShortWeekday;
	public int             mNotificationClickActionId;
	public int             mTasksClickActionId;
	private int            mIconId;
	public boolean         mShowExpandedNotification;
	private boolean        mStickToTop;
	public boolean         mIsShowEventOnClick;
	private int            mBackgroundColor;
	public boolean         mShowDaysLeft;
	public boolean         mShowPrivate;
	public boolean         mShowPublic;
	public boolean         mShowAccepted;
	public boolean         mShowTentative;
	public boolean         mShowDeclined;
	public boolean         mShowOnlyTodayEvents;
	public boolean         mTasksEnabled;
	private SearchInterval mSearchInterval;
	/**
	 * Set once, to the value of TimeAndDate.getMidnight() when the instance is built; nothing in
	 * this class changes it afterwards.
	 */
	public Date            nextRefreshTime = TimeAndDate.getMidnight();
	private SimpleDateFormat mDateFormat, mTimeFormat;
	public  int    mFont;
	public boolean mShowDuration;
	public boolean mHideNotificationOnLockscreen;
	public boolean mShowDetailsOnSecuredLockscreen;
	public boolean mHideEmptyNotification;
	/**
	 * Null until getNotificationClickIntent resolves a custom app; after that the same intent is
	 * reused for as long as it is non-null.
	 */
	public Intent mNotificationIntent;
	public Intent mTasksIntent;

	/**
	 * Initializes the attributes with their resource defaults, then reads the stored preferences
	 */
	public SharedAttributes (Context ctx, Locale locale) {
		Resources res = ctx.getResources();

		// Resource defaults. Some fields, such as the expanded notification and stick-to-top
		// flags, get no value here and are set only when the preferences are read.
		mShowTodayTomorrow = res.getBoolean(R.bool.shared_style_today_tomorrow_deafult);
		mWeekDayInsteadOfDate = res.getBoolean(R.bool.shared_style_show_week_day_instead_of_date_default);
		mWeekDayNextToDate = res.getBoolean(R.bool.shared_style_show_week_day_next_to_date_default);
		mShortWeekday = res.getBoolean(R.bool.shared_style_short_weekday_default);
		mBackgroundColor = res.getInteger(R.integer.shared_style_background_color_default);
		mShowDaysLeft = res.getBoolean(R.bool.shared_style_show_days_left_deafult);
		mShowDuration = res.getBoolean(R.bool.shared_style_show_duration_default);
		String dateFormat = ctx.getString(R.string.shared_style_date_format_default);
		mDateFormat = new SimpleDateFormat(dateFormat,locale);
		String timeFormat = ctx.getString(R.string.shared_style_time_format_default);
		mTimeFormat = new SimpleDateFormat(timeFormat,locale);
		mFont = res.getInteger(R.integer.shared_style_select_font_default_int);
		// The default click action is held as a string resource and parsed. A non-numeric value
		// throws NumberFormatException, which is not caught here, unlike the font value.
		mNotificationClickActionId = Integer.parseInt(ctx.getString(R.string.options_notification_click_action_default));
		mShowOnlyTodayEvents = res.getBoolean(R.bool.options_calendar_show_only_today_events_default);
		mTasksEnabled = res.getBoolean(R.bool.tasks_enabled_default);
		mShowDetailsOnSecuredLockscreen = res.getBoolean(R.bool.options_notification_show_details_on_secured_lockscreen_default);

		// Must run after the defaults above: the tasks-enabled preference falls back to the
		// mTasksEnabled value set here.
		initializeSharedPreferences(ctx, locale);
	}

	@SuppressLint("PrivateResource")
	private void initializeSharedPreferences(Context ctx, Locale locale) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		Resources res = ctx.getResources();

		/////////////
		// General //
		/////////////
		setDateFormat(sp.getString(ctx.getString(R.string.shared_style_date_format_key),ctx.getString(R.string.shared_style_date_format_default)), locale);
		// Both formats are rebuilt from the stored patterns, replacing the ones built in the
		// constructor; a pattern SimpleDateFormat cannot parse makes it throw
		// IllegalArgumentException.
		setTimeFormat(sp.getString(ctx.getString(R.string.shared_style_time_format_key),ctx.getString(R.string.shared_style_time_format_default)), locale);
		// toggle weekday instead of date
		mWeekDayInsteadOfDate = sp.getBoolean(ctx.getString(R.string.shared_style_show_week_day_instead_of_date_key),res.getBoolean(R.bool.shared_style_show_week_day_instead_of_date_default));
		// toggle weekday + date
		mWeekDayNextToDate = sp.getBoolean(ctx.getString(R.string.shared_style_show_week_day_next_to_date_key),res.getBoolean(R.bool.shared_style_show_week_day_next_to_date_default));
		// toggle short weekday
		mShortWeekday = sp.getBoolean(ctx.getString(R.string.shared_style_short_weekday_key),res.getBoolean(R.bool.shared_style_short_weekday_default));
		// toggle days left
		mShowDaysLeft = sp.getBoolean(ctx.getString(R.string.shared_style_show_days_left_key),res.getBoolean(R.bool.shared_style_show_days_left_deafult));
		// toggle today tomorrow
		mShowTodayTomorrow = sp.getBoolean(ctx.getString(R.string.shared_style_show_today_tomorrow_key),res.getBoolean(R.bool.shared_style_today_tomorrow_deafult));

		//////////////////
		// Notification //
		//////////////////
		// toggle Expanded notification
		mShowExpandedNotification = sp.getBoolean(ctx.getString(R.string.options_notification_enable_expanded_key),res.getBoolean(R.bool.options_notification_enable_expanded_default));
		// toggle stick to top
		mStickToTop = sp.getBoolean(ctx.getString(R.string.options_notification_stick_to_top_key),res.getBoolean(R.bool.options_notification_stick_to_top_default));
		// notification click action
		mNotificationClickActionId = Integer.parseInt(sp.getString(ctx.getString(R.string.options_notification_click_action_key), ctx.getString(R.string.options_notification_click_action_default)));
		// toggle open event
		mIsShowEventOnClick = sp.getBoolean(ctx.getString(R.string.options_calendar_open_event_on_click_key),res.getBoolean(R.bool.options_calendar_open_event_on_click_default));

		// background color
		setBackgroundColor(res, sp, ctx);

		//  if NOT PRO version, override today tomorrow to false
		if(!res.getBoolean(R.bool.is_pro_version)) mShowTodayTomorrow = false;

		//Search interval
		int days = sp.getInt(ctx.getString(R.string.shared_options_events_interval_days_pref_value_key), res.getInteger(R.integer.shared_options_events_interval_default_days));
		// Both parts are read with getInt and passed to SearchInterval. For example, days -1 and
		// hours 5 become 0 and 0, which isInfinite then reports as infinite.
		int hours = sp.getInt(ctx.getString(R.string.shared_options_events_interval_hours_pref_value_key), res.getInteger(R.integer.shared_options_events_interval_default_hours));
		mSearchInterval = new SearchInterval(days, hours);

		// The fallback icon id is the literal 1, not a resource, and getIcon maps it to the date
		// icon.
		mIconId = sp.getInt(ctx.getString(R.string.options_notification_selected_icon),1);

		// check font
		String str_font = sp.getString(ctx.getString(R.string.shared_style_select_font_key),res.getString(R.string.shared_style_select_font_default));
		// The font preference is stored as a string, so a value that does not parse falls back to
		// the integer resource default.
		try{mFont = Integer.parseInt(str_font);}
		catch (NumberFormatException nex){mFont = res.getInteger(R.integer.shared_style_select_font_default_int);}

		//toggle show duration
		mShowDuration = sp.getBoolean(ctx.getString(R.string.shared_style_show_duration_key),res.getBoolean(R.bool.shared_style_show_duration_default));

		//attendance
		String attendance_str = sp.getString(
				ctx.getString(R.string.options_calendar_attendance_key),
				ctx.getString(R.string.options_calendar_attendance_default));
		// Entries 0, 1 and 2 of the values array stand, in that order, for accepted, tentative and
		// declined; an array with fewer than three entries throws ArrayIndexOutOfBoundsException.
		String[] attendance_options = res.getStringArray(R.array.options_calendar_attendance_values);
		mShowAccepted = OptionsCalendarAttendanceDialog.contains(attendance_options[0], attendance_str);
		mShowTentative = OptionsCalendarAttendanceDialog.contains(attendance_options[1], attendance_str);
		mShowDeclined = OptionsCalendarAttendanceDialog.contains(attendance_options[2], attendance_str);

		//calendar access
		String accessLevel_str = sp.getString(
				ctx.getString(R.string.options_calendar_access_level_key),
				ctx.getString(R.string.options_calendar_access_level_default));
		// Entries 0 and 1 of the access level values stand for private and public, in that order.
		String[] access_level_options = res.getStringArray(R.array.options_calendar_access_level_values);
		mShowPrivate = OptionsCalendarAccessLevelDialog.contains(access_level_options[0], accessLevel_str);
		mShowPublic = OptionsCalendarAccessLevelDialog.contains(access_level_options[1], accessLevel_str);


		//show only today event
		boolean default_showOnlyTodayEvents = res.getBoolean(R.bool.options_calendar_show_only_today_events_default);
		mShowOnlyTodayEvents = sp.getBoolean(
				ctx.getString(R.string.options_calendar_show_only_today_events_key),
				default_showOnlyTodayEvents);
		//Notification show details on secured lockscreen
		mShowDetailsOnSecuredLockscreen = sp.getBoolean(ctx.getString(R.string.options_notification_show_details_on_secured_lockscreen_key), res.getBoolean(R.bool.options_notification_show_details_on_secured_lockscreen_default));

		//notification hide on lockscreen
		mHideNotificationOnLockscreen = sp.getBoolean(ctx.getString(R.string.options_notification_hide_on_secured_lockscreen_key), res.getBoolean(R.bool.options_notification_hide_on_secured_lockscreen_default));
		// Read as a boolean with a resource fallback, like the lockscreen settings above.
		mHideEmptyNotification = sp.getBoolean(ctx.getString(R.string.options_notification_hide_empty_key), res.getBoolean(R.bool.options_notification_hide_empty_default));

		/////////////
		// Tasks //
		/////////////

		mTasksEnabled = sp.getBoolean(ctx.getString(R.string.tasks_enabled_key), mTasksEnabled);

		// Unlike the notification click action, this id is read with getInt, so a preference
		// stored under this key as another type makes SharedPreferences throw ClassCastException.
		int default_clickAction = res.getInteger(R.integer.tasks_click_action_default);
		mTasksClickActionId = sp.getInt(ctx.getString(R.string.tasks_click_action_key), default_clickAction);
	}

	private void setBackgroundColor(Resources res, SharedPreferences sp, Context ctx) {
		// The colour is stored as an int preference, with the integer resource as fallback.
		int color = sp.getInt(ctx.getString(R.string.shared_style_background_color_key),res.getInteger(R.integer.shared_style_background_color_default));
		setBackgroundColor(color);
	}

	/**
	 * Returns the same instance each time, so calling setDays or setHours on it changes this
	 * object's interval.
	 */
	public SearchInterval getSearchInterval ()
	{
		return mSearchInterval;
	}


	/////////////Set Time & Date Format/////////////////
	private void setDateFormat (String dateFormat, Locale locale){mDateFormat = new SimpleDateFormat(dateFormat,locale);}
	/**
	 * Each call builds a new SimpleDateFormat; the getters below then return that same instance on
	 * every call until it is replaced.
	 */
	private void setTimeFormat (String timeFormat, Locale locale){mTimeFormat = new SimpleDateFormat(timeFormat,locale);}
	public SimpleDateFormat getDateFormat(){
		return mDateFormat;
	}
	public SimpleDateFormat getTimeFormat(){
		return mTimeFormat;
	}
	////////// /////////////Set Colors/////////////////
	public void setBackgroundColor (int color){mBackgroundColor = color;}
	/**
	 * @return The background color
	 */
	public int getBackgroundColor(){return mBackgroundColor;}

	/**
	 *
	 * @param ctx application context
	 * @return the intent to be associated with an event click on the notification
	 */
	public PendingIntent getNotificationClickIntent(Context ctx) {

		// Ids 1 to 4 map to main activity, custom app, calendar edit and size toggle; any other id
		// is logged and falls back to the main activity.
		PendingIntent result = null;

		switch (mNotificationClickActionId){
			case 1: // main activity
				result = getMainActivityPendingIntent(ctx);
				break;
			case 2: { // custom app
				// A cached intent is used as is, without checking the package preference again.
				if (mNotificationIntent != null)
					result = PendingIntent.getActivity(ctx, 0, mNotificationIntent, 0);
				else {
					Intent intent = null;
					SharedPreferences prefs = PreferenceManager .getDefaultSharedPreferences(ctx);
					PackageManager packageManager = ctx.getPackageManager();
					// With no stored package, this app's own package name is looked up.
					String packageName = prefs.getString(ctx.getString(R.string.options_notification_selected_package_name_in_custom_pref), ctx.getPackageName());
					try {
						intent = packageManager.getLaunchIntentForPackage(packageName);
						// Stored even when the lookup returned null, which keeps the cache empty
						// so the next call tries again.
						mNotificationIntent = intent;
					} catch (Exception e) {
						Logger.e(TAG, "Package " + packageName +" wasn't found");
						mNotificationIntent = null;
					}
					// Null when the package has no launch intent or the lookup threw; the main
					// activity is used instead, and break leaves the switch.
					if(intent == null){
						Logger.n(TAG, "Couldn't get intent to "+ packageName);
						result = getMainActivityPendingIntent(ctx);
						break;
					}
					result = PendingIntent.getActivity(ctx, 0, intent, 0);
				}
			}
			break;
			case 3: // calendar
				// ACTION_EDIT with the event item MIME type asks an installed calendar app to edit
				// an event.
				Intent intent = new Intent (Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				result = PendingIntent.getActivity(ctx, 0, intent, 0);
				break;
			case 4: // switch expanded notification
				// Starts ServiceToggleNotificationSize instead of an activity.
				result = PendingIntent.getService(ctx, 0, new Intent(ctx, ServiceToggleNotificationSize.class), 0);
				break;
			default:
				Crashlytics.log("Unexpected notificationClickActionId: " + mNotificationClickActionId);
				result = getMainActivityPendingIntent(ctx);
				break;
		}

		return result;
	}

	PendingIntent getTasksClickIntent(Context ctx) {

		PendingIntent result = null;
		Intent intent = null;

		// Only ids 2 and 3 are handled; every other id, including 1, goes to the main activity.
		switch (mTasksClickActionId){
			case 2: // custom app
				if (mTasksIntent == null) {
					SharedPreferences prefs = PreferenceManager .getDefaultSharedPreferences(ctx);
					PackageManager packageManager = ctx.getPackageManager();
					String packageName = prefs.getString(ctx.getString(R.string.tasks_custom_app_on_click_package), ctx.getPackageName());
					try {
						intent = packageManager.getLaunchIntentForPackage(packageName);
					} catch (Exception e) {
						Logger.e(TAG, "Package " + packageName +" wasn't found");
						mTasksIntent = null;
					}
					// Breaking here skips the caching below, so mTasksIntent stays null and the
					// next call tries the lookup again.
					if(intent == null){
						Logger.n(TAG, "Couldn't get intent to "+ packageName);
						result = getMainActivityPendingIntent(ctx);
						break;
					}
					// Only a successful lookup is cached.
					mTasksIntent = intent;
				}
				else
					intent = mTasksIntent;
				result = PendingIntent.getActivity(ctx, 0, intent, 0);
				break;
			case 3: // tasks in browser
				intent = new Intent(Intent.ACTION_VIEW);
				// The page address comes from a string resource.
				intent.setData(Uri.parse(ctx.getString(R.string.tasks_on_browser_url)));
				result = PendingIntent.getActivity(ctx,0,intent,0);
				break;
			default:
				result = getMainActivityPendingIntent(ctx);
				break;
		}


		return result;
	}

	private PendingIntent getMainActivityPendingIntent(Context ctx) {
		// Stays null if getting the main activity class or building the intent throws; the
		// exception is only reported to Crashlytics, so callers can receive null.
		PendingIntent result = null;
		try {
			Class<?> mainActivityClass = ClassGetter.instance()
					.getMainActivity();
			Intent intent = new Intent (ctx, mainActivityClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent already held by
			// the system; the other PendingIntents in this class pass flags 0.
			result = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} catch (Exception e) {
			Crashlytics.logException(new Throwable("Exception while trying to get main activity pending itnent:"
							+ e.toString()));
		}
		return result;
	}

	public void setIcon(int icon){
		mIconId = icon;
	}

	/**
	 * Checks if the current icon ID requires the notification icon to be shown
	 * @return true if the icon needs to be shown
	 */
	public boolean shouldShowIcon(){return mIconId != 4;}

	/**
	 * Depending on mIconId, return an icon to be used as the notification icon.
	 * The icon will be either the date icon, a transparent icon or a numbered icon.
	 *
	 * @param ctx
	 * @param numOfItemsToday - used only for the numbered icon
	 * @param numOfTasksToday - used only for the numbered icon
	 *
	 * @return The calculated resource Id
	 */
	public int getIcon(Context ctx, int numOfItemsToday, int numOfTasksToday)
	{
		// Ids 1 and 2 give the date icon, 3 and 4 the transparent icon, and 5 the numbered icon.
		int iconToDisplay = mIconId;

		// On Oreo and above the hidden icon is replaced by the date icon
		if(mIconId == 4 && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) iconToDisplay = 2;

		// Zero marks an icon that was not resolved; the check after the switch replaces it.
		int id = 0;

		switch(iconToDisplay){
			case 1:
			case 2:
				// Ids 1 and 2 resolve to the same date icon here.
				id = (Toolkit.getDateIcon(ctx));
				break;
			case 3:
			case 4:
				// Id 4 reaches this case only on N_MR1 or lower, because above that it was turned
				// into 2.
				id = (R.drawable.ic_stat_notify_transperant);
				break;
			case 5:
				// The sum is capped at 31. For example, 3 events and no tasks today give icon 3,
				// while a sum of 40 gives 31.
				id = Toolkit.getNumberedIcon(Math.min(numOfItemsToday + numOfTasksToday, 31),ctx);
				break;
			default:
				// Unknown ids leave id at 0, so the check below replaces it with the default icon.
				id = 0;
				Logger.e(TAG, "Illegal icon id=" + mIconId + ", using default");
				break;
		}

		// Also catches a 0 returned by getDateIcon or getNumberedIcon.
		if(id == 0)
			//icon requested by user not found or unrecognized
		{
			Logger.e(TAG, "Failed to find icon, iconId=" + mIconId);
			id = R.drawable.ic_stat_notify;
		}

		return id;
	}

	public int getPriority() {
		// Stick-to-top wins over the icon setting. For icon 4, O and later get the default
		// priority, which is the same threshold at which getIcon stops hiding the icon.
		if(mStickToTop)
			return Notification.PRIORITY_MAX;
		else if(mIconId == 4)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return Notification.PRIORITY_DEFAULT;
			// hidden icon below Oreo uses the lowest priority
			else return Notification.PRIORITY_MIN;
		}
		else
			return Notification.PRIORITY_DEFAULT;
	}

	public void setStickToTop(boolean stickToTop){
		mStickToTop = stickToTop;
	}

	public Long getWhen() {
		Long milis = Calendar.getInstance().getTimeInMillis();
		// With stick-to-top the timestamp is set far in the future from Long.MAX_VALUE; otherwise
		// it is the current time.
		if(mStickToTop)
		{
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.MAX_VALUE);
			milis = cal.getTimeInMillis();
		}
		return milis;
	}
}
