/*
 * Lets the user pick the app language from a list, with the stored value preselected. A different
 * choice is committed synchronously. An alarm is then set to start the main activity shortly
 * afterwards with a languageChanged extra, and the process exits, so the app comes back up through
 * that alarm.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.ClassGetter;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

public class OptionsSelectLanguageDialog extends BaseDialogFragment {

    protected static final String TAG = OptionsSelectLanguageDialog.class.getName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] languagesValues = getResources().getStringArray(R.array.languagesValues);
        final String languageKey = getResources().getString(R.string.options_select_language_key);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String langValInPref = sp.getString(
                languageKey, getString(R.string.shared_options_select_language_default_value));

        // Finds the index of the stored value in languagesValues. The last match wins, and 0 stays
        // when nothing matches. This array must line up with the laguages entries shown as items.
        int selected = 0;
        int index = 0;
        for (String langVal : languagesValues) {
            if (langValInPref.equals(langVal)) {
                selected = index;
            }
            index++;
        }

        return new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_options_select_language_title))
                .titleColorRes(R.color.primary_dark)
                .items(R.array.laguages)
                .positiveText(R.string.button_OK)
                .itemsCallbackSingleChoice(selected,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                String newValue = languagesValues[which];
                                // Re-picking the current language only closes the list; nothing is
                                // stored or restarted.
                                if (!newValue.equals(langValInPref)) {
                                    Activity ac = getActivity();
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString(languageKey, newValue);
                                    // commit must finish writing before System.exit ends the
                                    // process, and an asynchronous apply could be lost. When
                                    // commit returns false, nothing is restarted and the list
                                    // simply closes.
                                    if (editor.commit()) { // Always use commit (blocking)!
                                        // Restart the app through a scheduled alarm
                                        final Intent intent = new Intent(getActivity(), ClassGetter.instance().getMainActivity());
                                        // The main activity receives this extra set to true when
                                        // the alarm starts it.
                                        intent.putExtra("languageChanged", true);
                                        Context c = ac.getApplicationContext();
                                        PendingIntent pendingIntent = PendingIntent.getActivity(c, 8615555, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                                        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                                        // RTC fires 100 ms after the current wall-clock time
                                        // without waking the device. The process is then exited at
                                        // once, so the main activity comes back only through this
                                        // pending alarm.
                                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                                        // Exit the process
                                        java.lang.System.exit(0);
                                    }
                                }
                                return true;
                            }
                        }).typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity())).build();
    }
}
