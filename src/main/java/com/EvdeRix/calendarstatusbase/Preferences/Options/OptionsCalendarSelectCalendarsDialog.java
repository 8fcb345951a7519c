/*
 * Lists the device's calendars grouped under owner headings, each row with a square drawn in the
 * calendar's color that is filled when checked. Before the view is built, populateCalendarList
 * merges the device query with the app database into the static mCalendarsList. That list is read
 * by the layout, toggled in place by row clicks and written back on OK. OK is accepted only while
 * at least one calendar is checked; otherwise a toast appears and the dialog stays open. Saving
 * replaces every calendar row in the database with the current list, then starts the notification
 * service.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.CalendarQueriesExecuter;
import com.EvdeRix.calendarstatusbase.Containers.CalendarAttr;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OptionsCalendarSelectCalendarsDialog extends BaseDialogFragment {

	protected static String TAG = OptionsCalendarSelectCalendarsDialog.class.getSimpleName();
	
	
	/**
	 * Static, so it is shared by all instances of this dialog; each onCreateDialog rebuilds it
	 * before any row or callback reads it.
	 */
	protected static ArrayList<CalendarAttr> mCalendarsList;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run first because the layout builder iterates mCalendarsList.
        populateCalendarList();
        View view = builtCalendarsSelectionLayout();

        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .title(getUpperCaseTitleFromRes(R.string.shared_options_select_calendars_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .negativeText(R.string.button_CANCEL)
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Checks the in-memory checked flags as toggled by row clicks, not the
                        // database.
                        if(isAnyCalendarSelected()) {
                            doPositiveClick();

                            //close the dialog
                            dialog.dismiss();
                        }else{
                            String warning = getString(R.string.shared_options_select_at_least_one_calendar);
                            Toast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .build();
	}

	private View builtCalendarsSelectionLayout() {
		Activity activity = getActivity();
		
		//creating main (empty) layout and holder scrollView, returned object
        final ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //creating linear layout that holds all rows
        final LinearLayout calendarLayout = new LinearLayout(activity);
        calendarLayout.setOrientation(LinearLayout.VERTICAL);
        android.widget.LinearLayout.LayoutParams layoutParams =
                new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.START;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        calendarLayout.setLayoutParams(layoutParams);

        //layout params of a single row
        final android.widget.LinearLayout.LayoutParams lp =
                new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        //calendar name padding
        int leftPadding = Toolkit.dpToPx(25);
        int rightPadding = Toolkit.dpToPx(10);
        int topPadding = Toolkit.dpToPx(8);
        // Loaded once and reused for every owner heading.
        final Typeface relatTypeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

        final int checkbox_radius = 2;
        // Used as the stroke width of each color square, so 2 dp is converted to pixels once here.
        final int checkbox_radius_dp = Toolkit.dpToPx(checkbox_radius);
        String prevOwnerName = "";

        int index = 0;
        for (final CalendarAttr singleCalendar : mCalendarsList) {

            //we want to add a title whenever we get a new owner,
            // e.g owner A:
            //              calendar a
            //              calendar b
            //      owner B:
            //              calendar c
            //              calendar D
            //      etc.
            if(!prevOwnerName.equals(singleCalendar.getOwner())){
                // A heading is added only when the owner differs from the previous row, so each
                // owner appears once only if the list order keeps that owner's calendars next to
                // each other.
                prevOwnerName = singleCalendar.getOwner();

                //creating the owner title layout
                RelativeLayout relatLayout = new RelativeLayout(activity);
                RelativeLayout.LayoutParams relatLP =
                        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                //owner title padding
                int leftRightPadding = Toolkit.dpToPx(15);
                int topBottomPadding = Toolkit.dpToPx(15);
                relatLayout.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
                relatLayout.setLayoutParams(relatLP);

                TextView textView = new TextView(activity);
                textView.setText(prevOwnerName);
                textView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
                textView.setTextSize(15);
                textView.setTypeface(relatTypeFace, Typeface.BOLD);

                relatLayout.addView(textView);
                calendarLayout.addView(relatLayout);
            }



            // Throwaway parent so inflation can resolve the row's XML layout params without
            // attaching it.
            LinearLayout parentLayout = new LinearLayout(activity);
            LinearLayout mLayout = (LinearLayout) activity.getLayoutInflater()
                    .inflate(R.layout.layout_calendar_row_in_select_calendar, parentLayout, false);
            mLayout.setPadding(leftPadding, topPadding, rightPadding, topPadding);

            TextView calendarName = (TextView) mLayout.findViewById(R.id.select_calendar_name_id);
            //set the name
            calendarName.setText(singleCalendar.getName());

            //set the row layout params
            mLayout.setLayoutParams(lp);

            //check the saved status of the calendar
            setCheckboxStatus(mLayout, singleCalendar, checkbox_radius_dp);

            // Captured as final so the click listener can find this row's entry in mCalendarsList
            // by index.
            final int position = index;

            mLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reads the entry from the static list at click time, so the toggle changes
                    // the same object that isAnyCalendarSelected and doPositiveClick later read.
                    CalendarAttr currentCalAttr = mCalendarsList.get(position);
                    boolean isChecked = currentCalAttr.isChecked();
                    currentCalAttr.setChecked(!isChecked);
                    // Redraws using v, the clicked row, which holds its own color square.
                    setCheckboxStatus(v, currentCalAttr, checkbox_radius_dp);
                }
            });

            calendarLayout.addView(mLayout);
            index++;
        }

        scrollView.addView(calendarLayout);
        return scrollView;
    }

	/**
	 * Draws a row's square: filled with the calendar's color when checked, transparent when not,
	 * and always outlined in that color with the given stroke width.
	 */
	protected void setCheckboxStatus(View mLayout, CalendarAttr singleCalendar, int checkbox_radius_dp) {

		//get the checkbox
		View checkbox = mLayout.findViewById(R.id.select_calendar_checkbox_id);
		
		// mutate gives this row's background its own drawable state, so recoloring it does not
		// change squares in other rows inflated from the same resource.
		GradientDrawable shape = (GradientDrawable) checkbox.getBackground().mutate();
		shape.setColor(singleCalendar.isChecked() ? singleCalendar.getSolidColor() : Color.TRANSPARENT);
		
		shape.setStroke(checkbox_radius_dp, singleCalendar.getSolidColor());
	}

	protected void populateCalendarList() {
		try {
			// Throws SecurityException without calendar permission, which the catch below turns
			// into an empty list.
			HashMap<String, CalendarAttr> tmpCalendarsMap = CalendarQueriesExecuter.queryCalendars();
			Database database = new Database(getActivity());
			
			// get all calendars in db
			HashMap<String, CalendarAttr> dbCalendarsMap = database.getAllCalendars();
			
			// delete calendars that no longer on device
			for(Map.Entry<String, CalendarAttr> entry : dbCalendarsMap.entrySet()) {
				// Database calendars whose key is absent from the device query are removed by id.
				if(!tmpCalendarsMap.containsKey(entry.getKey())) {
					if(Constants.IS_DATABASE_DEBUG) {
						Logger.d(TAG, "Calendar '" + entry.getValue().getName() +
								" wasn't found in calendar storage, probably removed");
					}
					database.removeCalendar(entry.getValue().getId());
				}
			}
			
			// checks the calendars in db 
			for(Map.Entry<String, CalendarAttr> entry : tmpCalendarsMap.entrySet()) {
				// Calendars already in the database keep their saved checked state; new ones keep
				// whatever state the query gave them.
				if(dbCalendarsMap.containsKey(entry.getKey())) {
					boolean checkedCalendar = dbCalendarsMap.get(entry.getKey()).isChecked();
					entry.getValue().setChecked(checkedCalendar);
				}
			}
			
			database.closeDB();
			
			// now set the new calendars map
			mCalendarsList = new ArrayList<>(tmpCalendarsMap.values());
			// Ordered by CalendarAttr's natural ordering, which also decides where owner headings
			// fall.
			Collections.sort(mCalendarsList);
		} catch (SecurityException e) {
			// An empty list makes isAnyCalendarSelected false, so OK then shows the warning
			// instead of saving.
			mCalendarsList = new ArrayList<>();
			Toast.makeText(getActivity(), R.string.string_missing_read_calendars_permission, Toast.LENGTH_LONG).show();
		}
	}

	public void doPositiveClick() {
		Database database = new Database(getActivity());
		if (Constants.IS_DATABASE_DEBUG)
			Logger.d(TAG,
					"Calendar selection was changed. reinserting "
							+ mCalendarsList.size() + " calendars.");

		// Everything is deleted and the full list, unchecked calendars included, is reinserted, so
		// the database ends up matching mCalendarsList exactly.
		database.removeAllCalendars();

		// add the calendars list
		database.addCalendarList(mCalendarsList);

		// start service if needed
        ServiceNotification.startService(getActivity(), TAG);
	}

	/**
	 * @return if at least one item is checked
	 */
	public boolean isAnyCalendarSelected() {
		
		boolean isCalendarSelected = false;
		// Once a checked calendar is found the flag stays true for the rest of the loop; an empty
		// list returns false.
		for(CalendarAttr calendar : mCalendarsList) {
			if(!isCalendarSelected && !calendar.isChecked())
				continue;
			
			isCalendarSelected = true;
		}
		
		return isCalendarSelected;
	}
}
