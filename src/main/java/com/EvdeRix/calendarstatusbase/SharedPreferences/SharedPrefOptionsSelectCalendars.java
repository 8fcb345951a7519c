/*
 * Shows a multi-choice dialog listing the device's calendars, with the calendars checked in the
 * app's calendar database preselected. Opening the dialog syncs the static mCalendarsList,
 * deleting database rows for calendars no longer on the device and copying stored check states
 * onto the freshly queried calendars. Dialog item positions are indices into mCalendarsList, so
 * the names, the preselection and the returned selection all line up with that array. When the
 * confirmed selection differs from the preselection, the table is rewritten and every registered
 * SchedulerListener is told to rebuild its notification.
 */
package com.EvdeRix.calendarstatusbase.SharedPreferences;

import android.app.Dialog;
import android.os.Bundle;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.CalendarQueriesExecuter;
import com.EvdeRix.calendarstatusbase.Containers.CalendarAttr;
import com.EvdeRix.calendarstatusbase.Interfaces.SchedulerListener;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.CalendarsDatabase;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;
import com.EvdeRix.calendarstatusbase.Toolkit.FileManager;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SharedPrefOptionsSelectCalendars extends BaseDialogFragment {
    /**
     * Static, so registrations outlive any single dialog instance and are shared by all of them.
     */
    static ArrayList<SchedulerListener> listeners = new ArrayList<SchedulerListener>();
    public static String TAG = SharedPrefOptionsSelectCalendars.class.getName();

    /**
     * Static and replaced on every dialog creation; its order follows HashMap iteration, so item
     * positions are not stable between openings.
     */
    protected static CalendarAttr[] mCalendarsList = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        populateCalendarList();
        String[] calendarsNames = getCalendarNamesArray();
        Integer[] selectionStatusArray = getCalendarsSelectionStatusArray();

        return new MaterialDialog.Builder(getActivity())
                .items(calendarsNames)
                .title(getUpperCaseTitleFromRes(R.string.shared_options_select_calendars_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .itemsCallbackMultiChoice(selectionStatusArray, new MaterialDialog.ListCallbackMulti() {
                    @Override
                    public void onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {

                        // Compared against the preselection captured before the dialog opened, so
                        // confirming an unchanged selection writes nothing and notifies no one.
                        boolean listsAreDifferent = !areListsEqual(selectionStatusArray, which);
                        if (listsAreDifferent) {
                            doPositiveClick(which);
                        }

                    }
                })
                .build();
    }

    /**
     * Compares position by position, so the same indices in a different order count as different.
     * For example, [0,2] against [0,2] is true, and [0,2] against [0] is false from the length
     * check alone.
     */
    protected boolean areListsEqual(Integer[] selectionStatusArray, Integer[] which) {
        boolean ret = false;

        if (selectionStatusArray.length == which.length) {
            ret = true;
            for (int i = 0; i < which.length; i++) {
                if (!selectionStatusArray[i].equals(which[i])) {
                    ret = false;
                    break;
                }
            }
        }

        return ret;
    }


    private String[] getCalendarNamesArray() {
        String[] namesArray = new String[mCalendarsList.length];

        int index = 0;
        for (CalendarAttr calendar : mCalendarsList) {
            namesArray[index++] = calendar.getName();
        }

        return namesArray;
    }

    /**
     * Collects the positions of checked calendars into an oversized array, then trims it. For
     * example, check flags true,false,true fill [0,2,null], and index ends at 2, giving [0,2].
     */
    private Integer[] getCalendarsSelectionStatusArray() {
        Integer[] calendarsSelectionArray = new Integer[mCalendarsList.length];

        Integer index = 0;
        Integer calendarIndex = 0;
        for (CalendarAttr calendar : mCalendarsList) {
            if (calendar.isChecked()) {
                calendarsSelectionArray[index++] = calendarIndex;
            }
            calendarIndex++;
        }

        Integer[] returnArr = new Integer[index];
        System.arraycopy(calendarsSelectionArray, 0, returnArr, 0, index);

        return returnArr;
    }


    /**
     * Each selection must be a valid index into mCalendarsList, otherwise the boolean array access
     * throws. For example, [0,2] over three calendars sets the flags to true,false,true.
     */
    private void setCalendarsSelection(Integer[] selections) {
        boolean[] selectionBool = new boolean[mCalendarsList.length];
        for (Integer selection : selections) {
            selectionBool[selection] = true;
        }

        // Every calendar is assigned a value, so any calendar not listed in selections is
        // unchecked.
        int selectionIndex = 0;
        for (CalendarAttr calendar : mCalendarsList) {
            calendar.setChecked(selectionBool[selectionIndex++]);
        }
    }


    /**
     * The device query is the source of truth. Database rows with keys absent from it are deleted,
     * while device calendars without a row keep whatever check state the query gave them.
     */
    protected void populateCalendarList() {
        HashMap<String,CalendarAttr> fetchedCalendarsList = CalendarQueriesExecuter.queryCalendars(getActivity());
        HashMap<String,CalendarAttr> dbCalendarList;

        CalendarsDatabase calDatabase = new CalendarsDatabase(getActivity());
        if (calDatabase != null) {

            dbCalendarList = calDatabase.getAllCalendars();

            // The in-memory dbCalendarList is not updated by the deletions, but the loop below
            // only looks up keys that exist on the device, so removed entries are never consulted.
            for (Map.Entry<String, CalendarAttr> calInDB : dbCalendarList.entrySet()) {
                if (!fetchedCalendarsList.containsKey(calInDB.getKey())) {
                    if(Constants.IS_DATABASE_DEBUG) {
                        FileManager.appendToLog("Calendar '" + calInDB.getValue().getName() + " wasn't found in calendar storage.",
                                getActivity());
                    }
                    calDatabase.removeCalendarFromDB(calInDB.getValue().getId());
                }
            }

            for (Map.Entry<String, CalendarAttr> fetchedCal : fetchedCalendarsList.entrySet()) {
                if (dbCalendarList.containsKey(fetchedCal.getKey())) {
                    boolean isCheckedInDb = dbCalendarList.get(fetchedCal.getKey()).isChecked();
                    fetchedCal.getValue().setChecked(isCheckedInDb);
                }
            }

            // The database is closed before mCalendarsList is built, so the copy below works
            // purely from the merged map.
            calDatabase.closeDB();
        }

        mCalendarsList = new CalendarAttr[fetchedCalendarsList.size()];
        int index = 0;
        for(Map.Entry<String, CalendarAttr> calInSystem: fetchedCalendarsList.entrySet()) {
            mCalendarsList[index++] = calInSystem.getValue();
        }
    }


    /**
     * The table is cleared and every calendar, checked or not, is reinserted carrying its new
     * flag, so the stored rows mirror mCalendarsList.
     */
    public void doPositiveClick(Integer[] checkedCalendars) {

        CalendarsDatabase calDB =
                new CalendarsDatabase(getActivity());
        if (calDB != null) {
            if(Constants.IS_DATABASE_DEBUG) {
                FileManager.appendToLog("Calendar selection was changed. " + "reinserting " + mCalendarsList.length + " calendars.",
                        getActivity());
            }

            calDB.removeAllCalendarsFromTable(getActivity());
            // This has to run before reinsertion so that the rows are written with the updated
            // check states.
            setCalendarsSelection(checkedCalendars);

            for (CalendarAttr calendar : mCalendarsList) {
                calDB.addCalendarToDB(calendar, getActivity());
            }

            calDB.closeDB();
        }

        // This loop sits outside the database block and runs after the rewrite, so listeners
        // rebuild from the updated table.
        for(SchedulerListener listener: listeners) {
            listener.fetchAndBuildNotification();
        }

    }


    /*
     * Observers stuff
     */
    public static void addRebuildListener(SchedulerListener listener) {
        // Duplicates are detected with equals, so a listener added twice is notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeRebuildListener(SchedulerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
