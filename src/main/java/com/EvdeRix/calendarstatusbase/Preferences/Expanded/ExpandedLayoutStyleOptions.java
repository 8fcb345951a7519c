/*
 * Shows the expanded-layout style screen, opens a separate style activity for each event part, and
 * passes style checkbox changes to the registered PreferencesListener objects. onCreate inflates
 * the screen, caches the preference objects in fields and gives the part buttons a shared click
 * handler. When R.bool.is_pro_version is false, it also forces the "same as minimized" and
 * special-today entries off and disables them. setPreferencesEnabled greys out the part buttons
 * and color checkboxes while "same as minimized" is checked, both at creation and after later
 * changes. Changes are received only between onResume and onPause, and the static listener list is
 * shared by all instances.
 */
package com.EvdeRix.calendarstatusbase.Preferences.expanded;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;

import java.util.ArrayList;

public class ExpandedLayoutStyleOptions extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public static String TAG = ExpandedLayoutStyleOptions.class.getName();
    /**
     * Holds all of the current listeners for preferences of the expanded layout changes.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<>();
	
	// holds a reference to the different check boxes
	protected CheckBoxPreference specialTodayCheckBox;

	// holds a reference to the use calendar colors checkbox
	protected CheckBoxPreference useCalendarColors;

	// holds a reference to the different clickable buttons
	protected Preference titleButton;
	protected Preference dateButton;
	protected Preference timeButton;
	protected Preference locationButton;
	protected Preference descriptionButton;
	protected Preference specialTodayButton;
	
	// holds a reference to "same style" check box
	protected CheckBoxPreference sameStyleAsMinimized;

	// the checkbox for show color bullet
	protected CheckBoxPreference showEventColorBullet;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// loads the appearance menu preferences
		super.onCreate(savedInstanceState);
		// Must come first, because every findPreference below reads from the screen this inflates,
		// and the cached fields are only filled from it.
		addPreferencesFromResource(R.xml.maximized_style_menu);


		// gets the preferences from the xml and sets their click listeners
		specialTodayCheckBox = (CheckBoxPreference) findPreference( getString(R.string.maximized_title_special_today_style_checkbox_key));
		specialTodayButton = findPreference(getString(	R.string.maximized_title_special_today_style_button_key));
		titleButton = findPreference(getString(R.string.maximized_style_edit_title_key));
		dateButton = findPreference(getString(R.string.maximized_style_edit_date_key));
		timeButton = findPreference(getString(R.string.maximized_style_edit_time_key));
		locationButton = findPreference(getString(R.string.maximized_style_edit_location_key));
		descriptionButton = findPreference(getString(R.string.maximized_style_edit_description_key));
		useCalendarColors = (CheckBoxPreference) findPreference(getString(R.string.maximized_style_all_parts_color_as_bullet_key));
		showEventColorBullet = (CheckBoxPreference) findPreference(getString(R.string.maximized_style_show_event_color_bullet_key));

		// Each button gets its own listener object from getOnPrefClickListener, but all of them
		// use the same key-matching logic.
		if(titleButton != null)
			titleButton.setOnPreferenceClickListener(getOnPrefClickListener());

		if(dateButton != null)
			dateButton.setOnPreferenceClickListener(getOnPrefClickListener());

		if(timeButton != null)
			timeButton.setOnPreferenceClickListener(getOnPrefClickListener());

		if(locationButton != null)
			locationButton.setOnPreferenceClickListener(getOnPrefClickListener());

		if(descriptionButton != null)
			descriptionButton.setOnPreferenceClickListener(getOnPrefClickListener());

        sameStyleAsMinimized = (CheckBoxPreference) findPreference(getString(R.string.maximized_style_same_as_minimized_key));

		// turn off all pro stuff
		if(getResources().getBoolean(R.bool.is_pro_version))
		{
			// The special-today button gets a click handler only when the pro flag is set;
			// otherwise it has none and is disabled below.
			if (specialTodayButton != null)
				specialTodayButton.setOnPreferenceClickListener(getOnPrefClickListener());
		}
		else
		{
			if(sameStyleAsMinimized != null)
			{
				// setChecked stores false in the shared preferences. This fragment registers its
				// change listener only in onResume, so its listeners are not told of this reset.
				// It also means the check at the end of onCreate never disables the other options
				// when the pro flag is off.
				sameStyleAsMinimized.setChecked(false);
				sameStyleAsMinimized.setEnabled(false);
				sameStyleAsMinimized.setSummary(R.string.pro_version_summary);
			}

			if(specialTodayCheckBox != null)
			{
				specialTodayCheckBox.setChecked(false);
				specialTodayCheckBox.setEnabled(false);
				specialTodayCheckBox.setSummary(R.string.pro_version_summary);
			}

			if(specialTodayButton != null)
			{
				specialTodayButton.setEnabled(false);
				specialTodayButton.setSummary(R.string.pro_version_summary);
			}
		}

		// if the styles are the same as the collapsed version, disable all preferences
		if(sameStyleAsMinimized != null)
		{
			// Only the starting state is set here; later toggles reach setPreferencesEnabled
			// through onSharedPreferenceChanged.
			if (sameStyleAsMinimized.isChecked())
				setPreferencesEnabled(false);
		}
	}

    public static void addPreferencesListener(PreferencesListener aListener)
    {
        // contains and remove compare with equals, so a listener added twice is stored once, and
        // removing an absent listener does nothing.
        if(!listeners.contains(aListener))
            listeners.add(aListener);
    }

    public static void removePreferencesListener(PreferencesListener aListener)
    {
        if(listeners.contains(aListener))
            listeners.remove(aListener);
    }

    /**
     * The part buttons and both color checkboxes move together. The "same as minimized" checkbox
     * itself is never touched, so it stays usable and the group can be turned back on.
     */
    protected void setPreferencesEnabled(boolean enabled)
	{
		if(titleButton != null)
			titleButton.setEnabled(enabled);

		if(dateButton != null)
			dateButton.setEnabled(enabled);

		if(timeButton != null)
			timeButton.setEnabled(enabled);

		if(locationButton != null)
			locationButton.setEnabled(enabled);

		if(descriptionButton != null)
			descriptionButton.setEnabled(enabled);

		if(useCalendarColors != null)
			useCalendarColors.setEnabled(enabled);

		if(showEventColorBullet != null)
			showEventColorBullet.setEnabled(enabled);

		// the special today options are only available in the pro version
		if(getResources().getBoolean(R.bool.is_pro_version))
		{
			// Special-today entries are changed only when the pro flag is set, so the disabled
			// state that onCreate gives them otherwise is not undone here.
			if(specialTodayCheckBox != null)
				specialTodayCheckBox.setEnabled(enabled);

			if(specialTodayButton != null)
				if(specialTodayCheckBox.isChecked())
					specialTodayButton.setEnabled(enabled);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Registration lasts only from onResume to onPause, so changes made while the fragment is
		// paused are not passed to the listeners from here.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	protected Preference.OnPreferenceClickListener getOnPrefClickListener()
	{
		return new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// The Intent is built with the application context, but the activity is started
				// through the fragment's own startActivity.
				Context context = getActivity().getApplicationContext();
				Intent startActIntend = null;
				String prefKey = preference.getKey();
				
				// The clicked key is compared with each cached button in turn. A key that matches
				// none leaves the intent null, so no activity starts.
				if(prefKey.equals(titleButton.getKey()))
				{
					startActIntend = new Intent(context, ExpandedLayoutTitleStyle.class);
				}
				else if(prefKey.equals(dateButton.getKey()))
				{
					startActIntend = new Intent(context, ExpandedLayoutDateStyle.class);
				}
				else if(prefKey.equals(timeButton.getKey()))
				{
					startActIntend = new Intent(context, ExpandedLayoutTimeStyle.class);
				}
				else if(prefKey.equals(locationButton.getKey()))
				{
					startActIntend = new Intent(context, ExpandedLayoutLocationStyle.class);
				}
				else if(prefKey.equals(descriptionButton.getKey()))
				{
					startActIntend = new Intent(context, ExpandedLayoutDescriptionStyle.class);
				}
				else if(prefKey.equals(specialTodayButton.getKey()))
				{
					startActIntend = new Intent(context, ExpandedLayoutTodaySpecialStyle.class);
				}
					
				if(startActIntend != null && context != null)
					startActivity(startActIntend);
				
				// Returning false reports the click as not handled, leaving the framework's
				// default handling in place.
				return false;
			}
		}; 
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        boolean value;
        // These are separate if blocks rather than else-if, so every check runs for each change.
        // Each one compares a cached preference's key with the changed key, and the key of the
        // changed preference is the receiver.
        if (specialTodayCheckBox.getKey().equals(key))
        {
            value = sharedPreferences.getBoolean(key,
                    getResources().getBoolean(R.bool.maximized_title_special_today_style_checkbox_deafult_value));

            for(PreferencesListener listener : listeners)
                listener.onExpandedTodaySpecialCheckboxChanged(value);
        }

        if (useCalendarColors.getKey().equals(key))
        {
            value = sharedPreferences.getBoolean(key,
                    getResources().getBoolean(R.bool.maximized_style_all_parts_color_as_bullet_default));

            for(PreferencesListener listener : listeners)
                listener.onExpandedUseBulletColorForAllElementsChanged(value);
        }

        if (showEventColorBullet.getKey().equals(key))
        {
            value = sharedPreferences.getBoolean(key,
                    getResources().getBoolean(R.bool.maximized_style_show_event_color_bullet_default));

            for(PreferencesListener listener : listeners)
                listener.onExpandedUseEventColorForBulletChanged(value);
        }

        // Here the new state is read from the checkbox object rather than from sharedPreferences.
        // The options are updated before listeners are told; for example, checking the box
        // disables the part buttons and then passes true to each listener.
        if (sameStyleAsMinimized.getKey().equals(key))
        {
            // update the disabled options
            setPreferencesEnabled(!sameStyleAsMinimized.isChecked());

            for (PreferencesListener listener : listeners)
                listener.onExpandedStyleSameAsCollapsed(sameStyleAsMinimized.isChecked());
        }
    }
}
