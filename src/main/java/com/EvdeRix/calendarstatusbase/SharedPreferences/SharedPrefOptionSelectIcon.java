/*
 * Shows a dialog with three radio buttons choosing how the notification icon appears, kept as an
 * int preference. onCreateDialog inflates the layout, wires check listeners that keep the buttons
 * mutually exclusive, checks the button matching the saved value, and builds a dialog whose OK
 * reads the buttons, commits the result and notifies two static listener lists. A user choosing
 * the no-icon button first gets a confirmation dialog, while m_isOnCreateSet suppresses that
 * warning while saved state is being applied. Nothing is saved until OK, so Cancel leaves the
 * preference unchanged.
 */
package com.EvdeRix.calendarstatusbase.SharedPreferences;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Interfaces.IconSelectionListener;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Locale;

public class SharedPrefOptionSelectIcon extends BaseDialogFragment
{
    protected static final String TAG = SharedPrefOptionSelectIcon.class.getName();

    /**
     * Listeners receive onIconChanged, and iconListeners receive onIconChangedListener, with the
     * same id on OK.
     */
    protected static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();
    protected static ArrayList<IconSelectionListener> iconListeners = new ArrayList<IconSelectionListener>();
    /**
     * Reassigned from the freshly inflated layout on every onCreateDialog, so they refer to the
     * current dialog's views.
     */
    public RadioButton noIcon;
    public RadioButton normalIcon;
    public RadioButton transperantIcon;

    /**
     * True only while onCreateDialog runs; the noIcon listener reads it to tell a programmatic
     * check from a user's tap.
     */
    protected boolean m_isOnCreateSet = false;

    public static void addPreferencesListener(PreferencesListener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void addIconChangedListener(IconSelectionListener listener)
    {
        if (!iconListeners.contains(listener))
            iconListeners.add(listener);
    }

    public static void removePreferencesListener(PreferencesListener listener)
    {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public static void removeIconChangedListener(IconSelectionListener listener)
    {
        if (iconListeners.contains(listener))
            iconListeners.remove(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The throwaway LinearLayout parent lets the layout's parameters resolve, while
        // attachToRoot false leaves attaching the view to customView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_notification_icon, new LinearLayout(getActivity()), false);
        // Must be set before any setChecked call below, so that checking noIcon from the saved
        // preference takes the quiet branch.
        m_isOnCreateSet = true;

        // Initialize
        normalIcon = (RadioButton) view.findViewById(R.id.whiteIconRadioButton);
        transperantIcon = (RadioButton) view.findViewById(R.id.transperantIconRadioButton);
        noIcon = (RadioButton) view.findViewById(R.id.noIconRadioButton);

        // Keep the radio buttons mutually exclusive
        normalIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Unchecking the other buttons fires their listeners with isChecked false, which
                // do nothing, so the calls do not loop.
                if(isChecked)
                {
                    transperantIcon.setChecked(false);
                    noIcon.setChecked(false);
                }
            }
        });

        final Context c = getActivity();
        noIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // On a user's tap the warning decides the outcome; noIcon is already checked while
                // the warning is showing.
                if (isChecked && !m_isOnCreateSet)
                {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.dialog_title_NOTICE)
                            .titleColorRes(R.color.primary_dark)
                            .content(R.string.shared_options_select_icon_warning_message)
                            .icon(Toolkit.getAlertIcon(c))
                            .positiveText(R.string.button_OK)
                            .negativeText(R.string.button_CANCEL)
                            .callback(new MaterialDialog.Callback()
                            {
                                @Override
                                public void onPositive(MaterialDialog dialog)
                                {
                                    // noIcon is already checked, so setChecked(true) changes
                                    // nothing and does not raise the warning again; only the other
                                    // two are cleared.
                                    noIcon.setChecked(true);
                                    normalIcon.setChecked(false);
                                    transperantIcon.setChecked(false);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog)
                                {
                                    // Cancel only unchecks noIcon; this branch never changed the
                                    // other two buttons.
                                    noIcon.setChecked(false);
                                }
                            })
                            .show();
                }
                else if(isChecked && m_isOnCreateSet)
                {
                    // During setup no warning is shown, and the other two buttons are cleared
                    // directly.
                    noIcon.setChecked(true);
                    normalIcon.setChecked(false);
                    transperantIcon.setChecked(false);
                }
            }
        });

        // Keep the radio buttons mutually exclusive
        transperantIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    normalIcon.setChecked(false);
                    noIcon.setChecked(false);
                }
            }
        });

        // Check the icon saved in preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        String prefNotificationIconKey = getString(R.string.shared_options_selected_icon);

        // A missing key means the normal icon; a saved value matching none of the three constants
        // leaves the buttons as the layout sets them.
        int selectedIconID = sp.getInt(prefNotificationIconKey, Constants.s_NORMAL_ICON);
        if(selectedIconID == Constants.s_NORMAL_ICON)
        {
            normalIcon.setChecked(true);
            transperantIcon.setChecked(false);
            noIcon.setChecked(false);
        }
        else if(selectedIconID == Constants.s_TRANSPARENT_ICON)
        {
            transperantIcon.setChecked(true);
            normalIcon.setChecked(false);
            noIcon.setChecked(false);
        }
        else if(selectedIconID == Constants.s_NO_ICON)
        {
            noIcon.setChecked(true);
            normalIcon.setChecked(false);
            transperantIcon.setChecked(false);
        }

        String title = getString(R.string.shared_options_select_icon_title);
        title.toUpperCase(Locale.getDefault());
        final Dialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(view)

                .title(getUpperCaseTitleFromRes(R.string.shared_options_select_icon_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)

                .callback(new MaterialDialog.Callback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        // Normal is checked first and wins; otherwise transparent, then none. If
                        // no button is checked, the normal icon is saved.
                        int iconID = Constants.s_NORMAL_ICON;

                        if (!normalIcon.isChecked())
                        {
                            if (transperantIcon.isChecked())
                                iconID = Constants.s_TRANSPARENT_ICON;
                            else if (noIcon.isChecked())
                                iconID = Constants.s_NO_ICON;
                        }

                        SharedPreferences.Editor editor = sp.edit();

                        // save to preferences
                        editor.putInt(getString(R.string.shared_options_selected_icon), iconID);
                        // The value is committed before either listener list is notified, so they
                        // read the new preference.
                        editor.commit();

                        // inform holder
                        for (PreferencesListener listener : listeners)
                            listener.onIconChanged(iconID);

                        for (IconSelectionListener listener : iconListeners)
                            listener.onIconChangedListener(iconID);
                    }

                    // Cancel saves nothing; any button changes are dropped with the dialog.
                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                    }
                })
                .build();

            // Cleared once setup is done, so later taps on the no-icon button show the warning.
            m_isOnCreateSet = false;
        return dialog;
    }

}
