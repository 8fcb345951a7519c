/*
 * Hosts a settings screen for the expanded layout's description text style and notifies
 * PreferencesListener objects when its size, color, bold or italic setting changes. The activity
 * puts ExpandedPrefStyleDescriptionFrag into content_frame and stores the default
 * SharedPreferences in a static field that the fragment uses. The fragment records the four values
 * when it resumes. When it pauses, it rereads them and calls the matching listener method for each
 * one that differs, followed by a single rebuildAfterPrefChange if any did. The listener list is
 * static and is shared by every instance of the screen.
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

public class ExpandedLayoutDescriptionStyle extends BaseActivity {

	/**
	 * Static list read by the nested fragment; it is filled only through addPreferencesListener,
	 * which skips duplicates.
	 */
	static ArrayList<PreferencesListener> listeners = new ArrayList<>();
	public String TAG = ExpandedLayoutDescriptionStyle.class.getName();

	/**
	 * Set by onCreate and used by the fragment in onResume and onPause; it is null before any
	 * instance of this activity has been created.
	 */
	protected static SharedPreferences mDefaultSharedPref = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is attached before the preferences field is assigned; the fragment does not
		// read the field until it resumes.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, new ExpandedPrefStyleDescriptionFrag()).commit();

		// The application context gives the same default preferences file that the activity itself
		// would give.
		mDefaultSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	@Override
	protected Integer getLayoutResource() {
		return R.layout.activity_for_fragment_and_toolbar;
	}

	public static class ExpandedPrefStyleDescriptionFrag extends PreferenceFragment{

		public String TAG = ExpandedPrefStyleDescriptionFrag.class.getName();

		/**
		 * Keys for the description element, read from string resources in onCreate so that
		 * onResume and onPause use identical keys.
		 */
		protected String sizeKey;
		protected String colorKey;
		protected String boldKey;
		protected String italicKey;
		/**
		 * Values seen when the fragment became visible; they serve as the baseline for the
		 * comparison in onPause.
		 */
		protected int sizeVal;
		protected int colorVal;
		protected boolean boldVal;
		protected boolean italicVal;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Builds the preference UI from maximized_description_style; the preferences in it are
			// expected to write under the keys read below.
			addPreferencesFromResource(R.xml.maximized_description_style);

			sizeKey = getString(R.string.maximized_description_size_key);
			colorKey = getString(R.string.maximized_description_color_key);
			boldKey = getString(R.string.maximized_description_bold_key);
			italicKey = getString(R.string.maximized_description_italic_key);
		}

		/**
		 * Forwards the color change to every registered listener, passing the description key so
		 * listeners can distinguish it from the date key.
		 */
		protected void onColorChanged(String key, int newColor){
			for (PreferencesListener listener : listeners) {
				listener.onExpandedColorChanged(key, newColor);
			}
		}

		/**
		 * Used for both the bold and the italic flag; the key identifies which one changed.
		 */
		protected void onTypeFaceChanged(String key, boolean newVal){
			for (PreferencesListener listener : listeners) {
				listener.onExpandedFontChanged(key, newVal);
			}
		}

		/**
		 * Notifies every listener of the new size together with the description size key.
		 */
		protected void onSizeChanged(String key, int newSize){
			for (PreferencesListener listener : listeners) {
				listener.onExpandedFontSizeChanged(key, newSize);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Reads current values, falling back to resource defaults, so later comparisons have a
			// baseline even when nothing has been stored yet.
			sizeVal = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.maximized_description_default_size));
			colorVal = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.maximized_description_default_size));
			boldVal = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.maximized_description_default_bold));
			italicVal = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.maximized_description_default_italic));
		}

		@Override
		public void onPause() {
			super.onPause();
			// Reads with the same defaults as onResume, so a key that was never written cannot
			// register as a change.
			int newSize = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.maximized_description_default_size));
			int newColor = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.maximized_description_default_size));
			boolean newBold = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.maximized_description_default_bold));
			boolean newItalic = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.maximized_description_default_italic));

			// Example: if size changed and italic changed but color and bold did not, listeners
			// get onExpandedFontSizeChanged, then onExpandedFontChanged for the italic key, then
			// one rebuildAfterPrefChange.
			boolean anyChanged = false;
			if (sizeVal != newSize){
				onSizeChanged(sizeKey, newSize);
				anyChanged = true;
			}
			if(colorVal != newColor){
				onColorChanged(colorKey, newColor);
				anyChanged = true;
			}
			if (boldVal != newBold){
				onTypeFaceChanged(boldKey, newBold);
				anyChanged = true;
			}
			if (italicVal != newItalic){
				onTypeFaceChanged(italicKey, newItalic);
				anyChanged = true;
			}
			// A single rebuild follows all individual callbacks, and none is sent when every value
			// matches.
			if (anyChanged)
				for (PreferencesListener listener : listeners)
					listener.rebuildAfterPrefChange();

		}

	}

	/**
	 * Add a {@link PreferencesListener} to the list of listeners that
	 * listen to changes in the expanded description style
	 */
	public static void addPreferencesListener(PreferencesListener listener) {
		// The contains check prevents double registration, so each listener is notified once per
		// change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Remove a {@link PreferencesListener} from the list of listeners that
	 * listen to changes in the expanded description style
	 */
	public static void removePreferencesListener(PreferencesListener listener) {
		// A single removal is enough because the list never holds the same listener twice.
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

}
