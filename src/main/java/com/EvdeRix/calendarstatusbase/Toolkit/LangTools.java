/*
 * Derives the user's chosen UI language from a shared preference and tells whether it is
 * right-to-left. isLangRtl and getLanguageLocale read the same preference key, and when the stored
 * value equals the preference's default marker they fall back to the system configuration's first
 * locale.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.EvdeRix.calendarstatusbase.R;

import java.util.Locale;

public class LangTools {


	/*
	* Gets the language string and return if Right To Left language.
	* this check is relevant for api level >= 17
	* */
	public static boolean isLangRtl(Context context) {

		if (Build.VERSION.SDK_INT < 17) {
			return false;
		}

		String langCode;
		String defaultVal;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String langPrefKey = context.getString(R.string.options_select_language_key);
		defaultVal = context.getString(R.string.shared_options_select_language_default_value);
		// Returns the default marker when the preference was never set, which sends both methods
		// to the system locale.
		langCode = prefs.getString(langPrefKey, defaultVal);

		// default settings are applied
		if (langCode.equals(defaultVal)) {

			langCode = getCurrentLocale().getLanguage();
		}

		// This is a substring test on the language code, so "ar_EG" matches as well as "ar".
		if (langCode.contains("he") || langCode.contains("iw") || langCode.contains("ar") || langCode.contains("fa") || langCode.contains("ur")) {

			return true;

		}

		return false;
	}

	private static Locale getCurrentLocale() {

		Configuration config = Resources.getSystem().getConfiguration();
		Locale locale;

		// Use it depending on the version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N the configuration holds a locale list, and index 0 is the user's top
			// choice.
			locale = config.getLocales().get(0);
		} else {
			locale = config.locale;
		}

		return locale;
	}


	public static Locale getLanguageLocale(Context context) {

		Locale locale;

		String langCode;
		String defaultVal;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String langPrefKey = context.getString(R.string.options_select_language_key);
		defaultVal = context.getString(R.string.shared_options_select_language_default_value);
		langCode = prefs.getString(langPrefKey, defaultVal);

		// default settings are applied
		if (langCode.equals(defaultVal)) {
			locale = getLocale();

		} else {
			// A code like "pt_BR" becomes Locale("pt", "BR"); parts after the second are ignored,
			// and a code without "_" is used whole as the language.
			String[] localeArr = langCode.split("_");
			if (localeArr.length > 1) {
				locale = new Locale(localeArr[0], localeArr[1]);
			} else {
				locale = new Locale(langCode);
			}
		}

		return locale;
	}

	private static Locale getLocale() {

		Configuration config = Resources.getSystem().getConfiguration();
		Locale locale;

		// Use it depending on the version
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = config.getLocales().get(0);

		} else {
			locale = config.locale;
		}

		return locale;
	}


	public static boolean isRTL(){

		// Uses the first character of the default locale's display name; a name starting with
		// Arabic letters, for example, gives DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC.
		final int directionality = Character.getDirectionality(java.util.Locale.getDefault().getDisplayName().charAt(0));

		return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
	}
}
