/*
 * Hosts the font-style settings for each element of a task in the collapsed layout. The activity
 * only places its nested preference fragment in the content frame; the fragment lists six elements
 * (title, date, list, notes, overdue, completed) and, on a click, gathers that element's
 * preference keys and resource defaults and passes them to a style editor. The title goes to
 * BaseElementStyle.start with size, color, bold and italic; the other five go to
 * TasksElementStyle.start, which also takes a match-title key and its default. Every call names
 * the collapsed layout and the matching Constants.EElement value.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Collapsed;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Preferences.ElementStyle.BaseElementStyle;
import com.EvdeRix.calendarstatusbase.Preferences.ElementStyle.TasksElementStyle;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

public class CollapsedTasksFontStyle extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace rather than add means that on re-creation a restored fragment is swapped for a
        // fresh one instead of stacking a second copy; commitAllowingStateLoss lets the commit run
        // even if the activity state was already saved.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new CollapsedEventsStyleFrag())
                .commitAllowingStateLoss();
    }

    @Override
    protected Integer getLayoutResource() {
        // The layout must contain content_frame, which onCreate fills with the fragment.
        return R.layout.activity_with_fragment_and_toolbar;
    }


    @Override
    protected String getActivityTitle() {
        // The title is upper-cased from the tasks string resource through the base class helper.
        return getUpperCaseTitleFromRes(R.string.string_tasks_title);
    }

    /**
     * Declared static so the framework can re-create the fragment through its no-argument
     * constructor without an instance of the outer activity.
     */
    public static class CollapsedEventsStyleFrag extends BasePreferenceFragment {

        /**
         * All six are looked up by key in onCreate and compared by key in the click listener, so
         * each key must exist in collapsed_tasks_font_style, or the setOnPreferenceClickListener
         * calls below throw a NullPointerException.
         */
        Preference titleStyle;
        Preference dateStyle;
        Preference listStyle;
        Preference notesStyle;
        Preference overdueStyle;
        Preference completedStyle;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.collapsed_tasks_font_style);

            titleStyle = findPreference(getString(R.string.collapsed_task_title_style_key));
            dateStyle = findPreference(getString(R.string.collapsed_task_date_style_key));
            listStyle = findPreference(getString(R.string.collapsed_task_list_style_key));
            notesStyle = findPreference(getString(R.string.collapsed_task_notes_style_key));
            overdueStyle = findPreference(getString(R.string.collapsed_task_overdue_style_key));
            completedStyle = findPreference(getString(R.string.collapsed_task_completed_style_key));

            // Each call builds a separate listener object, but every one runs the same key
            // dispatch, so adding an element means adding a field, a lookup, this call and a
            // branch below.
            titleStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            dateStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            listStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            notesStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            overdueStyle.setOnPreferenceClickListener(getOnPrefClickListener());
            completedStyle.setOnPreferenceClickListener(getOnPrefClickListener());
        }

        protected Preference.OnPreferenceClickListener getOnPrefClickListener() {
            // The activity is captured once when the listener is built and handed to each start
            // call as its context, while resources and strings are read again at click time.
            final Activity activity = getActivity();

            return new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // The key decides the branch; a key matching none of the six falls through to
                    // the final return without starting an editor.
                    final String key = preference.getKey();
                    final Resources resources = getResources();

                    // The title has no match-title option, so it uses the base editor with four
                    // keys and four defaults.
                    if (key.equals(titleStyle.getKey())) {
                        final String SIZE_KEY = getString(R.string.collapsed_task_title_size_key);
                        final String COLOR_KEY = getString(R.string.collapsed_task_title_color_key);
                        final String BOLD_KEY = getString(R.string.collapsed_task_title_bold_key);
                        final String ITALIC_KEY = getString(R.string.collapsed_task_title_italic_key);

                        final int SIZE_DEFAULT = resources.getInteger(R.integer.collapsed_task_title_default_size);
                        final int COLOR_DEFAULT = resources.getInteger(R.integer.collapsed_task_title_default_color);
                        final boolean BOLD_DEFAULT = resources.getBoolean(R.bool.collapsed_task_title_default_bold);
                        final boolean ITALIC_DEFAULT = resources.getBoolean(R.bool.collapsed_task_title_default_italic);

                        // Arguments go in a fixed order: heading string, preference XML, layout,
                        // element, then the keys, then the defaults in the same order as the keys,
                        // then the activity; moving a default out of line would pair it with the
                        // wrong key.
                        BaseElementStyle.start(R.string.style_edit_title_title, R.xml.collapsed_tasks_font_style_title,
                                Constants.ELayout.COLLAPSED, Constants.EElement.TASK_TITLE,
                                SIZE_KEY, COLOR_KEY, BOLD_KEY, ITALIC_KEY,
                                SIZE_DEFAULT, COLOR_DEFAULT, BOLD_DEFAULT, ITALIC_DEFAULT,
                                activity);

                    } else if (key.equals(dateStyle.getKey())) {
                        // Date, list, notes, overdue and completed share one pattern, differing
                        // only in resource names, XML and element constant: the four style keys
                        // plus a match-title key, and four defaults plus a match-title default.
                        final String SIZE_KEY = getString(R.string.collapsed_task_date_size_key);
                        final String COLOR_KEY = getString(R.string.collapsed_task_date_color_key);
                        final String BOLD_KEY = getString(R.string.collapsed_task_date_bold_key);
                        final String ITALIC_KEY = getString(R.string.collapsed_task_date_italic_key);
                        final String MATCH_TITLE_KEY = getString(R.string.collapsed_task_date_match_title_key);

                        final int SIZE_DEFAULT = resources.getInteger(R.integer.collapsed_task_date_default_size);
                        final int COLOR_DEFAULT = resources.getInteger(R.integer.collapsed_task_date_default_color);
                        final boolean BOLD_DEFAULT = resources.getBoolean(R.bool.collapsed_task_date_default_bold);
                        final boolean ITALIC_DEFAULT = resources.getBoolean(R.bool.collapsed_task_date_default_italic);
                        final boolean MATCH_TITLE_DEFAULT = resources.getBoolean(R.bool.collapsed_task_date_match_title_default);

                        // TasksElementStyle takes the match-title key right after italic, and its
                        // default right after the italic default, mirroring the base order with
                        // one extra pair.
                        TasksElementStyle.start(R.string.style_edit_date_title, R.xml.collapsed_tasks_font_style_date,
                                Constants.ELayout.COLLAPSED, Constants.EElement.TASK_DATE,
                                SIZE_KEY, COLOR_KEY, BOLD_KEY, ITALIC_KEY, MATCH_TITLE_KEY,
                                SIZE_DEFAULT, COLOR_DEFAULT, BOLD_DEFAULT, ITALIC_DEFAULT, MATCH_TITLE_DEFAULT,
                                activity);

                    } else if (key.equals(listStyle.getKey())) {
                        // Task list branch; same five keys and defaults as the date branch, read
                        // from the list resources and sent as TASK_LIST.
                        final String SIZE_KEY = getString(R.string.collapsed_task_list_size_key);
                        final String COLOR_KEY = getString(R.string.collapsed_task_list_color_key);
                        final String BOLD_KEY = getString(R.string.collapsed_task_list_bold_key);
                        final String ITALIC_KEY = getString(R.string.collapsed_task_list_italic_key);
                        final String MATCH_TITLE_KEY = getString(R.string.collapsed_task_list_match_title_key);

                        final int SIZE_DEFAULT = resources.getInteger(R.integer.collapsed_task_list_default_size);
                        final int COLOR_DEFAULT = resources.getInteger(R.integer.collapsed_task_list_default_color);
                        final boolean BOLD_DEFAULT = resources.getBoolean(R.bool.collapsed_task_list_default_bold);
                        final boolean ITALIC_DEFAULT = resources.getBoolean(R.bool.collapsed_task_list_default_italic);
                        final boolean MATCH_TITLE_DEFAULT = resources.getBoolean(R.bool.collapsed_task_list_match_title_default);

                        TasksElementStyle.start(R.string.style_edit_task_list_title, R.xml.collapsed_tasks_font_style_list,
                                Constants.ELayout.COLLAPSED, Constants.EElement.TASK_LIST,
                                SIZE_KEY, COLOR_KEY, BOLD_KEY, ITALIC_KEY, MATCH_TITLE_KEY,
                                SIZE_DEFAULT, COLOR_DEFAULT, BOLD_DEFAULT, ITALIC_DEFAULT, MATCH_TITLE_DEFAULT,
                                activity);


                    } else if (key.equals(notesStyle.getKey())) {
                        // Notes branch; same shape, with its own XML and the TASK_NOTES element.
                        final String SIZE_KEY = getString(R.string.collapsed_task_notes_size_key);
                        final String COLOR_KEY = getString(R.string.collapsed_task_notes_color_key);
                        final String BOLD_KEY = getString(R.string.collapsed_task_notes_bold_key);
                        final String ITALIC_KEY = getString(R.string.collapsed_task_notes_italic_key);
                        final String MATCH_TITLE_KEY = getString(R.string.collapsed_task_notes_match_title_key);

                        final int SIZE_DEFAULT = resources.getInteger(R.integer.collapsed_task_notes_default_size);
                        final int COLOR_DEFAULT = resources.getInteger(R.integer.collapsed_task_notes_default_color);
                        final boolean BOLD_DEFAULT = resources.getBoolean(R.bool.collapsed_task_notes_default_bold);
                        final boolean ITALIC_DEFAULT = resources.getBoolean(R.bool.collapsed_task_notes_default_italic);
                        final boolean MATCH_TITLE_DEFAULT = resources.getBoolean(R.bool.collapsed_task_notes_match_title_default);

                        TasksElementStyle.start(R.string.style_edit_task_notes_title, R.xml.collapsed_tasks_font_style_notes,
                                Constants.ELayout.COLLAPSED, Constants.EElement.TASK_NOTES,
                                SIZE_KEY, COLOR_KEY, BOLD_KEY, ITALIC_KEY, MATCH_TITLE_KEY,
                                SIZE_DEFAULT, COLOR_DEFAULT, BOLD_DEFAULT, ITALIC_DEFAULT, MATCH_TITLE_DEFAULT,
                                activity);


                    } else if (key.equals(overdueStyle.getKey())) {
                        // Overdue branch; same shape, with its own XML and the TASK_OVERDUE
                        // element.
                        final String SIZE_KEY = getString(R.string.collapsed_task_overdue_size_key);
                        final String COLOR_KEY = getString(R.string.collapsed_task_overdue_color_key);
                        final String BOLD_KEY = getString(R.string.collapsed_task_overdue_bold_key);
                        final String ITALIC_KEY = getString(R.string.collapsed_task_overdue_italic_key);
                        final String MATCH_TITLE_KEY = getString(R.string.collapsed_task_overdue_match_title_key);

                        final int SIZE_DEFAULT = resources.getInteger(R.integer.collapsed_task_overdue_default_size);
                        final int COLOR_DEFAULT = resources.getInteger(R.integer.collapsed_task_overdue_default_color);
                        final boolean BOLD_DEFAULT = resources.getBoolean(R.bool.collapsed_task_overdue_default_bold);
                        final boolean ITALIC_DEFAULT = resources.getBoolean(R.bool.collapsed_task_overdue_default_italic);
                        final boolean MATCH_TITLE_DEFAULT = resources.getBoolean(R.bool.collapsed_task_overdue_match_title_default);

                        TasksElementStyle.start(R.string.style_edit_task_overdue_title, R.xml.collapsed_tasks_font_style_overdue,
                                Constants.ELayout.COLLAPSED, Constants.EElement.TASK_OVERDUE,
                                SIZE_KEY, COLOR_KEY, BOLD_KEY, ITALIC_KEY, MATCH_TITLE_KEY,
                                SIZE_DEFAULT, COLOR_DEFAULT, BOLD_DEFAULT, ITALIC_DEFAULT, MATCH_TITLE_DEFAULT,
                                activity);

                    } else if (key.equals(completedStyle.getKey())) {
                        // Completed branch; same shape, with its own XML and the TASK_COMPLETED
                        // element.
                        final String SIZE_KEY = getString(R.string.collapsed_task_completed_size_key);
                        final String COLOR_KEY = getString(R.string.collapsed_task_completed_color_key);
                        final String BOLD_KEY = getString(R.string.collapsed_task_completed_bold_key);
                        final String ITALIC_KEY = getString(R.string.collapsed_task_completed_italic_key);
                        final String MATCH_TITLE_KEY = getString(R.string.collapsed_task_completed_match_title_key);

                        final int SIZE_DEFAULT = resources.getInteger(R.integer.collapsed_task_completed_default_size);
                        final int COLOR_DEFAULT = resources.getInteger(R.integer.collapsed_task_completed_default_color);
                        final boolean BOLD_DEFAULT = resources.getBoolean(R.bool.collapsed_task_completed_default_bold);
                        final boolean ITALIC_DEFAULT = resources.getBoolean(R.bool.collapsed_task_completed_default_italic);
                        final boolean MATCH_TITLE_DEFAULT = resources.getBoolean(R.bool.collapsed_task_completed_match_title_default);

                        TasksElementStyle.start(R.string.style_edit_task_completed_title, R.xml.collapsed_tasks_font_style_completed,
                                Constants.ELayout.COLLAPSED, Constants.EElement.TASK_COMPLETED,
                                SIZE_KEY, COLOR_KEY, BOLD_KEY, ITALIC_KEY, MATCH_TITLE_KEY,
                                SIZE_DEFAULT, COLOR_DEFAULT, BOLD_DEFAULT, ITALIC_DEFAULT, MATCH_TITLE_DEFAULT,
                                activity);
                    }
                    // Returning false reports the click as unhandled, so the framework's default
                    // preference handling still runs after the editor is started.
                    return false;
                }
            };
        }

    }
}
