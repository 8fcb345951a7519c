/*
 * Settings screen: the activity hosts a PreferenceFragment and relays setting changes to a static
 * list of PreferencesListener. The fragment loads the XML preferences and routes clicks through
 * one listener that opens the matching dialog by key. It disables features when the is_pro_version
 * flag is false, and forwards each watched preference change to the listeners while it is resumed.
 * Two dialogs report back to the activity: the search-interval dialog calls doPositiveClick, and
 * the app-picker dialog calls packageToRunChanged. Static fields set in the fragment's onCreate
 * are shared with the activity. For example, packageToRunChanged updates the mSelectAppToRunPref
 * that the fragment looked up.
 */
package com.EvdeRix.calendarstatusbase.SharedPreferences;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.Containers.SearchInterval;
import com.EvdeRix.calendarstatusbase.Interfaces.IconSelectionListener;
import com.EvdeRix.calendarstatusbase.Interfaces.PackageToRunListener;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

import java.util.ArrayList;

public class SharedPrefOptions extends BaseActivity implements PackageToRunListener {

    /**
     * Static, so it is shared by every instance and outlives a single activity. Callers must pair
     * add and remove themselves.
     */
    protected static ArrayList<PreferencesListener> listeners = new ArrayList<>();
    protected static DialogFragment mPackageSelectorDialog;
    /**
     * Assigned in the fragment's onCreate. packageToRunChanged and the click-action branch of
     * onSharedPreferenceChanged both depend on it being set by then.
     */
    protected static Preference mSelectAppToRunPref;
    protected static CheckBoxPreference mShowDatedIcon;
    public static String TAG = SharedPreferences.class.getName();
    /**
     * Assigned in the fragment's onCreate and used by the fragment's onResume and onPause to
     * register and unregister the change listener.
     */
    protected static SharedPreferences mSharedPref = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SharedPrefOptionsFrag()).commit();
        // Paired with the removal in onDestroy, so this activity gets package choices only while
        // it exists.
        SelectAppToStartOnClickDialogFrag.addPackageToRunListener(this);
    }

    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_for_fragment_and_toolbar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectAppToStartOnClickDialogFrag.removePackageToRunListener(this);
    }

    public static void addPreferencesListener(final PreferencesListener listener) {
        // The contains check makes adding idempotent: registering the same listener twice still
        // gives one notification per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removePreferencesListener(final PreferencesListener listener) {
        // Removing an unregistered listener is a no-op.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called by the search-interval dialog's OK button with that dialog's custom view. It reads
     * both pickers, commits the two ints, and then notifies each listener. For example, 2 days and
     * 5 hours are stored under the two interval keys, and each listener gets new SearchInterval(2,
     * 5).
     */
    public void doPositiveClick(View view) {
        NumberPicker daysPicker = (NumberPicker) view.findViewById(R.id.shared_options_events_interval_days_picker_key);
        NumberPicker hoursPicker = (NumberPicker) view.findViewById(R.id.shared_options_events_interval_hours_picker_key);
        final int daysValue = daysPicker.getValue();
        final int hoursValue = hoursPicker.getValue();
        SharedPreferences sharedCutomPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedCutomPrefs.edit();
        editor.putInt(getString(R.string.shared_options_events_interval_days_pref_value_key), daysValue);
        editor.putInt(getString(R.string.shared_options_events_interval_hours_pref_value_key), hoursValue);
        editor.commit();

        for (PreferencesListener listener : listeners) {
            // Each listener gets its own SearchInterval instance.
            listener.onEventSearchIntervalChanged(new SearchInterval(daysValue, hoursValue));
        }
    }

    @Override
    public void packageToRunChanged(String packageName, String packageLabel, Intent packageIntent) {
        String runningSummary = getString(R.string.shared_options_currently_running) + " " + packageLabel;
        mSelectAppToRunPref.setSummary(runningSummary);
        // Save the package into preferences
        SharedPreferences sharedCutomPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedCutomPrefs.edit();
        editor.putString(getString(R.string.shared_options_selected_package_name_in_custom_pref), packageName);
        editor.putString(getString(R.string.shared_options_selected_package_label_in_custom_pref), packageLabel);
        editor.commit();

        for (PreferencesListener listener : listeners) {
            listener.onPackageToRunChanged(packageIntent);
        }

    }

    /**
     * The preference UI itself. It wires clicks to dialogs, applies the pro and OS-version gating
     * in onCreate, and forwards changes from the shared preferences to the listeners.
     */
    public static class SharedPrefOptionsFrag extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener, IconSelectionListener {

        public static String TAG = SharedPrefOptionsFrag.class.getName();
        protected static Context mThis;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.shared_options);
            // Kept for BuildSelectPackageDialog, which needs a Context for the progress dialog and
            // for building the package list.
            mThis = getActivity();
            mSharedPref = getPreferenceManager().getSharedPreferences();

            Preference selectLanguageButton = findPreference(getString(R.string.shared_options_select_language_pref_button_key));
            Preference setIntervalPref = findPreference(getString(R.string.shared_options_events_interval_key));
            Preference selectAppIconButton = findPreference(getString(R.string.shared_options_select_icon_pref_button_key));
            Preference selectCalButton = findPreference(getString(R.string.shared_options_select_calendars_key));
            Preference selectAttendance = findPreference(getString(R.string.shared_options_attendance_status_to_show_pref_button_key));
            Preference selectClickAction = findPreference(getString(R.string.shared_options_action_on_click_pref_button_key));
            mSelectAppToRunPref = findPreference(getString(R.string.shared_options_select_app_to_run_key));
            mShowDatedIcon = (CheckBoxPreference) findPreference(getString(R.string.shared_options_is_dated_status_bar_icon_key));
            CheckBoxPreference isShowEvent = (CheckBoxPreference) findPreference(getString(R.string.shared_options_open_event_key));

            // Every dialog-opening preference gets a listener from getOnDialogClickListener, which
            // chooses the dialog by the preference's key.
            selectLanguageButton.setOnPreferenceClickListener(getOnDialogClickListener());
            setIntervalPref.setOnPreferenceClickListener(getOnDialogClickListener());
            selectAttendance.setOnPreferenceClickListener(getOnDialogClickListener());
            selectClickAction.setOnPreferenceClickListener(getOnDialogClickListener());

            String clickActionDefault = getString(R.string.shared_options_action_on_click_default_value);
            String clickActionKey = getString(R.string.shared_options_action_on_click_key);
            String actionValue = mSharedPref.getString(clickActionKey, clickActionDefault);
            // Only the click-action value "2" keeps the app-to-run entry usable. Any other value
            // disables it with an explanatory summary. With "2" in the pro version, the summary
            // shows the saved label, or app_name if none is saved.
            if (!actionValue.equals("2")) {
                mSelectAppToRunPref.setEnabled(false);
                mSelectAppToRunPref.setSummary(R.string.shared_options_select_app_to_run_summary_disabled);
            } else {
                if (getResources().getBoolean(R.bool.is_pro_version)) {
                    SharedPreferences sharedCutomPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String packageLabel = getString(R.string.shared_options_currently_running) + " ";
                    packageLabel += sharedCutomPrefs.getString(getString(R.string.shared_options_selected_package_label_in_custom_pref), getString(R.string.app_name));
                    mSelectAppToRunPref.setSummary(packageLabel);
                }
            }

            // The pro/free split comes from a boolean resource, so the same code serves both
            // builds.
            if (getResources().getBoolean(R.bool.is_pro_version)) {
                selectCalButton.setOnPreferenceClickListener(getOnDialogClickListener());
                selectAppIconButton.setOnPreferenceClickListener(getOnDialogClickListener());
                mSelectAppToRunPref.setOnPreferenceClickListener(getOnDialogClickListener());
            } else {
                // Free version: pro-only options are unchecked, disabled and given the pro
                // summary. The change listener is registered only in onResume, so these onCreate
                // changes are not relayed to the listeners.
                isShowEvent.setChecked(false);
                isShowEvent.setEnabled(false);
                isShowEvent.setSummary(R.string.pro_version_summary);
                selectAppIconButton.setEnabled(false);
                selectCalButton.setSummary(R.string.pro_version_summary);
                selectCalButton.setEnabled(false);
                selectCalButton.setSummary(R.string.pro_version_summary);
                mShowDatedIcon.setChecked(false);
                mShowDatedIcon.setEnabled(false);
                mShowDatedIcon.setSummary(R.string.pro_version_summary);
                mSelectAppToRunPref.setEnabled(false);
                mSelectAppToRunPref.setSummary(R.string.pro_version_summary);
            }

            // Same key as mSelectAppToRunPref, so this is the same entry looked up again.
            Preference appToStartPref = findPreference(getString(R.string.shared_options_select_app_to_run_key));
            Preference clickActionPref = findPreference(getString(R.string.shared_options_action_on_click_key));

            // Only clickActionPref is null-checked here. The block repeats the free-version lock
            // for the click-action entry and the app-to-run entry.
            if (clickActionPref != null && !getResources().getBoolean(R.bool.is_pro_version)) {
                clickActionPref.setEnabled(false);
                appToStartPref.setEnabled(false);
                clickActionPref.setSummary(R.string.pro_version_summary);
                appToStartPref.setSummary(R.string.pro_version_summary);
            }

            // Below Lollipop the lock-screen option is removed from its category. The null checks
            // let this step pass if either entry is absent from the XML.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                PreferenceCategory parent = (PreferenceCategory) findPreference(getString(R.string.shared_options_notification_options_cateogry_key));
                Preference showInLockscreenPref = findPreference(getString(R.string.shared_options_show_on_lockscreen_key));
                if (parent != null && showInLockscreenPref != null) {
                    parent.removePreference(showInLockscreenPref);
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on every resume so the dated-icon checkbox reflects an icon chosen while the
            // screen was paused.
            setShowDatedIconButton();
            SharedPrefOptionSelectIcon.addIconChangedListener(this);
            // Registered here and unregistered in onPause, so both the icon callbacks and the
            // preference callbacks arrive only while the fragment is in the foreground.
            mSharedPref.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            SharedPrefOptionSelectIcon.removeIconChangedListener(this);
            mSharedPref.unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Enables the dated-icon checkbox only when the selected icon equals s_NORMAL_ICON. A
         * missing icon key counts as normal. In the free version, or before mSharedPref is set,
         * nothing changes, so the disabled state from onCreate stays.
         */
        protected void setShowDatedIconButton() {
            if (mSharedPref != null && getResources().getBoolean(R.bool.is_pro_version)) {
                String iconKey = getString(R.string.shared_options_selected_icon);
                int selectedIcon = mSharedPref.getInt(iconKey, Constants.s_NORMAL_ICON);
                boolean showButton = (selectedIcon == Constants.s_NORMAL_ICON);
                mShowDatedIcon.setEnabled(showButton);

                if (showButton) {
                    mShowDatedIcon.setSummary("");
                } else {
                    mShowDatedIcon.setSummary(R.string.shared_options_dated_icon_disabled_summary);
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Each branch compares the key with a resource string, reads the new value with its
            // resource default, and passes it to every listener. Keys not listed here are ignored.
            if (getString(R.string.shared_options_show_expanded_notification_key).equals(key)) {
                boolean newVal = sharedPreferences.getBoolean(key, getResources().getBoolean(R.bool.shared_options_show_expanded_notification_default));
                for (PreferencesListener listener : listeners) {
                    listener.onShowExpandedNotificationChanged(newVal);
                }
            } else if (getString(R.string.shared_options_open_event_key).equals(key)) {
                boolean newVal = sharedPreferences.getBoolean(key, getResources().getBoolean(R.bool.shared_options_open_event_default_value));
                for (PreferencesListener listener : listeners) {
                    listener.onShowEventChanged(newVal);
                }
            } else if (getString(R.string.shared_options_stick_to_top_key).equals(key)) {
                boolean newVal = sharedPreferences.getBoolean(key, getResources().getBoolean(R.bool.shared_options_stick_to_top_default));
                for (PreferencesListener listener : listeners) {
                    listener.onStickToTopChanged(newVal);
                }
            } else if (getString(R.string.shared_options_action_on_click_key).equals(key)) {
                // The click action is stored as a string. Integer.parseInt throws
                // NumberFormatException if it isn't an integer string.
                int intentNum = Integer.parseInt(sharedPreferences.getString(key, getString(R.string.shared_options_action_on_click_default_value)));
                for (PreferencesListener listener : listeners) {
                    listener.onActionOnClickChanged(intentNum);
                }
                // Same rule as in `onCreate`: only value 2 enables the app-to-run entry. The
                // summary shows the saved label, falling back to the app name.
                if (intentNum != 2) {
                    mSelectAppToRunPref.setEnabled(false);
                    mSelectAppToRunPref.setSummary(R.string.shared_options_select_app_to_run_summary_disabled);
                } else {
                    mSelectAppToRunPref.setEnabled(true);
                    String summary = getString(R.string.shared_options_currently_running) + " ";
                    summary += PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.shared_options_selected_package_label_in_custom_pref), getString(R.string.app_name));
                    mSelectAppToRunPref.setSummary(summary);
                }
            } else if (getString(R.string.shared_options_is_dated_status_bar_icon_key).equals(key)) {
                boolean isDated = sharedPreferences.getBoolean(key, getResources().getBoolean(R.bool.shared_options_is_dated_status_bar_icon_default));
                for (PreferencesListener listener : listeners) {
                    listener.onIsDatedIconOnStatusBarChanged(isDated);
                }
            } else if (getString(R.string.shared_options_attendance_status_to_show_key).equals(key)) {
                // The attendance value is passed on as the raw stored string.
                String prefVal = sharedPreferences.getString(key, getString(R.string.shared_options_action_on_click_default_value));
                for (PreferencesListener listener : listeners) {
                    listener.onAttendanceToShowChanged(prefVal);
                }
            } else if (getString(R.string.shared_options_show_on_lockscreen_key).equals(key)) {
                // Only reached where the lock-screen entry exists, since older OS versions remove
                // it in onCreate.
                boolean defaultVal = getResources().getBoolean(R.bool.shared_options_show_on_lockscreen_default);
                boolean checked = sharedPreferences.getBoolean(key, defaultVal);
                for (PreferencesListener listener : listeners) {
                    listener.onShowOnLockscreenChanged(checked);
                }
            }
        }

        /**
         * Returns a new listener on each call. It opens one dialog per known key and ignores other
         * keys. It returns false, so the click is not reported as handled.
         */
        protected Preference.OnPreferenceClickListener getOnDialogClickListener() {
            return new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DialogFragment newFragment = null;
                    if (preference.getKey().equals(getString(R.string.shared_options_events_interval_key))) {
                        newFragment = new SharedPrefOptionsSearchInterval();
                        // Every dialog here is shown with the same "dialog" tag.
                        newFragment.show(getFragmentManager(), "dialog");
                    } else if (preference.getKey().equals(getString(R.string.shared_options_select_calendars_key))) {
                        newFragment = new SharedPrefOptionsSelectCalendars();
                        newFragment.show(getFragmentManager(), "dialog");
                    } else if (preference.getKey().equals(getString(R.string.shared_options_select_icon_pref_button_key))) {
                        newFragment = new SharedPrefOptionSelectIcon();
                        newFragment.show(getFragmentManager(), "dialog");
                    } else if (preference.getKey().equals(getString(R.string.shared_options_select_language_pref_button_key))) {
                        newFragment = new SharedPrefOptionSelectLanguage();
                        newFragment.show(getFragmentManager(), "dialog");
                    } else if (preference.getKey().equals(getString(R.string.shared_options_select_app_to_run_key))) {
                        // The app picker is not shown directly: building it goes through an
                        // AsyncTask that shows a progress dialog first.
                        new BuildSelectPackageDialog().execute();
                    } else if (preference.getKey().equals(getString(R.string.shared_options_attendance_status_to_show_pref_button_key))) {
                        newFragment = new SharedPrefOptionSelectAttendance();
                        newFragment.show(getFragmentManager(), "dialog");
                    } else if (preference.getKey().equals(getString(R.string.shared_options_action_on_click_pref_button_key))) {
                        newFragment = new SharedPrefOptionSelectClickAction();
                        newFragment.show(getFragmentManager(), "dialog");
                    }

                    return false;
                }
            };
        }

        @Override
        public void onIconChangedListener(int newIcon) {
            // A new icon can enable or disable the dated-icon option, so the checkbox state is
            // recomputed.
            setShowDatedIconButton();
        }

        /**
         * Shows a progress dialog on the UI thread, builds the app picker's data in the background
         * with initializeDialog, then dismisses the progress dialog and shows the picker back on
         * the UI thread. Cancellation also dismisses the progress dialog.
         */
        protected class BuildSelectPackageDialog extends AsyncTask<Void, Void, SelectAppToStartOnClickDialogFrag> {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                String loading = getString(R.string.loading);
                // Uses mThis, the activity captured in the fragment's onCreate, as the dialog
                // context.
                progressDialog = ProgressDialog.show(mThis, null, loading);
            }

            @Override
            protected SelectAppToStartOnClickDialogFrag doInBackground(Void... params) {
                // Runs off the UI thread. The fragment returned afterwards is plain and relies on
                // what initializeDialog prepared.
                SelectAppToStartOnClickDialogFrag.initializeDialog(mThis);
                return new SelectAppToStartOnClickDialogFrag();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                progressDialog.dismiss();
            }

            @Override
            protected void onPostExecute(SelectAppToStartOnClickDialogFrag result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                // doInBackground as written always returns an instance, so this check only guards
                // against null.
                if (null != result) {
                    result.show(getFragmentManager(), "dialog");
                }
            }
        }
    }
}
