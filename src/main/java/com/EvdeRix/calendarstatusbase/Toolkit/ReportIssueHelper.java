/*
 * Builds support emails with diagnostic files attached. After a confirmation dialog,
 * createDebuggingEmail exports preferences, asks registered listeners to write debug output,
 * attaches whichever of the preference, expanded, collapsed and log files exist under external
 * storage, and opens a chooser for a multi-attachment send. contactLicenceIssue attaches only the
 * log. A delayed runnable reads the static file fields and deletes the report files fifteen
 * minutes later; a newer report replaces both the fields and the pending deletion.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.EvdeRix.calendarstatusbase.Interfaces.SchedulerListener;
import com.EvdeRix.calendarstatusbase.R;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ReportIssueHelper {
    protected static String TAG = ReportIssueHelper.class.getName();

    /**
     * These listeners are asked to write the debug files; the file fields point at the files of
     * the most recent send.
     */
    protected static ArrayList<SchedulerListener> listeners = new ArrayList<SchedulerListener>();
    protected static File mPrefFile = null;
    protected static File mExpandedFile = null;
    protected static File mCollapsedFile = null;
    protected static File mLogFile = null;

    /**
     * The handler and runnable of the pending deletion are kept so the next report can cancel it.
     */
    private static Handler mDeleteHandler = null;
    private static Runnable mDeleteRunnable = null;

    public static void addReportIssueListener(SchedulerListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeReportIssueListener(SchedulerListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Declining only closes the dialog; approving builds and sends the debugging email.
     */
    public static void showReportIssueWarning(final Context c) {
        String title = c.getString(R.string.dialog_title_NOTICE);
        title = title.toUpperCase(Locale.getDefault());

        new MaterialDialog.Builder(c)
                .title(title)
                .titleColorRes(R.color.primary_dark)
                .content(R.string.report_dialog_body)
                .icon(Toolkit.getAlertIcon(c))
                .positiveText(R.string.report_approve)
                .negativeText(R.string.report_decline)
                .callback(new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        createDebuggingEmail(c);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        //This space intentionally left blank
                    }
                })
                .show();
    }

    /**
     * Sends only the log file and does not schedule deletion, so the log stays on storage.
     */
    public static void contactLicenceIssue(final Context c) {
        mLogFile = null;

        final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");

        String version = Toolkit.getAppVersion(c);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{c.getString(R.string.email_address)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.app_name)+" ("+version+")");
        ArrayList<Uri> uris = new ArrayList<Uri>();

        // Building the file names
        String BASE_FOLDER = "/CalendarStatus/";
        String folder = "/log/";

        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + BASE_FOLDER + folder);
        // The result of mkdirs is ignored; if the folder cannot be made, the file is absent and
        // simply not attached.
        dir.mkdirs();

        try {
            mLogFile = new File(dir, "log.txt");
            // Only an existing file is attached; without one the email is still offered with an
            // empty attachment list.
            if (mLogFile != null && mLogFile.exists()) {
                Uri prefFileURI = Uri.fromFile(mLogFile);
                uris.add(prefFileURI);
            }
        } catch (Exception e) {
            mLogFile = null;
        }

        String title = c.getString(R.string.report_an_issue_title);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        c.startActivity(Intent.createChooser(emailIntent, title));

    }

    public static void createDebuggingEmail(final Context c) {

        mPrefFile = null;
        mExpandedFile = null;
        mCollapsedFile = null;
        mLogFile = null;

        final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");

        String version = Toolkit.getAppVersion(c);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{c.getString(R.string.email_address)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.app_name)+" ("+version+")");
        ArrayList<Uri> uris = new ArrayList<Uri>();

        // Building the file names
        String BASE_FOLDER = "/CalendarStatus/";
        String folder = "/report/";

        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root.getAbsolutePath() + BASE_FOLDER + folder);
        dir.mkdirs();

        try {
            // The next line looks for reportIssuePreferences.xml in the same report folder, so the
            // name and folder passed here must match where the backup writes.
            FileManager.backupUserPrefs(c, folder, "reportIssuePreferences", true);
            mPrefFile = new File(dir, "reportIssuePreferences.xml");
            if (mPrefFile != null && mPrefFile.exists()) {
                Uri prefFileURI = Uri.fromFile(mPrefFile);
                uris.add(prefFileURI);
            }
        } catch (Exception e) {
            mPrefFile = null;
        }

        // Listeners are called before the existence checks below, so only debug files already on
        // disk when these calls return get attached.
        for (SchedulerListener listener : listeners)
            listener.buildForCollectingData();

        try {
            mExpandedFile = new File(dir, "debug-expanded.txt");
            if (mExpandedFile != null && mExpandedFile.exists()) {
                Uri expandedFileURI = Uri.fromFile(mExpandedFile);
                uris.add(expandedFileURI);
            }
        } catch (Exception e) {
            mExpandedFile = null;
        }

        try {
            mCollapsedFile = new File(dir, "debug-collapsed.txt");
            if (mCollapsedFile != null && mCollapsedFile.exists()) {
                Uri collapsedFileURI = Uri.fromFile(mCollapsedFile);
                uris.add(collapsedFileURI);
            }
        } catch (Exception e) {
            mCollapsedFile = null;
        }

        // get the log file
        String logFolder = "/CalendarStatus/log/";

        // The log is read from the log folder that contactLicenceIssue also uses, not from the
        // report folder.
        File logDir = new File(root.getAbsolutePath() + logFolder);
        try {
            mLogFile = new File(logDir, "log.txt");
            if (mLogFile != null && mLogFile.exists()) {
                Uri logFileUri = Uri.fromFile(mLogFile);
                uris.add(logFileUri);
            }
        } catch (Exception e) {
            mLogFile = null;
        }

        String title = c.getString(R.string.report_an_issue_title);
        // Attachments are added in order: preferences, expanded, collapsed, log; any that were
        // missing are skipped.
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        c.startActivity(Intent.createChooser(emailIntent, title));

        // Cancelling the earlier pending deletion keeps at most one scheduled run, which then uses
        // the fields of this latest report.
        if (mDeleteHandler != null && mDeleteRunnable != null)
            mDeleteHandler.removeCallbacks(mDeleteRunnable);
        // A Handler built with no arguments binds to the calling thread's Looper, so this method
        // must run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        Runnable deleteRunnable = getDeleteRunnable();
        mDeleteHandler = handler;
        mDeleteRunnable = deleteRunnable;
        // 15 * 60000 gives 900000 ms before the report files are deleted.
        handler.postDelayed(deleteRunnable, 15 * 60000); // 15 minutes

    }

    /**
     * The runnable deletes the preference, expanded and collapsed files but never the log file,
     * which is shared with the licence email.
     */
    protected static Runnable getDeleteRunnable() {
        return new Runnable() {
            @Override
            public void run() {

                // Reads the static fields only when it runs; a new report cancels any pending
                // run before scheduling its own.
                if (mPrefFile != null && mPrefFile.exists()) {
                    // The result of delete is not checked; a failed deletion is still followed by
                    // the success log line.
                    mPrefFile.delete();
                    Log.d(TAG, "Temp Preferences file deleted.");
                }

                if (mExpandedFile != null && mExpandedFile.exists()) {
                    mExpandedFile.delete();
                    Log.d(TAG, "Temp Expanded build file deleted.");
                }

                if (mCollapsedFile != null && mCollapsedFile.exists()) {
                    mCollapsedFile.delete();
                    Log.d(TAG, "Temp Collapsed build file deleted.");
                }

                Log.d(TAG, "Files deletion completed.");
            }
        };
    }

}
