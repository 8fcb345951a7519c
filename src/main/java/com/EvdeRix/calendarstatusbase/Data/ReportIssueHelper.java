/*
 * Gathers diagnostics into a report folder on external storage and opens a chooser to send them as
 * email attachments. The error dialog's Report button calls createErrorEmail, which copies the log
 * files out of Logger's private directory, writes an info file and copies preferences before
 * attaching them. buildReportIssueEmail builds a similar mail from any Context and also attaches
 * the debug-expanded and debug-collapsed dumps that Logger.writeToFile leaves in the same report
 * folder. Attachments pass through addFileToUri, which turns each existing file into a
 * GenericFileProvider URI and skips the rest, and both mail builders stop without a chooser when
 * getReportDir gives null.
 */
package com.EvdeRix.calendarstatusbase.Data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.GenericFileProvider;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDate;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ReportIssueHelper {
    private static final String REPORT_INFO_FILE_NAME = "info.txt";
    private static final String PREFERENCES_FILE_NAME = "preferences.xml";
    /**
     * These two names match what Logger.writeToFile produces for the tags "expanded" and
     * "collapsed".
     */
    private static final String EXPANDED_FILE_NAME = "debug-expanded.txt";
    private static final String COLLAPSED_FILE_NAME = "debug-collapsed.txt";
    protected static String TAG = "ReportIssueHelper";


    /**
     * The dialog is shown only for a live, visible activity; otherwise the error message is
     * dropped without notice.
     */
    public static void showErrorDialog(BaseActivity activity, int resId, boolean showReportButton) {
        if (activity != null && !activity.isFinishing() && activity.isVisible()) {
            ReportErrorDialog reportErrorDialog = ReportErrorDialog.newInstance(resId, showReportButton);
            activity.showDialog(reportErrorDialog);
        }
    }

    /**
     * Does not build a mail itself; createDebuggingEmail only starts a service through
     * ServiceNotification, passing this class's TAG.
     */
    public static void reportIssue(Activity activity) {
        createDebuggingEmail(activity);
    }

    /**
     * Copies the files first, then attaches them in this order: preferences, log, events log,
     * info.
     */
    private static void createErrorEmail(final Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        String appVersion = Toolkit.getAppVersion(activity);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.email_address)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " error (" + appVersion + ")");
        ArrayList<Uri> uris = new ArrayList<>();
        File reportDir = getReportDir();
        // Without a report folder the user gets no chooser at all; only Crashlytics records the
        // failure.
        if (reportDir == null) {
            Crashlytics.logException(new Exception("Failed to get report dir"));
            return;
        }

        File logsDirectory = Logger.getLogsDirectory(activity);
        File logFile = new File(logsDirectory, Logger.LOG_FILE_NAME);
        File reportLogFile = new File(reportDir, Logger.LOG_FILE_NAME);
        // If this copy fails, addFileToUri later attaches whatever file already sits at the report
        // path, or nothing if none exists.
        try {
            DataManager.copy(logFile, reportLogFile);
        } catch (IOException e) {
            Logger.e(TAG, "Failed to copy log file from internal to external: " + e.toString());
        }

        File eventsLogFile = new File(logsDirectory, Logger.EVENT_RAW_DATA_FILE_NAME);
        File reportEventsLogFile = new File(reportDir, Logger.EVENT_RAW_DATA_FILE_NAME);
        try {
            DataManager.copy(eventsLogFile, reportEventsLogFile);
        } catch (IOException e) {
            Logger.e(TAG, "Failed to copy events log file from internal to external: " + e.toString());
            // Deleting the report copy keeps it out of the mail, because addFileToUri skips files
            // that do not exist.
            reportEventsLogFile.delete();
        }

        File infoFile = new File(reportDir, REPORT_INFO_FILE_NAME);
        createInfoFile(infoFile, activity);

        // Copy user prefs to report folder and add to attachments
        File userPrefs = new File(reportDir, PREFERENCES_FILE_NAME);
        DataManager.copyUserPrefs(activity, userPrefs, false);
        addFileToUri(userPrefs, uris, activity);

        // Add the log files to the attachments
        addFileToUri(reportLogFile, uris, activity);
        addFileToUri(reportEventsLogFile, uris, activity);

        addFileToUri(infoFile, uris, activity);

        String compEmail = activity.getString(R.string.report_issue_button);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivity(Intent.createChooser(emailIntent, compEmail));
    }

    private static void createDebuggingEmail(final Activity activity) {
        ServiceNotification.startServiceForDataCollection(activity, TAG);
    }

    /**
     * Builds the attachment list in the order preferences, expanded and collapsed debug dumps,
     * log, events log, info, then starts the chooser.
     */
    public static void buildReportIssueEmail(Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        String appVersion = Toolkit.getAppVersion(context);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.email_address)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " (" + appVersion + ")");
        ArrayList<Uri> uris = new ArrayList<>();

        File reportDir = getReportDir();
        if (reportDir == null) {
            Crashlytics.logException(new Exception("Failed to get report dir"));
            return;
        }

        // Copy user prefs to report folder and add to attachments
        File userPrefs = new File(reportDir, PREFERENCES_FILE_NAME);
        DataManager.copyUserPrefs(context, userPrefs, false);
        addFileToUri(userPrefs, uris, context);

        File infoFile = new File(reportDir, REPORT_INFO_FILE_NAME);
        createInfoFile(infoFile, context);

        // Add debug file
        File logsDirectory = Logger.getLogsDirectory(context);
        // The debug dumps are not created here; each is attached only if an earlier
        // Logger.writeToFile call left it in the report folder.
        File expandedDebugFile = new File(reportDir, EXPANDED_FILE_NAME);
        addFileToUri(expandedDebugFile, uris, context);

        File collapseDebugFile = new File(reportDir, COLLAPSED_FILE_NAME);
        addFileToUri(collapseDebugFile, uris, context);

        // Add the log file
        File logFile = new File(logsDirectory, Logger.LOG_FILE_NAME);
        File reportLogFile = new File(reportDir, Logger.LOG_FILE_NAME);
        // Unlike createErrorEmail, the log is attached only after a successful copy in this call.
        try {
            DataManager.copy(logFile, reportLogFile);
            addFileToUri(reportLogFile, uris, context);

        } catch (IOException e) {
            Logger.e(TAG, "Failed to copy log file from internal memory, e=" + e.getMessage());
        }

        // Add the events log file
        File eventsLogFile = new File(logsDirectory, Logger.EVENT_RAW_DATA_FILE_NAME);
        File reportEventsLogFile = new File(reportDir, Logger.EVENT_RAW_DATA_FILE_NAME);
        try {
            DataManager.copy(eventsLogFile, reportEventsLogFile);
            addFileToUri(reportEventsLogFile, uris, context);
        } catch (IOException e) {
            // Silent fail
        }

        addFileToUri(infoFile, uris, context);

        String compEmail = context.getString(R.string.report_issue_button);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // The context may not be an Activity, so both the send intent and the chooser carry
        // FLAG_ACTIVITY_NEW_TASK to allow starting an activity from it.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooserIntent = Intent.createChooser(emailIntent, compEmail);
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    /**
     * Turns the given file into a content URI from GenericFileProvider and adds it to uris; null
     * or missing files are skipped, and a provider failure is logged so the remaining attachments
     * still go out.
     */
    private static void addFileToUri(File userPrefs, ArrayList<Uri> uris, Context context) {
        if (userPrefs == null || !userPrefs.exists())
            return;
        try {
            Uri debugUri = GenericFileProvider.getUriForFile(context, GenericFileProvider.AUTHORITY, userPrefs);
            uris.add(debugUri);
        } catch (Exception e) {
            Logger.e(TAG, "Exception while getting " + userPrefs + " file : " + e.getMessage());
        }
    }

    /**
     * getInstallerPackageName returns null when the installer is unknown, which the info file then
     * shows as "null".
     */
    private static String getInstaller(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        return  pm.getInstallerPackageName(packageName);
    }

    /**
     * Overwrites the info file with device, OS, app build, installer, time and timezone details; a
     * write failure goes through Logger.f, which also records a Crashlytics exception.
     */
    private static void createInfoFile(File infoFile, Context context) {
        try {
            StringBuilder outputStringBuilder = new StringBuilder();
            outputStringBuilder.append("Android SDK version: ").append(Build.VERSION.SDK_INT).append("\n");
            outputStringBuilder.append("Android version: ").append(Build.VERSION.RELEASE).append("\n");
            outputStringBuilder.append("Google Play Services version: ").append(getGooglePlayServicesVersion(context)).append("\n");
            outputStringBuilder.append("Device: ").append(Build.MODEL).append("\n");
            outputStringBuilder.append("App Version: ").append(Toolkit.getAppVersion(context)).append("\n");
            outputStringBuilder.append("Code Version: ").append(Toolkit.getCodeVersion(context)).append("\n");
            outputStringBuilder.append("Is beta: ").append(context.getResources().getBoolean(R.bool.is_beta)).append("\n");
            outputStringBuilder.append("Installer: ").append(getInstaller(context)).append("\n");
            outputStringBuilder.append("Created on: ").append(Calendar.getInstance().getTime()).append("\n");
            outputStringBuilder.append("Timezone: ").append(TimeAndDate.getDeviceTimezone()).append("\n");
            String outputString = outputStringBuilder.toString();
            FileOutputStream fOut = new FileOutputStream(infoFile);
            try {
                fOut.write(outputString.getBytes());
            } finally {
                fOut.close();
            }
        } catch (IOException e) {
            Logger.f(TAG, "File write failed, file=" + infoFile.getAbsolutePath() + ", exception=" + e.toString());
        }
    }

    /**
     * Returns the versionCode of the Google Play services package, or -1 when it is not installed.
     */
    private static int getGooglePlayServicesVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "com.google.android.gms", 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Resolves to <external storage>/CalendarStatus/report. mkdirs returns false when the folder
     * already exists, so isDirectory tells that case apart from a real failure, which gives null.
     */
    static File getReportDir() {
        File file = Environment.getExternalStorageDirectory();
        File dir = new File(file, "CalendarStatus");
        File reportDir = new File(dir, "report");
        if (!reportDir.mkdirs() && !reportDir.isDirectory()) {
            return null;
        }
        return reportDir;
    }

    /**
     * Keeps its message and button choice in the fragment arguments, so they are restored when the
     * dialog is recreated; onCreate reads them back.
     */
    public static class ReportErrorDialog extends BaseDialogFragment {
        private int contentResId;
        private boolean enableReport;

        public static ReportIssueHelper.ReportErrorDialog newInstance(int resId, boolean showReportButton) {
            ReportIssueHelper.ReportErrorDialog dialog = new ReportIssueHelper.ReportErrorDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("contentResId", resId);
            bundle.putBoolean("enableReport", showReportButton);
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            contentResId = getArguments().getInt("contentResId");
            enableReport = getArguments().getBoolean("enableReport");
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            String title = activity.getString(R.string.string_error_dialog_title).toUpperCase(Locale.getDefault());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                    .title(title)
                    .titleColorRes(R.color.primary_dark)
                    .content(contentResId)
                    .iconRes(Toolkit.getAlertIcon(activity))
                    .typeface(Toolkit.getTitleFont(activity), Toolkit.getBodyFont(activity));
            // With reporting enabled, the Report button calls createErrorEmail with the hosting
            // activity; otherwise only an OK button is offered.
            if (enableReport) {
                builder.positiveText(R.string.button_REPORT);
                builder.negativeText(R.string.button_CANCEL);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        createErrorEmail(activity);
                    }
                });
            } else {
                builder.positiveText(R.string.button_OK);
            }
            return builder.build();
        }
    }
}
