/*
 * Shows a dialog with a number picker for how many events the expanded layout shows, saves the
 * chosen count and tells registered listeners about it. On creation the dialog reads the stored
 * count (or a resource default), sets the picker's bounds from integer resources and hides an
 * explanation text when the pro flag resource is true. OK reads the picker, commits the value to
 * the default shared preferences and only then notifies every listener in a static list. Cancel
 * changes nothing.
 */
package com.EvdeRix.calendarstatusbase.Preferences.expanded;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class ExpandedNumOfEventsDialog extends BaseDialogFragment {

    protected static String TAG = ExpandedNumOfEventsDialog.class.getName();
    /**
     * Static, so listeners stay registered across dialog instances and are notified by whichever
     * instance the user confirms.
     */
    protected static ArrayList<PreferencesListener> listeners = new ArrayList<>();


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences sharedCutomPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored count, or the resource default when none has been saved; the picker starts at
        // this value.
        final int numOfEvents = sharedCutomPrefs.getInt(getString(R.string.maximized_layout_num_of_events_picker_key_in_sharedPreferences),
                getResources().getInteger(R.integer.maximized_layout_num_of_events_default_num_jb));

        PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The throwaway LinearLayout only lends layout parameters during inflation; false keeps
        // the view detached so that the dialog can take it as its custom view.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_num_of_events, new LinearLayout(getActivity()), false);
        NumberPicker daysPicker = (NumberPicker) view.findViewById(R.id.num_of_events_number_picker_key);
        TextView tv = (TextView) view.findViewById(R.string.not_pro_explanation_textview_key);
        int maxValue;

        maxValue = getResources().getInteger(R.integer.maximized_layout_num_of_events_max_events_jb);

        // Hides the explanation text only when the pro flag is true and the view exists.
        if (getResources().getBoolean(R.bool.is_pro_version) && (tv != null)) {
            tv.setVisibility(View.GONE);
        }
        // Both the bounds and the initial value are skipped if the layout lacks the picker.
        if (daysPicker != null) {
            daysPicker.setMaxValue(maxValue);
            daysPicker.setMinValue(getResources().getInteger(R.integer.maximized_layout_num_of_events_min_events));
            // Set after min and max so that the stored count is placed within the final bounds.
            daysPicker.setValue(numOfEvents);
        }

        // The positive and negative buttons go to doPositiveClick and doNegativeClick; the
        // inflated view is captured so that OK can read the picker later.
        return new MaterialDialog.Builder(getActivity())
                .customView(view)
                .title(getUpperCaseTitleFromRes(R.string.layout_num_of_events_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .callback(new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        doPositiveClick(view);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        doNegativeClick();
                    }
                }).build();
    }

    public void doNegativeClick() {
        //do nothing
    }

    /**
     * Reads the picker from the same inflated view, so the saved count is whatever the user
     * scrolled to.
     */
    public void doPositiveClick(View view) {
        NumberPicker numOfEventsWidget = (NumberPicker) view.findViewById(R.id.num_of_events_number_picker_key);
        int numOfEvents = numOfEventsWidget.getValue();
        SharedPreferences sharedCutomPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedCutomPrefs.edit();
        editor.putInt(getString(R.string.maximized_layout_num_of_events_picker_key_in_sharedPreferences), numOfEvents);
        // commit writes synchronously, so listeners that read shared preferences during the
        // callbacks below already see the new count.
        editor.commit();
        for (PreferencesListener listener : listeners)
            listener.onExpandedNumberOfEventToShowChanged(numOfEvents);

    }

    /**
     * Adds the listener only if no equal one is present, so each gets one callback per
     * confirmation.
     */
    public static void addMaximizedNumOfEventsListener(PreferencesListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing an absent listener does nothing.
     */
    public static void removeMaximizedNumOfEventsListener(PreferencesListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
