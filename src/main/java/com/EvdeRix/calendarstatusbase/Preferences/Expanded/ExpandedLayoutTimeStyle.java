/*
 * Shows a preference screen for the expanded layout's time text style (size, color, bold and
 * italic) and tells registered listeners what changed once the user leaves it. The activity puts
 * the nested fragment into its content frame and caches the default shared preferences in a static
 * field that the fragment reads. The fragment takes a snapshot of the four stored values in
 * onResume and reads them again in onPause. Each value that differs goes to every listener through
 * a callback for its kind, then a single rebuild call follows if anything changed.
 */
package com.EvdeRix.calendarstatusbase.Preferences.expanded;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;

import java.util.ArrayList;

public class ExpandedLayoutTimeStyle extends BaseActivity {
    public String TAG = ExpandedLayoutTimeStyle.class.getName();
    /**
     * Static, so it is shared by every instance of this screen and outlives the activity; the
     * nested fragment iterates it directly when it pauses.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();
    /**
     * Assigned in onCreate; the fragment reads it only in its own onResume and onPause, which run
     * after this activity's onCreate has returned.
     */
    protected static SharedPreferences mDefaultSharedPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace removes whatever already sits in content_frame, so a recreated activity ends up
        // with one fragment in the frame rather than two stacked ones.
        getFragmentManager().beginTransaction().replace(
                R.id.content_frame, new ExpandedPrefStyleTimeFrag())
                .commit();
        // Uses the application context, so the cached static instance holds no reference to this
        // activity.
        mDefaultSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_for_fragment_and_toolbar;
    }

    /**
     * Adds the listener only when no equal object is already in the list, so registering twice
     * still gives a single callback per change.
     */
    public static void addPreferencesListener(PreferencesListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A listener that was never added is ignored rather than causing an error.
     */
    public static void removePreferencesListener(PreferencesListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public static class ExpandedPrefStyleTimeFrag extends PreferenceFragment {
        public String TAG = ExpandedPrefStyleTimeFrag.class.getName();
        /**
         * Filled from string resources in onCreate; they must match the keys in the preference XML
         * so that the snapshot and the rereads look at the entries the screen edits.
         */
        protected String sizeKey, colorKey, boldKey, italicKey;
        /**
         * Snapshot taken in onResume; onPause compares fresh reads against it to find edits.
         */
        protected int sizeVal, colorVal;
        protected boolean boldVal, italicVal;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.maximized_time_style);

            sizeKey = getString(R.string.maximized_time_size_key);
            colorKey = getString(R.string.maximized_time_color_key);
            boldKey = getString(R.string.maximized_time_bold_key);
            italicKey = getString(R.string.maximized_time_italic_key);
        }

        /**
         * Each helper forwards one key and its new value to every listener, in the order they
         * registered.
         */
        protected void onColorChanged(String key, int newColor) {
            for (PreferencesListener listener : listeners)
                listener.onExpandedColorChanged(key, newColor);
        }

        protected void onTypeFaceChanged(String key, boolean newVal) {
            for (PreferencesListener listener : listeners)
                listener.onExpandedFontChanged(key, newVal);
        }

        protected void onSizeChanged(String key, int newSize) {
            for (PreferencesListener listener : listeners)
                listener.onExpandedFontSizeChanged(key, newSize);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Every read supplies a resource default, so a key that was never written still gives
            // a stable value and compares equal in onPause.
            sizeVal = mDefaultSharedPref.getInt(sizeKey,
                    getResources().getInteger(R.integer.maximized_time_default_size));
            colorVal = mDefaultSharedPref.getInt(colorKey,
                    getResources().getInteger(R.integer.maximized_time_default_size));

            boldVal = mDefaultSharedPref.getBoolean(boldKey,
                    getResources().getBoolean(R.bool.maximized_time_default_bold));
            italicVal = mDefaultSharedPref.getBoolean(italicKey,
                    getResources().getBoolean(R.bool.maximized_time_default_italic));
        }

        @Override
        public void onPause() {

            super.onPause();

            boolean anyChanged = false;

            // Reads the values again with the same defaults as onResume; if the defaults differed,
            // an unstored key would be reported as changed.
            int newSize = mDefaultSharedPref.getInt(sizeKey,
                    getResources().getInteger(R.integer.maximized_time_default_size));

            int newColor = mDefaultSharedPref.getInt(colorKey,
                    getResources().getInteger(R.integer.maximized_time_default_size));


            boolean newBold = mDefaultSharedPref.getBoolean(boldKey,
                    getResources().getBoolean(R.bool.maximized_time_default_bold));
            boolean newItalic = mDefaultSharedPref.getBoolean(italicKey,
                    getResources().getBoolean(R.bool.maximized_time_default_italic));


            // For example, size 14 on resume and 18 on pause sends
            // onExpandedFontSizeChanged(sizeKey, 18); equal values send nothing.
            if (sizeVal != newSize) {
                onSizeChanged(sizeKey, newSize);
                anyChanged = true;
            }

            if (colorVal != newColor) {
                onColorChanged(colorKey, newColor);
                anyChanged = true;
            }

            if (boldVal != newBold) {
                onTypeFaceChanged(boldKey, newBold);
                anyChanged = true;
            }

            // Bold and italic share onTypeFaceChanged, so listeners tell them apart only by the
            // key passed in.
            if (italicVal != newItalic) {
                onTypeFaceChanged(italicKey, newItalic);
                anyChanged = true;
            }

            // The rebuild runs once, after all the per-value callbacks, and only when at least one
            // value differed; leaving the screen without edits notifies nobody.
            if (anyChanged) {
                for (PreferencesListener listener : listeners)
                    listener.rebuildAfterPrefChange();
            }

        }
    }
}
