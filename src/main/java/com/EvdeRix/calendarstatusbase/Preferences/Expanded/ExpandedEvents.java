/*
 * Sets up the expanded-events preference screen from XML and connects three clickable entries. One
 * opens an elements-order dialog, one a bullet-symbol dialog and one the font-style activity. The
 * listener builder sends each click to its target by comparing preference keys. Outside the pro
 * build the show-bullet checkbox is forced off and disabled and the bullet-symbol entry is
 * removed. Between onResume and onPause every change to the shared preferences is forwarded by key
 * to ServiceNotification.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Expanded;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.SelectBulletSymbolDialog;

/**
 * This class represents the preference fragment that configures the
 * application's 'Expanded Events' settings.
 */
public class ExpandedEvents
        extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kept as fields so the click listener can compare a clicked preference's key against theirs.
     */
    private Preference elementsOrder;
    private Preference bulletSymbol;
    private Preference fontStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.expanded_events);

        //Get references to preferences in order to attach listeners to them.
        elementsOrder = findPreference(getString(R.string.expanded_events_layout_elements_order_button_key));
        // The cast assumes this key maps to a CheckBoxPreference; a missing key yields null, which
        // the branches below check for.
        CheckBoxPreference showBullet = (CheckBoxPreference) findPreference(getString(R.string.expanded_events_layout_show_bullet_key));
        bulletSymbol = findPreference(getString(R.string.expanded_events_layout_bullet_symbol_key));
        fontStyle = findPreference(getString(R.string.expanded_events_style_font_style_button_key));

        //Set the buttons' click listeners.
        elementsOrder.setOnPreferenceClickListener(getOnPrefClickListener());
        // bulletSymbol and fontStyle are used here without a null check, so their keys must exist
        // in R.xml.expanded_events.
        bulletSymbol.setOnPreferenceClickListener(getOnPrefClickListener());
        fontStyle.setOnPreferenceClickListener(getOnPrefClickListener());

        if (this.getResources().getBoolean(R.bool.is_pro_version)) {
            if (showBullet != null && bulletSymbol != null) {
                bulletSymbol.setOnPreferenceClickListener(getOnPrefClickListener());
            }
        } else {
            // setChecked(false) on a persistent preference also writes false to the shared
            // preferences; the change listener is only registered in onResume, so this write does
            // not reach ServiceNotification.
            if (showBullet != null) {
                showBullet.setChecked(false);
                showBullet.setEnabled(false);
                showBullet.setSummary(R.string.pro_version_summary);
                PreferenceCategory category =
                        (PreferenceCategory) findPreference(getString(R.string.expanded_events_layout_category_key));
                // bulletSymbol is removed only when the checkbox was found, and it keeps its click
                // listener even though it is no longer shown.
                if (category != null && bulletSymbol != null) {
                    category.removePreference(bulletSymbol);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits callbacks to the time the fragment
        // is resumed, so getActivity is available when the service is started.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Receives every key that changes, including ones not on this screen, and passes each on
     * unfiltered.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        //Let the notification service react to the changed preference.
        ServiceNotification.startService(getActivity(), key);
    }

/*
  ********************
  * PRIVATE HELPERS *
  ********************
 */

    /**
     * Returns the generic OnPreferenceClickListener for this fragment.
     * The listener opens the elements order dialog, the bullet symbol dialog
     * or the font style screen, depending on the clicked preference.
     */
    private Preference.OnPreferenceClickListener getOnPrefClickListener() {
        // Each call creates a separate listener; onCreate makes one per preference it wires.
        return new Preference.OnPreferenceClickListener() {

            // Captured when the listener is built in onCreate and used later to start the
            // font-style activity.
            Context context = getActivity();

            @Override
            public boolean onPreferenceClick(Preference preference) {

                final String prefKey = preference.getKey();

                // Dispatch goes by key only; a preference whose key matches none of the three does
                // nothing.
                if (prefKey.equals(elementsOrder.getKey())) {
                    ExpandedLayoutEventElementsOrderDialog dialog = new ExpandedLayoutEventElementsOrderDialog();
                    dialog.show(getFragmentManager(), "dialog");
                } else if (prefKey.equals(bulletSymbol.getKey())) {
                    // The dialog gets the clicked key and a default-index integer resource.
                    SelectBulletSymbolDialog
                            .newInstance(prefKey, R.integer.expanded_events_layout_bullet_symbol_index_default)
                            .show(getFragmentManager(), "dialog");
                } else if (prefKey.equals(fontStyle.getKey())) {
                    // Launches the font-style screen as a separate activity, not a dialog.
                    Intent intent = new Intent(context, ExpandedEventsFontStyle.class);
                    context.startActivity(intent);
                }

                // Returning false leaves the click unhandled as far as Preference is concerned, so
                // any default action set on the preference can still run.
                return false;
            }
        };
    }
}
