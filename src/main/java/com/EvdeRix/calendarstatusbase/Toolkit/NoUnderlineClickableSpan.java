/*
 * Lets ClickableSpan style the text, then clears only the underline flag.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link span drawn without the underline.
 */
public abstract class NoUnderlineClickableSpan extends ClickableSpan
{
    @Override
    public void updateDrawState(TextPaint ds)
    {
        // This must run first, or it would set the underline again.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
