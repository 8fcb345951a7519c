/*
 * Shows a dialog in which the user drags five part images between their start zones and ten
 * numbered drop zones to choose the order of parts in the expanded layout. mPartsOrder is the
 * shared state: for each drop zone it holds the part ID placed there, or 0 when the zone is empty.
 * onCreateDialog clears the array, loads the saved order from preferences into it, and moves each
 * image into its saved drop zone. Touch listeners start drags, and MyDragListener updates the
 * views and the array on each drop. Apply saves the array under the per-cell keys and passes it to
 * registered listeners, asking first when no cell holds a part.
 */
package com.EvdeRix.calendarstatusbase.Preferences.expanded;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Interfaces.PreferencesListener;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class ExpandedLayoutElementsOrder extends BaseDialogFragment {

	protected static String TAG = ExpandedLayoutElementsOrder.class.getName();
	protected static ArrayList<PreferencesListener> listeners = new ArrayList<>();

	protected View mView;
	protected Activity a;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Inflate the layout to use as dialog or embedded fragment
		mView = getActivity().getLayoutInflater().inflate(R.layout.expanded_parts_order, new LinearLayout(getActivity()), false);
		// a must be set before getNoPartsOnBottomDialog and the preference calls below, which all
		// use it as their context.
		a = getActivity();

		// Starts from all-empty cells; every cell is then overwritten from preferences below.
		resetArray();
		// One preference key per cell, indexed like mPartsOrder, used when saving.
		mCellsKeysInLayout = Toolkit.getMaximizedPartsOrderCellKeys(a);
		// Built once and kept so doPositiveClick can show it when Apply is pressed with all cells
		// empty.
		mNoPartsOnBottomDialog = getNoPartsOnBottomDialog();

		int i;
		// Each part image starts a drag when touched.
		for (i = 0; i< partsWidgetIds.length; i++) {
			mView.findViewById(partsWidgetIds[i]).setOnTouchListener(new MyTouchListener());
		}

		// Start zones accept drops too, which lets the user take a part out of the layout.
		for (i = 0; i< startZonedIds.length; i++) {
			mView.findViewById(startZonedIds[i]).setOnDragListener(new MyDragListener());
		}

		// Drop zones are the cells whose contents make up the saved order.
		for (i = 0; i< dropZonesIds.length; i++) {
			mView.findViewById(dropZonesIds[i]).setOnDragListener(new MyDragListener());
		}

		// generalZone also receives drag events; a drop there matches neither zone type, so the
		// part is not moved and reappears where it was when the drag ends.
		mView.findViewById(R.id.generalZone).setOnDragListener(new MyDragListener());

		// Load the saved parts order and place the parts in their cells
		SharedPreferences sharedCutomPrefs = PreferenceManager.getDefaultSharedPreferences(a);
		// Cells one to five fall back to their own resource defaults, while cells six to ten fall
		// back to part_order_no_part_default.
		mPartsOrder[0] = sharedCutomPrefs.getInt(getString(R.string.maximized_part_order_cell_one_key), getResources().getInteger(R.integer.maximized_part_order_cell_one_default));
		mPartsOrder[1] = sharedCutomPrefs.getInt(getString(R.string.maximized_part_order_cell_two_key), getResources().getInteger(R.integer.maximized_part_order_cell_two_default));
		mPartsOrder[2] = sharedCutomPrefs.getInt(getString(R.string.maximized_part_order_cell_three_key), getResources().getInteger(R.integer.maximized_part_order_cell_three_default));
		mPartsOrder[3] = sharedCutomPrefs.getInt(getString(R.string.maximized_part_order_cell_four_key), getResources().getInteger(R.integer.maximized_part_order_cell_four_default));
		mPartsOrder[4] = sharedCutomPrefs.getInt(getString(R.string.maximized_part_order_cell_five_key), getResources().getInteger(R.integer.maximized_part_order_cell_five_default));
		mPartsOrder[5] = sharedCutomPrefs.getInt(getString(R.string.maximized_part_order_cell_six_key), getResources().getInteger(R.integer.part_order_no_part_default));
		mPartsOrder[6] = sharedCutomPrefs.getInt(getString(R.string.maximized_part_order_cell_seven_key), getResources().getInteger(R.integer.part_order_no_part_default));
		mPartsOrder[7] = sharedCutomPrefs.getInt(getString(R.string.maximized_part_order_cell_eight_key), getResources().getInteger(R.integer.part_order_no_part_default));
		mPartsOrder[8] = sharedCutomPrefs.getInt(getString(R.string.maximized_part_order_cell_nine_key), getResources().getInteger(R.integer.part_order_no_part_default));
		mPartsOrder[9] = sharedCutomPrefs.getInt(getString(R.string.maximized_part_order_cell_ten_key), getResources().getInteger(R.integer.part_order_no_part_default));

		// Part ID n maps to partsWidgetIds[n - 1]. Example: if mPartsOrder[2] is 4, myimage4 is
		// detached from its current parent and added to dropZone3. Entries of 0 leave the image in
		// its start zone.
		for (i = 0; i < mPartsOrder.length; i++) {
			if (mPartsOrder[i] > 0) {
				View widget = mView.findViewById(partsWidgetIds[mPartsOrder[i] - 1]);
				ViewGroup owner = (ViewGroup) widget.getParent();
				owner.removeView(widget);
				LinearLayout container = (LinearLayout) mView.findViewById(dropZonesIds[i]);
				container.addView(widget);
			}
		}

		// Only Apply goes on to save; Cancel runs doNegativeClick, which does nothing, so drags
		// made in the dialog are not stored.
		return new MaterialDialog.Builder(getActivity())
				.customView(mView)
				.title(getUpperCaseTitleFromRes(R.string.layout_parts_order_title))
				.titleColorRes(R.color.primary_dark)
				.positiveText(R.string.button_APPLY)
				.negativeText(R.string.button_CANCEL)
				.callback(new MaterialDialog.Callback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						doPositiveClick(mView);
					} @Override
					public void onNegative(MaterialDialog dialog) {
						doNegativeClick();
					}
				})
				.build();
	}

	public void doNegativeClick() {
	}

	public void doPositiveClick(View view) {

		// With part IDs of 1 and above, a sum of 0 means every drop zone is empty.
		int sum = 0;
		for (int i = 0; i < mPartsOrder.length; i++) {
			sum += mPartsOrder[i];
		}
		// Ask before applying a layout with no visible parts
		if (sum == 0) {
			mNoPartsOnBottomDialog.show();
		} else {
			putPartsInPreferencesAndAnounceListeners();
		}
	}

	/**
	 * Returns a builder rather than a dialog, so each show() call creates a new dialog from it.
	 * Confirming saves the empty order, and cancelling leaves preferences untouched.
	 */
	protected MaterialDialog.Builder getNoPartsOnBottomDialog() {
		return new MaterialDialog.Builder(a)
				.title(R.string.parts_order_no_elemtnts_visible_title)
				.titleColorRes(R.color.primary_dark)
				.content(R.string.parts_order_no_elemtnts_visible_message)
				.icon(Toolkit.getAlertIcon(a))
				.positiveText(R.string.button_APPLY)
				.negativeText(R.string.button_CANCEL)
				.callback(new MaterialDialog.Callback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						putPartsInPreferencesAndAnounceListeners();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {}
				});

	}

	/**
	 * Every cell is written, empty ones as 0, so a part removed from the layout no longer keeps
	 * its old saved position.
	 */
	protected void putPartsInPreferencesAndAnounceListeners(){
		// Store new settings in Preferences and announce to listeners
		SharedPreferences sharedCutomPrefs = PreferenceManager.getDefaultSharedPreferences(a);
		SharedPreferences.Editor editor = sharedCutomPrefs.edit();
		for (int i = 0; i < mPartsOrder.length; i++) {
			editor.putInt(mCellsKeysInLayout[i], mPartsOrder[i]);
		}
		// commit writes synchronously, so the new order is already stored when listeners are
		// called.
		editor.commit();
		for (PreferencesListener listener : listeners) {
			listener.onExpandedElementsOrderChanged(mPartsOrder);
		}

	}

	/**
	 * Add a {@link PreferencesListener} to the list of listeners that
	 * listen to changes in the expanded layout parts order
	 */
	public static void addPartsChangedListener(PreferencesListener listener) {
		// The contains check keeps a listener from receiving the order change twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Remove a {@link PreferencesListener} from the list of listeners that
	 * listen to changes in the expanded layout parts order
	 */
	public static void removePartsChangedListener(PreferencesListener listener) {
		// One removal is enough because registration never stores duplicates.
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * Index i holds the preference key for cell i, matching mPartsOrder and dropZonesIds.
	 */
	protected String[] mCellsKeysInLayout;
	protected MaterialDialog.Builder mNoPartsOnBottomDialog;

	/**
	 * Index n - 1 holds the image for part ID n; this mapping is used when placing saved parts.
	 */
	protected int[] partsWidgetIds = new int[]{
			R.id.myimage1,
			R.id.myimage2,
			R.id.myimage3,
			R.id.myimage4,
			R.id.myimage5
	};
	/**
	 * One start zone per image; reset puts image n back into start zone n.
	 */
	protected int[] startZonedIds = new int[]{
			R.id.startZone1,
			R.id.startZone2,
			R.id.startZone3,
			R.id.startZone4,
			R.id.startZone5
	};
	/**
	 * Index i identifies cell i, so the position of a zone here decides where its part is stored
	 * in mPartsOrder and under which key it is saved.
	 */
	protected int[] dropZonesIds = new int[]{
			R.id.dropZone1,
			R.id.dropZone2,
			R.id.dropZone3,
			R.id.dropZone4,
			R.id.dropZone5,
			R.id.dropZone6,
			R.id.dropZone7,
			R.id.dropZone8,
			R.id.dropZone9,
			R.id.dropZone10
	};
	/**
	 * Sized to the number of drop zones; 0 marks an empty cell.
	 */
	protected int[] mPartsOrder = new int[dropZonesIds.length];

	protected final class MyTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN: {

					// The content description is used as the drag text, and the drop handler
					// parses it as the part ID. It must be the image's number, so that dropped and
					// saved orders agree with partsWidgetIds.
					ClipData data = ClipData.newPlainText(view.getContentDescription(), view.getContentDescription());
					View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
					// Passing the view as local state lets drag listeners move it and make it
					// visible again.
					view.startDrag(data, shadowBuilder, view, 0);

					// Hidden while dragged; ACTION_DRAG_ENDED shows it again wherever it ends up.
					view.setVisibility(View.INVISIBLE);
					return true;
				}
				// Returns false so the up event is not reported as consumed.
				case MotionEvent.ACTION_UP: {
					view.performClick();
					return false;
				}
				default:
					return false;
			}
		}
	}

	class MyDragListener implements View.OnDragListener{
		Drawable enterShape = getResources().getDrawable(R.drawable.shape_droptarget);
		Drawable normalShape = getResources().getDrawable(R.drawable.green_rect);

		@Override
		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) {
				// Returning true for ACTION_DRAG_STARTED is what makes this view receive the rest
				// of the drag's events.
				case DragEvent.ACTION_DRAG_STARTED:
				case DragEvent.ACTION_DRAG_ENTERED:{
					break;
				}
				case DragEvent.ACTION_DRAG_ENDED:{
					// Every listening zone gets this event, so the dragged image is made visible
					// whether or not the drop moved it.
					View view = (View) event.getLocalState();
					if(view != null){ //If dropped outside a droppable area
						view.setVisibility(View.VISIBLE); //Show itself
					}
					break;
				}
				case DragEvent.ACTION_DRAG_LOCATION: {
					break;
				}
				case DragEvent.ACTION_DROP:{

					// Only drop zones and start zones can take a part; any other view falls to the
					// else branch.
					if (isDropzoneIDd(v.getId()) || isStartZoneId(v.getId())) { //If dropped on the dropZones
						//Get the view (image)
						View view = (View) event.getLocalState();

						//Move the view to the target only if the target is empty
						LinearLayout container = (LinearLayout) v;
						// An occupied zone is left as is, and the dragged image stays with its
						// previous parent.
						if (container.getChildCount() == 0) {
							ViewGroup owner = (ViewGroup) view.getParent();
							owner.removeView(view);
							container.addView(view);
						}

						//Store part ID in array; the part ID is taken from the drag clip text
						ClipData clipdata = event.getClipData();
						ClipData.Item item = clipdata.getItemAt(0);
						CharSequence charSeq = item.getText();
						if(charSeq == null )
							return false;
						else{
							// Only update the order if the view actually sits in the target
							if (view.getParent() == container) {
								String partIdStr = charSeq.toString();
								int partID = Integer.parseInt(partIdStr);

								// Clearing first keeps each part in at most one cell. Example:
								// moving part 3 from dropZone2 to dropZone5 sets index 1 to 0,
								// then index 4 to 3.
								removePartFromArray(partID);

								// A drop on a start zone only clears the part, which removes it
								// from the layout.
								if(isDropzoneIDd(v.getId())){
									putPartInArray(v.getId(), partID);
								}
							}

							// Leaves the switch, so a handled drop returns true.
							break;

						}
					}
					else {
						return true; // dropped outside the zones, nothing to do
					}
				}
				default: {
					break;
				}
			}
			return true;
		}

		/**
		 * Writes the part into the cell whose drop zone ID matches the target.
		 */
		protected void putPartInArray(int targetID, int partID){
			for (int i = 0; i < dropZonesIds.length; i++) {
				if (dropZonesIds[i] == targetID){
					mPartsOrder[i] = partID;
				}
			}
		}

		/**
		 * Clears every cell holding the part, not just the first.
		 */
		protected void removePartFromArray(int partID){
			for (int i = 0; i < mPartsOrder.length; i++) {
				if (mPartsOrder[i] == partID){
					mPartsOrder[i] = 0;
				}
			}
		}
	}

	/**
	 * Checks whether an ID belongs to one of the ten drop zones.
	 */
	protected boolean isDropzoneIDd(int id){
		for (int i = 0; i < dropZonesIds.length; i++) {
			if (id == dropZonesIds[i]){
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether an ID belongs to one of the five start zones.
	 */
	protected boolean isStartZoneId(int id){
		for (int i = 0; i < startZonedIds.length; i++) {
			if (id == startZonedIds[i]){
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends every image back to its own start zone and empties mPartsOrder; preferences are not
	 * touched until Apply.
	 */
	public void reset(){
		// Get all image views
		ImageView image1 = (ImageView) mView.findViewById(R.id.myimage1);
		ImageView image2 = (ImageView) mView.findViewById(R.id.myimage2);
		ImageView image3 = (ImageView) mView.findViewById(R.id.myimage3);
		ImageView image4 = (ImageView) mView.findViewById(R.id.myimage4);
		ImageView image5 = (ImageView) mView.findViewById(R.id.myimage5);

		//Get all Start Zones (linear layouts)
		LinearLayout origin1 = (LinearLayout) mView.findViewById(R.id.startZone1);
		LinearLayout origin2 = (LinearLayout) mView.findViewById(R.id.startZone2);
		LinearLayout origin3 = (LinearLayout) mView.findViewById(R.id.startZone3);
		LinearLayout origin4 = (LinearLayout) mView.findViewById(R.id.startZone4);
		LinearLayout origin5 = (LinearLayout) mView.findViewById(R.id.startZone5);

		// Remove parts from their location
		ViewGroup owner = (ViewGroup) image1.getParent();
		owner.removeView(image1);
		owner = (ViewGroup) image2.getParent();
		owner.removeView(image2);
		owner = (ViewGroup) image3.getParent();
		owner.removeView(image3);
		owner = (ViewGroup) image4.getParent();
		owner.removeView(image4);
		owner = (ViewGroup) image5.getParent();
		owner.removeView(image5);

		//Add them back to their source points.
		origin1.addView(image1);
		origin2.addView(image2);
		origin3.addView(image3);
		origin4.addView(image4);
		origin5.addView(image5);

		// Clearing keeps the array consistent with the now-empty drop zones.
		resetArray();
	}

	/**
	 * Sets every cell to 0, meaning no part is placed.
	 */
	protected void resetArray(){
		for (int i = 0; i < mPartsOrder.length; i++) {
			mPartsOrder[i] = 0;
		}
	}
}
