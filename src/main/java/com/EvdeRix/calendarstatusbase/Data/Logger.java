/*
 * Writes timestamped, levelled log lines to files in a private app directory, mirrors most of them
 * to Crashlytics, and writes one-off debug dumps into the shared report folder. init must run
 * before any level method, because append builds its file path from logsDir. The level methods i,
 * n, w, e and f each call append with a four-letter level code, then log to Crashlytics; d does
 * both only when its debug flag is true. append formats each line and, once log.txt grows past its
 * size limit, rewrites the file with only its tail plus the new line.
 */
package com.EvdeRix.calendarstatusbase.Data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDate;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Logger {

    /**
     * Width the tag column is padded to, so messages line up; longer tags are written in full, not
     * cut.
     */
    private static final int MINIMUM_TAG_LENGTH = 35;
    private static final String FOLDER_NAME = "logs";
    static final String LOG_FILE_NAME = "log.txt";
    public static final String EVENT_RAW_DATA_FILE_NAME = "events_raw_data.txt";
    /**
     * Set by init; append resolves every log file against it.
     */
    private static File logsDir;
    protected static String TAG = "com.EvdeRix.calendarstatusbase.Data.Logger";
    /**
     * Compared in whole kilobytes after integer division, so trimming starts at 31 KB (31744
     * bytes), not just above 30720 bytes.
     */
    private static final int MAX_LOG_SIZE_KB = 30;
    private static final int MAX_DEBUG_LOG_SIZE_KB = 100;

    public static void init(Context context) {
        logsDir = getLogsDirectory(context);
    }

    /**
     * Writes content plus creation time and timezone to debug-<tag>.txt in the report folder,
     * replacing any earlier file; e.g. tag "expanded" gives debug-expanded.txt, which
     * buildReportIssueEmail attaches if present.
     */
    public static void writeToFile(String tag, String content) {
        try {
            StringBuilder outputStringBuilder = new StringBuilder();
            outputStringBuilder.append(content).append("\n");
            outputStringBuilder.append("Created on: ").append(Calendar.getInstance().getTime()).append("\n");
            outputStringBuilder.append("Timezone: ").append(TimeAndDate.getDeviceTimezone()).append("\n");
            String outputString = outputStringBuilder.toString();
            File reportDir = ReportIssueHelper.getReportDir();
            if (reportDir == null) {
                // Failed to create a dir in the external storage
                Crashlytics.logException(new Exception("Failed to get report dir"));
                return;
            }
            File debugPreferencesFile = new File(reportDir, "debug-" + tag + ".txt");
            FileOutputStream fOut = new FileOutputStream(debugPreferencesFile);
            try {
                fOut.write(outputString.getBytes());
            } finally {
                fOut.close();
            }
        } catch (IOException e) {
            // I/O failures here only reach Crashlytics, not the local log file.
            Crashlytics.log(Log.ERROR, TAG, "File write failed, name=" + tag + ", exception=" + e.toString());
        }
    }

    public static void d(String tag, final String msg) {
        d(tag, msg, false);
    }

    /**
     * With debug false nothing is written anywhere, so the two-argument d is a no-op.
     */
    public static void d(String tag, final String msg, boolean debug) {
        if (debug) {
            append("DBUG", tag, msg, true);
            Crashlytics.log(Log.DEBUG, tag, msg);
        }
    }

    public static void i(String tag, final String msg) {
        append("INFO", tag, msg, true);
        Crashlytics.log(Log.INFO, tag, msg);
    }

    public static void n(String tag, final String msg) {
        append("NOTE", tag, msg, true);
        Crashlytics.log(Log.INFO, tag, "NOTE: " + msg);
    }

    public static void w(String tag, final String msg) {
        append("WARN", tag, msg, true);
        Crashlytics.log(Log.WARN, tag, msg);
    }

    public static void e(String tag, final String msg) {
        append("EROR", tag, msg, true);
        Crashlytics.log(Log.ERROR, tag, msg);
    }

    /**
     * Besides the file line, logs to logcat and records a Crashlytics exception built from tag and
     * message, so it shows up as its own reported issue.
     */
    public static void f(String tag, final String msg) {
        append("FATL", tag, msg, true);
        Log.e(tag, msg);
        Crashlytics.log(Log.ERROR, tag, "FATAL: " + msg);
        Crashlytics.logException(new Exception(tag + " | FATAL: " + msg));
    }

    /**
     * Writes to a caller-chosen file with level "INF" and to logcat instead of Crashlytics;
     * passing isDebugLog false means that file is never trimmed.
     */
    public static void i(String tag, final String msg, String logFileName, boolean isDebugLog) {
        append("INF", tag, msg, true, logFileName, isDebugLog);
        Log.i(tag, msg);
    }

    /**
     * Every level method lands here: log.txt with trimming enabled.
     */
    private static void append(String debugLevel, String tag, final String msg, boolean isErrorLog) {
        append(debugLevel, tag, msg, isErrorLog, LOG_FILE_NAME, true);
    }

    @SuppressLint("SimpleDateFormat")
    private static void append(String debugLevel, String tag, final String msg, boolean isErrorLog,
                               String logFileName, boolean isDebugLog) {
        try {
            StringBuilder logData = new StringBuilder();
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss | ");
            // Every caller passes true, so each line starts with "dd/MM/yy HH:mm:ss | ".
            if (isErrorLog)
                logData.append(sdf.format(currentTime));
            logData.append(android.os.Process.myPid()).append(" | ").append(debugLevel).append(" | ");
            try {
                // Keeps only the text after the last dot, e.g. the tag
                // "com.EvdeRix.calendarstatusbase.Data.Logger" becomes "Logger" followed by 29
                // spaces to reach 35 characters; a tag without dots is kept whole.
                String[] tagSplit = tag.split("\\.");
                // split returns an empty array only for a tag made of dots, such as "..", which is
                // then written as given.
                if (tagSplit.length > 0) {
                    StringBuilder newTag = new StringBuilder(tagSplit[tagSplit.length - 1]);
                    int paddingLength = MINIMUM_TAG_LENGTH - newTag.length();
                    padRight(newTag, paddingLength);
                    newTag.append(" | ");
                    logData.append(newTag);
                } else {
                    logData.append(tag).append(" | ");
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Couldn't parse tag :" + tag);
            }
            logData.append(msg).append("\n");
            String outputString;
            File logFile = new File(logsDir, logFileName);
            // File.length gives 0 for a missing file, so the first write simply creates it.
            Long fileSize = logFile.length();
            Long fileSizeInKB = fileSize / 1024;
            outputString = logData.toString();
            // Keep only the tail of an oversized log and rewrite the file
            boolean overwritePreviousContent = isDebugLog && fileSizeInKB > MAX_LOG_SIZE_KB;
            int size = 3072;
            if (overwritePreviousContent) {
                FileReader fileReader = new FileReader(logFile.getAbsoluteFile());
                char[] content = new char[size];
                try {
                    fileReader.skip(fileSize.intValue() - size);
                    fileReader.read(content, 0, size);
                } finally {
                    fileReader.close();
                }
                StringBuilder outputStringBuilder = new StringBuilder();
                outputStringBuilder.append(new String(content)).append(logData);
                outputString = outputStringBuilder.toString();
            }
            // Appends normally, but truncates when trimming, since outputString then already holds
            // the kept tail.
            FileWriter fileOutputStream = new FileWriter(logFile.getAbsoluteFile(), !overwritePreviousContent);
            try {
                fileOutputStream.write(outputString);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        }
    }

    private static void padRight(StringBuilder stringBuilder, int paddingLength) {
        for (int i = 0; i < paddingLength; i++)
            stringBuilder.append(" ");
    }

    /**
     * Context.getDir creates the directory if needed in app-private storage; ReportIssueHelper
     * uses it to find log.txt and the events file.
     */
    static File getLogsDirectory(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        return cw.getDir(FOLDER_NAME, Context.MODE_PRIVATE);
    }
}
