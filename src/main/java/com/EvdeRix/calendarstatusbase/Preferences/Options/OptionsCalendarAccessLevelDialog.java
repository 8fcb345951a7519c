package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Multi-choice dialog for calendar access levels. The chosen values are stored as one string,
 * joined by DEFAULT_SEPARATOR, under the access level key.
 */
public class OptionsCalendarAccessLevelDialog extends BaseDialogFragment {
    protected static final String TAG = OptionsCalendarAccessLevelDialog.class.getSimpleName();

    /**
     * Stored values must not contain this separator, or split will break them apart.
     */
    public static final String DEFAULT_SEPARATOR = "|";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String KEY = getString(R.string.options_calendar_access_level_key);
        final String SAVED_VALUE_STR = sp.getString(KEY, getString(R.string.options_calendar_access_level_default));
        final String[] VALUE_ACCESS_LEVEL_VALUES = getResources().getStringArray(R.array.options_calendar_access_level_values);

        Map<String, Boolean> check = new HashMap<>();
        // An empty stored string means nothing was selected. Splitting it would give one empty
        // entry, not an empty array.
        String[] SAVED_VALUE_ARRAY = !SAVED_VALUE_STR.isEmpty() ? split(SAVED_VALUE_STR) : null;
        //If the list is empty, it indicates that no items were selected
        if (SAVED_VALUE_ARRAY == null) {
            SAVED_VALUE_ARRAY = new String[]{};
        }
        // Duplicate saved values collapse into one map key, so the selection array is sized by
        // distinct values. Values not in the values array are left out.
        for (String aSAVED_VALUE_ARRAY : SAVED_VALUE_ARRAY) {
            if (aSAVED_VALUE_ARRAY != null && Arrays.asList(VALUE_ACCESS_LEVEL_VALUES).contains(aSAVED_VALUE_ARRAY)) {
                check.put(aSAVED_VALUE_ARRAY, true);
            }
        }
        // Indices come out in values-array order, not saved order. Example: values [A,B,C] and
        // saved "C|A" give {0,2}.
        final Integer[] originalSelection = SAVED_VALUE_STR.isEmpty() ? null : new Integer[check.size()];
        for (int i = 0, j = 0; originalSelection != null && i < VALUE_ACCESS_LEVEL_VALUES.length && j < originalSelection.length; i++) {
            if (check.containsKey(VALUE_ACCESS_LEVEL_VALUES[i])) {
                originalSelection[j] = i;
                j++;
            }
        }

        // With autoDismiss(false) the dialog closes only through the explicit dismiss calls, so an
        // empty selection keeps it open.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_options_access_level_to_show_title))
                .titleColorRes(R.color.primary_dark)
                .items(R.array.shared_options_access_level_to_show_entries)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .itemsCallbackMultiChoice(originalSelection, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Rejects an empty selection with a toast and keeps the dialog open.
                        if (!isAnySelected(which)) {
                            Context context = dialog.getContext();
                            String msg = context.getString(R.string.shared_options_select_at_least_one_item);
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        // Compared position by position. A preference write and a service restart
                        // happen only when the selection differs.
                        if (!areListsEqual(which, originalSelection)) {
                            ArrayList<String> list = new ArrayList<>();
                            for (Integer integer : which) {
                                // Indices refer to the items array, so the values array must match
                                // it in length and order.
                                list.add(VALUE_ACCESS_LEVEL_VALUES[integer]);
                            }
                            String newListString = join(list, DEFAULT_SEPARATOR);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(KEY, newListString);
                            editor.apply();
                            ServiceNotification.startService(getActivity(), TAG);
                        }
                        dialog.dismiss();
                        return true; // allow selection
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();

        return dialog;
    }

    /**
     * True if any entry is non-null. An empty array gives false.
     */
    protected boolean isAnySelected(Integer[] which) {
        for (Integer integer : which) {
            if (integer != null)
                return true;
        }
        return false;
    }

    protected boolean areListsEqual(Integer[] newSelection, Integer[] originalSelection) {
        // Nothing was saved before, so any valid selection counts as a change.
        if (originalSelection == null)
            return false;
        if (newSelection.length != originalSelection.length)
            return false;

        for (int i = 0; i < originalSelection.length; i++) {
            if (!compareNullables(newSelection[i], originalSelection[i]))
                return false;
        }
        return true;
    }

    boolean compareNullables(@Nullable Object obj1, @Nullable Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }

    /**
     * Allows joining a list of strings into a single string that contains the input items, separated by "separator"
     *
     * @param list      The list to be joined
     * @param separator A special char / string that is used to separate and split the items into the string
     * @return The input list as a joined string
     */
    protected static String join(ArrayList<String> list, String separator) {
        // A null or empty list gives "". Example: [A,B] with "|" gives "A|B".
        String retval = "";
        if (list != null) {
            Iterator<String> it = list.iterator();
            if (it.hasNext()) {
                StringBuilder sb = new StringBuilder(String.valueOf(it.next()));
                while (it.hasNext())
                    sb.append(separator).append(it.next());
                retval = sb.toString();
            }
        }
        return retval;
    }

    /**
     * Returns if a value exists in a list.
     * Note: Uses the default separator provided by this class to split the lists
     *
     * @param value The value to be searched in the list
     * @param list  The list in which the desired value should be searched
     * @return true if the value is contained in the list, false otherwise
     */
    public static boolean contains(String value, String list) {
        // Exact, case-sensitive match against each split entry.
        String[] splitList = split(list);
        for (String s : splitList)
            if (s.equals(value))
                return true;
        return false;
    }

    /**
     * Splits a string into an array, using the default separator
     *
     * @param valuesAsString The joined string to be split
     * @return The separated values
     */
    public static String[] split(String valuesAsString) {
        // Pattern.quote is needed because "|" is regex alternation. Unquoted, the string would
        // split between every character. Example: "A|B" gives [A,B].
        return valuesAsString.split(Pattern.quote(DEFAULT_SEPARATOR));
    }
}
