/*
 * Hosts a settings screen for the text styles of six task elements in the expanded layout, shown
 * inside an activity whose layout supplies a content frame that onCreate fills with the nested
 * preference fragment. The fragment loads six entries from XML and gives each one a click
 * listener. On a click, the listener reads that element's preference keys and resource defaults
 * and passes them to BaseElementStyle.start for the title, or to TasksElementStyle.start for the
 * other five, which also carry a match-title key and default. While the fragment is resumed it
 * watches the default shared preferences and starts the notification service with each changed
 * key. The preferences handle sits in a static field of the outer class, which the fragment's
 * onCreate sets and onResume and onPause then use, so onCreate must run before either of them.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Expanded;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.Preferences.ElementStyle.BaseElementStyle;
import com.EvdeRix.calendarstatusbase.Preferences.ElementStyle.TasksElementStyle;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

/**
 * Activity shell whose own work is choosing the layout and title and placing the fragment; all
 * style editing happens in the fragment.
 */
public class ExpandedTasksFontStyle extends BaseActivity {
    protected static String TAG = ExpandedTasksFontStyle.class.getName();

    /**
     * Shared by every instance and set only in the fragment's onCreate, so it is null until a
     * fragment has been created; each new fragment overwrites it with the default preferences for
     * its activity.
     */
    private static SharedPreferences sp;



