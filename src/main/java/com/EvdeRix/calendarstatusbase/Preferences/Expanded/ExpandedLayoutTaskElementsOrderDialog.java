package com.EvdeRix.calendarstatusbase.Preferences.Expanded;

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

/**
 * Lets the user drag the four task parts into eight ordered cells and saves that order to
 * preferences. Each cell stores 0 for empty, or a part number from 1 to 4 that picks
 * partsWidgetIds[number - 1].
 */
public class ExpandedLayoutTaskElementsOrderDialog extends BaseDialogFragment {

    /**
     * Passed to ServiceNotification.startService when the order is applied.
     */
    protected static String TAG = "ExpandedLayoutTaskElementsOrderDialog";

    protected View mView;

    protected Activity activity;

    protected String[] mCellsKeysInLayout;

    /**
     * Array containing the parts Ids in the elements order widget.
     */
    protected int[] partsWidgetIds = new int[]{
            R.id.drag_task_title,      //1
            R.id.drag_task_date,        //2
            R.id.drag_task_list,        //3
            R.id.drag_task_notes,       //4
    };

    /**
     * Array containing the ids of the start zones in the elements order widget (e.g. where the
     * icons first appear).
     */
    protected int[] startZonedIds = new int[]{
            R.id.startZone1,
            R.id.startZone2,
            R.id.startZone3,
            R.id.startZone4
    };

    /**
     * Array containing the ids of the drop zones in the elements order widget.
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
    };

    /**
     * Array to hold the current parts order
     */
    protected int[] mPartsOrder = new int[dropZonesIds.length];

