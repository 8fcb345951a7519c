package com.EvdeRix.calendarstatusbase.Preferences.collapsed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;

import java.util.ArrayList;

/**
 * Settings screen for the collapsed layout's date style. Its fragment compares stored values
 * between resume and pause and tells registered listeners what changed.
 */
public class CollapsedLayoutDateStyle extends BaseActivity {

    public String TAG = CollapsedLayoutDateStyle.class.getName();

    /**
     * Static and shared by every instance of this screen, so registrations outlive the activity. A
     * listener stays referenced until removePreferencesListener is called.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<>();

    /**
     * Set in onCreate and read by the fragment. It is static so the nested static fragment can
     * reach it.
     */
    protected static SharedPreferences mDefaultSharedPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // commit() is asynchronous, so the fragment's onResume runs after the preferences
        // assignment below, even though that assignment comes later here.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new CollapsedPrefStyleDateFrag())
                .commit();

        mDefaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    }

    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_for_fragment_and_toolbar;
    }

    /**
     * Add the listener to the static ArrayList<PreferencesListener> that exist inside this class
     *
     * @param listener {@link PreferencesListener} The listener we interested in to add
     */
    public static void addPreferencesListener(PreferencesListener listener) {
        // contains uses equals, so a listener already registered is not added twice and gets each
        // callback once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove the listener to the static ArrayList<PreferencesListener> that exist inside this class
     *
     * @param listener {@link PreferencesListener} The listener we interested in to remove
     */
    public static void removePreferencesListener(PreferencesListener listener) {
        // Removing a listener that was never added does nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Main preference Frag of date.
     * Handles getting and assigning Vaiables to prefs values.
     */
    public static class CollapsedPrefStyleDateFrag extends PreferenceFragment {
        public String TAG = CollapsedPrefStyleDateFrag.class.getName();

        protected String sizeKey;
        protected String colorKey;
        protected String boldKey;
        protected String italicKey;

        protected int sizeVal;
        protected int colorVal;
        protected boolean boldVal;
        protected boolean italicVal;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keys are read after the preference XML is loaded. onResume and onPause rely on them
            // being set here.
            addPreferencesFromResource(R.xml.minimized_date_style);

            /** Getting all Keys from R **/
            this.sizeKey = getString(R.string.minimized_date_size_key);
            this.colorKey = getString(R.string.minimized_date_color_key);
            this.boldKey = getString(R.string.minimized_date_bold_key);
            this.italicKey = getString(R.string.minimized_date_italic_key);
        }

        /**
         * Used when Color has been changed and need to notify anything that uses it
         *
         * @param changedKey Key that has changed to update in preferences
         * @param prefVal    New updated value of the key
         */
        protected void onColorChanged(String changedKey, int prefVal) {
            // Listeners must not register or unregister from inside a callback. The for-each
            // iterator over the shared list would throw ConcurrentModificationException.
            for (PreferencesListener listener : listeners) {
                listener.onCollapsedColorChanged(changedKey, prefVal);
            }
        }

        /**
         * Used when TypeFace has been changed and need to notify anything that uses it
         *
         * @param changedKey  Key that has changed to update in preferences
         * @param prefVal     New updated value of the key
         */
        protected void onTypeFaceChanged(String changedKey, boolean prefVal) {
            for (PreferencesListener listener : listeners) {
                listener.onCollapsedFontChanged(changedKey, prefVal);
            }
        }

        /**
         * Used when Text Size has been changed and need to notify anything that uses it
         *
         * @param changedKey Key that has changed to update in preferences
         * @param prefVal    New updated value of the key
         */
        protected void onSizeChanged(String changedKey, int prefVal) {
            for (PreferencesListener listener : listeners) {
                listener.onCollapsedSizeChanged(changedKey, prefVal);
            }
        }

        @Override
        public void onResume() {
            // A snapshot is taken on each resume and onPause compares against it. A value changed
            // and then changed back before pausing sends no notification.
            super.onResume();

            /** Read the current date values from preferences **/
            this.sizeVal = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.minimized_date_default_size));
            this.colorVal = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.minimized_date_default_size));
            this.boldVal = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.minimized_date_default_bold));
            this.italicVal = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.minimized_date_default_italic));
        }

        @Override
        public void onPause() {
            // Values are re-read with the same defaults as onResume, so a key missing from
            // preferences both times never counts as a change.
            super.onPause();

            /** Read the date values again to notify listeners of changes **/
            int size = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.minimized_date_default_size));
            int color = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.minimized_date_default_size));
            boolean bold = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.minimized_date_default_bold));
            boolean italic = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.minimized_date_default_italic));

            // Set when any key differs, so rebuildAfterPrefChange runs once after all the per-key
            // callbacks, not once per key.
            boolean isPrefChange = false;

            if (this.sizeVal != size) {
                onSizeChanged(sizeKey, size);
                isPrefChange = true;
            }
            if (this.colorVal != color) {
                onColorChanged(colorKey, color);
                isPrefChange = true;
            }
            // Bold and italic both go through onTypeFaceChanged; listeners tell them apart by the
            // key.
            if (this.boldVal != bold) {
                onTypeFaceChanged(boldKey, bold);
                isPrefChange = true;
            }
            if (this.italicVal != italic) {
                onTypeFaceChanged(italicKey, italic);
                isPrefChange = true;
            }

            if (isPrefChange) {
                for (PreferencesListener listener : listeners) {
                    listener.rebuildAfterPrefChange();
                }
            }
        }
    }
}
