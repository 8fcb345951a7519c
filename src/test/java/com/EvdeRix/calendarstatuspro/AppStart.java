package com.EvdeRix.calendarstatuspro;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is the Android host: the application comes
 * from the manifest, the user grants the calendar permission and opens the app from the launcher.
 * Prints what the main screen shows and whether the service was started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);

        MainActivityPro main = Robolectric.buildActivity(MainActivityPro.class).setup().get();
        System.out.println("Main screen:");
        printTexts(main.getWindow().getDecorView());

        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("MainService started: "
                + (service != null && MainService.class.getName().equals(service.getComponent().getClassName())));
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
