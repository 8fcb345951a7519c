/*
 * Starts MainService on a boot broadcast only if the start-on-boot preference is on and calendar
 * read permission is held. The preference is checked first, then the permission. Either check
 * failing is logged and ends the method, so the service starts only when both pass.
 */
package com.EvdeRix.calendarstatuspro.BroadCastReceivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatuspro.MainService;
import com.EvdeRix.calendarstatuspro.R;

public class BootReceiverPro extends BroadcastReceiver {
    static final String TAG = BootReceiverPro.class.getName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback comes from a boolean resource, so a user who never changed the setting gets
        // that resource's value.
        boolean bootSwitch = prefs.getBoolean(context.getString(R.string.main_start_on_boot_key_in_pref), context.getResources().getBoolean(R.bool.main_start_on_boot_default));

        Logger.i(TAG, "Received boot broadcast, bootSwitch=" + bootSwitch);

        if (!bootSwitch)
            return;

        String permission = Manifest.permission.READ_CALENDAR;
        int res = ContextCompat.checkSelfPermission(context, permission);
        // A missing grant is logged as an error and the service is not started.
        if (res != PackageManager.PERMISSION_GRANTED) {
            Logger.e(TAG, "Read calendar permissions not granted, not starting");
            return;
        }

        Intent serviceIntent = new Intent(context, MainService.class);
        serviceIntent.addCategory(MainService.TAG);
        // Up to API 25 a plain startService works, while from API 26 an app started in the
        // background must use startForegroundService.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
            context.startService(serviceIntent);
        else
            context.startForegroundService(serviceIntent);
    }
}
