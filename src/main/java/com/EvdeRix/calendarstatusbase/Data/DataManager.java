/*
 * Backs up, restores and resets the app's data, which is the default shared-preferences XML file
 * plus the CalendarsStatus database file, using a CalendarStatus folder on external storage. Each
 * public show*Warning dialog asks for confirmation and then runs a private flow. Backup copies
 * both files out. Restore first puts the account name and last-sync timestamp into a "temp"
 * preferences file, then parses the XML back into the default preferences, copies the database
 * file in, and restarts the process; postRestore later moves the "temp" values back. Resetting
 * defaults wipes every preference file and the database, then writes back the account, timestamp,
 * tasks and task lists.
 */
package com.EvdeRix.calendarstatusbase.Data;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.ClassGetter;
import com.EvdeRix.calendarstatusbase.Containers.BaseTaskAttr;
import com.EvdeRix.calendarstatusbase.Containers.TasksListAttr;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataManager {

    private static final String TAG = DataManager.class.getName();
    /**
     * Each caught backup or copy exception appends its message plus a newline here, and backup
     * adds the gathered text to its failure logs.
     */
    private static String mError = "";

    /**
     * Carries what restoreDefaults must keep across the wipe; getTasksAndLists adds exactly one
     * element to each list, and putTasksAndListsInDb reads index 0.
     */
    private static class PrefToSave {
        /**
         * Boxed so it can hold the null that getLastSyncFromPreferences returns for a missing key;
         * doPostRestoreDefaults skips both null and 0.
         */
        Long lastSyncTimestamp = 0L;
        String accountName = "";
        public List<List<BaseTaskAttr>> tasks = new ArrayList<>();
        List<Map<String, TasksListAttr>> tasksLists = new ArrayList<>();
    }

    private static void restore(final BaseActivity activity) {
        // only a backup of the Google account name and the last-sync-timestamp is performed.
        doPreRestore(activity);

        boolean success = doRestore(activity);

        // doRestore returns true when either the preferences or the database step succeeded, so
        // one success is enough to restart; if both fail the process keeps running and the parked
        // values stay in "temp".
        if (success) {
            restartApp(activity);
        }
    }

    /**
     * The file name is a string resource plus ".xml", the same name restorePreferences reads back.
     */
    public static void backup(BaseActivity activity) {
        backup(activity, activity.getString(R.string.default_pref_backup_filename) + ".xml");
    }

    private static void backup(BaseActivity activity, String backupPrefsFilename) {
        // ** get external directory to store backups
        File directory = getAppExternalDirectory();

        // mkdirs also returns false when the folder already exists, so the result is only logged
        // and the copy steps report real failures themselves.
        boolean ok = directory.mkdirs();
        Log.i(TAG, "mkdirs (" + directory.toString() + ", rc: " + ok);

        // ** backup user prefs
        boolean backupPrefs = copyUserPrefs(activity, new File(directory, backupPrefsFilename), true);
        if (!backupPrefs) {
            Logger.e(TAG, "Failed to Back up user-prefs" + mError);
        }

        // ** backup database
        boolean backupDb = backupDatabase(activity, directory);
        if (!backupDb) {
            Logger.e(TAG, "Failed to Back up database" + mError);
        }

        // ** check backup Results, alert user if failure occurred during backup.
        if (!(backupDb && backupPrefs)) {
            // Reached when either half failed; one toast and one error dialog cover both cases,
            // and the details are only in the logs.
            String failedBackup = activity.getString(R.string.backup_failed);
            Toast.makeText(activity, failedBackup, Toast.LENGTH_LONG).show();

            final boolean showIfCrashlyticsCompatible = true;
            ReportIssueHelper.showErrorDialog(activity, R.string.string_error_dialog_content,showIfCrashlyticsCompatible);
        }
    }

    /**
     * The order is required: doPreRestoreDefaults reads the values while they still exist,
     * doRestoreDefaults erases them, and doPostRestoreDefaults writes them into the emptied
     * stores.
     */
    private static void restoreDefaults(Activity activity) {
        PrefToSave prefsToSave = new PrefToSave();
        doPreRestoreDefaults(prefsToSave, activity);

        doRestoreDefaults(activity);

        doPostRestoreDefaults(prefsToSave, activity);

        // finally, restart the app.
        restartApp(activity);
    }

    /**
     * Copies the raw preferences XML file byte for byte. Returns true on success, or false after
     * adding the IOException message to mError; the toast and log appear only when shouldNotify is
     * true.
     */
    static boolean copyUserPrefs(Context context, File backupSPfile, boolean shouldNotify) {
        File sf = getPreferencesFile(context);

        try {
            copy(sf,backupSPfile);

            String success = context.getString(R.string.backup_success);

            if (shouldNotify) {
                Toast.makeText(context, success, Toast.LENGTH_SHORT).show();
                Logger.i(TAG, "Backed up user prefs to " + backupSPfile.getAbsolutePath());
            }

            return true;

        } catch (IOException e) {
            mError += e.getMessage() + "\n";
            return false;
        }
    }

    private static File getPreferencesFile(Context context) {
        // getFilesDir() is the app's files folder, so going up one level reaches shared_prefs,
        // where "<package>_preferences.xml" is the file behind PreferenceManager's default
        // preferences.
        return new File(context.getFilesDir() , "../shared_prefs/" + context.getPackageName() + "_preferences.xml");
    }

    /**
     * Returns true whenever the folder is writable, including when no database file exists yet and
     * nothing was copied. Returns false when the folder isn't writable or the copy throws.
     */
    private static boolean backupDatabase(Context context, File backupDBFolder) {
        try {
            File sd = backupDBFolder;
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                // Under getDataDirectory() the doubled slashes collapse, so this resolves to
                // /data/data/<package>/databases/CalendarsStatus.
                String packagePath = "//data//" + context.getPackageName() + "//databases//CalendarsStatus";
                String currentDBPath = packagePath;
                String backupDBPath = "CalendarsStatus";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    try {
                        copy(currentDB, backupDB);
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception while opening file to backup database, e=" + e);
                        mError += e.getMessage() + "\n";
                        return false;
                    }
                }
            }

            return sd.canWrite();
        } catch (Exception e) {
            mError += e.getMessage() + "\n";
            return false;
        }
    }

    private static boolean restorePreferences(BaseActivity activity) {
        String backupPrefsFilename = activity.getString(R.string.default_pref_backup_filename) + ".xml";
        return restorePreferences(activity, new File(getAppExternalDirectory(), backupPrefsFilename));
    }

    /**
     * Walks the children of the backup's root element and writes each one into the default
     * preferences. Keys in the backup overwrite the same keys, and other keys are left as they
     * are. Only string, boolean and int elements are handled; any other element is skipped. For
     * example, <int name="k" value="5"/> becomes putInt("k", 5), and a boolean with value "TRUE"
     * becomes false because the comparison is case-sensitive.
     */
    private static boolean restorePreferences(BaseActivity activity, File backupPrefsFile) {
        boolean result = false;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(backupPrefsFile);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations where the parser supports it, so no external entities get resolved.
            try {
                // setFeature throws ParserConfigurationException when the parser lacks the
                // feature; that is ignored and parsing goes on with default settings.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {}
            Node root = factory.newDocumentBuilder().parse(fis).getDocumentElement()
                    .getFirstChild();
            SharedPreferences backupPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor backupPrefsEditor = backupPrefs.edit();
            // Text and whitespace nodes between elements are also siblings, so the ELEMENT_NODE
            // check filters them out.
            for (Node item = root; item != null; item = item.getNextSibling()) {
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    Element node = (Element) item;
                    String name = node.getNodeName();
                    String key;

                    switch (name) {
                        case "string":
                            key = node.getAttribute("name");
                            backupPrefsEditor.putString(key, node.getTextContent());
                            break;
                        case "boolean":
                            key = node.getAttribute("name");
                            backupPrefsEditor.putBoolean(key, node.getAttribute("value").equals("true"));
                            break;
                        case "int":
                            key = node.getAttribute("name");
                            // A non-numeric value makes parseInt throw before commit is reached,
                            // so none of the parsed entries are saved and the result stays false.
                            backupPrefsEditor.putInt(key, Integer.parseInt(node.getAttribute("value")));
                            break;
                    }
                }
            }
            // commit writes synchronously and returns whether the write succeeded, which becomes
            // this method's result.
            result = backupPrefsEditor.commit();
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            e.printStackTrace();
            String failedRestore = activity.getString(R.string.restore_failed);

            Logger.e(TAG, "Failed to restore user prefs from " + backupPrefsFile.getAbsolutePath() + " - " + errorMessage);
            Toast.makeText(activity, failedRestore, Toast.LENGTH_SHORT).show();

            final boolean showIfCrashlyticsCompatible = true;
            ReportIssueHelper.showErrorDialog(activity, R.string.string_error_dialog_content, showIfCrashlyticsCompatible);
        } finally {
            // Runs on the failure path too; fis is still null if opening the file threw, which
            // closeQuietly accepts.
            closeQuietly(fis);
        }

		return result;
    }

    // restore the google account name and last sync timestamp from the temp preferences.
    public static void postRestore(Context context) {
        // Each helper acts only when its key is in "temp" and then removes it, so a second call
        // changes nothing.
        restoreLastSyncTimestamp(context);
        restoreGoogleAccountName(context);
    }

    private static void doPreRestoreDefaults(PrefToSave prefsToSave, Activity activity) {
        // keep the google account name and the last sync timestamp, which are cleared
        // along with the rest of the prefs.
        prefsToSave.lastSyncTimestamp = getLastSyncFromPreferences(activity);
        prefsToSave.accountName = getUserAccountFromPreferences(activity);

        // keep the current tasks and lists, to be saved again to the db.
        getTasksAndLists(activity, prefsToSave.tasks, prefsToSave.tasksLists);
    }

    private static void doRestoreDefaults(Activity activity) {
        // clear the shared prefs and the database.
        clearSharedPreferences(activity);

        Database.removeAll(activity);
    }

    private static void doPostRestoreDefaults(PrefToSave prefsToSave, Activity activity) {
        // write the saved settings back to the new shared prefs

        // put account name and last sync timestamp in formal prefs.
        SharedPreferences.Editor defEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        // Null means the key was absent before the wipe. A 0 is also treated as no timestamp, so
        // the key is left unset.
        if (prefsToSave.lastSyncTimestamp != null && prefsToSave.lastSyncTimestamp != 0) {
            defEditor.putLong(activity.getString(R.string.tasks_last_sync_timestamp_long_key), prefsToSave.lastSyncTimestamp);
        }

        if (prefsToSave.accountName != null) {
            defEditor.putString("accountName", prefsToSave.accountName);
        }

        // Next, the saved tasks and lists go back with shouldClearFirst false, because
        // doRestoreDefaults has already emptied the database.
        defEditor.apply();

        // insert backup lists&tasks into new db
        putTasksAndListsInDb(activity, false, prefsToSave.tasks, prefsToSave.tasksLists);

        // ** alert the user that the defaults were restored
        String successRestore = activity.getString(R.string.restore_defaults);
        Toast.makeText(activity, successRestore, Toast.LENGTH_SHORT).show();
    }

    private static void clearSharedPreferences(Context context) {
        // Every file in shared_prefs is listed, including "temp" and the default preferences, so
        // all preference sets are wiped, not only the default one.
        File dir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
        String[] children = dir.list();

        // Read current preferences, and clear them.
        String prefName;
        for (String child : children) {
            // Removing ".xml" gives the preference name (for example "temp.xml" becomes "temp"),
            // and clearing through the SharedPreferences API also empties the in-memory copy.
            prefName = child.replace(".xml", "");
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().clear().apply();
        }

        // delete the files of prefs that were cleared.
        try {
            Thread.sleep(1000); // make sure the async erasing completed.
        } catch (InterruptedException e) {
            Crashlytics.log("Exception while sleeping: " + e.getMessage());
        }

        // The files are deleted only after the pause above, so the writes queued by apply() have
        // had time to run first; each delete result is only logged.
        for (String child : children) {
            File delPrefFile = new File(dir, child);
            boolean successDel =  delPrefFile.delete();
            Log.i(TAG, "Deleted shared preference file: " + child + ", rc: " + successDel);
        }
    }

	/**
	 * This only asks for confirmation: OK runs the backup and Cancel just dismisses the dialog.
	 */
	public static void showBackupWarning(final BaseActivity activity) {
        String title = activity.getString(R.string.dialog_title_NOTICE).toUpperCase(Locale.getDefault());
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .titleColorRes(R.color.primary_dark)
                .content(R.string.backup_dialog_body)
                .iconRes(Toolkit.getAlertIcon(activity))
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
						backup(activity);
					}
				})
                .typeface(Toolkit.getTitleFont(activity), Toolkit.getBodyFont(activity));

        builder.show();
	}

    /**
     * On OK the restore runs, and it restarts the app if either part succeeds.
     */
    public static void showRestoreWarning(final BaseActivity activity) {
        String title = activity.getString(R.string.dialog_title_NOTICE).toUpperCase(Locale.getDefault());
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .titleColorRes(R.color.primary_dark)
                .content(R.string.restore_dialog_body)
                .iconRes(Toolkit.getAlertIcon(activity))
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
						restore(activity);
					}
				})
                .typeface(Toolkit.getTitleFont(activity), Toolkit.getBodyFont(activity));

        builder.show();
    }

    /**
     * Both steps run even if the first one fails. The success toast needs both to succeed, but the
     * return value needs only one.
     */
    private static boolean doRestore(BaseActivity activity) {
        boolean successPrefs = restorePreferences(activity);
        boolean successDb = restoreDatabase(activity);

        if (successPrefs && successDb) {
            Logger.i(TAG, "Restored user prefs successfully.");
            String successRestore = activity.getString(R.string.restore_success);
            Toast.makeText(activity, successRestore, Toast.LENGTH_SHORT).show();
        }

        return successPrefs || successDb;
    }

    private static void doPreRestore(Activity activity) {
        // backup the google account name and the last sync timestamp to the temp prefs.
        backupLastSyncTimestamp(activity);
        backupGoogleAccountName(activity);
    }

    /**
     * Writes to "temp" only when the key exists in the default preferences; otherwise "temp" is
     * left untouched.
     */
    private static void backupLastSyncTimestamp(Context context) {
        Long lastSyncTimestamp = getLastSyncFromPreferences(context);
        if (lastSyncTimestamp != null) {
            Logger.i(TAG, "Found task last sync timestamp in temp preferences, backing up.");
            String lastSyncKey = context.getString(R.string.tasks_last_sync_timestamp_long_key);
            SharedPreferences backupPreferences = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
            SharedPreferences.Editor bkupEditor = backupPreferences.edit();
            bkupEditor.putLong(lastSyncKey, lastSyncTimestamp);
            bkupEditor.apply();
        }
    }

    /**
     * Uses the same "accountName" key in "temp" as in the default preferences, which
     * restoreGoogleAccountName relies on.
     */
    private static void backupGoogleAccountName(Context context) {
        String googleAccountName = getUserAccountFromPreferences(context);

        if (googleAccountName != null) {
            Logger.i(TAG, "Found task last sync timestamp in temp preferences, backing up.");
            SharedPreferences backupPreferences = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
            SharedPreferences.Editor bkupEditor = backupPreferences.edit();
            bkupEditor.putString("accountName", googleAccountName);
            bkupEditor.apply();
        }
    }

    private static void restoreLastSyncTimestamp(Context context) {
        String lastSyncKey = context.getString(R.string.tasks_last_sync_timestamp_long_key);
        SharedPreferences temp = context.getSharedPreferences("temp", Context.MODE_PRIVATE);

        if (temp.contains(lastSyncKey)) {
            // The default value of 0 is never used, because contains() was checked first.
            long lastSyncTimestamp = temp.getLong(lastSyncKey, 0);

            SharedPreferences current = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor currentEditor = current.edit();
            currentEditor.putLong(lastSyncKey, lastSyncTimestamp);
            currentEditor.apply();

            // Removing the key from "temp" after copying it keeps a later postRestore from
            // applying a stale value again.
            temp.edit().remove(lastSyncKey).apply();
        }
    }

    private static void restoreGoogleAccountName(Context context) {
        SharedPreferences temp = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
        String googleAccountKey = "accountName";

        if (temp.contains(googleAccountKey)) {
            String googleAccount = temp.getString(googleAccountKey, null);

            SharedPreferences current = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor currentEditor = current.edit();
            currentEditor.putString(googleAccountKey, googleAccount);
            currentEditor.apply();

            temp.edit().remove(googleAccountKey).apply();
        }
    }

    private static String getUserAccountFromPreferences(Context context) {
        SharedPreferences currPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no account is stored, which lets backupGoogleAccountName and
        // doPostRestoreDefaults skip writing.
        return currPrefs.getString("accountName", null);
    }

    private static Long getLastSyncFromPreferences(Context context) {
        SharedPreferences currPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lastSyncKey = context.getString(R.string.tasks_last_sync_timestamp_long_key);
        // Returns null rather than 0 for a missing key, so callers can tell "no value stored"
        // apart from a stored 0.
        return (currPrefs.contains(lastSyncKey) ? currPrefs.getLong(lastSyncKey, 0) : null);
    }

    /**
     * Takes a snapshot of the current tasks and task lists, copies the backed-up file over the
     * live database file, then empties those two tables and inserts the snapshot again. As a
     * result, those tables keep their pre-restore content while the rest of the file comes from
     * the backup. Returns true only when the backup folder is writable and nothing throws; an
     * exception shows a toast and returns false.
     */
    private static boolean restoreDatabase(BaseActivity activity) {

        // keep the current tasks and lists, to put them back into the restored db.
        List<List<BaseTaskAttr>> currentTasks = new ArrayList<>();
        List<Map<String, TasksListAttr>> currentTasksLists = new ArrayList<>();
        getTasksAndLists(activity, currentTasks, currentTasksLists);

        try {
            File sd = Environment.getExternalStorageDirectory();
            File backupDBFolder = new File(sd.getAbsolutePath() + "/CalendarStatus/");
            // The result is only logged; creating the folder here lets canWrite pass even when no
            // backup was ever taken.
            boolean ok = backupDBFolder.mkdirs();
            Log.i(TAG, "mkdirs rc for: " + backupDBFolder.toString() + ", is: " + ok);
            File data = Environment.getDataDirectory();

            if (backupDBFolder.canWrite()) {
                String packagePath = "//data//" + activity.getPackageName() + "//databases//CalendarsStatus";
                String currentBackupDBPath = packagePath;
                String currentDBPath = "CalendarsStatus";
                File backupDB = new File(data, currentBackupDBPath);
                File currentDB = new File(backupDBFolder, currentDBPath);

                // Here backupDB is the live internal file and currentDB is the file on external
                // storage, so copy(src, dst) writes the external file over the internal one. It
                // does this only when the internal file already exists, and a missing external
                // file throws into the catch.
                if (backupDB.exists()) {
                    copy(currentDB, backupDB);
                }

                // put the tasks and lists kept before the copy back into the db.
                putTasksAndListsInDb(activity, true, currentTasks, currentTasksLists);

                return true;
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to restore database, e=" + e);
            Toast.makeText(activity, activity.getString(R.string.restore_failed), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Requires both lists to have an element at index 0, as getTasksAndLists provides. With
     * shouldClearFirst set, both tables are emptied first, so the inserted rows replace their
     * contents instead of adding to them.
     */
    private static void putTasksAndListsInDb(Activity activity, boolean shouldClearFirst, List<List<BaseTaskAttr>> currentTasks, List<Map<String, TasksListAttr>> currentTasksLists) {
        Database db = new Database(activity);

        if (shouldClearFirst) {
            db.removeAllTasksLists();
            db.removeAllTasks();
        }

        db.addListOfTasks(currentTasks.get(0));
        // Only the TasksListAttr values of the map are inserted; its keys are dropped.
        db.addListOfTasksLists(currentTasksLists.get(0).values().toArray(new TasksListAttr[currentTasksLists.size()]));
    }

    /**
     * Adds one element to each output list (all tasks, then all task lists) and closes the
     * database before returning.
     */
    private static void getTasksAndLists(Activity activity, List<List<BaseTaskAttr>> tasks, List<Map<String, TasksListAttr>> tasksLists) {
        Database db = new Database(activity);
        tasks.add(db.getAllTasks());
        tasksLists.add(db.getAllTasksLists());
        db.closeDB();
    }

    /**
     * On OK, restoreDefaults wipes all preferences and the database, puts the kept values back,
     * and restarts the app.
     */
    public static void showDefaultsWarning(final Activity activity) {
        String title = activity.getString(R.string.dialog_title_NOTICE).toUpperCase(Locale.getDefault());
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .titleColorRes(R.color.primary_dark)
                .content(R.string.defaults_dialog_body)
                .iconRes(Toolkit.getAlertIcon(activity))
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
						restoreDefaults(activity);
					}
				})
                .typeface(Toolkit.getTitleFont(activity), Toolkit.getBodyFont(activity));

        builder.show();
    }

    /**
     * The back button and outside touches can't dismiss this dialog; only OK, which resets the
     * color keys and restarts, or Cancel closes it.
     */
    public static void showApiUpgradeDialog(final Activity activity) {
        // This throwaway parent lets inflate resolve the root view's layout params without
        // attaching the view to it, since attachToRoot is false.
        LinearLayout nullParent = new LinearLayout(activity);
        View dialogContent = activity.getLayoutInflater().inflate(R.layout.dialog_single_text_view, nullParent, false);
        TextView messageTextView = (TextView) dialogContent.findViewById(R.id.dialog_single_text_view_tv_id);
        messageTextView.setText(R.string.api_upgrade_dialog_body);

        String title = activity.getString(R.string.dialog_title_NOTICE).toUpperCase(Locale.getDefault());
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(title)
                .titleColorRes(R.color.primary_dark)
                .customView(dialogContent, false) // not wrapped in a scroll view
                .cancelable(false)
                .iconRes(Toolkit.getAlertIcon(activity))
                .positiveText(R.string.button_OK) // sets positive button
                .negativeText(R.string.button_CANCEL) // sets negative button
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        restoreColorsDefaults(activity);
                    }
                }) // positive button callback

                .typeface(Toolkit.getTitleFont(activity), Toolkit.getBodyFont(activity))
                .build();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // restores the defaults for color pickers, then restarts the app.
    private static void restoreColorsDefaults(Activity activity) {
        // clear the color keys, so they'll revert to their defaults upon launch.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.remove(activity.getString(R.string.minimized_title_color_key));
        editor.remove(activity.getString(R.string.minimized_date_color_key));
        editor.remove(activity.getString(R.string.minimized_time_color_key));
        editor.remove(activity.getString(R.string.minimized_location_color_key));
        editor.remove(activity.getString(R.string.minimized_description_color_key));
        editor.remove(activity.getString(R.string.minimized_todaySpecial_color_key));
        editor.remove(activity.getString(R.string.maximized_title_color_key));
        editor.remove(activity.getString(R.string.maximized_date_color_key));
        editor.remove(activity.getString(R.string.maximized_time_color_key));
        editor.remove(activity.getString(R.string.maximized_location_color_key));
        editor.remove(activity.getString(R.string.maximized_description_color_key));
        editor.remove(activity.getString(R.string.maximized_todaySpecial_color_key));
        editor.remove(activity.getString(R.string.collapsed_task_title_color_key));
        editor.remove(activity.getString(R.string.collapsed_task_date_color_key));
        editor.remove(activity.getString(R.string.collapsed_task_list_color_key));
        editor.remove(activity.getString(R.string.collapsed_task_overdue_color_key));
        editor.remove(activity.getString(R.string.collapsed_task_completed_color_key));
        editor.remove(activity.getString(R.string.expanded_task_title_color_key));
        editor.remove(activity.getString(R.string.expanded_task_date_color_key));
        editor.remove(activity.getString(R.string.expanded_task_list_color_key));
        editor.remove(activity.getString(R.string.expanded_task_overdue_color_key));
        editor.remove(activity.getString(R.string.expanded_task_completed_color_key));
        editor.apply();

        // The activity is finished before the restart is scheduled and the process is killed.
        activity.finish();
        restartApp(activity);
    }

    private static void restartApp(Context context) {
        // pending intent to start the app again shortly after the process is killed.
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        try {
            Intent oldIntent = new Intent(context, ClassGetter.instance().getMainActivity());
            // The alarm fires on wall-clock time 1500 ms from now: if called at time t, the main
            // activity launches at t+1500 after the kill below. RTC does not wake a sleeping
            // device.
            PendingIntent retryIntent = PendingIntent.getActivity(context, 0, oldIntent, 0);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500, retryIntent);

            int pid = android.os.Process.myPid();
            // Both calls end the current process by its own pid. If anything throws before this
            // point, the error is only logged and the app keeps running without a restart.
            android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
            android.os.Process.killProcess(pid);
        } catch (Exception e) {
            Logger.e(TAG, "Exception while trying to restart app, e : " + e);
        }
    }

    /**
     * This is the CalendarStatus folder at the root of external storage, the same folder
     * restoreDatabase builds by path.
     */
    public static File getAppExternalDirectory() {
        File sd = Environment.getExternalStorageDirectory();

        return new File(sd, "CalendarStatus");
    }

    /**
     * Creates or overwrites dst and copies inChannel.size() bytes starting at position 0. It
     * throws IOException when src can't be opened or dst can't be created. On success the channels
     * and streams are closed directly, and the finally block closes the streams again, which does
     * no harm.
     */
    static void copy(File src, File dst) throws IOException {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(src);
            FileChannel inChannel = inStream.getChannel();
            outStream = new FileOutputStream(dst);
            FileChannel outChannel = outStream.getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            inChannel.close();
            outChannel.close();
            inStream.close();
            outStream.close();
        } finally {
            closeQuietly(inStream);
            closeQuietly(outStream);
        }
    }

    /**
     * Accepts null for streams whose opening failed, and ignores an IOException thrown by close.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {}
    }
}
