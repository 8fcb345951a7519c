/*
 * Exercises the options menu shared by the main, Collapsed and tasks screens: contact, about and
 * FAQ links, issue reports, backup, restore, restore defaults and exit. Menu items are clicked
 * through the activity shadow. Permission requests are answered either with grantAnswer or by
 * calling onRequestPermissionsResult directly. The tests then check the resulting intents,
 * dialogs, stored preferences, files and scheduled alarms. setUp opens MainActivityPro and clears
 * its started services, so later service checks see only what the menu starts.
 */
package com.EvdeRix.calendarstatuspro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.Data.ReportIssueHelper;
import com.EvdeRix.calendarstatusbase.Preferences.Collapsed.Collapsed;
import com.EvdeRix.calendarstatusbase.Preferences.Options.OptionsTasks;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import static com.EvdeRix.calendarstatuspro.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private MainActivityPro main;

    @Before
    public void setUp() {
        calendarProviderWithPermission();
        main = open(MainActivityPro.class);
        // The main activity starts a service on launch; clearing the queue keeps that start out of
        // the checks below.
        shadowOf(app()).clearStartedServices();
    }

    /**
     * Mail is sent through a chooser; this checks the wrapper and returns the intent inside it.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Calls onClick on the first ClickableSpan in the given text view of the shown dialog, which
     * is the handler a tap on that link runs.
     */
    private void tapLink(int textViewId) {
        TextView link = shownDialog(main).getCustomView().findViewById(textViewId);
        Spanned text = (Spanned) link.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
    }

    @Test
    public void contactAboutAndFaqOpenMailAndPages() {
        // Contact and About both show a mail link and a community link, so the same checks run for
        // each.
        for (int item : new int[]{R.id.menuContactButtonKey, R.id.menuAboutButtonKey}) {
            shadowOf(main).clickMenuItem(item);
            tapLink(R.id.developerEmail);
            Intent mail = chosen(shadowOf(main).getNextStartedActivity());
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            // The message/rfc822 type makes the chooser offer mail apps.
            assertEquals("message/rfc822", mail.getType());
            assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            tapLink(R.id.communityURL);
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://community.example.com", page.getDataString());
            // Dismissed so that on the next pass shownDialog finds the newly opened dialog and not
            // this one.
            shownDialog(main).dismiss();
        }
        shadowOf(main).clickMenuItem(R.id.menuFaqButtonKey);
        // FAQ opens its page directly, without a chooser.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void reportIssueAsksForStorageAndMailsTheReportFiles() throws Exception {
        calendar(1, "Personal");
        insert(event(1, "Standup", System.currentTimeMillis() + HOUR, System.currentTimeMillis() + 2 * HOUR));
        shadowOf(main).clickMenuItem(R.id.menuReportIssueKey);
        // Write access is requested first and read access only after write is granted; each
        // grantAnswer answers the latest request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        grantAnswer(main);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        grantAnswer(main);

        // peek leaves the start in the queue, so runStartedService can run that same collecting
        // start.
        Intent collect = shadowOf(app()).peekNextStartedService();
        assertTrue(collect.getBooleanExtra("isDataCollection", false));
        assertTrue("the collecting run shows the events", String.join("\n", rows(posted(runStartedService()).bigContentView)).contains("Standup"));

        // The mail is started from the application context, so it is read from the application's
        // shadow.
        Intent mail = chosen(shadowOf(app()).getNextStartedActivity());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.toString(), files.contains(Uri.parse("content://com.EvdeRix.calendarstatuspro/calendar_status/report/preferences.xml")));
        assertTrue(files.toString(), files.contains(Uri.parse("content://com.EvdeRix.calendarstatuspro/calendar_status/report/info.txt")));
        // The last attachment is read whole, because the \A delimiter matches only at the start of
        // input and next() returns everything. Its text must begin with the SDK line.
        try (InputStream info = app().getContentResolver().openInputStream(files.get(files.size() - 1))) {
            assertTrue(new Scanner(info).useDelimiter("\\A").next().startsWith("Android SDK version: "));
        }
    }

    @Test
    public void aDeniedReadIsAskedForAgainFromTheReportAndBackupRationales() {
        // With write already granted, each of the two menu items asks only for read.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int item : new int[]{R.id.menuReportIssueKey, R.id.menuBackupKey}) {
            shadowOf(main).clickMenuItem(item);
            ShadowActivity.PermissionsRequest read = shadowOf(main).getLastRequestedPermission();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, read.requestedPermissions[0]);
            // Denying shows a rationale dialog. Its positive button asks again with the same
            // request code, so the answer reaches the same handler.
            main.onRequestPermissionsResult(read.requestCode, read.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(read.requestCode, shadowOf(main).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void backupThenRestoreBringsASettingBackAndDefaultsClearIt() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The value 3 is backed up, overwritten with 1, and must come back as 3 after the restore.
        setting("collapsed_layout_num_of_items_key", 3);
        shadowOf(main).clickMenuItem(R.id.menuBackupKey);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CalendarStatus/calendar_status_backup.xml").isFile());

        setting("collapsed_layout_num_of_items_key", 1);
        shadowOf(main).clickMenuItem(R.id.menuRestoreKey);
        press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app()).getInt("collapsed_layout_num_of_items_key", -1));
        // The restore sets an alarm whose intent targets MainActivityPro, so the app reopens with
        // the restored values.
        assertEquals(MainActivityPro.class.getName(), shadowOf(nextAlarm().operation).getSavedIntent().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.MenuRestoreDefault);
        press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);
        // Restore defaults removes the key rather than writing a default value into it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("collapsed_layout_num_of_items_key"));
    }

    @Test
    public void restoreDefaultsFromTheCollapsedScreenKeepsTheTasksAccount() {
        // The tasks account lives in its own preferences file, which restoring defaults must leave
        // untouched.
        String accountFile = app().getString(R.string.tasks_user_details_preference_filename);
        app().getSharedPreferences(accountFile, 0).edit().putString("accountName", "me@example.com").commit();
        Collapsed collapsed = open(Collapsed.class);
        shadowOf(collapsed).clickMenuItem(R.id.MenuRestoreDefault);
        press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);
        assertEquals("me@example.com", app().getSharedPreferences(accountFile, 0).getString("accountName", null));
    }

    @Test
    public void aFailingRestoreShowsTheErrorDialogWhoseReportMailsTheLogs() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // No backup is written in this test, so the restore fails and the error dialog appears.
        shadowOf(main).clickMenuItem(R.id.menuRestoreKey);
        press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);

        // The error dialog is a fragment tagged "dialog". Its positive button mails the logs as
        // several attachments, hence ACTION_SEND_MULTIPLE.
        assertTrue(main.getFragmentManager().findFragmentByTag("dialog") instanceof ReportIssueHelper.ReportErrorDialog);
        press(shownDialog(main), DialogAction.POSITIVE);
        Intent mail = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
    }

    @Test
    public void exitStopsTheServiceAndLeaves() {
        // Exit both stops MainService and finishes the activity.
        shadowOf(main).clickMenuItem(R.id.menuExitButtonKey);
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMenuPermissionAnswersReachTheMenuOnTheTasksScreen() {
        // Write is granted beforehand, so the only request is for read, answered on the tasks
        // screen. The data-collection start shows that the answer reached the menu code there.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OptionsTasks tasks = open(OptionsTasks.class);
        shadowOf(tasks).clickMenuItem(R.id.menuReportIssueKey);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(tasks).getLastRequestedPermission().requestedPermissions[0]);
        grantAnswer(tasks);

        assertTrue(shadowOf(app()).getNextStartedService().getBooleanExtra("isDataCollection", false));
    }
}
