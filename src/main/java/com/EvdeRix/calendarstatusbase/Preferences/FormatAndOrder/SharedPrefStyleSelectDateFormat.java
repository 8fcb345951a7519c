/*
 * Shows a single-choice dialog of date formats, preselects the one stored in default shared
 * preferences, and on a different pick stores the matching value and tells each registered
 * listener. The visible titles and stored values come from two resource arrays paired by position.
 * The listener list is static, so a registration lasts beyond any one dialog instance.
 */
package com.EvdeRix.calendarstatusbase.Preferences.FormatAndOrder;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class SharedPrefStyleSelectDateFormat extends BaseDialogFragment {
    protected static final String TAG = SharedPrefStyleSelectDateFormat.class.getName();
    /**
     * Shared by every instance of this dialog; add and remove keep at most one entry per listener,
     * as judged by equals.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String key = getString(R.string.shared_style_date_format_key);
        String defaultVal = getString(R.string.shared_style_date_format_default);
        String valueInPref = sp.getString(key, defaultVal);

        String[] titles = getResources().getStringArray(R.array.dateFormat);
        final String[] values = getResources().getStringArray(R.array.dateFormatValues);

        // The titles and values arrays must have the same length and order, since a position in
        // one picks the entry in the other. If the stored value matches no entry, index stays 0
        // and the first item is preselected; if several entries match, the last one wins.
        Integer index = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueInPref)) {
                index = i;
            }
        }

        // A final copy is needed because the anonymous callback below captures it; it holds the
        // index at dialog creation and does not change after a pick.
        final Integer selectedIndex = index;

        return new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_style_date_format_title))
                .titleColorRes(R.color.primary_dark)
                .items(titles)
                .positiveText(R.string.button_OK)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Picking the item that was current when the dialog was built skips the
                        // write and the notifications.
                        if (which != selectedIndex) {
                            String newValue = values[which];

                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(key, newValue);
                            // commit writes synchronously, so the new value is already stored when
                            // the listeners run.
                            editor.commit();

                            for (PreferencesListener listener : listeners)
                                listener.onDateFormatChanged(key, newValue);
                        }
                        return true;
                    }
                })
                .build();
    }

    /**
     * Adding a listener that is already present does nothing.
     */
    public static void addPreferencesListener(PreferencesListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Removing a listener that is not present does nothing.
     */
    public static void removePreferencesListener(PreferencesListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

}
