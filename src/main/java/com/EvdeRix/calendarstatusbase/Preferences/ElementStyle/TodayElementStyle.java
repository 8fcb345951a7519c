/*
 * Launches and hosts the style editor for the EVENT_TODAY element. It reuses the event-style
 * extras and fragment arguments, adding an "apply to all" key and its default. start always sets
 * the element to EVENT_TODAY through the inherited applyStartIntentExtras and then appends the two
 * extra values. onCreate reads every extra back by name, checks that all keys are present, the
 * ordinals are in range and defSize is positive, and on success shows a TodayElementStyleFrag in
 * the content frame. The fragment stores the same values in its arguments bundle and reads them
 * back in applyArgs after the event-style base has read its own.
 */
package com.EvdeRix.calendarstatusbase.Preferences.ElementStyle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

public class TodayElementStyle extends EventElementStyle {

    public String TAG = TodayElementStyle.class.getName();

    /**
     * The element parameter is absent because it is fixed to EVENT_TODAY below, so a launch
     * through this method always carries that element.
     */
    public static void start(final int titleId, final int layoutId, final Constants.ELayout layout, final String sizeKey, final String colorKey, final String boldKey, final String italicKey, final String applyToAllKey, final String useCalendarColorKey, final String useEventColorKey,
                             final int defSize, final int defColor, final boolean defBold, final boolean defItalic, boolean defApplyToAll, final boolean defUseCalendarColor, final boolean defUseEventColor, final Activity activity) {
        Intent intent = new Intent(activity, TodayElementStyle.class);
        applyStartIntentExtras(intent, titleId, layoutId, layout, Constants.EElement.EVENT_TODAY, sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, defSize, defColor, defBold, defItalic, defUseCalendarColor, defUseEventColor);
        // Added after the shared extras, under names that onCreate reads back below.
        intent.putExtra("applyToAllKey", applyToAllKey);
        intent.putExtra("defApplyToAll", defApplyToAll);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets titleId before super.onCreate, as in the task-style screen, so the title is already
        // known while the base class sets up the activity.
        Intent intent = getIntent();
        if (intent != null) {
            titleId = intent.getIntExtra("titleId", -1);
        }
        super.onCreate(savedInstanceState);

        if (intent != null) {
            titleId = intent.getIntExtra("titleId", -1);
            final int layoutId = intent.getIntExtra("layoutId", -1);
            final int layout = intent.getIntExtra("layout", -1);
            final int element = intent.getIntExtra("element", -1);
            final String sizeKey = intent.getStringExtra("sizeKey");
            final String colorKey = intent.getStringExtra("colorKey");
            final String boldKey = intent.getStringExtra("boldKey");
            final String italicKey = intent.getStringExtra("italicKey");
            final String applyToAllKey = intent.getStringExtra("applyToAllKey");
            final String useCalendarColorKey = intent.getStringExtra("useCalendarColorKey");
            final String useEventColorKey = intent.getStringExtra("useEventColorKey");
            final int defSize = intent.getIntExtra("defSize", 0);
            final int defColor = intent.getIntExtra("defColor", 0);
            final boolean defBold = intent.getBooleanExtra("defBold", false);
            final boolean defItalic = intent.getBooleanExtra("defItalic", false);
            final boolean defApplyToAll = intent.getBooleanExtra("defApplyToAll", false);
            final boolean defUseCalendarColor = intent.getBooleanExtra("defUseCalendarColor", false);
            final boolean defUseEventColor = intent.getBooleanExtra("defUseEventColor", false);
            // Compared with the event-style check it also needs applyToAllKey, useCalendarColorKey
            // and useEventColorKey. The three boolean defaults read as false when absent and never
            // cause rejection.
            final boolean valid = layoutId != -1 && !(layout < 0 || layout >= Constants.ELayout.values().length) && !(element < 0 || element >= Constants.EElement.values().length) && sizeKey != null && colorKey != null && boldKey != null && italicKey != null && applyToAllKey != null &&
                    useCalendarColorKey != null && useEventColorKey != null && defSize > 0;

            if (valid) {
                TodayElementStyleFrag todayElementStyleFrag = TodayElementStyleFrag.newInstance(layoutId, layout, element, sizeKey, colorKey, boldKey, italicKey, applyToAllKey, useCalendarColorKey, useEventColorKey, defSize, defColor, defBold, defItalic,
                        defApplyToAll, defUseCalendarColor, defUseEventColor);
                // Replacing the fragment in content_frame keeps a single editor even when onCreate
                // runs again after recreation.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, todayElementStyleFrag).commitAllowingStateLoss();
            } else {
                // Invalid extras leave the screen without a fragment and only write an error log.
                Logger.e(TAG, "Invalid extras for basic element style");
            }
        }

        // Assigns the shared static preferences field inherited from the base activity chain.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_with_fragment_and_toolbar;
    }

    @Override
    protected String getActivityTitle() {
        return getUpperCaseTitleFromRes(titleId);
    }

    /**
     * Event-style fragment extended with the "apply to all" key and its default.
     */
    public static class TodayElementStyleFrag extends EventElementStyle.EventElementStyleFrag {

        public String TAG = TodayElementStyleFrag.class.getName();

        protected String applyToAllKey;
        protected boolean defApplyToAll;

        /**
         * Parameter order here differs from applyArgsToBundle below, where applyToAllKey comes
         * after useEventColorKey and defApplyToAll comes last, so a change to one list must be
         * matched carefully in the other.
         */
        public static TodayElementStyleFrag newInstance(final int layoutId, final int layout, final int element, final String sizeKey, final String colorKey, final String boldKey, final String italicKey, final String applyToAllKey,
                                                        final String useCalendarColorKey, final String useEventColorKey, final int defSize, final int defColor, final boolean defBold, final boolean defItalic, final boolean defApplyToAll,
                                                        final boolean defUseCalendarColor, final boolean defUseEventColor) {
            TodayElementStyleFrag frag = new TodayElementStyleFrag();
            Bundle bundle = new Bundle();
            // Eighteen arguments pick this class's overload, which then fills in the event-style
            // keys.
            applyArgsToBundle(bundle, layoutId, layout, element, sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, applyToAllKey, defSize, defColor, defBold, defItalic, defUseCalendarColor, defUseEventColor, defApplyToAll);
            frag.setArguments(bundle);
            return frag;
        }

        public static void applyArgsToBundle(Bundle bundle, int layoutId, int layout, int element, String sizeKey, String colorKey, String boldKey, String italicKey, String useCalendarColorKey, String useEventColorKey, String applyToAllKey,
                                             int defSize, int defColor, boolean defBold, boolean defItalic, boolean defUseCalendarColor, boolean defUseEventColor, boolean defApplyToAll) {
            // The sixteen-argument inherited overload writes the event-style keys, and the two
            // lines after it add this class's own.
            applyArgsToBundle(bundle, layoutId, layout, element, sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, defSize, defColor, defBold, defItalic, defUseCalendarColor, defUseEventColor);
            bundle.putString("applyToAllKey", applyToAllKey);
            bundle.putBoolean("defApplyToAll", defApplyToAll);
        }

        @Override
        protected void applyArgs(Bundle args) {
            // Base fields are read first, then the "apply to all" key and default, which is false
            // if missing.
            super.applyArgs(args);
            this.applyToAllKey = args.getString("applyToAllKey");
            this.defApplyToAll = args.getBoolean("defApplyToAll");
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Only forwards to the event-style handler.
            super.onSharedPreferenceChanged(sp, key);
        }
    }
}
