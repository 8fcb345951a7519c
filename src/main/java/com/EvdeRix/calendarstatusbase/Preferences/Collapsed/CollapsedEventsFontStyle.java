/*
 * Hosts a preference screen for the font style of each element of a collapsed event, placed inside
 * this activity by a nested fragment that is swapped in on create. The fragment loads its entries
 * from XML and attaches the same click dispatch to five element buttons, and to a today-style
 * button only in the pro build. A click reads that element's preference keys and default values
 * from resources and hands them, in a fixed positional order, to one of three style-editor
 * starters. While resumed, the fragment listens on the default shared preferences, held in a
 * static field, and restarts the notification service only when the use-today-style checkbox
 * changes.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Collapsed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.Preferences.ElementStyle.EventElementStyle;
import com.EvdeRix.calendarstatusbase.Preferences.ElementStyle.ExtendedEventElementStyle;
import com.EvdeRix.calendarstatusbase.Preferences.ElementStyle.TodayElementStyle;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

public class CollapsedEventsFontStyle extends BaseActivity {

    /**
     * Static, so it is shared by every activity and fragment instance. The fragment assigns it in
     * onCreate, which has to happen before onResume registers the listener on it.
     */
    private static SharedPreferences sp;

    @Override
    protected String getActivityTitle() {
        return getUpperCaseTitleFromRes(R.string.string_events_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every onCreate, including recreation after a configuration change, so a fresh
        // fragment replaces whatever content_frame holds. commitAllowingStateLoss lets the commit
        // go ahead even after the activity state was saved, at the cost that the transaction can
        // be lost when that state is restored.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new CollapsedEventsStyleFrag())
                .commitAllowingStateLoss();
    }

    @Override
	protected Integer getLayoutResource() {
        // This layout must contain content_frame, the container that onCreate fills with the
        // fragment.
        return R.layout.activity_with_fragment_and_toolbar;
    }

    /**
     * The class is static so the framework can re-create it through its no-argument constructor
     * without an enclosing activity instance.
     */
    public static class CollapsedEventsStyleFrag extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * useTodayStyle is read in onSharedPreferenceChanged only for its key; todayStyle is the
         * button whose click opens the today-style editor.
         */
        private CheckBoxPreference useTodayStyle;
        private Preference titleButton;
        private Preference dateButton;
        private Preference timeButton;
        private Preference locationButton;
        private Preference descriptionButton;
        private Preference todayStyle;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.collapsed_events_font_style);

            // Stored in the static field of the outer class; onResume and onPause register and
            // unregister on this exact object, so both calls must see the same instance.
            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

            useTodayStyle = (CheckBoxPreference) findPreference(
                    getString(R.string.collapsed_events_font_style_use_today_style_key));

            todayStyle = findPreference(getString(R.string.collapsed_events_font_style_today_style_button_key));
            titleButton = findPreference(getString(R.string.collapsed_events_font_style_title_button_key));
            dateButton = findPreference(getString(R.string.collapsed_events_font_style_date_button_key));
            timeButton = findPreference(getString(R.string.collapsed_events_font_style_time_button_key));
            locationButton = findPreference(getString(R.string.collapsed_events_font_style_location_button_key));
            descriptionButton = findPreference(getString(R.string.collapsed_events_font_style_description_button_key));

            // Thanks to these null checks the XML may leave out any of the five element buttons
            // without a crash here, whereas todayStyle and useTodayStyle are dereferenced below
            // without a check and must be present.
            if (titleButton != null)
                titleButton.setOnPreferenceClickListener(getOnPrefClickListener());
            if (dateButton != null)
                dateButton.setOnPreferenceClickListener(getOnPrefClickListener());
            if (timeButton != null)
                timeButton.setOnPreferenceClickListener(getOnPrefClickListener());
            if (locationButton != null)
                locationButton.setOnPreferenceClickListener(getOnPrefClickListener());
            if (descriptionButton != null)
                descriptionButton.setOnPreferenceClickListener(getOnPrefClickListener());

            // Only the pro build attaches a listener to the today-style button, so the today
            // branch of the click dispatch is reached only in that build.
            if (getResources().getBoolean(R.bool.is_pro_version)) {
                todayStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            } else {
                // Unchecking also stores false for the use-today-style key when the checkbox is
                // persistent; this runs before onResume registers the listener, so it does not
                // restart the service.
                useTodayStyle.setChecked(false);
                useTodayStyle.setEnabled(false);
                useTodayStyle.setSummary(R.string.pro_version_summary);

                todayStyle.setEnabled(false);
                todayStyle.setSummary(R.string.pro_version_summary);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Paired with onPause, so the service restarts only for changes made while this screen
            // is resumed.
            sp.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            sp.unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Each call returns a new listener object with the same dispatch, which compares the
         * clicked key against the buttons in this order: title, date, today, time, location,
         * description.
         */
        private Preference.OnPreferenceClickListener getOnPrefClickListener() {
            return new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // parent is passed as the last argument to every style-editor starter.
                    Activity parent = getActivity();
                    String key = preference.getKey();

                    // Example: tapping the date button fails this comparison, matches the next one
                    // and reads the date keys; a key matching no button falls through every branch
                    // and only returns false.
                    if (key.equals(titleButton.getKey())) {

                        // The title editor takes six keys: size, color, bold and italic, followed
                        // by use-calendar-color and use-event-color.
                        String sizeKey = getString(R.string.minimized_title_size_key);
                        String colorKey = getString(R.string.minimized_title_color_key);
                        String boldKey = getString(R.string.minimized_title_bold_key);
                        String italicKey = getString(R.string.minimized_title_italic_key);
                        String useCalendarColorKey = getString(R.string.collapsed_event_title_use_calendar_color_key);
                        String useEventColorKey = getString(R.string.collapsed_event_title_use_event_color_key);

                        // Size and color defaults are integer resources and the four flags are
                        // boolean resources, all looked up on every click rather than cached.
                        int sizeDefault = getResources().getInteger(R.integer.minimized_title_default_size);
                        int colorDefault = getResources().getInteger(R.integer.minimized_title_default_color);
                        boolean boldDefault = getResources().getBoolean(R.bool.minimized_title_default_bold);
                        boolean italicDefault = getResources().getBoolean(R.bool.minimized_title_default_italic);
                        boolean useCalendarColorDefault = getResources().getBoolean(R.bool.collapsed_event_title_use_calendar_color_default);
                        boolean useEventColorDefault = getResources().getBoolean(R.bool.collapsed_event_title_use_event_color_default);

                        // Keys and defaults are passed by position, so each default must sit at
                        // the same index as its key; unlike the four branches below, no
                        // use-title-style key or default is passed for the title.
                        EventElementStyle.start(
                                R.string.style_edit_title_title,
                                R.xml.collapsed_events_font_style_title,
                                Constants.ELayout.COLLAPSED, Constants.EElement.EVENT_TITLE,
                                sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey,
                                sizeDefault, colorDefault, boldDefault, italicDefault, useCalendarColorDefault, useEventColorDefault,
                                parent);

                    } else if (key.equals(dateButton.getKey())) {

                        // Date, time, location and description share one shape: the four font
                        // keys, the two color-source keys and a use-title-style key, each paired
                        // with a default, plus their own XML screen and element constant.
                        String sizeKey = getString(R.string.minimized_date_size_key);
                        String colorKey = getString(R.string.minimized_date_color_key);
                        String boldKey = getString(R.string.minimized_date_bold_key);
                        String italicKey = getString(R.string.minimized_date_italic_key);
                        String useCalendarColorKey = getString(R.string.collapsed_event_date_use_calendar_color_key);
                        String useEventColorKey = getString(R.string.collapsed_event_date_use_event_color_key);
                        String useTitleStyleKey = getString(R.string.collapsed_event_date_use_title_style_key);

                        int sizeDefault = getResources().getInteger(R.integer.minimized_date_default_size);
                        int colorDefault = getResources().getInteger(R.integer.minimized_date_default_color);
                        boolean boldDefault = getResources().getBoolean(R.bool.minimized_date_default_bold);
                        boolean italicDefault = getResources().getBoolean(R.bool.minimized_date_default_italic);
                        boolean useCalendarColorDefault = getResources().getBoolean(R.bool.collapsed_event_date_use_calendar_color_default);
                        boolean useEventColorDefault = getResources().getBoolean(R.bool.collapsed_event_date_use_event_color_default);
                        // The use-title-style default is the seventh value, matching the position
                        // of useTitleStyleKey in the key list.
                        boolean useTitleStyleDefault = getResources().getBoolean(R.bool.collapsed_event_date_use_title_style_default);

                        // The order is size, color, bold, italic, calendar color, event color,
                        // title style for the keys and again for the defaults; swapping two
                        // arguments of the same type would still compile but would pair a key with
                        // the wrong default.
                        ExtendedEventElementStyle.start(
                                R.string.style_edit_date_title,
                                R.xml.collapsed_events_font_style_date,
                                Constants.ELayout.COLLAPSED, Constants.EElement.EVENT_DATE,
                                sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, useTitleStyleKey,
                                sizeDefault, colorDefault, boldDefault, italicDefault, useCalendarColorDefault, useEventColorDefault, useTitleStyleDefault,
                                parent);

                    } else if (key.equals(todayStyle.getKey())) {

                        // The today editor takes an apply-to-all key in place of use-title-style
                        // and gets no element constant, only the collapsed layout.
                        String sizeKey = getString(R.string.minimized_todaySpecial_size_key);
                        String colorKey = getString(R.string.minimized_todaySpecial_color_key);
                        String boldKey = getString(R.string.minimized_todaySpecial_bold_key);
                        String italicKey = getString(R.string.minimized_todaySpecial_italic_key);
                        String applyToAllKey = getString(R.string.collapsed_events_font_style_today_style_apply_to_all_key);
                        String useCalendarColorKey = getString(R.string.collapsed_event_today_use_calendar_color_key);
                        String useEventColorKey = getString(R.string.collapsed_event_today_use_event_color_key);

                        int sizeDefault = getResources().getInteger(R.integer.minimized_todaySpecial_default_size);
                        int colorDefault = getResources().getInteger(R.integer.minimized_todaySpecial_default_color);
                        boolean boldDefault = getResources().getBoolean(R.bool.minimized_todaySpecial_default_bold);
                        boolean italicDefault = getResources().getBoolean(R.bool.minimized_todaySpecial_default_italic);
                        // applyToAll sits fifth in the defaults, between italic and the two
                        // color-source flags, mirroring applyToAllKey in the key list.
                        boolean applyToAllDefault = getResources().getBoolean(R.bool.collapsed_events_font_style_today_style_apply_to_all_default);
                        boolean useCalendarColorDefault = getResources().getBoolean(R.bool.collapsed_event_today_use_calendar_color_default);
                        boolean useEventColorDefault = getResources().getBoolean(R.bool.collapsed_event_today_use_event_color_default);

                        // Seven keys and seven defaults in matching positions, with a different
                        // screen title and XML resource from the per-element editors.
                        TodayElementStyle.start(
                                R.string.special_today_style_button_title,
                                R.xml.collapsed_events_font_style_today,
                                Constants.ELayout.COLLAPSED,
                                sizeKey, colorKey, boldKey, italicKey, applyToAllKey, useCalendarColorKey, useEventColorKey,
                                sizeDefault, colorDefault, boldDefault, italicDefault, applyToAllDefault, useCalendarColorDefault, useEventColorDefault,
                                parent);

                    } else if (key.equals(timeButton.getKey())) {

                        // Same shape as the date branch, but with the time keys, the time XML
                        // screen and EVENT_TIME.
                        String sizeKey = getString(R.string.minimized_time_size_key);
                        String colorKey = getString(R.string.minimized_time_color_key);
                        String boldKey = getString(R.string.minimized_time_bold_key);
                        String italicKey = getString(R.string.minimized_time_italic_key);
                        String useCalendarColorKey = getString(R.string.collapsed_event_time_use_calendar_color_key);
                        String useEventColorKey = getString(R.string.collapsed_event_time_use_event_color_key);
                        String useTitleStyleKey = getString(R.string.collapsed_event_time_use_title_style_key);

                        int sizeDefault = getResources().getInteger(R.integer.minimized_time_default_size);
                        int colorDefault = getResources().getInteger(R.integer.minimized_time_default_color);
                        boolean boldDefault = getResources().getBoolean(R.bool.minimized_time_default_bold);
                        boolean italicDefault = getResources().getBoolean(R.bool.minimized_time_default_italic);
                        boolean useCalendarColorDefault = getResources().getBoolean(R.bool.collapsed_event_time_use_calendar_color_default);
                        boolean useEventColorDefault = getResources().getBoolean(R.bool.collapsed_event_time_use_event_color_default);
                        boolean useTitleStyleDefault = getResources().getBoolean(R.bool.collapsed_event_time_use_title_style_default);

                        ExtendedEventElementStyle.start(
                                R.string.style_edit_time_title,
                                R.xml.collapsed_events_font_style_time,
                                Constants.ELayout.COLLAPSED, Constants.EElement.EVENT_TIME,
                                sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, useTitleStyleKey,
                                sizeDefault, colorDefault, boldDefault, italicDefault, useCalendarColorDefault, useEventColorDefault, useTitleStyleDefault,
                                parent);

                    } else if (key.equals(locationButton.getKey())) {

                        // Same shape as the date branch, but with the location keys, the location
                        // XML screen and EVENT_LOCATION.
                        String sizeKey = getString(R.string.minimized_location_size_key);
                        String colorKey = getString(R.string.minimized_location_color_key);
                        String boldKey = getString(R.string.minimized_location_bold_key);
                        String italicKey = getString(R.string.minimized_location_italic_key);
                        String useCalendarColorKey = getString(R.string.collapsed_event_location_use_calendar_color_key);
                        String useEventColorKey = getString(R.string.collapsed_event_location_use_event_color_key);
                        String useTitleStyleKey = getString(R.string.collapsed_event_location_use_title_style_key);

                        int sizeDefault = getResources().getInteger(R.integer.minimized_location_default_size);
                        int colorDefault = getResources().getInteger(R.integer.minimized_location_default_color);
                        boolean boldDefault = getResources().getBoolean(R.bool.minimized_location_default_bold);
                        boolean italicDefault = getResources().getBoolean(R.bool.minimized_location_default_italic);
                        boolean useCalendarColorDefault = getResources().getBoolean(R.bool.collapsed_event_location_use_calendar_color_default);
                        boolean useEventColorDefault = getResources().getBoolean(R.bool.collapsed_event_location_use_event_color_default);
                        boolean useTitleStyleDefault = getResources().getBoolean(R.bool.collapsed_event_location_use_title_style_default);

                        ExtendedEventElementStyle.start(
                                R.string.style_edit_location_title,
                                R.xml.collapsed_events_font_style_location,
                                Constants.ELayout.COLLAPSED, Constants.EElement.EVENT_LOCATION,
                                sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, useTitleStyleKey,
                                sizeDefault, colorDefault, boldDefault, italicDefault, useCalendarColorDefault, useEventColorDefault, useTitleStyleDefault,
                                parent);

                    } else if (key.equals(descriptionButton.getKey())) {

                        // Same shape as the date branch, but with the description keys, the
                        // description XML screen and EVENT_DESCRIPTION.
                        String sizeKey = getString(R.string.minimized_description_size_key);
                        String colorKey = getString(R.string.minimized_description_color_key);
                        String boldKey = getString(R.string.minimized_description_bold_key);
                        String italicKey = getString(R.string.minimized_description_italic_key);
                        String useCalendarColorKey = getString(R.string.collapsed_event_description_use_calendar_color_key);
                        String useEventColorKey = getString(R.string.collapsed_event_description_use_event_color_key);
                        String useTitleStyleKey = getString(R.string.collapsed_event_description_use_title_style_key);

                        int sizeDefault = getResources().getInteger(R.integer.minimized_description_default_size);
                        int colorDefault = getResources().getInteger(R.integer.minimized_description_default_color);
                        boolean boldDefault = getResources().getBoolean(R.bool.minimized_description_default_bold);
                        boolean italicDefault = getResources().getBoolean(R.bool.minimized_description_default_italic);
                        boolean useCalendarColorDefault = getResources().getBoolean(R.bool.collapsed_event_description_use_calendar_color_default);
                        boolean useEventColorDefault = getResources().getBoolean(R.bool.collapsed_event_description_use_event_color_default);
                        boolean useTitleStyleDefault = getResources().getBoolean(R.bool.collapsed_event_description_use_title_style_default);

                        ExtendedEventElementStyle.start(
                                R.string.style_edit_description_title,
                                R.xml.collapsed_events_font_style_description,
                                Constants.ELayout.COLLAPSED, Constants.EElement.EVENT_DESCRIPTION,
                                sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, useTitleStyleKey,
                                sizeDefault, colorDefault, boldDefault, italicDefault, useCalendarColorDefault, useEventColorDefault, useTitleStyleDefault,
                                parent);

                    }
                    // Returning false reports the click as not consumed, so the preference's
                    // default click handling still runs after the editor is started.
                    return false;
                }
            };
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Only the use-today-style key restarts the service from this screen; style values
            // under other keys are not watched by this listener. Calling equals on the stored key
            // means a null key just compares false.
            if (useTodayStyle.getKey().equals(key)) {
                ServiceNotification.startService(getActivity(), key);
            }
        }
    }
}
