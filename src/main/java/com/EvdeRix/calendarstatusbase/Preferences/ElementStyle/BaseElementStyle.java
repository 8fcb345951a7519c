/*
 * Opens a settings screen for the text style of one layout element. A static start call packs
 * preference keys, defaults and enum ordinals into an Intent. onCreate checks those extras and,
 * only when they are complete, puts a BaseElementStyleFrag built from the same values into the
 * content frame. The fragment loads its preference XML from the passed resource id. While resumed,
 * it listens on the default SharedPreferences, which it shares with the activity through the
 * static sp field, and forwards each changed key to ServiceNotification.
 */
package com.EvdeRix.calendarstatusbase.Preferences.ElementStyle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.EvdeRix.calendarstatusbase.BaseActivity;
import com.EvdeRix.calendarstatusbase.BasePreferenceFragment;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;

public class BaseElementStyle extends BaseActivity{
    private static final String TAG = BaseElementStyle.class.getName();
    /**
     * String resource id for the toolbar title; it is -1 when the launching Intent has no
     * "titleId" extra.
     */
    int titleId;

    /**
     * Launches this screen from the given activity. titleId names the toolbar title and prefId is
     * the preference XML resource that the fragment will inflate.
     */
    public static void start(int titleId, int prefId,Constants.ELayout layout, Constants.EElement element, String sizeKey, String colorKey, String boldKey, String italicKey, int defSize, int defColor, boolean bold, boolean italic, Activity activity){
        Intent intent = new Intent(activity, BaseElementStyle.class);

        applyStartIntentExtras(intent, titleId, prefId, layout, element, sizeKey, colorKey, boldKey, italicKey, defSize, defColor, bold, italic);

        activity.startActivity(intent);
    }

    /**
     * Enums travel as ordinals, and the receiver maps them back with values()[i], so ELayout and
     * EElement must keep the same declaration order on both sides. Subclasses call this to write
     * the shared extras and then add their own keys.
     */
    static void applyStartIntentExtras(Intent intent, int titleId, int prefId,Constants.ELayout layout, Constants.EElement element, String sizeKey, String colorKey, String boldKey, String italicKey, int defSize, int defColor, boolean bold, boolean italic){
            intent.putExtra("titleId",titleId);
            // The XML resource id is stored under "layoutId", not "prefId"; onCreate reads it back
            // under that name.
            intent.putExtra("layoutId", prefId);
            intent.putExtra("layout", layout.ordinal());
            intent.putExtra("element", element.ordinal());
            intent.putExtra("sizeKey", sizeKey);
            intent.putExtra("colorKey", colorKey);
            intent.putExtra("boldKey", boldKey);
            intent.putExtra("italicKey", italicKey);
            intent.putExtra("defSize", defSize);
            intent.putExtra("defColor", defColor);
            intent.putExtra("defBold", bold);
            intent.putExtra("defItalic", italic);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem msg) {

        // Only the toolbar's home (up) button is handled here; every other item falls through to
        // the superclass.
        switch (msg.getItemId()) {
            case android.R.id.home:
                finish(); // close this activity as oppose to navigating up
                return true;

        }
        return super.onOptionsItemSelected(msg);
    }

    /**
     * Static, so one field is shared by the activity, its fragment and the subclasses, which
     * assign it too. onCreate fills it after the fragment transaction is queued, and the
     * fragment's onResume fills it lazily if it is still null.
     */
    static SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        if(intent != null){
            // Read before super.onCreate so titleId is already set should the base activity ask
            // for its title during that call.
            titleId = intent.getIntExtra("titleId", -1);
        }

