/*
 * Holds a search interval as a whole number of days and hours. A negative value passed to the
 * constructor turns both parts to zero, and zero in both parts is reported as an infinite
 * interval.
 */
package com.EvdeRix.calendarstatusbase.Containers;

public class SearchInterval {
	protected int mDays, mHours;

	public SearchInterval (int days, int hours) {
		if ( days < 0 || hours < 0 )
		{
			mDays = 0;
			mHours = 0;
		}
		else
		{
			mDays  = days;
			mHours = hours;
		}
	}


	public long getTimeInMillisec ()
	{
		// For example, 2 days and 3 hours give 172800000 + 10800000 = 183600000 ms; the setters
		// store values without the constructor's negative check.
		return mDays*86400000L +  mHours*3600000L;
	}

	public boolean isInfinite()
	{
		return (mDays == 0) && (mHours == 0);
	}

	public boolean equal(SearchInterval other)
	{
		return (mDays == other.mDays) && (mHours == other.mHours);
	}
	
	public void setDays(int mDays) {
		this.mDays = mDays;
	}


	public void setHours(int mHours) {
		this.mHours = mHours;
	}


	public int getDays() {
		return mDays;
	}


	public int getHours() {
		return mHours;
	}
	
}
