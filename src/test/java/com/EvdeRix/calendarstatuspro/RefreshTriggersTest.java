/*
 * Checks the ways the status notification gets started or rebuilt without the user opening the
 * app: a calendar-provider content job, removal of the app's task, device boot and a package
 * upgrade. Each test sets up its world through the AppHost helpers, fires the trigger by hand and
 * then reads what Robolectric's shadows recorded, such as pending jobs, started activities and
 * services, and scheduled alarms.
 */
package com.EvdeRix.calendarstatuspro;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.EvdeRix.calendarstatusbase.DummyActivity;
import com.EvdeRix.calendarstatuspro.BroadCastReceivers.BootReceiverPro;
import com.EvdeRix.calendarstatuspro.BroadCastReceivers.OnUpgradeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.EvdeRix.calendarstatuspro.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefreshTriggersTest {

    @Test
    public void aCalendarChangeRunsTheJobThatRebuildsTheNotification() {
        calendarProviderWithPermission();
        calendar(1, "Personal");
        // Creating a calendar is expected to leave this job first in the pending list, watching
        // the provider's root URI so that a change to any calendar table fires it.
        JobInfo job = ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(CalendarContract.CONTENT_URI, job.getTriggerContentUris()[0].getUri());

        long now = System.currentTimeMillis();
        // The event is inserted before the job runs, so the rebuilt notification can only contain
        // it if the job re-queries the provider.
        insert(event(1, "New event", now + HOUR, now + 2 * HOUR));
        // The job is started directly with null parameters, and the assertion then expects a
        // started service whose big view lists the new event.
        Robolectric.buildService(com.EvdeRix.calendarstatusbase.MyReceiverAsJob.class).create().get().onStartJob(null);

        assertTrue(String.join("\n", rows(posted(runStartedService()).bigContentView)).contains("New event"));
    }

    @Test
    public void swipingTheTaskAwayRestartsThroughDummyActivityAndAnAlarm() {
        calendarProviderWithPermission();
        long before = System.currentTimeMillis();
        runService().onTaskRemoved(new Intent());

        assertEquals(DummyActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // The restart alarm is expected about 3000 ms after removal; the 1000 ms delta allows for
        // time spent after reading before, so an alarm at before + 3400 still passes.
        assertEquals(before + 3000, nextAlarm().getTriggerAtMs(), 1000);
    }

    @Test
    public void bootStartsTheServiceOnlyWithStartOnBootAndCalendarPermission() {
        // Three cases in turn: boot setting off with permission, setting on without permission,
        // then both. getNextStartedService removes what it returns, so each null check sees only
        // its own receive.
        setting("main_start_on_boot_key_in_pref", false);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        new BootReceiverPro().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app()).getNextStartedService());

        setting("main_start_on_boot_key_in_pref", true);
        shadowOf(app()).denyPermissions(Manifest.permission.READ_CALENDAR);
        new BootReceiverPro().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app()).getNextStartedService());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        new BootReceiverPro().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anUpgradeStartsTheServiceWhenCalendarAccessIsGranted() {
        // Nothing is granted yet, so the upgrade receiver must start nothing; the grant alone then
        // makes it start MainService.
        new OnUpgradeReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app()).getNextStartedService());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR);
        new OnUpgradeReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
