/*
 * A FileProvider whose AUTHORITY holds the package name once init runs; it is null until then.
 */
package com.EvdeRix.calendarstatusbase;

import android.content.Context;
import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
    public static String AUTHORITY;

    static void init(Context context) {
        AUTHORITY = context.getPackageName();
    }
}
