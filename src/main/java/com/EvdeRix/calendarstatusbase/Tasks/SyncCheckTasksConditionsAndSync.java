/*
 * Checks the preconditions for a background tasks sync and then starts it. execute builds an
 * OAuth2 credential for the Tasks scope and reads the saved account name from a private preference
 * file. It then builds a Tasks API client with that credential and the root URL from TasksUtils.
 * If Google Play services are available and an account is saved, it runs AsyncLoadTasks with no
 * TasksFetcher, which marks the run as a background sync. Each failed check raises the task error
 * notification instead.
 */
package com.EvdeRix.calendarstatusbase.Tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

import java.util.Collections;

public class SyncCheckTasksConditionsAndSync {

    public static final String TAG = SyncCheckTasksConditionsAndSync.class.getName();

    /**
     * Key inside the preference file named by tasks_user_details_preference_filename; a missing
     * entry leaves the account name null.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";

    private final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();

    private final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    private com.google.api.services.tasks.Tasks mTasksApiService;

    private GoogleAccountCredential mCredential;

    protected Context context;

    public SyncCheckTasksConditionsAndSync(Context _context)
    {
        context = _context;
    }

    public void execute() {
        Logger.i(TAG, "TasksCheckConditionsAndSync::execute() called!");
        // The credential and client are rebuilt on every execute, so an account changed in
        // preferences is picked up on the next sync.
        mCredential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/tasks"));

        String filename = context.getString(R.string.tasks_user_details_preference_filename);
        SharedPreferences sharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        mCredential.setSelectedAccountName(sharedPreferences.getString(PREF_ACCOUNT_NAME, null));
        mTasksApiService =
                new com.google.api.services.tasks.Tasks.Builder(
                        httpTransport, jsonFactory, mCredential)
                        .setApplicationName("Google-TasksAndroidSample/1.0")
                        .setRootUrl(TasksUtils.getRootUrl(context))
                        .build();

        if (checkGooglePlayServicesAvailable(context)) {
            haveGooglePlayServices(context);
        }
    }

    private void haveGooglePlayServices(Context context) {
        // Null means no account name was stored, so no request is attempted.
        if (mCredential.getSelectedAccountName() == null) {
            Logger.e(TAG, "No google account was found, showing error notification.");
            TasksUtils.runTaskErrorNotification(context);
        } else {
            Logger.i(TAG, "All tasks preconditions are met, starting AsyncLoadTasks.");
            // The null TasksFetcher makes AsyncLoadTasks skip all dialogs and count failures
            // toward the notification threshold.
            AsyncLoadTasks.run(context, mTasksApiService, null);
        }
    }

    private boolean checkGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability availabilityService = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = availabilityService.isGooglePlayServicesAvailable(context);
        if (connectionStatusCode == ConnectionResult.SUCCESS)
        {
            return true;
        } else if (availabilityService.isUserResolvableError(connectionStatusCode)) {
            Logger.e(TAG, "Failed to get Google Play services, but error is recoverable, connectionStatusCode :" + connectionStatusCode);
            TasksUtils.runTaskErrorNotification(context);
        } else {
            Logger.e(TAG, "Failed to get Google Play services, error is NOT recoverable, connectionStatusCode :" + connectionStatusCode);
            TasksUtils.runTaskErrorNotification(context);
        }
        return false;
    }


}
