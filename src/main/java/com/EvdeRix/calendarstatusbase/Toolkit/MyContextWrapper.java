/*
 * Builds a context whose resources use the locale from LangTools.getLanguageLocale.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Wraps a screen's base context so its resources use the language chosen in the options.
 */
public class MyContextWrapper extends ContextWrapper
{
    public MyContextWrapper(Context base)
    {
        super(base);
    }

    public static Context setLanguage(Context base)
    {
        Locale locale = LangTools.getLanguageLocale(base);
        // Works on a copy, so the base context's own configuration is left unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // createConfigurationContext needs API 17, so older devices keep the base context, and so
        // does a base already in the chosen locale.
        if (Build.VERSION.SDK_INT < 17 || config.locale.equals(locale))
        {
            return base;
        }
        config.setLocale(locale);
        return new MyContextWrapper(base.createConfigurationContext(config));
    }
}
