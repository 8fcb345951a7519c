/*
 * Extends the event style screen with one more key and default flag, passed as "useTitleStyleKey"
 * and "defUseTitleStyle", for a custom title style option. start reuses the event screen's Intent
 * extras and appends the two. onCreate requires them along with all earlier extras before
 * committing an ExtendedEventElementStyleFrag. The fragment stores the extra key and flag in
 * applyArgs and otherwise inherits the color-checkbox handling and change forwarding of
 * EventElementStyleFrag.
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

public class ExtendedEventElementStyle extends EventElementStyle{

    public String TAG = com.EvdeRix.calendarstatusbase.Preferences.ElementStyle.ExtendedEventElementStyle.class.getName();
    /**
     * The parameter useCustomEVentStyleKey is stored under "useTitleStyleKey" and
     * defUseCustomEventStyle under "defUseTitleStyle"; onCreate reads those names.
     */
    public static void start(int titleId, int prefId,Constants.ELayout layout, Constants.EElement element, String sizeKey, String colorKey, String boldKey,
                             String italicKey, String useCalendarColorKey, String useEventColorKey, String useCustomEVentStyleKey, int defSize, int defColor, boolean bold, boolean italic, boolean defUseCalendarColor, boolean defUseEventStyle, boolean defUseCustomEventStyle, Activity activity){
        Intent intent = new Intent(activity, ExtendedEventElementStyle.class);

        // Writes the base and event extras through EventElementStyle's 17-argument helper before
        // the two title-style extras are added.
        applyStartIntentExtras(intent, titleId, prefId, layout, element, sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, defSize, defColor, bold, italic, defUseCalendarColor, defUseEventStyle);
        intent.putExtra("useTitleStyleKey", useCustomEVentStyleKey);
        intent.putExtra("defUseTitleStyle", defUseCustomEventStyle);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        if(intent != null){
            titleId = intent.getIntExtra("titleId", -1);
        }

        // super.onCreate runs EventElementStyle.onCreate, which in turn runs the base one. Each
        // validates its own subset of these extras and may commit its own fragment, but the
        // replace in this method runs last, so the extended fragment ends up in content_frame.
        super.onCreate(savedInstanceState);
        if(intent != null){
            int layoutId = intent.getIntExtra("layoutId", -1);
            int layoutType = intent.getIntExtra("layout", -1);
            int elementType = intent.getIntExtra("element", -1);
            String sizeKey = intent.getStringExtra("sizeKey");
            String colorKey = intent.getStringExtra("colorKey");
            String boldKey = intent.getStringExtra("boldKey");
            String italicKey = intent.getStringExtra("italicKey");
            String useCalendarColorKey = intent.getStringExtra("useCalendarColorKey");
            String useEventColorKey = intent.getStringExtra("useEventColorKey");
            String useTitleStyleKey = intent.getStringExtra("useTitleStyleKey");
            int defSize = intent.getIntExtra("defSize", 0);
            int defColor = intent.getIntExtra("defColor", 0);
            boolean defaultBold = intent.getBooleanExtra("defBold", false);
            boolean defaultItalic = intent.getBooleanExtra("defItalic", false);
            boolean defaultUseCalendarColor = intent.getBooleanExtra("defUseCalendarColor", false);
            boolean defaultUseEventColor = intent.getBooleanExtra("defUseEventColor", false);
            boolean defaultUseTitleStyle = intent.getBooleanExtra("defUseTitleStyle", false);

            // Adds the title-style key to the event screen's checks. defUseTitleStyle is a boolean
            // that defaults to false when absent, so it is not checked.
            if(layoutId != -1 && layoutType >=0 && layoutType < Constants.ELayout.values().length && elementType >=0 && elementType < Constants.EElement.values().length
                    && sizeKey != null && colorKey!=null && boldKey!=null && italicKey!= null && defSize >0 && useCalendarColorKey != null && useEventColorKey!= null
                    && useTitleStyleKey!= null){
                ExtendedEventElementStyleFrag fragment = ExtendedEventElementStyleFrag.newInstance(layoutId, layoutType, elementType, sizeKey, colorKey, boldKey, italicKey,
                        useCalendarColorKey, useEventColorKey, useTitleStyleKey, defSize, defColor, defaultBold, defaultItalic, defaultUseCalendarColor, defaultUseEventColor, defaultUseTitleStyle);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            } else {
                // Logged with this class's TAG field, using the same message text as the other two
                // screens.
                Logger.e(TAG, "Invalid extras for basic element style");
            }

        }
        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }



    /**
     * Extended Event class contains everything that EventStyle contain, with some extra
     */
    public static class ExtendedEventElementStyleFrag extends EventElementStyleFrag{
        public String TAG = EventElementStyleFrag.class.getName();

        String useTitleStyleKey;
        boolean defUseTitleStyle;


        /**
         * Third link of the applyArgs chain: the base and event overrides run first, then the
         * title-style key and flag are read.
         */
        protected void applyArgs(Bundle args){
            super.applyArgs(args);
            useTitleStyleKey = args.getString("useTitleStyleKey");
            defUseTitleStyle = args.getBoolean("defUseTitleStyle");
        }

        /**
         * Chains to EventElementStyleFrag's writer, which in turn writes the base arguments, so
         * the Bundle holds every key that the three applyArgs levels read.
         */
        public static void applyArgsToBundle(Bundle args, int layoutResId, int layout, int element, String sizeKey, String colorKey, String boldKey,
                                                String italicKey, String useCalendarColorKey, String useEventColorKey, String useTitleStyleKey, int defSize, int defColor, boolean defStyleBold, boolean defStyleItalic, boolean defUseCalendarColor,
                                                boolean defUseEventColor, boolean defUseTitleStyle){
            EventElementStyleFrag.applyArgsToBundle(args, layoutResId, layout, element, sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, defSize, defColor, defStyleBold, defStyleItalic, defUseCalendarColor, defUseEventColor);
            args.putString("useTitleStyleKey", useTitleStyleKey);
            args.putBoolean("defUseTitleStyle", defUseTitleStyle);


        }
        public static ExtendedEventElementStyleFrag newInstance(int layoutResId, int layout, int element, String sizeKey, String colorKey, String boldKey, String italicKey,
                                                                String useCalendarColorKey, String useEventColorKey, String useTitleStyleKey, int defSize, int defColor, boolean defStyleBold, boolean defStyleItalic, boolean defUseCalendarColor,
                                                                boolean defUseEventColor, boolean defUseTitleStyle) {
            ExtendedEventElementStyleFrag fragment = new ExtendedEventElementStyleFrag();
            Bundle args = new Bundle();
            applyArgsToBundle(args, layoutResId, layout, element, sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, useTitleStyleKey, defSize, defColor, defStyleBold, defStyleItalic, defUseCalendarColor, defUseEventColor, defUseTitleStyle);
            fragment.setArguments(args);
            return fragment;
        }
        public ExtendedEventElementStyleFrag() {}


        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Only delegates, so changes still reach ServiceNotification and the calendar/event
            // color exclusivity still applies.
            super.onSharedPreferenceChanged(sp, key);
        }


    }
}
