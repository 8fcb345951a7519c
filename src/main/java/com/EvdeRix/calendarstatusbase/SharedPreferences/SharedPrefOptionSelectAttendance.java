/*
 * Shows a multi-choice dialog of attendance statuses whose chosen values are kept together in one
 * string preference, separated by "|". onCreateDialog reads the saved string, splits it, maps the
 * tokens to indices of the values array to preselect rows, and on OK compares the new selection
 * with those indices. Only when they differ does it join the chosen values with "|", commit them,
 * and call onAttendanceToShowChanged on each static listener. The entries array supplies the row
 * titles and the values array the stored strings, matched by index. join, contains and split are
 * helpers that share the same separator.
 */
package com.EvdeRix.calendarstatusbase.SharedPreferences;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Pattern;

public class SharedPrefOptionSelectAttendance extends BaseDialogFragment
{
   protected static final String TAG = SharedPrefOptionSelectAttendance.class.getName();


    /**
     * Static and shared by every instance; add and remove keep it free of duplicates.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();

    public SharedPrefOptionSelectAttendance()
    {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final String attendanceKey = getString(R.string.shared_options_attendance_status_to_show_key);
        String attendanceDefault = getString(R.string.shared_options_attendance_status_to_show_default);
        // The default string is returned when the key has never been saved.
        String attendanceInPref = sp.getString(attendanceKey, attendanceDefault);

        // get data
        String[] attendanceTitles = getResources().getStringArray(R.array.shared_options_attendance_status_to_show_entries);
        // Position i in this array is the value stored for the title at position i of the entries
        // array.
        final String[] attendanceValues = getResources().getStringArray(R.array.shared_options_attendance_status_to_show_values);

        // build data for the dialog
            // get pref selection indexes
            String[] prefSelectedAttendance = split(attendanceInPref);

            // Sized for every saved token; slots for tokens that never match stay null and are
            // trimmed below.
            final Integer[] prefSelections = new Integer[prefSelectedAttendance.length];
            int index = 0;
            // A single pass over the values that moves to the next saved token only when the
            // current one matches. Example: saved "a|c" with values [a, b, c] gives a at i=0, no
            // match at i=1, c at i=2, so [0, 2]. Tokens are therefore found only when they appear
            // in the same order as the values array.
            for (int i = 0; i < attendanceValues.length; i++)
            {
                // Stops once every saved token has matched, which also keeps index inside
                // prefSelections.
                if (index >= prefSelections.length)
                    break;

                if (prefSelectedAttendance[index].equals(attendanceValues[i]))
                {
                    prefSelections[index] = i;
                    index++;
                }
            }
            // Keeps only the matched slots; if one of three tokens matched, the result has length
            // 1.
            final Integer[] matchedSelections = Arrays.copyOf(prefSelections, index);

        return new MaterialDialog.Builder(getActivity()).title(getUpperCaseTitleFromRes(R.string.shared_options_attendance_status_to_show_title))
                .titleColorRes(R.color.primary_dark)

                .items(attendanceTitles)
                .positiveText(R.string.button_OK)

                .itemsCallbackMultiChoice(matchedSelections, new MaterialDialog.ListCallbackMulti()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text)
                    {
                        boolean isChanged = true;
                        // The compare is by position, so the same items in a different order count
                        // as a change.
                        isChanged = areListsEqual(which, matchedSelections) ? false : true;

                        if (isChanged)
                        {
                            // get selected indices
                            ArrayList<String> enabledAttendance = new ArrayList<String>();
                            // which holds the indices of the checked rows, each of which is used
                            // to look up its stored value.
                            for (Integer selection : which)
                            {
                                enabledAttendance.add(attendanceValues[selection]);
                            }

                            // generate new result - descriptive selection
                            String newValue = join(enabledAttendance, "|");
                            SharedPreferences.Editor editor = sp.edit();

                            // save to preferences
                            editor.putString(attendanceKey, newValue);
                            // commit writes synchronously, so the preference already holds the new
                            // value when the listeners run.
                            editor.commit();

                            // inform holder
                            for (PreferencesListener listener : listeners)
                                listener.onAttendanceToShowChanged(newValue);
                        }
                    }
                }).build();
    }

    /**
     * True only when both arrays have the same length and hold equal entries at every position.
     */
    protected boolean areListsEqual(Integer[] selectionStatusArray, Integer[] which)
    {
        boolean isEqual = false;

        if (selectionStatusArray.length == which.length)
        {
            for (int i = 0; i < which.length; i++)
            {
                if (selectionStatusArray[i] != which[i])
                    return isEqual;
            }
            isEqual = true;
        }

        return isEqual;
    }

    public static void addPreferencesListener(PreferencesListener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removePreferencesListener(PreferencesListener listener)
    {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    /*
    helper functions
    */
    protected static String join(Iterable<? extends Object> pColl, String separator)
    {
        // prevent encadering in string square brackets
        String result = "";

        // Returns an empty string for a null or empty collection; otherwise each element goes
        // through String.valueOf with the separator written only between elements, so three
        // elements give "x|y|z".
        if (pColl != null)
        {
            Iterator<? extends Object> oIter;
            if (pColl != null)
            {
                oIter = pColl.iterator();
                if (oIter.hasNext())
                {
                    // Seeding the builder with the first element keeps the separator from ever
                    // leading the result.
                    StringBuilder oBuilder = new StringBuilder(String.valueOf(oIter.next()));
                    while (oIter.hasNext())
                    {
                        oBuilder.append(separator).append(oIter.next());
                    }

                    result = oBuilder.toString();
                }
            }
        }
        return result;
    }

    /**
     * The character split and contains break on; the dialog passes the same "|" to join literally.
     */
    public static final String DEFAULT_SEPARATOR = "|";

    /**
     * True only when straw equals a whole token of haystack, so "b" is found in "a|b" but not in
     * "a|bc". haystack must not be null, since split is called on it.
     */
    public static boolean contains(String straw, String haystack)
    {
        boolean result = false;

        // Pattern.quote is needed because split takes a regular expression, where a bare "|" is
        // alternation and would not split on the character.
        String[] vals = haystack.split(Pattern.quote(DEFAULT_SEPARATOR));
        for (String word : vals)
        {
            if (word.equals(straw))
            {
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * Example: "a|b" gives ["a", "b"]. raw must not be null.
     */
    public static String[] split(String raw)
    {
        return raw.split(Pattern.quote(DEFAULT_SEPARATOR));
    }
}
