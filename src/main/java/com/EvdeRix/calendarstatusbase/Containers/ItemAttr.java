/*
 * Defines the abstract base for a displayed list item that has an id and a title and draws itself
 * into a RemoteViewPack layout while reporting the heights it uses to a LayoutBuildManager.
 * Subclasses supply the item rows, separator, bullet, title and click intent, and appendToView
 * runs their drawing and then adds a density spacer. The static helpers build spacer rows by
 * stretching the spacer drawable to a 1-pixel-wide strip of the wanted height, and each one adds
 * that height to the manager's running total. setBulletSpan builds a bullet image scaled for small
 * text, mirrors it for right-to-left languages, and records the event row height that the
 * manager's space checks rely on.
 */
package com.EvdeRix.calendarstatusbase.Containers;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.SelectBulletSymbolDialog;
import com.EvdeRix.calendarstatusbase.Toolkit.LangTools;
import com.EvdeRix.calendarstatusbase.Toolkit.LayoutsManager;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;

/**
 * Two items are equal when both id and title match, null matching null; the concrete subclass is
 * not compared.
 */
public abstract class ItemAttr {
    String mTitle, mId;

    ItemAttr(String id, String title) {
        this.mId = id;
        this.mTitle = title;
    }

    /**
     * Copies only the id and title references; subclasses copy their own fields.
     */
    ItemAttr(ItemAttr that) {
        this.mId = that.mId;
        this.mTitle = that.mTitle;
    }

    /**
     * Template method: the subclass drawing always runs first, so the density spacer ends up below
     * the item rather than above it.
     */
    public void appendToView(LayoutElementsAttributes elementAttributes, SharedAttributes sharedAttributes, RemoteViewPack layout, LayoutAttributes layoutAttributes, Debugger debugger, LayoutBuildManager layoutManager, Context context) {
        doAppendToView(elementAttributes, sharedAttributes, layout, layoutAttributes, debugger, layoutManager, context);
        // Does nothing when density is 0, so only layouts with a density setting get space between
        // items.
        appendDensitySpacer(layoutAttributes, layout, layoutManager, debugger, context);
    }

    protected abstract void doAppendToView(LayoutElementsAttributes elementAttributes, SharedAttributes sharedAttributes, RemoteViewPack layout, LayoutAttributes layoutAttributes, Debugger debugger, LayoutBuildManager layoutManager, Context context);

    protected abstract void printEvent(Debugger debugger);

    protected abstract void appendBulletOrSpace(LayoutElementsAttributes elementAttributes, RemoteViewPack layout, LayoutAttributes layoutAttributes, boolean isSpace, LayoutBuildManager layoutManager, Integer symbolBullet, Context context);

    protected abstract int getBulletSymbolIndex(LayoutAttributes layoutAttributes);

    /**
     * Adds a row with one spacer image and returns the height in dp as passed in, not the pixel
     * size, so callers can accumulate dp values.
     */
    public static int appendSpacer(RemoteViewPack layout, Debugger debugger, int pHeight, Context context) {
        RemoteViewPack row = LayoutsManager.getNewRowRemoteView(context);
        RemoteViewPack spacer = LayoutsManager.getNewSpacerRemoteView(context);

        // Converts only for the bitmap; the returned value stays in dp.
        int height = Toolkit.dpToPx(pHeight);
        Bitmap spacerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.spacer);
        // The height argument comes before the width, so this makes a 1-pixel-wide strip `height`
        // pixels tall.
        spacerBitmap = resizeBitmap(spacerBitmap, height, 1);
        spacer.setImageViewBitmap(spacerBitmap);
        row.addView(spacer);

