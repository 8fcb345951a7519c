/*
 * Drives the Options, OptionsCalendar and OptionsNotification screens through their preferences
 * and dialogs. It then checks what was stored in the default shared preferences or in the app's
 * calendar database, and how the next notification changes. stored reads back any stored value as
 * text. The language test catches the exit the app uses to restart. The calendar tests insert
 * events and run the started service. The app-picker test installs packages with installApp before
 * opening the list.
 */
package com.EvdeRix.calendarstatuspro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.Containers.CalendarAttr;
import com.EvdeRix.calendarstatusbase.Preferences.Options.Options;
import com.EvdeRix.calendarstatusbase.Preferences.Options.OptionsCalendar;
import com.EvdeRix.calendarstatusbase.Preferences.Options.OptionsNotification;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.EvdeRix.calendarstatuspro.AppHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        calendarProviderWithPermission();
    }

    private static String stored(String key) {
        // getAll with String.valueOf returns a value of any type as text, and "null" when the key
        // is missing.
        return String.valueOf(PreferenceManager.getDefaultSharedPreferences(app()).getAll().get(key));
    }

    @Test
    public void languageChoiceIsStoredAndTheAppRestartsInIt() {
        Options options = open(Options.class);
        tapPreference(options, "options_select_language_key");
        // Choosing a language ends the process with System.exit. The replacement manager turns
        // that exit into a SecurityException, which the test catches, and the old manager is put
        // back in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Left empty so that every other permission check passes while the replacement manager
            // is installed.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            choose(shownDialog(options), 2);
            // Reached only if the choice did not end the process.
            throw new AssertionError("The app did not exit to restart");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Index 2 in the language list is stored as "de".
        assertEquals("de", stored("options_select_language_key"));
        // The restart is an alarm that reopens MainActivityPro; opening the activity with that
        // intent must give a German configuration.
        Intent restart = shadowOf(nextAlarm().operation).getSavedIntent();
        assertEquals(MainActivityPro.class.getName(), restart.getComponent().getClassName());
        assertEquals(Locale.GERMAN.getLanguage(), open(MainActivityPro.class, restart).getResources().getConfiguration().locale.getLanguage());

        // "default" falls back to the device locale.
        setting("options_select_language_key", "default");
        assertEquals(Locale.getDefault().getLanguage(), open(MainActivityPro.class).getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void theCalendarEntriesOpenTheirScreens() {
        Options options = open(Options.class);
        // Parallel arrays: each key must start an activity whose class name ends with the matching
        // screen name.
        String[] keys = {"options_calendar_button_key", "options_notification_button_key", "options_tasks_button_key"};
        String[] screens = {"OptionsCalendar", "OptionsNotification", "OptionsTasks"};
        for (int i = 0; i < keys.length; i++) {
            tapPreference(options, keys[i]);
            assertTrue(shadowOf(options).getNextStartedActivity().getComponent().getClassName().endsWith(screens[i]));
        }
    }

    @Test
    public void calendarSelectionListsTheCalendarsByAccountAndUncheckedOnesLeaveTheNotification() {
        calendar(1, "Personal");
        calendar(2, "Work");
        insert(event(1, "Dentist", now + HOUR, now + 2 * HOUR));
        insert(event(2, "Review", now + HOUR, now + 2 * HOUR));
        OptionsCalendar screen = open(OptionsCalendar.class);
        tapPreference(screen, "options_calendar_select_calendars_key");
        MaterialDialog dialog = shownDialog(screen);
        // The dialog's custom view wraps a single row container. Its child 0 is the account
        // header, followed by one row per calendar: Personal at 1 and Work at 2.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.getCustomView()).getChildAt(0);

        assertEquals("me@example.com", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
        View work = rows.getChildAt(2);
        assertEquals("Work", ((TextView) work.findViewById(R.id.select_calendar_name_id)).getText().toString());
        // Clicking the Work row unchecks it, while Personal stays checked and keeps the colour
        // asserted next.
        work.performClick();
        View personalBox = rows.getChildAt(1).findViewById(R.id.select_calendar_checkbox_id);
        assertEquals(0xFF4285F4, ((android.graphics.drawable.GradientDrawable) personalBox.getBackground()).getColor().getDefaultColor());
        press(dialog, DialogAction.POSITIVE);

        Database db = new Database(app());
        // The stored map is keyed by calendar id as a string.
        CalendarAttr stored = db.getAllCalendars().get("2");
        db.closeDB();
        assertFalse(stored.isChecked());
        String expanded = String.join("\n", rows(posted(runStartedService()).bigContentView));
        // After saving, only Dentist from the checked calendar is shown.
        assertTrue(expanded, expanded.contains("Dentist") && !expanded.contains("Review"));
    }

    @Test
    public void searchIntervalIsStoredWithinThePickersLimits() {
        calendar(1, "Personal");
        insert(event(1, "In three days", now + 72 * HOUR, now + 73 * HOUR));
        OptionsCalendar screen = open(OptionsCalendar.class);
        tapPreference(screen, "options_calendar_search_interval_key");
        MaterialDialog dialog = shownDialog(screen);
        NumberPicker days = dialog.getCustomView().findViewById(R.id.shared_options_events_interval_days_picker_key);
        NumberPicker hours = dialog.getCustomView().findViewById(R.id.shared_options_events_interval_hours_picker_key);
        // The pickers allow up to 365 days and 23 hours.
        assertEquals(365, days.getMaxValue());
        assertEquals(23, hours.getMaxValue());
        days.setValue(1);
        hours.setValue(5);
        // 1 day and 5 hours is a 29-hour window, so the event 72 hours out falls outside it.
        press(dialog, DialogAction.POSITIVE);

        // Both picker values are stored as strings.
        assertEquals("1", stored("shared_options_events_interval_days_pref_value_key"));
        assertEquals("5", stored("shared_options_events_interval_hours_pref_value_key"));
        assertFalse(String.join("\n", rows(posted(runStartedService()).bigContentView)).contains("In three days"));
    }

    @Test
    public void attendanceAndAccessLevelChoicesAreStoredJoined() {
        OptionsCalendar screen = open(OptionsCalendar.class);
        tapPreference(screen, "options_calendar_attendance_key");
        MaterialDialog dialog = shownDialog(screen);
        // Indices 0 and 2 are stored joined with "|", giving "accepted|declined"; access-level
        // index 1 alone gives "public".
        dialog.setSelectedIndices(new Integer[]{0, 2});
        press(dialog, DialogAction.POSITIVE);
        assertEquals("accepted|declined", stored("options_calendar_attendance_key"));

        tapPreference(screen, "options_calendar_access_level_key");
        dialog = shownDialog(screen);
        dialog.setSelectedIndices(new Integer[]{1});
        press(dialog, DialogAction.POSITIVE);
        assertEquals("public", stored("options_calendar_access_level_key"));
        // Saving starts MainService, so the notification picks up the new filters.
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storedAttendanceOrAccessLevelOutsideTheListOpensWithTheKnownOnesChecked() {
        // Stored values outside the list are ignored when the dialog opens: "maybe" and "secret"
        // leave only "accepted" at index 0 and "public" at index 1 checked.
        setting("options_calendar_attendance_key", "accepted|maybe");
        setting("options_calendar_access_level_key", "secret|public");
        OptionsCalendar screen = open(OptionsCalendar.class);
        tapPreference(screen, "options_calendar_attendance_key");
        assertArrayEquals(new Integer[]{0}, shownDialog(screen).getSelectedIndices());
        shownDialog(screen).dismiss();
        tapPreference(screen, "options_calendar_access_level_key");
        assertArrayEquals(new Integer[]{1}, shownDialog(screen).getSelectedIndices());
    }

    @Test
    public void iconChoiceFollowsTheFeatureRuleAndIsStored() {
        OptionsNotification screen = open(OptionsNotification.class);
        tapPreference(screen, "options_notification_selected_icon");
        MaterialDialog dialog = shownDialog(screen);
        // The no-icon choice is hidden, and the number-of-items choice is stored as "5".
        assertEquals(View.GONE, dialog.getCustomView().findViewById(R.id.noIconRadioButton).getVisibility());
        ((android.widget.RadioButton) dialog.getCustomView().findViewById(R.id.numOfItemsIconRadioButton)).setChecked(true);
        press(dialog, DialogAction.POSITIVE);
        assertEquals("5", stored("options_notification_selected_icon"));
    }

    @Test
    public void openAnAppListsLaunchableAppsByNameAndTheTapStartsTheChosenOne() throws Exception {
        calendar(1, "Personal");
        insert(event(1, "Standup", now + HOUR, now + 2 * HOUR));
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        // Three packages are installed, and only two of them get a launcher filter.
        installApp(packages, "org.example.zeta", "Zeta", true);
        installApp(packages, "org.example.alpha", "Alpha", true);
        installApp(packages, "org.example.hidden", "Hidden", false);

        OptionsNotification screen = open(OptionsNotification.class);
        tapPreference(screen, "options_notification_click_action_key");
        // Index 1 in the click-action list is stored as "2", the action that opens a chosen app.
        choose(shownDialog(screen), 1);
        assertEquals("2", stored("options_notification_click_action_key"));

        tapPreference(screen, "options_notification_select_app_to_run_key");
        // The app list is built asynchronously, so the test waits until the dialog is shown.
        waitUntil(() -> shownDialog(screen) != null);
        RecyclerView list = shownDialog(screen).getCustomView().findViewById(R.id.recycler_view);
        // RecyclerView creates its child rows only after measure and layout.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.txt)).getText().toString());
        }
        // Only launchable apps are listed, sorted by label, and this app is among them; Hidden is
        // absent.
        assertEquals("[Alpha, Calendar Status Pro, Zeta]", labels.toString());
        // Child 2 is Zeta. Tapping it stores its package, and a tap on the notification then
        // launches that package.
        list.getChildAt(2).performClick();

        assertEquals("org.example.zeta", stored("options_notification_selected_package_name_in_custom_pref"));
        Intent tap = shadowOf(posted(runStartedService()).contentIntent).getSavedIntent();
        assertEquals("org.example.zeta", tap.getComponent().getPackageName());
    }

    /**
     * Registers a package and its main activity under the given label. Only a launchable package
     * gets the MAIN/LAUNCHER filter that a query for launcher apps matches.
     */
    private static void installApp(ShadowPackageManager packages, String name, String label, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        ComponentName main = new ComponentName(name, name + ".Main");
        packages.installPackage(info);
        packages.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        if (launchable) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }
}
