/*
 * Checks what the service puts into the posted notification: which events appear, how settings
 * filter them and lay them out, the small icon, the click actions and the refresh alarm. setUp
 * creates calendars 1 and 2. Each test inserts events relative to now, changes settings, runs the
 * service and reads the rows of contentView, the collapsed view, or bigContentView, the expanded
 * view. The alarm and toggle tests also fire the stored intents, rebuilding the notification the
 * way the running app would.
 */
package com.EvdeRix.calendarstatuspro;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;

import com.EvdeRix.calendarstatusbase.Containers.CalendarAttr;
import com.EvdeRix.calendarstatusbase.Notification.ServiceToggleNotificationSize;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;
import com.EvdeRix.calendarstatuspro.BroadCastReceivers.AlarmReceiverPro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static com.EvdeRix.calendarstatuspro.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * One timestamp per test instance, so all event times and expectations share the same origin.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        calendarProviderWithPermission();
        calendar(1, "Personal");
        calendar(2, "Work");
    }

    /**
     * Joins the rows with newlines, so a single contains or startsWith covers the whole view and a
     * failure prints its full text.
     */
    private static String joined(List<String> rows) {
        return String.join("\n", rows);
    }

    @Test
    public void showsTheCheckedCalendarsEventsWithinTheSearchInterval() {
        // Of the four events, only Standup lies in a checked calendar, in the future and within
        // the search interval.
        insert(event(1, "Standup", now + HOUR, now + 2 * HOUR));
        insert(event(2, "Unchecked meeting", now + HOUR, now + 2 * HOUR));
        insert(event(1, "Next month", now + 30 * 24 * HOUR, now + 31 * 24 * HOUR));
        insert(event(1, "Already over", now - 3 * HOUR, now - 2 * HOUR));
        // Calendar 2 is stored as unchecked in the app's own database, which is closed before the
        // service reads it.
        CalendarAttr work = new CalendarAttr("2", "me@example.com", "Work", 0, "UTC", true);
        work.setChecked(false);
        Database db = new Database(app());
        db.addCalendarList(Collections.singletonList(work));
        db.closeDB();

        Notification n = posted(runService());

        String collapsed = joined(rows(n.contentView));
        String expanded = joined(rows(n.bigContentView));
        assertTrue(collapsed, collapsed.startsWith("Standup"));
        assertTrue(expanded, expanded.contains("Standup") && expanded.contains(" - "));
        // The event thirty days out is expected to fall outside the default search interval, and
        // the finished event is dropped.
        assertFalse(expanded, expanded.contains("Unchecked meeting") || expanded.contains("Next month") || expanded.contains("Already over"));
    }

    @Test
    public void todayOnlyLeavesOutLaterDays() {
        insert(event(1, "In two days", now + 48 * HOUR, now + 49 * HOUR));
        // The event 48 hours out is left out once only today's events are shown.
        setting("options_calendar_show_only_today_events_key", true);

        Notification n = posted(runService());

        assertFalse(joined(rows(n.bigContentView)).contains("In two days"));
    }

    @Test
    public void aMultiDayAllDayEventShowsOnEachOfItsDays() {
        // All-day events start at UTC midnight in the calendar provider, so the start is built in
        // UTC from today's date and the event spans three 24-hour days.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now);
        utc.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        utc.set(Calendar.MILLISECOND, 0);
        ContentValues trip = event(1, "Trip", utc.getTimeInMillis(), utc.getTimeInMillis() + 3 * 24 * HOUR);
        trip.put(CalendarContract.Events.ALL_DAY, 1);
        insert(trip);

        String expanded = joined(rows(posted(runService()).bigContentView));

        // Each day of the span gets its own row, labelled as day n of 3.
        assertTrue(expanded, expanded.contains("Trip (day 1 of 3)") && expanded.contains("Trip (day 2 of 3)")
                && expanded.contains("Trip (day 3 of 3)"));
    }

    @Test
    public void attendanceAndAccessLevelSettingsFilterEvents() {
        ContentValues declined = event(1, "Declined one", now + HOUR, now + 2 * HOUR);
        declined.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED);
        insert(declined);
        ContentValues secret = event(1, "Private one", now + HOUR, now + 2 * HOUR);
        secret.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
        insert(secret);
        insert(event(1, "Plain one", now + HOUR, now + 2 * HOUR));
        ContentValues maybe = event(1, "Maybe one", now + HOUR, now + 2 * HOUR);
        maybe.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE);
        insert(maybe);

        // The first run uses the default filters and shows all four events. The second run keeps
        // only accepted attendance and public access.
        String all = joined(rows(posted(runService()).bigContentView));
        setting("options_calendar_attendance_key", "accepted");
        setting("options_calendar_access_level_key", "public");
        String filtered = joined(rows(posted(runService()).bigContentView));

        assertTrue(all, all.contains("Declined one") && all.contains("Private one") && all.contains("Maybe one"));
        assertTrue(filtered, filtered.contains("Plain one"));
        // Declined, tentative and private events all drop out, while Plain one, which sets neither
        // field, stays.
        assertFalse(filtered, filtered.contains("Declined one") || filtered.contains("Private one") || filtered.contains("Maybe one"));
    }

    @Test
    public void numberOfItemsLimitsTheRowsAndMergingPutsOneDateOverTheDay() {
        // Four half-hour talks an hour apart, the first starting a day and an hour from now.
        for (int i = 1; i <= 4; i++) {
            insert(event(1, "Talk " + i, now + 24 * HOUR + i * HOUR, now + 24 * HOUR + i * HOUR + 30 * 60000));
        }
        setting("collapsed_layout_num_of_items_key", 1);
        setting("expanded_layout_merge_same_day_items_key", true);

        Notification n = posted(runService());

        // Only the title part before the first " | " of the collapsed row is compared.
        assertEquals(Collections.singletonList("Talk 1"), rows(n.contentView).subList(0, 1).stream()
                .map(r -> r.split(" \\| ")[0]).collect(java.util.stream.Collectors.toList()));
        assertEquals(1, rows(n.contentView).size());
        List<String> expanded = rows(n.bigContentView);
        // Four talks merged under one date heading give five expanded rows: the heading first,
        // then the talks, with the heading's text no longer repeated in a talk row.
        assertEquals(expanded.toString(), 5, expanded.size());
        assertFalse(expanded.get(0), expanded.get(0).contains("Talk"));
        assertTrue(expanded.get(1), expanded.get(1).startsWith("Talk 1") && !expanded.get(1).contains(expanded.get(0)));
    }

    @Test
    public void expandedViewOnlyWhenEnabled() {
        insert(event(1, "Standup", now + HOUR, now + 2 * HOUR));
        // With the expanded view disabled, the notification carries only the collapsed view.
        setting("options_notification_enable_expanded_key", false);

        Notification n = posted(runService());

        assertNotNull(n.contentView);
        assertNull(n.bigContentView);
    }

    @Test
    public void theExpandOrCollapseClickActionFlipsTheExpandedView() {
        insert(event(1, "Standup", now + HOUR, now + 2 * HOUR));
        // Click action "4" makes a tap on the notification start ServiceToggleNotificationSize;
        // its saved intent is reused below.
        setting("options_notification_click_action_key", "4");
        Intent toggle = shadowOf(posted(runService()).contentIntent).getSavedIntent();

        ServiceToggleNotificationSize toggler = Robolectric.buildService(ServiceToggleNotificationSize.class, toggle).create().get();
        // Not restarted after a kill, where a second flip would undo the user's choice.
        assertEquals(android.app.Service.START_NOT_STICKY, toggler.onStartCommand(toggle, 0, 1));
        // The service stops itself once it has flipped the setting.
        assertTrue(shadowOf(toggler).isStoppedBySelf());
        // The first start removes the expanded view, and a second start brings it back.
        assertNull(posted(runStartedService()).bigContentView);
        Robolectric.buildService(ServiceToggleNotificationSize.class, toggle).create().startCommand(0, 1);
        assertNotNull(posted(runStartedService()).bigContentView);
    }

    @Test
    public void withoutEventsANoEventsNoticeOrNothingWhenHideEmptyIsSet() {
        Notification n = posted(runService());
        // With no events, the notification text is a fixed notice.
        assertEquals("No events or tasks found", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        setting("options_notification_hide_empty_key", true);
        // With hide-empty set, posted returns null, so no notification is shown at all.
        assertNull(posted(runService()));
    }

    @Test
    public void smallIconFollowsTheIconSetting() {
        insert(event(1, "Standup", now + HOUR, now + 2 * HOUR));
        // Icon setting 3 uses the transparent icon. Setting 1 picks a drawable per day of the
        // month, for example status_bar_icon_white_16 on the 16th.
        setting("options_notification_selected_icon", 3);
        assertEquals(R.drawable.ic_stat_notify_transperant, posted(runService()).getSmallIcon().getResId());

        setting("options_notification_selected_icon", 1);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals(app().getResources().getIdentifier("status_bar_icon_white_" + day, "drawable", app().getPackageName()),
                posted(runService()).getSmallIcon().getResId());
    }

    @Test
    public void nextRefreshIsAtTheEarliestEventEndAndTheAlarmRebuilds() {
        long end = now + 2 * HOUR;
        insert(event(1, "Standup", now + HOUR, end));
        runService();
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        // The alarm is set at the earlier of Standup's end and the next midnight, compared in
        // whole seconds with one second of slack.
        assertEquals(Math.min(end / 1000, midnight.getTimeInMillis() / 1000), alarm.getTriggerAtMs() / 1000, 1);

        // This event is added after the first run, so it only appears if firing the alarm rebuilds
        // the notification.
        insert(event(1, "Added later", now + 3 * HOUR, now + 4 * HOUR));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiverPro.class.getName(), fired.getComponent().getClassName());
        // Calls the receiver directly with the alarm's intent, as the alarm itself would.
        new AlarmReceiverPro().onReceive(app(), fired);

        assertTrue(joined(rows(posted(runStartedService()).bigContentView)).contains("Added later"));
    }

    @Test
    public void clickActionsStartWhatTheSettingSays() throws Exception {
        ContentValues standup = event(1, "Standup", now + HOUR, now + 2 * HOUR);
        standup.put(CalendarContract.Events.EVENT_LOCATION, "Room 4");
        insert(standup);
        // Expected targets for actions 1 to 4. Action 3 has none because it is an edit intent on
        // the event, which is checked separately.
        String[] expected = {MainActivityPro.class.getName(), MainActivityPro.class.getName(), null,
                ServiceToggleNotificationSize.class.getName()};
        for (int action = 1; action <= 4; action++) {
            setting("options_notification_click_action_key", String.valueOf(action));
            PendingIntent click = posted(runService()).contentIntent;
            Intent intent = shadowOf(click).getSavedIntent();
            if (action == 3) {
                assertEquals(Intent.ACTION_EDIT, intent.getAction());
                assertEquals("vnd.android.cursor.item/event", intent.getType());
            } else {
                assertEquals(expected[action - 1], intent.getComponent().getClassName());
            }
            // Only action 4 wraps a service start; the other actions start activities.
            assertEquals(action == 4, shadowOf(click).isServiceIntent());
        }

        Notification n = posted(runService());
        // Tapping the title opens the event by its id; tapping the location opens a map query with
        // the space encoded as %20.
        textView(n.bigContentView, "Standup").performClick();
        assertEquals("content://com.android.calendar/events/1", shadowOf(app()).getNextStartedActivity().getDataString());
        textView(n.bigContentView, "Room 4").performClick();
        assertEquals("geo:0,0?q=Room%204", shadowOf(app()).getNextStartedActivity().getDataString());
    }
}
