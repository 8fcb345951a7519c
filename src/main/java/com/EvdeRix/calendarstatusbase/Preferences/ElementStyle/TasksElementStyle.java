/*
 * Opens a screen for editing one layout element's text style: size, colour, bold, italic and a
 * "use title style" switch, each stored under a preference key chosen by the caller. The static
 * start method packs the keys, their defaults and the layout and element identifiers into intent
 * extras. onCreate reads them back, rejects an incomplete or out-of-range set, and otherwise
 * places a TaskElementStyle fragment built from the same values into the content frame. The
 * fragment carries the values as its arguments bundle and adds the title-style key and its default
 * to what its base class already reads.
 */
package com.EvdeRix.calendarstatusbase.Preferences.ElementStyle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

public class TasksElementStyle extends BaseActivity {

    public String TAG = TasksElementStyle.class.getName();
    /**
     * Static and protected, so every instance and subclass shares one reference, reassigned to the
     * default shared preferences at the end of each onCreate.
     */
    protected static SharedPreferences sp;
    /**
     * Title string resource taken from the "titleId" extra, or -1 when the intent lacks it.
     */
    protected int titleId;

    /**
     * Enums travel as their ordinals, so onCreate can only bounds-check them, not tell whether
     * they still name the same constant.
     */
    public static void start(final int titleId, final int layoutId, final Constants.ELayout layout, final Constants.EElement element, final String sizeKey, final String colorKey, final String boldKey, final String italicKey, final String useTitleStyleKey,
                             final int defSize, final int defColor, final boolean defBold, final boolean defItalic, final boolean defUseTitleStyle, final Activity activity) {
        Intent intent = new Intent(activity, TasksElementStyle.class);
        intent.putExtra("titleId", titleId);
        intent.putExtra("layoutId", layoutId);
        // Reordering ELayout or EElement constants changes which value an ordinal stored in an
        // intent refers to.
        intent.putExtra("layout", layout.ordinal());
        intent.putExtra("element", element.ordinal());
        intent.putExtra("sizeKey", sizeKey);
        intent.putExtra("colorKey", colorKey);
        intent.putExtra("boldKey", boldKey);
        intent.putExtra("useTitleStyleKey", useTitleStyleKey);
        intent.putExtra("italicKey", italicKey);
        intent.putExtra("defSize", defSize);
        intent.putExtra("defColor", defColor);
        intent.putExtra("defBold", defBold);
        intent.putExtra("defItalic", defItalic);
        intent.putExtra("defUseTitleStyle", defUseTitleStyle);
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home/up button closes this activity instead of going to a parent
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // titleId is read before super.onCreate so that getActivityTitle, which depends on it,
        // already has the value if the base class asks for the title during its own onCreate.
        Intent intent = getIntent();
        if (intent != null) {
            titleId = intent.getIntExtra("titleId", -1);
        }
        super.onCreate(savedInstanceState);

        if (intent != null) {
            titleId = intent.getIntExtra("titleId", -1);
            final int layoutId = intent.getIntExtra("layoutId", -1);
            final int layout = intent.getIntExtra("layout", -1);
            final int element = intent.getIntExtra("element", -1);
            final String sizeKey = intent.getStringExtra("sizeKey");
            final String colorKey = intent.getStringExtra("colorKey");
            final String boldKey = intent.getStringExtra("boldKey");
            final String italicKey = intent.getStringExtra("italicKey");
            final String useTitleStyleKey = intent.getStringExtra("useTitleStyleKey");
            final int defSize = intent.getIntExtra("defSize", 0);
            final int defColor = intent.getIntExtra("defColor", 0);
            final boolean defBold = intent.getBooleanExtra("defBold", false);
            final boolean defItalic = intent.getBooleanExtra("defItalic", false);
            final boolean defUseTitleStyle = intent.getBooleanExtra("defUseTitleStyle", false);

            // Each key must be present and defSize must be positive, while defColor may be 0. For
            // example, an intent without "layout" gives -1 and fails the range check, and a
            // missing "defSize" gives 0 and fails defSize > 0.
            final boolean valid = layoutId != -1 && !(layout < 0 || layout >= Constants.ELayout.values().length) && !(element < 0 || element >= Constants.EElement.values().length) && sizeKey != null && colorKey != null && boldKey != null && italicKey != null && useTitleStyleKey != null &&
                    defSize > 0;

            if (valid) {
                TaskElementStyle taskElementStyle = TaskElementStyle.newInstance(layoutId, layout, element, sizeKey, colorKey, boldKey, italicKey, useTitleStyleKey, defSize, defColor, defBold, defItalic, defUseTitleStyle);
                // replace, not add, so that when the activity is recreated and onCreate runs again
                // the new fragment takes the place of the old one instead of stacking on it;
                // commitAllowingStateLoss lets the commit go through even after state has been
                // saved.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, taskElementStyle).commitAllowingStateLoss();
            } else {
                // On bad extras the frame stays empty and the failure is only logged.
                Logger.e(TAG, "Invalid extras for basic element style");
            }
        }

        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected Integer getLayoutResource() {
        return R.layout.activity_with_fragment_and_toolbar;
    }

    @Override
    protected String getActivityTitle() {
        // Uses whatever titleId holds, including -1 if no extra was given.
        return getUpperCaseTitleFromRes(titleId);
    }

/*
  ***********
  * Classes *
  ***********
 */

    public static class TaskElementStyle extends BaseElementStyle.BaseElementStyleFrag {

        public String TAG = TaskElementStyle.class.getName();
        /**
         * Preference key for the "use title style" switch, filled by applyArgs from the arguments
         * bundle.
         */
        protected String useTitleStyleKey;
        protected boolean defUseTitleStyle;

        /**
         * Values go into an arguments bundle rather than fields so the framework can restore them
         * when it recreates the fragment.
         */
        public static TaskElementStyle newInstance(final int layoutId, final int layout, final int element, final String sizeKey, final String colorKey, final String boldKey, final String italicKey, final String useTitleStyleKey,
                                                   final int defSize, final int defColor, final boolean defBold, final boolean defItalic, final boolean defUseTitleStyle) {
            TaskElementStyle frag = new TaskElementStyle();
            Bundle bundle = new Bundle();
            // The thirteen-argument call resolves to this class's overload below, which writes the
            // base fields and then the two extra ones.
            applyArgsToBundle(bundle, layoutId, layout, element, sizeKey, colorKey, boldKey, italicKey, useTitleStyleKey, defSize, defColor, defBold, defItalic, defUseTitleStyle);
            frag.setArguments(bundle);
            return frag;
        }

        public static void applyArgsToBundle(Bundle bundle, int layoutId, int layout, int element, String sizeKey, String colorKey, String boldKey, String italicKey, String useTitleStyleKey,
                                             int defSize, int defColor, boolean defBold, boolean defItalic, boolean defUseTitleStyle) {
            // Calls the inherited twelve-argument overload, chosen by its parameter list, to write
            // the shared keys before the two added here.
            applyArgsToBundle(bundle, layoutId, layout, element, sizeKey, colorKey, boldKey, italicKey, defSize, defColor, defBold, defItalic);
            bundle.putString("useTitleStyleKey", useTitleStyleKey);
            bundle.putBoolean("defUseTitleStyle", defUseTitleStyle);
        }

        @Override
        protected void applyArgs(Bundle args) {
            // super runs first so the base fields are set before this class reads its own two
            // keys.
            super.applyArgs(args);
            this.useTitleStyleKey = args.getString("useTitleStyleKey");
            // A missing key reads as false, the same as defaulting the switch to off.
            this.defUseTitleStyle = args.getBoolean("defUseTitleStyle");
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Only forwards to the base handler; the title-style key gets no extra handling here.
            super.onSharedPreferenceChanged(sp, key);
        }
    }
}
