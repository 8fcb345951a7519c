/*
 * After base setup, registers MainService and MainActivityPro with ClassGetter as the classes to
 * use.
 */
package com.EvdeRix.calendarstatuspro;

import com.EvdeRix.calendarstatusbase.BaseApplication;
import com.EvdeRix.calendarstatusbase.ClassGetter;

public class ProApplication  extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ClassGetter.initialize(MainService.class, MainActivityPro.class);
    }
}
