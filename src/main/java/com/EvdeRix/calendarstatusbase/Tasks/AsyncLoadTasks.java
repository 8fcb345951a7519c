/*
 * Loads Google Tasks lists and their tasks off the main thread, merges list selection with the
 * local database, and reports the outcome. run creates and executes an instance, and onPreExecute
 * shows a progress dialog when a TasksFetcher is attached. doInBackground fetches lists and tasks;
 * on failure it records an error kind plus the exception through the private cancel before
 * cancelling. onCancelled turns that kind into a dialog or an authorization request, or, for
 * background runs, a failure count that may raise a notification. onPostExecute passes the tasks
 * to listeners and to AsyncPutTasksInDB, and both end paths store the sync time and schedule the
 * next alarm.
 */
package com.EvdeRix.calendarstatusbase.Tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.Containers.BaseTaskAttr;
import com.EvdeRix.calendarstatusbase.Containers.TasksListAttr;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Data.ReportIssueHelper;
import com.EvdeRix.calendarstatusbase.Interfaces.TasksListener;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AsyncLoadTasks extends AsyncTask<Void, Void, List<BaseTaskAttr>>
{
    private static final String TAG = AsyncLoadTasks.class.getName();
    /**
     * Held weakly so a running task does not keep the context alive, yet getString and the
     * preference code dereference it without a null check.
     */
    private final WeakReference<Context> context;
    private final com.google.api.services.tasks.Tasks client;
    /**
     * Null when started from SyncCheckTasksConditionsAndSync; a null referent is what marks a run
     * as a background sync throughout the callbacks.
     */
    private final WeakReference<TasksFetcher> activity;
    /**
     * Set only by the private cancel; a direct cancel(true), as in the empty-selection case,
     * leaves it at NONE.
     */
    private EErrorHandle cancellationHandle;
    /**
     * Paired with cancellationHandle; onCancelled casts it to the exception type matching the
     * handle.
     */
    private Object errorObject;
    /**
     * A string resource id used as the preference key for the consecutive failure count.
     */
    private static final int NUM_OF_FAILURES_KEY = R.string.num_of_failed_tasks_syncs;
    /**
     * An integer resource id whose value is the failure threshold read in onCancelled.
     */
    private static final int NUM_OF_FAILURES_THRESHOLD_KEY = R.integer.num_of_failed_tasks_syncs_threshold;

    /**
     * Static and shared by every run; a listener stays registered across syncs until
     * removeSchedulerListener is called.
     */
    private static List<TasksListener> listeners = new ArrayList<>();

    private AsyncLoadTasks(Context context, Tasks tasksClient, TasksFetcher asyncTasksLoaderInstance)
    {
        this.context = new WeakReference<>(context);
        client = tasksClient;
        activity = new WeakReference<>(asyncTasksLoaderInstance);
        cancellationHandle = EErrorHandle.NONE;
        errorObject = null;
    }


    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        Logger.i(TAG, "Starting async tasks loader.");
        if (activity.get() != null){
            String progressMessage = getString(R.string.string_tasks_syncing);
            activity.get().showProgressDialog(this, TAG, progressMessage);
        }
    }

    /**
     * Order matters, because setNextTasksSync reads the timestamp written here, so the next alarm
     * lands one interval after this moment.
     */
    private void updateLastSyncAndSetNext() {
        Date now = Calendar.getInstance().getTime();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.get()).edit();
        editor.putLong(getString(R.string.tasks_last_sync_timestamp_long_key), now.getTime());
        editor.apply();

        setNextTasksSync();
    }

    @Override
    protected final List<BaseTaskAttr> doInBackground(Void... noParams) {
        try {
            List<TaskList> taskLists = new ArrayList<>();
            TaskLists list = client.tasklists().list().execute();
            List<TaskList> items = list.getItems();
            Database db = new Database(context.get());
            // The stored lists are read before they are wiped below, so each list's previous
            // checked state survives the rewrite.
            HashMap<String, TasksListAttr> dbTaskLists = db.getAllTasksLists();
            if (items!=null) {
                // The table is cleared and refilled with exactly the server's lists, so lists
                // deleted on the server drop out of the database.
                db.removeAllTasksLists();
                int checkedLists=0;
                for (TaskList item : items) {
                    if (item != null) {
                        // Lists unknown to the database are stored checked and loaded, but only
                        // known checked lists count toward checkedLists. Example: the server sends
                        // A, B and C; the database has A checked and B unchecked; taskLists
                        // becomes A and C while checkedLists is 1.
                        if (!dbTaskLists.containsKey(item.getId())) {
                            db.addTaskList(new TasksListAttr(item, true));
                            taskLists.add(item);                      }
                        else if (dbTaskLists.get(item.getId()).isChecked()){
                            db.addTaskList(new TasksListAttr(item, true));
                            taskLists.add(item);
                            checkedLists++;
                        }
                        else {
                            db.addTaskList(new TasksListAttr(item, false));
                        }
                    }
                }
                Logger.i(TAG, "Received " + items.size() + " lists from server");
                Logger.i(TAG, "Received " + checkedLists + " checked lists from DB out of "+dbTaskLists.size());
                Logger.i(TAG, "Merged to " + taskLists.size() + " checked lists");
            }
            else {
                Logger.e(TAG, "Tasks lists query returned null.");
                // Cancelling does not stop execution; taskLists stays empty, so the next check
                // returns and GENERAL_ERROR remains the recorded handle.
                cancel(EErrorHandle.GENERAL_ERROR, null);
            }

            List<BaseTaskAttr> tasksList = new ArrayList<>();
            // No selected lists also counts as a cancellation, carrying whatever handle is already
            // set, which is NONE unless the null-lists branch ran.
            if (taskLists.isEmpty()) {
                String msg = "Couldn't find any checked task list on DB and server";
                Logger.n(TAG, msg);
                // Because the task is cancelled, AsyncTask delivers the returned empty list to
                // onCancelled, not onPostExecute.
                cancel(true);
                return tasksList;
            }

            for (TaskList taskList : taskLists) {

                // One request per selected list; an exception on any of them abandons every task
                // collected so far.
                com.google.api.services.tasks.model.Tasks tasks = client.tasks().list(taskList.getId()).execute();
                List<com.google.api.services.tasks.model.Task> tasksArray = tasks.getItems();

                if (tasksArray != null) {
                    for (com.google.api.services.tasks.model.Task task : tasksArray) {
                        // Each task wraps its source list too, so consumers can tell which list it
                        // came from.
                        BaseTaskAttr bTask = new BaseTaskAttr(task, taskList);
                        tasksList.add(bTask);
                    }
                }
                else {
                    Logger.n(TAG, "Received null tasks for list " + taskList.getTitle());
                }
            }


            return tasksList;

        } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
            // These Google client exceptions are IOException subclasses, so they must be caught
            // before the general IOException clause to get their own handling.
            cancel(EErrorHandle.SHOW_GOOGLE_SERVICES_ERROR_DIALOG, availabilityException);
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            cancel(EErrorHandle.REQUEST_AUTHORIZATION, userRecoverableException);
        } catch (GoogleJsonResponseException e) {
            logThrowable(e);
            cancel(EErrorHandle.GENERAL_ERROR, e);
        } catch (IOException e) {
            // Only IOExceptions not caught above end up here and are treated as the user being
            // offline.
            cancel(EErrorHandle.USER_OFFLINE, e);
        } catch (Exception e) {
            logThrowable(e);
            cancel(EErrorHandle.GENERAL_ERROR, e);
        }
        // Reached only after a catch has cancelled the task, so this null goes to onCancelled.
        return null;
    }

    /**
     * Records the reason before cancelling, so onCancelled, which runs after doInBackground
     * returns, can read a consistent handle and error pair.
     */
    private void cancel(EErrorHandle cancellationHandle, Object errorObject){
        this.cancellationHandle = cancellationHandle;
        this.errorObject = errorObject;
        cancel(true);
    }

    @Override
    protected void onCancelled(List<BaseTaskAttr> baseCalendarAttrs) {
        super.onCancelled(baseCalendarAttrs);
        // Nonzero only when an error occurred with no activity to show it (general, Play services
        // or authorization errors); only then can the threshold notification fire.
        int showOnClick = 0;
        dismissProgressDialog();

        switch (cancellationHandle) {
            // NONE is the empty-selection case: there is no UI reaction, but a background run
            // still counts a failure below.
            case NONE:
                showOnClick = 0;
                break;
            // Offline never sets showOnClick, so offline background failures raise the counter but
            // never the notification.
            case USER_OFFLINE:
                Logger.e(TAG, "User offline.");
                if (activity.get() != null) {
                    ReportIssueHelper.showErrorDialog(activity.get(), R.string.string_user_offline, false);
                }
                showOnClick = 0;
                break;
            case GENERAL_ERROR:
                if (activity.get() != null) {
                    ReportIssueHelper.showErrorDialog(activity.get(), R.string.string_error_would_you_like_to_retry, true);
                    showOnClick = 0;
                    Logger.e(TAG, "General error, showing error dialog.");
                } else {
                    showOnClick = 1;
                    Logger.e(TAG, "General error");
                }
                break;
            case SHOW_GOOGLE_SERVICES_ERROR_DIALOG:
                // The cast holds because this handle is only ever stored together with a
                // GooglePlayServicesAvailabilityIOException.
                GooglePlayServicesAvailabilityIOException availabilityException = (GooglePlayServicesAvailabilityIOException) errorObject;
                if (activity.get() != null) {
                    activity.get().showGooglePlayServicesAvailabilityErrorDialog(availabilityException.getConnectionStatusCode());
                    showOnClick = 0;
                    Logger.e(TAG, "GooglePlayServicesAvailabilityIOException, showing dialog e : " + availabilityException.getCause());
                } else {
                    showOnClick = 1;
                    Logger.e(TAG, "GooglePlayServicesAvailabilityIOException e : " + availabilityException.getMessage());
                }
                break;
            case REQUEST_AUTHORIZATION:
                UserRecoverableAuthIOException userRecoverableException = (UserRecoverableAuthIOException) errorObject;
                if (activity.get() != null) {
                    Intent intent = userRecoverableException.getIntent();
                    // The exception's intent lets the user grant access; the activity receives the
                    // result under request code 1.
                    activity.get().startActivityForResult(intent, 1);
                    showOnClick = 0;
                    Logger.e(TAG, "UserRecoverableAuthIOException, showing dialog e : " + userRecoverableException.getMessage());
                } else {
                    showOnClick = 1;
                    Logger.e(TAG, "UserRecoverableAuthIOException, showing error notification e : " + userRecoverableException.getMessage());
                }
                break;
        }

        Logger.n(TAG, "load tasks async task was cancelled.");
        // Failures are counted only for background syncs (no activity attached)
        if (activity.get() == null){
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.get());
            int failureCount = sharedPreferences.getInt(getString(NUM_OF_FAILURES_KEY), 0);
            int failuresThreshold = context.get().getResources().getInteger(NUM_OF_FAILURES_THRESHOLD_KEY);
            // The count is read before it is incremented. With a threshold of 3, stored counts 0
            // to 2 give no notification, so the first one comes on a notifying failure that finds
            // 3 already stored.
            if (failureCount >= failuresThreshold && showOnClick != 0) {
                Logger.i(TAG, "Num of failures reached threshold (" + failureCount + "/" + failuresThreshold + "), showing error notification");
                TasksUtils.runTaskErrorNotification(context.get());
            }
            else {
                if (showOnClick != 0)
                    Logger.i(TAG, "Sync failed but didn't reach threshold (" + failureCount + "/" + failuresThreshold + ")");
            }

            // Incremented for every background cancellation, offline and empty selection included;
            // only onPostExecute resets it.
            setNumOfFailures(++failureCount);
        }


        // Scheduling also happens after a failure, so a failed sync is retried at the normal
        // interval.
        updateLastSyncAndSetNext();

        for (TasksListener listener : listeners){
            listener.tasksLoadFailed();
        }
    }

    @Override
    protected final void onPostExecute(List<BaseTaskAttr> tasksList) {
        super.onPostExecute(tasksList);

        // A null list skips both the listeners and the database write, but the failure count is
        // still reset below.
        if (tasksList != null) {
            for (TasksListener listener : listeners){
                listener.tasksUpdated(tasksList);
            }

            // The database write runs as a separate AsyncTask after listeners already hold the
            // list, so readers may briefly see the previous stored tasks.
            AsyncPutTasksInDB asyncPutTasksInDB = new AsyncPutTasksInDB(context.get(), tasksList);
            asyncPutTasksInDB.execute();
            // A successful sync clears any error notification raised by earlier background
            // failures.
            TasksUtils.removeTaskErrorNotification(context.get());
        } else {
            Logger.e(TAG, "asyncTaskLoader returned null list");
        }

        dismissProgressDialog();
        String listLength = tasksList == null ? "null" : ((Integer) tasksList.size()).toString();
        Logger.i(TAG, "Finished syncing tasks, loaded " + listLength + " tasks.");
        setNumOfFailures(0);
        updateLastSyncAndSetNext();
    }

    private void dismissProgressDialog() {
        // Covers both background runs and an activity that is closing, where touching its dialog
        // is skipped.
        if (activity.get() == null || activity.get().isFinishing()) {
            return;
        }

        activity.get().dismissProgressDialog();
    }

    private void setNumOfFailures(int numOfFailures){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.get()).edit();
        editor.putInt(getString(NUM_OF_FAILURES_KEY), numOfFailures);
        editor.apply();
    }

    /**
     * The only way to start a load, since the constructor is private; an AsyncTask executes once,
     * so each sync needs a new instance.
     */
    public static void run(Context context, Tasks tasksClient, TasksFetcher asyncTasksLoaderInstance) {
        new AsyncLoadTasks(context, tasksClient, asyncTasksLoaderInstance).execute();
    }

    public static void addSchedulerListener(TasksListener tasksListener){
        // The duplicate check keeps a listener from being notified twice if it registers again.
        if (!listeners.contains(tasksListener))
            listeners.add(tasksListener);
    }

    public static void removeSchedulerListener(TasksListener tasksListener){
        listeners.remove(tasksListener);
    }

    /**
     * The next alarm is last sync time plus the interval. Example: an interval of 30 minutes gives
     * 1,800,000 ms, so a sync stored at time T schedules T + 1,800,000. If that moment has passed,
     * for instance when no timestamp was stored and 0 is used, the alarm is set to now. When tasks
     * are disabled nothing is scheduled here, and any alarm already set is left as is.
     */
    private void setNextTasksSync(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.get());
        Resources resources = context.get().getResources();
        boolean defaultEnabledValue = resources.getBoolean(R.bool.tasks_enabled_default);
        boolean enabledFromPreferences = sharedPreferences.getBoolean(getString(R.string.tasks_enabled_key), defaultEnabledValue);

        if (enabledFromPreferences) {
            Integer defaultIntervalValue = resources.getInteger(R.integer.tasks_sync_interval_minutes_default);
            Integer intervalInMinutes = sharedPreferences.getInt(getString(R.string.tasks_sync_interval_minutes_key), defaultIntervalValue);

            // A zero or negative stored interval falls back to the resource default, so an alarm
            // is never scheduled at or before the last sync.
            if (intervalInMinutes <= 0) {
                intervalInMinutes = defaultIntervalValue;
            }

            Long intervalMillis = TimeUnit.MILLISECONDS.convert(intervalInMinutes, TimeUnit.MINUTES);
            Long lastSync = sharedPreferences.getLong(getString(R.string.tasks_last_sync_timestamp_long_key), 0);
            Date now = Calendar.getInstance().getTime();
            Date nextAlarmDate = new Date(lastSync + intervalMillis);
            if (now.after(nextAlarmDate)) {
                Logger.n(TAG, "Next task sync set to now(!) intervalMill=" + intervalMillis + " lastSync=" + lastSync + "now=" + now.toString());
                TasksAlarmReceiver.SetAlarm(context.get(), now);
            } else {
                Logger.n(TAG, "Next task sync set to " + nextAlarmDate.toString());
                TasksAlarmReceiver.SetAlarm(context.get(), nextAlarmDate);
            }
        }
    }

    /**
     * Prefers the JSON error's detail message for API errors, and otherwise the cause's message,
     * then the exception's own message; the initial text is logged only when e is null.
     */
    private void logThrowable(Throwable e){
        String msg = "IOException (Null throwable) while fetching tasks/lists";

        if (e != null){
            msg = e.getMessage();
            if (e instanceof GoogleJsonResponseException){
                GoogleJsonResponseException googleJsonException = (GoogleJsonResponseException)e;
                GoogleJsonError details = googleJsonException.getDetails();
                if (details != null){
                    msg = details.getMessage();
                }
            }
            else {
                if (e.getCause() != null && e.getCause().getMessage() != null) {
                    msg = e.getCause().getMessage();
                }
            }
        }
        Logger.e(TAG, "Error message : '" + msg + "'");
    }

    /**
     * Resolves through the weak context, so this fails if the context has already been collected.
     */
    private String getString(int stringId){
        return context.get().getString(stringId);
    }

    /**
     * Chooses which reaction onCancelled takes; each value other than NONE is set in exactly one
     * catch or check in doInBackground.
     */
    private enum EErrorHandle {
        NONE,
        USER_OFFLINE,
        GENERAL_ERROR,
        SHOW_GOOGLE_SERVICES_ERROR_DIALOG,
        REQUEST_AUTHORIZATION
    }
}
