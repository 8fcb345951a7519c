/*
 * Adds two checkbox options to the element style screen of BaseElementStyle: use the calendar's
 * color and use the event's color. start and onCreate follow the base flow with two more keys and
 * default flags, all of which must be present before an EventElementStyleFrag is committed. Inside
 * the fragment, the two checkboxes and the custom color preference are kept mutually exclusive. On
 * load, and on each change of either checkbox key, a checked option disables the other two, and
 * unchecking it enables them again.
 */
package com.EvdeRix.calendarstatusbase.Preferences.ElementStyle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

public class EventElementStyle extends BaseElementStyle {
    private static final String TAG = EventElementStyle.class.getName();

    /**
     * Same as the base start, plus keys for the two color-source checkboxes and their defaults.
     */
    public static void start(int titleId, int prefId,Constants.ELayout layout, Constants.EElement element, String sizeKey, String colorKey, String boldKey,
                             String italicKey, String useCalendarColorKey, String useEventColorKey, int defSize, int defColor, boolean bold, boolean italic, boolean defUseCalendarColor, boolean defUseEventStyle, Activity activity){
        Intent intent = new Intent(activity, EventElementStyle.class);

        // Resolves to the 17-argument overload in this class, which writes the base extras first.
        applyStartIntentExtras(intent, titleId, prefId, layout, element, sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, defSize, defColor, bold, italic, defUseCalendarColor, defUseEventStyle);
        activity.startActivity(intent);
    }
    static void applyStartIntentExtras(Intent intent, int titleId, int prefId,Constants.ELayout layout, Constants.EElement element, String sizeKey, String colorKey, String boldKey,
                                       String italicKey, String useCalendarColorKey, String useEventColorKey, int defSize, int defColor, boolean bold, boolean italic, boolean defUseCalendarColor, boolean defUseEventStyle){

        // A static overload, not an override: this calls the 13-argument version in
        // BaseElementStyle to write the shared extras, then adds the four color-source extras.
        applyStartIntentExtras(intent, titleId, prefId, layout, element, sizeKey, colorKey, boldKey, italicKey, defSize, defColor, bold, italic);
        intent.putExtra("useCalendarColorKey", useCalendarColorKey);
        intent.putExtra("useEventColorKey", useEventColorKey);
        intent.putExtra("defUseCalendarColor", defUseCalendarColor);
        // The defUseEventStyle parameter is stored under "defUseEventColor", the name onCreate
        // reads.
        intent.putExtra("defUseEventColor", defUseEventStyle);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        if(intent != null){
            titleId = intent.getIntExtra("titleId", -1);
        }

        // super.onCreate runs BaseElementStyle.onCreate, which reads the same Intent. Its required
        // extras are a subset of these, so with valid extras it first commits a
        // BaseElementStyleFrag, and the replace below puts this fragment in its place.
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
            int defSize = intent.getIntExtra("defSize", 0);
            int defColor = intent.getIntExtra("defColor", 0);
            boolean defaultBold = intent.getBooleanExtra("defBold", false);
            boolean defaultItalic = intent.getBooleanExtra("defItalic", false);
            boolean defaultUseCalendarColor = intent.getBooleanExtra("defUseCalendarColor", false);
            boolean defaultUseEventColor = intent.getBooleanExtra("defUseEventColor", false);

            // Same checks as the base screen plus both color-source keys. If either key is
            // missing, no EventElementStyleFrag is added and the error is logged.
            if(layoutId != -1 && layoutType >=0 && layoutType < Constants.ELayout.values().length && elementType >=0 && elementType < Constants.EElement.values().length
                    && sizeKey != null && colorKey!=null && boldKey!=null && italicKey!= null && defSize >0 && useCalendarColorKey != null && useEventColorKey!= null){
                EventElementStyleFrag fragment = EventElementStyleFrag.newInstance(layoutId, layoutType, elementType, sizeKey, colorKey, boldKey, italicKey,
                        useCalendarColorKey, useEventColorKey, defSize, defColor, defaultBold, defaultItalic, defaultUseCalendarColor, defaultUseEventColor);
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            } else {
                Logger.e(TAG, "Invalid extras for basic element style");
            }

        }
        // Assigns the static sp declared in BaseElementStyle; all subclasses share that one field.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }




    /**
     * Fragment that adds the calendar-color and event-color checkboxes to the base page. The
     * preference XML must define CheckBoxPreferences under both keys and a preference under the
     * color key, because onCreate casts and dereferences them without checks.
     */
    public static class EventElementStyleFrag extends BaseElementStyle.BaseElementStyleFrag {
        public String TAG = EventElementStyleFrag.class.getName();

