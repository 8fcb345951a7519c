/*
 * Drives the Google Tasks feature end to end against a local TasksServer that serves a JSON file
 * the test writes and rewrites. Each test turns tasks on through the settings screen or the
 * wizard, waits for background syncs to land, and reads the result from the posted notification's
 * big view, the Database tables and the shared preferences. Settings changes are checked by
 * starting a fresh MainService, alarm-driven syncs by firing TasksAlarmReceiver by hand, and sync
 * failures by stopping or redirecting the server and watching the failure counter and the notice
 * with id 10.
 */
package com.EvdeRix.calendarstatuspro;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.EvdeRix.calendarstatusbase.Containers.TasksListAttr;
import com.EvdeRix.calendarstatusbase.Preferences.Options.OptionsTasks;
import com.EvdeRix.calendarstatusbase.Tasks.TasksAlarmReceiver;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;
import com.EvdeRix.calendarstatusbase.Wizard;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tasksserver.TasksServer;

import static com.EvdeRix.calendarstatuspro.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * JSON file the server reads; tests rewrite it between syncs and expect the next sync to see
     * the new content.
     */
    private File data;
    private TasksServer server;
    /**
     * The running MainService whose posted notification is read; tests replace it after changing
     * display settings.
     */
    private MainService service;

    /**
     * Formats milliseconds as UTC with a literal Z and millisecond precision, e.g. 0 gives
     * 1970-01-01T00:00:00.000Z; Locale.US keeps the digits ASCII whatever the default locale is.
     */
    private static String rfc3339(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    /**
     * Writes two lists: Home holds t1 due in 24 hours, undated t2 and t3 completed an hour ago;
     * Work holds undated w1. extraTask is spliced after t3 inside Home's array, so it must be
     * empty or begin with a comma.
     */
    private void serve(String extraTask) throws Exception {
        long now = System.currentTimeMillis();
        String json = "{\"lists\": ["
                + "{\"id\": \"home\", \"title\": \"Home\", \"updated\": \"" + rfc3339(now) + "\", \"tasks\": ["
                + "{\"id\": \"t1\", \"title\": \"Buy milk\", \"status\": \"needsAction\", \"updated\": \"" + rfc3339(now) + "\", \"due\": \"" + rfc3339(now + 24 * HOUR) + "\"},"
                + "{\"id\": \"t2\", \"title\": \"Call plumber\", \"status\": \"needsAction\", \"updated\": \"" + rfc3339(now) + "\"},"
                + "{\"id\": \"t3\", \"title\": \"Old chore\", \"status\": \"completed\", \"updated\": \"" + rfc3339(now) + "\", \"completed\": \"" + rfc3339(now - HOUR) + "\"}"
                + extraTask + "]},"
                + "{\"id\": \"work\", \"title\": \"Work\", \"updated\": \"" + rfc3339(now) + "\", \"tasks\": ["
                + "{\"id\": \"w1\", \"title\": \"Send report\", \"status\": \"needsAction\", \"updated\": \"" + rfc3339(now) + "\"}]}]}";
        Files.write(data.toPath(), json.getBytes("UTF-8"));
    }

    @Before
    public void setUp() throws Exception {
        // The file is written before the server is built, and the root URL is set before the
        // service starts, so every sync goes to the local server.
        calendarProviderWithPermission();
        data = File.createTempFile("tasks", ".json");
        serve("");
        server = new TasksServer(data);
        setting("tasks_root_url_key", server.rootUrl());
        service = runService();
    }

    @After
    public void tearDown() {
        // The failure test replaces server with a new instance, so this stops whichever one is
        // current.
        server.stop();
        data.delete();
    }

    /**
     * Delivers pending starts first so the latest rebuild is posted; with no notification it
     * returns an empty string, so contains checks fail instead of throwing.
     */
    private String notificationText() {
        deliverStarts(service);
        Notification n = posted(service);
        return n == null ? "" : String.join("\n", rows(n.bigContentView));
    }

    private void waitForNotification(String text) throws InterruptedException {
        // waitUntil polls; the assert repeats the check with the whole text as its message, so a
        // timeout shows what was actually posted.
        waitUntil(() -> notificationText().contains(text));
        assertTrue(notificationText(), notificationText().contains(text));
    }

    /**
     * Ticks the enable box, answers the screen's request through grantAnswer, then expects an
     * account picker started for result and feeds it back RESULT_OK carrying only an account name.
     */
    private OptionsTasks turnTasksOnWithAccount() throws Exception {
        OptionsTasks screen = open(OptionsTasks.class);
        PreferenceFragment page = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame);
        ((CheckBoxPreference) page.findPreference("tasks_enabled_key")).setChecked(true);
        grantAnswer(screen);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        return screen;
    }

    @Test
    public void turningTasksOnAsksForAccountsPicksOneAndShowsTheServersTasks() throws Exception {
        OptionsTasks screen = turnTasksOnWithAccount();
        // A progress dialog is expected while the first sync runs; the last assert of this test
        // expects it dismissed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("me@example.com", app().getSharedPreferences(app().getString(R.string.tasks_user_details_preference_filename),
                Context.MODE_PRIVATE).getString("accountName", null));

        waitForNotification("Buy milk");
        String text = notificationText();
        assertTrue(text, text.contains("Call plumber") && text.contains("Send report"));
        // t3 is completed, and completed tasks are hidden by default.
        assertFalse(text, text.contains("Old chore"));
        // Four counts every task including completed t3 (t1, t2, t3, w1); two counts Home and
        // Work.
        waitUntil(() -> { Database db = new Database(app()); return db.getAllTasks().size() == 4; });
        Database db = new Database(app());
        assertEquals(4, db.getAllTasks().size());
        assertEquals(2, db.getAllTasksLists().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theTasksClickActionIsWhatATapOnATaskStarts() throws Exception {
        OptionsTasks screen = turnTasksOnWithAccount();
        waitForNotification("Buy milk");
        tapPreference(screen, "tasks_click_action_key");
        // Choosing the third entry, index 2, is expected to store 3.
        choose(shownDialog(screen), 2);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app()).getInt("tasks_click_action_key", -1));

        deliverStarts(service);
        shadowOf(app()).clearNextStartedActivities();
        // With that action, tapping a task row must open the Google Tasks page through
        // ACTION_VIEW.
        textView(posted(service).bigContentView, "Call plumber").performClick();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://tasks.google.com/", opened.getDataString());
    }

    @Test
    public void datedTasksCarryTheirDateAndCompletedOverdueAndUndatedOnesFollowTheSettings() throws Exception {
        long now = System.currentTimeMillis();
        // Late bill is due 72 hours ago, so it is overdue and shown by default.
        serve(", {\"id\": \"t5\", \"title\": \"Late bill\", \"status\": \"needsAction\", \"due\": \"" + rfc3339(now - 72 * HOUR) + "\"}");
        turnTasksOnWithAccount();
        waitForNotification("Buy milk");
        java.util.List<String> rows = rows(posted(service).bigContentView);
        String dated = rows.stream().filter(r -> r.startsWith("Buy milk")).findFirst().get();
        String undated = rows.stream().filter(r -> r.startsWith("Call plumber")).findFirst().get();
        // Rows are found by the task title they start with; Buy milk is due now + 24 h, so its row
        // reads Tomorrow.
        assertTrue(dated, dated.contains("Tomorrow"));
        assertFalse(undated, undated.contains("Tomorrow") || undated.contains("Today"));
        assertTrue(notificationText().contains("Late bill"));

        setting("expanded_tasks_layout_show_completed_key", true);
        setting("expanded_tasks_layout_show_overdue_key", false);
        // A fresh service is started so that it reads the changed settings.
        service = runService();
        assertTrue(notificationText(), notificationText().contains("Old chore"));
        assertFalse(notificationText(), notificationText().contains("Late bill"));

        // With zero undated tasks allowed, t2 and w1 drop out while dated t1 stays.
        setting("expanded_tasks_layout_num_of_undated_key", 0);
        service = runService();
        assertFalse(notificationText(), notificationText().contains("Call plumber") || notificationText().contains("Send report"));
        assertTrue(notificationText(), notificationText().contains("Buy milk"));
    }

    @Test
    public void refusingAccountsAccessExplainsWhy() {
        OptionsTasks screen = open(OptionsTasks.class);
        PreferenceFragment page = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame);
        ((CheckBoxPreference) page.findPreference("tasks_enabled_key")).setChecked(true);
        // The request made when the box was ticked is answered with a denial, which is expected to
        // show a dialog titled ACCOUNTS.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("ACCOUNTS", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }

    @Test
    public void chosenListsAreKeptAndTheIntervalAlarmSyncsTheServersChanges() throws Exception {
        OptionsTasks screen = turnTasksOnWithAccount();
        waitForNotification("Send report");

        tapPreference(screen, "tasks_select_lists_key");
        MaterialDialog lists = shownDialog(screen);
        int work = lists.getItems().indexOf("Work");
        // With two lists at indices 0 and 1, 1 - work picks the other one, e.g. Work at 1 gives
        // [0], so only Home stays selected.
        lists.setSelectedIndices(new Integer[]{1 - work});
        press(lists, DialogAction.POSITIVE);
        waitUntil(() -> !notificationText().contains("Send report"));
        // The deselection must be stored on the list row, not only hidden in the notification.
        TasksListAttr stored = new Database(app()).getAllTasksLists().get("work");
        assertFalse(stored.isChecked());

        tapPreference(screen, "tasks_sync_interval_minutes_key");
        MaterialDialog interval = shownDialog(screen);
        ((NumberPicker) interval.getCustomView().findViewById(R.id.tasks_select_update_interval_hours_picker_key)).setValue(2);
        ((NumberPicker) interval.getCustomView().findViewById(R.id.tasks_select_update_interval_minutes_picker_key)).setValue(0);
        press(interval, DialogAction.POSITIVE);
        // Two hours and zero minutes are stored as 120 minutes.
        assertEquals(120, PreferenceManager.getDefaultSharedPreferences(app()).getInt("tasks_sync_interval_minutes_key", -1));

        // Adds t4 to Home; the alarm's sync must fetch it while Work stays hidden.
        serve(", {\"id\": \"t4\", \"title\": \"Water plants\", \"status\": \"needsAction\"}");
        Intent alarm = null;
        // Scans every scheduled alarm for one aimed at TasksAlarmReceiver; if several match, the
        // last one wins.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf((android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (TasksAlarmReceiver.class.getName().equals(i.getComponent().getClassName())) alarm = i;
        }
        assertNotNull(alarm);
        new TasksAlarmReceiver().onReceive(app(), alarm);
        waitForNotification("Water plants");
        assertFalse(notificationText().contains("Send report"));
    }

    /**
     * Failure counter in the default preferences, read as 0 when absent.
     */
    private static int failures() {
        return PreferenceManager.getDefaultSharedPreferences(app()).getInt("num_of_failed_tasks_syncs", 0);
    }

    /**
     * Runs one background sync, waits for the counter to reach exactly failuresAfter and asserts
     * it, so a sync that counts nothing times out and fails.
     */
    private static void backgroundSyncFails(int failuresAfter) throws InterruptedException {
        new TasksAlarmReceiver().onReceive(app(), new Intent(app(), TasksAlarmReceiver.class));
        waitUntil(() -> failures() == failuresAfter);
        assertEquals(failuresAfter, failures());
    }

    @Test
    public void failedBackgroundSyncsAreCountedAndPastTheThresholdANoticeOpensTheTasksScreen() throws Exception {
        turnTasksOnWithAccount();
        waitForNotification("Buy milk");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // With the server stopped, syncs count as failures but post no notice, as the message
        // says.
        server.stop();
        backgroundSyncFails(1);
        backgroundSyncFails(2);
        assertNull("offline is no error", shadowOf(notifications).getNotification(10));

        // A reachable server with an empty list set is still expected to count as a failure,
        // taking the count to 3.
        Files.write(data.toPath(), "{\"lists\": []}".getBytes("UTF-8"));
        server = new TasksServer(data);
        setting("tasks_root_url_key", server.rootUrl());
        backgroundSyncFails(3);
        assertNull(shadowOf(notifications).getNotification(10));
        // The notice with id 10 first appears at the fourth failure.
        backgroundSyncFails(4);
        Notification failed = shadowOf(notifications).getNotification(10);
        assertNotNull(failed);
        // The notice opens a back stack whose last intent targets OptionsTasks with try_sync set.
        Intent[] stack = shadowOf(failed.contentIntent).getSavedIntents();
        assertEquals(OptionsTasks.class.getName(), stack[stack.length - 1].getComponent().getClassName());
        assertTrue(stack[stack.length - 1].getBooleanExtra("try_sync", false));

        // Restoring the data lets the retry sync succeed, which is expected to reset the counter
        // to 0 and cancel the notice.
        serve("");
        OptionsTasks retry = open(OptionsTasks.class, stack[stack.length - 1]);
        waitUntil(() -> failures() == 0);
        assertEquals(0, failures());
        assertNull(shadowOf(notifications).getNotification(10));
    }

    @Test
    public void anErrorStatusFromTheServerIsAFailedSyncNotOffline() throws Exception {
        turnTasksOnWithAccount();
        waitForNotification("Buy milk");
        // Starting at 3, one failure from the gone/ path reaches 4 and posts the notice, so an
        // error status counts even while the server is up.
        setting("num_of_failed_tasks_syncs", 3);
        setting("tasks_root_url_key", server.rootUrl() + "gone/");
        backgroundSyncFails(4);
        assertNotNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10));
    }

    @Test
    public void theWizardsTasksPageTurnsTasksOnThroughTheSameFlow() throws Exception {
        // GET_ACCOUNTS is granted ahead, so ticking the box leads straight to the account picker.
        shadowOf(app()).grantPermissions(android.Manifest.permission.GET_ACCOUNTS);
        Wizard wizard = open(Wizard.class);
        android.support.v4.view.ViewPager pager = wizard.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // Idling the main looper runs the pager's pending work, so the tasks page's checkbox
        // exists before it is looked up.
        ShadowLooper.idleMainLooper();
        ((CheckBox) wizard.findViewById(R.id.wizard_google_tasks_checkbox)).setChecked(true);
        Intent picker = shadowOf(wizard).getNextStartedActivityForResult().intent;
        shadowOf(wizard).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        waitUntil(() -> new Database(app()).getAllTasks().size() == 4);

        // The wizard must store the same enable setting the settings screen uses.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("tasks_enabled_key", false));
        service = runService();
        assertTrue(notificationText(), notificationText().contains("Buy milk"));
    }

    @Test
    public void turningTasksOffCancelsTheSyncAndRemovesTheTasks() throws Exception {
        OptionsTasks screen = turnTasksOnWithAccount();
        waitForNotification("Buy milk");
        PreferenceFragment page = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame);
        ((CheckBoxPreference) page.findPreference("tasks_enabled_key")).setChecked(false);

        // After unticking, no scheduled alarm may still target TasksAlarmReceiver.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf((android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            assertFalse(TasksAlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()));
        }
        assertFalse(notificationText(), notificationText().contains("Buy milk"));
    }
}
