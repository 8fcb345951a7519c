/*
 * Preference screen for the expanded tasks layout. It loads its items from XML and sends clicks on
 * three of them to a count dialog, a font style activity or the task elements order dialog. It
 * keeps the show-completed checkbox enabled only while dated or undated tasks are shown. While the
 * screen is resumed, it listens for shared preference changes, checks that checkbox again and
 * restarts the notification service with the changed key. The listener is added in onResume and
 * removed in onPause, so changes made while paused are not handled here.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Expanded;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;

public class ExpandedTasks extends BasePreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    protected static String TAG = "com.EvdeRix.calendarstatusbase.Preferences.Expanded.ExpandedTasks";

    protected SharedPreferences sp;

    protected Preference numOfUndated;

    protected Preference tasksFontStyle;

    protected Preference elementsOrder;

    protected CheckBoxPreference showDated;

    protected CheckBoxPreference showUndated;

    protected CheckBoxPreference showCompleted;

    protected CheckBoxPreference showBullet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.expanded_tasks);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        numOfUndated = findPreference(getString(R.string.expanded_tasks_layout_num_of_undated_key));

        showDated = (CheckBoxPreference) findPreference(
                getString(R.string.expanded_tasks_layout_show_dated_key));

        showUndated = (CheckBoxPreference) findPreference(
                getString(R.string.expanded_tasks_layout_show_undated_key));

        showCompleted = (CheckBoxPreference) findPreference(
                getString(R.string.expanded_tasks_layout_show_completed_key));

        showBullet = (CheckBoxPreference) findPreference(
                getString(R.string.expanded_tasks_layout_show_bullet_key));

        tasksFontStyle = findPreference(
                getString(R.string.expanded_tasks_style_font_style_button_key));

        elementsOrder = findPreference(
                getString(R.string.expanded_task_layout_elements_order_button_key));

        // The factory is called once per preference, so each of the three gets its own listener
        // instance, and each one dispatches by comparing the clicked key.
        numOfUndated.setOnPreferenceClickListener(getOnPrefClickListener());

        tasksFontStyle.setOnPreferenceClickListener(getOnPrefClickListener());

        elementsOrder.setOnPreferenceClickListener(getOnPrefClickListener());

        // Completed tasks can only be shown when some task group is shown. For example, dated
        // unchecked and undated unchecked gives false, which disables the checkbox.
        showCompleted.setEnabled(showDated.isChecked() || showUndated.isChecked());

        // When the pro flag resource is false, the bullet option is forced off, locked and given
        // the pro summary in place of its own.
        if (!getResources().getBoolean(R.bool.is_pro_version)) {
            showBullet.setChecked(false);
            showBullet.setEnabled(false);
            showBullet.setSummary(R.string.pro_version_summary);
        }
    }

    /**
     * Registers this class as the listener for preference changes while visible; every change
     * updates the notification.
     */
    @Override
    public void onResume() {
        super.onResume();

        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    protected Preference.OnPreferenceClickListener getOnPrefClickListener() {
        return new Preference.OnPreferenceClickListener() {
            // Captured once, when getOnPrefClickListener runs during onCreate, and later used to
            // start the font style activity.
            Context context  = getActivity();
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key = preference.getKey();

                if (key.equals(numOfUndated.getKey())) {

                    ExpandedTasksNumOfUndatedDialog expandedTasksNumOfUndatedDialog =
                            new ExpandedTasksNumOfUndatedDialog();
                    expandedTasksNumOfUndatedDialog.show(getFragmentManager(), "dialog");

                } else if (key.equals(tasksFontStyle.getKey())) {
                    Intent intent = new Intent(context, ExpandedTasksFontStyle.class);
                    context.startActivity(intent);
                }

                else if (elementsOrder.getKey().equals(key)) {
                    ExpandedLayoutTaskElementsOrderDialog expandedLayoutTaskElementsOrderDialog =
                            new ExpandedLayoutTaskElementsOrderDialog();
                    expandedLayoutTaskElementsOrderDialog.show(getFragmentManager(), "dialog");
                }

                // Returning false reports the click as not consumed, so the preference's default
                // click handling still runs after the dialog or activity is opened.
                return false;
            }
        };
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every changed key, not only the two checkboxes, and reads the current checkbox
        // states rather than the changed value.
        showCompleted.setEnabled(showDated.isChecked() || showUndated.isChecked());

        // The changed preference key goes in the same argument slot where the elements order
        // dialog passes its TAG.
        ServiceNotification.startService(getActivity(), key);
    }

}
