/*
 * Shows the settings screen for how today's special entry is styled in the collapsed view, and
 * tells registered listeners which values changed. The activity puts the fragment into the content
 * frame and stores the default SharedPreferences in a static field, which the fragment then reads.
 * The fragment records the size, color, bold, italic and apply-to-all values in onResume. In
 * onPause it reads them again and sends one callback for each value that differs, then one rebuild
 * call per listener if anything changed. Listeners live in one static list that every instance
 * shares.
 */
package com.EvdeRix.calendarstatusbase.Preferences.collapsed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;

import java.util.ArrayList;

public class CollapsedLayoutTodaySpecialStyle extends BaseActivity {

    public String TAG = CollapsedLayoutLayoutOptions.class.getName();
    /**
     * Static, so every activity and fragment instance shares it and notifies the same listeners;
     * addPreferencesListener keeps it free of duplicates.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();
    /**
     * Stays null until onCreate runs, and the fragment's onResume and onPause read it.
     */
    protected static SharedPreferences mDefaultSharedPref = null;


    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_for_fragment_and_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commit() only schedules the transaction, so the assignment below still happens before
        // the fragment's onResume reads mDefaultSharedPref.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new CollapsedPrefStyleTodaySpecialFrag()).commit();

        mDefaultSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }



    /**
     * This fragment shows preferences related minimized view style
     */
    public static class CollapsedPrefStyleTodaySpecialFrag extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        public String TAG = CollapsedPrefStyleTodaySpecialFrag.class.getName();

        protected String boldKey;
        protected String italicKey;
        protected String sizeKey;
        protected String colorKey;
        protected String applyToAllKey;
        /**
         * Values recorded in onResume, which onPause compares against the stored values to detect
         * changes.
         */
        protected boolean boldVal;
        protected boolean italicVal;
        protected int sizeVal;
        protected int colorVal;
        protected boolean applyToAllVal;
        /**
         * Null if the preference XML has no checkbox with this key, which is why
         * setApplyToAllSummary checks for null.
         */
        protected CheckBoxPreference applyToAllPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.minimized_today_special_style);
            sizeKey = getString(R.string.minimized_todaySpecial_size_key);
            colorKey = getString(R.string.minimized_todaySpecial_color_key);
            boldKey = getString(R.string.minimized_todaySpecial_bold_key);
            italicKey = getString(R.string.minimized_todaySpecial_italic_key);
            applyToAllKey = getString(R.string.minimized_todaySpecial_apply_to_all_key);

            applyToAllPref = (CheckBoxPreference) findPreference(applyToAllKey);

            // Sets the summary at creation so it matches the stored state before any change event
            // arrives.
            setApplyToAllSummary();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // If user changed the apply to all preference, then modify the checkbox summery accordingly
            if (applyToAllKey.equals(key)) {
                setApplyToAllSummary();
            }
        }

        /**
         * Picks the checked or unchecked summary text from the checkbox's current state.
         */
        protected void setApplyToAllSummary() {
            if (applyToAllPref != null) {
                boolean val = applyToAllPref.isChecked();
                if (val) applyToAllPref.setSummary(R.string.todaySpecial_apply_to_all_summary_checked);
                else applyToAllPref.setSummary(R.string.todaySpecial_apply_to_all_summary_unchecked);
            }
        }

        /**
         * Each of these dispatchers forwards one changed value, with its key, to every registered
         * listener.
         */
        protected void onColorChanged(String key, int newColor) {
            for (PreferencesListener listener : listeners) {
                listener.onCollapsedColorChanged(key, newColor);
            }
        }

        /**
         * Used for both bold and italic; the key argument tells the listener which one changed.
         */
        protected void onTypeFaceChanged(String key, boolean newVal) {
            for (PreferencesListener listener : listeners) {
                listener.onCollapsedFontChanged(key, newVal);
            }
        }

        protected void onSizeChanged(String key, int newSize) {
            for (PreferencesListener listener : listeners) {
                listener.onCollapsedSizeChanged(key, newSize);
            }
        }

        protected void onApplyToAll(String key, boolean isChecked) {
            for (PreferencesListener listener : listeners) {
                listener.onCollapsedApplyTodayStyleToAll(key, isChecked);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Paired with the unregister call at the end of onPause, so summary updates only
            // arrive while the screen is showing.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // Uses the same defaults as onPause, so a key that was never stored reads the same
            // both times and does not count as a change.
            sizeVal = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.minimized_todaySpecial_default_size));
            colorVal = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.minimized_todaySpecial_default_size));
            boldVal = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.minimized_todaySpecial_default_bold));
            italicVal = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.minimized_todaySpecial_default_italic));

            applyToAllVal = mDefaultSharedPref.getBoolean(applyToAllKey, getResources().getBoolean(R.bool.minimized_todaySpecial_apply_to_all_default));
        }

        @Override
        public void onPause() {
            super.onPause();
            // Reads the current values again so they can be compared with the ones recorded in
            // onResume.
            int eventSize = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.minimized_todaySpecial_default_size));
            int eventColor = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.minimized_todaySpecial_default_size));
            boolean eventBold = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.minimized_todaySpecial_default_bold));
            boolean eventItalic = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.minimized_todaySpecial_default_italic));
            boolean applyToAll = mDefaultSharedPref.getBoolean(applyToAllKey, getResources().getBoolean(R.bool.minimized_todaySpecial_apply_to_all_default));

            boolean anyChangeDone = false;

            // Callbacks go out in a fixed order: apply-to-all, size, color, bold, italic. Example:
            // if only bold went from false to true, listeners get onCollapsedFontChanged(boldKey,
            // true) and then one rebuildAfterPrefChange.
            if (applyToAllVal != applyToAll) {
                anyChangeDone = true;
                onApplyToAll(applyToAllKey, applyToAll);
            }

            if (sizeVal != eventSize) {
                anyChangeDone = true;
                onSizeChanged(sizeKey, eventSize);
            }

            if (colorVal != eventColor) {
                anyChangeDone = true;
                onColorChanged(colorKey, eventColor);
            }

            if (boldVal != eventBold) {
                anyChangeDone = true;
                onTypeFaceChanged(boldKey, eventBold);
            }


            if (italicVal != eventItalic) {
                anyChangeDone = true;
                onTypeFaceChanged(italicKey, eventItalic);
            }


            // One rebuild per listener, however many values changed, and none when nothing
            // changed.
            if (anyChangeDone) {
                for (PreferencesListener listener : listeners) {
                    listener.rebuildAfterPrefChange();
                }
            }

            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }


    }

    /**
     * The contains check stops a listener from being added twice and so notified twice per change.
     */
    public static void addPreferencesListener(PreferencesListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public static void removePreferencesListener(PreferencesListener listener) {
        if (listeners.contains(listener)) listeners.remove(listener);
    }

}
