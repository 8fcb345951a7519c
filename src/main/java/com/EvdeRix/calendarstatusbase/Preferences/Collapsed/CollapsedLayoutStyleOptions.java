/*
 * Screen for styling the collapsed layout: it loads the menu from XML and gives each of six style
 * buttons a click listener that maps the clicked key to a style activity and starts it. While the
 * fragment is resumed it listens for changes to shared preferences. When one of three boolean
 * toggles changes, it forwards the new value to every PreferencesListener in a static list. Other
 * code joins or leaves that list through the static add and remove methods.
 */
package com.EvdeRix.calendarstatusbase.Preferences.collapsed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;

import java.util.ArrayList;

public class CollapsedLayoutStyleOptions extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener      {

    /**
     * Static, so every instance of this fragment notifies the same listeners. An entry stays until
     * removePreferencesListener is called.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();
    public static String TAG = CollapsedLayoutStyleOptions.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.minimized_style_menu);

        // A lookup returns null when the loaded XML has no preference with that key; the null
        // checks below skip such buttons instead of throwing.
        Preference todayButton = (Preference) findPreference(getString(R.string.minimized_title_special_today_style_button_key));
        Preference titleButton = (Preference) findPreference(getString(R.string.minimized_style_edit_title_key));
        Preference dateButton = (Preference) findPreference(getString(R.string.minimized_style_edit_date_key));
        Preference timeButton = (Preference) findPreference(getString(R.string.minimized_style_edit_time_key));
        Preference locationButton = (Preference) findPreference(getString(R.string.minimized_style_edit_location_key));
        Preference descriptionButton = (Preference) findPreference(getString(R.string.minimized_style_edit_description_key));

        // Each button gets its own listener object, but every one of them dispatches by key, so
        // one handler body serves all six buttons.
        if(titleButton != null)         titleButton.setOnPreferenceClickListener(getOnPrefClickListener());

        if(dateButton != null)          dateButton.setOnPreferenceClickListener(getOnPrefClickListener());
        if(timeButton != null)          timeButton.setOnPreferenceClickListener(getOnPrefClickListener());
        if(locationButton != null)      locationButton.setOnPreferenceClickListener(getOnPrefClickListener());
        if(descriptionButton != null)   descriptionButton.setOnPreferenceClickListener(getOnPrefClickListener());
        if(todayButton != null)         todayButton.setOnPreferenceClickListener(getOnPrefClickListener());
    }

    /**
     * The contains check (which uses equals) keeps out duplicates, so a listener added twice is
     * notified only once per change.
     */
    public static void addPreferencesListener(PreferencesListener pListener){
        if(!listeners.contains(pListener))
            listeners.add(pListener);
    }

    /**
     * Removing a listener that was never added changes nothing.
     */
    public static void removePreferencesListener(PreferencesListener pListener){
        if(listeners.contains(pListener))
            listeners.remove(pListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Changes are only heard between onResume and onPause; a value written while the screen is
        // paused sends nothing to the listeners from here.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    protected Preference.OnPreferenceClickListener getOnPrefClickListener(){
       return new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Context ctx = CollapsedLayoutStyleOptions.this.getActivity().getApplicationContext();
                Intent i = null;
                String myKey = preference.getKey();

                // The key decides which activity opens. A key that matches none of the six
                // branches leaves i null, and then nothing is started.
                if(myKey.equals(CollapsedLayoutStyleOptions.this.getString(R.string.minimized_style_edit_title_key))){
                    i = new Intent(ctx,CollapsedLayoutTitleStyle.class);
                }
                else if (myKey.equals(CollapsedLayoutStyleOptions.this.getString(R.string.minimized_style_edit_date_key))){
                    i = new Intent(ctx,CollapsedLayoutDateStyle.class);
                }
                else if (myKey.equals(CollapsedLayoutStyleOptions.this.getString(R.string.minimized_style_edit_time_key))){
                    i = new Intent(ctx,CollapsedLayoutTimeStyle.class);
                }
                else if (myKey.equals(CollapsedLayoutStyleOptions.this.getString(R.string.minimized_style_edit_location_key))){
                    i = new Intent(ctx,CollapsedLayoutLocationStyle.class);
                }
                else if (myKey.equals(CollapsedLayoutStyleOptions.this.getString(R.string.minimized_style_edit_description_key))){
                    i = new Intent(ctx,CollapsedLayoutDescriptionStyle.class);
                }
                else if (myKey.equals(CollapsedLayoutStyleOptions.this.getString(R.string.minimized_title_special_today_style_button_key))){
                    i = new Intent(ctx,CollapsedLayoutTodaySpecialStyle.class);
                }

                // Both a matched key and a context are needed; ctx only builds the intent, while
                // the launch uses the fragment's own startActivity.
                if(i != null && ctx != null) {
                        startActivity(i);
                }

                // Returning false reports the click as not consumed, so the preference's default
                // click handling can still run.
                return false;
            }
        };
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        boolean updatedVal;

        // The resource string is on the left, so a null key gives false instead of throwing.
        // Example: ticking the today-special checkbox stores true, which is read back here and
        // sent to each listener as onCollapsedTodaySpecialCheckboxChanged(true).
        if(getString(R.string.minimized_title_special_today_style_checkbox_key).equals(key)) {
            updatedVal = sharedPreferences.getBoolean(key, getResources().getBoolean(R.bool.minimized_title_special_today_style_checkbox_deafult_value));
            for (PreferencesListener pListener : listeners) {
                pListener.onCollapsedTodaySpecialCheckboxChanged(updatedVal);
            }
        }

        // The default from the bool resource applies only when the key is missing, for example
        // after it has been removed.
        if(getString(R.string.minimized_style_all_parts_color_as_bullet_key).equals(key)) {
            updatedVal = sharedPreferences.getBoolean(key, getResources().getBoolean(R.bool.minimized_style_all_parts_color_as_bullet_default));
            for (PreferencesListener pListener : listeners) {
                pListener.onCollapsedUseBulletColorForAllElementsChanged(updatedVal);
            }
        }

        // The three checks are independent ifs, but a single key matches at most one of them, so
        // each change sends one kind of event.
        if(getString(R.string.minimized_style_show_event_color_bullet_key).equals(key)) {
            updatedVal = sharedPreferences.getBoolean(key, getResources().getBoolean(R.bool.minimized_style_show_event_color_bullet_default));
            for (PreferencesListener pListener : listeners) {
                pListener.onCollapsedUseEventColorForBullet(updatedVal);
            }
        }


    }
}
