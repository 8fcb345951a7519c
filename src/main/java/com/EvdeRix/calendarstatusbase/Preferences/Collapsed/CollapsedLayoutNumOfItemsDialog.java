/*
 * Shows a number picker for how many items the collapsed layout displays, and saves the chosen
 * count to the default shared preferences. onCreateDialog reads the stored count, falling back to
 * the integer resource default, and bounds the picker by the minimum and maximum resources. The OK
 * callback hands the inflated view to doPositiveClick, which reads the picker back, saves the
 * value and calls ServiceNotification.startService.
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
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class CollapsedLayoutNumOfItemsDialog extends BaseDialogFragment{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final int defaultNumOfItems = getResources().getInteger(R.integer.collapsed_layout_num_of_items_default);
        // Read before inflation so the picker can start at the stored value, or at the default
        // when none is stored.
        final int numOfItemsToShow = sharedPreferences.getInt(getString(R.string.collapsed_layout_num_of_items_key), defaultNumOfItems);


        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_num_of_events, new LinearLayout(getActivity()), false);

        // The layout's limit text is not used by this dialog, so it is hidden when present.
        TextView textView = (TextView) view.findViewById(R.id.limited_num_of_items_text_view_id);
        if(textView != null){
            textView.setVisibility(View.GONE);
        }


        NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.num_of_events_number_picker_key);
        if(numberPicker != null) {
            numberPicker.setMaxValue(getResources().getInteger(R.integer.collapsed_layout_num_of_items_maximum));
            numberPicker.setMinValue(getResources().getInteger(R.integer.collapsed_layout_num_of_items_minimum));
            // The value is set after both bounds, so NumberPicker judges it against this dialog's
            // range.
            numberPicker.setValue(numOfItemsToShow);
        }

        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .title(getUpperCaseTitleFromRes(R.string.layout_num_of_items_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        doPositiveClick(view);
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
    }

    /**
     * Finds the picker inside the view passed from the OK callback, so view must be this dialog's
     * inflated layout. The value is saved with apply(), and no dismiss call is made here.
     */
    public void doPositiveClick(View view){
        NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.num_of_events_number_picker_key);
        int numOfItems = numberPicker.getValue();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(getString(R.string.collapsed_layout_num_of_items_key), numOfItems);
        editor.apply();

        // The class's simple name is passed along with the activity.
        ServiceNotification.startService(getActivity(), CollapsedLayoutNumOfItemsDialog.class.getSimpleName());
    }
}
