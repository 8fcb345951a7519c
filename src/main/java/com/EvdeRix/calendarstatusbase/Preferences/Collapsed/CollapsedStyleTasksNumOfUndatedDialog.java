/*
 * Shows a dialog with a number picker for how many undated tasks the collapsed layout lists, and
 * saves the choice to the default shared preferences. onCreateDialog inflates the picker, bounds
 * it with the minimum and maximum integer resources, and preloads it from the stored value or the
 * resource default. Only the OK button writes: doPositiveClick reads the picker from the same
 * inflated view and stores its value under the key that CollapsedTasks opens this dialog from.
 * Cancel leaves the stored value as it was.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Collapsed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class CollapsedStyleTasksNumOfUndatedDialog extends BaseDialogFragment {
    /**
     * Holds the fully qualified class name, unlike CollapsedTasks, whose tag is the simple name.
     */
    protected static String TAG = CollapsedStyleTasksNumOfUndatedDialog.class.getName();


    /**
     * Builds the dialog from scratch each time the fragment needs one, and reads the stored value
     * here, so reopening it shows the last saved count.
     */
    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final int default_num_of_undated = getResources().getInteger(R.integer.tasks_collapsed_num_of_undated_default);

        SharedPreferences defaultSp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Inflating against a throwaway LinearLayout with attachToRoot false resolves the root's
        // layout params without adding the view to any parent; the dialog takes the view as its
        // custom view.
        View v = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_num_of_undated_tasks, new LinearLayout(getActivity()),
                        false);

        // The layout carries a pro-only notice that is hidden here on every build; the null check
        // also lets a layout without it work.
        TextView pro_only = (TextView) v.findViewById(R.id.tasks_undated_limit_no_pro_key);
        if (pro_only != null) {
            pro_only.setVisibility(View.GONE);
        }

        final NumberPicker numOfUndatedPicker = (NumberPicker) v.findViewById(R.id.num_of_undated_tasks_number_picker_key);
        if (numOfUndatedPicker != null) {

            // The range comes from integer resources, so the allowed counts change through
            // resources rather than code.
            int max = getResources().getInteger(R.integer.tasks_collapsed_num_of_undated_maximum);
            int min = getResources().getInteger(R.integer.tasks_collapsed_num_of_undated_minimum);

            numOfUndatedPicker.setMaxValue(max);
            numOfUndatedPicker.setMinValue(min);

            // Reads the same key the OK handler writes; with nothing stored yet the resource
            // default is shown, e.g. a default of 3 preselects 3.
            int userSetting = sp.getInt(getString(R.string.tasks_collapsed_num_of_undated_key), default_num_of_undated);
            numOfUndatedPicker.setValue(userSetting);
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(v, false)
                .title(getUpperCaseTitleFromRes(R.string.string_tasks_num_of_undated))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // OK passes the inflated view on, and the picker's value is read at click
                    // time, so whatever the user scrolled to is what gets saved.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        doPositiveClick(v);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Nothing
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();

        return dialog;
    }

    /**
     * apply() writes to disk in the background but updates the in-memory preferences at once, so a
     * registered listener such as CollapsedTasks sees the new count right away and restarts the
     * notification service.
     */
    private void doPositiveClick(View v) {
        final NumberPicker numOfUndatedPicker = (NumberPicker) v.findViewById(R.id.num_of_undated_tasks_number_picker_key);
        int value = numOfUndatedPicker.getValue();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putInt(getString(R.string.tasks_collapsed_num_of_undated_key), value);
        editor.apply();
    }


}
