/*
 * RemoteViews bound to a single view id given at construction, so each helper forwards to the
 * matching RemoteViews call with that id. Children added through either addView overload are
 * counted, so hasChildren tells whether anything was attached since construction or the last
 * reset. addViewNoCount attaches a child without touching that count.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.widget.RemoteViews;

/**
 * A RemoteView that builds on the regular RemoteView. this allow building nested RemoteViews. Which makes more
 * modular design.
 */
public class RemoteViewPack extends RemoteViews{
	// //////////////////////////////////////////////////
	// Fields
	// //////////////////////////////////////////////////
	int mViewId;
	/**
	 * Counts only the children added through the addView overloads; addViewNoCount leaves it
	 * unchanged.
	 */
	private int mNumOfChildren;

	// //////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////
	public RemoteViewPack(String packageName, int layoutId, int viewId) {
		super(packageName, layoutId);
		mViewId = viewId;
		mNumOfChildren = 0;
	}

	// //////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////
	boolean hasChildren(){return mNumOfChildren > 0;}

	public void reset(){
		// Removing the children and zeroing the counter together keeps hasChildren in step with
		// what is actually attached.
		removeAllViews(mViewId);
		mNumOfChildren = 0;
	}

	public void addView(RemoteViews views){
		addView(mViewId, views);
		mNumOfChildren++;
	}
	public void addView(RemoteViewPack remoteViewPack){
		addView(mViewId, remoteViewPack);
		mNumOfChildren++;}

	/**
	 * The child is attached to mViewId like any other, but hasChildren still reports false if
	 * nothing else was added.
	 */
	void addViewNoCount(RemoteViewPack view){//this adds child without counting it
		addView(mViewId, view);
	}

	void setTextViewText(SpannableString text){
		setTextViewText(mViewId, text);
	}

	/**
	 * The boxed value is unboxed for the RemoteViews call, so a null value throws
	 * NullPointerException; setInt behaves the same way.
	 */
	void setFloat(String methodName, Float value){
		setFloat(mViewId, methodName, value);
	}

	public void setInt(String methodName, Integer value){
		setInt(mViewId, methodName, value);
	}

	public void setTextColor(int color){
		setTextColor(mViewId, color);
	}

	void setOnClickPendingIntent(PendingIntent pi){
		setOnClickPendingIntent(mViewId, pi);
	}

	void setImageViewBitmap(Bitmap bitmap){
		setImageViewBitmap(mViewId, bitmap);
	}
}
