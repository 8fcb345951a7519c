/*
 * Runs the task sync settings screen: an activity built on TasksFetcher that puts a preference
 * fragment in its content frame and turns Play Services, authorization and account picker results
 * into task loading. The fragment gives its rows click handlers that open the interval, list and
 * click action dialogs or start a fetch. It also listens for preference changes and either fetches
 * at once or schedules the next sync alarm. The activity and fragment share the static customApp
 * preference, which is enabled only while the stored click action is 2. The fragment casts its
 * host to OptionsTasks to call fetchTasks, so it has to be attached to this activity.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.ActivityWithProgressDialog;
import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Interfaces.PackageToRunListener;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Tasks.AsyncLoadTasks;
import com.EvdeRix.calendarstatusbase.Tasks.TasksAlarmReceiver;
import com.EvdeRix.calendarstatusbase.Tasks.TasksFetcher;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class OptionsTasks extends TasksFetcher {

    protected static String TAG = OptionsTasks.class.getCanonicalName();

    TasksPreferenceFrag fragInstance;

    /**
     * Static so the fragment's methods and click listener can reach it; each new fragment's
     * onCreate reassigns it, so it always holds the newest fragment's row.
     */
    static Preference customApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is kept in a field so onActivityResult can uncheck the enable switch when
        // no account is chosen; commitAllowingStateLoss lets the replace go ahead even after state
        // has been saved.
        fragInstance = new TasksPreferenceFrag();
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragInstance)
                .commitAllowingStateLoss();
    }

    /**
     * Workaround for a platform bug.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The entry is written before the superclass saves, so it goes into the same bundle.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // this lets getIntent() always return the last received intent
        this.setIntent(intent);
    }



    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.getBoolean("try_sync")) {
                    // The flag is removed from the intent that getIntent returns, so a later plain
                    // resume finds nothing and does not fetch again.
                    fetchTasks();
                    // so it only sync once.
                    intent.removeExtra("try_sync");
                }
            }
        }
    }

    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_with_fragment_and_toolbar;
    }

    @Override
    protected String getActivityTitle() {
        return getUpperCaseTitleFromRes(R.string.string_tasks_title);
    }


    @Override
    protected void accountsAccessNotGranted() {
        //nothing needed to be done here.
    }

    @Override
    @SuppressWarnings("incomplete-switch")
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: // Google Play Services check
                if (resultCode == RESULT_OK) {
                    haveGooglePlayServices();
                } else {
                    // A failed Play Services check runs the check again instead of leaving the
                    // screen in that state.
                    checkGooglePlayServicesAvailable();
                }
                break;
            case 1: // authorization
                if (resultCode == RESULT_OK) {
                    AsyncLoadTasks.run(this, service, this);
                } else {
                    // A refused authorization sends the user back to choosing an account.
                    chooseAccount();
                }
                break;
            case 2: // account picker
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getExtras().getString(
                                    AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The account goes to the credential for this session and is saved under
                        // accountName in the tasks user details file, so it can be found again
                        // later; only then does loading start.
                        credential.setSelectedAccountName(accountName);
                        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.tasks_user_details_preference_filename), MODE_PRIVATE).edit();
                        editor.putString("accountName", accountName);
                        editor.apply();

                        AsyncLoadTasks.run(this, service, this);
                    } else {
                        fragInstance.setEnabled(false);
                    }
                } else {
                    // A cancelled pick or a result with no extras unchecks the tasks switch, just
                    // as a missing account name does.
                    fragInstance.setEnabled(false);
                }
                break;
        }
    }


    public static class TasksPreferenceFrag extends BasePreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener, PackageToRunListener {

        CheckBoxPreference enableTasks;

        Preference actionOnClick,
                selectLists,
                syncNow,
                syncInterval;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.options_tasks);

            // Each key comes from string resources and has to match a key in options_tasks, or
            // findPreference returns null and the listener setup below fails.
            enableTasks = (CheckBoxPreference) findPreference(getString(R.string.tasks_enabled_key));

            actionOnClick = findPreference(getString(R.string.tasks_click_action_key));

            selectLists = findPreference(getString(R.string.tasks_select_lists_key));

            syncNow = findPreference(getString(R.string.tasks_sync_now_key));

            syncInterval = findPreference(getString(R.string.tasks_sync_interval_minutes_key));

            customApp = findPreference(getString(R.string.tasks_custom_app_on_click_key));

            actionOnClick.setOnPreferenceClickListener(getOnClickListener());
            syncInterval.setOnPreferenceClickListener(getOnClickListener());
            syncNow.setOnPreferenceClickListener(getOnClickListener());
            selectLists.setOnPreferenceClickListener(getOnClickListener());

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int defaultClickAction = getResources().getInteger(R.integer.tasks_click_action_default);

            // A stored click action of 2 turns on the custom app row with its saved label; any
            // other value, including the resource default if nothing is stored, turns it off.
            handleCustomAppButton(sp.getInt(actionOnClick.getKey(), defaultClickAction) == 2, sp);
        }

        /**
         * When enabled, the summary shows the saved app label, or an empty string if none was
         * stored; when disabled, the click listener is removed so the row does nothing.
         */
        protected void handleCustomAppButton(boolean saveSelected, SharedPreferences sp) {
            if (saveSelected) {
                String customAppLabel = sp.getString(getString(R.string.tasks_custom_app_on_click_label), "");
                customApp.setOnPreferenceClickListener(getOnClickListener());
                customApp.setSummary(customAppLabel);
                customApp.setEnabled(true);
            } else {
                customApp.setEnabled(false);
                customApp.setSummary(R.string.shared_options_select_app_to_run_summary_disabled);
                customApp.setOnPreferenceClickListener(null);
            }
        }

        public void setEnabled(boolean enabled) {
            enableTasks.setChecked(enabled);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is active only between resume and pause, so preference writes made by
            // this screen's dialogs are seen while the fragment is in front.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences arg0, String key) {
            if (getString(R.string.tasks_sync_interval_minutes_key).equals(key)) {
                Logger.i(TAG, "Sync interval changed, re-setting alarm or syncing.");
                // A new interval either fetches now, if the interval counted from the last sync
                // has already run out, or moves the alarm to the new time.
                syncOrSetAlarm(arg0);

            } else if (enableTasks.getKey().equals(key)) {
                if (enableTasks.isChecked()) {
                    Logger.i(TAG, "Tasks were enabled, re-setting alarm or syncing.");

                    // If a fetch was needed and fetchTasks reports false, the switch is turned
                    // back off.
                    if (!syncOrSetAlarm(arg0)) {
                        enableTasks.setChecked(false);
                    }
                } else {
                    TasksAlarmReceiver.cancelAlarm(getActivity());
                }

                // The notification service is restarted with the changed key whether tasks were
                // turned on or off.
                ServiceNotification.startService(getActivity(), key);
            } else if (actionOnClick.getKey().equals(key)) {
                ServiceNotification.startService(getActivity(), key);
                boolean customAppSelected = false;

                // A stored value of 2 means the custom app action, so the custom app row follows
                // the new value.
                int newFollowBy =
                        arg0.getInt(key, getResources().getInteger(R.integer.tasks_click_action_default));

                if (newFollowBy == 2) {
                    customAppSelected = true;
                }
                handleCustomAppButton(customAppSelected, arg0);
            }
        }

        protected Preference.OnPreferenceClickListener getOnClickListener() {
            Preference.OnPreferenceClickListener onClick = new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String key = preference.getKey();

                    // Keys are compared against the fragment's own preferences; a tap on any other
                    // row does nothing here.
                    if (key.equals(syncInterval.getKey())) {
                        new OptionsTasksSelectUpdateIntervalDialog().show(getFragmentManager(), "dialog");

                    } else if (key.equals(syncNow.getKey())) {
                        Logger.i(TAG, "Tasks SyncNow called");

                        ((OptionsTasks) getActivity()).fetchTasks();

                    } else if (key.equals(selectLists.getKey())) {
                        new OptionsTasksSelectListsDialog().show(getFragmentManager(), "dialog");

                    } else if (key.equals(actionOnClick.getKey())) {
                        new OptionsTasksSelectClickActionDialog().show(getFragmentManager(), "dialog");

                    } else if (key.equals(customApp.getKey())) {
                        ActivityWithProgressDialog activity = ((ActivityWithProgressDialog) getActivity());
                        // The host is cast to ActivityWithProgressDialog and the fragment is
                        // passed as the PackageToRunListener that receives the chosen app.
                        new AsyncSelectAppOnClickDialogBuilder(activity, TasksPreferenceFrag.this).execute();
                    }

                    return false;
                }
            };
            return onClick;
        }

        /**
         * Returns true after scheduling the alarm, or the result of fetchTasks when the interval
         * has already run out.
         */
        protected boolean syncOrSetAlarm(SharedPreferences prefs) {
            Date syncTime = isNextSyncTimePassed(prefs);
            if (syncTime == null) {
                return ((OptionsTasks) getActivity()).fetchTasks();
            } else {
                TasksAlarmReceiver.SetAlarm(getActivity(), syncTime);
                return true;
            }
        }

        /**
         * Despite its name, it returns the time the next sync is due if that is still ahead, and
         * null if it has already passed; e.g. interval 30 gives 1,800,000 ms, so a last sync at T
         * returns T plus 30 min until then. With no stored timestamp it counts from 0, which is
         * long past, so null.
         */
        protected Date isNextSyncTimePassed(SharedPreferences prefs) {
            Integer defInterval = getResources().getInteger(R.integer.tasks_sync_interval_minutes_default);
            Integer interval_int = prefs.getInt(getString(R.string.tasks_sync_interval_minutes_key), defInterval);
            Long interval_ms = TimeUnit.MILLISECONDS.convert(interval_int, TimeUnit.MINUTES);

            Long latestSync_ms = prefs.getLong(getString(R.string.tasks_last_sync_timestamp_long_key), 0L);
            Date currentTime = Calendar.getInstance().getTime();
            Date timeStartNewInterval = new Date(latestSync_ms + interval_ms);

            return currentTime.before(timeStartNewInterval) ? timeStartNewInterval : null;
        }

        @Override
        public void packageToRunChanged(String packageToRun, String appName, Intent intent) {
            // Receives the app chosen for the custom action, shows it as currently running, and
            // saves its package and label to the default preferences; handleCustomAppButton later
            // reads that label.
            String customAppString = getString(R.string.shared_options_currently_running) + " " + appName;
            customApp.setSummary(customAppString);
            SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

            editor.putString(getString(R.string.tasks_custom_app_on_click_package), packageToRun);
            editor.putString(getString(R.string.tasks_custom_app_on_click_label), appName);
            editor.apply();

            // A fixed key tells the notification service that the package to run has changed.
            ServiceNotification.startService(getActivity(), "tasksClickPackageToRunChanged");
        }
    }
}
