/*
 * Shows the expanded layout settings from XML and opens a dialog when the number-of-items or
 * density preference is clicked. While the fragment is in the foreground, it forwards each changed
 * preference key to the notification service.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Expanded;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;

public class ExpandedLayout extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    protected static String TAG = ExpandedLayout.class.getCanonicalName();
    /**
     * Filled by key lookup in onCreate. The first two are used without a null check, so the XML
     * must define both keys.
     */
    Preference numOfItems;
    Preference density;
    CheckBoxPreference mergeSameDay;

    public ExpandedLayout() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.expanded_layout);

        numOfItems = findPreference(getString(R.string.expanded_layout_num_of_items_button_key));
        density = findPreference(getString(R.string.expanded_layout_density_key));
        // The cast requires the preference under this key to be a CheckBoxPreference.
        mergeSameDay = (CheckBoxPreference) findPreference(getString(R.string.expanded_layout_merge_same_day_items_key));

        numOfItems.setOnPreferenceClickListener(getOnPrefClickListener());
        density.setOnPreferenceClickListener(getOnPrefClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens on this fragment's preference manager preferences, and only between onResume and
        // onPause.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ServiceNotification.startService(getActivity(), key);
    }


    protected Preference.OnPreferenceClickListener getOnPrefClickListener() {
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                final String key = preference.getKey();

                // The number-of-items branch compares against the key resource string and the
                // density branch against the preference's own key. Both open a new dialog under
                // the tag "dialog".
                if (key.equals(getString(R.string.expanded_layout_num_of_items_button_key))) {
                    // ##### numOfItems preference was clicked #####

                    final ExpandedLayoutNumOfItemsDialog dialog = new ExpandedLayoutNumOfItemsDialog();
                    dialog.show(getFragmentManager(),"dialog");

                } else if (key.equals(density.getKey())) {
                    // ##### density preference was clicked #####

                    final ExpandedLayoutDensityDialog dialog = new ExpandedLayoutDensityDialog();
                    dialog.show(getFragmentManager(), "dialog");
                }
                // False leaves the click unhandled, so the default preference click handling
                // continues.
                return false;
            }
        };
    }

}
