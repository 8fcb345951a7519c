/*
 * Shows the shared style preferences in a single PreferenceFragment and passes selected changes on
 * to observers kept in a static list. On the free build, FormatAndOrderFrag loads the screen from
 * XML and locks the pro-only options. It stops the two weekday options from being on together, and
 * it opens a selection dialog for font, date format, time format and bullet symbol. While the
 * fragment is resumed, each preference change restarts the notification service with the changed
 * key. For six of the keys, the change also goes to every registered PreferencesListener.
 * Listeners join and leave through the activity's two static methods.
 */
package com.EvdeRix.calendarstatusbase.Preferences.FormatAndOrder;

import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.SelectBulletSymbolDialog;
import com.EvdeRix.calendarstatusbase.Toolkit.LangTools;

import java.util.ArrayList;

public class FormatAndOrder extends BaseActivity {

    /**
     * The list is static, so one list is shared by every screen instance and lasts beyond the
     * activity. A listener stays registered until removePreferencesListener is called for it.
     */
    static protected ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();
     public static String TAG = FormatAndOrder.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // content_frame is replaced with a fresh fragment on every onCreate, including when the
        // activity is recreated.
        getFragmentManager().beginTransaction().replace(R.id.content_frame,
                new FormatAndOrderFrag()).commit();
    }

    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_with_fragment_and_toolbar;
    }

    @Override
    protected String getActivityTitle() {
        return getUpperCaseTitleFromRes(R.string.open_format_and_order);
    }


    /**
     * A static nested class, so the framework can recreate the fragment without an outer instance.
     * It reaches the outer static listeners list directly.
     */
    public static class FormatAndOrderFrag extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {

         public static String TAG = FormatAndOrderFrag.class.getName();
        /**
         * Both weekday checkboxes are cached here so each one can switch the other off. Each field
         * stays null if the XML lacks its key.
         */
        protected CheckBoxPreference mShowWeekdayInsteadPref = null;
        protected CheckBoxPreference mShowWeekdayNextToPref = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen preferenceScreen;


            // Every findPreference call below searches the hierarchy loaded from this resource.
            addPreferencesFromResource(R.xml.shared_style);
            CheckBoxPreference bulletPref = (CheckBoxPreference) findPreference(
                    getString(R.string.shared_style_calendar_bullet_key));
            Preference bulletSymbolPref = findPreference(getString(R.string.shared_style_bullet_symbol_key));
            if (bulletPref != null) {
                // On the free build, the bullet box is forced unchecked and disabled and shows the
                // pro summary. The bullet symbol entry is then removed from the screen found by
                // the style preferences key.
                if (!getResources().getBoolean(R.bool.is_pro_version)) {
                    bulletPref.setChecked(false);
                    bulletPref.setEnabled(false);
                    bulletPref.setSummary(R.string.pro_version_summary);
                    preferenceScreen = (PreferenceScreen) findPreference(getString(R.string.shared_style_preferences_key));

                    if (preferenceScreen != null) {
                        if (bulletSymbolPref != null) {
                            preferenceScreen.removePreference(bulletSymbolPref);
                        }
                    }
                }
            }





            CheckBoxPreference showTodayTomorrowButton = (CheckBoxPreference) findPreference(
                    getString(R.string.shared_style_show_today_tomorrow_key));
            if (showTodayTomorrowButton != null) {
                // On the free build the today/tomorrow option is locked in the same way as the
                // bullet box, but it stays on the screen.
                if (!getResources().getBoolean(R.bool.is_pro_version)) {
                    showTodayTomorrowButton.setChecked(false);
                    showTodayTomorrowButton.setEnabled(false);
                    showTodayTomorrowButton.setSummary(R.string.pro_version_summary);
                }
            }
            mShowWeekdayInsteadPref = (CheckBoxPreference) findPreference(
                    getString(R.string.shared_style_show_week_day_instead_of_date_key));
            mShowWeekdayNextToPref = (CheckBoxPreference) findPreference(
                    getString(R.string.shared_style_show_week_day_next_to_date_key));
            // Syncs the two weekday options at startup. For example, if both are stored as
            // checked, the first test unchecks and disables next-to. The second test then sees
            // next-to unchecked and leaves instead-of enabled.
            if (mShowWeekdayInsteadPref != null && mShowWeekdayNextToPref != null) {
                if (mShowWeekdayInsteadPref.isChecked()) {
                    setWeekdayNextToEnabled(false);
                }
                if (mShowWeekdayNextToPref.isChecked()) {
                    setWeekdayInsteadOfEnabled(false);
                }
            }


            Preference fontListPref = findPreference(getString(R.string.shared_style_select_font_key));
            // For a right-to-left language, font selection is disabled and its summary explains
            // why. Otherwise it is enabled, its summary cleared and the font dialog attached.
            if (LangTools.isLangRtl(getActivity())) {
                fontListPref.setSummary(R.string.shared_style_disabled_font_selection_summary);
                fontListPref.setEnabled(false);
            } else {
                fontListPref.setEnabled(true);
                fontListPref.setSummary(R.string.empty_string);
                fontListPref.setOnPreferenceClickListener(getOnDialogClickListener());
            }


            Preference dateFormat = findPreference(getString(R.string.shared_style_date_format_key));
            // The date and time format entries open their dialogs through the shared click
            // listener.
            dateFormat.setOnPreferenceClickListener(getOnDialogClickListener());

            Preference timeFormat = findPreference(getString(R.string.shared_style_time_format_key));
            timeFormat.setOnPreferenceClickListener(getOnDialogClickListener());


            // On the free build this entry may have been removed above, in which case nothing is
            // found and no listener is attached.
            Preference bulletSymbol = findPreference(getString(R.string.shared_style_bullet_symbol_key));
            if(bulletSymbol != null) {
                bulletSymbol.setOnPreferenceClickListener(getOnDialogClickListener());
            }

        }

        /**
         * The flag sets both the checked and the enabled state. false unchecks and greys out the
         * next-to option, and true would also check it.
         */
        protected void setWeekdayNextToEnabled(boolean isEnabled) {
            if (mShowWeekdayNextToPref != null) {
                mShowWeekdayNextToPref.setChecked(isEnabled);
                mShowWeekdayNextToPref.setEnabled(isEnabled);
            }
        }

        /**
         * Mirror of setWeekdayNextToEnabled for the instead-of-date option.
         */
        protected void setWeekdayInsteadOfEnabled(boolean isEnabled) {
            if (mShowWeekdayInsteadPref != null) {
                mShowWeekdayInsteadPref.setChecked(isEnabled);
                mShowWeekdayInsteadPref.setEnabled(isEnabled);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set up a listener whenever a key changes
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Stop listening for key changes
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * This relay and the other on...Changed methods call the matching PreferencesListener
         * method on every registered listener, in the order they were added.
         */
        protected void onBackgroundColorChanged(String key, int value) {
            for (PreferencesListener listener : listeners) {
                listener.onBackgroundColorChanged(key, value);
            }
        }

        protected void onShowDurationChanged(String key, boolean newVal) {
            for (PreferencesListener listener : listeners) {
                listener.onShowDurationChanged(key, newVal);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            boolean newVal;
            int color;

            // Runs first for every changed key and passes that key to the notification service,
            // even for keys that have no branch below.
            ServiceNotification.startService(getActivity(), key);

            // Each branch rereads the new value, using a resource default when the key is absent,
            // and relays it.
            if (getString(R.string.shared_style_show_today_tomorrow_key).equals(key)) {
                newVal = sharedPreferences.getBoolean(key,
                        getResources().getBoolean(R.bool.shared_style_today_tomorrow_deafult));
                onTodayTomorrowChanged(key, newVal);


            } else if (getString(R.string.shared_style_show_duration_key).equals(key)) {
                boolean checked = sharedPreferences.getBoolean(key,
                        getResources().getBoolean(R.bool.shared_style_show_duration_default));
                onShowDurationChanged(key, checked);


            } else if (getString(R.string.shared_style_show_week_day_instead_of_date_key).equals(key)) {
                newVal = sharedPreferences.getBoolean(key,
                        getResources().getBoolean(R.bool.shared_style_show_week_day_instead_of_date_default));
                onShowDayInsteadOfDateChanged(key, newVal);

                // Example: checking instead-of-date gives newVal true, so next-to is unchecked and
                // disabled. Unchecking it only re-enables next-to and leaves it unchecked.
                if (newVal) {
                    setWeekdayNextToEnabled(false);
                } else {
                    mShowWeekdayNextToPref.setEnabled(true);
                }

            } else if (getString(R.string.shared_style_background_color_key).equals(key)) {
                // The color is read as an int, falling back to the resource integer when the key
                // is absent.
                color = sharedPreferences.getInt(key,
                        getResources().getInteger(R.integer.shared_style_background_color_default));
                onBackgroundColorChanged(key, color);

            } else if (getString(R.string.shared_style_show_week_day_next_to_date_key).equals(key)) {
                newVal = sharedPreferences.getBoolean(key,
                        getResources().getBoolean(R.bool.shared_style_show_week_day_next_to_date_default));
                onShowDayNextToDateChanged(key, newVal);


                // Mirror of the instead-of-date branch, with the roles of the two options swapped.
                if (newVal) {
                    setWeekdayInsteadOfEnabled(false);
                } else {
                    mShowWeekdayInsteadPref.setEnabled(true);
                }

            } else if (getString(R.string.shared_style_show_days_left_key).equals(key)) {
                // The days-left flag is read with its resource default and relayed.
                newVal = sharedPreferences.getBoolean(key,
                        getResources().getBoolean(R.bool.shared_style_show_days_left_deafult));
                onShowDaysLeftChanged(key, newVal);
            }
        }


        /**
         * Each call returns a new listener object. It chooses the dialog by the clicked
         * preference's key, so one kind of listener serves all four entries.
         */
        protected Preference.OnPreferenceClickListener getOnDialogClickListener() {
            return new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    DialogFragment newFragment;

                    // The key is compared against string resources, and a key that matches none of
                    // them shows no dialog.
                    String key = preference.getKey();
                    if (key.equals(getString(R.string.shared_style_select_font_key))) {
                        newFragment = new SharedPrefStyleSelectFont();
                        // Every dialog here is shown with the tag "dialog" on the activity's
                        // fragment manager.
                        newFragment.show(getFragmentManager(), "dialog");

                    } else if (key.equals(getString(R.string.shared_style_date_format_key))) {
                        newFragment = new SharedPrefStyleSelectDateFormat();
                        newFragment.show(getFragmentManager(), "dialog");

                    } else if (key.equals(getString(R.string.shared_style_time_format_key))) {
                        newFragment = new SharedPrefStyleSelectTimeFormat();
                        newFragment.show(getFragmentManager(), "dialog");
                    }
                    else if (key.equals(getString(R.string.shared_style_bullet_symbol_key))) {
                        // The bullet dialog is built by its factory from the key and the resource
                        // ID of the default symbol index.
                        SelectBulletSymbolDialog.newInstance(key,
                                R.integer.shared_style_bullet_symbol_index_default)
                                .show(getFragmentManager(), "dialog");
                    }
                    // Returning false reports the click as not handled by this listener.
                    return false;
                }
            };
        }


        protected void onShowDaysLeftChanged(String key, boolean newVal) {
            for (PreferencesListener listener : listeners) {
                listener.onShowDaysLeftChanged(key, newVal);
            }
        }

        protected void onTodayTomorrowChanged(String key, boolean newVal) {
            for (PreferencesListener listener : listeners) {
                listener.onTodayTomorrowChanged(key, newVal);
            }
        }

        protected void onShowDayInsteadOfDateChanged(String key, boolean newVal) {
            for (PreferencesListener listener : listeners) {
                listener.onShowWeekDayInsteadOfDateChanged(key, newVal);
            }
        }

        protected void onShowDayNextToDateChanged(String key, boolean newVal) {
            for (PreferencesListener listener : listeners) {
                listener.onShowWeekDayNextToDateChanged(key, newVal);
            }
        }
    }

    /*
        Observers stuff
         */
    public static void addPreferencesListener(PreferencesListener listener) {
        // The contains check, which uses equals, keeps each listener in the list at most once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removePreferencesListener(PreferencesListener listener) {
        // remove(Object) drops the first equal element, and a listener that was never added is
        // ignored.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


}
