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
 * Settings screen for the collapsed layout's description style. Its fragment compares stored
 * values between resume and pause and notifies registered listeners of each difference.
 */
public class CollapsedLayoutDescriptionStyle extends BaseActivity {

    public String TAG = CollapsedLayoutDescriptionStyle.class.getName();

    /**
     * Static and shared by every instance of this screen and kept apart from the date screen's
     * list. A registration outlives the activity until removePreferencesListener is called.
     */
    static ArrayList<PreferencesListener> listeners = new ArrayList<>();

    /**
     * Assigned in onCreate and read by the nested static fragment, which has no other route to it.
     */
    protected static SharedPreferences mDefaultSharedPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // commit() is asynchronous, so the fragment reaches onResume only after the preferences
        // assignment below has run.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new CollapsedPrefStyleDescriptionFrag())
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
        // contains uses equals, so registering the same listener twice leaves one entry and one
        // callback per change.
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
        // Removing a listener that is not registered does nothing.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Main preference Frag of description.
     * Handles getting and assigning Vaiables to prefs values.
     */
    public static class CollapsedPrefStyleDescriptionFrag extends PreferenceFragment {
        public String TAG = CollapsedPrefStyleDescriptionFrag.class.getName();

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
            // Keys are fetched after the preference XML is loaded. onResume and onPause read
            // preferences through them.
            addPreferencesFromResource(R.xml.minimized_description_style);

            /** Getting all Keys from R **/
            this.sizeKey = getString(R.string.minimized_description_size_key);
            this.colorKey = getString(R.string.minimized_description_color_key);
            this.boldKey = getString(R.string.minimized_description_bold_key);
            this.italicKey = getString(R.string.minimized_description_italic_key);
        }

        /**
         * Used when Color has been changed and need to notify anything that uses it
         *
         * @param changedKey Key that has changed to update in preferences
         * @param prefVal    New updated value of the key
         */
        protected void onColorChanged(String changedKey, int prefVal) {
            // Callbacks must not add or remove listeners. The for-each iterator over the shared
            // list would throw ConcurrentModificationException.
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
            // The values read below are the baseline onPause compares against. An edit reverted
            // before pausing produces no notification.
            super.onResume();

            /** Read the current description values from preferences **/
            this.sizeVal = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.minimized_description_default_size));
            this.colorVal = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.minimized_description_default_size));
            this.boldVal = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.minimized_description_default_bold));
            this.italicVal = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.minimized_description_default_italic));
        }

        @Override
        public void onPause() {
            // The same defaults as onResume are used, so a key absent from preferences both times
            // never looks changed.
            super.onPause();

            /** Read the description values again to notify listeners of changes **/
            int size = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.minimized_description_default_size));
            int color = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.minimized_description_default_size));
            boolean bold = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.minimized_description_default_bold));
            boolean italic = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.minimized_description_default_italic));

            // Collects whether any key differed, so rebuildAfterPrefChange is sent once, after
            // every per-key callback.
            boolean isPrefChange = false;

            if (this.sizeVal != size) {
                onSizeChanged(sizeKey, size);
                isPrefChange = true;
            }
            if (this.colorVal != color) {
                onColorChanged(colorKey, color);
                isPrefChange = true;
            }
            // Bold and italic share onTypeFaceChanged; the key passed tells listeners which one
            // changed.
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
