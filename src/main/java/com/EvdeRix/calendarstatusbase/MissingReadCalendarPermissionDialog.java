/*
 * Builds a dialog that explains why read-calendar access is needed and how to grant it in the
 * system settings. Its confirm button opens this app's details page in the system settings, where
 * the user can grant the permission. Cancel just closes the dialog.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class MissingReadCalendarPermissionDialog extends BaseDialogFragment {


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The permission explanation and the settings instructions are joined with a blank line
		// between them.
		String bodyText = getString(R.string.string_permission_read_calendar_desc) 
				+ "\n\n" + 
				getString(R.string.string_permission_read_calendar_settings);

        MaterialDialog.Builder mBuilder =
                new MaterialDialog.Builder(getActivity())
                .title(R.string.string_missing_read_calendars_permission)
                .titleColorRes(R.color.primary_dark)
                .content(bodyText)
                .positiveText(R.string.button_OK)
                .typeface(Toolkit.getTitleFont(getActivity()),
                        Toolkit.getBodyFont(getActivity()))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI built from this app's own package name makes the system
                        // open this app's page rather than a general settings list.
                        i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                        startActivity(i);
                    }
                })
                .positiveText(R.string.button_SETTINGS)
                .negativeText(android.R.string.cancel);

		return mBuilder.build();
	}
}
