package com.EvdeRix.calendarstatusbase;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Locale;

/**
 * Base for the app's dialogs. While shown, the dialog is attached to its BaseActivity, which
 * dismisses it when the activity pauses.
 */
public abstract class BaseDialogFragment extends DialogFragment
{
    @Override
    public void onStart()
    {
        super.onStart();
        Activity activity = getActivity();
        if (activity instanceof BaseActivity)
        {
            ((BaseActivity) activity).attachDialog(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        if (activity instanceof BaseActivity)
        {
            ((BaseActivity) activity).dismissDialog(this);
        }
    }

    protected String getUpperCaseTitleFromRes(int resID)
    {
        return getString(resID).toUpperCase(Locale.getDefault());
    }
}
