/*
 * When the app is updated, runs the base upgrade handling first, then restarts MainService if
 * calendar read permission is granted, logging the outcome either way.
 */
package com.EvdeRix.calendarstatuspro.BroadCastReceivers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.EvdeRix.calendarstatusbase.BroadcastReceivers.OnUpgradeReceiverBase;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatuspro.MainService;

public class OnUpgradeReceiver extends OnUpgradeReceiverBase {
    public static final String TAG = OnUpgradeReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Base handling runs before the permission check, so it happens even when the service is
        // not restarted.
        super.onReceive(context, intent);

        boolean permissionsGranted = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        Logger.i(TAG, "Received application updated broadcast, permissionsGranted=" + permissionsGranted);

        if (permissionsGranted) {
            Intent intentService = new Intent(context, MainService.class);
            intentService.addCategory(MainService.TAG);
            // Same version split as at boot: API 25 and below use startService, and API 26 and
            // above need startForegroundService to start a service from the background.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
                context.startService(intentService);
            else
                context.startForegroundService(intentService);
        }
        else
            Logger.e(TAG, "Read calendar permissions not granted, not starting");
    }
}
