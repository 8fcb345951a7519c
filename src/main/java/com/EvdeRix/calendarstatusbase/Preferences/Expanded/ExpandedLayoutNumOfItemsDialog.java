/*
 * Lets the user pick how many items the expanded layout shows, using a NumberPicker.
 * onCreateDialog reads the current number from the default shared preferences, with a resource
 * default. It bounds the picker by minimum and maximum resource values and hides a limit notice in
 * the pro build. OK stores the picked value under the same key and restarts the notification
 * service. Cancel changes nothing.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Expanded;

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
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ExpandedLayoutNumOfItemsDialog extends BaseDialogFragment {

    protected static String TAG = "ExpandedLayoutNumOfItemsDialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final MaterialDialog dialog;

        //Retrieve the current chosen number
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int defaultNumber = getResources().getInteger(R.integer.expanded_layout_num_of_items_default);
        // Falls back to the resource default when no number has been saved yet.
        int currentNumber = preferences.getInt(getString(R.string.expanded_layout_num_of_items_key), defaultNumber);

        //Create View
        LinearLayout emptyView = new LinearLayout(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_num_of_events, emptyView, false);

        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.num_of_events_number_picker_key);

        //Pro mode
        if (getResources().getBoolean(R.bool.is_pro_version) ) {
            TextView tv = (TextView) view.findViewById(R.id.limited_num_of_items_text_view_id);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

        // The bounds are set before setValue, so the stored number is applied within the picker's
        // range.
        if (numberPicker != null) {
            int max = getResources().getInteger(R.integer.expanded_layout_num_of_items_maximum);
            int min = getResources().getInteger(R.integer.expanded_layout_num_of_items_minimum);
            numberPicker.setMaxValue(max);
            numberPicker.setMinValue(min);
            numberPicker.setValue(currentNumber);
        }



        //Material dialog builder
        dialog = new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .title(getUpperCaseTitleFromRes(R.string.layout_num_of_items_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The inflated view is passed on so doPositiveClick can find the picker
                        // again.
                        doPositiveClick(view);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Nothing to do here; autoDismiss is left at its default, so the dialog closes
                    // on its own.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //do nothing
                    }
                }).typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity())).build();

        return dialog;
    }

    public void doPositiveClick(View view) {
        NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.num_of_events_number_picker_key);
        // The value is within the minimum and maximum set in onCreateDialog.
        int chosenNumber = numberPicker.getValue();


        //store the new number
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        // Same key that onCreateDialog reads, so the next opening shows this value.
        editor.putInt(getString(R.string.expanded_layout_num_of_items_key), chosenNumber);
        editor.apply();

        //Update and refresh Notifications
        ServiceNotification.startService(getActivity(), TAG);
    }

}
