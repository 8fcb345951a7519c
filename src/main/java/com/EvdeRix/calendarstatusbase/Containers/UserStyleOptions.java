/*
 * Holds a text style for each calendar event and task element, plus four display flags, for use
 * within its package. The constructor gives every element a new ElementStyleAttr. No setters exist
 * for the style objects, so callers change a style by mutating the object its package-private
 * getter returns. clone() uses a private copy constructor that clones each attribute object and
 * copies the flags, so a copy's styles can be edited without touching the source's objects. Each
 * flag has its own getter and setter, and nothing checks one flag against another.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import com.crashlytics.android.Crashlytics;

public class UserStyleOptions
{
	/**
	 * Twelve style slots: six for calendar events, including the special today style, and six for
	 * tasks. The public constructor fills each one with its own new object.
	 */
	private ElementStyleAttr titleAttributes;
	private ElementStyleAttr dateAttributes;
	private ElementStyleAttr timeAttributes;
	private ElementStyleAttr locationAttributes;
	private ElementStyleAttr descriptionAttributes;
	private ElementStyleAttr todaySpecialAttributes;
	private ElementStyleAttr taskTitleAttributes;
	private ElementStyleAttr taskDateAttributes;
	private ElementStyleAttr taskListAttributes;
	private ElementStyleAttr taskNotesAttributes;
	private ElementStyleAttr taskOverdueAttributes;
	private ElementStyleAttr taskCompletedAttributes;

	private boolean mIsSpecialTodayChecked;
	private boolean mUseBulletColorForAllElements;
	private boolean mUseEventColorForBullet;
	private boolean mIsApplyTodayStyleToAllElements;

	/**
	 * The flags are stored exactly as passed. Each style starts in whatever state
	 * ElementStyleAttr's no-argument constructor gives it.
	 */
	public UserStyleOptions(boolean isSpecialTodayChecked, boolean useBulletColorForAllElements,
							boolean isUseEventColorForBullet, boolean isApplyTodayStyleToAllElements)
	{
		this.titleAttributes = new ElementStyleAttr();
		this.dateAttributes = new ElementStyleAttr();
		this.timeAttributes = new ElementStyleAttr();
		this.locationAttributes = new ElementStyleAttr();
		this.descriptionAttributes = new ElementStyleAttr();
		this.todaySpecialAttributes = new ElementStyleAttr();
		this.taskTitleAttributes = new ElementStyleAttr();
		this.taskDateAttributes = new ElementStyleAttr();
		this.taskListAttributes = new ElementStyleAttr();
		this.taskNotesAttributes = new ElementStyleAttr();
		this.taskOverdueAttributes = new ElementStyleAttr();
		this.taskCompletedAttributes = new ElementStyleAttr();

		this.mIsSpecialTodayChecked = isSpecialTodayChecked;
		this.mUseBulletColorForAllElements = useBulletColorForAllElements;
		this.mUseEventColorForBullet = isUseEventColorForBullet;
		this.mIsApplyTodayStyleToAllElements = isApplyTodayStyleToAllElements;
	}

	/**
	 * Private, so copies are made only through clone(). Each attribute is copied with
	 * ElementStyleAttr.clone() instead of sharing the reference, and the booleans are copied by
	 * value.
	 */
	private UserStyleOptions(UserStyleOptions userOptions)
	{
		this.titleAttributes = userOptions.titleAttributes.clone();
		this.dateAttributes = userOptions.dateAttributes.clone();
		this.timeAttributes = userOptions.timeAttributes.clone();
		this.locationAttributes = userOptions.locationAttributes.clone();
		this.descriptionAttributes = userOptions.descriptionAttributes.clone();
		this.todaySpecialAttributes = userOptions.todaySpecialAttributes.clone();
		this.taskTitleAttributes = userOptions.taskTitleAttributes.clone();
		this.taskDateAttributes = userOptions.taskDateAttributes.clone();
		this.taskListAttributes = userOptions.taskListAttributes.clone();
		this.taskNotesAttributes = userOptions.taskNotesAttributes.clone();
		this.taskOverdueAttributes = userOptions.taskOverdueAttributes.clone();
		this.taskCompletedAttributes = userOptions.taskCompletedAttributes.clone();

		this.mIsSpecialTodayChecked = userOptions.mIsSpecialTodayChecked;
		this.mUseBulletColorForAllElements = userOptions.mUseBulletColorForAllElements;
		this.mUseEventColorForBullet = userOptions.mUseEventColorForBullet;
		this.mIsApplyTodayStyleToAllElements = userOptions.mIsApplyTodayStyleToAllElements;
	}

	@Override
	public UserStyleOptions clone()
	{
		try
		{
			// Result is discarded; the copy constructor below makes the deep copy
			super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// A failure here is only logged, and the method still goes on to return the copy built
			// below.
			Crashlytics.log("super.clone() not supported: " + e.getMessage());
		}

		return new UserStyleOptions(this);
	}

	/**
	 * Returns the live object rather than a copy, so a caller's changes alter this instance's
	 * title style directly; the other style getters below work the same way.
	 */
	ElementStyleAttr getTitleStyle()
	{
		return this.titleAttributes;
	}

	ElementStyleAttr getDateStyle()
	{
		return this.dateAttributes;
	}

	ElementStyleAttr getTimeStyle()
	{
		return this.timeAttributes;
	}

	ElementStyleAttr getLocationStyle()
	{
		return this.locationAttributes;
	}

	ElementStyleAttr getDescriptionStyle()
	{
		return this.descriptionAttributes;
	}

	ElementStyleAttr getTodayStyle()
	{
		return this.todaySpecialAttributes;
	}

	ElementStyleAttr getTaskTitleStyle()
	{
		return this.taskTitleAttributes;
	}

	ElementStyleAttr getTaskDateStyle()
	{
		return this.taskDateAttributes;
	}

	ElementStyleAttr getTaskListStyle()
	{
		return this.taskListAttributes;
	}

	ElementStyleAttr getTaskNotesStyle()
	{
		return this.taskNotesAttributes;
	}

	ElementStyleAttr getTaskOverdueStyle()
	{
		return this.taskOverdueAttributes;
	}

	ElementStyleAttr getTaskCompletedStyle()
	{
		return this.taskCompletedAttributes;
	}

	/**
	 * Reads the flag set by the constructor's first parameter, isSpecialTodayChecked, even though
	 * the getter's name is different.
	 */
	boolean getUseTodayStyle()
	{
		return this.mIsSpecialTodayChecked;
	}

	void setUseTodayStyle(boolean isSpecialTodayChecked)
	{
		this.mIsSpecialTodayChecked = isSpecialTodayChecked;
	}

	void setIsUseBulletColorForAllElements(boolean useBulletColorForAllElements)
	{
		this.mUseBulletColorForAllElements = useBulletColorForAllElements;
	}

	/**
	 * Returns the value of the constructor's second parameter unless
	 * setIsUseBulletColorForAllElements has changed it since.
	 */
	boolean isUseBulletColorForAllElements()
	{
		return mUseBulletColorForAllElements;
	}

	/**
	 * Backed by mUseEventColorForBullet, which starts as the constructor's third parameter.
	 */
	boolean isUseEventColorForBullet()
	{
		return mUseEventColorForBullet;
	}

	void setIsUseEventColorForBullet(boolean isUseEventColorForBullet)
	{
		this.mUseEventColorForBullet = isUseEventColorForBullet;
	}

	/**
	 * This "special today" pair reads and writes mIsApplyTodayStyleToAllElements, which starts as
	 * the constructor's last parameter. It is a separate flag from the one getUseTodayStyle
	 * returns.
	 */
	boolean isApplySpecialTodayToAllElements()
	{
		return mIsApplyTodayStyleToAllElements;
	}

	void setIsApplySpecialTodayToAllElements(boolean isApplyTodayStyleToAllElements)
	{
		this.mIsApplyTodayStyleToAllElements = isApplyTodayStyleToAllElements;
	}
}
