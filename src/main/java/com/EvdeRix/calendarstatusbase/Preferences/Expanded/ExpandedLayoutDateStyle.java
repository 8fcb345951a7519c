/*
 * Hosts a settings screen for the expanded layout's date text style (size, color, bold, italic)
 * and reports which of those values changed to registered PreferencesListener objects. The
 * activity places ExpandedPrefStyleDateFrag into content_frame and stores the default
 * SharedPreferences in a static field that the fragment reads. The fragment records the four
 * values in onResume and compares them with the stored values in onPause. It sends one callback
 * per changed value, then one rebuildAfterPrefChange to each listener if anything changed.
 * Listeners live in a static list shared by all instances and are managed through
 * addPreferencesListener and removePreferencesListener.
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

public class ExpandedLayoutDateStyle extends BaseActivity {

	/**
	 * Static, so registrations outlive any single activity instance; the nested fragment iterates
	 * this list directly.
	 */
	static ArrayList<PreferencesListener> listeners = new ArrayList<>();
	public String TAG = ExpandedLayoutDateStyle.class.getName();

	/**
	 * Assigned in onCreate and read by the fragment in onResume and onPause; it stays null until
	 * an instance of this activity has run onCreate.
	 */
	protected static SharedPreferences mDefaultSharedPref = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// replace keeps content_frame holding only this fragment, even if something was already
		// placed there.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, new ExpandedPrefStyleDateFrag()).commit();
		mDefaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected Integer getLayoutResource() {
		return R.layout.activity_for_fragment_and_toolbar;
	}

	public static class ExpandedPrefStyleDateFrag extends PreferenceFragment{

		public String TAG = ExpandedPrefStyleDateFrag.class.getName();

		/**
		 * Preference keys resolved from string resources in onCreate; they must be set before
		 * onResume reads preferences with them.
		 */
		protected String sizeKey;
		protected String colorKey;
		protected String boldKey;
		protected String italicKey;
		/**
		 * Values recorded in onResume; onPause compares the stored values against them to detect
		 * what the user edited.
		 */
		protected int sizeVal;
		protected int colorVal;
		protected boolean boldVal;
		protected boolean italicVal;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.maximized_date_style);

			sizeKey = getString(R.string.maximized_date_size_key);
			colorKey = getString(R.string.maximized_date_color_key);
			boldKey = getString(R.string.maximized_date_bold_key);
			italicKey = getString(R.string.maximized_date_italic_key);
		}

		/**
		 * The key tells a listener which element's color changed, since the description style
		 * screen sends its own keys to the same callback.
		 */
		protected void onColorChanged(String key, int newColor){
			for (PreferencesListener listener : listeners) {
				listener.onExpandedColorChanged(key, newColor);
			}
		}

		/**
		 * Shared by bold and italic; the key tells the listener which of the two flags changed.
		 */
		protected void onTypeFaceChanged(String key, boolean newVal){
			for (PreferencesListener listener : listeners) {
				listener.onExpandedFontChanged(key, newVal);
			}
		}

		protected void onSizeChanged(String key, int newSize){
			for (PreferencesListener listener : listeners) {
				listener.onExpandedFontSizeChanged(key, newSize);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Each default comes from resources, and onPause reads with the same defaults, so a
			// key that was never stored reads the same value both times and does not count as a
			// change.
			sizeVal = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.maximized_date_default_size));
			colorVal = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.maximized_date_default_size));
			boldVal = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.maximized_date_default_bold));
			italicVal = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.maximized_date_default_italic));
		}

		@Override
		public void onPause() {
			super.onPause();
			int newSize = mDefaultSharedPref.getInt(sizeKey, getResources().getInteger(R.integer.maximized_date_default_size));
			int newColor = mDefaultSharedPref.getInt(colorKey, getResources().getInteger(R.integer.maximized_date_default_size));
			boolean newBold = mDefaultSharedPref.getBoolean(boldKey, getResources().getBoolean(R.bool.maximized_date_default_bold));
			boolean newItalic = mDefaultSharedPref.getBoolean(italicKey, getResources().getBoolean(R.bool.maximized_date_default_italic));

			// Example: if only bold went from false to true, onTypeFaceChanged(boldKey, true) runs
			// once, anyChanged becomes true, and each listener then receives one
			// rebuildAfterPrefChange.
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
			// The rebuild is sent once, after all per-value callbacks, and is skipped entirely
			// when nothing differs.
			if (anyChanged)
				for (PreferencesListener listener : listeners)
					listener.rebuildAfterPrefChange();

			}

		}
	/**
	 * Add a {@link PreferencesListener} to the list of listeners that
	 * listen to changes in the expanded date style
	 */
	public static void addPreferencesListener(PreferencesListener listener) {
		// The contains check keeps a listener from being stored twice, which would otherwise make
		// it receive each notification twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Remove a {@link PreferencesListener} from the list of listeners that
	 * listen to changes in the expanded date style
	 */
	public static void removePreferencesListener(PreferencesListener listener) {
		// Because add never stores duplicates, removing one occurrence detaches the listener
		// completely.
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

}
