/*
 * Lets the user arrange four task parts (title, date, list, notes) into ordered slots by drag and
 * drop, and saves that order in the default shared preferences. onCreateDialog inflates mView,
 * attaches listeners through initializeListeners, reads each slot's stored part number into
 * mPartsOrder and moves those part views into their drop zones. Touch starts a drag carrying the
 * part number as text. Drops rewrite mPartsOrder through putPartInArray and removePartFromArray.
 * Apply runs doPositiveClick, which refuses an all-empty order and otherwise saves every slot,
 * calls ServiceNotification.startService and dismisses.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Collapsed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Notification.ServiceNotification;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class CollapsedLayoutTaskElementsOrderDialog extends BaseDialogFragment {
    /**
     * Passed to ServiceNotification.startService after saving.
     */
    private static final String TAG = "CollapsedLayoutTaskElementsOrderDialog";

    /**
     * The inflated layout is kept in a field so initializeListeners and the placement loop can
     * find the parts and zones in it.
     */
    private View mView;
    private String[] mCellsKeysInLayout;
    private Activity activity;

    /**
     * The array length comes from the task-row resource, but only indices 0 to 3 are filled,
     * matching the four drop zones and the four reads in onCreateDialog.
     */
    private static String[] getCollapsedTaskElementsOrderCellKeys(Context context){
        String[] collapsedTaskElementsOrderCellKeys = new String[context.getResources().getInteger(R.integer.number_of_elements_in_task_row)];

        collapsedTaskElementsOrderCellKeys[0] = context.getString(R.string.collapsed_task_element_order_cell_one_key);
        collapsedTaskElementsOrderCellKeys[1] = context.getString(R.string.collapsed_task_element_order_cell_two_key);
        collapsedTaskElementsOrderCellKeys[2] = context.getString(R.string.collapsed_task_element_order_cell_three_key);
        collapsedTaskElementsOrderCellKeys[3] = context.getString(R.string.collapsed_task_element_order_cell_four_key);

        return collapsedTaskElementsOrderCellKeys;
    }

    /**
     * mPartsOrder[i] is the 1-based part number in dropZonesIds[i], with 0 meaning empty. Part 1
     * is drag_task_title and part 4 is drag_task_notes.
     */
    private int[] mPartsOrder;

    /**
     * Part number n refers to partsWidgetIds[n - 1].
     */
    private int[] partsWidgetIds = {
            R.id.drag_task_title,
            R.id.drag_task_date,
            R.id.drag_task_list,
            R.id.drag_task_notes
    };

    /**
     * Dropping a part into one of these zones removes it from the order.
     */
    private int[] startZonedIds = {
            R.id.startZone1,
            R.id.startZone2,
            R.id.startZone3,
            R.id.startZone4
    };

    /**
     * Order slots, parallel to mPartsOrder by index.
     */
    private int[] dropZonesIds = {
            R.id.dropZone1,
            R.id.dropZone2,
            R.id.dropZone3,
            R.id.dropZone4
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating against a throwaway LinearLayout with attachToRoot false gives the root its
        // layout params without attaching it.
        mView = getActivity().getLayoutInflater().inflate(R.layout.collapsed_task_parts_order, new LinearLayout(getActivity()), false);

        activity = getActivity();

        //Initial the tasks parts array
        mPartsOrder = new int[getResources().getInteger(R.integer.number_of_elements_in_task_row)];
        resetPartsOrderArray();

        // Must be set before Apply, which indexes these keys by slot.
        mCellsKeysInLayout = getCollapsedTaskElementsOrderCellKeys(activity);

        initializeListeners();

        //Initiate the Parts in the right slots
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Each slot falls back to its integer resource default when nothing is stored yet.
        mPartsOrder[0] = sharedPreferences.getInt(
                getString(R.string.collapsed_task_element_order_cell_one_key),
                getResources().getInteger(R.integer.collapsed_task_element_order_cell_one_default));

        mPartsOrder[1] = sharedPreferences.getInt(
                getString(R.string.collapsed_task_element_order_cell_two_key),
                getResources().getInteger(R.integer.collapsed_task_element_order_cell_two_default));

        mPartsOrder[2] = sharedPreferences.getInt(
                getString(R.string.collapsed_task_element_order_cell_three_key),
                getResources().getInteger(R.integer.collapsed_task_element_order_cell_three_default));

        mPartsOrder[3] = sharedPreferences.getInt(
                getString(R.string.collapsed_task_element_order_cell_four_key),
                getResources().getInteger(R.integer.collapsed_task_element_order_cell_four_default));

        // The bound check places only values from 1 to 4. A stored 0 or 5 leaves the slot empty on
        // screen, while the array keeps the value it read. For example, {2,1,0,0} puts
        // drag_task_date in dropZone1 and drag_task_title in dropZone2, leaving list and notes in
        // their start zones.
        for(int i = 0; i < mPartsOrder.length; i++){
            if(mPartsOrder[i] - 1 > -1 && mPartsOrder[i] - 1 < partsWidgetIds.length){
                View part = mView.findViewById(partsWidgetIds[mPartsOrder[i] - 1]);
                ((ViewGroup) part.getParent()).removeView(part);
                LinearLayout container = (LinearLayout) mView.findViewById(dropZonesIds[i]);
                container.addView(part);
            }
        }

        // autoDismiss(false) keeps the dialog open after Apply so the empty-order toast can show.
        // Apply and Cancel dismiss the dialog themselves.
        return new MaterialDialog.Builder(activity)
                .customView(mView, false)
                .autoDismiss(false)
                .title(getUpperCaseTitleFromRes(R.string.layout_tasks_elements_order_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_APPLY)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CollapsedLayoutTaskElementsOrderDialog.this.doPositiveClick();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CollapsedLayoutTaskElementsOrderDialog.this.dismiss();
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
    }

    /**
     * Makes every part draggable, and makes every start zone, drop zone and the general zone a
     * drop target. The general zone accepts the drag but ignores drops on it, so the part shows
     * again in place when the drag ends.
     */
    private void initializeListeners(){
        //Setting all the Parts for drag, and all the relevant zones for drop
        for(int partWidgetId : partsWidgetIds)
            mView.findViewById(partWidgetId).setOnTouchListener(new MyTouchListener());

        for(int startZonedId : startZonedIds)
            mView.findViewById(startZonedId).setOnDragListener(new MyDragListener());

        for(int dropZonesId : dropZonesIds)
            mView.findViewById(dropZonesId).setOnDragListener(new MyDragListener());

        mView.findViewById(R.id.generalZone).setOnDragListener(new MyDragListener());
    }

    /**
     * The clip text is the part's content description, which the drop handler parses with
     * Integer.parseInt, so it must be a decimal part number. For a saved order to reload into the
     * same slots, it must equal the part's 1-based position in partsWidgetIds.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ClipData clipData = ClipData.newPlainText(view.getContentDescription(), view.getContentDescription());
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

                    // The dragged view is the local state, so the drop and drag-ended handlers can
                    // reach it.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        view.startDragAndDrop(clipData, shadowBuilder, view, 0);
                    } else {
                        view.startDrag(clipData, shadowBuilder, view, 0);
                    }

                    //This view just become invisible
                    view.setVisibility(View.INVISIBLE);
                    // INVISIBLE keeps the part's space while only the shadow moves.
                    // ACTION_DRAG_ENDED makes it visible again.
                    return true;
                // ACTION_UP reports a click for accessibility, then falls through to return false.
                case MotionEvent.ACTION_UP:
                    view.performClick();
                default:
                    return false;
            }
        }
    }

    /**
     * Returning true for every event, including ACTION_DRAG_STARTED, keeps each zone receiving the
     * later drop and drag-ended events.
     */
    private class MyDragListener implements View.OnDragListener {
        public boolean onDrag(View view, DragEvent event) {
            int dragEvent = event.getAction();
            final View draggedView;
            final LinearLayout mainLayout;

            switch (dragEvent) {
                case DragEvent.ACTION_DROP:
                    int viewId = view.getId();
                    if(isStartOrDropZone(viewId)){

                        draggedView = (View) event.getLocalState();
                        mainLayout = (LinearLayout) view;
                        // A zone holds at most one part. A drop onto an occupied zone changes
                        // nothing, and the part reappears where it was when the drag ends.
                        if(mainLayout.getChildCount() == 0) {
                            ViewGroup viewGroup = (ViewGroup) draggedView.getParent();
                            viewGroup.removeView(draggedView);
                            mainLayout.addView(draggedView);
                        } else {
                            break;
                        }

                        //The part number is carried as the dragged view's content description
                        ClipData clipData = event.getClipData();
                        ClipData.Item item = clipData.getItemAt(0);
                        CharSequence dragData = item.getText();
                        int partId = Integer.parseInt(dragData.toString());
                        // The part is cleared everywhere before it is written, so its number ends
                        // in one slot at most. Moving part 2 from dropZone1 to dropZone3 turns
                        // {2,1,0,0} into {0,1,0,0} and then {0,1,2,0}. A drop on a start zone only
                        // clears.
                        removePartFromArray(partId);
                        if(isDropZone(viewId))
                            putPartInArray(viewId, partId);
                    }
                    break;
                // Every listening zone gets this event, so the dragged view becomes visible
                // whether the drop landed or not.
                case DragEvent.ACTION_DRAG_ENDED:
                    draggedView = (View) event.getLocalState();
                    if (draggedView != null)
                        draggedView.setVisibility(View.VISIBLE);
                default:
                    break;
            }
            return true;
        }

        /**
         * True for the four start zones and the four drop zones. The general zone and any other id
         * fail.
         */
        private boolean isStartOrDropZone(int viewId){
            return viewId == R.id.startZone1 || viewId == R.id.startZone2 || viewId == R.id.startZone3 || viewId == R.id.startZone4 ||
                    isDropZone(viewId);
        }

        private boolean isDropZone(int viewId){
            return viewId == R.id.dropZone1 || viewId == R.id.dropZone2 || viewId == R.id.dropZone3 || viewId == R.id.dropZone4;
        }

        /**
         * Maps a drop-zone id to its slot index. Any other id leaves the array unchanged.
         */
        private void putPartInArray(int id, int partId){
            if(id == R.id.dropZone1){
                mPartsOrder[0] = partId;
            } else if(id == R.id.dropZone2){
                mPartsOrder[1] = partId;
            } else if(id == R.id.dropZone3){
                mPartsOrder[2] = partId;
            } else if(id == R.id.dropZone4){
                mPartsOrder[3] = partId;
            }
        }

        /**
         * Zeroes every slot that holds partId.
         */
        private void removePartFromArray(int partId){
            for(int i = 0; i < mPartsOrder.length; i++){
                if(mPartsOrder[i] == partId){
                    mPartsOrder[i] = 0;
                }
            }
        }
    }

    /**
     * Rejects the order only when the slot values sum to 0. With {0,0,0,0} the toast shows and the
     * dialog stays open; {0,3,0,0} is saved.
     */
    private void doPositiveClick(){
        //check if all array is Zeros - then show a warning to choose something
        boolean arrayIsZeros = false;
        int sumOfTaskParts = 0;
        for(int i : mPartsOrder)
            sumOfTaskParts += i;

        if(sumOfTaskParts == 0)
            arrayIsZeros = true;

        //If the whole array is zeros
        if(arrayIsZeros){
            String stringToToast = getString(R.string.string_you_must_place_at_least_one_item);
            Toast.makeText(getActivity(), stringToToast, Toast.LENGTH_SHORT).show();
        }
        else {
            putPartsInPreferencesAndAnnounceListeners();
            dismiss();
        }
    }

    /**
     * Writes all four slots, empty ones as 0, under the keys in slot order. apply() updates the
     * in-memory preferences at once and writes to disk in the background.
     */
    private void putPartsInPreferencesAndAnnounceListeners(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for(int i = 0; i < mPartsOrder.length; i++){
            editor.putInt(mCellsKeysInLayout[i], mPartsOrder[i]);
        }
        editor.apply();

        ServiceNotification.startService(getActivity(), TAG);

    }

    /**
     * Marks every slot empty (0).
     */
    private void resetPartsOrderArray(){
        for(int i = 0; i < mPartsOrder.length; i++){
            mPartsOrder[i] = 0;
        }
    }
}
