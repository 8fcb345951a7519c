/*
 * Edits the task sync interval with hours and minutes pickers and saves the total in minutes under
 * the sync interval key when OK is pressed. The saved value is split into the two pickers on open,
 * and each picker's change listener watches the other so the pair never rests at zero hours and
 * zero minutes. Saving the value triggers the settings fragment's listener, which reschedules the
 * alarm or fetches.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class OptionsTasksSelectUpdateIntervalDialog extends BaseDialogFragment {

	protected static int MINUTES_IN_HOUR = 60;
	protected static String TAG = OptionsTasksSelectUpdateIntervalDialog.class.getCanonicalName();


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_tasks_update_interval, new LinearLayout(getActivity()), false);

        final NumberPicker hoursPicker = view.findViewById(R.id.tasks_select_update_interval_hours_picker_key);
        final NumberPicker minutesPicker = view.findViewById(R.id.tasks_select_update_interval_minutes_picker_key);

		int defaultValue_minutes = getResources().getInteger(R.integer.tasks_sync_interval_minutes_default);
		int savedValue_minutes = sp.getInt(getString(R.string.tasks_sync_interval_minutes_key), defaultValue_minutes);

		// Splits the stored total, e.g. 90 minutes into 1 hour and 30 minutes; the limits set
		// below come from integer resources.
		int hours = savedValue_minutes / MINUTES_IN_HOUR;
		int minutes = savedValue_minutes % MINUTES_IN_HOUR;

		if (hoursPicker != null) {
			hoursPicker.setMaxValue(getResources().getInteger(R.integer.tasks_sync_interval_hours_maximum));
			hoursPicker.setMinValue(getResources().getInteger(R.integer.tasks_sync_interval_hours_minimum));
			hoursPicker.setValue(hours);
			// Each picker gets a listener bound to the other picker, so the zero check sees both
			// values.
			hoursPicker.setOnValueChangedListener(getOnValueChangedListener(minutesPicker));
		}
		if (minutesPicker != null) {
			minutesPicker.setMaxValue(getResources().getInteger(R.integer.tasks_sync_interval_minutes_maximum));
			minutesPicker.setMinValue(getResources().getInteger(R.integer.tasks_sync_interval_minutes_minimum));
			minutesPicker.setValue(minutes);
			minutesPicker.setOnValueChangedListener(getOnValueChangedListener(hoursPicker));
		}


        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .title(getUpperCaseTitleFromRes(R.string.string_tasks_sync_interval))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SharedPreferences.Editor editor = sp.edit();
                        int v1 = minutesPicker.getValue();
                        int v2 = hoursPicker.getValue() * MINUTES_IN_HOUR;
                        // The total is hours times 60 plus minutes, e.g. 2 hours and 15 minutes
                        // saves 135; Cancel saves nothing.
                        editor.putInt(getString(R.string.tasks_sync_interval_minutes_key),v1 + v2);
                        editor.apply();
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
    }

	protected NumberPicker.OnValueChangeListener getOnValueChangedListener(final NumberPicker otherPicker) {
		return new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// It runs after a user change; if both pickers now read 0, the picker just moved
				// is set to 1 and a toast explains why, so the shortest interval is 1 minute or 1
				// hour.
				if (picker.getValue() == 0 && otherPicker.getValue() == 0) {
					picker.setValue(1);
					Toast.makeText(
							getActivity(),
							getString(R.string.stirng_tasks_interval_cant_be_zero),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}


}
