package com.EvdeRix.calendarstatusbase;

import android.preference.PreferenceFragment;

/**
 * Base for the app's preference screens, which are framework fragments put into content_frame.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment
{
}
