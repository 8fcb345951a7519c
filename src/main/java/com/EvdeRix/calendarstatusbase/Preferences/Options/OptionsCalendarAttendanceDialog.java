/*
 * Shows a multi-choice list of attendance statuses and stores the chosen ones in default
 * SharedPreferences as names joined by "|". On creation the stored string is split, names not in
 * the values array are dropped, and the rest become ascending item indices that pre-select the
 * list. On OK an empty choice is refused with a toast and the dialog stays open. A changed choice
 * is joined, saved and followed by a notification-service start; an unchanged one only closes the
 * dialog. The static split, contains and join helpers share DEFAULT_SEPARATOR, so readers
 * elsewhere parse the same format.
 */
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

public class OptionsCalendarAttendanceDialog extends BaseDialogFragment {

    protected static final String TAG = OptionsCalendarAttendanceDialog.class.getSimpleName();
    /**
     * A regex metacharacter, so split passes it through Pattern.quote to match it literally.
     */
    public static final String DEFAULT_SEPARATOR = "|";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String shared_options_attendance_status_to_show_key = getString(R.string.options_calendar_attendance_key);
        String storedAttendance = sp.getString(shared_options_attendance_status_to_show_key,
                getString(R.string.options_calendar_attendance_default));
        // Indices picked in the dialog are used directly as positions in this array when saving,
        // so it must list values in the same order as the entries array shown as items.
        String[] valuesNames = getResources().getStringArray(R.array.options_calendar_attendance_values);
        Map<String, Boolean> tmpMap = new HashMap<>();
        // Stays null when nothing is stored, so the dialog opens with nothing pre-selected and
        // areListsEqual later reports a change.
        Integer[] selection = null;
        if (!storedAttendance.isEmpty()) {
            // Duplicate stored names collapse into one map key, and names not in valuesNames are
            // left out.
            for (String s : split(storedAttendance)) {
                if (s != null && Arrays.asList(valuesNames).contains(s)) {
                    tmpMap.put(s, true);
                }
            }

            // Sized by the number of distinct stored names, so every slot gets filled.
            selection = new Integer[tmpMap.size()];
            int y = 0;
            // Walking valuesNames rather than the stored string keeps indices in ascending order:
            // stored "b|a" with values [a, b, c] gives selection [0, 1].
            for (int i = 0; i < valuesNames.length; i++) {
                if (y >= selection.length)
                    break;
                if (tmpMap.containsKey(valuesNames[i])) {
                    selection[y] = i;
                    y++;
                }
            }
        }
        // Copied into a final local so the anonymous callback below can compare against it.
        final Integer[] originalSelection = selection;


        return new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_options_attendance_status_to_show_title))
                .titleColorRes(R.color.primary_dark)
                .items(R.array.shared_options_attendance_status_to_show_entries)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .itemsCallbackMultiChoice(originalSelection,
                        new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] selectedArr, CharSequence[] text) {

                                boolean isAnySelected = isAnySelected(selectedArr);

                                //test if user tries to remove all attendance status to show
                                if (!isAnySelected) {
                                    Context context = dialog.getContext();
                                    Toast.makeText(context,
                                            context.getString(R.string.shared_options_select_at_least_one_item),
                                            Toast.LENGTH_SHORT).show();
                                    // With autoDismiss(false) and no dismiss call on this path,
                                    // the dialog stays open for another try.
                                    return false;
                                }

                                // Compared position by position, so the same indices in a
                                // different order count as a change and trigger a save.
                                if (!areListsEqual(selectedArr, originalSelection)) {

                                    // save all the names
                                    ArrayList<String> tmpAttendanceList = new ArrayList<>();

                                    for (Integer item : selectedArr) {
                                        tmpAttendanceList.add(valuesNames[item]);
                                    }

                                    // For example ["a", "b"] becomes "a|b"; a single name is
                                    // stored without any separator.
                                    String selectedAttendanceStr = join(tmpAttendanceList, DEFAULT_SEPARATOR);

                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString(shared_options_attendance_status_to_show_key, selectedAttendanceStr);
                                    editor.apply();

                                    // Started with this dialog's tag as the caller name, and only
                                    // after the new value has been applied to the editor.
                                    ServiceNotification.startService(getActivity(),
                                            TAG);
                                }

                                // Needed because autoDismiss(false) stops the library from closing
                                // the dialog itself.
                                dialog.dismiss();
                                return true;
                            }
                        }
                )
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
    }

    /**
     * True as soon as one non-null index is found; an empty array or one holding only nulls gives
     * false.
     */
    protected boolean isAnySelected(Integer[] selectedArr) {
        boolean isAnySelected = false;
        for (Integer item : selectedArr) {
            if (item != null) {
                isAnySelected = true;
                break;
            }
        }
        return isAnySelected;
    }


    /**
     * check if two list equal.
     *
     * @param tmpList          tmpList
     * @param originalSelection origList
     * @return equal?
     */
    protected boolean areListsEqual(Integer[] tmpList, Integer[] originalSelection) {
        // A null original means nothing was stored before, so any selection counts as different.
        if (originalSelection == null)
            return false;

        if (tmpList.length != originalSelection.length)
            return false;

        for (int i = 0; i < originalSelection.length; i++) {
            if (!compareNullables(tmpList[i], originalSelection[i]))
                return false;
        }
        return true;
    }

    /**
     * Two nulls are equal; otherwise falls back to equals on the first value.
     */
    boolean compareNullables(@Nullable Object x, @Nullable Object y) {
        if (x == null) return y == null;
        return x.equals(y);
    }

    /**
     * Builds the stored preference string: a null or empty list yields "", and the separator goes
     * only between elements, never at the ends.
     */
    protected static String join(ArrayList<String> list, String separator) {
        String res = "";

        if (list != null) {
            Iterator<String> iterator = list.iterator();
            if (iterator.hasNext())
                res += iterator.next();
            while (iterator.hasNext()) {
                res += separator + (iterator.next());
            }
        }
        return res;
    }

    /**
     * Return true if string contains a substring separated by the default separator
     * For example, contains("def", "abc|def|ghi") == true
     *
     * @param substring value to look for
     * @param string    containing substring
     * @return results
     */
    public static boolean contains(String substring, String string) {
        // Matches whole elements only: contains("de", "abc|def") is false, while contains("def",
        // "abc|def") is true.
        String[] strings = split(string);
        for(String str : strings){
            if(str == null){
                continue;
            }
            if(str.equals(substring)){
                return true;
            }
        }
        return false;
    }

    public static String[] split(String string) {
        // String.split drops trailing empty pieces, so "a|b|" gives [a, b], and "" gives a single
        // empty element.
        return string.split(Pattern.quote(DEFAULT_SEPARATOR));
    }
}
