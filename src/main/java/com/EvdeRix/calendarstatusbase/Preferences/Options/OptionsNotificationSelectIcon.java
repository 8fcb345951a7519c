/*
 * Shows a dialog with four radio buttons for the notification icon, where checking any one button
 * clears the other three so at most one stays selected. onCreateDialog reads the stored icon ID
 * from the default shared preferences and checks the matching button, then wraps the inflated view
 * in a MaterialDialog. The OK callback maps the checked button back to an icon ID, commits it
 * under the same key and passes it to every registered listener. The listener list is static, so
 * it is shared by all instances and outlives any one dialog. Checking "no icon" by hand asks for
 * confirmation first, except while m_isOnCreateSet is true during setup.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Dialog for choosing the notification icon.
 * The selected icon is read from preferences when the dialog is created,
 * and the choice is saved and sent to the listeners only when OK is pressed.
 */
public class OptionsNotificationSelectIcon extends BaseDialogFragment {
    protected final static String TAG = OptionsNotificationSelectIcon.class.getName();
    /**
     * The OK callback loops over this list with for-each, so a listener that adds or removes
     * listeners inside onIconChanged would cause a ConcurrentModificationException.
     */
    protected static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();

    /**
     * Add a listener to notify
     */
    public static void addPreferencesListener(PreferencesListener listener) {
        // contains compares with equals, so registering the same listener twice still yields one
        // onIconChanged call per save.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Remove a listener to notify
     */
    public static void removePreferencesListener(PreferencesListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    // True while the dialog is being set up, so restoring "no icon" does not show the warning
    protected boolean m_isOnCreateSet = false;
    /**
     * These are assigned in onCreateDialog and are null before it runs.
     */
    public RadioButton normalIcon;
    public RadioButton numOfItemsIcon;
    public RadioButton transperantIcon;
    public RadioButton noIcon;

    /**
     * Listeners are attached before the stored choice is applied, and m_isOnCreateSet stays true
     * across both steps, so restoring "no icon" skips the confirmation.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Inflate the layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_select_notification_icon, new LinearLayout(getActivity()), false);
        // This must be set before the listeners and the restoring setChecked calls below, so that
        // noIcon's listener treats those calls as setup and not as a user choice.
        m_isOnCreateSet = true;

        normalIcon = (RadioButton) dialogView.findViewById(R.id.whiteIconRadioButton);
        numOfItemsIcon = (RadioButton) dialogView.findViewById(R.id.numOfItemsIconRadioButton);
        transperantIcon = (RadioButton) dialogView.findViewById(R.id.transperantIconRadioButton);
        noIcon = (RadioButton) dialogView.findViewById(R.id.noIconRadioButton);

        // Unchecking the other buttons fires their listeners with isChecked false, and those
        // listeners do nothing, so the calls do not cascade.
        normalIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    transperantIcon.setChecked(false);
                    noIcon.setChecked(false);
                    numOfItemsIcon.setChecked(false);
                }
            }
        });
        numOfItemsIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    transperantIcon.setChecked(false);
                    noIcon.setChecked(false);
                    normalIcon.setChecked(false);
                }
            }
        });
        final Context context = getActivity();
        noIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The other buttons are cleared only on OK. If the user checks noIcon while
                // normalIcon is on and then presses Cancel, noIcon is unchecked and normalIcon is
                // still checked.
                if (isChecked && !m_isOnCreateSet) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.dialog_title_NOTICE)
                            .titleColorRes(R.color.primary_dark)
                            .content(R.string.shared_options_select_icon_warning_message)
                            .iconRes(Toolkit.getAlertIcon(context))
                            .positiveText(R.string.button_OK).negativeText(R.string.button_CANCEL)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // noIcon is already checked, and CompoundButton notifies only
                                    // on a real change, so this call does not re-enter the
                                    // listener or open a second confirmation.
                                    noIcon.setChecked(true);
                                    normalIcon.setChecked(false);
                                    transperantIcon.setChecked(false);
                                    numOfItemsIcon.setChecked(false);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    noIcon.setChecked(false);
                                }
                            })
                            .show();
                } else if (isChecked && m_isOnCreateSet) {
                    // During setup no confirmation is shown, and the other three buttons are
                    // cleared directly.
                    noIcon.setChecked(true);
                    normalIcon.setChecked(false);
                    transperantIcon.setChecked(false);
                    numOfItemsIcon.setChecked(false);
                }
            }
        });
        transperantIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    normalIcon.setChecked(false);
                    noIcon.setChecked(false);
                    numOfItemsIcon.setChecked(false);
                }
            }
        });


        // Get the current selected icon
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // If nothing is stored, this falls back to s_NORMAL_ICON. A stored value that matches none
        // of the four constants leaves the buttons as the layout inflated them.
        int selectedIconID = sp.getInt(getString(R.string.options_notification_selected_icon), Constants.s_NORMAL_ICON);
        if (selectedIconID == Constants.s_NORMAL_ICON) {
            normalIcon.setChecked(true);
            transperantIcon.setChecked(false);
            noIcon.setChecked(false);
            numOfItemsIcon.setChecked(false);
        } else if (selectedIconID == Constants.s_TRANSPARENT_ICON) {
            transperantIcon.setChecked(true);
            normalIcon.setChecked(false);
            noIcon.setChecked(false);
            numOfItemsIcon.setChecked(false);
        } else if (selectedIconID == Constants.s_NO_ICON) {
            noIcon.setChecked(true);
            normalIcon.setChecked(false);
            transperantIcon.setChecked(false);
            numOfItemsIcon.setChecked(false);
        } else if (selectedIconID == Constants.s_NUM_OF_ITEMS_ICON) {
            noIcon.setChecked(false);
            normalIcon.setChecked(false);
            transperantIcon.setChecked(false);
            numOfItemsIcon.setChecked(true);
        }

        //TITLE

        String title = getString(R.string.shared_options_select_icon_title);
        title.toUpperCase(Locale.getDefault());

        // Only OK has a callback, so Cancel writes nothing and notifies no listener.
        Dialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(dialogView, false)
                .title(getUpperCaseTitleFromRes(R.string.shared_options_select_icon_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK).negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // This is the default when normalIcon is checked, and also when no button
                        // is checked at all, so OK then saves the normal icon.
                        int iconID = Constants.s_NORMAL_ICON;
                        if (!normalIcon.isChecked()) {
                            if (transperantIcon.isChecked())
                                iconID = Constants.s_TRANSPARENT_ICON;
                            else if (noIcon.isChecked())
                                iconID = Constants.s_NO_ICON;
                            else if (numOfItemsIcon.isChecked())
                                iconID = Constants.s_NUM_OF_ITEMS_ICON;
                        }

                        // Save to preferences
                        SharedPreferences.Editor editor = sp.edit();
                        // The same key is read at setup, so the next time the dialog opens it
                        // restores this choice.
                        editor.putInt(getString(R.string.options_notification_selected_icon), iconID);
                        // commit writes synchronously before the listeners run, so a listener that
                        // reads the preference sees the new value.
                        editor.commit();

                        // Listeners are notified on every OK, even when the icon did not change.
                        for (PreferencesListener listener : listeners)
                            listener.onIconChanged(iconID);
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
        // This is reset only after build, so from now on a user checking noIcon gets the
        // confirmation.
        m_isOnCreateSet = false;
        return dialog;
    }
}
