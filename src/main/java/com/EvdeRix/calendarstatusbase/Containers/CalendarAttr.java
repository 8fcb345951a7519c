package com.EvdeRix.calendarstatusbase.Containers;

import android.graphics.Color;
import android.support.annotation.NonNull;

/**
 * Handler class for the calendars source
 */
public class CalendarAttr implements Comparable <CalendarAttr> {
    private String calendarID;
    private String ownerName;
    private String calendarName;
    private int calendarRawColor;
    private String calendarTimeZone;
    /**
     * A calendar built with the no-argument constructor starts unchecked, so its events stay out
     * of the view until setChecked(true) is called.
     */
    private boolean checked = false;

    public CalendarAttr() {
    }

    public CalendarAttr(String   CalID,
                        String   CalAccountOwner,
                        String   CalDisplayName,
                        int      calColor,
                        String   calendarTimeZone,
                        boolean  checked) {
        calendarID = CalID;
        ownerName = CalAccountOwner;
        calendarName = CalDisplayName;
        calendarRawColor = calColor;
        this.checked = checked;
        this.calendarTimeZone = calendarTimeZone;
    }

    /**
     * Set calendar name
     * @param name
     */
    public void setName(String name) {
        calendarName = name;
    }

    /**
     * Set calendar color
     * @param color
     */
    public void setColor(int color) {
        calendarRawColor = color;
    }

    /**
     * Set calendar ID
     * @param calId
     */
    public void setCalId(String calId) {
        calendarID = calId;
    }

    /**
     * Get calendar id
     * @return
     */
    public String getId() {return calendarID;}

    /**
     * Get calendar raw color
     * @return
     */
    public int getRawColor() {
        return calendarRawColor;
    }

    /**
     * Get calendar solid color
     * @return
     */
    public int getSolidColor(){return getSolidColor(calendarRawColor);}

    /**
     * Get Calendar name
     * @return
     */
    public String getName() {
        return calendarName;
    }

    /**
     * Whether this calendar is checked (include events of this calendar in the view)
     * @return
     */
    public boolean isChecked() { return checked; }

    /**
     * Set whether this calendar is checked
     * @param value
     */
    public void setChecked(boolean value) { checked = value; }

    /**
     * Return the calendar's name
     * @return
     */
    @Override
    public String toString() {
        // Returns the raw name, which is null when no name was ever set.
        return getName();
    }

    /**
     * Return the calendar's timeZone
     * @return
     */
    String getTimeZone() {
        return calendarTimeZone;
    }

    /**
     * Getter for getSolidColor
     * @param color
     * @return
     */
    private int getSolidColor(int color) {
        // Keeps the RGB channels and forces alpha to 255. For example, 0x80FF0000 becomes
        // 0xFFFF0000.
        return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Return calendar's owner (name)
     * @return
     */
    public String getOwner() {
        return ownerName;
    }

    /**
     * Compare calendars with the combination of owner and name.
     * @param otherCalendarAttr
     * @return
     */
    @Override
    public int compareTo(@NonNull CalendarAttr otherCalendarAttr) {
        // Null is still guarded against despite the annotation; a null argument sorts before this
        // calendar.
        if(otherCalendarAttr == null) return 1;

        // Owners are compared first, and a null owner sorts before a non-null one. When both
        // owners are null, the names decide.
        int ownerComparison = 0;
        if(ownerName != null && otherCalendarAttr.ownerName != null)
            ownerComparison = this.ownerName.compareTo(otherCalendarAttr.ownerName);
        else if (ownerName == null && otherCalendarAttr.ownerName == null)
            ownerComparison = 0;
        else if (ownerName == null && otherCalendarAttr.ownerName != null)
            ownerComparison = -1;
        else if (ownerName != null && otherCalendarAttr.ownerName == null)
            ownerComparison = 1;

        if(ownerComparison != 0)
            return ownerComparison;


        // With equal owners, the names decide, again with a null name sorting first.
        if(calendarName != null && otherCalendarAttr.calendarName != null)
            return this.calendarName.compareTo(otherCalendarAttr.calendarName);
        if(calendarName == null && otherCalendarAttr.calendarName == null)
            return 0;
        if(calendarName == null)
            return -1;

        // otherCalendarAttr.calendarName == null
        return 1;
    }
}
