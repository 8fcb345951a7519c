/*
 * Tests the main screen's first launch and later launches. These cover the calendar permission
 * request, its rationale and the app-settings dialog, the setup Wizard and its stored choices, and
 * the PullDown hint. They also cover the dialogs shown at later starts and the start-on-boot
 * switch. Permission answers are delivered by hand through answer(), and activity results are
 * handed back with receiveResult, so each test steps through the same order Android would. Started
 * services and activities are read from Robolectric's queues, and the tests clear or drain those
 * queues so each assertion sees the request it means.
 */
package com.EvdeRix.calendarstatuspro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RadioButton;

import com.EvdeRix.calendarstatusbase.MissingReadCalendarPermissionDialog;
import com.EvdeRix.calendarstatusbase.PullDown;
import com.EvdeRix.calendarstatusbase.Wizard;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.EvdeRix.calendarstatuspro.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Unlike AppHost.grantAnswer, answer() does not read the code from the last request, so it can
     * also deliver a denial.
     */
    private static final int READ_CALENDAR_REQUEST = 16;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void answer(Activity main, boolean granted) {
        if (granted) {
            // The grant is recorded before the callback, so a permission check made inside the
            // callback already sees it.
            shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        }
        main.onRequestPermissionsResult(READ_CALENDAR_REQUEST, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
    }

    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void calendarAccessGrantedStartsTheServiceAndTheWizard() {
        MainActivityPro main = open(MainActivityPro.class);
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // No service may start before the permission question is answered.
        assertNull(shadowOf(app()).getNextStartedService());

        answer(main, true);

        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(Wizard.class.getName(), nextActivity(main));
    }

    @Test
    public void calendarAccessRefusedExplainsAsksAgainOnOkAndExitsOnCancel() {
        MainActivityPro main = open(MainActivityPro.class);
        answer(main, false);
        MaterialDialog rationale = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("CALENDAR", rationale.getTitleView().getText().toString());
        int requestsBefore = shadowOf(main).getLastRequestedPermission().requestCode;
        press(rationale, DialogAction.POSITIVE);
        // Pressing OK on the rationale must ask again using the same request code.
        assertEquals(requestsBefore, shadowOf(main).getLastRequestedPermission().requestCode);

        answer(main, false);
        press((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.NEGATIVE);
        assertTrue(main.isFinishing());
        // Cancelling the second rationale finishes the main screen and stops MainService.
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutCalendarAccessTheMissingPermissionDialogOpensTheAppSettings() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        MainActivityPro main = open(MainActivityPro.class);
        Intent wizard = shadowOf(main).getNextStartedActivity();
        // Access is withdrawn between the Wizard's start and its result, so returning from the
        // Wizard finds the permission missing.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_CALENDAR);
        shadowOf(main).receiveResult(wizard, Activity.RESULT_OK, new Intent());

        MaterialDialog missing = shownDialog(main);
        assertTrue(main.getFragmentManager().findFragmentByTag("dialog") instanceof MissingReadCalendarPermissionDialog);
        String button = missing.getActionButton(DialogAction.POSITIVE).getText().toString();
        // The message must name the positive button by the label that button actually shows.
        assertTrue(missing.getContentView().getText().toString().contains("Press " + button + " to open"));
        press(missing, DialogAction.POSITIVE);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a package: URI built from its own package
        // name.
        assertEquals("package:" + app().getPackageName(), settings.getData().toString());
    }

    @Test
    public void theWizardOpensOnceStoresItsChoicesAndLeadsToThePullDownHint() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        MainActivityPro main = open(MainActivityPro.class);
        Intent wizardIntent = shadowOf(main).getNextStartedActivity();
        // Cleared so that the service start checked after the Wizard's result comes from that
        // result alone.
        shadowOf(app()).clearStartedServices();

        ActivityController<Wizard> controller = Robolectric.buildActivity(Wizard.class, wizardIntent).setup();
        Wizard wizard = controller.get();
        ViewPager pager = wizard.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Indexed by page number: 0 means no choice to make on that page, and pages 2 to 4 pick
        // compact density, 12-hour time with am/pm, and date format 3.
        int[] choices = {0, 0, R.id.wizard_density_radio_compact_id, R.id.wizard_time_format_radio_12h_ampm_id, R.id.wizard_date_format_3_id};
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page);
            ShadowLooper.idleMainLooper();
            if (choices[page] != 0) {
                ((RadioButton) wizard.findViewById(choices[page])).setChecked(true);
            }
        }
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.wizard_finish_button_id).getVisibility());
        wizard.findViewById(R.id.wizard_finish_button_id).performClick();
        // The Wizard's lifecycle is ended before its stored preferences are checked.
        controller.pause().stop().destroy();

        // Compact density is stored as 0, and the 12-hour am/pm choice as the pattern "h:mm a".
        assertEquals(0, prefs().getInt("expanded_layout_density_key", -1));
        assertEquals("h:mm a", prefs().getString("shared_style_time_format_key", null));
        assertEquals("false true false", prefs().getBoolean("shared_style_show_today_tomorrow_key", true) + " "
                + prefs().getBoolean("shared_style_show_week_day_instead_of_date_key", false) + " "
                + prefs().getBoolean("shared_style_show_week_day_next_to_date_key", true));

        // Hands the Wizard's own result code and intent back to the main screen, as Android would
        // on return.
        shadowOf(main).receiveResult(wizardIntent, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Intent pullDown = shadowOf(main).getNextStartedActivity();
        assertEquals(PullDown.class.getName(), pullDown.getComponent().getClassName());
        PullDown hint = open(PullDown.class, pullDown);
        assertTrue(hint.findViewById(R.id.pull_down_instruction_id).getAnimation() != null);
        hint.findViewById(R.id.instruction_ok_buttun).performClick();
        assertTrue(hint.isFinishing());

        // A later launch must not open the Wizard again.
        assertFalse(Wizard.class.getName().equals(nextActivity(open(MainActivityPro.class))));
    }

    @Test
    public void laterLaunchesShowOneStartDialogAtMostInOrder() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Prepares a later launch: the first run is done and older values are present (API version
        // 19, icon 4, title colour 5), and the rating counters show 10 launches.
        prefs().edit().putBoolean("first_run_key", false).putInt("user_api_version", 19)
                .putInt("options_notification_selected_icon", 4).putInt("minimized_title_color_key", 5).commit();
        app().getSharedPreferences("rate_my_app", Context.MODE_PRIVATE).edit()
                .putInt("launches", 10).putLong("first_launch", 0).commit();

        open(MainActivityPro.class);
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Exactly two dialogs in this order: the upgrade dialog with a single text view, then
        // "Notice".
        assertEquals(2, shown.size());
        MaterialDialog upgrade = (MaterialDialog) shown.get(0);
        assertTrue(upgrade.getCustomView().findViewById(R.id.dialog_single_text_view_tv_id) != null);
        assertEquals("Notice", ((MaterialDialog) shown.get(1)).getTitleView().getText().toString());
        // Icon value 4 is rewritten to 1 at start, and the flag recording that its migration
        // dialog was shown is set.
        assertEquals(1, prefs().getInt("options_notification_selected_icon", -1));
        assertTrue(prefs().getBoolean("options_notification_no_icon_migration_dialog_shown_key", false));
        press(upgrade, DialogAction.POSITIVE);
        // Pressing OK on the upgrade dialog removes the old title colour and schedules an alarm
        // whose intent targets MainActivityPro.
        assertFalse(prefs().contains("minimized_title_color_key"));
        assertEquals(MainActivityPro.class.getName(), shadowOf(nextAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Clears the shown-dialog list, so the next launch is counted on its own.
        ShadowDialog.reset();
        open(MainActivityPro.class);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The second launch shows only one dialog, a platform AlertDialog, and leaves the migrated
        // icon value at 1.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals(1, prefs().getInt("options_notification_selected_icon", -1));
    }

    @Test
    public void theStartOnBootSwitchShowsAndStoresTheSetting() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        prefs().edit().putBoolean("first_run_key", false).commit();
        SwitchCompat bootSwitch = open(MainActivityPro.class).findViewById(R.id.mainStartOnBootKey);
        // With no stored value the switch starts checked.
        assertTrue(bootSwitch.isChecked());
        bootSwitch.setChecked(false);
        // Unchecking writes the setting at once, before the screen is closed.
        assertFalse(prefs().getBoolean("main_start_on_boot_key_in_pref", true));

        bootSwitch = open(MainActivityPro.class).findViewById(R.id.mainStartOnBootKey);
        assertFalse(bootSwitch.isChecked());
        assertFalse(prefs().getBoolean("main_start_on_boot_key_in_pref", true));
    }

    @Test
    public void finishingTheWizardWithoutChangesKeepsWhatTheNotificationShows() {
        // This test needs the calendar provider and first_run_key set to false, unlike the other
        // tests here.
        calendarProviderWithPermission();
        calendar(1, "Personal");
        long now = System.currentTimeMillis();
        for (int day = 0; day <= 3; day++) {
            // Event "Day d" starts 24·d + 1 hours from now and lasts one hour: for d = 2 it runs
            // from now + 49 h to now + 50 h.
            insert(event(1, "Day " + day, now + day * 24 * HOUR + HOUR, now + day * 24 * HOUR + 2 * HOUR));
        }
        java.util.List<String> before = rows(posted(runService()).bigContentView);

        // Built without an intent and paged through without any choices, so finishing must leave
        // the expanded rows exactly as they were before.
        ActivityController<Wizard> controller = Robolectric.buildActivity(Wizard.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page);
            ShadowLooper.idleMainLooper();
        }
        controller.get().findViewById(R.id.wizard_finish_button_id).performClick();
        controller.pause().stop().destroy();

        assertEquals(before, rows(posted(runService()).bigContentView));
    }
}
