/*
 * Builds the collapsed-events settings screen from an XML resource and routes clicks on three of
 * its entries: one opens an element-order dialog, one a bullet-symbol picker, and one a separate
 * font-style activity. While the screen is resumed it listens to the fragment's shared preferences
 * and restarts the notification service, passing the changed key, on every change. When the
 * pro-version flag is false it unchecks and disables the show-bullet checkbox and removes the
 * bullet-symbol entry from its category.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Collapsed;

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

public class CollapsedEvents extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference elementsOrder;
    private Preference bulletSymbol;
    private Preference fontStyle;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.collapsed_events);

        // Each of the three preferences must exist in collapsed_events.xml, because findPreference
        // returns null for a missing key and the setter call right after it would then throw.
        elementsOrder = findPreference(getString(R.string.collapsed_events_layout_elements_order_button_key));
        elementsOrder.setOnPreferenceClickListener(getOnPrefClickListener());

        bulletSymbol = findPreference(getString(R.string.collapsed_events_layout_bullet_symbol_key));
        bulletSymbol.setOnPreferenceClickListener(getOnPrefClickListener());

        fontStyle = findPreference(getString(R.string.collapsed_events_style_font_style_button_key));
        fontStyle.setOnPreferenceClickListener(getOnPrefClickListener());

        // is_pro_version is a boolean resource. In the pro branch the bullet-symbol entry gets a
        // second, equivalent listener instance, which replaces the one set above.
        if (getResources().getBoolean(R.bool.is_pro_version)) {
            bulletSymbol.setOnPreferenceClickListener(getOnPrefClickListener());
        } else {
            // This runs in onCreate, before onResume registers the change listener, so unchecking
            // the box here never reaches onSharedPreferenceChanged on this screen.
            CheckBoxPreference pr = (CheckBoxPreference) findPreference(getString(R.string.collapsed_events_layout_show_bullet_key));
            pr.setChecked(false);
            pr.setEnabled(false);
            pr.setSummary(R.string.pro_version_summary);

            PreferenceCategory prc = (PreferenceCategory) findPreference(getString(R.string.collapsed_events_layout_category_key));
            // The field still points at the removed preference, so the key comparison in the click
            // listener keeps working without a null check.
            if (prc != null && bulletSymbol != null)
                prc.removePreference(bulletSymbol);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // No key filter is applied here, unlike the other collapsed screens: a change under any
        // key restarts the service with that key.
        ServiceNotification.startService(getActivity(), key);
    }

    private Preference.OnPreferenceClickListener getOnPrefClickListener() {
        return new Preference.OnPreferenceClickListener() {
            // Evaluated once, when getOnPrefClickListener runs in onCreate; the fragment is
            // attached by then, so the intent for the font-style activity gets a non-null context.
            Context context = getActivity();

            @Override
            public boolean onPreferenceClick(Preference preference) {

                String key = preference.getKey();

                if (key.equals(elementsOrder.getKey())) {
                    new CollapsedLayoutEventElementsOrderDialog().show(getFragmentManager(), "dialog");

                } else if (key.equals(bulletSymbol.getKey())) {
                    // The second argument is the resource id of the default symbol index, not the
                    // integer it holds.
                    SelectBulletSymbolDialog.newInstance(key,
                            R.integer.collapsed_events_layout_bullet_symbol_index_default)
                            .show(getFragmentManager(), "dialog");

                } else if (key.equals(fontStyle.getKey())) {
                    Intent i = new Intent(context, CollapsedEventsFontStyle.class);
                    startActivity(i);
                }
                // Returning false reports the click as not consumed, so the preference's default
                // click handling still runs after the dialog or activity is launched.
                return false;
            }
        };
    }
}
