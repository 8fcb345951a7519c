/*
 * Builds the collapsed-layout settings screen from XML and opens a number-of-items dialog when
 * that entry is clicked. While the screen is resumed, it restarts the notification service only
 * when the merge-same-day checkbox changes.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Collapsed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;

public class CollapsedLayout extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference numOfItems;
    /**
     * Held only for its key, which filters the change listener; it gets no click listener of its
     * own.
     */
    private CheckBoxPreference mergeSameDay;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.collapsed_layout);

        numOfItems = findPreference(getString(R.string.collapsed_layout_num_of_items_key));
        mergeSameDay = (CheckBoxPreference)
                findPreference(getString(R.string.collapsed_layout_merge_same_day_items_button_key));


        // numOfItems must exist in collapsed_layout.xml, because a null result would make this
        // call throw.
        numOfItems.setOnPreferenceClickListener(getOnPrefClickListener());

    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so changes are only reacted to while this
        // screen is resumed.
        getPreferenceManager().getSharedPreferences().
                registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().
                unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes under any other key are ignored here, and a null key simply fails the equals
        // check.
        if (mergeSameDay.getKey().equals(key)){
            ServiceNotification.startService(getActivity(),key);
        }
    }

    private Preference.OnPreferenceClickListener getOnPrefClickListener() {
        return new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                String key = preference.getKey();

                if (key.equals(numOfItems.getKey())) {
                    new CollapsedLayoutNumOfItemsDialog().show(getFragmentManager(), "dialog");
                }
                // Returning false reports the click as not consumed, so the preference's default
                // click handling still runs after the dialog is shown.
                return false;
            }
        };
    }
}
