/*
 * Settings screen for tasks in the collapsed layout, loaded from the collapsed_tasks preference
 * XML. onCreate looks up the preferences by their string-resource keys, routes clicks on three of
 * them through one listener to a dialog or an activity, and disables the show-completed box unless
 * dated or undated tasks are shown. While the fragment is resumed it listens to the default shared
 * preferences; each change re-applies that rule and restarts the notification service. On a build
 * where is_pro_version is false, the bullet option is forced off.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Collapsed;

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

public class CollapsedTasks extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = CollapsedTasks.class.getSimpleName();

    private CheckBoxPreference showDated;
    private CheckBoxPreference showUndated;
    private Preference numOfUndated;
    private CheckBoxPreference showCompleted;
    /**
     * Kept so onPause unregisters from the same preferences instance that onResume registered
     * with.
     */
    private SharedPreferences sp;
    private Preference elementsOrder;
    private Preference fontStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.collapsed_tasks);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        showDated = (CheckBoxPreference) findPreference(getString(R.string.tasks_collapsed_show_dated_key));
        showUndated = (CheckBoxPreference) findPreference(getString(R.string.tasks_collapsed_show_undated_key));
        numOfUndated = findPreference(getString(R.string.tasks_collapsed_num_of_undated_key));
        showCompleted = (CheckBoxPreference) findPreference(getString(R.string.tasks_collapsed_show_completed_key));
        CheckBoxPreference order = (CheckBoxPreference) findPreference(getString(R.string.tasks_collapsed_show_bullet_key));
        elementsOrder = findPreference(getString(R.string.collapsed_task_layout_elements_order_button_key));
        fontStyle = findPreference(getString(R.string.collapsed_tasks_style_font_style_button_key));

        // Each preference gets its own listener instance, but all run the same code, which tells
        // the clicks apart by key.
        numOfUndated.setOnPreferenceClickListener(getOnPrefClickListener());
        fontStyle.setOnPreferenceClickListener(getOnPrefClickListener());
        elementsOrder.setOnPreferenceClickListener(getOnPrefClickListener());


        // Completed tasks can only be toggled while some tasks are shown: dated off and undated on
        // gives true, both off gives false and greys the box out.
        boolean show = showDated.isChecked() || showUndated.isChecked();
        showCompleted.setEnabled(show);

        // setChecked(false) stores false under the bullet key; because this runs in onCreate,
        // before the listener is registered in onResume, it restarts nothing.
        if (!getResources().getBoolean(R.bool.is_pro_version)) {
            order.setChecked(false);
            order.setEnabled(false);
            order.setSummary(R.string.pro_version_summary);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only between onResume and onPause means that while CollapsedTasksFontStyle is
        // in front this fragment is paused, and edits made there are not seen by this listener.
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    private Preference.OnPreferenceClickListener getOnPrefClickListener() {
        return new Preference.OnPreferenceClickListener() {

            // Captured when the listener is built in onCreate, where getActivity() already returns
            // the host.
            Context context = getActivity();

            @Override
            public boolean onPreferenceClick(Preference preference) {

                final String key = preference.getKey();

                if (key.equals(numOfUndated.getKey())) {
                    CollapsedStyleTasksNumOfUndatedDialog menu = new CollapsedStyleTasksNumOfUndatedDialog();
                    menu.show(getFragmentManager(), "dialog");

                } else if (key.equals(fontStyle.getKey())) {
                    Intent intent = new Intent(context, CollapsedTasksFontStyle.class);
                    startActivity(intent);

                } else if (elementsOrder.getKey().equals(key)) {
                    CollapsedLayoutTaskElementsOrderDialog menu = new CollapsedLayoutTaskElementsOrderDialog();
                    menu.show(getFragmentManager(), "dialog");
                }
                // Returning false reports the click as unhandled, so the framework's default
                // preference click handling still runs after the dialog or activity is opened.
                return false;
            }
        };
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key, not just the two show boxes, so any saved change here, e.g. a new
        // undated count from the dialog, also restarts the notification service.
        boolean show = showDated.isChecked() || showUndated.isChecked();
        showCompleted.setEnabled(show);

        ServiceNotification.startService(getActivity(), TAG);
    }
}