    /**
     * Get the keys to the preferences of the order of each expanded task elements
     * cell.
     */
    public static String[] getExpandedTaskElementsOrderCellKeys(Context context) {
        // Only indices 0 to 7 are filled, and slots 8 and 9 stay null. Callers here read only as
        // many keys as there are drop zones (8).
        String[] mElementsKeys = new String[10];

        mElementsKeys[0] = context.getString(R.string.expanded_task_element_order_cell_one_key);
        mElementsKeys[1] = context.getString(R.string.expanded_task_element_order_cell_two_key);
        mElementsKeys[2] = context.getString(R.string.expanded_task_element_order_cell_three_key);
        mElementsKeys[3] = context.getString(R.string.expanded_task_element_order_cell_four_key);
        mElementsKeys[4] = context.getString(R.string.expanded_task_element_order_cell_five_key);
        mElementsKeys[5] = context.getString(R.string.expanded_task_element_order_cell_six_key);
        mElementsKeys[6] = context.getString(R.string.expanded_task_element_order_cell_seven_key);
        mElementsKeys[7] = context.getString(R.string.expanded_task_element_order_cell_eight_key);

        return mElementsKeys;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // The throwaway LinearLayout parent supplies layout params for the root without attaching
        // it. The real parent is the dialog's custom view.
        mView = getActivity().getLayoutInflater().inflate(
                R.layout.expanded_task_parts_order, new LinearLayout(getActivity()), false);

        activity = getActivity();

        // All eight cells are overwritten from preferences below, so this only guarantees a known
        // starting state.
        resetArray();

        mCellsKeysInLayout = getExpandedTaskElementsOrderCellKeys(activity);


        //set touch listener to each of the parts
        for (int viewId : partsWidgetIds)
            mView.findViewById(viewId).setOnTouchListener(new MyTouchListener());

        // Start zones also accept drops, so a part dragged back to one is removed from the order.
        for (int startId : startZonedIds)
            mView.findViewById(startId).setOnDragListener(new MyDragListener());

        //set drag listener to each of the drop zones
        for (int dropId : dropZonesIds)
            mView.findViewById(dropId).setOnDragListener(new MyDragListener());

        //set drag listener to the top text view (general text)
        mView.findViewById(R.id.generalZone).setOnDragListener(new MyDragListener());

        // Cells one to four default to the four parts in turn; cells five to eight default to no
        // part.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        //get parts order from shared preferences
        mPartsOrder[0] = sp.getInt(getString(R.string.expanded_task_element_order_cell_one_key),
                getResources().getInteger(R.integer.expanded_task_elements_order_cell_one_default));

        mPartsOrder[1] = sp.getInt(getString(R.string.expanded_task_element_order_cell_two_key),
                getResources().getInteger(R.integer.expanded_task_elements_order_cell_two_default));

        mPartsOrder[2] = sp.getInt(getString(R.string.expanded_task_element_order_cell_three_key),
                getResources().getInteger(R.integer.expanded_task_elements_order_cell_three_default));

        mPartsOrder[3] = sp.getInt(getString(R.string.expanded_task_element_order_cell_four_key),
                getResources().getInteger(R.integer.expanded_task_elements_order_cell_four_default));

        mPartsOrder[4] = sp.getInt(getString(R.string.expanded_task_element_order_cell_five_key),
                getResources().getInteger(R.integer.part_order_no_part_default));

        mPartsOrder[5] = sp.getInt(getString(R.string.expanded_task_element_order_cell_six_key),
                getResources().getInteger(R.integer.part_order_no_part_default));

        mPartsOrder[6] = sp.getInt(getString(R.string.expanded_task_element_order_cell_seven_key),
                getResources().getInteger(R.integer.part_order_no_part_default));

        mPartsOrder[7] = sp.getInt(getString(R.string.expanded_task_element_order_cell_eight_key),
                getResources().getInteger(R.integer.part_order_no_part_default));


        //set parts in correct drop zones
        View elementToAttach;

        for (int i = 0; i < mPartsOrder.length; i++) {

            // A value of n moves part n into cell i. For example, mPartsOrder[5] == 3 puts
            // drag_task_list into dropZone6. Stored values must stay between 0 and 4, or the index
            // below goes out of range.
            if (mPartsOrder[i] > 0) {
                //get the correct part from it's id
                elementToAttach = mView.findViewById(partsWidgetIds[(mPartsOrder[i] - 1)]);

                ((ViewGroup) elementToAttach.getParent()).removeView(elementToAttach);

                //add the part to the current drop zone
                ((LinearLayout) mView.findViewById(dropZonesIds[i]))
                        .addView(elementToAttach);

            }

        }


        // autoDismiss is off so Apply can reject an empty order and keep the dialog open. Both
        // buttons dismiss explicitly.
        return new MaterialDialog.Builder(getActivity())
                .customView(mView, false)
                .autoDismiss(false)
                .title(getUpperCaseTitleFromRes(R.string.layout_tasks_elements_order_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_APPLY)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        doPositiveClick();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dismiss();
                    }
                })
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();
    }

    /**
     * Checks which parts are active and announce it to listeners.
     */
    public void doPositiveClick() {
        //check if there is at least one placed part
        int partsSum = 0;

        // Cell values are 0 or a part number of 1 or more, so a sum of 0 means no cell holds a
        // part.
        for (int part : mPartsOrder) {
            partsSum += part;
        }

        if (partsSum == 0) {
            String ddd = getString(R.string.string_you_must_place_at_least_one_item);
            Toast.makeText(getActivity(), ddd, Toast.LENGTH_SHORT).show();
        } else {
            putPartsInPreferencesAndAnnounceListeners();

            dismiss();
        }
    }

    protected void putPartsInPreferencesAndAnnounceListeners() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        SharedPreferences.Editor editor = sp.edit();

        // All eight keys are written, including zeros, so cells emptied in this dialog overwrite
        // their earlier values.
        for (int i = 0; i < mPartsOrder.length; i++)
            editor.putInt(mCellsKeysInLayout[i], mPartsOrder[i]);

        // apply() updates the in-memory preferences at once, so the service started next reads the
        // new order.
        editor.apply();

        //update notification
        ServiceNotification.startService(getActivity(), TAG);
    }

    /**
     * First check to see if the view is one of the drop zones.
     *
     * @param viewId The view ID to test against
     */
    protected boolean isDropzoneIDd(int viewId) {
        boolean mIs = false;

        for (int id : dropZonesIds) {
            if (id == viewId) {
                mIs = true;
                break;
            }
        }

        return mIs;
    }

    /**
     * Test if some view is a StartZone or not.
     *
     * @param viewId The view ID to test against
     */
    protected boolean isStartZoneId(int viewId) {
        boolean mIs = false;

        for (int id : startZonedIds) {
            if (id == viewId) {
                mIs = true;
                break;
            }
        }

        return mIs;
    }

    /**
     * Reset the array which holds the current part order to 0's
     * (e.g. there is no part in this cell).
     */
    protected void resetArray() {

        for (int i = 0; i < mPartsOrder.length; i++) {
            mPartsOrder[i] = 0;
        }
    }

    /**
     * Listen to touches on parts in the parts order widget.
     */
    private final class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    ClipData data;

                    // The content description carries the part number as text, and ACTION_DROP
                    // parses it with Integer.parseInt. It must be a plain integer from 1 to 4.
                    data = ClipData.newPlainText(view.getContentDescription(),
                            view.getContentDescription());

                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

                    // The dragged view itself is the local state. The drop handler moves it, and
                    // ACTION_DRAG_ENDED makes it visible again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.startDragAndDrop(data, shadowBuilder, view, 0);
                    } else {
                        view.startDrag(data, shadowBuilder, view, 0);
                    }

                    // The original is hidden while its shadow is dragged. It is shown again on
                    // ACTION_DRAG_ENDED, whether or not the drop landed.
                    view.setVisibility(View.INVISIBLE);

                    return true;

                case MotionEvent.ACTION_UP:
                    // Reported as a click for accessibility, since touches on parts are otherwise
                    // consumed by the drag.
                    view.performClick();

                    return false;

                default:
                    return false;
            }
        }
    }

    /**
     * This drag listener accepts drag events and determines how to display the views.
     * Some views trigger some sort of response when they're dropped into them.
     * e.g. startzones and dropzones.
     */
    private class MyDragListener implements View.OnDragListener {
        /**
         * Returns true for every event, including ACTION_DRAG_STARTED, so each zone keeps
         * receiving events for the current drag. A drop on generalZone or another unlisted view
         * changes nothing, and the part stays where it was.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {

            switch (event.getAction()) {

                case DragEvent.ACTION_DRAG_STARTED:
                    break;

                case DragEvent.ACTION_DROP:
                    //if the view is the drop zone, move the dragged view into it


                    if (isDropzoneIDd(v.getId()) || isStartZoneId(v.getId())) {
                        //get drag view
                        View dragView = (View) event.getLocalState();

                        // Drop and start zones must be LinearLayouts.
                        LinearLayout containerLayout = ((LinearLayout) v);

                        //only allow one view in a drop zone
                        if (containerLayout.getChildCount() == 0) {
                            //remove view from it's old zone
                            ((ViewGroup) dragView.getParent()).removeView(dragView);

                            //add the part to the zone
                            ((LinearLayout) v).addView(dragView);
                        } else {
                            //the zone is taken, keep the order array as it is
                            break;
                        }

                        //get the part id from the event's data
                        ClipData.Item dragData = event.getClipData().getItemAt(0);
                        // Without text the drop reports failure, but the view has already been
                        // moved above.
                        CharSequence dragDataString = dragData.getText();

                        if (dragDataString != null) {
                            // Any non-numeric description throws NumberFormatException here.
                            int partId = Integer.parseInt(dragDataString.toString());

                            //clear the part from the cell it was in before
                            removePartFromArray(partId);


                            //if it's a drop zone let's fill the order array so we'll know
                            //if it's here to say
                            if (isDropzoneIDd(v.getId())) {
                                // Clearing the old cell first keeps each part in at most one cell.
                                // A drop on a start zone only clears, which takes the part out of
                                // the order.
                                putPartInArray(v.getId(), partId);
                            }
                        } else
                            return false;


                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:

                    View view = (View) event.getLocalState();

                    if (view != null)
                        view.setVisibility(View.VISIBLE);

                    break;
            }
            return true;
        }

        /**
         * Maps a drop zone id to its cell index. An unknown id leaves the array unchanged.
         */
        void putPartInArray(int viewId, int partId) {
            for (int i = 0; i < dropZonesIds.length; i++) {
                if (dropZonesIds[i] == viewId) {
                    mPartsOrder[i] = partId;
                }
            }
        }

        /**
         * Sets to 0 every cell holding partId.
         */
        void removePartFromArray(int partId) {
            for (int i = 0; i < mPartsOrder.length; i++) {
                if (mPartsOrder[i] == partId)
                    mPartsOrder[i] = 0;
            }
        }
    }

}
