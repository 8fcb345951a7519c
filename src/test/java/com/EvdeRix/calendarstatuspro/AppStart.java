package com.EvdeRix.calendarstatuspro;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.EvdeRix.calendarstatusbase.Preferences.Options.OptionsTasks;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;
import com.EvdeRix.calendarstatuspro.BroadCastReceivers.AlarmReceiverPro;
import com.android.providers.calendar.CalendarProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileReader;
import java.util.Date;

import tasksserver.TasksServer;

import static com.EvdeRix.calendarstatuspro.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is the Android host: the application comes
 * from the manifest, the calendar-provider stand-in is filled from an events file (-Devents=FILE,
 * by default stubs/sample-events.txt), the user grants the calendar permission and opens the app
 * from the launcher, and Android runs the service it starts. Prints what the main screen shows,
 * whether the service was started, the notification's collapsed and expanded texts and the time of
 * the next refresh alarm. With -Dtasks=FILE the Tasks server replacement answers from that file,
 * and the user first turns Google Tasks on in Options > Tasks with the account me@example.com.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        CalendarProvider.load(app, new FileReader(System.getProperty("events", "stubs/sample-events.txt")));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        String tasks = System.getProperty("tasks", "");
        TasksServer server = tasks.isEmpty() ? null : new TasksServer(new File(tasks));
        if (server != null) {
            setting("tasks_root_url_key", server.rootUrl());
            turnTasksOn();
        }

        MainActivityPro main = Robolectric.buildActivity(MainActivityPro.class).setup().get();
        System.out.println("Main screen:\n  " + String.join("\n  ", rows(main.getWindow().getDecorView())));
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("MainService started: "
                + (service != null && MainService.class.getName().equals(service.getComponent().getClassName())));
        if (service != null) {
            Notification notification = posted(Robolectric.buildService(MainService.class, service).create().startCommand(0, 1).get());
            if (notification == null) {
                System.out.println("No notification");
            } else {
                System.out.println("Collapsed notification:\n  " + String.join("\n  ", rows(notification.contentView)));
                System.out.println("Expanded notification:\n  " + String.join("\n  ", rows(notification.bigContentView)));
            }
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                if (AlarmReceiverPro.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    System.out.println("Next refresh: " + new Date(alarm.getTriggerAtMs()));
                }
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Options > Tasks: the box is checked, access to the accounts granted and an account picked;
     * the first sync then runs.
     */
    static void turnTasksOn() throws InterruptedException {
        OptionsTasks screen = open(OptionsTasks.class);
        ((CheckBoxPreference) ((PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame))
                .findPreference("tasks_enabled_key")).setChecked(true);
        grantAnswer(screen);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        waitUntil(() -> !new Database(app()).getAllTasks().isEmpty());
        shadowOf(app()).clearStartedServices();
        System.out.println("Google Tasks: " + new Database(app()).getAllTasks().size() + " tasks synced");
    }
}
