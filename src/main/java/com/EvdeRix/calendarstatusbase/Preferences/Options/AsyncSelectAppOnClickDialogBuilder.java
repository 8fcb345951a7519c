/*
 * Builds the app selection dialog in the background while a progress spinner is shown.
 * onPreExecute shows the spinner on the UI thread and registers it with the activity.
 * doInBackground runs SelectAppOnClickDialog.initializeDialog and then creates the dialog.
 * onPostExecute dismisses the spinner and adds the dialog with the fragment as its target, and
 * onCancelled only dismisses. Once the activity is finishing, both paths stop before touching any
 * UI.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.EvdeRix.calendarstatusbase.ActivityWithProgressDialog;
import com.EvdeRix.calendarstatusbase.R;

class AsyncSelectAppOnClickDialogBuilder extends AsyncTask<Void, Void, SelectAppOnClickDialog> {

    private ProgressDialog progressDialog;
    private ActivityWithProgressDialog activity;
    private Fragment fragment;

    AsyncSelectAppOnClickDialogBuilder(ActivityWithProgressDialog activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String waitWhileLoadsMsg = fragment.getString(R.string.shared_options_wait_while_applist_loads);
        progressDialog = ProgressDialog.show(fragment.getActivity(), null, waitWhileLoadsMsg);
        // The activity is given the spinner, and dismissProgressDialog later clears it through
        // clearProgressDialog.
        activity.setProgressDialog(progressDialog);
    }

    @Override
    protected SelectAppOnClickDialog doInBackground(Void... voids) {
        //Initializing the dialog after preparing the necessary data.
        SelectAppOnClickDialog.initializeDialog(fragment.getActivity());
        return new SelectAppOnClickDialog();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgressDialog();
    }

    @Override
    protected void onPostExecute(SelectAppOnClickDialog dialog) {
        super.onPostExecute(dialog);
        // This returns before dismissProgressDialog, and that method would return early for a
        // finishing activity anyway, so the dialog is never added.
        if (activity.isFinishing())
            return;

        //Once the dialog is built, the progress spinner is no longer necessary
        dismissProgressDialog();
        if (dialog != null) {
            // Setting the target, with request code 1, lets the dialog reach the fragment that
            // started the load.
            dialog.setTargetFragment(fragment, 1);
            // commitAllowingStateLoss lets the add go through even after the activity state was
            // saved, but the dialog may then be lost on restore.
            activity.getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
        }
    }

    private void dismissProgressDialog() {
        if (activity.isFinishing())
            return;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        activity.clearProgressDialog();
    }
}
