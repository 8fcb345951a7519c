/*
 * Shows a single-choice list of bullet symbols and saves the chosen position as an int under a
 * preference key passed in by the caller. newInstance packs the key and a default in the
 * fragment's arguments, and onCreateDialog reads them back. Keeping them in the arguments rather
 * than in a constructor lets them survive when the fragment is recreated.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

public class SelectBulletSymbolDialog extends BaseDialogFragment{
	
	protected static final String TAG = "com.EvdeRix.calendarstatusbase.SelectBulletSymbolDialog";
	
	/**
	 * Holds 14 drawables; their positions 0 to 13 are the indices used by the two constants below.
	 */
	public static int[] BULLET_SYMBOLS = new int[] {
				R.drawable.bullet_symbol_circle,
				R.drawable.bullet_symbol_line_thin,
				R.drawable.bullet_symbol_line_thick,
				R.drawable.bullet_symbol_square_small,
				R.drawable.bullet_symbol_square_large,
				R.drawable.bullet_symbol_diamond,
				R.drawable.bullet_symbol_heart,
				R.drawable.bullet_symbol_triangle_up,
				R.drawable.bullet_symbol_x,
				R.drawable.bullet_symbol_star,
				R.drawable.bullet_symbol_arrow,
				R.drawable.bullet_symbol_two_arrows,
				R.drawable.bullet_symbol_completed,
				R.drawable.bullet_symbol_not_completed};
	
	
    /**
     * Positions 12 and 13 are the completed and not-completed entries at the end of
     * BULLET_SYMBOLS.
     */
    public static int TASK_COMPLETED_BULLET_SYMBOL_INDEX = 12;
    public static int TASK_NOT_COMPLETED_BULLET_SYMBOL_INDEX = 13;

    public static SelectBulletSymbolDialog newInstance(String key, int defIndex) {
		
		SelectBulletSymbolDialog myFragment = new SelectBulletSymbolDialog();

        Bundle args = new Bundle();
        args.putString("key", key);
        // defIndex is stored as given; onCreateDialog treats it as an integer resource id, not as
        // a list position.
        args.putInt("def", defIndex);
        
        myFragment.setArguments(args);
        
		return myFragment;
	}
	
	protected String key;
	protected int defIndexKey;
	
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

    	super.onCreateDialog(savedInstanceState);
    	
        this.key = getArguments().getString("key");
        this.defIndexKey = getArguments().getInt("def");
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Resolves the default resource to a position, which is used only when the preference key
        // has no stored value yet.
        int defValue = getResources().getInteger(defIndexKey);
		final Integer selectedIndex = prefs.getInt(this.key, defValue); 
        final SharedPreferences fprefs= prefs;
        
		MaterialDialog.Builder mBuilder =
				new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_style_bullet_symbol_title))
                .titleColorRes(R.color.primary_dark)
                .items(R.array.bulletSymbol)
                .positiveText(R.string.button_OK)
                .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    	// Writes only when the choice differs from the stored or default index, so
                    	// choosing the current entry again leaves the preferences untouched.
                    	if (which != selectedIndex) {
                    		SharedPreferences.Editor edit = fprefs.edit();
                            edit.putInt(key, which);
                            edit.apply();
                    	}
                    	// Returning true accepts the selection so the list marks the chosen item.
                    	return true; 
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()),
                         Toolkit.getBodyFont(getActivity()));
		
		return mBuilder.build();
	
	}
}
