/*
 * Lets the user set the event search interval as a number of days plus a number of hours using two
 * NumberPickers. Their bounds come from integer resources, and their starting values come from
 * default SharedPreferences, falling back to resource defaults. On OK the inflated view is handed
 * to the host activity's searchTimeIntervalChanged, and nothing is saved here. The host activity
 * must therefore be an OptionsCalendar, or the cast in the positive callback throws
 * ClassCastException.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class OptionsCalendarSearchIntervalDialog extends BaseDialogFragment {
	
	protected static String TAG = "com.EvdeRix.calendarstatusbase.Preferences.Options.OptionsCalendarSearchIntervalDialog";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        //get the default shared preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // get the current values
        int currentDaysPickerValue = sp.getInt(
                        getString(R.string.shared_options_events_interval_days_pref_value_key),
                        getResources().getInteger(R.integer.shared_options_events_interval_default_days));

        int currentHoursPickerValue = sp.getInt(
                        getString(R.string.shared_options_events_interval_hours_pref_value_key),
                        getResources().getInteger(R.integer.shared_options_events_interval_default_hours));


        //creating view
        final ViewGroup nullParent = new LinearLayout(getActivity());
		// Inflated against a throwaway LinearLayout with attachToRoot false, so the root's XML
		// layout params are resolved without attaching the view to any parent.
		final View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_search_time_interval, nullParent, false);

		NumberPicker numberpickerDays = (NumberPicker) view.findViewById(R.id.shared_options_events_interval_days_picker_key);
		NumberPicker numberpickerHours = (NumberPicker) view.findViewById(R.id.shared_options_events_interval_hours_picker_key);

		// Each picker is configured only if the layout contains it.
		if(numberpickerDays != null) {
			numberpickerDays.setMaxValue(getResources().getInteger(R.integer.shared_options_events_interval_max_days));
			numberpickerDays.setMinValue(getResources().getInteger(R.integer.shared_options_events_interval_min_days));
			// Bounds are set before the value, so a stored value outside the resource range is
			// brought back into range by the picker itself.
			numberpickerDays.setValue(currentDaysPickerValue);
		}
		
		if(numberpickerHours != null) {
			numberpickerHours.setMaxValue(getResources().getInteger(R.integer.shared_options_events_interval_max_hours));
			numberpickerHours.setMinValue(getResources().getInteger(R.integer.shared_options_events_interval_min_hours));
			numberpickerHours.setValue(currentHoursPickerValue);
		}

        // Unlike the other option dialogs, autoDismiss is left on, so the dialog closes after
        // either button.
        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .title(getUpperCaseTitleFromRes(R.string.shared_options_events_interval_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ((OptionsCalendar)getActivity()).searchTimeIntervalChanged(view);
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
	}
}
