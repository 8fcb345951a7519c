/*
 * Offers a fixed list of colour names in a dialog, saves the tapped colour at once as an int
 * preference, and shows it as hex in the summary. NAMES and COLORS are read by the same index, so
 * the two arrays must keep the same length and order.
 */
package com.EvdeRix.calendarstatusbase.Preferences.ElementStyle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A colour chosen from a short list and stored as an ARGB int.
 */
public class ColorPreference extends DialogPreference {
    static final String[] NAMES = {"White", "Light grey", "Grey", "Black", "Red", "Orange", "Amber", "Green", "Blue", "Purple"};
    static final int[] COLORS = {0xFFFFFFFF, 0xFFB0BEC5, 0xFF757575, 0xFF000000, 0xFFEF5350, 0xFFFF9800,
            0xFFFFC107, 0xFF66BB6A, 0xFF42A5F5, 0xFFAB47BC};

    private int color;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // which is the tapped row's index in NAMES, so it picks the colour at the same index in
        // COLORS.
        builder.setItems(NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setColor(COLORS[which]);
            }
        });
        // Leaves the dialog with no OK button, so tapping a row is the only way to choose.
        builder.setPositiveButton(null, null);
    }

    public void setColor(int newColor) {
        color = newColor;
        persistInt(color);
        // Eight uppercase hex digits with leading zeros, so 0x0000FF00 shows as #0000FF00.
        setSummary(String.format("#%08X", color));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Both paths go through setColor, so the summary is filled in on load as well.
        setColor(restorePersistedValue ? getPersistedInt(color) : (Integer) defaultValue);
    }
}
