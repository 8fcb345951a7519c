/*
 * Holds the service and main activity classes supplied at startup so that shared code can refer to
 * them. Only the first initialize call takes effect, and instance returns null until that call has
 * been made.
 */
package com.EvdeRix.calendarstatusbase;

public class ClassGetter {
    private static ClassGetter sInstance;

    private Class<?> service;
    private Class<?> mainActivity;

    public static synchronized void initialize(Class<?> service, Class<?> mainActivity) {
        if (sInstance != null) {
            return;
        }

        sInstance = new ClassGetter(service, mainActivity);
    }

    private ClassGetter(Class<?> service, Class<?> mainActivity) {
        this.service = service;
        this.mainActivity = mainActivity;
    }

    public static ClassGetter instance() {
        return sInstance;
    }

    public Class<?> getService() {
        return service;
    }


    public Class<?> getMainActivity() {
        return mainActivity;
    }
}
