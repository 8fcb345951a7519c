/*
 * Static helpers that the tests import to play the Android side around the app. They register the
 * calendar provider and fill it with calendars and events, write default preferences, and run
 * MainService for the start requests the app queued. They read the posted foreground notification
 * back as rows of text, and drive screens, preference taps, dialogs and permission answers. Steps
 * that post main-thread work end with ShadowLooper.idleMainLooper, so their effects are in place
 * before the next assertion. The helpers share state only through the Robolectric application: its
 * content resolver, default preferences and started-service queue.
 */
package com.EvdeRix.calendarstatuspro;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does around the app in these tests: the calendar provider (the stand-in, filled by
 * the test), granted permissions, and running the service that the app starts.
 */
class AppHost {
    /**
     * Milliseconds per hour: 60 * 60 * 1000 = 3,600,000. The L on the first factor keeps products
     * such as day * 24 * HOUR in long arithmetic.
     */
    static final long HOUR = 60L * 60 * 1000;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void calendarProviderWithPermission() {
        // "com.android.calendar" is CalendarContract's authority, so inserts on CalendarContract
        // URIs reach this provider.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // commit writes synchronously, so the first_run_key value is in place before any screen
        // opened afterwards reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("first_run_key", false).commit();
    }

    static void calendar(long id, String name) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars._ID, id);
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        // Tests compare text colours against this same value to check that the calendar colour was
        // applied.
        v.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF4285F4);
        app().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v);
    }

    /**
     * Returns the values without inserting them, so callers can add columns such as EVENT_LOCATION
     * before calling insert.
     */
    static ContentValues event(long calendar, String title, long start, long end) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendar);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, start);
        v.put(CalendarContract.Events.DTEND, end);
        return v;
    }

    static void insert(ContentValues event) {
        app().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
    }

    static void setting(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        // The value's runtime type picks the editor method; anything that is not Boolean or
        // Integer is cast to String, so a Long would throw ClassCastException.
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, (String) value);
        e.commit();
    }

    /**
     * Runs the service the way Android does for the next start request the app made.
     */
    static MainService runStartedService() {
        // getNextStartedService removes the oldest queued intent, so each call consumes one start
        // request and later calls see the next one or null.
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) {
            throw new AssertionError("No service was started");
        }
        // The service is built with the app's own intent, so onStartCommand sees whatever action
        // and extras the app set.
        return Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Hands the start requests the app made since to the running service, as Android does.
     */
    static void deliverStarts(MainService running) {
        Intent intent;
        // Drains the queue in order into the one running instance instead of creating a new
        // service per request.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            running.onStartCommand(intent, 0, 1);
        }
    }

    static MainService runService() {
        // Uses no queued intent, so start requests the app made stay available for
        // runStartedService or deliverStarts.
        return Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
    }

    static Notification posted(MainService service) {
        // Null once stopForeground was called; otherwise the last notification passed to
        // startForeground, which may itself be null.
        return shadowOf(service).isForegroundStopped() ? null : shadowOf(service).getLastForegroundNotification();
    }

    /**
     * The text view showing this text in a notification view, or null.
     */
    static TextView textView(RemoteViews views, String text) {
        // Applying the RemoteViews into a throwaway FrameLayout inflates real views.
        // FIND_VIEWS_WITH_TEXT matches by case-insensitive containment, so the first match in tree
        // order wins, and a non-TextView match makes the cast below throw.
        List<View> all = new ArrayList<>();
        ((View) views.apply(app(), new FrameLayout(app()))).findViewsWithText((ArrayList<View>) (List<?>) all, text, View.FIND_VIEWS_WITH_TEXT);
        return all.isEmpty() ? null : (TextView) all.get(0);
    }

    /**
     * The texts of each row of a notification view, a row's texts joined by " | ".
     */
    static List<String> rows(RemoteViews views) {
        // A missing layout, such as a null bigContentView, yields an empty list instead of
        // throwing.
        return views == null ? new ArrayList<>() : rows(views.apply(app(), new FrameLayout(app())));
    }

    /**
     * The texts of each row of a view tree, a row's texts joined by " | ".
     */
    static List<String> rows(View view) {
        List<String> rows = new ArrayList<>();
        collect(view, rows);
        return rows;
    }

    /**
     * Each ViewGroup adds one row built from its direct TextView children. Nested groups are added
     * as the loop meets them, before their parent's row. For example, a group holding text A, a
     * group with text B and text C yields "B" and then "A | C".
     */
    private static void collect(View view, List<String> rows) {
        // A bare TextView passed as the root therefore yields no rows.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                collect(child, rows);
            } else if (child instanceof TextView) {
                row.append(row.length() > 0 ? " | " : "").append(((TextView) child).getText());
            }
        }
        // Groups without direct text children add nothing, so layout-only wrappers don't produce
        // empty rows.
        if (row.length() > 0) {
            rows.add(row.toString());
        }
    }

    static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // Peeks without removing the alarm; returns null when no alarm is scheduled.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    static <A extends Activity> A open(Class<A> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Taps the preference with this key on the screen's preference page.
     */
    static void tapPreference(Activity screen, String key) {
        // The listener is called directly rather than clicking a view, so a preference without a
        // click listener, or a key missing from the page, throws NullPointerException.
        PreferenceFragment page = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame);
        Preference preference = page.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The dialog the screen shows now (the app shows each under the tag "dialog").
     */
    static MaterialDialog shownDialog(Activity screen) {
        // Runs pending fragment commits first, so a DialogFragment shown just before can be found
        // by its tag.
        screen.getFragmentManager().executePendingTransactions();
        DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        return fragment == null ? null : (MaterialDialog) fragment.getDialog();
    }

    static void press(MaterialDialog dialog, DialogAction button) {
        dialog.getActionButton(button).performClick();
        // Runs the button callbacks that were posted to the main looper before the caller checks
        // their effects.
        ShadowLooper.idleMainLooper();
    }

    static void choose(MaterialDialog dialog, int index) {
        // Single-choice dialogs act on the selected index when the positive button is pressed, so
        // the index must be set first.
        dialog.setSelectedIndex(index);
        press(dialog, DialogAction.POSITIVE);
    }

    /**
     * Lets background work (AsyncTask) finish and its results reach the main thread.
     */
    static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 600 times at 25 ms each, about 15 seconds, and then returns without
        // failing; the caller's next assertion has to catch a timeout.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Grants what the screen asked for last and hands it the answer, as Android does.
     */
    static void grantAnswer(Activity screen) {
        // Throws NullPointerException if the screen requested nothing. Only one PERMISSION_GRANTED
        // entry is passed back, which matches a request for a single permission.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
    }
}
