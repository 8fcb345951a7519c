/*
 * Shows a single-choice dialog for the app language and, when the user picks a different one,
 * saves it and restarts the app. Two resource arrays run in parallel: one holds the names shown in
 * the list and the other holds the stored values, matched by index. The saved value picks the
 * preselected row. A new choice is committed to the default SharedPreferences under the language
 * key, and the restart happens only if that commit succeeds.
 */
package com.EvdeRix.calendarstatusbase.SharedPreferences;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.FileManager;
import com.EvdeRix.calendarstatusbase.Toolkit.LangTools;
import com.afollestad.materialdialogs.MaterialDialog;

public class SharedPrefOptionSelectLanguage extends BaseDialogFragment {
    protected final static String TAG = SharedPrefOptionSelectLanguage.class.getName();

    public SharedPrefOptionSelectLanguage() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] languages = getResources().getStringArray(R.array.laguages);
        final String[] languagesValues = getResources().getStringArray(R.array.languagesValues);
        final String languageKey = getResources().getString(R.string.shared_options_select_language_key);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //  Get previously saved preference
        final String langValInPref = sp.getString(languageKey, getString(R.string.shared_options_select_language_default_value));

        // If the saved value is not in the values array, selectionIndex stays 0 and the first item
        // is preselected. The loop doesn't break, so with duplicate values the last match wins.
        int selectionIndex = 0, index = 0;

        for (String languageVal : languagesValues) {
            if (langValInPref.equals(languageVal)) {
                selectionIndex = index;
            }
            index++;
        }
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_options_select_language_title))
                .titleColorRes(R.color.primary_dark)
                .items(languages)
                .positiveText(R.string.button_OK)
                .itemsCallbackSingleChoice(selectionIndex, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // which is the row index in the displayed list, so this relies on both
                        // arrays having the same order and length.
                        String selectedLanValue = languagesValues[which];
                        // Choosing the language that is already saved does nothing: no write and
                        // no restart.
                        if (!selectedLanValue.equals(langValInPref)) {
                            // Set the language
                            LangTools.setApplicationLanguage(getActivity(), getActivity().getBaseContext());
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString(languageKey, selectedLanValue);
                            // commit() writes synchronously and returns whether it succeeded, so
                            // the new value is on disk before the restart. A failed commit leaves
                            // the app running in the old language.
                            if (editor.commit()) {
                                // Restart the app so the new language is applied
                                FileManager.restartApp(getActivity());
                            }
                        }
                    }
                })
                .build();

        return dialog;
    }

}
