/*
 * Shows a preference screen for the expanded layout's title text style and reports edits to
 * registered listeners when the user leaves it. The activity puts the nested fragment into
 * content_frame and stores the default shared preferences in a static field. The fragment reads
 * that field twice: on resume it records size, color, bold and italic, and on pause it reads them
 * again. Each difference goes to every listener in the static list, followed by one rebuild call.
 * The fragment can also build a click listener that opens the separate screen for the today
 * special style.
 */
package com.EvdeRix.calendarstatusbase.Preferences.expanded;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;

import java.util.ArrayList;

public class ExpandedLayoutTitleStyle extends BaseActivity {
    public String TAG = ExpandedLayoutTitleStyle.class.getName();
    /**
     * Static list shared by all instances of this screen; registration survives the activity being
     * destroyed.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();
    /**
     * Assigned during the activity's onCreate, before any fragment onResume or onPause can read
     * it.
     */
    protected static SharedPreferences mDefaultSharedPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace swaps out any fragment already in content_frame, so recreating the activity does
        // not layer a second copy.
        getFragmentManager().beginTransaction().replace(
                R.id.content_frame, new ExpandedPrefStyleTitleFrag())
                .commit();
        // The application context keeps this static reference from holding the activity.
        mDefaultSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected Integer getLayoutResource() {
        // The layout must provide content_frame, the container that onCreate fills.
        return R.layout.activity_for_fragment_and_toolbar;
    }

    /**
     * Skips the add when an equal listener is already present, so each listener hears about a
     * change once.
     */
    public static void addPreferencesListener(PreferencesListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing an absent listener does nothing.
     */
    public static void removePreferencesListener(PreferencesListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public static class ExpandedPrefStyleTitleFrag extends PreferenceFragment {
        public String TAG = ExpandedPrefStyleTitleFrag.class.getName();
        /**
         * Keys taken from string resources in onCreate; they have to match the preference XML or
         * the comparisons would read entries the screen never edits.
         */
        protected String sizeKey, colorKey, boldKey, italicKey;
        /**
         * Values recorded on resume, used as the baseline for change detection on pause.
         */
        protected int sizeVal, colorVal;
        protected boolean boldVal, italicVal;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The preferences inflated here write to the default shared preferences, the same
            // store the static field reads.
            addPreferencesFromResource(R.xml.maximized_title_style);


            sizeKey = getString(R.string.maximized_title_size_key);
            colorKey = getString(R.string.maximized_title_color_key);
            boldKey = getString(R.string.maximized_title_bold_key);
            italicKey = getString(R.string.maximized_title_italic_key);
        }

        /**
         * Builds a new listener on each call; a click opens the today special style screen.
         */
        protected Preference.OnPreferenceClickListener getOnTodayStyleClickListener() {

            return new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Uses the application context of the hosting activity; getActivity() must be
                    // non-null, so the click only works while the fragment is attached.
                    Intent intent = new Intent(getActivity().getApplicationContext(), ExpandedLayoutTodaySpecialStyle.class);
                    startActivity(intent);
                    // Returning false reports the click as not handled, so the preference's own
                    // click handling still runs after the activity starts.
                    return false;
                }
            };

        }


        /**
         * Each helper sends one key and value to every registered listener in list order.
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
            // Each read has a resource default, so missing keys give the same value here and in
            // onPause and do not count as changes.
            sizeVal = mDefaultSharedPref.getInt(sizeKey,
                    getResources().getInteger(R.integer.maximized_title_default_size));
            colorVal = mDefaultSharedPref.getInt(colorKey,
                    getResources().getInteger(R.integer.maximized_title_default_size));

            boldVal = mDefaultSharedPref.getBoolean(boldKey,
                    getResources().getBoolean(R.bool.maximized_title_default_bold));
            italicVal = mDefaultSharedPref.getBoolean(italicKey,
                    getResources().getBoolean(R.bool.maximized_title_default_italic));
        }

        @Override
        public void onPause() {

            super.onPause();

            boolean anyChanged = false;

            // Reads the values again with the same keys and defaults as onResume, so only real
            // edits differ.
            int newSize = mDefaultSharedPref.getInt(sizeKey,
                    getResources().getInteger(R.integer.maximized_title_default_size));

            int newColor = mDefaultSharedPref.getInt(colorKey,
                    getResources().getInteger(R.integer.maximized_title_default_size));


            boolean newBold = mDefaultSharedPref.getBoolean(boldKey,
                    getResources().getBoolean(R.bool.maximized_title_default_bold));
            boolean newItalic = mDefaultSharedPref.getBoolean(italicKey,
                    getResources().getBoolean(R.bool.maximized_title_default_italic));


            // For example, size 16 on resume and 20 on pause sends
            // onExpandedFontSizeChanged(sizeKey, 20) and sets anyChanged.
            if (sizeVal != newSize) {
                onSizeChanged(sizeKey, newSize);
                anyChanged = true;
            }

            if (colorVal != newColor) {
                onColorChanged(colorKey, newColor);
                anyChanged = true;
            }

            // Bold and italic both go through onTypeFaceChanged; the key tells the listener which
            // flag changed.
            if (boldVal != newBold) {
                onTypeFaceChanged(boldKey, newBold);
                anyChanged = true;
            }

            if (italicVal != newItalic) {
                onTypeFaceChanged(italicKey, newItalic);
                anyChanged = true;
            }

            // A single rebuild comes after all the individual callbacks, and only when at least
            // one value differed.
            if (anyChanged) {
                for (PreferencesListener listener : listeners)
                    listener.rebuildAfterPrefChange();
            }
        }
    }
}
