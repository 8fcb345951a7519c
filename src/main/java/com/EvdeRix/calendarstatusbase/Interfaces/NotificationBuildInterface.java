package com.EvdeRix.calendarstatusbase.Interfaces;

/**
 * Implemented by whoever must act after notifications finish building.
 */
public interface NotificationBuildInterface {
    /**
     * Will be called once notifications are built
     */
    void onNotificationBuildCompleted();

}
