/*
 * Calendar options screen that places OptionsCalendarFrag in the content frame. The fragment loads
 * R.xml.options_calendar and wires four preferences to dialogs. While resumed, it listens for
 * shared preference changes and calls ServiceNotification.startService with the changed key. A
 * boolean resource decides whether calendar selection and the today-only checkbox can be used.
 * When today-only is checked, the search interval preference is disabled. The activity's
 * searchTimeIntervalChanged saves the day and hour picker values and also calls startService.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;

public class OptionsCalendar extends BaseActivity {
    protected static String TAG = SharedPreferences.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace leaves one fragment in the frame, even when one was restored after recreation.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new OptionsCalendarFrag()).commitAllowingStateLoss();

    }

    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_with_fragment_and_toolbar;
    }

    @Override
    protected String getActivityTitle() {
        return getUpperCaseTitleFromRes(R.string.string_calendar_title);
    }

    /**
     * findViewById searches inside v, so v must contain both pickers. For example, 2 days and 6
     * hours are stored as 2 and 6 under two separate keys.
     */
    public void searchTimeIntervalChanged(View v) {
        NumberPicker daysPicker = (NumberPicker) v.findViewById(R.id.shared_options_events_interval_days_picker_key);
        NumberPicker hoursPicker = (NumberPicker) v.findViewById(R.id.shared_options_events_interval_hours_picker_key);

        int days = daysPicker.getValue();
        int hours = hoursPicker.getValue();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(getString(R.string.shared_options_events_interval_days_pref_value_key), days);
        editor.putInt(getString(R.string.shared_options_events_interval_hours_pref_value_key), hours);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the startService call below already sees the new values in this process.
        editor.apply();

        ServiceNotification.startService(this, "searchTimeIntervalChanged");
    }


    public static class OptionsCalendarFrag extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        protected static String TAG = OptionsCalendarFrag.class.getName();

        Preference searchInterval;
        /**
         * Being static, this is shared by all fragment instances and is reassigned in each
         * onCreate.
         */
        static SharedPreferences sp;
        CheckBoxPreference showOnlyTodayEvents;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.options_calendar);

            // onResume and onPause use sp, so this assignment must happen in onCreate first.
            sp = getPreferenceManager().getSharedPreferences();

            searchInterval = findPreference(getString(R.string.options_calendar_search_interval_key));
            Preference selectCalendars = findPreference(getString(R.string.options_calendar_select_calendars_key));
            Preference attendance = findPreference(getString(R.string.options_calendar_attendance_key));
            Preference accessLevel = findPreference(getString(R.string.options_calendar_access_level_key));
            showOnlyTodayEvents = ((CheckBoxPreference) findPreference(getString(R.string.options_calendar_show_only_today_events_key)));

            searchInterval.setOnPreferenceClickListener(getOnDialogClickListener());
            attendance.setOnPreferenceClickListener(getOnDialogClickListener());
            accessLevel.setOnPreferenceClickListener(getOnDialogClickListener());
            // In the pro build, calendar selection opens a dialog and the search interval follows
            // the checkbox. Otherwise both preferences are disabled and show the pro summary.
            if (getResources().getBoolean(R.bool.is_pro_version)) {
                selectCalendars.setOnPreferenceClickListener(getOnDialogClickListener());
                // This sets the initial state, and onSharedPreferenceChanged keeps it in sync
                // afterwards.
                setSearchIntervalEnabled(!showOnlyTodayEvents.isChecked());
            } else {
                selectCalendars.setEnabled(false);
                selectCalendars.setSummary(R.string.pro_version_summary);
                // CheckBoxPreference.setChecked persists the value, so the stored flag becomes
                // false. This runs before onResume registers the listener, so this fragment's
                // onSharedPreferenceChanged does not react to it.
                showOnlyTodayEvents.setChecked(false);
                showOnlyTodayEvents.setEnabled(false);
                showOnlyTodayEvents.setSummary(R.string.pro_version_summary);
            }
        }

        private void setSearchIntervalEnabled(boolean enabled) {
            searchInterval.setEnabled(enabled);
        }

        @Override
        public void onResume() {
            // Registering only between onResume and onPause limits change callbacks to the time
            // the screen is visible.
            super.onResume();
            // Listen for preference changes while resumed
            sp.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            // Unregistering here pairs with the registration in onResume, so the static sp does
            // not keep calling a paused fragment.
            super.onPause();
            // Stop listening for preference changes while paused
            sp.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Calling equals on the preference's own key keeps this comparison from throwing if
            // key is null.
            if (showOnlyTodayEvents.getKey().equals(key)) {
                setSearchIntervalEnabled(!showOnlyTodayEvents.isChecked());
            }
            // Every change to these preferences, not just the checkbox, calls startService with
            // the changed key as its argument.
            ServiceNotification.startService(getActivity(), key);
        }

        protected Preference.OnPreferenceClickListener getOnDialogClickListener() {
            return new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // While the activity is finishing, the click is consumed without showing a
                    // dialog.
                    if (getActivity().isFinishing()) {
                        return true;
                    }

                    // Keys are compared with string resources. A key matching none of the four
                    // opens nothing but still returns true.
                    if (preference.getKey().equals(getString(R.string.options_calendar_search_interval_key)))
                        new OptionsCalendarSearchIntervalDialog().show(getFragmentManager(), "dialog");
                    else if (preference.getKey().equals(getString(R.string.options_calendar_select_calendars_key)))
                        new OptionsCalendarSelectCalendarsDialog().show(getFragmentManager(), "dialog");
                    else if (preference.getKey().equals(getString(R.string.options_calendar_attendance_key)))
                        new OptionsCalendarAttendanceDialog().show(getFragmentManager(), "dialog");
                    else if (preference.getKey().equals(getString(R.string.options_calendar_access_level_key)))
                        new OptionsCalendarAccessLevelDialog().show(getFragmentManager(), "dialog");

                    // Returning true marks the click as handled.
                    return true;
                }
            };
        }

    }
}