        layout.addView(row);
        debugger.append("added " + pHeight + " dp spacer\n");
        return pHeight;
    }

    /**
     * Adds the top spacer at the start of the layout. With density 0 and upper spacers enabled it
     * adds the system spacer height. Otherwise it falls back to the density spacer, which adds
     * nothing when density is 0.
     */
    public static void appendUpperSpacer(RemoteViewPack layout, LayoutBuildManager layoutManager, LayoutAttributes layoutAttributes, Debugger debugger, Context context) {
        // When a density is set, the density spacer replaces the upper spacer
        if (layoutAttributes.getDensity() == 0 && layoutAttributes.addUpperSpacer()) {
            // For example, a spacer height of 8 with a bottom spacer enabled accumulates 16,
            // because the bottom spacer's room is reserved now.
            int spacerHeight = appendSpacer(layout, debugger, layoutAttributes.getSpacerHeight(), context);
            int accumulate = spacerHeight;
            // Reserve the same height for the spacer below the last item
            if (layoutAttributes.addBottomSpacer()) {
                accumulate += spacerHeight;
            }
            layoutManager.accumulate(accumulate);
        } else {
            appendDensitySpacer(layoutAttributes, layout, layoutManager, debugger, context);
        }
    }

    /**
     * Package-private so appendToView and appendUpperSpacer share the same rule: a spacer only
     * when density is above 0.
     */
    static void appendDensitySpacer(LayoutAttributes layoutAttributes, RemoteViewPack layout, LayoutBuildManager layoutManager, Debugger debugger, Context context) {
        int height;
        if ((height = layoutAttributes.getDensity()) > 0) {
            height = appendSpacer(layout, debugger, height, context);
            // Records the largest density spacer seen, which the manager adds to each fit check
            // for the next item.
            layoutManager.setDensityAndAccumulated(height);
        }
    }

    /**
     * Pads the layout up to its minimum height by using the manager's remaining difference as the
     * spacer height; the difference is positive only while isMinHeightAchieved is false.
     */
    public static int appendFiller(RemoteViewPack layout, LayoutBuildManager layoutManager, Debugger debugger, Context context) {
        return appendSpacer(layout, debugger, layoutManager.getDiffFromMinHeight(), context);
    }

    /**
     * Adds a bullet view to the row and records the event height for this text size. When isSpace
     * is true the view is added with no image, so the bullet column keeps its place, and the
     * height is still recorded.
     */
    void setBulletSpan(RemoteViewPack layout, int theSymbolIndex, int textSize, int maxLineHeight, int color, LayoutBuildManager layoutManager, boolean isSpace, Context context) {
        RemoteViewPack textBullet = LayoutsManager.getBulletRemoteView(context);

        if (!isSpace) {
            int bulletId = SelectBulletSymbolDialog.BULLET_SYMBOLS[theSymbolIndex];
            // Text sizes of 16 and above use the drawable resource directly; smaller sizes decode
            // a bitmap so it can be scaled or mirrored.
            if (textSize < 16) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bulletId);

                // Sizes below 14 shrink the bullet to 70%. For example, a 40x40 bitmap becomes
                // 28x28, since intValue truncates 28.0.
                if (textSize < 14) {
                    Float percentage = 0.7f;
                    Float w = (float) bitmap.getWidth();
                    Float h = (float) bitmap.getHeight();
                    w *= percentage;
                    h *= percentage;
                    int width = w.intValue();
                    int height = h.intValue();
                    Bitmap resizedBitmap = resizeBitmap(bitmap, height, width);

                    // createBitmap may return its source unchanged, so the original is recycled
                    // only when a new bitmap was made.
                    if (resizedBitmap != bitmap)
                        bitmap.recycle();
                    bitmap = resizedBitmap;
                }

                if (LangTools.isLangRtl(context)) {
                    Bitmap flippedBitmap = mirrorBitmap(bitmap);
                    if (flippedBitmap != bitmap)
                        bitmap.recycle();

                    textBullet.setImageViewBitmap(flippedBitmap);
                } else
                    textBullet.setImageViewBitmap(bitmap);

            } else
                textBullet.setImageViewResource(textBullet.mViewId, bulletId);

            // Tints the bullet with the given color for every image path above.
            textBullet.setInt("setColorFilter", color);

            // Centers the bullet vertically against taller lines by adding a padding image of half
            // the extra height. For example, maxLineHeight 20 and textSize 13 give 7, which passes
            // the check; 7 / 2 is integer division, so the result is 3, and 3.5 floors to 3 dp.
            int bulletHeightPadding = maxLineHeight - textSize;
            if (bulletHeightPadding > 3) {
                bulletHeightPadding = Toolkit.dpToPx(Double.valueOf(Math.floor(bulletHeightPadding / 2 + 0.5f)).intValue());
                Bitmap heightSpacer = BitmapFactory.decodeResource(context.getResources(), R.drawable.spacer);
                Bitmap resizedHeightSpacer = resizeBitmap(heightSpacer, bulletHeightPadding, 1);
                if (resizedHeightSpacer != heightSpacer)
                    heightSpacer.recycle();
                textBullet.setImageViewBitmap(R.string.notification_bullet_image_view_padding, resizedHeightSpacer);
            }
        }
        // This call always runs, even for a space, so each row keeps the same column layout.
        layout.addViewNoCount(textBullet);
        // Maps the text size to a height through a table indexed from size 7. For example, size 12
        // reads index 5 and rounds it up, while sizes of 7 or less give 0.
        int height = (textSize - 7);
        if (height > 0)
            height = Double.valueOf(Math.ceil(Toolkit.TEXT_SIZE_TO_MDPI[height])).intValue();
        else
            height = 0;
        layoutManager.setEventHeight(height);
    }

    /**
     * Draws a separator only when the user enabled separators; subclasses decide what it looks
     * like.
     */
    public void appendSeparator(LayoutAttributes layoutAttributes, LayoutElementsAttributes elementAttributes, RemoteViewPack layout, Debugger debugger, LayoutBuildManager layoutManager, Context context) {
        if (layoutAttributes.getShowSeparator())
            doAppendSeparator(layoutAttributes, elementAttributes, layout, debugger, layoutManager, context);
    }

    protected abstract void doAppendSeparator(LayoutAttributes layoutAttributes, LayoutElementsAttributes elementAttributes, RemoteViewPack layout, Debugger debugger, LayoutBuildManager layoutManager, Context context);

    protected abstract PendingIntent getPendingIntent(Context context, SharedAttributes sharedAttributes);

    protected abstract void appendTitle(LayoutElementsAttributes elementAttributes, SharedAttributes sharedAttributes, RemoteViewPack layout, PendingIntent pendingIntent, LayoutBuildManager layoutManager, Context context);

    // Resize bitmap to the given height and width
    private static Bitmap resizeBitmap(Bitmap bitmap, int height, int width) {
        // Scales width and height separately, so the aspect ratio is not kept. For example, a
        // 10-pixel-tall source asked for 24 scales by 2.4 vertically.
        int oriWidth = bitmap.getWidth();
        int oriHeight = bitmap.getHeight();

        // calculate the scale - in this case = width/oriWidth
        float scaleHeight = ((float) height / oriHeight);
        float scaleWidth = ((float) width / oriWidth);

        // createa matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, oriWidth, oriHeight, matrix, false);
    }

    @NonNull
    public String getTitle() {
        // Never returns null, so callers can use the title without checking.
        return mTitle != null ? mTitle : "";
    }

    public String getId() {
        return mId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof ItemAttr))
            return false;
        // The instanceof check above means any two subclasses with the same id and title compare
        // equal.
        ItemAttr objToCompare = (ItemAttr) obj;
        boolean isTitleSame = mTitle == null ? objToCompare.mTitle == null : mTitle.equals(objToCompare.mTitle);
        boolean isIdSame = mId == null ? objToCompare.mId == null : mId.equals(objToCompare.mId);

        return isTitleSame && isIdSame;
    }

    /**
     * A negative x scale flips the bitmap horizontally for right-to-left layouts, with filtering
     * enabled.
     */
    private Bitmap mirrorBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
