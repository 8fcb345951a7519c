/*
 * Shows a single-choice dialog for the bullet symbol used in notifications, preselecting the entry
 * whose stored value matches the current preference. The titles array is displayed, while the
 * parallel values array supplies what gets saved, so both resource arrays must have matching order
 * and length. Choosing a different entry commits the new value to the default SharedPreferences
 * and passes it to every registered PreferencesListener.
 */
package com.EvdeRix.calendarstatusbase.SharedPreferences;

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

public class SharedPrefStyleSelectBulletSymbol extends BaseDialogFragment {
    protected static final String TAG = SharedPrefStyleSelectBulletSymbol.class
            .getName();
    /**
     * Static and shared by all instances, so listeners stay registered until they are removed
     * explicitly.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        final String key = getString(R.string.shared_style_bullet_symbol_key);
        String defaultVal = getString(R.string.shared_style_bullet_symbol_default);
        String valueInPref = sp.getString(key, defaultVal);
        final String[] titles = getResources().getStringArray(R.array.bulletSymbol);
        final String[] values = getResources().getStringArray(
                R.array.bulletSymbolValues);
        Integer index = 0;

        // The scan does not stop at a hit, so a duplicated value resolves to its last position. A
        // stored value missing from the array leaves the index at 0, the first entry.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(valueInPref)) {
                index = i;
            }
        }
        // A final copy is needed because the anonymous callback cannot capture index, which is
        // reassigned in the loop.
        final Integer selectedIndex = index;



        return new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_style_bullet_symbol_title))
                .titleColorRes(R.color.primary_dark)
                .items(titles)
                .positiveText(R.string.button_OK)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        // Reselecting the current entry skips both the write and the notification.
                        if (which != selectedIndex) {
                            String newValue = values[which];
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(key, newValue);
                            // commit writes synchronously, so listeners called right after will
                            // read the new value from preferences.
                            editor.commit();

                            for (PreferencesListener listener : listeners) {
                                listener.onBulleySymbolChanged(key, newValue);
                            }
                        }

                    }
                }).build();
    }


    /*
     * Observers stuff
     */
    public static void addPreferencesListener(PreferencesListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removePreferencesListener(PreferencesListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


}
