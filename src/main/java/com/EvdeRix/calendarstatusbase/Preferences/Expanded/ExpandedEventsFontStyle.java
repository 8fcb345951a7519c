/*
 * Builds the settings screen for the font style of each event element in the expanded layout. An
 * activity places a nested preference fragment into its content frame, and that fragment does the
 * work. The fragment loads its preferences from XML and looks up one preference per element by
 * resource key. It attaches click listeners that collect the stored-value keys and resource
 * defaults for the clicked element and pass them to one of three style editors. A static
 * SharedPreferences handle is set in the fragment's onCreate, and onResume and onPause use it to
 * register and unregister the fragment, so every change made while the screen is in front is
 * forwarded with its key to the notification service.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Expanded;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

/**
 * Hosts one ExpandedEventsStyleFrag and supplies a layout resource and a title to the base class
 * through the two overrides below.
 */
public class ExpandedEventsFontStyle extends BaseActivity {

    /**
     * Holds the app's default preferences in a static field so the static nested fragment can
     * reach it. It stays null until a fragment's onCreate has run, and onResume and onPause depend
     * on that order, which the fragment lifecycle provides. Each fragment instance overwrites it
     * with the default preferences of its own activity.
     */
    private static SharedPreferences sp;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The base onCreate runs first, then the fragment is put into content_frame, which must
        // exist in the current content view. Because replace runs on every onCreate, a recreated
        // activity swaps any restored fragment for a fresh one. commitAllowingStateLoss lets the
        // commit proceed even after state was saved, at the cost that the transaction may not be
        // restored.
        super.onCreate(savedInstanceState);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new ExpandedEventsStyleFrag()).commitAllowingStateLoss();
    }


    /**
     * Hands the base class the layout resource used for this activity.
     */
    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_with_fragment_and_toolbar;
    }


    /**
     * The screen title comes from a string resource and is upper-cased by the base class helper.
     */
    @Override
    protected String getActivityTitle() {
        return getUpperCaseTitleFromRes(R.string.string_events_title);
    }

    /**
     * Declared as a public static nested class so the framework can recreate it without an
     * enclosing activity instance. It receives preference changes only between onResume and
     * onPause.
     */
    public static class ExpandedEventsStyleFrag extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Preference references are filled by key lookup in onCreate and may be null if the XML
         * lacks that key, which is why onCreate checks each one before use. The click listener
         * compares the clicked key with their keys to decide which editor to open.
         */
        CheckBoxPreference specialTodayCheckBox;
        Preference todayStyleButton;
        Preference titleButton;
        Preference dateButton;
        Preference timeButton;
        Preference locationButton;
        Preference descriptionButton;


        /**
         * Runs in three phases: load the XML, look up each preference, then wire listeners or
         * disable the today options depending on the build flag.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must be loaded before findPreference is called, because every lookup below
            // searches the hierarchy created here.
            addPreferencesFromResource(R.xml.expanded_events_font_style);
            // Fills the static handle before onResume can register on it, so registration always
            // finds a value set for this activity.
            sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // ##### init preferences #####

            final String specialTodayCheckBoxKey = getString(R.string.expanded_events_font_style_use_today_style_key);
            // The cast requires the preference under this key to be a CheckBoxPreference,
            // otherwise it throws ClassCastException. A missing preference yields null instead,
            // and the code below tolerates that.
            specialTodayCheckBox = (CheckBoxPreference) findPreference(specialTodayCheckBoxKey);

            final String todayButtonKey = getString(R.string.expanded_events_font_style_today_style_button_key);
            todayStyleButton = findPreference(todayButtonKey);

            final String titleButtonKey = getString(R.string.expanded_events_font_style_title_button_key);
            titleButton = findPreference(titleButtonKey);

            final String dateButtonKey = getString(R.string.expanded_events_font_style_date_button_key);
            dateButton = findPreference(dateButtonKey);

            final String timeButtonKey = getString(R.string.expanded_events_font_style_time_button_key);
            timeButton = findPreference(timeButtonKey);

            final String locationButtonKey = getString(R.string.expanded_events_font_style_location_button_key);
            locationButton = findPreference(locationButtonKey);

            final String descriptionButtonKey = getString(R.string.expanded_events_font_style_description_button_key);
            descriptionButton = findPreference(descriptionButtonKey);


            // ##### set Preferences #####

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

            // Pro builds give the today style button a listener. Other builds leave it without
            // one, so the today branch of the click listener can only run in pro builds, and they
            // disable both today-related preferences and show the pro summary on them.
            if (getResources().getBoolean(R.bool.is_pro_version)) {
                if (todayStyleButton != null)
                    todayStyleButton.setOnPreferenceClickListener(getOnPrefClickListener());
            } else {
                if (specialTodayCheckBox != null) {
                    // setChecked also stores false under the checkbox key when the preference
                    // persists. The change listener is only registered in onResume, so this write
                    // is not forwarded to the notification service from here.
                    specialTodayCheckBox.setChecked(false);
                    specialTodayCheckBox.setEnabled(false);
                    specialTodayCheckBox.setSummary(R.string.pro_version_summary);
                }
                if (todayStyleButton != null) {
                    todayStyleButton.setEnabled(false);
                    todayStyleButton.setSummary(R.string.pro_version_summary);
                }
            }
        }


        /**
         * Registration is added on every resume and removed on every pause, so the listener is
         * held only while the fragment is in the foreground.
         */
        @Override
        public void onResume() {
            super.onResume();
            sp.registerOnSharedPreferenceChangeListener(this);
        }


        /**
         * Unregistering in onPause balances the registration in onResume, so the paired calls must
         * stay in these two callbacks.
         */
        @Override
        public void onPause() {
            super.onPause();
            sp.unregisterOnSharedPreferenceChangeListener(this);
        }


        /**
         * Builds a new listener object on each call, so every button gets its own instance, but
         * all of them share the same key dispatch. Each branch reads the stored-value keys and
         * default values for one element from resources. It passes them to a style editor with all
         * keys first and the defaults afterwards in the same order. Most arguments share a type,
         * so the positional order must match the editor's parameter list exactly.
         */
        private Preference.OnPreferenceClickListener getOnPrefClickListener() {
            return new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // The host activity is handed to whichever editor is started, always as the
                    // last argument.
                    final Activity activity = getActivity();
                    // The clicked key is compared with the buttons' keys in a fixed order: title,
                    // date, today, time, location, description. The first match picks the branch,
                    // and a key that matches none starts nothing.
                    final String key = preference.getKey();
                    // Every default below comes from an integer or boolean resource, so a default
                    // is changed in resources rather than in this code.
                    final Resources res = getResources();

                    // ##### which button was pressed? #####

                    if (key.equals(titleButton.getKey())) {
                        // ##### title button was pressed #####

                        // int
                        final String EVENT_TITLE_SIZE = getString(R.string.maximized_title_size_key);
                        // int
                        final String EVENT_TITLE_COLOR = getString(R.string.maximized_title_color_key);
                        // boolean
                        final String EVENT_TITLE_BOLD = getString(R.string.maximized_title_bold_key);
                        // boolean
                        final String EVENT_TITLE_ITALIC = getString(R.string.maximized_title_italic_key);
                        // boolean
                        final String EVENT_TITLE_USE_CALENDAR_COLOR = getString(R.string.expanded_event_title_use_calendar_color_key);
                        // boolean
                        final String EVENT_TITLE_USE_EVENT_COLOR = getString(R.string.expanded_event_title_use_event_color_key);

                        // int
                        final int EVENT_TITLE_SIZE_DEFAULT = res.getInteger(R.integer.maximized_title_default_size);
                        // int
                        final int EVENT_TITLE_COLOR_DEFAULT = res.getInteger(R.integer.maximized_title_default_color);
                        // boolean
                        final boolean EVENT_TITLE_BOLD_DEFAULT = res.getBoolean(R.bool.maximized_title_default_bold);
                        // boolean
                        final boolean EVENT_TITLE_ITALIC_DEFAULT = res.getBoolean(R.bool.maximized_title_default_italic);
                        // boolean
                        final boolean EVENT_TITLE_USE_CALENDAR_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_title_use_calendar_color_default);
                        // boolean
                        final boolean EVENT_TITLE_USE_EVENT_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_title_use_event_color_default);

                        // The title uses the basic editor, which takes six keys (size, color,
                        // bold, italic, use calendar color, use event color) followed by their six
                        // defaults. These come after the screen title string, the editor's XML,
                        // and the EXPANDED layout and EVENT_TITLE element constants.
                        EventElementStyle.start(R.string.style_edit_title_title, R.xml.expanded_events_font_style_title,
                                Constants.ELayout.EXPANDED, Constants.EElement.EVENT_TITLE, EVENT_TITLE_SIZE,
                                EVENT_TITLE_COLOR, EVENT_TITLE_BOLD, EVENT_TITLE_ITALIC, EVENT_TITLE_USE_CALENDAR_COLOR,
                                EVENT_TITLE_USE_EVENT_COLOR, EVENT_TITLE_SIZE_DEFAULT, EVENT_TITLE_COLOR_DEFAULT,
                                EVENT_TITLE_BOLD_DEFAULT, EVENT_TITLE_ITALIC_DEFAULT, EVENT_TITLE_USE_CALENDAR_COLOR_DEFAULT,
                                EVENT_TITLE_USE_EVENT_COLOR_DEFAULT, activity);

                    } else if (key.equals(dateButton.getKey())) {
                        // ##### date button was pressed #####

                        // int
                        final String EVENT_DATE_SIZE = getString(R.string.maximized_date_size_key);
                        // int
                        final String EVENT_DATE_COLOR = getString(R.string.maximized_date_color_key);
                        // boolean
                        final String EVENT_DATE_BOLD = getString(R.string.maximized_date_bold_key);
                        // boolean
                        final String EVENT_DATE_ITALIC = getString(R.string.maximized_date_italic_key);
                        // boolean
                        final String EVENT_DATE_USE_CALENDAR_COLOR = getString(R.string.expanded_event_date_use_calendar_color_key);
                        // boolean
                        final String EVENT_DATE_USE_EVENT_COLOR = getString(R.string.expanded_event_date_use_event_color_key);
                        // boolean
                        final String EVENT_DATE_USE_TITLE_STYLE = getString(R.string.expanded_event_date_use_title_style_key);

                        // int
                        final int EVENT_DATE_SIZE_DEFAULT = res.getInteger(R.integer.maximized_date_default_size);
                        // int
                        final int EVENT_DATE_COLOR_DEFAULT = res.getInteger(R.integer.maximized_date_default_color);
                        // boolean
                        final boolean EVENT_DATE_BOLD_DEFAULT = res.getBoolean(R.bool.maximized_date_default_bold);
                        // boolean
                        final boolean EVENT_DATE_ITALIC_DEFAULT = res.getBoolean(R.bool.maximized_date_default_italic);
                        // boolean
                        final boolean EVENT_DATE_USE_CALENDAR_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_date_use_calendar_color_default);
                        // boolean
                        final boolean EVENT_DATE_USE_EVENT_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_date_use_event_color_default);
                        // boolean
                        final boolean EVENT_DATE_USE_TITLE_STYLE_DEFAULT = res.getBoolean(R.bool.expanded_event_date_use_title_style_default);

                        // Date, time, location and description use the extended editor, which adds
                        // one key and one default for following the title style. For the date this
                        // gives seven keys and seven defaults in the order size, color, bold,
                        // italic, calendar color, event color, title style.
                        ExtendedEventElementStyle.start(R.string.style_edit_date_title, R.xml.expanded_events_font_style_date,
                                Constants.ELayout.EXPANDED, Constants.EElement.EVENT_DATE, EVENT_DATE_SIZE, EVENT_DATE_COLOR, EVENT_DATE_BOLD,
                                EVENT_DATE_ITALIC, EVENT_DATE_USE_CALENDAR_COLOR, EVENT_DATE_USE_EVENT_COLOR, EVENT_DATE_USE_TITLE_STYLE,
                                EVENT_DATE_SIZE_DEFAULT, EVENT_DATE_COLOR_DEFAULT, EVENT_DATE_BOLD_DEFAULT, EVENT_DATE_ITALIC_DEFAULT,
                                EVENT_DATE_USE_CALENDAR_COLOR_DEFAULT, EVENT_DATE_USE_EVENT_COLOR_DEFAULT, EVENT_DATE_USE_TITLE_STYLE_DEFAULT,
                                activity);

                    } else if (key.equals(todayStyleButton.getKey())) {
                        // #####  todayStyleButton button was pressed #####

                        // int
                        final String EVENT_TODAY_SIZE = getString(R.string.maximized_todaySpecial_size_key);
                        // int
                        final String EVENT_TODAY_COLOR = getString(R.string.maximized_todaySpecial_color_key);
                        // boolean
                        final String EVENT_TODAY_BOLD = getString(R.string.maximized_todaySpecial_bold_key);
                        // boolean
                        final String EVENT_TODAY_ITALIC = getString(R.string.maximized_todaySpecial_italic_key);
                        // boolean
                        final String SPECIAL_TODAY_APPLY_TO_ALL = getString(R.string.expanded_events_font_style_today_style_apply_to_all_key);
                        // boolean
                        final String EVENT_TODAY_USE_CALENDAR_COLOR = getString(R.string.expanded_event_today_use_calendar_color_key);
                        // boolean
                        final String EVENT_TODAY_USE_EVENT_COLOR = getString(R.string.expanded_event_today_use_event_color_key);

                        // int
                        final int EVENT_TODAY_SIZE_DEFAULT = res.getInteger(R.integer.maximized_todaySpecial_default_size);
                        // int
                        final int EVENT_TODAY_COLOR_DEFAULT = res.getInteger(R.integer.maximized_todaySpecial_default_color);
                        // boolean
                        final boolean EVENT_TODAY_BOLD_DEFAULT = res.getBoolean(R.bool.maximized_todaySpecial_default_bold);
                        // boolean
                        final boolean EVENT_TODAY_ITALIC_DEFAULT = res.getBoolean(R.bool.maximized_todaySpecial_default_italic);
                        // boolean
                        final boolean SPECIAL_TODAY_APPLY_TO_ALL_DEFAULT = res.getBoolean(R.bool.expanded_events_font_style_today_style_apply_to_all_default);
                        // boolean
                        final boolean EVENT_TODAY_USE_CALENDAR_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_today_use_calendar_color_default);
                        // boolean
                        final boolean EVENT_TODAY_USE_EVENT_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_today_use_event_color_default);

                        // The today style has its own editor, which takes no element constant. In
                        // place of the title-style flag it takes an apply-to-all key and default,
                        // placed between italic and the two color flags.
                        TodayElementStyle.start(R.string.special_today_style_button_title, R.xml.expanded_events_font_style_today,
                                Constants.ELayout.EXPANDED, EVENT_TODAY_SIZE, EVENT_TODAY_COLOR, EVENT_TODAY_BOLD, EVENT_TODAY_ITALIC,
                                SPECIAL_TODAY_APPLY_TO_ALL, EVENT_TODAY_USE_CALENDAR_COLOR, EVENT_TODAY_USE_EVENT_COLOR, EVENT_TODAY_SIZE_DEFAULT,
                                EVENT_TODAY_COLOR_DEFAULT, EVENT_TODAY_BOLD_DEFAULT, EVENT_TODAY_ITALIC_DEFAULT, SPECIAL_TODAY_APPLY_TO_ALL_DEFAULT,
                                EVENT_TODAY_USE_CALENDAR_COLOR_DEFAULT, EVENT_TODAY_USE_EVENT_COLOR_DEFAULT, activity);

                    } else if (key.equals(timeButton.getKey())) {
                        // #####  time button was pressed #####

                        // int
                        final String EVENT_TIME_SIZE = getString(R.string.maximized_time_size_key);
                        // int
                        final String EVENT_TIME_COLOR = getString(R.string.maximized_time_color_key);
                        // boolean
                        final String EVENT_TIME_BOLD = getString(R.string.maximized_time_bold_key);
                        // boolean
                        final String EVENT_TIME_ITALIC = getString(R.string.maximized_time_italic_key);
                        // boolean
                        final String EVENT_TIME_USE_CALENDAR_COLOR = getString(R.string.expanded_event_time_use_calendar_color_key);
                        // boolean
                        final String EVENT_TIME_USE_EVENT_COLOR = getString(R.string.expanded_event_time_use_event_color_key);
                        // boolean
                        final String EVENT_TIME_USE_TITLE_STYLE = getString(R.string.expanded_event_time_use_title_style_key);

                        // int
                        final int EVENT_TIME_SIZE_DEFAULT = res.getInteger(R.integer.maximized_time_default_size);
                        // int
                        final int EVENT_TIME_COLOR_DEFAULT = res.getInteger(R.integer.maximized_time_default_color);
                        // boolean
                        final boolean EVENT_TIME_BOLD_DEFAULT = res.getBoolean(R.bool.maximized_time_default_bold);
                        // boolean
                        final boolean EVENT_TIME_ITALIC_DEFAULT = res.getBoolean(R.bool.maximized_time_default_italic);
                        // boolean
                        final boolean EVENT_TIME_USE_CALENDAR_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_time_use_calendar_color_default);
                        // boolean
                        final boolean EVENT_TIME_USE_EVENT_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_time_use_event_color_default);
                        // boolean
                        final boolean EVENT_TIME_USE_TITLE_STYLE_DEFAULT = res.getBoolean(R.bool.expanded_event_time_use_title_style_default);

                        // Same call shape as the date branch, using the time keys, time defaults,
                        // the time XML and EVENT_TIME.
                        ExtendedEventElementStyle.start(R.string.style_edit_time_title, R.xml.expanded_events_font_style_time,
                                Constants.ELayout.EXPANDED, Constants.EElement.EVENT_TIME, EVENT_TIME_SIZE, EVENT_TIME_COLOR, EVENT_TIME_BOLD,
                                EVENT_TIME_ITALIC, EVENT_TIME_USE_CALENDAR_COLOR, EVENT_TIME_USE_EVENT_COLOR, EVENT_TIME_USE_TITLE_STYLE,
                                EVENT_TIME_SIZE_DEFAULT, EVENT_TIME_COLOR_DEFAULT, EVENT_TIME_BOLD_DEFAULT, EVENT_TIME_ITALIC_DEFAULT,
                                EVENT_TIME_USE_CALENDAR_COLOR_DEFAULT, EVENT_TIME_USE_EVENT_COLOR_DEFAULT, EVENT_TIME_USE_TITLE_STYLE_DEFAULT,
                                activity);

                    } else if (key.equals(locationButton.getKey())) {
                        // #####  location button was pressed #####

                        // int
                        final String EVENT_LOCATION_SIZE = getString(R.string.maximized_location_size_key);
                        // int
                        final String EVENT_LOCATION_COLOR = getString(R.string.maximized_location_color_key);
                        // boolean
                        final String EVENT_LOCATION_BOLD = getString(R.string.maximized_location_bold_key);
                        // boolean
                        final String EVENT_LOCATION_ITALIC = getString(R.string.maximized_location_italic_key);
                        // boolean
                        final String EVENT_LOCATION_USE_CALENDAR_COLOR = getString(R.string.expanded_event_location_use_calendar_color_key);
                        // boolean
                        final String EVENT_LOCATION_USE_EVENT_COLOR = getString(R.string.expanded_event_location_use_event_color_key);
                        // boolean
                        final String EVENT_LOCATION_USE_TITLE_STYLE = getString(R.string.expanded_event_location_use_title_style_key);

                        // int
                        final int EVENT_LOCATION_SIZE_DEFAULT = res.getInteger(R.integer.maximized_location_default_size);
                        // int
                        final int EVENT_LOCATION_COLOR_DEFAULT = res.getInteger(R.integer.maximized_location_default_color);
                        // boolean
                        final boolean EVENT_LOCATION_BOLD_DEFAULT = res.getBoolean(R.bool.maximized_location_default_bold);
                        // boolean
                        final boolean EVENT_LOCATION_ITALIC_DEFAULT = res.getBoolean(R.bool.maximized_location_default_italic);
                        // boolean
                        final boolean EVENT_LOCATION_USE_CALENDAR_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_location_use_calendar_color_default);
                        // boolean
                        final boolean EVENT_LOCATION_USE_EVENT_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_location_use_event_color_default);
                        // boolean
                        final boolean EVENT_LOCATION_USE_TITLE_STYLE_DEFAULT = res.getBoolean(R.bool.expanded_event_location_use_title_style_default);

                        // Same call shape as the date branch for the location element, and its
                        // keys and defaults must stay aligned position by position.
                        ExtendedEventElementStyle.start(R.string.style_edit_location_title, R.xml.expanded_events_font_style_location,
                                Constants.ELayout.EXPANDED, Constants.EElement.EVENT_LOCATION, EVENT_LOCATION_SIZE, EVENT_LOCATION_COLOR,
                                EVENT_LOCATION_BOLD, EVENT_LOCATION_ITALIC, EVENT_LOCATION_USE_CALENDAR_COLOR, EVENT_LOCATION_USE_EVENT_COLOR,
                                EVENT_LOCATION_USE_TITLE_STYLE,EVENT_LOCATION_SIZE_DEFAULT, EVENT_LOCATION_COLOR_DEFAULT,
                                EVENT_LOCATION_BOLD_DEFAULT, EVENT_LOCATION_ITALIC_DEFAULT, EVENT_LOCATION_USE_CALENDAR_COLOR_DEFAULT,
                                EVENT_LOCATION_USE_EVENT_COLOR_DEFAULT, EVENT_LOCATION_USE_TITLE_STYLE_DEFAULT, activity);

                    } else if (key.equals(descriptionButton.getKey())) {
                        // #####  descriptionButton button was pressed #####

                        // int
                        final String EVENT_DESCRIPTION_SIZE = getString(R.string.maximized_description_size_key);
                        // int
                        final String EVENT_DESCRIPTION_COLOR = getString(R.string.maximized_description_color_key);
                        // boolean
                        final String EVENT_DESCRIPTION_BOLD = getString(R.string.maximized_description_bold_key);
                        // boolean
                        final String EVENT_DESCRIPTION_ITALIC = getString(R.string.maximized_description_italic_key);
                        // boolean
                        final String EVENT_DESCRIPTION_USE_CALENDAR_COLOR = getString(R.string.expanded_event_description_use_calendar_color_key);
                        // boolean
                        final String EVENT_DESCRIPTION_USE_EVENT_COLOR = getString(R.string.expanded_event_description_use_event_color_key);
                        // boolean
                        final String EVENT_DESCRIPTION_USE_TITLE_STYLE = getString(R.string.expanded_event_description_use_title_style_key);

                        // int
                        final int EVENT_DESCRIPTION_SIZE_DEFAULT = res.getInteger(R.integer.maximized_description_default_size);
                        // int
                        final int EVENT_DESCRIPTION_COLOR_DEFAULT = res.getInteger(R.integer.maximized_description_default_color);
                        // boolean
                        final boolean EVENT_DESCRIPTION_BOLD_DEFAULT = res.getBoolean(R.bool.maximized_description_default_bold);
                        // boolean
                        final boolean EVENT_DESCRIPTION_ITALIC_DEFAULT = res.getBoolean(R.bool.maximized_description_default_italic);
                        // boolean
                        final boolean EVENT_DESCRIPTION_USE_CALENDAR_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_description_use_calendar_color_default);
                        // boolean
                        final boolean EVENT_DESCRIPTION_USE_EVENT_COLOR_DEFAULT = res.getBoolean(R.bool.expanded_event_description_use_event_color_default);
                        // boolean
                        final boolean EVENT_DESCRIPTION_USE_TITLE_STYLE_DEFAULT = res.getBoolean(R.bool.expanded_event_description_use_title_style_default);

                        // Same call shape again for the description element, which is the last key
                        // the dispatch checks.
                        ExtendedEventElementStyle.start(R.string.style_edit_description_title, R.xml.expanded_events_font_style_description,
                                Constants.ELayout.EXPANDED, Constants.EElement.EVENT_DESCRIPTION, EVENT_DESCRIPTION_SIZE, EVENT_DESCRIPTION_COLOR,
                                EVENT_DESCRIPTION_BOLD, EVENT_DESCRIPTION_ITALIC, EVENT_DESCRIPTION_USE_CALENDAR_COLOR, EVENT_DESCRIPTION_USE_EVENT_COLOR,
                                EVENT_DESCRIPTION_USE_TITLE_STYLE, EVENT_DESCRIPTION_SIZE_DEFAULT, EVENT_DESCRIPTION_COLOR_DEFAULT,
                                EVENT_DESCRIPTION_BOLD_DEFAULT, EVENT_DESCRIPTION_ITALIC_DEFAULT, EVENT_DESCRIPTION_USE_CALENDAR_COLOR_DEFAULT,
                                EVENT_DESCRIPTION_USE_EVENT_COLOR_DEFAULT, EVENT_DESCRIPTION_USE_TITLE_STYLE_DEFAULT, activity);
                    }
                    // Returning false reports the click as not handled, so the preference's
                    // default click handling still runs after the editor call.
                    return false;
                }
            };
        }


        /**
         * Called for any key changed in the default preferences while the fragment is subscribed,
         * including keys this screen did not write.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Forwards the changed key, together with the current activity, to the notification
            // service.
            ServiceNotification.startService(getActivity(), key);
        }
    }

}