        super.onCreate(savedInstanceState);
        if(intent != null){
            int layoutId = intent.getIntExtra("layoutId", -1);
            int layoutType = intent.getIntExtra("layout", -1);
            int elementType = intent.getIntExtra("element", -1);
            String sizeKey = intent.getStringExtra("sizeKey");
            String colorKey = intent.getStringExtra("colorKey");
            String boldKey = intent.getStringExtra("boldKey");
            String italicKey = intent.getStringExtra("italicKey");
            int defSize = intent.getIntExtra("defSize", 0);
            int defColor = intent.getIntExtra("defColor", 0);
            boolean defaultBold = intent.getBooleanExtra("defBold", false);
            boolean defaultItalic = intent.getBooleanExtra("defItalic", false);

            // Missing ints come back as the defaults above, so any of these rejects the whole set:
            // a missing "layoutId" (-1), an ordinal outside 0..values().length-1, a null key, or a
            // defSize of 0 or less. For example, layout = 3 with only 3 ELayout values fails the
            // upper bound here instead of throwing later in applyArgs.
            if(layoutId != -1 && layoutType >=0 && layoutType < Constants.ELayout.values().length && elementType >=0 && elementType < Constants.EElement.values().length
                    && sizeKey != null && colorKey!=null && boldKey!=null && italicKey!= null && defSize >0){
                BaseElementStyleFrag fragment = BaseElementStyleFrag.newInstance(layoutId, layoutType, elementType, sizeKey, colorKey, boldKey, italicKey, defSize, defColor, defaultBold, defaultItalic);
                // replace drops any fragment already in content_frame, and commitAllowingStateLoss
                // lets the commit go through even after the activity state has been saved.
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            } else {
                // No fragment is added in this case; only the error is logged.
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
        return getUpperCaseTitleFromRes(titleId);
    }


    /**
     * Preference page for one element's size, color, bold and italic settings. Its fields come
     * from the arguments Bundle through applyArgs, which subclasses extend to read their extra
     * keys.
     */
    public static class BaseElementStyleFrag extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        int layoutId;
        Constants.ELayout layout;
        Constants.EElement element;

        String sizeKey;
        String colorKey;
        String boldKey;
        String italicKey;

        int defaultColor;
        boolean defaultBold;
        boolean defaultItalic;



        public static BaseElementStyleFrag newInstance(int layoutResId, int layout, int element, String sizeKey, String colorKey, String boldKey, String italicKey, int defSize, int defColor, boolean defStyleBold, boolean defStyleItalic) {
            BaseElementStyleFrag fragment = new BaseElementStyleFrag();
            Bundle args = new Bundle();
            applyArgsToBundle(args, layoutResId, layout, element, sizeKey, colorKey, boldKey, italicKey, defSize, defColor, defStyleBold, defStyleItalic);
            fragment.setArguments(args);
            return fragment;
        }
        /**
         * Bundle keys differ from the Intent extras: the enum ordinals go under "layoutOrdinal"
         * and "elementOrdinal". Subclasses write these shared keys through this method and then
         * add their own.
         */
        public static void applyArgsToBundle(Bundle args, int layoutResId, int layout, int element, String sizeKey, String colorKey, String boldKey, String italicKey, int defSize, int defColor, boolean defStyleBold, boolean defStyleItalic){
            args.putInt("layoutId", layoutResId);
            args.putInt("layoutOrdinal", layout);
            args.putInt("elementOrdinal", element);
            args.putString("sizeKey", sizeKey);
            args.putString("colorKey", colorKey);
            args.putString("boldKey", boldKey);
            args.putString("italicKey", italicKey);
            args.putInt("defSize", defSize);
            args.putInt("defColor", defColor);
            args.putBoolean("defBold", defStyleBold);
            args.putBoolean("defItalic", defStyleItalic);
        }
        /**
         * Empty constructor as per the Fragment documentation
         */
        public BaseElementStyleFrag() {}


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are applied before addPreferencesFromResource because layoutId comes from
            // them. A subclass's applyArgs override also runs here, so its key fields are set
            // before its own onCreate continues.
            applyArgs(getArguments());

            addPreferencesFromResource(layoutId);

        }

        protected void applyArgs(Bundle args){
            layoutId = args.getInt("layoutId");
            // values()[ordinal] throws if the stored ordinal is out of range; the activity's
            // checks keep it in bounds. getInt returns 0 for an absent key, which would select the
            // first constant.
            layout = Constants.ELayout.values()[args.getInt("layoutOrdinal")];
            element = Constants.EElement.values()[args.getInt("elementOrdinal")];

            sizeKey = args.getString("sizeKey");
            colorKey = args.getString("colorKey");
            boldKey = args.getString("boldKey");
            italicKey = args.getString("italicKey");

            defaultColor = args.getInt("defColor");
            defaultBold = args.getBoolean("defBold");
            defaultItalic = args.getBoolean("defItalic");
        }

        /**
         * Exposes the color preference key so subclasses can look up that preference after the XML
         * is loaded.
         */
        protected String getColorKey(){
            return colorKey;
        }
        @Override
        public void onResume() {
            super.onResume();

            // sp can still be null here if the fragment resumes before the owning activity assigns
            // it, so the default preferences are fetched directly.
            if(sp == null){
                sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            if(sp != null){
                // Registered only between onResume and onPause, so changes made while the page is
                // not resumed are not forwarded.
                sp.registerOnSharedPreferenceChangeListener(this);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if(sp != null){
                sp.unregisterOnSharedPreferenceChangeListener(this);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            // Every changed key in the default preferences goes to ServiceNotification, not only
            // this page's keys. The parameter sp shadows the static field.
            ServiceNotification.startService(getActivity(), key);

        }


    }
}
