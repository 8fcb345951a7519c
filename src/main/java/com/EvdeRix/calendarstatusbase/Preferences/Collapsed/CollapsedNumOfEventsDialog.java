/*
 * Shows a dialog with a number picker for how many events the collapsed view lists. On OK it saves
 * the chosen count to the default SharedPreferences and passes it to the registered listeners. The
 * picker starts at the stored count, or the integer resource default if none is stored, and is
 * bounded by the min and max integer resources. Listeners live in a static list that all instances
 * share.
 */
package com.EvdeRix.calendarstatusbase.Preferences.collapsed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class CollapsedNumOfEventsDialog extends BaseDialogFragment {
    protected static String TAG = CollapsedNumOfEventsDialog.class.getName();

    /**
     * Static, so every dialog instance notifies the same listeners; the add method keeps
     * duplicates out.
     */
    protected static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get default prefs
        SharedPreferences sharedCutomPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Get current prefs
        int numOfEvents = sharedCutomPrefs.getInt(getString(R.string.minimized_layout_num_of_events_picker_key_in_sharedPreferences), getResources().getInteger(R.integer.minimized_layout_num_of_events_default_num));

        // load the NumberPicker view layout
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_num_of_events, new LinearLayout(getActivity()), false);
        // The picker is looked up in the freshly inflated view, and its range and starting value
        // are set only if it is found.
        NumberPicker daysPicker = (NumberPicker) view.findViewById(R.id.num_of_events_number_picker_key);
        if (daysPicker != null) {
            // Set number picker info
            daysPicker.setMaxValue(getResources().getInteger(R.integer.minimized_layout_num_of_events_max_events));
            daysPicker.setMinValue(getResources().getInteger(R.integer.minimized_layout_num_of_events_min_events));
            daysPicker.setValue(numOfEvents);
        }


        // The inflated view is captured by the callback, so doPositiveClick reads the picker that
        // the user actually moved.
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
                })
                .build();
    }


    /**
     * Cancel leaves the stored count and the listeners untouched.
     */
    public void doNegativeClick() {
    }

    public void doPositiveClick(View view) {
        NumberPicker numOfEventsWidget = (NumberPicker) view.findViewById(R.id.num_of_events_number_picker_key);
        // The picker's value is the saved count, within the range set in onCreateDialog.
        int numOfEvents = numOfEventsWidget.getValue();

        // savePreferences
        SharedPreferences sharedCutomPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedCutomPrefs.edit();
        editor.putInt(getString(R.string.minimized_layout_num_of_events_picker_key_in_sharedPreferences), numOfEvents);
        // commit() writes synchronously, so listeners notified below read the new count if they
        // query the preferences.
        editor.commit();

        // Listeners are called on every OK, even when the chosen count equals the one already
        // stored.
        for (PreferencesListener listener : listeners) {
            listener.onCollapsedNumberOfEventToShowChanged(numOfEvents);
        }
    }

    /**
     * The contains check keeps a listener from being registered, and so notified, twice.
     */
    public static void addMinimizedNumOfEventsListener(PreferencesListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public static void removeMinimizedNumOfEventsListener(PreferencesListener listener) {
        if (listeners.contains(listener)) listeners.remove(listener);
    }
}
