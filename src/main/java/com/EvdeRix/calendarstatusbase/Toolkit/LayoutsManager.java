/*
 * Static factories that each build a new RemoteViewPack from the app's package name, a layout
 * resource and its paired string resource, for the row, spacer, root, bullet and text pieces of
 * the notification layouts. Only two pieces vary: the row depends on the language direction and
 * the text view on a numeric layout type.
 */
package com.EvdeRix.calendarstatusbase.Toolkit;

import android.content.Context;

import com.EvdeRix.calendarstatusbase.Containers.RemoteViewPack;
import com.EvdeRix.calendarstatusbase.R;

public class LayoutsManager {

    public static RemoteViewPack getNewRowRemoteView(Context context) {
        // When LangTools reports a right-to-left language, the mirrored row layout and its string
        // are used; otherwise the left-to-right pair below is returned.
        if (LangTools.isLangRtl(context)) {
            return new RemoteViewPack(context.getPackageName(), R.layout.notification_row_rtl_layout, R.string.notification_row_rtl_layout);
        }

        return new RemoteViewPack(context.getPackageName(), R.layout.notification_row_layout, R.string.notification_row_layout);
    }

    public static RemoteViewPack getNewSpacerRemoteView(Context context) {
        return new RemoteViewPack(context.getPackageName(), R.layout.notification_spacer_image_view, R.string.notification_spacer_image_view);
    }

    public static RemoteViewPack getNewRootRemoteView(Context context) {
        return new RemoteViewPack(context.getPackageName(), R.layout.notification_base_layout, R.string.notification_base_layout);
    }

    public static RemoteViewPack getBulletRemoteView(Context context) {
        return new RemoteViewPack(context.getPackageName(), R.layout.notification_bullet_image, R.string.notification_bullet_image_view);
    }

    /** Layout type: 1 = condensed, 2 = normal, 3 = light; anything else falls back to normal */
    public static RemoteViewPack getNewTextViewRemoteView(int textViewLayoutType, Context context) {
        switch (textViewLayoutType) {
            case 2:
                return new RemoteViewPack(context.getPackageName(), R.layout.notification_text_view_layout, R.string.notification_text_view_layout);
            case 1:
                return new RemoteViewPack(context.getPackageName(), R.layout.notification_text_view_condensed_layout, R.string.notification_text_view_condensed_layout);
            case 3:
                return new RemoteViewPack(context.getPackageName(), R.layout.notification_text_view_light_layout, R.string.notification_text_view_light_layout);
        }

        // Reached for any type other than 1, 2 or 3, such as 0 or 4, and gives the same pack as
        // case 2.
        return new RemoteViewPack(context.getPackageName(), R.layout.notification_text_view_layout, R.string.notification_text_view_layout);
    }
}
