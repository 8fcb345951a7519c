/*
 * Activity that edits how the time part of the collapsed layout looks: size, color, bold and
 * italic. onCreate puts the nested preference fragment into content_frame and saves the default
 * SharedPreferences in a static field, which the fragment later reads. The fragment takes a
 * snapshot of the four values in onResume and compares them in onPause. For each value that
 * differs it sends a per-value event to the static listener list, and then sends one rebuild
 * request if anything changed.
 */
package com.EvdeRix.calendarstatusbase.Preferences.collapsed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;

import java.util.ArrayList;

public class CollapsedLayoutTimeStyle extends BaseActivity {

    public String TAG = CollapsedLayoutTimeStyle.class.getName();
    /**
     * Static and shared by the activity and its fragment. The fragment's notify methods go through
     * this list, so listeners registered here receive the time-style events.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();
    /**
     * Set in onCreate; the fragment's onResume and onPause use it without a null check, so they
     * depend on this assignment having run first.
     */
    protected static SharedPreferences mDefaultSharedPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace swaps out whatever fragment is already in content_frame, so only one style
        // fragment is shown there.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new CollapsedPrefStyleTimeFrag())
                .commit();

        mDefaultSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_for_fragment_and_toolbar;
    }


    public static void addPreferencesListener(PreferencesListener pListener){
        if(!listeners.contains(pListener))
            listeners.add(pListener);
    }

    public static void removePreferencesListener(PreferencesListener pListener){
        if(listeners.contains(pListener))
            listeners.remove(pListener);
    }

    public static class CollapsedPrefStyleTimeFrag extends PreferenceFragment {

        public String TAG = CollapsedPrefStyleTimeFrag.class.getName();
        /**
         * The keys are resolved once in onCreate, and onResume and onPause use them to read and
         * report values.
         */
        protected String sizeKey,colorKey,italicKey,boldKey;
        protected int sizeVal,colorVal;
        protected boolean boldVal,italicVal;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.minimized_time_style);
            //get preference keys
            sizeKey = getString(R.string.minimized_time_size_key);
            colorKey = getString(R.string.minimized_time_color_key);
            boldKey = getString(R.string.minimized_time_bold_key);
            italicKey = getString(R.string.minimized_time_italic_key);
        }

        protected void onColorChanged(String prefKey,int newVal){
            for (PreferencesListener pListener : listeners) {
                pListener.onCollapsedColorChanged(prefKey,newVal);
            }
        }

        /**
         * Bold and italic both go through onCollapsedFontChanged; the key passed along tells
         * listeners which flag changed.
         */
        protected void onTypeFaceChanged(String prefKey,boolean newVal){
            for (PreferencesListener pListener : listeners) {
                pListener.onCollapsedFontChanged(prefKey, newVal);
            }
        }

        protected void onSizeChanged(String prefKey,int newVal){
            for (PreferencesListener pListener : listeners) {
                pListener.onCollapsedSizeChanged(prefKey, newVal);
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // This snapshot is the baseline that onPause compares against, so edits made during
            // this visit are detected when the user leaves.
            sizeVal = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.minimized_time_default_size));
            colorVal = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.minimized_time_default_size));
            boldVal = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.minimized_time_default_bold));
            italicVal = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.minimized_time_default_italic));

        }

        @Override
        public void onPause() {
            super.onPause();

            // These reads use the same keys and defaults as onResume, so a preference that was not
            // touched compares equal to its snapshot.
            int updatedSize = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.minimized_time_default_size));
            int updatedColor = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.minimized_time_default_size));
            boolean updatedBold = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.minimized_time_default_bold));
            boolean updatedItalic = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.minimized_time_default_italic));

            // Example: if only the size went from 12 to 14, onCollapsedSizeChanged(sizeKey, 14) is
            // sent first, followed by one rebuildAfterPrefChange per listener. If nothing changed,
            // no event is sent at all.
            boolean rebuildRequired = false;
            if(sizeVal != updatedSize){
                onSizeChanged(sizeKey, updatedSize);
                rebuildRequired = true;
            }
            if(colorVal != updatedColor){
                onColorChanged(colorKey, updatedColor);
                rebuildRequired = true;
            }
            if(boldVal != updatedBold){
                onTypeFaceChanged(boldKey, updatedBold);
                rebuildRequired = true;
            }
            if(italicVal != updatedItalic){
                onTypeFaceChanged(italicKey, updatedItalic);
                rebuildRequired = true;
            }

            //rebuild if necessary
            if(rebuildRequired){
                // The rebuild is requested once, after all per-value events, even when several
                // values changed.
                for (PreferencesListener pListener : listeners) {
                    pListener.rebuildAfterPrefChange();
                }
            }

        }
    }
}
