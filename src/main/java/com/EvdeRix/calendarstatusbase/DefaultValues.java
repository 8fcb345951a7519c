/*
 * Writes default text colors into the app's default SharedPreferences for each notification
 * element in both the maximized and minimized layouts. initDefaultColorsInPreferences picks one of
 * two sets of color resources by Android version: the _lollipop set on API 21 and newer, and the
 * other set below it. Each key is written only when absent, so colors the user already chose
 * survive, and a repeated call changes nothing. All puts in one call go through a single Editor
 * and reach storage in one commit.
 */
package com.EvdeRix.calendarstatusbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

public class DefaultValues {

	protected static final int defaultTextColorBelowAPI20 = Color.WHITE;
	protected static final int defaultTextColorAboveAPI20 = Color.BLACK;	
	
	/**
	 * Selects the _lollipop color set from API 21 (LOLLIPOP) on; below that, the other set is
	 * used.
	 */
	protected static boolean useColorsForLightBackground() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	}
	
	/**
	 * Only one of the two sets is written per call. Existing keys are kept, so colors stored
	 * before a system upgrade past API 21 stay from the earlier set.
	 */
	public static void initDefaultColorsInPreferences(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		Resources res = context.getResources();
		if (useColorsForLightBackground())
		{
			setLightBackgroundDefaults(sharedPref, res, context);
		}
		else {
			setDarkBackgroundDefaults(sharedPref, res, context);
		}
	}
	
	
	/**
	 * Covers twelve keys: title, date, time, location, description and todaySpecial, first for
	 * maximized, then for minimized. Each default is read from resources even when its key exists;
	 * only the put is skipped.
	 */
	protected static void setLightBackgroundDefaults(SharedPreferences pref, Resources res, Context context) {
		Editor editor = pref.edit();
		int def= res.getInteger(R.integer.maximized_title_default_color_lollipop);
		// contains checks the stored preferences, not the pending editor, so the order of the keys
		// here does not affect which defaults are written.
		if (!pref.contains(context.getString(R.string.maximized_title_color_key)))
		{
			editor.putInt(context.getString(R.string.maximized_title_color_key),def);
		}
		def = res.getInteger(R.integer.maximized_date_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.maximized_date_color_key)))
		{
			editor.putInt(context.getString(R.string.maximized_date_color_key) ,def);
		}
		def = res.getInteger(R.integer.maximized_time_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.maximized_time_color_key))) {
			editor.putInt(context.getString(R.string.maximized_time_color_key) ,def);
		}
		def = res.getInteger(R.integer.maximized_location_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.maximized_location_color_key))) {
			editor.putInt(context.getString(R.string.maximized_location_color_key)
					,def);
		}
		def = res.getInteger(R.integer.maximized_description_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.maximized_description_color_key)))
			editor.putInt(context.getString(R.string.maximized_description_color_key), def);
		def = res.getInteger(R.integer.maximized_todaySpecial_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.maximized_todaySpecial_color_key))) {
			editor.putInt(context.getString(R.string.maximized_todaySpecial_color_key)
					,def);
		}
		def = res.getInteger(R.integer.minimized_title_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.minimized_title_color_key)))
			editor.putInt(context.getString(R.string.minimized_title_color_key), def);
		def = res.getInteger(R.integer.minimized_date_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.minimized_date_color_key)))
		{
			editor.putInt(context.getString(R.string.minimized_date_color_key)
					, def);
		}
		def = res.getInteger(R.integer.minimized_time_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.minimized_time_color_key)))
		{
			editor.putInt(
					context.getString(R.string.minimized_time_color_key), def);
		}
		def = res.getInteger(R.integer.minimized_location_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.minimized_location_color_key)))
			editor.putInt(context.getString(R.string.minimized_location_color_key)
					,def);
		
		def = res.getInteger(R.integer.minimized_description_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.minimized_description_color_key)))
			editor.putInt(context.getString(R.string.minimized_description_color_key)
					, def);
		def = res.getInteger(R.integer.minimized_todaySpecial_default_color_lollipop);
		if (!pref.contains(context.getString(R.string.minimized_todaySpecial_color_key)))
			editor.putInt(context.getString(R.string.minimized_todaySpecial_color_key)
					,def);
		// commit writes synchronously on the calling thread and returns a success flag that is not
		// checked here.
		editor.commit();
	}

	/**
	 * Uses the same twelve keys in the same order as setLightBackgroundDefaults, but reads the
	 * resources without the _lollipop suffix. A key added to one method needs a matching entry in
	 * the other to be covered on both API ranges.
	 */
	protected static void setDarkBackgroundDefaults(SharedPreferences pref, Resources res, Context context) {
		Editor editor = pref.edit();
		int def = res.getInteger(R.integer.maximized_title_default_color);
		if (!pref.contains(context.getString(R.string.maximized_title_color_key)))
			editor.putInt(context.getString(R.string.maximized_title_color_key)
					, def);
		def = res.getInteger(R.integer.maximized_date_default_color);
		if (!pref.contains(context.getString(R.string.maximized_date_color_key)))
			editor.putInt(context.getString(R.string.maximized_date_color_key)
					, def);
		def = res.getInteger(R.integer.maximized_time_default_color);
		if (!pref.contains(context.getString(R.string.maximized_time_color_key)))
			editor.putInt(context.getString(R.string.maximized_time_color_key)
					,def);
		def = res.getInteger(R.integer.maximized_location_default_color);
		if (!pref.contains(context.getString(R.string.maximized_location_color_key)))
			editor.putInt(context.getString(R.string.maximized_location_color_key)
					, def);
		def = res.getInteger(R.integer.maximized_description_default_color);
		if (!pref.contains(context.getString(R.string.maximized_description_color_key)))
			editor.putInt(context.getString(R.string.maximized_description_color_key),
					def);
		def = res.getInteger(R.integer.maximized_todaySpecial_default_color);
		if (!pref.contains(context.getString(R.string.maximized_todaySpecial_color_key)))
			editor.putInt(context.getString(R.string.maximized_todaySpecial_color_key),
					def);
	
		def = res.getInteger(R.integer.minimized_title_default_color);
		if (!pref.contains(context.getString(R.string.minimized_title_color_key)))
			editor.putInt(context.getString(R.string.minimized_title_color_key), 
					def);
		def = res.getInteger(R.integer.minimized_date_default_color);
		if (!pref.contains(context.getString(R.string.minimized_date_color_key)))
			editor.putInt(context.getString(R.string.minimized_date_color_key),
					def);
		def = res.getInteger(R.integer.minimized_time_default_color);
		if (!pref.contains(context.getString(R.string.minimized_time_color_key)))
			editor.putInt(context.getString(R.string.minimized_time_color_key), def);
		def = res.getInteger(R.integer.minimized_location_default_color);
		if (!pref.contains(context.getString(R.string.minimized_location_color_key)))
			editor.putInt(context.getString(R.string.minimized_location_color_key), 
					def);
		def = res.getInteger(R.integer.minimized_description_default_color);
		if (!pref.contains(context.getString(R.string.minimized_description_color_key)))
			editor.putInt(context.getString(R.string.minimized_description_color_key), 
					def);
		def = res.getInteger(R.integer.minimized_todaySpecial_default_color);
		if (!pref.contains(context.getString(R.string.minimized_todaySpecial_color_key)))
			editor.putInt(context.getString(R.string.minimized_todaySpecial_color_key)
					, def);
		// Nothing from this method reaches storage until this commit runs.
		editor.commit();
	}
}
