/*
 * Exposes a custom permission name as a compile-time String constant.
 */
package com.EvdeRix.calendarstatuspro;

public final class Manifest {
    /**
     * Referenced in code as Manifest.permission.C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.appmaker.calendarstatuspro.permission.C2D_MESSAGE";
    }
}
