/*
 * Holds the text styling for one element: size, colour, a bold/italic typeface, and flags for
 * title style and calendar or event colour. It applies that styling when it adds a text view to a
 * remote layout. setBold and setItalic combine into a single Android Typeface style constant,
 * which addViewToParent spans over the whole text, and clone makes copies through a private copy
 * constructor.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.EvdeRix.calendarstatusbase.Toolkit.LayoutsManager;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.crashlytics.android.Crashlytics;

public class ElementStyleAttr {
    protected static String TAG = ElementStyleAttr.class.getCanonicalName();

    /**
     * This starts at 0, but addViewToParent needs a value of 7 or more, because 7 maps to the
     * first entry of the height table.
     */
    public int textSize;
    public int textColor;
    /**
     * Holds one of the Typeface style constants NORMAL, BOLD, ITALIC or BOLD_ITALIC, and setBold
     * and setItalic keep it consistent.
     */
    private int typeFace;
    private boolean useTitleStyle;
    private boolean useCalendarColor;
    private boolean useEventColor;


    ElementStyleAttr() {
        this.textSize = 0;
        this.textColor = 0;
        this.typeFace = 0;
    }

    private ElementStyleAttr(ElementStyleAttr element) {
        super();

        this.textSize =     element.textSize;
        this.textColor =    element.textColor;
        this.typeFace =     element.getTypeFace();

        this.useTitleStyle = element.useTitleStyle;
        this.useCalendarColor = element.useCalendarColor;
        this.useEventColor = element.useEventColor;
    }

    @Override
    public ElementStyleAttr clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            Crashlytics.log("super.clone() not supported: " + e.getMessage());
        }
        return new ElementStyleAttr(this);
    }

    private int getTypeFace() {
        return this.typeFace;
    }

    /**
     * Turning bold on keeps any existing italic, giving BOLD_ITALIC. Turning it off drops only
     * bold, so BOLD_ITALIC becomes ITALIC, ITALIC stays as it is, and anything else becomes
     * NORMAL.
     */
    public void setBold(boolean isFlag) {
        if (isFlag) {
            if (this.typeFace != Typeface.ITALIC && this.typeFace != Typeface.BOLD_ITALIC)
                this.typeFace = Typeface.BOLD;
            else
                this.typeFace = Typeface.BOLD_ITALIC;
        } else {
            switch (this.typeFace) {
                case Typeface.ITALIC:
                    break;
                case Typeface.BOLD_ITALIC:
                    this.typeFace = Typeface.ITALIC;
                    break;
                default:
                    this.typeFace = Typeface.NORMAL;
                    break;
            }
        }
    }
    /**
     * Mirrors setBold for italic: BOLD_ITALIC falls back to BOLD, and BOLD is kept when italic is
     * turned off.
     */
    public void setItalic(boolean isFlag) {
        if (isFlag) {
            if (this.typeFace != Typeface.BOLD && this.typeFace != Typeface.BOLD_ITALIC)
                this.typeFace = Typeface.ITALIC;
            else
                this.typeFace = Typeface.BOLD_ITALIC;
        } else {
            switch (this.typeFace) {
                case Typeface.BOLD:
                    break;
                case Typeface.BOLD_ITALIC:
                    this.typeFace = Typeface.BOLD;
                    break;
                default:
                    this.typeFace = Typeface.NORMAL;
                    break;
            }
        }
    }

    public void setUseTitleStyle(boolean useTitleStyle) {
        // TODO: add font?
        this.useTitleStyle = useTitleStyle;
    }
    boolean getUseTitleStyle(){
        return this.useTitleStyle;
    }

    public void setUseCalendarColor(boolean useCalendarColor) {
        this.useCalendarColor = useCalendarColor;
    }
    boolean getUseCalendarColor(){
        return this.useCalendarColor;
    }

    public void setUseEventColor(boolean useEventColor) {
        this.useEventColor = useEventColor;
    }
    boolean getUseEventColor(){
        return this.useEventColor;
    }

    /**
     * Colours the text with the textColor argument rather than the field. It attaches onClick only
     * when the shared attributes enable event clicks and an intent is given, and it returns the
     * table height rounded up.
     */
    int addViewToParent(RemoteViewPack targetLayout, String text, int textColor, PendingIntent onClick, SharedAttributes attr, Context context) {

        RemoteViewPack txtRemoteView = LayoutsManager.getNewTextViewRemoteView(attr.mFont, context);
        SpannableString sb = new SpannableString(text);

        sb.setSpan(new StyleSpan(this.getTypeFace()), 0, text.length(), 0);
        txtRemoteView.setTextViewText(sb);
        txtRemoteView.setFloat("setTextSize", (float) this.textSize);
        txtRemoteView.setTextColor(textColor);
        if (attr.mIsShowEventOnClick && onClick != null)
            txtRemoteView.setOnClickPendingIntent(onClick);

        // The height is looked up before addView, so a size outside the table fails before the
        // view is added; for example, textSize 12 reads index 5.
        float height = Toolkit.TEXT_SIZE_TO_MDPI[this.textSize - 7];  // text size 7 is stored in index 0 of the array etc.
        targetLayout.addView(txtRemoteView);
        return (int) Math.ceil(height);
    }
}
