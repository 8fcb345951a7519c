/*
 * Lets the user pick a text size in a number picker dialog, saves it as an int preference and
 * shows it as the summary. Every value saved, whether from the picker or on load, passes through
 * setSize, which clamps it to MIN_SIZE..MAX_SIZE.
 */
package com.EvdeRix.calendarstatusbase.Preferences.ElementStyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/**
 * A text size picked with a number picker and stored as an int, in the 7..20 range that
 * Toolkit.TEXT_SIZE_TO_MDPI covers.
 */
public class TextSizePreference extends DialogPreference {
    public static final int MIN_SIZE = 7;
    public static final int MAX_SIZE = 20;

    private int size;
    private NumberPicker picker;

    public TextSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        // A new picker is built for each dialog and starts at the current size.
        picker = new NumberPicker(getContext());
        picker.setMinValue(MIN_SIZE);
        picker.setMaxValue(MAX_SIZE);
        picker.setValue(size);
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancelling keeps the stored size.
        if (positiveResult) {
            setSize(picker.getValue());
        }
    }

    public void setSize(int newSize) {
        // Clamps the value, so 25 becomes 20 and 3 becomes 7.
        size = Math.max(MIN_SIZE, Math.min(MAX_SIZE, newSize));
        persistInt(size);
        setSummary(String.valueOf(size));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, MIN_SIZE);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // The clamp in setSize also applies to defaults and stored values.
        setSize(restorePersistedValue ? getPersistedInt(size) : (Integer) defaultValue);
    }
}