    /**
     * replace removes any fragment already in content_frame, so recreating the activity (e.g.
     * after rotation) swaps in a fresh fragment. commitAllowingStateLoss lets the transaction go
     * through even if the activity's state has already been saved.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new ExpandedEventsStyleFrag()).commitAllowingStateLoss();
    }

    /**
     * The returned layout must contain content_frame, since onCreate places the fragment into that
     * id.
     */
    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_with_fragment_and_toolbar;
    }

    /**
     * Title text comes from the tasks title string resource through the inherited helper.
     */
    @Override
    protected String getActivityTitle() {
        return getUpperCaseTitleFromRes(R.string.string_tasks_title);
    }






    /**
     * Preference list whose entries open per-element style editors instead of holding values
     * themselves. It also relays every preference change to the notification service while it is
     * on screen.
     */
    public static class ExpandedEventsStyleFrag extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener  {
        protected static String TAG = ExpandedEventsStyleFrag.class.getName();

        /**
         * Filled in onCreate by key lookup. The click listener compares keys against these fields,
         * so they must be set before any click arrives.
         */
        protected Preference titleStyle;
        protected Preference dateStyle;
        protected Preference listStyle;
        protected Preference notesStyle;
        protected Preference overdueStyle;
        protected Preference completedStyle;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The XML must be loaded first: without it, every findPreference call below returns
            // null and the listener setup throws.
            addPreferencesFromResource(R.xml.expanded_tasks_font_style);
            // Assigns the outer class's static handle that onResume and onPause rely on.
            ExpandedTasksFontStyle.sp = PreferenceManager.getDefaultSharedPreferences(getActivity());


            titleStyle = findPreference(getString(R.string.expanded_task_title_style_key));
            dateStyle = findPreference(getString(R.string.expanded_task_date_style_key));
            listStyle = findPreference(getString(R.string.expanded_task_list_style_key));
            notesStyle = findPreference(getString(R.string.expanded_task_notes_style_key));
            overdueStyle = findPreference(getString(R.string.expanded_task_overdue_style_key));
            completedStyle = findPreference(getString(R.string.expanded_task_completed_style_key));


            // Each call builds a separate listener, but all six run the same dispatch code and
            // branch on the clicked preference's key, so one listener type serves every entry.
            titleStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            dateStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            listStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            notesStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            overdueStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            completedStyle.setOnPreferenceClickListener(getOnPrefClickListener());

        }


        @Override
        public void onResume() {
            super.onResume();
            // Registration here and removal in onPause are paired, so change events reach this
            // fragment only while it is resumed.
            ExpandedTasksFontStyle.sp.registerOnSharedPreferenceChangeListener(this);
        }
        @Override
        public void onPause() {
            super.onPause();
            ExpandedTasksFontStyle.sp.unregisterOnSharedPreferenceChangeListener(this);
        }
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Fires for any key changed while resumed, including keys written by the style editors
            // this screen opens, and forwards the raw key to the service start call.
            ServiceNotification.startService(getActivity(), key);
        }









        /**
         * Captures the activity when the listener is built, which happens in onCreate, and passes
         * that same reference to every editor start call made later.
         */
        protected Preference.OnPreferenceClickListener getOnPrefClickListener() {
            final Activity activity = getActivity();

            return new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Identifies which of the six entries was clicked; a key matching none of the
                    // fields falls through every branch and only the final return runs.
                    String key = preference.getKey();
                    Resources res = getResources();


                    //  Start a new preference/fragment for each element
                    if (key.equals(titleStyle.getKey())) {

                        // Title branch: four keys (size, colour, bold, italic) and their four
                        // defaults. There is no match-title option here, which is why it goes to
                        // BaseElementStyle rather than TasksElementStyle.
                        String keyPrefixText = getString(R.string.expanded_task_title_size_key);
                        String keyPrefixTextColor = getString(R.string.expanded_task_title_color_key);
                        String keyPrefixBold = getString(R.string.expanded_task_title_bold_key);
                        String keyPrefixItalic = getString(R.string.expanded_task_title_italic_key);
                        int intDefaultSize = res.getInteger(R.integer.expanded_task_title_default_size);
                        int intDefaultColor = res.getInteger(R.integer.expanded_task_title_default_color);
                        boolean boolDefaultBold = res.getBoolean(R.bool.expanded_task_title_default_bold);
                        boolean boolDefaultItalic = res.getBoolean(R.bool.expanded_task_title_default_italic);

                        // Argument order is screen title, screen XML, layout, element, then the
                        // keys, then the defaults in the same order as the keys. Swapping two keys
                        // of the same type would compile but edit the wrong setting.
                        BaseElementStyle.start(R.string.style_edit_title_title, R.xml.expanded_tasks_font_style_title,
                                Constants.ELayout.EXPANDED, Constants.EElement.TASK_TITLE,
                                keyPrefixText, keyPrefixTextColor, keyPrefixBold, keyPrefixItalic, intDefaultSize,
                                intDefaultColor, boolDefaultBold, boolDefaultItalic, activity);


                    }
                    else if (key.equals(dateStyle.getKey())) {

                        // Date branch: the same four keys and defaults as the title branch, plus a
                        // match-title key and its default. This extra pair is what requires
                        // TasksElementStyle.start.
                        String keyPrefixText = getString(R.string.expanded_task_date_size_key);
                        String keyPrefixTextColor = getString(R.string.expanded_task_date_color_key);
                        String keyPrefixBold = getString(R.string.expanded_task_date_bold_key);
                        String keyPrefixItalic = getString(R.string.expanded_task_date_italic_key);
                        String keyPrefixMatchTitle = getString(R.string.expanded_task_date_match_title_key);
                        int intDefaultSize = res.getInteger(R.integer.expanded_task_date_default_size);
                        int intDefaultColor = res.getInteger(R.integer.expanded_task_date_default_color);
                        boolean boolDefaultBold = res.getBoolean(R.bool.expanded_task_date_default_bold);
                        boolean boolDefaultItalic = res.getBoolean(R.bool.expanded_task_date_default_italic);
                        boolean boolDefaultMatchTitle = res.getBoolean(R.bool.expanded_task_date_match_title_default);

                        // Each key sits in the same position as its default: size key with size
                        // default, colour with colour, bold with bold, italic with italic,
                        // match-title with match-title.
                        TasksElementStyle.start(R.string.style_edit_date_title, R.xml.expanded_tasks_font_style_date,
                                Constants.ELayout.EXPANDED, Constants.EElement.TASK_DATE,
                                keyPrefixText, keyPrefixTextColor, keyPrefixBold, keyPrefixItalic, keyPrefixMatchTitle,
                                intDefaultSize, intDefaultColor, boolDefaultBold, boolDefaultItalic, boolDefaultMatchTitle,
                                activity);



                    }
                    else if (key.equals(listStyle.getKey())) {


                        // Same shape as the date branch, using the list element's keys, defaults,
                        // screen XML and TASK_LIST.
                        String keyPrefixText = getString(R.string.expanded_task_list_size_key);
                        String keyPrefixTextColor = getString(R.string.expanded_task_list_color_key);
                        String keyPrefixBold = getString(R.string.expanded_task_list_bold_key);
                        String keyPrefixItalic = getString(R.string.expanded_task_list_italic_key);
                        String keyPrefixMatchTitle = getString(R.string.expanded_task_list_match_title_key);
                        int intDefaultSize = res.getInteger(R.integer.expanded_task_list_default_size);
                        int intDefaultColor = res.getInteger(R.integer.expanded_task_list_default_color);
                        boolean boolDefaultBold = res.getBoolean(R.bool.expanded_task_list_default_bold);
                        boolean boolDefaultItalic = res.getBoolean(R.bool.expanded_task_list_default_italic);
                        boolean boolDefaultMatchTitle = res.getBoolean(R.bool.expanded_task_list_match_title_default);

                        TasksElementStyle.start(R.string.style_edit_task_list_title, R.xml.expanded_tasks_font_style_list,
                                Constants.ELayout.EXPANDED, Constants.EElement.TASK_LIST,
                                keyPrefixText, keyPrefixTextColor, keyPrefixBold, keyPrefixItalic, keyPrefixMatchTitle,
                                intDefaultSize, intDefaultColor, boolDefaultBold, boolDefaultItalic, boolDefaultMatchTitle,
                                activity);


                    }
                    else if (key.equals(notesStyle.getKey())) {


                        // Same shape again for notes; the XML and TASK_NOTES must match the keys
                        // read here, or the editor would show one element while saving to another.
                        String keyPrefixText = getString(R.string.expanded_task_notes_size_key);
                        String keyPrefixTextColor = getString(R.string.expanded_task_notes_color_key);
                        String keyPrefixBold = getString(R.string.expanded_task_notes_bold_key);
                        String keyPrefixItalic = getString(R.string.expanded_task_notes_italic_key);
                        String keyPrefixMatchTitle = getString(R.string.expanded_task_notes_match_title_key);
                        int intDefaultSize = res.getInteger(R.integer.expanded_task_notes_default_size);
                        int intDefaultColor = res.getInteger(R.integer.expanded_task_notes_default_color);
                        boolean boolDefaultBold = res.getBoolean(R.bool.expanded_task_notes_default_bold);
                        boolean boolDefaultItalic = res.getBoolean(R.bool.expanded_task_notes_default_italic);
                        boolean boolDefaultMatchTitle = res.getBoolean(R.bool.expanded_task_notes_match_title_default);

                        TasksElementStyle.start(R.string.style_edit_task_notes_title, R.xml.expanded_tasks_font_style_notes,
                                Constants.ELayout.EXPANDED, Constants.EElement.TASK_NOTES,
                                keyPrefixText, keyPrefixTextColor, keyPrefixBold, keyPrefixItalic, keyPrefixMatchTitle,
                                intDefaultSize, intDefaultColor, boolDefaultBold, boolDefaultItalic, boolDefaultMatchTitle,
                                activity);


                    }
                    else if (key.equals(overdueStyle.getKey())) {


                        // Overdue branch, built like the date branch with overdue keys, defaults,
                        // screen XML and TASK_OVERDUE.
                        String keyPrefixText = getString(R.string.expanded_task_overdue_size_key);
                        String keyPrefixTextColor = getString(R.string.expanded_task_overdue_color_key);
                        String keyPrefixBold = getString(R.string.expanded_task_overdue_bold_key);
                        String keyPrefixItalic = getString(R.string.expanded_task_overdue_italic_key);
                        String keyPrefixMatchTitle = getString(R.string.expanded_task_overdue_match_title_key);
                        int intDefaultSize = res.getInteger(R.integer.expanded_task_overdue_default_size);
                        int intDefaultColor = res.getInteger(R.integer.expanded_task_overdue_default_color);
                        boolean boolDefaultBold = res.getBoolean(R.bool.expanded_task_overdue_default_bold);
                        boolean boolDefaultItalic = res.getBoolean(R.bool.expanded_task_overdue_default_italic);
                        boolean boolDefaultMatchTitle = res.getBoolean(R.bool.expanded_task_overdue_match_title_default);

                        TasksElementStyle.start(R.string.style_edit_task_overdue_title, R.xml.expanded_tasks_font_style_overdue,
                                Constants.ELayout.EXPANDED, Constants.EElement.TASK_OVERDUE,
                                keyPrefixText, keyPrefixTextColor, keyPrefixBold, keyPrefixItalic, keyPrefixMatchTitle,
                                intDefaultSize, intDefaultColor, boolDefaultBold, boolDefaultItalic, boolDefaultMatchTitle,
                                activity);


                    }
                    else if (key.equals(completedStyle.getKey())) {


                        // Completed branch, built like the date branch with completed keys,
                        // defaults, screen XML and TASK_COMPLETED.
                        String keyPrefixText = getString(R.string.expanded_task_completed_size_key);
                        String keyPrefixTextColor = getString(R.string.expanded_task_completed_color_key);
                        String keyPrefixBold = getString(R.string.expanded_task_completed_bold_key);
                        String keyPrefixItalic = getString(R.string.expanded_task_completed_italic_key);
                        String keyPrefixMatchTitle = getString(R.string.expanded_task_completed_match_title_key);
                        int intDefaultSize = res.getInteger(R.integer.expanded_task_completed_default_size);
                        int intDefaultColor = res.getInteger(R.integer.expanded_task_completed_default_color);
                        boolean boolDefaultBold = res.getBoolean(R.bool.expanded_task_completed_default_bold);
                        boolean boolDefaultItalic = res.getBoolean(R.bool.expanded_task_completed_default_italic);
                        boolean boolDefaultMatchTitle = res.getBoolean(R.bool.expanded_task_completed_match_title_default);

                        TasksElementStyle.start(R.string.style_edit_task_completed_title, R.xml.expanded_tasks_font_style_completed,
                                Constants.ELayout.EXPANDED, Constants.EElement.TASK_COMPLETED,
                                keyPrefixText, keyPrefixTextColor, keyPrefixBold, keyPrefixItalic, keyPrefixMatchTitle,
                                intDefaultSize, intDefaultColor, boolDefaultBold, boolDefaultItalic, boolDefaultMatchTitle,
                                activity);


                    }
                    // Returning false reports the click as unhandled to the preference framework,
                    // whichever branch ran.
                    return false;
                }
            };
        }

    }
}
