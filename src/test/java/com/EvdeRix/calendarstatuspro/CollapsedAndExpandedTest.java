/*
 * Tests the Collapsed and Expanded settings screens against the notification that MainService
 * posts. Setup registers the provider with one calendar and three upcoming events that each have a
 * location. Each test changes a setting through the UI (a preference tap, a number picker, a
 * choice dialog, drag and drop in the element-order dialog, or a checkbox), then runs the service
 * and reads the collapsed or expanded rows with AppHost.rows and textView. The page and tap
 * helpers switch the ViewPager and find each page fragment by the tag its pager adapter gives it.
 */
package com.EvdeRix.calendarstatuspro;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.Preferences.Collapsed.Collapsed;
import com.EvdeRix.calendarstatusbase.Preferences.Collapsed.CollapsedEventsFontStyle;
import com.EvdeRix.calendarstatusbase.Preferences.Collapsed.CollapsedLayout;
import com.EvdeRix.calendarstatusbase.Preferences.Collapsed.CollapsedTasks;
import com.EvdeRix.calendarstatusbase.Preferences.ElementStyle.EventElementStyle;
import com.EvdeRix.calendarstatusbase.Preferences.Expanded.Expanded;
import com.EvdeRix.calendarstatusbase.Preferences.Expanded.ExpandedEvents;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.EvdeRix.calendarstatuspro.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollapsedAndExpandedTest {
    /**
     * JUnit creates a new instance for each test, so every test's events are placed relative to
     * its own start time.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        calendarProviderWithPermission();
        calendar(1, "Personal");
        for (int i = 1; i <= 3; i++) {
            // Event i starts i hours from now and lasts 30 minutes: for i = 2 it runs from now +
            // 7,200,000 ms to now + 9,000,000 ms, with location "Room 2".
            android.content.ContentValues e = event(1, "Talk " + i, now + i * HOUR, now + i * HOUR + 30 * 60000);
            e.put(android.provider.CalendarContract.Events.EVENT_LOCATION, "Room " + i);
            insert(e);
        }
    }

    private static Fragment page(android.app.Activity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        screen.getFragmentManager().executePendingTransactions();
        // A page that is not yet instantiated only exists after setCurrentItem, idling and
        // executing pending transactions; without these steps the tag lookup returns null.
        return screen.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static void tap(Fragment page, String key) {
        Preference preference = ((PreferenceFragment) page).findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bothScreensPageLayoutEventsAndTasks() {
        // Both screens must offer the same three pages with the same titles.
        for (Class<? extends android.app.Activity> screenClass : new Class[]{Collapsed.class, Expanded.class}) {
            android.app.Activity screen = open(screenClass);
            ViewPager pager = screen.findViewById(R.id.pager);
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals("Layout|Events|Tasks", pager.getAdapter().getPageTitle(0) + "|" + pager.getAdapter().getPageTitle(1) + "|" + pager.getAdapter().getPageTitle(2));
            // Page 2 is fetched through page(), which selects it first so its fragment exists
            // before the check.
            assertNotNull(((PreferenceFragment) page(screen, 2)).getPreferenceScreen());
        }
        assertTrue(page(open(Collapsed.class), 0) instanceof CollapsedLayout);
        assertTrue(page(open(Collapsed.class), 2) instanceof CollapsedTasks);
        assertTrue(page(open(Expanded.class), 1) instanceof ExpandedEvents);
    }

    @Test
    public void numberOfItemsIsStoredAndTheCollapsedNotificationFollows() {
        Collapsed screen = open(Collapsed.class);
        tap(page(screen, 0), "collapsed_layout_num_of_items_key");
        MaterialDialog dialog = shownDialog(screen);
        NumberPicker picker = dialog.getCustomView().findViewById(R.id.num_of_events_number_picker_key);
        // The picker offers at most 3 items; picking 1 must leave exactly one row in the collapsed
        // view.
        assertEquals(3, picker.getMaxValue());
        picker.setValue(1);
        press(dialog, DialogAction.POSITIVE);

        // runStartedService throws when nothing was started, so this also checks that saving the
        // count restarts the service.
        assertEquals(1, rows(posted(runStartedService()).contentView).size());
    }

    @Test
    public void densityBulletSymbolAndUndatedTasksAreStoredAsTheNotificationReadsThem() {
        Collapsed collapsed = open(Collapsed.class);
        tap(page(collapsed, 2), "tasks_collapsed_num_of_undated_key");
        MaterialDialog undated = shownDialog(collapsed);
        ((NumberPicker) undated.getCustomView().findViewById(R.id.num_of_undated_tasks_number_picker_key)).setValue(3);
        press(undated, DialogAction.POSITIVE);
        Expanded screen = open(Expanded.class);
        tap(page(screen, 0), "expanded_layout_density_key");
        // Choosing list position 2 is stored as 0 (see the density assertion below), so the stored
        // value is not the list position.
        choose(shownDialog(screen), 2);
        tap(page(screen, 1), "expanded_events_layout_bullet_symbol_key");
        choose(shownDialog(screen), 5);

        android.content.SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals(0, sp.getInt("expanded_layout_density_key", -1));
        assertEquals(5, sp.getInt("expanded_events_layout_bullet_symbol_key", -1));
        assertEquals(3, sp.getInt("tasks_collapsed_num_of_undated_key", -1));
        assertNotNull(posted(runStartedService()));
    }

    /**
     * Sends DRAG_STARTED and then DROP to the zone only, with the part as local state and its
     * content description as the clip text.
     */
    private static void drop(View part, View zone) {
        CharSequence number = part.getContentDescription();
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            zone.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, part, null,
                    ClipData.newPlainText(number, number), null, null, false));
        }
    }

    private static MaterialDialog orderDialog(Expanded screen) {
        tap(page(screen, 1), "expanded_events_layout_elements_order_button_key");
        return shownDialog(screen);
    }

    private static View byName(View root, String idName) {
        // Looks up ids by name at runtime, so loops can build names such as "myimage3" or
        // "startZone3" from a counter.
        return root.findViewById(app().getResources().getIdentifier(idName, "id", app().getPackageName()));
    }

    @Test
    public void eventElementsAreOrderedByDragAndDropAndAnEmptyOrderIsRefused() {
        Expanded screen = open(Expanded.class);
        MaterialDialog dialog = orderDialog(screen);
        View order = dialog.getCustomView();
        // Moves parts 4 and 5 to their start zones and part 3 to dropZone6. Afterwards the
        // expanded rows must lack the location and show the title followed by the day label.
        drop(order.findViewById(R.id.myimage4), order.findViewById(R.id.startZone4));
        drop(order.findViewById(R.id.myimage5), order.findViewById(R.id.startZone5));
        drop(order.findViewById(R.id.myimage3), order.findViewById(R.id.dropZone6));
        press(dialog, DialogAction.POSITIVE);

        String expanded = String.join("\n", rows(posted(runStartedService()).bigContentView));
        assertFalse(expanded, expanded.contains("Room 1"));
        // Either label is accepted because an event one hour ahead may fall after midnight.
        assertTrue(expanded, expanded.contains("Talk 1 | Today") || expanded.contains("Talk 1 | Tomorrow"));

        dialog = orderDialog(screen);
        order = dialog.getCustomView();
        // Returns parts 1 to 3 to their start zones; pressing positive must then leave the dialog
        // open, so this order is not accepted.
        for (int i = 1; i <= 3; i++) {
            drop(byName(order, "myimage" + i), byName(order, "startZone" + i));
        }
        press(dialog, DialogAction.POSITIVE);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aPartDroppedOnAnOccupiedZoneLeavesTheOrderAsItWas() {
        // Baseline taken with runService before any setting changes; the second runService reads
        // the state after the rejected drop.
        String before = String.join("\n", rows(posted(runService()).bigContentView));
        Expanded screen = open(Expanded.class);
        MaterialDialog dialog = orderDialog(screen);
        View order = dialog.getCustomView();
        // The drop target is the zone currently holding part 1 (its parent view), which is
        // occupied.
        drop(order.findViewById(R.id.myimage3), (View) order.findViewById(R.id.myimage1).getParent());
        press(dialog, DialogAction.POSITIVE);

        assertEquals(before, String.join("\n", rows(posted(runService()).bigContentView)));
    }

    @Test
    public void anOrderWithAllElementsOnTheSecondLineStillShowsThem() {
        Expanded screen = open(Expanded.class);
        MaterialDialog dialog = orderDialog(screen);
        View order = dialog.getCustomView();
        // Part i goes to dropZone(5 + i): part 1 into dropZone6, through part 5 into dropZone10.
        for (int i = 1; i <= 5; i++) {
            drop(byName(order, "myimage" + i), byName(order, "dropZone" + (5 + i)));
        }
        press(dialog, DialogAction.POSITIVE);

        String expanded = String.join("\n", rows(posted(runStartedService()).bigContentView));
        assertTrue(expanded, expanded.contains("Talk 1") && expanded.contains("Room 1"));
    }

    @Test
    public void colourAllLikeTheBulletGivesEachElementTheCalendarColour() {
        // Baseline: before the option is set, the location text is not in the calendar colour that
        // calendar() stored.
        assertFalse(0xFF4285F4 == textView(posted(runService()).contentView, "Room 1").getCurrentTextColor());
        Collapsed collapsed = open(Collapsed.class);
        ((CheckBoxPreference) ((PreferenceFragment) page(collapsed, 1)).findPreference("collapsed_events_style_all_elements_color_as_bullet_key")).setChecked(true);
        assertEquals(0xFF4285F4, textView(posted(runStartedService()).contentView, "Room 1").getCurrentTextColor());
    }

    @Test
    public void elementStyleChangesReachTheNotificationAndColourSourcesExcludeEachOther() {
        Collapsed collapsed = open(Collapsed.class);
        tap(page(collapsed, 1), "collapsed_events_style_font_style_button_key");
        // Opens the font-style screen with the exact intent Collapsed started, so it gets the same
        // extras.
        CollapsedEventsFontStyle fontStyle = open(CollapsedEventsFontStyle.class, shadowOf(collapsed).getNextStartedActivity());
        tapPreference(fontStyle, "collapsed_events_font_style_title_button_key");
        Intent titleStyle = shadowOf(fontStyle).getNextStartedActivity();
        EventElementStyle style = open(EventElementStyle.class, titleStyle);
        PreferenceFragment page = (PreferenceFragment) style.getFragmentManager().findFragmentById(R.id.content_frame);

        page.findPreference("minimized_title_size_key").performClick(page.getPreferenceScreen());
        AlertDialog sizeDialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker size = (NumberPicker) shadowOf(sizeDialog).getView();
        assertEquals(7, size.getMinValue());
        assertEquals(20, size.getMaxValue());
        size.setValue(18);
        sizeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        page.findPreference("minimized_title_color_key").performClick(page.getPreferenceScreen());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ((CheckBoxPreference) page.findPreference("minimized_title_italic_key")).setChecked(true);

        TextView title = textView(posted(runStartedService()).contentView, "Talk 1");
        // getTextSize is in pixels; dividing by scaledDensity converts it back to sp, which must
        // equal the 18 picked.
        assertEquals(18f, title.getTextSize() / app().getResources().getDisplayMetrics().scaledDensity, 0.01);
        // Item 4 of the colour list must give this title colour.
        assertEquals(0xFFEF5350, title.getCurrentTextColor());
        android.text.Spanned text = (android.text.Spanned) title.getText();
        // Checking italic must produce a BOLD_ITALIC span, so the bold style is kept alongside
        // italic.
        assertEquals(Typeface.BOLD_ITALIC, text.getSpans(0, text.length(), android.text.style.StyleSpan.class)[0].getStyle());

        ((CheckBoxPreference) page.findPreference("collapsed_event_title_use_calendar_color_key")).setChecked(true);
        // Using the calendar colour must disable both the event-colour option and the manual
        // colour, and the title must then take the calendar's colour.
        assertFalse(page.findPreference("collapsed_event_title_use_event_color_key").isEnabled());
        assertFalse(page.findPreference("minimized_title_color_key").isEnabled());
        assertEquals(0xFF4285F4, textView(posted(runService()).contentView, "Talk 1").getCurrentTextColor());
    }
}
