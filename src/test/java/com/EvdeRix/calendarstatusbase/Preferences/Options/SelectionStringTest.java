/*
 * Checks the string helpers that both option dialogs use to store a multi-choice selection as one
 * string.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stored attendance and access-level choices: values joined by "|", matched whole.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionStringTest {

    @Test
    public void joinSplitAndContainsTellWholeValuesApart() {
        String joined = OptionsCalendarAttendanceDialog.join(new ArrayList<>(Arrays.asList("accepted", "declined")), "|");
        assertEquals("accepted|declined", joined);
        // Both dialog classes give the same joined string for the same list.
        assertEquals(joined, OptionsCalendarAccessLevelDialog.join(new ArrayList<>(Arrays.asList("accepted", "declined")), "|"));
        // split reverses join.
        assertArrayEquals(new String[]{"accepted", "declined"}, OptionsCalendarAttendanceDialog.split(joined));
        assertTrue(OptionsCalendarAttendanceDialog.contains("declined", joined));
        assertTrue(OptionsCalendarAccessLevelDialog.contains("private", "private|public"));
        // A prefix of a stored value is not a match, so contains compares whole values, not
        // substrings.
        assertFalse(OptionsCalendarAttendanceDialog.contains("accept", joined));
        // An empty selection string contains no value.
        assertFalse(OptionsCalendarAccessLevelDialog.contains("public", ""));
        // A null list joins to the empty string instead of throwing.
        assertEquals("", OptionsCalendarAttendanceDialog.join(null, "|"));
    }
}
