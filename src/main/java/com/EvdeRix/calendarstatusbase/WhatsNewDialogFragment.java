/*
 * Shows the release-notes dialog. Up to nine localized strings fill fixed rows in the layout, only
 * non-empty ones are made visible, and the app's version name is appended to the title. Building
 * the dialog records in the default shared preferences that the notes under
 * SAW_WHATS_NEW_LATEST_KEY were seen. The checkbox saves the user's don't-show-again choice on
 * every toggle. initTitles must run before initRows, which reads the TITLES array that initTitles
 * fills.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * This dialog displays the "what's new" info to the user
 */

public class WhatsNewDialogFragment extends BaseDialogFragment {

    protected CheckBox mDontShowAgainChckbx;

    /**
     * Holds a string resource id. The preference key actually stored is that string's text, looked
     * up with getString in markWhatNewAsSeen.
     */
    public static int SAW_WHATS_NEW_LATEST_KEY = R.string.saw_what_new_in_version_2dot2dot2dot0;

    /**
     * Matched to TITLES_IDS position by position. initRows indexes this array with the title
     * index, so it needs at least as many entries as TITLES_IDS.
     */
    protected int[] ROWS_IDS = {
        R.id.whats_new_row_1,
        R.id.whats_new_row_2,
        R.id.whats_new_row_3,
        R.id.whats_new_row_4,
        R.id.whats_new_row_5,
        R.id.whats_new_row_6,
        R.id.whats_new_row_7,
        R.id.whats_new_row_8,
        R.id.whats_new_row_9
    };

    protected int[] TITLES_IDS = {
        R.string.whats_new_1,
        R.string.whats_new_2,
        R.string.whats_new_3,
        R.string.whats_new_4,
        R.string.whats_new_5,
        R.string.whats_new_6,
        R.string.whats_new_7,
        R.string.whats_new_8,
        R.string.whats_new_9
    };

    /**
     * Rebuilt by initTitles every time the dialog is created.
     */
    protected String[] TITLES;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.activity_whats_new, new LinearLayout(context), false);

        initTitles();
        initRows(rootView);
        // The notes count as seen as soon as the dialog is built, whichever way the user later
        // closes it.
        markWhatNewAsSeen();
        initializeDontShowAgainCheckbox(rootView);

        String title = getUpperCaseTitleFromRes(R.string.whats_new_headline);
        try{
            // Flags of 0 fetch only basic package info, which is enough to read versionName.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            if (pInfo != null) {
                title += " (" + pInfo.versionName + ")";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return new MaterialDialog.Builder(getActivity())
                .customView(rootView, false)
                .title(title)
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_OK)
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
    }

    private void initRows(View rootView) {
        int index = 0;
        for (String title : TITLES) {
            // Rows whose string is empty keep the visibility they have in the layout. For example,
            // if strings 7 to 9 are empty, only rows 1 to 6 are made visible here.
            if (!title.isEmpty()) {
                View row = rootView.findViewById(ROWS_IDS[index]);
                TextView titleTV = (TextView)row.findViewById(R.id.whats_new_row_text);
                titleTV.setText(title);
                row.setVisibility(View.VISIBLE);
            }
            // The index advances for empty titles too, so title i always lands in row i.
            index++;
        }
    }

    private void initTitles() {
        // The length comes from TITLES_IDS, but the slots are filled by the explicit calls below.
        // Every entry added to TITLES_IDS needs a matching line here, because initRows calls
        // isEmpty on each slot.
        TITLES = new String[TITLES_IDS.length];
        int index = 0;
        TITLES[index++] = getString(R.string.whats_new_1);
        TITLES[index++] = getString(R.string.whats_new_2);
        TITLES[index++] = getString(R.string.whats_new_3);
        TITLES[index++] = getString(R.string.whats_new_4);
        TITLES[index++] = getString(R.string.whats_new_5);
        TITLES[index++] = getString(R.string.whats_new_6);
        TITLES[index++] = getString(R.string.whats_new_7);
        TITLES[index++] = getString(R.string.whats_new_8);
        TITLES[index++] = getString(R.string.whats_new_9);
    }

    private void initializeDontShowAgainCheckbox(View rootView) {
        mDontShowAgainChckbx = (CheckBox) rootView.findViewById(R.id.whats_new_dont_show_again_checkbox_id);
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String checkboxKey = getString(R.string.whats_new_dont_show_again_checkbox_key);
        // Defaults to unchecked when the preference has never been written.
        boolean checked = sp.getBoolean(checkboxKey, false);
        mDontShowAgainChckbx.setChecked(checked);
        mDontShowAgainChckbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(checkboxKey, isChecked);
                // apply writes in the background, so the new value is in memory at once but may
                // reach disk later.
                edit.apply();
            }
        });
    }

    protected void markWhatNewAsSeen() {
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = defPrefs.edit();
        // Sets the flag to true every time the dialog is built and never clears it.
        editor.putBoolean(getString(SAW_WHATS_NEW_LATEST_KEY), true);
        editor.apply();
    }

}
