/*
 * Lets the user choose which task lists to sync with a multi-choice dialog built from the lists
 * stored in the database. Titles and preselected positions both come from the same mLists array,
 * which is filled just before, so positions in the dialog match entries in the array. On confirm
 * with a changed selection, each list's checked flag is updated, all stored lists are replaced,
 * and the host OptionsTasks fetches tasks again.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Containers.TasksListAttr;
import com.EvdeRix.calendarstatusbase.Data.Logger;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Constants;
import com.EvdeRix.calendarstatusbase.Toolkit.Database;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OptionsTasksSelectListsDialog extends BaseDialogFragment {

	protected static String TAG = OptionsTasksSelectListsDialog.class.getCanonicalName();
	/**
	 * Static and refilled each time the dialog is created; the order follows the database map's
	 * iteration order, and all indices in this class refer to that order.
	 */
	protected static TasksListAttr[] mLists;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        populateListsView();

        final Integer[] selectionStatusArray = getListsSelectionStatusArray();

        return new MaterialDialog.Builder(getActivity())
				.items(getListsTitlesArray())
				.title(getUpperCaseTitleFromRes(R.string.string_tasks_select_lists))
				.titleColorRes(R.color.primary_dark)
				.positiveText(R.string.button_OK)
				.negativeText(R.string.button_CANCEL)
				.itemsCallbackMultiChoice(selectionStatusArray, new MaterialDialog.ListCallbackMultiChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
						// Confirming without a change skips the database rewrite and the fetch.
						if (!areListsEqual(selectionStatusArray, which)) {
							doPositiveClick(which);
						}

						return true; // allow selection
					}
				})
				.typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
				.build();
	}

    /**
     * Compares position by position and treats two nulls as equal, so the same selection in
     * another order counts as different.
     */
    protected boolean areListsEqual(Integer[] thiss, Integer[] that) {
        if (thiss.length != that.length) return false;
        for (int i = 0; i < that.length; i++) {
            if (!compareNullables(thiss[i], that[i])) return false;
        }
        return true;
    }

    boolean compareNullables(@Nullable Object a, @Nullable Object b) {
        if (a == null) return b == null;
        return a.equals(b);
    }

	private ArrayList<String> getListsTitlesArray() {
		ArrayList<String> titles =  new ArrayList<>();
		for (TasksListAttr list:mLists) {
			titles.add(list.getTitle());
		}
		return titles;
	}

	private Integer[] getListsSelectionStatusArray() {
        // Checked positions are packed to the front and then trimmed to their count; e.g. lists A
        // checked, B not, C checked give [0,2].
        Integer[] tempReturn = new Integer[mLists.length];
		Integer selectedCount = 0;
		Integer currentLocationInArray = 0;

		for (TasksListAttr list : mLists) {
			if (list.isChecked()) {
				tempReturn[selectedCount++] = currentLocationInArray;
			}
			currentLocationInArray++;
		}

        Integer[] realReturn = new Integer[selectedCount];
		System.arraycopy(tempReturn,0,realReturn,0,selectedCount);

		return realReturn;
	}

	private void setListsSelection(Integer[] which) {
		boolean[] whichbool = new boolean[mLists.length];

		// Every index in which has to be below mLists.length, because each one is used as an array
		// index.
		for (Integer current : which) {
			whichbool[current] = true;
		}

		int i = 0;
		for (TasksListAttr list : mLists) {
			list.setChecked(whichbool[i++]);
		}
	}

	protected void populateListsView() {
		Database db = new Database(getActivity());
		HashMap<String, TasksListAttr> listsMap = db.getAllTasksLists();
		mLists = new TasksListAttr[listsMap.size()];
		int i = 0;

		for (Map.Entry<String, TasksListAttr> curr : listsMap.entrySet()) {
			mLists[i++] = curr.getValue();
		}
	}

	public void doPositiveClick(Integer[] selectedIndices) {
		Database db = new Database(getActivity());

		if (Constants.IS_DATABASE_DEBUG) {
			Logger.d(TAG, "Lists selection was changed. reinserting " + mLists.length + " tasks lists.");
		}

		setListsSelection(selectedIndices);
		// Every list is deleted and all of mLists re-added, not only the changed ones, so the
		// stored checked flags match the dialog.
		db.removeAllTasksLists();
		db.addListOfTasksLists(mLists);

		((OptionsTasks)getActivity()).fetchTasks();
	}
}
