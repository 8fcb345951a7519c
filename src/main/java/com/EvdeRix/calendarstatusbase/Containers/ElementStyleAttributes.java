/*
 * Holds the text size, color and style for one text element, and turns a string into a styled text
 * view added to a remote-view parent. The style is always one of the four Typeface constants.
 * setTypeFace, setBold and setItalic change it, and the last two keep the other flag as it was.
 * addViewToParent applies size, color and style, attaches a click intent when allowed, and returns
 * the line height in dp for the caller's layout.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.EvdeRix.calendarstatusbase.Toolkit.LayoutsManager;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;

public class ElementStyleAttributes {
	public int textSize;
	public int textColor;
	
	/**
	 * Starts at 0, which is Typeface.NORMAL, and every setter writes only NORMAL, BOLD, ITALIC or
	 * BOLD_ITALIC.
	 */
	protected int typeFace;

	public ElementStyleAttributes()
	{
		super();
		this.textSize = 0;
		this.textColor = 0;
		this.typeFace = 0;
	}
	public ElementStyleAttributes(ElementStyleAttributes other) {
		super();
		this.textSize = other.textSize;
		this.textColor = other.textColor;
		this.typeFace = other.getTypeFace();
	}
	
	@Override
	public ElementStyleAttributes clone() {return new ElementStyleAttributes(this); }
	
	/**
	 * Any value other than the four Typeface styles is ignored, leaving the current style
	 * unchanged.
	 */
	public void setTypeFace(int textStyle) {
		if(textStyle == Typeface.NORMAL || textStyle == Typeface.BOLD 
				|| textStyle == Typeface.ITALIC || textStyle == Typeface.BOLD_ITALIC)
			this.typeFace = textStyle;
	}
	
	public int getTypeFace() {
		return this.typeFace;
	}
	
	/**
	 * Changes only the bold part: ITALIC made bold gives BOLD_ITALIC, and BOLD_ITALIC made not
	 * bold gives ITALIC.
	 */
	public void setBold(boolean makeBold) {
		if(makeBold) {
			switch (this.typeFace) {
			case Typeface.BOLD_ITALIC:
				//do nothing
				break;
			case Typeface.ITALIC:
				this.typeFace=Typeface.BOLD_ITALIC;
				break;
			default:
				this.typeFace=Typeface.BOLD;
				break;
			}
		}
		else {
			switch (this.typeFace) {
			case Typeface.ITALIC:
				//do nothing
				break;
			case Typeface.BOLD_ITALIC:
				this.typeFace=Typeface.ITALIC;
				break;
			default:
				this.typeFace=Typeface.NORMAL;
				break;
			}
		}
	}
	
	/**
	 * Mirror of setBold for italics, e.g. BOLD made italic gives BOLD_ITALIC, and BOLD_ITALIC made
	 * not italic goes back to BOLD.
	 */
	public void setItalic(boolean makeItalic) {
		if(makeItalic) {
			switch (this.typeFace) { 
			case Typeface.BOLD_ITALIC:
				// do nothing
				break;
			case Typeface.BOLD:
				this.typeFace=Typeface.BOLD_ITALIC;
				break;
			default:
				this.typeFace=Typeface.ITALIC;
				break;
			}
		}
		else {
			switch (this.typeFace) {
			case Typeface.BOLD:
				// do nothing
				break;
			case Typeface.BOLD_ITALIC:
				this.typeFace=Typeface.BOLD;
				break;
			default:
				this.typeFace=Typeface.NORMAL;
				break;
			}
		}
	}
	
	public boolean getBold() {
		return (this.typeFace == Typeface.BOLD || this.typeFace == Typeface.BOLD_ITALIC);
	}
	
	public boolean getItalic() {
		return (this.typeFace == Typeface.ITALIC || this.typeFace == Typeface.BOLD_ITALIC);
	}
	
	public static String TAG=ElementStyleAttributes.class.getName();
	public int addViewToParent(
			RemoteViewPack parent, String text, Integer color,
			PendingIntent intent, SharedAttributes sharedOptions, Context context) {
		RemoteViewPack textView =
				LayoutsManager.getNewTextViewRemoteView(sharedOptions.mFont, context);
		SpannableString span = new SpannableString(text);
		span.setSpan(new StyleSpan(getTypeFace()), 0, text.length(), 0);
		int chosenColor = 0;
		// A null color means the element's own textColor, which is why the overload without a
		// color passes null.
		if(color != null) chosenColor = color.intValue();
		else chosenColor = textColor;
		
		textView.setTextViewText(span);
		textView.setFloat("setTextSize", Float.valueOf(textSize));
		textView.setTextColor(chosenColor);
		// The click intent is attached only when events open on click and an intent exists;
		// getEventPendingIntent gives null for event ID -1.
		if (sharedOptions.mIsShowEventOnClick && intent != null) textView.setOnClickPendingIntent(intent);
		// The table is indexed from text size 7, so textSize 7 reads the first entry; a textSize
		// below 7 gives a negative index and throws.
		float textHeightInMdpiPix = Toolkit.textSizesMdpiInPixels[textSize - 7];
		float heightInCurrentDPI = Toolkit.mdpiPixToCurrentPix(textHeightInMdpiPix);
		parent.addView(textView);
		return Toolkit.pxToDp(heightInCurrentDPI);
	}
	
	public int addViewToParent(
			RemoteViewPack parentView, String text,
			PendingIntent eventPendingIntent, SharedAttributes sharedOptions, Context context) {
		return addViewToParent(parentView, text, null, eventPendingIntent, sharedOptions, context);
	}
}
