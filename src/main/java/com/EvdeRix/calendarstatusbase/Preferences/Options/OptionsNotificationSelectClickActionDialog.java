/*
 * Shows a single-choice list of notification click actions with the stored one preselected. A
 * different pick writes the matching value to the default preferences and calls
 * ServiceNotification.startService.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

public class OptionsNotificationSelectClickActionDialog extends BaseDialogFragment {

    protected static final String TAG = OptionsNotificationSelectClickActionDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String clickActionKey = getString(R.string.options_notification_click_action_key);
        String clickActionDefault = getString(R.string.options_notification_click_action_default);
        final String clickActionValue = sp.getString(clickActionKey, clickActionDefault);
        final String[] clickActionValues = getResources().getStringArray(R.array.options_notification_click_action_values);
        // Finds the position of the stored value in the values array. The last match wins, and 0
        // stays when nothing matches; for example, values "1","2","3" with "2" stored preselect
        // index 1. The values array must line up index by index with the entries array shown as
        // items.
        int defaultSelection = 0;
        for (int i = 0; i < clickActionValues.length; i++) {
            if (clickActionValues[i].equals(clickActionValue)) {
                defaultSelection = i;
            }
        }
        // Captures the initial index, so the callback can tell a new choice from the preselected
        // one.
        final Integer selectedIcon = defaultSelection;
        return new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_options_action_on_click_title))
                .titleColorRes(R.color.primary_dark)
                .items(R.array.options_notification_click_action_entries)
                .positiveText(R.string.button_OK)
                .itemsCallbackSingleChoice(defaultSelection,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Picking the item that is already stored writes nothing and
                                // leaves the service alone. Returning true in every case accepts
                                // the selection.
                                if (which != selectedIcon) {
                                    String newValue = clickActionValues[which];
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString(clickActionKey, newValue);
                                    editor.apply();
                                    ServiceNotification.startService(getActivity(), TAG);
                                }
                                return true;
                            }
                        }).typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity())).build();
    }
}
