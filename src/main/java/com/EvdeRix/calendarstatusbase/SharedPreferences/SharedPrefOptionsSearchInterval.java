/*
 * Dialog for choosing how far ahead to search for events, as a number of days plus a number of
 * hours. Two NumberPickers start from the saved values, or from resource defaults when nothing is
 * saved, and their ranges come from integer resources. Saving and listener notification are
 * delegated to SharedPrefOptions.doPositiveClick, which receives the inflated view and reads the
 * pickers itself. The hosting activity must therefore be SharedPrefOptions, or the cast on OK
 * throws ClassCastException. Cancel changes nothing.
 */
package com.EvdeRix.calendarstatusbase.SharedPreferences;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.R;
import com.afollestad.materialdialogs.MaterialDialog;

public class SharedPrefOptionsSearchInterval extends BaseDialogFragment{
    protected static String TAG = SharedPrefOptionsSearchInterval.class.getName();

    public SharedPrefOptionsSearchInterval() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SharedPreferences sharedCutomPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The same keys are written by doPositiveClick, so a saved choice reappears the next time
        // the dialog opens.
        int daysVal = sharedCutomPrefs.getInt(getString(R.string.shared_options_events_interval_days_pref_value_key), getResources().getInteger(R.integer.shared_options_events_interval_default_days));
        int hoursVal = sharedCutomPrefs.getInt(getString(R.string.shared_options_events_interval_hours_pref_value_key), getResources().getInteger(R.integer.shared_options_events_interval_default_hours));

        // A throwaway LinearLayout parent with attachToRoot false gives the root layout params
        // without attaching it anywhere.
        final View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_search_time_interval, new LinearLayout(getActivity()), false);

        NumberPicker daysPicker = (NumberPicker) view.findViewById(R.id.shared_options_events_interval_days_picker_key);
        NumberPicker hoursPicker = (NumberPicker) view.findViewById(R.id.shared_options_events_interval_hours_picker_key);

        // The null checks let the dialog open even if the layout lacks a picker.
        if (daysPicker != null) {
            daysPicker.setMaxValue(getResources().getInteger(R.integer.shared_options_events_interval_max_days));
            daysPicker.setMinValue(getResources().getInteger(R.integer.shared_options_events_interval_min_days));
            // The value is set after the range, so it is applied against the configured minimum
            // and maximum.
            daysPicker.setValue(daysVal);
        }

        if (hoursPicker != null) {
            hoursPicker.setMaxValue(getResources().getInteger(R.integer.shared_options_events_interval_max_hours));
            hoursPicker.setMinValue(getResources().getInteger(R.integer.shared_options_events_interval_min_hours));
            hoursPicker.setValue(hoursVal);
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(view)
                .title(getUpperCaseTitleFromRes(R.string.shared_options_events_interval_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .callback(new MaterialDialog.Callback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        ((SharedPrefOptions) getActivity()).doPositiveClick(view);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Nothing to do on cancel
                    }
                })
                .build();

        return dialog;
    }
}
