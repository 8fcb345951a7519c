/*
 * Works out which ElementStyleAttr each event and task element of one displayed item uses, taking
 * the styles from a LayoutAttributes object. Event elements get either the today style or the
 * regular styles, depending on the item's date. An element whose own style asks for the title
 * style is given the same object as the title. Task elements follow the same rule against the task
 * title style, whatever the item date. The static Calendar is shared by every instance, and each
 * construction overwrites its time before reading it.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import java.util.Calendar;
import java.util.Date;

public class LayoutElementsAttributes {

	ElementStyleAttr     mTitleAttr;
	ElementStyleAttr     mDateAttr, mTimeAttr, mLocationAttr, mDescAttr;
	ElementStyleAttr     mTaskTitleAttr;
	ElementStyleAttr     mTaskDateAttr;
	ElementStyleAttr     mTaskListAttr;
	ElementStyleAttr     mTaskCompletedAttr;
	ElementStyleAttr     mTaskOverdueAttr;
	ElementStyleAttr     mTaskNotesAttr;

	/**
	 * Shared across all instances; each constructor sets its time from the item date before
	 * reading day and year, so no value carries over from an earlier construction.
	 */
	protected static Calendar calendar = Calendar.getInstance();

	/**
	 * With a null item date the row always gets the regular styles, whatever the today preference
	 * says.
	 */
	public LayoutElementsAttributes(LayoutAttributes layoutAttributes, int today, int todayYear, Date itemDate) {
		// These MAX_VALUE sentinels survive only when itemDate is null, and the isItemDateInvalid
		// flag then keeps them out of the today comparison.
		int itemDay = Integer.MAX_VALUE;
		int itemYear = Integer.MAX_VALUE;
		boolean isItemDateInvalid = true;

		if (itemDate != null) {
			isItemDateInvalid = false;
			calendar.setTime(itemDate);
			itemDay = calendar.get(Calendar.DAY_OF_YEAR);
			itemYear = calendar.get(Calendar.YEAR);
		}

		// The today style applies only when the preference is on and both today's year and day of
		// year are at or after the item's, so an item that started earlier and is still going on
		// also gets it.
		if (!isItemDateInvalid && layoutAttributes.getUseTodayStyle()
				&& todayYear >= itemYear && today >= itemDay) {
			// The today branch: for example, an item on day 38 of the same year with today on day
			// 40 passes both checks and gets the today title style.
			mTitleAttr = layoutAttributes.getTodayStyle();
			if (layoutAttributes.isApplySpecialTodayToAllElements()) {
				mDateAttr = layoutAttributes.getTodayStyle();
				mTimeAttr = layoutAttributes.getTodayStyle();
				mLocationAttr = layoutAttributes.getTodayStyle();
				mDescAttr = layoutAttributes.getTodayStyle();
			} else {
				// Here an element that follows the title follows the today style, because
				// mTitleAttr was just set to it; other elements keep their own regular style.
				mDateAttr = layoutAttributes.getDateStyle().getUseTitleStyle() ? mTitleAttr : layoutAttributes.getDateStyle();
				mTimeAttr = layoutAttributes.getTimeStyle().getUseTitleStyle() ? mTitleAttr : layoutAttributes.getTimeStyle();
				mLocationAttr = layoutAttributes.getLocationStyle().getUseTitleStyle() ? mTitleAttr : layoutAttributes.getLocationStyle();
				mDescAttr = layoutAttributes.getDescriptionStyle().getUseTitleStyle() ? mTitleAttr : layoutAttributes.getDescriptionStyle();
			}
		} else {
			// Reached for a null date, for the preference being off, or when either part of the
			// check fails. Year and day are compared separately, so an item on day 300 of the
			// previous year seen on day 10 fails 10 >= 300 and gets regular styles.
			mTitleAttr = layoutAttributes.getTitleStyle();
			mTimeAttr = layoutAttributes.getTimeStyle().getUseTitleStyle() ? mTitleAttr : layoutAttributes.getTimeStyle();
			mDateAttr = layoutAttributes.getDateStyle().getUseTitleStyle() ? mTitleAttr : layoutAttributes.getDateStyle();
			mLocationAttr = layoutAttributes.getLocationStyle().getUseTitleStyle() ? mTitleAttr : layoutAttributes.getLocationStyle();
			mDescAttr = layoutAttributes.getDescriptionStyle().getUseTitleStyle() ? mTitleAttr : layoutAttributes.getDescriptionStyle();
		}

		// Task styles do not depend on the item date or the today preference; task elements asking
		// for the title style share mTaskTitleAttr.
		mTaskTitleAttr = layoutAttributes.getTaskTitleStyle();
		mTaskDateAttr = layoutAttributes.getTaskDateStyle().getUseTitleStyle() ? mTaskTitleAttr : layoutAttributes.getTaskDateStyle();
		mTaskListAttr = layoutAttributes.getTaskListStyle().getUseTitleStyle() ? mTaskTitleAttr : layoutAttributes.getTaskListStyle();
		mTaskCompletedAttr = layoutAttributes.getTaskCompletedStyle().getUseTitleStyle() ? mTaskTitleAttr : layoutAttributes.getTaskCompletedStyle();
		mTaskOverdueAttr = layoutAttributes.getTaskOverdueStyle().getUseTitleStyle() ? mTaskTitleAttr : layoutAttributes.getTaskOverdueStyle();
		mTaskNotesAttr = layoutAttributes.getTaskNotesStyle().getUseTitleStyle() ? mTaskTitleAttr : layoutAttributes.getTaskNotesStyle();
	}
}
