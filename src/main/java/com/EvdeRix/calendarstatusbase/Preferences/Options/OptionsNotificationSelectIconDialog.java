/*
 * Shows a custom-view dialog with four radio buttons for the notification icon style, and saves
 * the choice as an int code when OK is pressed. When one of these buttons becomes checked, its
 * listener clears the other three. The no-icon button first asks for confirmation through a
 * warning dialog whose message depends on the API level. The m_isOnCreateSet flag suppresses that
 * warning while the stored value is applied during dialog creation. Cancelling the dialog stores
 * nothing.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.FeatureManager;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class OptionsNotificationSelectIconDialog extends BaseDialogFragment {

    protected static final String TAG = OptionsNotificationSelectIconDialog.class.getName();

    /**
     * Read by every listener; assigned in onCreateDialog and null before it runs.
     */
    public RadioButton normalIcon, transparentIcon, noIcon, numOfItemsIcon;
    /**
     * True only while onCreateDialog runs. The no-icon listener reads it to tell the initial
     * checking apart from a user tap.
     */
    protected boolean m_isOnCreateSet = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The throwaway LinearLayout only supplies layout parameters; false keeps the view
        // detached so the dialog can host it.
        View v = inflater.inflate(R.layout.dialog_select_notification_icon, new LinearLayout(getActivity()), false);
        // Must be set before the stored selection is applied below, because applying a stored 4
        // fires the no-icon listener.
        m_isOnCreateSet = true;
        // White icon, stored as 1
        normalIcon = (RadioButton) v.findViewById(R.id.whiteIconRadioButton);
        // Number of items icon, stored as 5
        numOfItemsIcon = (RadioButton) v.findViewById(R.id.numOfItemsIconRadioButton);
        // Transparent icon, stored as 3
        transparentIcon = (RadioButton) v.findViewById(R.id.transperantIconRadioButton);
        // No icon, stored as 4
        noIcon = (RadioButton) v.findViewById(R.id.noIconRadioButton);
        // When FeatureManager reports that the icon cannot be hidden, the no-icon button is
        // hidden, but its listener is still attached below.
        if (!FeatureManager.canHideIcon())
            noIcon.setVisibility(View.GONE);

        // Adding listeners so that every RB will be checked exclusively
        normalIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    transparentIcon.setChecked(false); //reset the other
                    noIcon.setChecked(false); //reset the other
                    numOfItemsIcon.setChecked(false); //reset the other
                }
            }
        });

        numOfItemsIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    transparentIcon.setChecked(false); //reset the other
                    noIcon.setChecked(false); //reset the other
                    normalIcon.setChecked(false); //reset the other
                }
            }
        });

        final Context context = getActivity();
        noIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // After creation, a tap only checks the no-icon button and opens the warning; the
                // other buttons stay checked until the warning's OK clears them. Dismissing the
                // warning with back or outside runs the cancel listener, which unchecks it again,
                // as the warning's Cancel does. During creation the warning is skipped, and the
                // other three are simply cleared.
                if (isChecked && !m_isOnCreateSet) {
                    getNoIconDialog(context).cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            noIcon.setChecked(false);
                        }
                    }).build().show();
                } else if (isChecked && m_isOnCreateSet) {
                    noIcon.setChecked(true);
                    normalIcon.setChecked(false);
                    transparentIcon.setChecked(false);
                    numOfItemsIcon.setChecked(false);
                }
            }
        });


        transparentIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    normalIcon.setChecked(false); //reset the other
                    noIcon.setChecked(false); //reset the other
                    numOfItemsIcon.setChecked(false); //reset the other
                }
            }
        });


        // Read after every listener is attached, so each setChecked(true) below also runs the
        // matching listener. The default 1 selects the white icon when nothing is stored, and any
        // value other than 1, 3, 4 or 5 leaves the buttons as the layout inflated them.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int selected = sp.getInt(getString(R.string.options_notification_selected_icon), 1);

        if (selected == 1) {
            normalIcon.setChecked(true);
            transparentIcon.setChecked(false);
            noIcon.setChecked(false);
            numOfItemsIcon.setChecked(false);
        } else if (selected == 3) {
            transparentIcon.setChecked(true);
            normalIcon.setChecked(false);
            noIcon.setChecked(false);
            numOfItemsIcon.setChecked(false);
        } else if (selected == 4) {
            noIcon.setChecked(true);
            normalIcon.setChecked(false);
            transparentIcon.setChecked(false);
            numOfItemsIcon.setChecked(false);
        } else if (selected == 5) {
            noIcon.setChecked(false);
            normalIcon.setChecked(false);
            transparentIcon.setChecked(false);
            numOfItemsIcon.setChecked(true);
        }

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(v, false)
                .title(getUpperCaseTitleFromRes(R.string.shared_options_select_icon_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Maps the checked buttons to a stored code. White wins if it is checked;
                        // otherwise the first checked of transparent, none and number of items is
                        // used, and 1 when none is checked. For example, with only the no-icon
                        // button checked, 4 is stored.
                        Integer normal = 1,
                                trans = 3,
                                no = 4,
                                numIcon = 5;
                        Integer res = normal;
                        if (!normalIcon.isChecked()) {
                            if (transparentIcon.isChecked()) {
                                res = trans;
                            } else if (noIcon.isChecked()) {
                                res = no;
                            } else if (numOfItemsIcon.isChecked()) {
                                res = numIcon;
                            }
                        }
                        // Written only from the OK callback, asynchronously through apply.
                        SharedPreferences.Editor prefsEditor = sp.edit();
                        prefsEditor.putInt(getString(R.string.options_notification_selected_icon), res);
                        prefsEditor.apply();
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity())).build();
        // Cleared once the dialog is built, so from now on checking the no-icon button opens the
        // warning.
        m_isOnCreateSet = false;
        return dialog;
    }

    /**
     * Returns an unbuilt builder so the caller can add a cancel listener. The two branches differ
     * only in the message, with a separate warning above API level 25. OK checks the no-icon
     * button and clears the rest, and Cancel unchecks it.
     */
    MaterialDialog.Builder getNoIconDialog(Context context) {
        if (Build.VERSION.SDK_INT > 25){
            return new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_NOTICE)
                    .titleColorRes(R.color.primary_dark)
                    .content(R.string.shared_options_select_no_icon_android_o_warning_message)
                    .iconRes(Toolkit.getAlertIcon(context))
                    .positiveText(R.string.button_OK)
                    .negativeText(R.string.button_CANCEL)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            noIcon.setChecked(true);
                            normalIcon.setChecked(false);
                            transparentIcon.setChecked(false);
                            numOfItemsIcon.setChecked(false);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            noIcon.setChecked(false);
                        }
                    });
        }
        else {
            return new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_NOTICE)
                    .titleColorRes(R.color.primary_dark)
                    .content(R.string.shared_options_select_icon_warning_message)
                    .iconRes(Toolkit.getAlertIcon(context))
                    .positiveText(R.string.button_OK)
                    .negativeText(R.string.button_CANCEL)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            noIcon.setChecked(true);
                            normalIcon.setChecked(false);
                            transparentIcon.setChecked(false);
                            numOfItemsIcon.setChecked(false);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            noIcon.setChecked(false);
                        }
                    });
        }
    }
}
