package com.EvdeRix.calendarstatusbase;

import android.app.ProgressDialog;

/**
 * A screen that holds the progress dialog of the background work it starts, so the dialog is
 * dismissed with the screen instead of leaking its window.
 */
public abstract class ActivityWithProgressDialog extends BaseActivity
{
    protected ProgressDialog progressDialog;

    public void setProgressDialog(ProgressDialog progressDialog)
    {
        this.progressDialog = progressDialog;
    }

    public void clearProgressDialog()
    {
        progressDialog = null;
    }

    @Override
    protected void onDestroy()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        clearProgressDialog();
        super.onDestroy();
    }
}