        CheckBoxPreference useCalendarColor;
        CheckBoxPreference useEventColor;
        String useCalendarColorKey;
        String useEventColorKey;
        boolean defUseCalendarColor;
        boolean defUseEventColor;
        Preference customColor;

        /**
         * Called from the base onCreate before the XML is loaded, so both keys are set by the time
         * this class's onCreate looks up the preferences.
         */
        protected void applyArgs(Bundle args){
            super.applyArgs(args);
            useCalendarColorKey = args.getString("useCalendarColorKey");
            useEventColorKey = args.getString("useEventColorKey");
            defUseCalendarColor = args.getBoolean("defUseCalendarColor");
            defUseEventColor = args.getBoolean("defUseEventColor");
        }

        /**
         * Writes the base arguments, then the four color-source entries, which applyArgs reads
         * back under the same names.
         */
        public static void applyArgsToBundle(Bundle args, int layoutResId, int layout, int element, String sizeKey, String colorKey, String boldKey,
                                                String italicKey, String useCalendarColorKey, String useEventColorKey, int defSize, int defColor, boolean defStyleBold, boolean defStyleItalic, boolean defUseCalendarColor,
                                                boolean defUseEventColor){
            BaseElementStyleFrag.applyArgsToBundle(args, layoutResId, layout, element, sizeKey, colorKey, boldKey, italicKey, defSize, defColor, defStyleBold, defStyleItalic);
            args.putString("useCalendarColorKey", useCalendarColorKey);
            args.putString("useEventColorKey", useEventColorKey);

            args.putBoolean("defUseCalendarColor", defUseCalendarColor);
            args.putBoolean("defUseEventColor", defUseEventColor);


        }
        public static EventElementStyleFrag newInstance(int layoutResId, int layout, int element, String sizeKey, String colorKey, String boldKey, String italicKey,
                                                        String useCalendarColorKey, String useEventColorKey, int defSize, int defColor, boolean defStyleBold, boolean defStyleItalic, boolean defUseCalendarColor,
                                                        boolean defUseEventColor) {
            EventElementStyleFrag fragment = new EventElementStyleFrag();
            Bundle args = new Bundle();
            applyArgsToBundle(args, layoutResId, layout, element, sizeKey, colorKey, boldKey, italicKey, useCalendarColorKey, useEventColorKey, defSize, defColor, defStyleBold, defStyleItalic, defUseCalendarColor, defUseEventColor);
            fragment.setArguments(args);
            return fragment;
        }



        /**
         * Empty constructor as per the Fragment documentation
         */
        public EventElementStyleFrag() {}



        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The base onCreate applies the arguments and loads the XML, so findPreference can
            // only succeed after this call.
            super.onCreate(savedInstanceState);


            // Disable the other color options in case useCalendarColor or useEventColor are checked
            useCalendarColor = (CheckBoxPreference) findPreference(useCalendarColorKey);
            useEventColor = (CheckBoxPreference) findPreference(useEventColorKey);
            customColor = (Preference) findPreference(getColorKey());

            // Sets the initial state from the stored values. If both boxes are checked, calendar
            // color wins: the event box and custom color are disabled while the calendar box stays
            // enabled. With neither checked, nothing is changed.
            boolean useCalendarColorBool = useCalendarColor.isChecked();
            boolean useEventColorBool = useEventColor.isChecked();
            if (useCalendarColorBool){
                useEventColor.setEnabled(false);
                customColor.setEnabled(false);
            }else if(useEventColorBool){
                useCalendarColor.setEnabled(false);
                customColor.setEnabled(false);
            }

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // The base handler forwards the key to ServiceNotification first; the enabling below
            // reacts only to the two checkbox keys.
            super.onSharedPreferenceChanged(sp, key);



            // useCalendarColorKey is the receiver of equals, so a null key passed to the listener
            // does not throw here.
            if(useCalendarColorKey.equals(key)){
                // EventElementStyle.sp is the same static field from BaseElementStyle, and the
                // default flag is used only when the key has no stored value. For example,
                // checking the calendar box gives newVal true, which disables the event box and
                // custom color; unchecking it gives false and enables both again.
                boolean newVal = EventElementStyle.sp.getBoolean(key, defUseCalendarColor);
                useEventColor.setEnabled(!newVal);
                customColor.setEnabled(!newVal);
            }
            else if(useEventColorKey.equals(key)){
                // Mirror of the calendar case: the event box controls the calendar box and the
                // custom color.
                boolean newVal = EventElementStyle.sp.getBoolean(key, defUseEventColor);
                useCalendarColor.setEnabled(!newVal);
                customColor.setEnabled(!newVal);
            }


        }
    }
}
