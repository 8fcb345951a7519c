/*
 * Shows the notification settings screen. The activity hosts one preference fragment that inflates
 * the settings from XML, locks pro-only entries in non-pro builds and removes the lock screen
 * entries outside API levels 21 to 25. The stored click action decides whether the app-to-run
 * entry is enabled, both at creation and whenever that value changes while the fragment is
 * resumed. Clicking the icon, click-action or app-to-run entry opens the matching dialog or the
 * async app picker, and a picked package is stored together with its label. Every stored change
 * seen by the listener, and every picked app, ends in a ServiceNotification.startService call.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.EvdeRix.calendarstatusbase.ActivityWithProgressDialog;
import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Interfaces.PackageToRunListener;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;

public class OptionsNotification extends ActivityWithProgressDialog {

    protected static String TAG = SharedPreferences.class.getSimpleName();
    /**
     * Static, so the activity and every fragment instance share one preferences object and one
     * app-to-run entry. Each fragment onCreate overwrites both, and onResume, onPause and the
     * listeners rely on that having happened first.
     */
    protected static SharedPreferences mSharedPref = null;
    protected static Preference mSelectAppToRunPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every activity creation, recreation included, and puts a new fragment into
        // content_frame. commitAllowingStateLoss lets the commit go through even after state has
        // been saved.
        getFragmentManager().beginTransaction().replace(R.id.content_frame,
                new SharedPrefOptionsFrag()).commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved-state bundle always carries this fixed entry before the superclass writes its
        // own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_with_fragment_and_toolbar;
    }

    @Override
    protected String getActivityTitle() {
        return getUpperCaseTitleFromRes(R.string.string_notification_title);
    }

    /**
     * Keeps the app-to-run entry in step with the click action, and takes the package chosen in
     * the app picker through PackageToRunListener.
     */
    public static class SharedPrefOptionsFrag extends BasePreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener, PackageToRunListener {

        protected static String TAG = SharedPrefOptionsFrag.class.getName();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The XML must be inflated first, because each findPreference below returns null for
            // any key it does not define.
            addPreferencesFromResource(R.xml.options_notification);

            mSharedPref = getPreferenceManager().getSharedPreferences();
            Preference selectedIconPref = findPreference(getString(R.string.options_notification_selected_icon));

            Preference clickActionPref = findPreference(
                    getString(R.string.options_notification_click_action_key));
            mSelectAppToRunPref = findPreference(
                    getString(R.string.options_notification_select_app_to_run_key));

            // The click-action entry gets its listener in every build, but the non-pro block
            // further down disables it, so it opens its dialog only in pro builds.
            clickActionPref.setOnPreferenceClickListener(getOnDialogClickListener());

            String clickActionDefault = getString(R.string.options_notification_click_action_default);
            String clickActionKey = getString(R.string.options_notification_click_action_key);

            // Only click-action value "2" keeps app selection available; any other stored value,
            // or the default when none is stored, disables the entry with an explanatory summary.
            // With "2" in a pro build, the summary is the currently-running text, a space and the
            // stored package label, or the app name when no label has been saved.
            if (!mSharedPref.getString(clickActionKey, clickActionDefault).equals("2")) {
                mSelectAppToRunPref.setEnabled(false);
                mSelectAppToRunPref.setSummary(R.string.shared_options_select_app_to_run_summary_disabled);
            } else if (getResources().getBoolean(R.bool.is_pro_version)) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String summary = getString(R.string.shared_options_currently_running) + " ";
                summary += sp.getString(getString(R.string.options_notification_selected_package_label_in_custom_pref), getString(R.string.app_name));
                mSelectAppToRunPref.setSummary(summary);
            }

            // In non-pro builds the icon and app-to-run entries get no click listener, and their
            // summaries are replaced with the pro-version text, overriding the summary chosen
            // above.
            if (getResources().getBoolean(R.bool.is_pro_version)) {
                selectedIconPref.setOnPreferenceClickListener(getOnDialogClickListener());
                mSelectAppToRunPref.setOnPreferenceClickListener(getOnDialogClickListener());
            } else {
                selectedIconPref.setEnabled(false);
                selectedIconPref.setSummary(R.string.pro_version_summary);
                mSelectAppToRunPref.setEnabled(false);
                mSelectAppToRunPref.setSummary(R.string.pro_version_summary);
            }

            Preference prefSelectAppToRun = findPreference(getString(R.string.options_notification_select_app_to_run_key));
            Preference prefClickAction = findPreference(getString(R.string.options_notification_click_action_key));

            // The same two entries are looked up again. In non-pro builds the click-action entry
            // is disabled as well, so all three dialog-opening entries end up disabled there.
            boolean isProVersion = getResources().getBoolean(R.bool.is_pro_version);
            if (prefClickAction != null && !isProVersion) {
                prefClickAction.setEnabled(false);
                prefSelectAppToRun.setEnabled(false);
                prefClickAction.setSummary(R.string.pro_version_summary);
                prefSelectAppToRun.setSummary(R.string.pro_version_summary);
            }

            // Remove lock screen notification related preferences outside API levels 21-25
            if (Build.VERSION.SDK_INT < 21 || 25 < Build.VERSION.SDK_INT) {
                // Each of the three lock screen keys is looked up separately, and a key that is
                // not found is skipped.
                PreferenceScreen ps = getPreferenceScreen();
                if (ps != null) {
                    Preference hideNotificationPref = findPreference(
                            getString(R.string.options_notification_hide_on_secured_lockscreen_key));
                    if (hideNotificationPref != null)
                        ps.removePreference(hideNotificationPref);

                    Preference showDetailsPref = findPreference(
                            getString(R.string.options_notification_show_details_on_secured_lockscreen_key));
                    if (showDetailsPref != null)
                        ps.removePreference(showDetailsPref);

                    PreferenceCategory lockscreenCategory = (PreferenceCategory) findPreference(
                            getString(R.string.options_notification_lockscreen_category_key));
                    if (lockscreenCategory != null)
                        ps.removePreference(lockscreenCategory);
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered only between onResume and onPause, so stored changes update this screen
            // only while it is visible; nothing made in between is replayed on return.
            mSharedPref.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            mSharedPref.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only a click-action change touches the app-to-run entry, following the onCreate
            // rule: value 2 enables it and shows the stored label, anything else disables it. The
            // value is parsed as an integer here, so a non-numeric stored string makes
            // Integer.parseInt throw.
            if (getString(R.string.options_notification_click_action_key).equals(key)) {
                String defaultValue = getString(R.string.options_notification_click_action_default);
                String prefValue = sharedPreferences.getString(key, defaultValue);
                Integer value = Integer.parseInt(prefValue);
                if (value != 2) {
                    mSelectAppToRunPref.setEnabled(false);
                    mSelectAppToRunPref.setSummary(R.string.shared_options_select_app_to_run_summary_disabled);
                } else {
                    mSelectAppToRunPref.setEnabled(true);
                    // As in onCreate, this summary names the stored package label, falling back to
                    // the app itself.
                    String summary = getString(R.string.shared_options_currently_running) + " ";
                    summary += sharedPreferences.getString(getString(R.string.options_notification_selected_package_label_in_custom_pref), getString(R.string.app_name));
                    mSelectAppToRunPref.setSummary(summary);
                }
            }

            // Runs for every changed key, not only the click action, so any setting written while
            // this screen is resumed leads to a ServiceNotification.startService call, including
            // the package keys written by packageToRunChanged.
            ServiceNotification.startService(getActivity(), TAG);
        }

        /**
         * Each call builds a new listener that dispatches on the preference key. The icon and
         * click-action keys open their dialogs through this fragment's FragmentManager under the
         * tag "dialog", and the app-to-run key starts the async package picker. Every path returns
         * false.
         */
        protected Preference.OnPreferenceClickListener getOnDialogClickListener() {
            return new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (preference.getKey().equals(getString(R.string.options_notification_selected_icon))) {
                        OptionsNotificationSelectIconDialog optionsNotificationSelectIconDialog = new OptionsNotificationSelectIconDialog();
                        optionsNotificationSelectIconDialog.show(getFragmentManager(), "dialog");
                        return false;
                    } else if (preference.getKey().equals(getString(R.string.options_notification_select_app_to_run_key))) {
                        // The cast requires the hosting activity to be an
                        // ActivityWithProgressDialog, which OptionsNotification is; the builder
                        // also receives this fragment as its second argument.
                        ActivityWithProgressDialog ac = (ActivityWithProgressDialog) getActivity();

                        // Create & start async package selection dialog builder
                        AsyncSelectAppOnClickDialogBuilder asyncDialogBuilder =
                                new AsyncSelectAppOnClickDialogBuilder(ac, SharedPrefOptionsFrag.this);
                        asyncDialogBuilder.execute();
                    } else if (preference.getKey().equals(getString(R.string.options_notification_click_action_key))) {
                            OptionsNotificationSelectClickActionDialog optionsNotificationSelectClickActionDialog = new OptionsNotificationSelectClickActionDialog();
                            optionsNotificationSelectClickActionDialog.show(getFragmentManager(), "dialog");
                            return false;
                    }
                    return false;
                }
            };
        }

        // PackageToRunListener implementation
        @Override
        public void packageToRunChanged(String packageName, String packageLabel, Intent intent) {
            // The summary is the currently-running text, a space and the label, the same format
            // that onCreate and the change listener build from the stored label.
            String currentlyRunning = getString(R.string.shared_options_currently_running);
            String summary = currentlyRunning + " " + packageLabel;
            mSelectAppToRunPref.setSummary(summary);

            // Store the selected application package
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Name and label both go into the default preferences, and the label is what onCreate
            // and onSharedPreferenceChanged read back for the summary. While the fragment is
            // resumed these writes also reach onSharedPreferenceChanged.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(getString(R.string.options_notification_selected_package_name_in_custom_pref), packageName);
            editor.putString(getString(R.string.options_notification_selected_package_label_in_custom_pref), packageLabel);
            editor.apply();
            // Also called directly, so the service is started even when no change listener is
            // registered.
            ServiceNotification.startService(getActivity(), "packageToRunChanged");
        }
	}
}
