/*
 * Relays each start request to every registered PreferencesListener, asking it to toggle the
 * notification size, then stops itself. Listeners live in a static list shared by all instances
 * and managed through the add and remove methods. No binding is offered.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;

import java.util.ArrayList;

public class ServiceToggleNotificationSize extends Service {

    /**
     * onStartCommand runs on the main thread. A listener that adds or removes listeners from
     * inside toggleNotificationSize would make the loop throw ConcurrentModificationException.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<>();

	static final String TAG = ServiceToggleNotificationSize.class.getName();
	
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
        for (PreferencesListener listener : listeners) listener.toggleNotificationSize();
		// Each toggle is one user action: the service stops, and is not recreated after a kill.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

    /**
     * Duplicates by equals are ignored, so a listener is called once per toggle however often it
     * registers.
     */
    public static void addToggleNotificationListener(PreferencesListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeToggleNotificationListener(PreferencesListener listener) {
        if (listeners.contains(listener)) listeners.remove(listener);
    }

}
