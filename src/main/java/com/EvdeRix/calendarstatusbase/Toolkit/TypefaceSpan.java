/*
 * Applies a typeface from assets to both measuring and drawing. A static map shared by all
 * instances caches each loaded font by file name.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws text in a font from the app's assets/fonts folder; each font is loaded once.
 */
public class TypefaceSpan extends MetricAffectingSpan
{
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();
    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontFile)
    {
        // The lock makes spans built on different threads load and store each file only once.
        synchronized (typefaces)
        {
            Typeface loaded = typefaces.get(fontFile);
            if (loaded == null)
            {
                // If loading throws, nothing is cached and the next span for this file tries
                // again.
                loaded = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontFile);
                typefaces.put(fontFile, loaded);
            }
            typeface = loaded;
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint paint)
    {
        // Uses the same settings as measuring, so drawn text matches the measured width.
        updateMeasureState(paint);
    }
}
