/*
 * Shows the expanded-layout options screen and passes its changes on to the registered
 * PreferencesListener objects. onCreate inflates the screen and sets two entries to open dialogs.
 * If the "same as minimized" box is already checked, it also greys out the options that depend on
 * it. While the fragment is resumed, onSharedPreferenceChanged matches the changed key, reads the
 * new boolean with its resource default and calls the matching listener method. The listener list
 * is static, so every instance shares it and it outlives any one fragment; listeners join and
 * leave only through the static add and remove methods.
 */
package com.EvdeRix.calendarstatusbase.Preferences.expanded;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;

import java.util.ArrayList;

public class ExpandedLayoutLayoutOptions extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	public static String TAG = ExpandedLayoutLayoutOptions.class.getName();

    /**
     * Holds all of the current listeners for preferences of the expanded layout changes.
     */
	protected static ArrayList<PreferencesListener> listeners = new ArrayList<>();
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// load the preference layout
		super.onCreate(savedInstanceState);
		// Must run before the findPreference calls below, because they look up entries in the
		// screen this inflates.
		addPreferencesFromResource(R.xml.maximized_layout_menu);
		
		// get the preferences resources
		Preference onClickeNumOfEventsPref = findPreference(getString(R.string.maximized_layout_num_of_events_menu_button_key));
		// Each lookup is null-checked, so a key missing from the XML only leaves that entry
		// without a click handler.
		if(onClickeNumOfEventsPref != null)
			onClickeNumOfEventsPref.setOnPreferenceClickListener(getOnPrefClickListener());

		Preference onClickElementsOrderPref = findPreference(getString(R.string.maximized_layout_parts_order_key));		
		if(onClickElementsOrderPref != null)
			onClickElementsOrderPref.setOnPreferenceClickListener(getOnPrefClickListener());
		
		// disables the rest of the options if "same as minimized" is checked
		CheckBoxPreference sameLayoutAsMaximized = (CheckBoxPreference) findPreference(getString(R.string.maximized_layout_same_as_minimized_key));
		// Only the starting state is set here; later toggles of this box are handled in
		// onSharedPreferenceChanged, which enables or disables the same group.
		if(sameLayoutAsMaximized != null)
			if(sameLayoutAsMaximized.isChecked())
			{
				setPreferencesEnabled(false);
			}
	}

    public static void addPreferencesListener(PreferencesListener aListener)
    {
        // contains and remove compare with equals, so adding the same listener twice keeps one
        // entry, and removing one that is not in the list does nothing.
        if(!listeners.contains(aListener))
            listeners.add(aListener);
    }

    public static void removePreferencesListener(PreferencesListener aListener)
    {
        if(listeners.contains(aListener))
            listeners.remove(aListener);
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Registration lasts only from onResume to onPause, so preference changes made while this
		// fragment is not resumed are not passed to the listeners from here.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The resource string is the receiver, so a null key matches no branch. At most one branch
        // runs per change, and keys not listed here, such as the number-of-events and order keys,
        // are ignored.
        if (getString(R.string.maximized_layout_show_end_time_key).equals(key))
        {
            boolean showEndTime = sharedPreferences.getBoolean(key,
                    getResources().getBoolean(R.bool.maximized_layout_show_end_time_default));

            for(PreferencesListener listener : listeners)
                listener.onExpandedShowEndTimeChanged(showEndTime);
        }
        else if(getString(R.string.maximized_layout_merge_same_day_events_key).equals(key))
        {
            boolean mergeSameDayEvents = sharedPreferences.getBoolean(key,
                    getResources().getBoolean(R.bool.maximized_layout_merge_same_day_events_default));

            for(PreferencesListener listener : listeners)
                listener.onExpandedMergeSameDayEvents(mergeSameDayEvents);
        }
        else if(getString(R.string.maximized_layout_show_all_day_events_key).equals(key))
        {
            boolean showAllDayEvents = sharedPreferences.getBoolean(key,
                    getResources().getBoolean(R.bool.maximized_layout_show_all_day_events_default));

            for(PreferencesListener listener : listeners)
                listener.onExpandedShowAllDayEventsChanged(showAllDayEvents);
        }
        else if(getString(R.string.maximized_layout_same_as_minimized_key).equals(key))
        {
            // Listeners are told first and the dependent options are toggled after; for example,
            // checking the box sends true to each listener and then calls
            // setPreferencesEnabled(false).
            boolean layoutSameAsMaximized = sharedPreferences.getBoolean(key,
                    getResources().getBoolean(R.bool.maximized_layout_same_as_minimized_default));

            for(PreferencesListener listener : listeners)
                listener.onExpandedLayoutSameAsCollapsed(layoutSameAsMaximized);

            // enables/disables the dependent options
            setPreferencesEnabled(!layoutSameAsMaximized);
        }
        else if(getString(R.string.maximized_layout_show_seperator_key).equals(key))
        {
            boolean newVal = sharedPreferences.getBoolean(key,
                    getResources().getBoolean(R.bool.maximized_layout_show_seperator_default));

            for(PreferencesListener listener : listeners)
                listener.onExpandedShowSeperatorChanged(newVal);
        }
    }

    protected Preference.OnPreferenceClickListener getOnPrefClickListener()
    {
        return new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Both clickable entries share this logic, so the clicked key picks the dialog; a
                // key matching neither shows nothing.
                if(preference.getKey().equals(getString(R.string.maximized_layout_num_of_events_menu_button_key)))
                {
                    DialogFragment newFragment = new ExpandedNumOfEventsDialog();
                    newFragment.show(getFragmentManager(), "dialog");
                }
                else if(preference.getKey().equals(getString(R.string.maximized_layout_parts_order_key)))
                {
                    DialogFragment dialogFragment = new ExpandedLayoutElementsOrder();
                    dialogFragment.show(getFragmentManager(), "dialog");
                }

                // Returning false reports the click as not handled, so the framework's default
                // click handling still runs.
                return false;
            }
        };
    }

    /**
     * Enables or disables the layout preferences that depend on "same as minimized"
     *
     * @param enabled - if these preferences will be enabled
     */
    protected void setPreferencesEnabled(boolean enabled)
    {
        // The group covers the merge, end-time, all-day and order entries. The separator,
        // number-of-events and "same as minimized" entries are never changed here, so the box can
        // always be unchecked again.
        CheckBoxPreference showEndTime;
        Preference orderPref;
        CheckBoxPreference showAllDayEvents;
        CheckBoxPreference mergeSameDayEvents;

        mergeSameDayEvents = (CheckBoxPreference) findPreference(getString(R.string.maximized_layout_merge_same_day_events_key));
        if(mergeSameDayEvents != null)
            mergeSameDayEvents.setEnabled(enabled);

        showEndTime = (CheckBoxPreference) findPreference(getString(R.string.maximized_layout_show_end_time_key));
        if(showEndTime != null)
            showEndTime.setEnabled(enabled);

        showAllDayEvents = (CheckBoxPreference) findPreference(getString(R.string.maximized_layout_show_all_day_events_key));
        if(showAllDayEvents != null)
            showAllDayEvents.setEnabled(enabled);

        orderPref = findPreference(getString(R.string.maximized_layout_parts_order_key));
        if(orderPref != null)
            orderPref.setEnabled(enabled);
    }
}
