/*
 * Shows a progress dialog on the UI thread, then builds the app list for SelectAppOnClickDialog in
 * the background. When that finishes, it dismisses the progress dialog and adds the new dialog
 * fragment to the activity. The background step fills SelectAppOnClickDialog's static item list
 * before the dialog is constructed, so the dialog's adapter already has its rows when it is shown.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.EvdeRix.calendarstatusbase.Interfaces.PackageToRunListener;

public class AsyncSelectAppOnClickDialogBuilder extends AsyncTask<Void, Void, SelectAppOnClickDialog> {
    ProgressDialog progressDialog;
    Activity activity;
    PackageToRunListener changeListener;

    public AsyncSelectAppOnClickDialogBuilder(PackageToRunListener changeListener, Activity activity) {
        this.activity = activity;
        this.changeListener = changeListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String loading = activity.getString(R.string.shared_options_wait_while_applist_loads);
        progressDialog = ProgressDialog.show(activity, null, loading);
    }

    @Override
    protected SelectAppOnClickDialog doInBackground(Void... params) {
        // Must run before the constructor and before onCreateDialog, because the dialog reads the
        // static list this fills.
        SelectAppOnClickDialog.initializeDialog(activity);
        SelectAppOnClickDialog d = new SelectAppOnClickDialog(changeListener);
        return d;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // onPostExecute is not called after a cancel, so the progress dialog has to be dismissed
        // here as well.
        dismissDialog();
    }

    @Override
    protected void onPostExecute(SelectAppOnClickDialog dialog) {
        super.onPostExecute(dialog);
        dismissDialog();
        if (dialog != null) {
            // The task finishes at an arbitrary time, so the commit may come after the activity
            // has saved its state. commitAllowingStateLoss avoids the exception a plain commit
            // would throw in that case.
            activity.getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
        }
    }

    protected void dismissDialog() {
        // Guards against the progress dialog never having been shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
