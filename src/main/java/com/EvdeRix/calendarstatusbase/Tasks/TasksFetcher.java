/*
 * An abstract activity that gets permission and an account for Google Tasks, then starts loading
 * them. onCreate builds an OAuth2 credential for the Tasks scope, fills in any account name saved
 * in private preferences, and builds a Tasks client aimed at the root URL from TasksUtils.
 * fetchTasks is the entry point: it asks for the GET_ACCOUNTS permission or explains it, checks
 * Google Play services, and then either opens the account picker or runs AsyncLoadTasks. A granted
 * permission result calls fetchTasks again, so the flow can restart from the top.
 */
package com.EvdeRix.calendarstatusbase.Tasks;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.EvdeRix.calendarstatusbase.ActivityWithProgressDialog;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksScopes;

import java.util.Collections;
import java.util.Locale;

public abstract class TasksFetcher extends ActivityWithProgressDialog {
    /**
     * Request codes tell apart the results that come back to this activity, so they must stay
     * distinct, from BaseActivity's permission request codes (16 to 21) too.
     */
    protected static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    public static final int REQUEST_AUTHORIZATION = 1;
    protected static final int REQUEST_ACCOUNT_PICKER = 2;
    protected static final int REQ_CODE_PERMISSION_GET_ACCOUNTS = 22;

    /**
     * Key for the chosen account name in the preference file named by
     * tasks_user_details_preference_filename; initializeServices reads it and treats a missing
     * entry as no account.
     */
    public static final String PREF_ACCOUNT_NAME = "accountName";

    /**
     * Transport and JSON factory are created once per activity and passed to the Tasks client
     * built in initializeServices.
     */
    protected final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    protected final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    /**
     * credential and service stay null until initializeServices runs; onCreate calls it, so they
     * are set for any code after super.onCreate.
     */
    protected GoogleAccountCredential credential;
    protected Tasks service;

    /**
     * Set only by initializeServices and never cleared, so after onCreate it is always true and
     * fetchTasks does not rebuild the client.
     */
    protected boolean areServicesInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initializeServices();
    }

    private void initializeServices()
    {
        // The flag is raised before anything is built.
        areServicesInitialized = true;

        credential = GoogleAccountCredential.usingOAuth2(
                this, Collections.singleton(TasksScopes.TASKS));

        SharedPreferences settings = getSharedPreferences(getString(R.string.tasks_user_details_preference_filename), Context.MODE_PRIVATE);
        // A null name here makes haveGooglePlayServices open the account picker rather than load.
        credential.setSelectedAccountName(settings.getString(PREF_ACCOUNT_NAME, null));

        // Taking the root URL from settings lets the same client talk to a server other than the
        // library default.
        service = new Tasks.Builder(
                httpTransport, jsonFactory, credential).setApplicationName("Google-TasksAndroidSample/1.0")
                .setRootUrl(TasksUtils.getRootUrl(this))
                .build();
    }

    /**
     * Returns false only for a user-resolvable Play services error, after posting its dialog;
     * success and also failures that are not user-resolvable both return true.
     */
    protected boolean checkGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }

    /**
     * Posted with runOnUiThread so it can be called from a background thread; the dialog reports
     * back under REQUEST_GOOGLE_PLAY_SERVICES.
     */
    public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                Dialog dialog = apiAvailability.getErrorDialog(TasksFetcher.this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
            }
        });
    }

    /**
     * Returns true when it sent a permission request or moved on to picking an account or loading,
     * and false when it showed the rationale dialog or a Play services error dialog.
     */
    public boolean fetchTasks()
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
        {
            // With no rationale needed, the permission is requested at once and the result arrives
            // in onRequestPermissionsResult.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS))
            {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.GET_ACCOUNTS }, REQ_CODE_PERMISSION_GET_ACCOUNTS);
                return true;
            }
            else
                showGetAccountsPermissionRationaleDialog (this);
        }
        else
        {
            // A guard in case the client was not built yet; after onCreate the flag is already
            // true.
            if (!areServicesInitialized)
                initializeServices();

            if (checkGooglePlayServicesAvailable())
            {
                haveGooglePlayServices();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // A grant calls fetchTasks again, which now passes the permission check; a denial or an
        // empty result, as when the request is interrupted, shows the rationale dialog again.
        if (requestCode == REQ_CODE_PERMISSION_GET_ACCOUNTS)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                fetchTasks();
            else
                showGetAccountsPermissionRationaleDialog(this);
        else
            // The menu's storage requests of BaseActivity
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The positive button asks again only if the permission is still missing, and the negative
     * button hands control to accountsAccessNotGranted.
     */
    protected void showGetAccountsPermissionRationaleDialog(final Activity activity)
    {
        String title = getString(R.string.string_permission_get_accounts_label).toUpperCase(Locale.getDefault());
        new MaterialDialog.Builder(this)
                .title(title)
                .titleColorRes(R.color.primary_dark)
                .content(R.string.string_permission_get_accounts_desc)
                .iconRes(Toolkit.getAlertIcon(this))

                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)

                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        accountsAccessNotGranted();
                    }
                })

                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
                            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.GET_ACCOUNTS }, REQ_CODE_PERMISSION_GET_ACCOUNTS);
                    }
                })

                .typeface(Toolkit.getTitleFont(this), Toolkit.getBodyFont(this))
                .show();
    }

    /**
     * Hook for subclasses, called when the user presses Cancel in the permission rationale dialog.
     */
    protected abstract void accountsAccessNotGranted();

    /**
     * Opens the picker when no account is set; otherwise loading starts with the client built in
     * initializeServices.
     */
    protected void haveGooglePlayServices() {
        // check if there is already an account selected
        if (credential.getSelectedAccountName() == null) {
            // ask user to choose account
            chooseAccount();
        }
        else {
            AsyncLoadTasks.run(this, service, this);
        }
    }

    protected void chooseAccount() {
        // The picker's result comes back to this activity under REQUEST_ACCOUNT_PICKER.
        startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    /**
     * The dialog can be cancelled with the back key but not by a touch outside it; cancelling logs
     * under TAG and calls cancel(false) on the given task.
     */
    public void showProgressDialog(final AsyncLoadTasks asyncTask, final String TAG, String message)
    {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.n(TAG, "Sync was cancelled by user");
                asyncTask.cancel(false);
            }
        });
        // Kept through setProgressDialog so that dismissProgressDialog can reach it via the
        // progressDialog field.
        setProgressDialog(progressDialog);
        progressDialog.show();
    }

    public void dismissProgressDialog()
    {
        // Dismisses only a dialog that is showing, but always clears the stored reference.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        clearProgressDialog();
    }
}
