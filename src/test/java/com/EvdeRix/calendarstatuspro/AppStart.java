package com.EvdeRix.calendarstatuspro;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileReader;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is the Android host: the application comes
 * from the manifest, the calendar-provider stand-in is filled from an events file (-Devents=FILE,
 * by default stubs/sample-events.txt), the user grants the calendar permission and opens the app
 * from the launcher, and Android runs the service it starts. Prints what the main screen shows,
 * whether the service was started, the notification's collapsed and expanded texts and the time of
 * the next refresh alarm.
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

        MainActivityPro main = Robolectric.buildActivity(MainActivityPro.class).setup().get();
        System.out.println("Main screen:");
        printTexts(main.getWindow().getDecorView());

        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("MainService started: "
                + (service != null && MainService.class.getName().equals(service.getComponent().getClassName())));
        if (service == null) {
            return;
        }
        MainService mainService = Robolectric.buildService(MainService.class, service).create().startCommand(0, 1).get();
        Notification notification = shadowOf(mainService).getLastForegroundNotification();
        if (notification == null || shadowOf(mainService).isForegroundStopped()) {
            System.out.println("No notification");
        } else {
            System.out.println("Collapsed notification:");
            printTexts(inflate(app, notification.contentView));
            System.out.println("Expanded notification:");
            printTexts(inflate(app, notification.bigContentView));
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        System.out.println("Next refresh: " + (alarm == null ? "none" : new Date(alarm.getTriggerAtMs())));
    }

    static View inflate(Context context, RemoteViews views) {
        return views == null ? new View(context) : views.apply(context, new FrameLayout(context));
    }

    /**
     * Prints the visible texts in order; the texts of a group of plain views (a row) on one line.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                printTexts(child);
            } else if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                row.append(row.length() > 0 ? " | " : "").append(((TextView) child).getText());
            }
        }
        if (row.length() > 0) {
            System.out.println("  " + row);
        }
    }
}
