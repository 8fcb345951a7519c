/*
 * Shows the preference screen for the expanded layout's today special style, with an extra
 * apply-to-all checkbox, and reports edits to registered listeners when the user leaves. The
 * activity hosts the nested fragment and caches the default shared preferences in a static field.
 * The fragment records five values on resume: size, color, bold, italic and the apply-to-all flag.
 * On pause it reads them again and sends each difference to every listener, the apply-to-all flag
 * first, then one rebuild call. While the fragment is resumed it also listens for shared
 * preference changes, so that the checkbox summary follows the checkbox.
 */
package com.EvdeRix.calendarstatusbase.Preferences.expanded;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;

import java.util.ArrayList;

public class ExpandedLayoutTodaySpecialStyle extends BaseActivity {
    public String TAG = ExpandedLayoutTodaySpecialStyle.class.getName();
    /**
     * Static list shared by every instance of this screen; the fragment iterates it directly on
     * pause.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();
    /**
     * Set in the activity's onCreate, which finishes before the fragment's onResume or onPause
     * reads it.
     */
    protected static SharedPreferences mDefaultSharedPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace leaves exactly one fragment in content_frame, even after the activity is
        // recreated.
        getFragmentManager().beginTransaction().replace(
                R.id.content_frame, new ExpandedPrefStyleTodaySpecialFrag())
                .commit();
        // The application context keeps this static reference from pinning the activity.
        mDefaultSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected Integer getLayoutResource() {
        // The layout has to contain content_frame, where onCreate places the fragment.
        return R.layout.activity_for_fragment_and_toolbar;
    }

    /**
     * Adds the listener only if no equal object is present, so no listener gets duplicate
     * callbacks.
     */
    public static void addPreferencesListener(PreferencesListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing an unregistered listener does nothing.
     */
    public static void removePreferencesListener(PreferencesListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * Also acts as a shared preference change listener, but only between registration in onResume
     * and unregistration in onPause.
     */
    public static class ExpandedPrefStyleTodaySpecialFrag extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        public String TAG = ExpandedPrefStyleTodaySpecialFrag.class.getName();
        /**
         * Keys loaded from string resources in onCreate; they must match the keys in
         * maximized_today_special_style for the comparisons to track the edited entries.
         */
        protected String sizeKey, colorKey, boldKey, italicKey, applyToAllKey;
        protected int sizeVal, colorVal;
        protected boolean boldVal, italicVal, applyToAllVal;
        /**
         * Looked up once in onCreate; it stays null if the XML has no preference with
         * applyToAllKey, and setApplyToAllSummary allows for that.
         */
        protected CheckBoxPreference applyToAllPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.maximized_today_special_style);

            sizeKey = getString(R.string.maximized_todaySpecial_size_key);
            colorKey = getString(R.string.maximized_todaySpecial_color_key);
            boldKey = getString(R.string.maximized_todaySpecial_bold_key);
            italicKey = getString(R.string.maximized_todaySpecial_italic_key);
            applyToAllKey = getString(R.string.maximized_todaySpecial_apply_to_all_key);

            // The cast throws ClassCastException if the preference under this key is not a
            // CheckBoxPreference.
            applyToAllPref = (CheckBoxPreference) findPreference(applyToAllKey);
            // Sets the summary once at creation so that it matches the stored state before any
            // change events arrive.
            setApplyToAllSummary();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Calling equals on the known key keeps this safe if key is null; changes to other
            // keys leave the summary alone.
            if (applyToAllKey.equals(key)) {
                setApplyToAllSummary();
            }
        }

        /**
         * Chooses between two summary strings based on the checkbox's current checked state; it
         * does nothing when the preference was not found.
         */
        protected void setApplyToAllSummary() {
            if (applyToAllPref != null) {
                boolean val = applyToAllPref.isChecked();
                if (val)
                    applyToAllPref.setSummary(R.string.todaySpecial_apply_to_all_summary_checked);
                else
                    applyToAllPref.setSummary(R.string.todaySpecial_apply_to_all_summary_unchecked);
            }
        }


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

        /**
         * Sends the new apply-to-all flag to every listener; it carries no key because only one
         * preference uses it.
         */
        protected void onApplyToAll(boolean isChecked) {
            for (PreferencesListener listener : listeners)
                listener.onExpandedApplyTodayStyleToAll(isChecked);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registration is paired with the unregister at the end of onPause, so summary updates
            // run only while the screen is in the foreground.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // Each read has a resource default, so keys that were never stored compare equal on
            // pause.
            sizeVal = mDefaultSharedPref.getInt(sizeKey,
                    getResources().getInteger(R.integer.maximized_todaySpecial_default_size));
            colorVal = mDefaultSharedPref.getInt(colorKey,
                    getResources().getInteger(R.integer.maximized_todaySpecial_default_size));

            boldVal = mDefaultSharedPref.getBoolean(boldKey,
                    getResources().getBoolean(R.bool.maximized_todaySpecial_default_bold));
            italicVal = mDefaultSharedPref.getBoolean(italicKey,
                    getResources().getBoolean(R.bool.maximized_todaySpecial_default_italic));
            applyToAllVal = mDefaultSharedPref.getBoolean(applyToAllKey,
                    getResources().getBoolean(R.bool.maximized_todaySpecial_apply_to_all_default));
        }

        @Override
        public void onPause() {

            super.onPause();

            boolean anyChanged = false;

            int newSize = mDefaultSharedPref.getInt(sizeKey,
                    getResources().getInteger(R.integer.maximized_todaySpecial_default_size));

            int newColor = mDefaultSharedPref.getInt(colorKey,
                    getResources().getInteger(R.integer.maximized_todaySpecial_default_size));


            boolean newBold = mDefaultSharedPref.getBoolean(boldKey,
                    getResources().getBoolean(R.bool.maximized_todaySpecial_default_bold));
            boolean newItalic = mDefaultSharedPref.getBoolean(italicKey,
                    getResources().getBoolean(R.bool.maximized_todaySpecial_default_italic));

            // Reads the flag again with the same default as onResume, so an unstored key does not
            // count as a change.
            boolean newApplyToAll = mDefaultSharedPref.getBoolean(applyToAllKey,
                    getResources().getBoolean(R.bool.maximized_todaySpecial_apply_to_all_default));


            // The apply-to-all change is sent before the style values, so listeners learn the flag
            // first; for example, false on resume and true on pause calls
            // onExpandedApplyTodayStyleToAll(true).
            if (applyToAllVal != newApplyToAll) {
                onApplyToAll(newApplyToAll);
                anyChanged = true;
            }

            if (sizeVal != newSize) {
                onSizeChanged(sizeKey, newSize);
                anyChanged = true;
            }

            if (colorVal != newColor) {
                onColorChanged(colorKey, newColor);
                anyChanged = true;
            }

            // Bold and italic share onTypeFaceChanged; the key identifies which flag changed.
            if (boldVal != newBold) {
                onTypeFaceChanged(boldKey, newBold);
                anyChanged = true;
            }

            if (italicVal != newItalic) {
                onTypeFaceChanged(italicKey, newItalic);
                anyChanged = true;
            }

            // The rebuild runs once, after all per-value callbacks, and only if something
            // differed.
            if (anyChanged) {
                for (PreferencesListener listener : listeners)
                    listener.rebuildAfterPrefChange();
            }
            // Unregisters after the listeners have been notified, ending the summary updates that
            // started in onResume.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        }
    }
}
