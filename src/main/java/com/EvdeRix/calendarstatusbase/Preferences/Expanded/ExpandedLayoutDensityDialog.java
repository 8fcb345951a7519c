/*
 * Shows a single-choice dialog for the expanded layout density and saves the chosen value. It maps
 * the stored density, or its resource default, to an index in the values array to preselect a row.
 * A different choice writes the value at the chosen index back under the same key.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Expanded;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

public class ExpandedLayoutDensityDialog extends BaseDialogFragment {

    protected static final String TAG = ExpandedLayoutDensityDialog.class.getCanonicalName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String key = getString(R.string.expanded_layout_density_key);
        int density = sp.getInt(key, getResources().getInteger(R.integer.expanded_layout_density_default));

        // The entries array supplies the row labels and this array the stored numbers. Both must
        // have the same length and order, because the row index chosen in one is used to read the
        // other.
        final int[] values = getResources().getIntArray(R.array.layout_density_values);
        Integer temp = 0;

        // Linear search for the index whose value equals the stored density. If several indexes
        // match, the last one wins, and if none match, row 0 stays preselected. For example, with
        // values {10, 20, 30} and a stored 30, temp ends at 2.
        for(int i = 0; i < values.length; i ++)
            if (values[i] == density)
                temp = i;

        // Copied into a final variable so the anonymous callback can read it.
        final Integer selectedIndex = temp;

        return  new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.layout_density_title)).titleColorRes(R.color.primary_dark)
                .items(R.array.layout_density_entries)
                .positiveText(R.string.button_OK)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Skips the write when the preselected row is chosen again, so an
                        // unchanged choice causes no preference change. apply updates memory at
                        // once and writes to disk in the background.
                        if (which != selectedIndex) {
                            int value = values[which];
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt(key, value);
                            editor.apply();
                        }

                        return true;
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
    }
}
