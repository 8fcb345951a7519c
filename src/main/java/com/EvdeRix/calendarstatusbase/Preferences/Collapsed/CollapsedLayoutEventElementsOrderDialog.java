/*
 * Lets the user arrange five event parts into ordered slots by drag and drop, and saves that order
 * in the default shared preferences. onCreateDialog reads each slot's stored part number into
 * mPartsOrder, moves the matching part views into their drop zones and attaches touch and drag
 * listeners. The touch listener starts a drag that carries the part number as text. The drag
 * listener moves the view and rewrites mPartsOrder. Apply runs doPositiveClick, which refuses an
 * all-empty order with a toast; otherwise it writes every slot, calls
 * ServiceNotification.startService and dismisses the dialog.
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

public class CollapsedLayoutEventElementsOrderDialog extends BaseDialogFragment {
    /**
     * Preference keys indexed by slot, so on Apply mCellsKeysInLayout[i] receives mPartsOrder[i].
     */
    private String[] mCellsKeysInLayout;
    /**
     * Set in onCreateDialog and used later as the context for the preferences written on Apply.
     */
    private Activity activity;

    /**
     * Returns the five slot keys in slot order. The loads in onCreateDialog read the same string
     * resources, so index i here and mPartsOrder[i] address the same preference.
     */
    private static String[] getCollapsedEventElementsOrderCellKeys(Context context){
        String[] collapsedEventElementsOrderCellKeys =
                new String[]{
                        context.getString(R.string.collapsed_event_element_order_cell_one_key),
                        context.getString(R.string.collapsed_event_element_order_cell_two_key),
                        context.getString(R.string.collapsed_event_element_order_cell_three_key),
                        context.getString(R.string.collapsed_event_element_order_cell_four_key),
                        context.getString(R.string.collapsed_event_element_order_cell_five_key)
                };
        return collapsedEventElementsOrderCellKeys;
    }

    /**
     * mPartsOrder[i] is the 1-based part number in drop zone i, or 0 when that zone is empty. For
     * example, {2,0,1,0,0} means part 2 is in the first zone and part 1 is in the third.
     */
    private int[] mPartsOrder;

    /**
     * Draggable part views: part number n refers to partsWidgetIds[n - 1].
     */
    private int[] partsWidgetIds = {
            R.id.myimage1,
            R.id.myimage2,
            R.id.myimage3,
            R.id.myimage4,
            R.id.myimage5
    };

    /**
     * Zones the parts start in. Dropping a part here takes it out of the order without giving it a
     * slot.
     */
    private int[] startZonedIds = {
            R.id.startZone1,
            R.id.startZone2,
            R.id.startZone3,
            R.id.startZone4,
            R.id.startZone5
    };

    /**
     * Order slots, parallel to mPartsOrder by index.
     */
    private int[] dropZonesIds = {
            R.id.dropZone1,
            R.id.dropZone2,
            R.id.dropZone3,
            R.id.dropZone4,
            R.id.dropZone5
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflating against a throwaway LinearLayout with attachToRoot false gives the root its
        // layout params without attaching it. The view is then handed to the dialog.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.collapsed_event_parts_order, new LinearLayout(getActivity()), false);

        activity = getActivity();

        //Initial the event parts array
        mPartsOrder = new int[getResources().getInteger(R.integer.number_of_elements_in_event_row)];
        for(int i = 0; i < mPartsOrder.length; i++)
            mPartsOrder[i] = 0;

        resetArray();

        // Must be set before Apply, which indexes these keys by slot.
        mCellsKeysInLayout = getCollapsedEventElementsOrderCellKeys(activity);

        //Setting all the Parts for drag, and all the relevant zones for drop
        for(int partWidgetId : partsWidgetIds)
            view.findViewById(partWidgetId).setOnTouchListener(new MyTouchListener());

        for(int startZonedId : startZonedIds)
            view.findViewById(startZonedId).setOnDragListener(new MyDragListener());

        for(int dropZonesId : dropZonesIds)
            view.findViewById(dropZonesId).setOnDragListener(new MyDragListener());

        // The general zone also listens, so a drop outside every slot is received but ignored. The
        // part then reappears where it was when the drag ends.
        view.findViewById(R.id.generalZone).setOnDragListener(new MyDragListener());

        //Initiate the Parts in the right slots
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Each slot falls back to its integer resource default when nothing is stored yet.
        mPartsOrder[0] = sharedPreferences.getInt(
                getString(R.string.collapsed_event_element_order_cell_one_key),
                getResources().getInteger(R.integer.collapsed_event_element_order_cell_one_default));

        mPartsOrder[1] = sharedPreferences.getInt(
                getString(R.string.collapsed_event_element_order_cell_two_key),
                getResources().getInteger(R.integer.collapsed_event_element_order_cell_two_default));

        mPartsOrder[2] = sharedPreferences.getInt(
                getString(R.string.collapsed_event_element_order_cell_three_key),
                getResources().getInteger(R.integer.collapsed_event_element_order_cell_three_default));

        mPartsOrder[3] = sharedPreferences.getInt(
                getString(R.string.collapsed_event_element_order_cell_four_key),
                getResources().getInteger(R.integer.collapsed_event_element_order_cell_four_default));

        mPartsOrder[4] = sharedPreferences.getInt(
                getString(R.string.collapsed_event_element_order_cell_five_key),
                getResources().getInteger(R.integer.collapsed_event_element_order_cell_five_default));

        // Moves each stored part from its start zone into its slot. A value of 3 in slot 0
        // detaches R.id.myimage3 from its parent and adds it to dropZone1; a 0 leaves the slot
        // empty.
        for(int i = 0; i < mPartsOrder.length; i++){
            if(mPartsOrder[i] - 1 > -1){
                View part = view.findViewById(partsWidgetIds[mPartsOrder[i] - 1]);
                ((ViewGroup) part.getParent()).removeView(part);
                LinearLayout container = (LinearLayout) view.findViewById(dropZonesIds[i]);
                container.addView(part);
            }
        }

        // autoDismiss(false) keeps the dialog open after Apply so the empty-order toast can be
        // shown. doPositiveClick and the Cancel callback dismiss the dialog themselves.
        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .autoDismiss(false)
                .title(getUpperCaseTitleFromRes(R.string.layout_event_elements_order_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_APPLY)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CollapsedLayoutEventElementsOrderDialog.this.doPositiveClick();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        CollapsedLayoutEventElementsOrderDialog.this.dismiss();
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
    }

    /**
     * Starts a drag as soon as a part is touched. The clip text is the view's content description,
     * which the drop handler parses with Integer.parseInt, so it must be a decimal number. For a
     * saved order to reload into the same slots, that number must equal the part's 1-based
     * position in partsWidgetIds.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ClipData clipData = ClipData.newPlainText(view.getContentDescription(), view.getContentDescription());
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

                    // The dragged view itself is passed as the local state, which the drop and
                    // drag-ended handlers read back.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        view.startDragAndDrop(clipData, shadowBuilder, view, 0);
                    } else {
                        view.startDrag(clipData, shadowBuilder, view, 0);
                    }

                    //This view just become invisible
                    view.setVisibility(View.INVISIBLE);
                    // INVISIBLE keeps the part's space in its zone while only the shadow moves.
                    // ACTION_DRAG_ENDED makes the part visible again.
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
     * One instance is attached per zone. Returning true for every event, including
     * ACTION_DRAG_STARTED, keeps each zone receiving the later drop and drag-ended events.
     */
    private class MyDragListener implements View.OnDragListener {
        public boolean onDrag(View view, DragEvent event) {
            int dragEvent = event.getAction();
            final View draggedView;
            final LinearLayout mainLayout;

            switch (dragEvent) {
                case DragEvent.ACTION_DROP:
                    // Only start zones and drop zones accept a part. Drops on the general zone go
                    // to the break below.
                    if(view.getId() == R.id.startZone1 || view.getId() == R.id.startZone2 || view.getId() == R.id.startZone3 || view.getId() == R.id.startZone4 || view.getId() == R.id.startZone5 ||
                            view.getId() == R.id.dropZone1 || view.getId() == R.id.dropZone2 || view.getId() == R.id.dropZone3 || view.getId() == R.id.dropZone4 || view.getId() == R.id.dropZone5){

                        draggedView = (View) event.getLocalState();
                        mainLayout = (LinearLayout) view;
                        // A zone holds at most one part. Dropping onto an occupied zone changes
                        // neither the views nor mPartsOrder, and the part shows again in its old
                        // place when the drag ends.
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
                        // The part is cleared wherever it was before it is written, so its number
                        // ends up in only the target slot. Moving part 3 from dropZone1 to
                        // dropZone4 turns {3,1,0,0,0} into {0,1,0,0,0} and then {0,1,0,3,0}. A
                        // drop on a start zone stops after the clear.
                        removePartFromArray(partId);
                        if(view.getId() == R.id.dropZone1 || view.getId() == R.id.dropZone2 || view.getId() == R.id.dropZone3 || view.getId() == R.id.dropZone4 || view.getId() == R.id.dropZone5){
                            putPartInArray(view.getId(), partId);
                        }
                    }
                    break;
                // Every zone that accepted the drag gets this event, so the dragged view becomes
                // visible whether or not a drop took place.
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
            } else if(id == R.id.dropZone5){
                mPartsOrder[4] = partId;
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
     * Rejects the order only when the slot values sum to 0. With {0,0,0,0,0} the toast shows and
     * the dialog stays open; {0,0,2,0,0} is saved and the dialog closes.
     */
    private void doPositiveClick(){
        //check if all array is Zeros - then show a warning to choose something
        boolean wholeArrayIsZeros = false;
        int sumOfTaskParts = 0;
        for(int i : mPartsOrder)
            sumOfTaskParts += i;

        if(sumOfTaskParts == 0)
            wholeArrayIsZeros = true;

        //If the whole array is zeros
        if(wholeArrayIsZeros){
            String stringToToast = getString(R.string.string_you_must_place_at_least_one_item);
            Toast.makeText(getActivity(), stringToToast, Toast.LENGTH_SHORT).show();
        }
        else {
            putPartsInPreferencesAndAnnounceListeners();
            dismiss();
        }
    }

    /**
     * Writes every slot under its key, empty ones as 0. apply() updates the in-memory preferences
     * at once and writes to disk in the background. The class's simple name is then passed to
     * ServiceNotification.startService.
     */
    private void putPartsInPreferencesAndAnnounceListeners(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        for(int i = 0; i < mPartsOrder.length; i++){
            editor.putInt(mCellsKeysInLayout[i], mPartsOrder[i]);
        }
        editor.apply();

        ServiceNotification.startService(getActivity(), CollapsedLayoutEventElementsOrderDialog.class.getSimpleName());

    }

    /**
     * Marks every slot empty (0).
     */
    private void resetArray(){
        for(int i = 0; i < mPartsOrder.length; i++){
            mPartsOrder[i] = 0;
        }
    }
}
