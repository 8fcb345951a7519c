/*
 * Checks how the pro build is wired. The manifest application registers the pro service and main
 * activity with ClassGetter, and the main activity starts MainService and opens each settings
 * screen from its buttons. The @Before method grants calendar read access and stores first_run_key
 * as false before any activity is built. tap drives the buttons through touch events.
 */
package com.EvdeRix.calendarstatuspro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.ClassGetter;
import com.EvdeRix.calendarstatusbase.Preferences.Collapsed.Collapsed;
import com.EvdeRix.calendarstatusbase.Preferences.Expanded.Expanded;
import com.EvdeRix.calendarstatusbase.Preferences.FormatAndOrder.FormatAndOrder;
import com.EvdeRix.calendarstatusbase.Preferences.Options.Options;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityProTest {

    @Before
    public void grantCalendarAndSkipWizard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // commit writes synchronously, so the value is in place before the tests build the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run_key", false).commit();
    }

    @Test
    public void applicationFromManifestRegistersTheProClasses() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ProApplication);
        assertEquals(MainService.class, ClassGetter.instance().getService());
        assertEquals(MainActivityPro.class, ClassGetter.instance().getMainActivity());
    }

    @Test
    public void eachMainButtonOpensItsScreen() {
        // setup() runs the full create, start and resume sequence; the service start asserted next
        // comes from it.
        MainActivityPro main = Robolectric.buildActivity(MainActivityPro.class).setup().get();
        assertEquals(MainService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertNotNull(main.<SwitchCompat>findViewById(R.id.mainStartOnBootKey));

        // The three arrays are parallel: index i pairs a button id with its shown title and with
        // the screen class it must open.
        int[] buttons = {R.id.button_options, R.id.button_format_and_order, R.id.button_expanded, R.id.button_collapsed};
        String[] titles = {"Options", "Format & order", "Expanded", "Collapsed"};
        Class<?>[] screens = {Options.class, FormatAndOrder.class, Expanded.class, Collapsed.class};
        for (int i = 0; i < buttons.length; i++) {
            View button = main.findViewById(buttons[i]);
            assertEquals(titles[i], ((TextView) button.findViewById(R.id.title_in_button)).getText().toString());
            // Each tap must leave exactly one started activity, because getNextStartedActivity
            // takes the next one from the queue.
            tap(button);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The cast is needed because buildActivity takes a Class<Activity> while the array
            // holds Class<?>. Building the screen from the started intent mirrors the real launch.
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], started).setup().get();
            assertNotNull(screen.findViewById(R.id.toolbar));
        }
    }

    /**
     * Sends a down and an up at the same instant and at point (1,1), so the view receives the tap
     * through its touch handling rather than through a direct performClick.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
