/*
 * Top-level options screen that places SharedPrefOptionsFrag in the content frame. The fragment
 * loads R.xml.options, looks up four preferences by their string-resource keys, and gives each a
 * click listener. The listener compares the clicked key with those four and either shows
 * OptionsSelectLanguageDialog or starts the OptionsCalendar, OptionsTasks or OptionsNotification
 * activity. Its preference change callback does nothing.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.R;

public class Options extends BaseActivity {
    protected static String TAG = SharedPreferences.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace swaps out whatever the frame holds, including a fragment restored from
        // savedInstanceState, so one instance of the fragment ends up in the frame.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SharedPrefOptionsFrag()).commitAllowingStateLoss();

    }

    @Override
    protected Integer getLayoutResource() {
        // This layout must contain R.id.content_frame, which onCreate fills with the fragment.
        return R.layout.activity_with_fragment_and_toolbar;
    }

    @Override
    protected String getActivityTitle() {
        return getUpperCaseTitleFromRes(R.string.open_options);
    }

    public static class SharedPrefOptionsFrag extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        protected static String TAG = SharedPrefOptionsFrag.class.getName();

        Preference selectLanguageButton, calendarOptions, tasksOptions, notificationOptions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.options);

            // Each key must exist in R.xml.options, because findPreference returns null for a
            // missing key and the setOnPreferenceClickListener calls below would then throw.
            selectLanguageButton = findPreference(getString(R.string.options_select_language_key));
            calendarOptions = findPreference(getString(R.string.options_calendar_button_key));
            tasksOptions = findPreference(getString(R.string.options_tasks_button_key));
            notificationOptions = findPreference(getString(R.string.options_notification_button_key));

            // Each preference gets its own listener instance, but every instance dispatches by the
            // key of the clicked preference.
            selectLanguageButton.setOnPreferenceClickListener(getOnDialogClickListener());
            calendarOptions.setOnPreferenceClickListener(getOnDialogClickListener());
            tasksOptions.setOnPreferenceClickListener(getOnDialogClickListener());
            notificationOptions.setOnPreferenceClickListener(getOnDialogClickListener());
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }

        /**
         * The listener reads the four preference fields when clicked, so it relies on onCreate
         * having assigned them.
         */
        protected Preference.OnPreferenceClickListener getOnDialogClickListener() {
            return new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String prefKey = preference.getKey();
                    Activity activity = getActivity();

                    if (prefKey.equals(selectLanguageButton.getKey())) {
                        new OptionsSelectLanguageDialog().show(getFragmentManager(), "dialog");
                    } else if (prefKey.equals(calendarOptions.getKey())) {
                        Intent intent = new Intent(activity, OptionsCalendar.class);
                        startActivity(intent);
                    } else if (prefKey.equals(tasksOptions.getKey())) {
                        Intent intent = new Intent(activity, OptionsTasks.class);
                        startActivity(intent);
                    } else if (prefKey.equals(notificationOptions.getKey())) {
                        Intent intent = new Intent(activity, OptionsNotification.class);
                        startActivity(intent);
                    }

                    // Returning false marks the click as not handled, so the Preference's default
                    // click handling still runs after the dialog or activity is opened.
                    return false;
                }
            };
        }
    }
}
