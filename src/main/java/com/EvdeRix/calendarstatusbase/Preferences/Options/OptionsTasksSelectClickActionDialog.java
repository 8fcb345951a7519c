/*
 * Shows a single-choice dialog for the tasks click action and saves the value of the chosen entry
 * in the default preferences. The saved value is an int taken from a values array that runs in
 * step with the entries array, not the list position. The preference listener in OptionsTasks
 * reacts to that write.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

public class OptionsTasksSelectClickActionDialog extends BaseDialogFragment {

	protected static final String TAG = OptionsTasksSelectClickActionDialog.class.getCanonicalName();

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String key = getString(R.string.tasks_click_action_key);

		// Finds the list position of the stored value; if no value matches, position 0 is
		// selected, and if several match, the last one wins. For example, stored 2 with values
		// [0,1,2] selects position 2.
		int selectedIndexValue = sp.getInt(key, getResources().getInteger(R.integer.tasks_click_action_default));
		final int[] clickActionValues =  getResources().getIntArray(R.array.tasks_click_action_values);
		Integer selectedIndex = 0;

		for (int i = 0; i < clickActionValues.length; i++) {
			if (clickActionValues[i] == selectedIndexValue) {
				selectedIndex = i;
			}
		}

		// A final copy of the starting position so the callback can tell whether the choice
		// changed.
		final Integer finalSelectedIndex = selectedIndex;
        return new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_options_action_on_click_title))
                .titleColorRes(R.color.primary_dark)
                .items(R.array.tasks_click_action_entries)
                .positiveText(R.string.button_OK)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Nothing is written when the starting choice is picked again, so a change
                        // event fires only when the value really changes.
                        if (which != finalSelectedIndex) {
                            int newClickAction = clickActionValues[which];
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt(key, newClickAction);
                            editor.apply();
                        }
                        return true; // allows selection
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();

    }
}
