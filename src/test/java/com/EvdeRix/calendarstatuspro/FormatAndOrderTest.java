/*
 * Checks the format-and-order settings screen and the TimeAndDate helpers that the notification
 * text is built from. setUp creates one calendar with a ninety-minute "Review" event three days
 * ahead at 14:00. The first two tests change preferences through the screen's fragment, run the
 * started service and compare the expanded rows of the posted notification. The third test calls
 * the TimeAndDate helpers directly. page reaches the PreferenceFragment hosted in content_frame,
 * and every preference lookup in the tests goes through it.
 */
package com.EvdeRix.calendarstatuspro;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.FrameLayout;

import com.EvdeRix.calendarstatusbase.Preferences.FormatAndOrder.FormatAndOrder;
import com.EvdeRix.calendarstatusbase.Toolkit.TimeAndDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static com.EvdeRix.calendarstatuspro.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormatAndOrderTest {
    /**
     * Start of the test event, kept so that the expected weekday and date are formatted from the
     * same moment the event was inserted at.
     */
    private Calendar start;

    @Before
    public void setUp() {
        calendarProviderWithPermission();
        calendar(1, "Personal");
        start = Calendar.getInstance();
        // Three days ahead at 14:00, so the expected days-left marker is "(3)" and the time range
        // reads "2:00 PM - 3:30 PM".
        start.add(Calendar.DAY_OF_YEAR, 3);
        start.set(Calendar.HOUR_OF_DAY, 14);
        start.set(Calendar.MINUTE, 0);
        // The end is the start plus 90 * 60000 ms, which is ninety minutes; the row shows it as
        // "(1:30h)".
        insert(event(1, "Review", start.getTimeInMillis(), start.getTimeInMillis() + 90 * 60000));
    }

    private static PreferenceFragment page(FormatAndOrder screen) {
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void eachFormatChoiceIsStoredAndTheNotificationFollows() {
        FormatAndOrder screen = open(FormatAndOrder.class);
        // Index 2 is picked in each of the date, time and font dialogs; the expected row below
        // shows the date as "d MMM" and the times with AM/PM.
        tapPreference(screen, "shared_style_date_format_key");
        choose(shownDialog(screen), 2);
        tapPreference(screen, "shared_style_time_format_key");
        choose(shownDialog(screen), 2);
        tapPreference(screen, "shared_style_select_font_key");
        choose(shownDialog(screen), 2);
        // The three checkboxes are set on the preference objects themselves, so their change
        // handling runs as it would on a tap.
        for (String key : new String[]{"shared_style_show_week_day_next_to_date_key", "shared_style_show_days_left_key", "shared_style_show_duration_key"}) {
            ((CheckBoxPreference) page(screen).findPreference(key)).setChecked(true);
        }
        // performClick needs the PreferenceScreen as its argument; the colour list opens as a
        // plain AlertDialog, hence ShadowAlertDialog rather than the MaterialDialog helper.
        page(screen).findPreference("shared_style_background_color_key").performClick(page(screen).getPreferenceScreen());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        // Runs the queued main-thread work so the colour choice is saved before the service runs.
        ShadowLooper.idleMainLooper();

        android.app.Notification n = posted(runStartedService());
        // The weekday is formatted in English because the expected row is English; the date uses
        // the default locale, as the app does.
        String weekday = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(start.getTime());
        String date = new SimpleDateFormat("d MMM", Locale.getDefault()).format(start.getTime());
        String row = rows(n.bigContentView).get(0);
        // The row joins title with duration, then date, weekday and days left, then the time
        // range, separated by " | ".
        assertEquals("Review (1:30h) | " + date + ", " + weekday + " (3) | 2:00 PM - 3:30 PM", row);
        // The chosen font maps to the light text layout, which is found by the id of the view
        // holding the title.
        assertEquals(R.string.notification_text_view_light_layout, textView(n.bigContentView, "Review").getId());
        // The remote view has to be inflated into a real view before the background colour it sets
        // can be read.
        View root = n.bigContentView.apply(app(), new FrameLayout(app()));
        assertEquals(0xFF42A5F5, ((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void weekdayInsteadOfTheDateAndNextToItExcludeEachOther() {
        FormatAndOrder screen = open(FormatAndOrder.class);
        CheckBoxPreference instead = (CheckBoxPreference) page(screen).findPreference("shared_style_show_week_day_instead_of_date_key");
        CheckBoxPreference nextTo = (CheckBoxPreference) page(screen).findPreference("shared_style_show_week_day_next_to_date_key");
        nextTo.setChecked(true);
        instead.setChecked(true);

        // Checking "instead" unchecks and disables "next to", so the two options never apply at
        // once.
        assertFalse(nextTo.isChecked());
        assertFalse(nextTo.isEnabled());
        String row = rows(posted(runStartedService()).bigContentView).get(0);
        // With the weekday in place of the date, the row's second part is only the weekday.
        assertTrue(row, row.startsWith("Review | " + new SimpleDateFormat("EEEE", Locale.ENGLISH).format(start.getTime()) + " |"));

        // Unchecking "instead" enables "next to" again.
        instead.setChecked(false);
        assertTrue(nextTo.isEnabled());
    }

    @Test
    public void daysLeftWeekdaysMidnightAndDurationsFollowTheirRules() {
        Calendar day = Calendar.getInstance();
        // The days-left marker is empty for today and for past days. The calendar moves -2 and
        // then +5 days, ending three days ahead, which gives "(3)".
        assertEquals("", TimeAndDate.getDaysToDateAsString(day.getTime()));
        day.add(Calendar.DAY_OF_YEAR, -2);
        assertEquals("", TimeAndDate.getDaysToDateAsString(day.getTime()));
        day.add(Calendar.DAY_OF_YEAR, 5);
        assertEquals("(3)", TimeAndDate.getDaysToDateAsString(day.getTime()));

        day.set(2026, Calendar.DECEMBER, 16);
        // The boolean asks for the short weekday name when true and the full name when false.
        assertEquals("Wednesday", TimeAndDate.dateToWeekday(day.getTime(), false, app()));
        assertEquals("Wed", TimeAndDate.dateToWeekday(day.getTime(), true, app()));

        Calendar midnight = Calendar.getInstance();
        // getMidnight gives the next midnight: it is one day away, and the hour, minute and second
        // sum to zero only if each is zero.
        midnight.setTime(TimeAndDate.getMidnight());
        assertEquals(1, TimeAndDate.getDaysToDate(midnight.getTime()));
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE) + midnight.get(Calendar.SECOND));

        Date now = new Date();
        // An end one minute before the start still gives "(1m)", so the sign does not show. 1500
        // minutes is one day and one hour, written "(1:1d)".
        assertEquals("(1m)", TimeAndDate.getDurationBetweenDates(now, new Date(now.getTime() - 60000)).toString());
        assertEquals("(1:1d)", TimeAndDate.getDurationBetweenDates(now, new Date(now.getTime() + 1500 * 60000L)).toString());
    }
}
