/*
 * Shows a single-choice dialog for the action taken on a click, whose preference holds a string
 * parsed as an integer. onCreateDialog reads the saved value, finds its index in the values array
 * to preselect a row, and when the user picks a different row commits that row's value and calls
 * onActionOnClickChanged on every static listener with the parsed number. The titles and values
 * arrays correspond by index.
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

public class SharedPrefOptionSelectClickAction extends BaseDialogFragment
{
    protected static final String TAG = SharedPrefOptionSelectClickAction.class.getName();

    static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();

    public SharedPrefOptionSelectClickAction()
    {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final String clickActionKey = getString(R.string.shared_options_action_on_click_key);
        String clickActionDefault = getString(R.string.shared_options_action_on_click_default_value);
        // Despite its name, this holds the saved click-action value.
        String attendanceInPref = sp.getString(clickActionKey, clickActionDefault);

        // get data
        String[] clickActionTitles = getResources().getStringArray(R.array.actionOnClick);
        final String[] clickActionValues = getResources().getStringArray(R.array.actionOnClickValues);

        // build data for the dialog
        // get pref selection indexes
        Integer index = 0;
        for (int i = 0; i < clickActionValues.length; i++)
        {
            if (clickActionValues[i].equals(attendanceInPref))
            {
                index = i;
            }
        }
        // A final copy is needed so the anonymous callback can compare against it.
        final Integer selectedIndex = index;

        return new MaterialDialog.Builder(getActivity()).title(getUpperCaseTitleFromRes(R.string.shared_options_action_on_click_title))
                .titleColorRes(R.color.primary_dark)

                .items(clickActionTitles)
                .positiveText(R.string.button_OK)

                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallback()
                {

                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
                    {
                        // Picking the row that was already selected writes nothing and notifies
                        // nobody.
                        if (which != selectedIndex)
                        {
                            String newValue = clickActionValues[which];
                            SharedPreferences.Editor editor = sp.edit();

                            // save to preferences
                            editor.putString(clickActionKey, newValue);
                            editor.commit();

                            // inform holder
                            for (PreferencesListener listener : listeners)
                                listener.onActionOnClickChanged(Integer.parseInt(newValue));
                        }
                    }
                }).build();
    }

    /**
     * Registering the same listener twice has no effect; the list is static and shared by all
     * instances.
     */
    public static void addPreferencesListener(PreferencesListener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removePreferencesListener(PreferencesListener listener)
    {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }
}
