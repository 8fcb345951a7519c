/*
 * Reads the ids of the title, date, time, location and description elements from integer
 * resources, so each instance carries the five values defined by that context's resources.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.content.Context;

import com.EvdeRix.calendarstatusbase.R;

public class ElementsIDs {
	public int title;
	public int date;
	public int time;
	public int location;
	public int description;
	
	public ElementsIDs(Context context) {
		super();
		this.title = context.getResources().getInteger(R.integer.title_id);
		this.date = context.getResources().getInteger(R.integer.date_id);
		this.time = context.getResources().getInteger(R.integer.time_id);
		this.location = context.getResources().getInteger(R.integer.location_id);
		this.description = context.getResources().getInteger(R.integer.description_id);
	}
	
}
