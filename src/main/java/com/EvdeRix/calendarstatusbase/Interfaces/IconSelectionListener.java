package com.EvdeRix.calendarstatusbase.Interfaces;

/**
 * Callback for icon picks; iconIndex is the position of the newly selected icon.
 */
public interface IconSelectionListener {

    /**
     * Notify that the selected icon changed.
     * @param iconIndex Icon selected index
     */
    void onIconChangedListener( int iconIndex );
}
