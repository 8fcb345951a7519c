/*
 * Builds a dialog with a number picker for the integer stored under the expanded-layout
 * undated-tasks key. The picker's range comes from integer resources, and its starting value is
 * the stored setting or a resource default. On OK, doPositiveClick reads the picker from the same
 * inflated view and writes the value back; Cancel leaves the preference untouched. A note in the
 * layout is hidden when the pro-version flag is set.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Expanded;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ExpandedTasksNumOfUndatedDialog extends BaseDialogFragment {
    protected static String TAG = ExpandedTasksNumOfUndatedDialog.class.getName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The stored value is read through this handle to seed the picker.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Used only when the key has never been written.
        int deiafultNumOfUndated = getResources().getInteger(R.integer.expanded_tasks_layout_num_of_undated_default);



        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        //inflate xml
        final View view = inflater.inflate(R.layout.dialog_num_of_undated_tasks, new LinearLayout(getActivity()), false);


        //Hide the "pro only" note if we're in pro version
        boolean isProVersion = getResources().getBoolean(R.bool.is_pro_version);
        // The note stays visible unless the pro flag is true. A layout without that view is
        // tolerated by the null check.
        if (isProVersion) {
            TextView limitNoProTextView = (TextView) view.findViewById(R.id.tasks_undated_limit_no_pro_key);
            if (limitNoProTextView != null) {
                limitNoProTextView.setVisibility(View.GONE);
            }
        }


        //Set the number picker values
        NumberPicker numOfUndatedNumPick = (NumberPicker) view.findViewById(R.id.num_of_undated_tasks_number_picker_key);
        // The value is set after both bounds, so NumberPicker clamps it into range. For example,
        // with a range of 1..10, a stored 12 shows as 10.
        if (numOfUndatedNumPick != null) {
            int maxNum = this.getResources().getInteger(R.integer.expanded_tasks_layout_num_of_undated_maximum);
            int minNum = this.getResources().getInteger(R.integer.expanded_tasks_layout_num_of_undated_minimum);
            numOfUndatedNumPick.setMaxValue(maxNum);
            numOfUndatedNumPick.setMinValue(minNum);
            numOfUndatedNumPick.setValue(sp.getInt(getString(R.string.expanded_tasks_layout_num_of_undated_key),
                    deiafultNumOfUndated));
        }

        // Passing false to customView means the picker view is not wrapped in a scroll container.
        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .title(getUpperCaseTitleFromRes(R.string.string_tasks_num_of_undated))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)


                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Reads the picker from the view inflated above, so the saved value is the
                        // one currently on screen.
                        doPositiveClick(view);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Cancel has no action of its own, so nothing is written.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which){}
                })



                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
    }


    /**
     * Stores the picker's current value under the same key it was loaded from. apply updates the
     * in-memory preferences at once and writes them to disk in the background, and listeners
     * registered on the default preferences are notified of the key.
     */
    public void doPositiveClick(View view) {



        NumberPicker numOfUndatedNumPick = (NumberPicker) view.findViewById(R.id.num_of_undated_tasks_number_picker_key);
        int value = numOfUndatedNumPick.getValue();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(getString(R.string.expanded_tasks_layout_num_of_undated_key), value);
        editor.apply();
    }
}
