/*
 * Reuses the base alarm receiver, supplying only this class's name as its log tag.
 */
package com.EvdeRix.calendarstatuspro.BroadCastReceivers;

import com.EvdeRix.calendarstatusbase.BaseAlarmReceiver;

public class AlarmReceiverPro extends BaseAlarmReceiver {
    public static String TAG = AlarmReceiverPro.class.getName();

    @Override
    protected String getTag() {
        return TAG;
    }
}
