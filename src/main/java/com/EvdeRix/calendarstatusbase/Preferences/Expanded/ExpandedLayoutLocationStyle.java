package com.EvdeRix.calendarstatusbase.Preferences.expanded;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;

import java.util.ArrayList;

/**
 * Activity that shows the location style fragment inside the shared toolbar layout.
 */
public class ExpandedLayoutLocationStyle extends BaseActivity
{
	public String TAG = ExpandedLayoutLocationStyle.class.getName();

    /**
     * Holds all of the current listeners for preferences of the expanded layout changes.
     */
	static ArrayList<PreferencesListener> listeners = new ArrayList<PreferencesListener>();
	
	/**
	 * holds a reference to the default shared prefences of the application
	 */
	protected static SharedPreferences mDefaultSharedPref	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The fragment reads the static mDefaultSharedPref only in onResume and onPause. Those run
		// after this onCreate returns, so assigning it after the commit still comes before its
		// first use.
		super.onCreate(savedInstanceState);
		
		// load the location style options fragment and add it to the activity
		getFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, new ExpandedPrefStyleLocationFrag())
			.commit();
		
		// gets the default shared pref instance object
		mDefaultSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

    @Override
    protected Integer getLayoutResource()
    {
        return R.layout.activity_for_fragment_and_toolbar;
    }
	
	/**
	 * Static nested class so the framework can re-create it. It snapshots the four style values on
	 * resume, compares them on pause, and notifies listeners only about the values that differ.
	 */
	public static class ExpandedPrefStyleLocationFrag extends PreferenceFragment
	{
		public String TAG = ExpandedPrefStyleLocationFrag.class.getName();
		
		// holds a reference to preferences keys.
		protected String sizeKey;
		protected String colorKey;
		protected String boldKey;
		protected String italicKey;
		
		// holds a reference to current button's states
		protected int sizeVal;
		protected int colorVal;
		protected boolean boldVal;
		protected boolean italicVal;
		
		@SuppressWarnings("deprecation")
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.maximized_location_style);
			
			// gets the keys strings out of the resources
			sizeKey = getString(R.string.maximized_location_size_key);
			colorKey = getString(R.string.maximized_location_color_key);
			boldKey = getString(R.string.maximized_location_bold_key);
			italicKey = getString(R.string.maximized_location_italic_key);
		}
		
		/**
		 * Calls all listeners onColorChanged method.
		 * This will be called when the color was changed in the preferences.
		 * @param theKey - the key that the color was changed for
		 * @param theNewColor - the new color that the user picked
		 */
		protected void onColorChanged(String theKey, int theNewColor)
		{
			// for each listener, call onColorChanged method.
			for(PreferencesListener listener : listeners)
				listener.onExpandedColorChanged(theKey, theNewColor);
		}
		
		/**
		 * Calls all listeners onFontChanged method.
		 * This will be called when the font was changed in the preferences.
		 * @param theKey - the key that the font was changed for
		 * @param theNewValue - the new value state.
		 */
		protected void onTypeFaceChanged(String theKey, boolean theNewValue)
		{
			// for each listener, call onFontChanged method.
			for(PreferencesListener listener : listeners)
				listener.onExpandedFontChanged(theKey, theNewValue);
		}
		
		/**
		 * Calls all listeners onFontSizeChanged method.
		 * This will be called when the font size was changed in the preferences.
		 * @param theKey - the key that the font was changed for
		 * @param theNewSize - the new font size
		 */
		protected void onSizeChanged(String theKey, int theNewSize)
		{
			// for each listener, call onFontSizeChanged method.
			for(PreferencesListener listener : listeners)
				listener.onExpandedFontSizeChanged(theKey, theNewSize);
		}
		
		/**
		 * Snapshot taken on entry. Edits made while the screen is open are reported once, when
		 * onPause compares against these values.
		 */
		@Override
		public void onResume()
		{
			super.onResume();
			
			// gets all of the current values of the styles
			sizeVal = mDefaultSharedPref.getInt(sizeKey,
				getResources().getInteger(
					R.integer.maximized_location_default_size));
			colorVal = mDefaultSharedPref.getInt(colorKey,

				getResources().getInteger(
					R.integer.maximized_location_default_size));
			boldVal = mDefaultSharedPref.getBoolean(boldKey,
				getResources().getBoolean(
						R.bool.maximized_location_default_bold));
			italicVal = mDefaultSharedPref.getBoolean(italicKey,
				getResources().getBoolean(
						R.bool.maximized_location_default_italic));
		}
		
		@Override
		public void onPause()
		{
			super.onPause();
			
			// gets all of the values after change of styles
			int newSize = mDefaultSharedPref.getInt(sizeKey,
				getResources().getInteger(
					R.integer.maximized_location_default_size));
			int newColor = mDefaultSharedPref.getInt(colorKey,
				getResources().getInteger(
					R.integer.maximized_location_default_size));
			boolean newBold = mDefaultSharedPref.getBoolean(boldKey,
				getResources().getBoolean(
						R.bool.maximized_location_default_bold));
			boolean newItalic = mDefaultSharedPref.getBoolean(italicKey,
				getResources().getBoolean(
					R.bool.maximized_location_default_italic));
            // Set when any of the four values changed. rebuildAfterPrefChange then runs at most
            // once per pause, even if several values changed.
            boolean resetView = false;

			// checks for changes of values and notifies listeners
			if(sizeVal != newSize)
			{
				onSizeChanged(sizeKey, newSize);
                resetView = true;
			}
			
			if(colorVal != newColor)
			{
				onColorChanged(colorKey, newColor);
                resetView = true;
			}
			
			if(boldVal != newBold)
			{
				// Bold and italic both go through onExpandedFontChanged. The key tells listeners
				// which of the two changed.
				onTypeFaceChanged(boldKey, newBold);
                resetView = true;
			}
			
			if(italicVal != newItalic)
			{
				onTypeFaceChanged(italicKey, newItalic);
                resetView = true;
			}

            // The rebuild comes after every per-value notification has been sent.
            if (resetView)
            {
                for (PreferencesListener listener : listeners)
                    listener.rebuildAfterPrefChange();
            }
		}
	}

    /**
     * This list is separate from the other expanded screens' lists. A listener must register here
     * as well to hear location style changes.
     */
    public static void addPreferencesListener(PreferencesListener aListener)
    {
        if(!listeners.contains(aListener))
            listeners.add(aListener);
    }

    public static void removePreferencesListener(PreferencesListener aListener)
    {
        if(listeners.contains(aListener))
            listeners.remove(aListener);
    }
}
