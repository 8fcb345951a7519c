/*
 * Declares a broadcast receiver whose handler ignores every intent it gets.
 */
package com.EvdeRix.calendarstatusbase.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Container class for OnUpgradeReceiver
 */
public class OnUpgradeReceiverBase extends BroadcastReceiver {

    @SuppressWarnings("unused")
    private static final String TAG =
            "com.EvdeRix.calendarstatusbase.BroadcastReceivers.OnUpgradeReceiverBase";

    /**
     * Does nothing with the context or intent; a subclass can override it to act on the broadcast.
     */
    @SuppressWarnings("EmptyMethod")
    @Override
    public void onReceive(Context context, Intent intent){
    }
}
