package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Graphics {

	public static Drawable resize(Drawable image, Resources r, int desiredW, int desiredH) {

		// Only a BitmapDrawable is accepted. Its bitmap may be recycled below, so the passed drawable
		// must not be drawn afterwards.
		Bitmap b = ((BitmapDrawable)image).getBitmap();
		Bitmap bitmapResized = Bitmap.createScaledBitmap(b, desiredW, desiredH, false);

		if (bitmapResized != b) {
			b.recycle();
		}

		return new BitmapDrawable(r, bitmapResized);
	}
}
