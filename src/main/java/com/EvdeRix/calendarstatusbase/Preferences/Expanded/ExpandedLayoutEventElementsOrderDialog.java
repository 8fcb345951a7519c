/*
 * Lets the user arrange up to five event elements into ten ordered slots by drag and drop, and
 * stores the result in the default shared preferences. onCreateDialog inflates the layout and
 * loads the saved slot values into mPartsOrder. It then moves each placed part view into its drop
 * zone and wires a touch listener on every part and a drag listener on every zone. MyDragListener
 * keeps mPartsOrder in step with each drop. Apply checks that at least one slot is filled, writes
 * all ten values, dismisses the dialog and restarts the notification service.
 */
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

public class ExpandedLayoutEventElementsOrderDialog extends BaseDialogFragment {

    protected static String TAG = "ExpandedLayoutEventElementsOrderDialog";
    protected Activity activity;
    protected View mView;
    protected String[] mCellsKeysInLayout;

    /**
     * Index k holds the view for part number k+1, so a stored part p is found at
     * partsWidgetIds[p-1]; valid part numbers therefore run from 1 to 5.
     */
    protected int[] partsWidgetIds = new int[] {R.id.myimage1, R.id.myimage2,
            R.id.myimage3, R.id.myimage4, R.id.myimage5};
    /**
     * Start zones hold parts that are not placed; dropping a part here removes it from mPartsOrder
     * without giving it a slot.
     */
    protected int[] startZonedIds = new int[] {R.id.startZone1, R.id.startZone2, R.id.startZone3,
            R.id.startZone4, R.id.startZone5};
    /**
     * Slot i of the order is drop zone dropZonesIds[i], mPartsOrder[i] and mCellsKeysInLayout[i];
     * all three arrays must stay in the same order and have ten entries.
     */
    protected int[] dropZonesIds = new int[] {R.id.dropZone1, R.id.dropZone2, R.id.dropZone3,
            R.id.dropZone4, R.id.dropZone5, R.id.dropZone6,R.id.dropZone7, R.id.dropZone8,
            R.id.dropZone9, R.id.dropZone10};

    /**
     * A value of 0 marks an empty slot; for example {3,1,0,...} means the first slot shows part 3,
     * the second part 1, and the rest are empty.
     */
    protected int[] mPartsOrder = new int[dropZonesIds.length]; //in the end it is filled with the part number from start

    /**
     * Returns the ten preference keys in slot order, matching dropZonesIds, so index i of the
     * result is the key under which mPartsOrder[i] is saved.
     */
    public static String[] getExpandedEventElementsOrderCellKeys(Context context) {
        String[] keys = new String[10];
        keys[0] = context.getString(R.string.expanded_event_element_order_cell_one_key);
        keys[1] = context.getString(R.string.expanded_event_element_order_cell_two_key);
        keys[2] = context.getString(R.string.expanded_event_element_order_cell_three_key);
        keys[3] = context.getString(R.string.expanded_event_element_order_cell_four_key);
        keys[4] = context.getString(R.string.expanded_event_element_order_cell_five_key);
        keys[5] = context.getString(R.string.expanded_event_element_order_cell_six_key);
        keys[6] = context.getString(R.string.expanded_event_element_order_cell_seven_key);
        keys[7] = context.getString(R.string.expanded_event_element_order_cell_eight_key);
        keys[8] = context.getString(R.string.expanded_event_element_order_cell_nine_key);
        keys[9] = context.getString(R.string.expanded_event_element_order_cell_ten_key);
        return keys;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialDialog dialog;
        LinearLayout emptyView = new LinearLayout(getActivity());
        // A throwaway LinearLayout is passed as parent only so the layout's root params are
        // resolved; attachToRoot is false, so the view is not added to it.
        mView = getActivity().getLayoutInflater().inflate(R.layout.expanded_event_parts_order, emptyView, false);
        activity = getActivity();

        // Zeroes every slot before the saved values are read, so the array starts empty each time
        // the dialog is built.
        resetArray();

        mCellsKeysInLayout = getExpandedEventElementsOrderCellKeys(activity);

        // Parts start drags; start zones and drop zones below receive them.
        for (int partsWidgetId : partsWidgetIds) {
            mView.findViewById(partsWidgetId).setOnTouchListener(new MyTouchListener());
        }

        for (int startZoneId : startZonedIds) {
            mView.findViewById(startZoneId).setOnDragListener(new MyDragListener());
        }

        for (int dropZoneId : dropZonesIds) {
            mView.findViewById(dropZoneId).setOnDragListener(new MyDragListener());
        }

        // The background area also listens, so a drop outside every zone is accepted but ignored:
        // the part keeps its old parent and reappears on ACTION_DRAG_ENDED.
        mView.findViewById(R.id.generalZone).setOnDragListener(new MyDragListener());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // The first five slots fall back to their own defaults and slots six to ten to the no-part
        // default when nothing is saved yet.
        mPartsOrder[0] = preferences.getInt(getString(R.string.expanded_event_element_order_cell_one_key), getResources().getInteger(R.integer.expanded_event_elements_order_cell_one_default));
        mPartsOrder[1] = preferences.getInt(getString(R.string.expanded_event_element_order_cell_two_key), getResources().getInteger(R.integer.expanded_event_elements_order_cell_two_default));
        mPartsOrder[2] = preferences.getInt(getString(R.string.expanded_event_element_order_cell_three_key), getResources().getInteger(R.integer.expanded_event_elements_order_cell_three_default));
        mPartsOrder[3] = preferences.getInt(getString(R.string.expanded_event_element_order_cell_four_key), getResources().getInteger(R.integer.expanded_event_elements_order_cell_four_default));
        mPartsOrder[4] = preferences.getInt(getString(R.string.expanded_event_element_order_cell_five_key), getResources().getInteger(R.integer.expanded_event_elements_order_cell_five_default));
        mPartsOrder[5] = preferences.getInt(getString(R.string.expanded_event_element_order_cell_six_key), getResources().getInteger(R.integer.part_order_no_part_default));
        mPartsOrder[6] = preferences.getInt(getString(R.string.expanded_event_element_order_cell_seven_key), getResources().getInteger(R.integer.part_order_no_part_default));
        mPartsOrder[7] = preferences.getInt(getString(R.string.expanded_event_element_order_cell_eight_key), getResources().getInteger(R.integer.part_order_no_part_default));
        mPartsOrder[8] = preferences.getInt(getString(R.string.expanded_event_element_order_cell_nine_key), getResources().getInteger(R.integer.part_order_no_part_default));
        mPartsOrder[9] = preferences.getInt(getString(R.string.expanded_event_element_order_cell_ten_key), getResources().getInteger(R.integer.part_order_no_part_default));

        // Putting the parts in the right view
        for (int i = 0; i< mPartsOrder.length; i++) {
            // A slot holding part p moves view partsWidgetIds[p-1] into drop zone i; for example
            // mPartsOrder[2] = 4 moves myimage4 into dropZone3.
            if (mPartsOrder[i]>0) {
                View destination = mView.findViewById(partsWidgetIds[mPartsOrder[i]-1]);
                ((ViewGroup) destination.getParent()).removeView(destination);
                LinearLayout containView = (LinearLayout) mView.findViewById(dropZonesIds[i]);
                containView.addView(destination);
            }
        }

        //Material dialog builder
        dialog = new MaterialDialog.Builder(getActivity())
                .customView(mView, false)
                .autoDismiss(false) //Keeps the dialog open so invalid user input can be reported
                .title(getUpperCaseTitleFromRes(R.string.layout_event_elements_order_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_APPLY)
                .negativeText(R.string.button_CANCEL)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // doPositiveClick decides whether the dialog closes, since autoDismiss is
                        // off.
                        doPositiveClick();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // With autoDismiss off, Cancel must close the dialog itself.
                        dismiss();
                    }
                }).typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity())).build();

        return dialog;
    }

    public void doPositiveClick() {
        // Part numbers are never negative, so a sum of 0 means every slot is empty; {0,...,0}
        // shows the toast and keeps the dialog open, while {0,2,0,...} gives 2 and is saved.
        int sum = 0;
        // Make sure something is checked
        for (int part:mPartsOrder) {
            sum+=part;
        }
        if (sum == 0) { //Toast if nothing selected, and don't dismiss
            String alert = getString(R.string.string_you_must_place_at_least_one_item);
            Toast.makeText(getActivity(), alert, Toast.LENGTH_SHORT).show();
        } else {
            // Saving happens before dismiss, while the activity is still attached.
            putPartsInPreferencesAndAnnounceListeners();
            dismiss();
        }
    }

    protected void putPartsInPreferencesAndAnnounceListeners() {
        //put the parts in shared preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();

        // All ten slots are written, zeros included, so a part removed from a slot also clears
        // that slot's old saved value.
        for (int i=0; i<mPartsOrder.length; i++ ) {
            editor.putInt(mCellsKeysInLayout[i],mPartsOrder[i]);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

        //Update and refresh Notifications
        ServiceNotification.startService(getActivity(), TAG);
    }

    /**
     * On press, starts a drag whose clip text is the view's content description and whose local
     * state is the view itself, then hides the view so only the drag shadow shows. The content
     * description must be the part number as text, because the drop handler parses it with
     * Integer.parseInt.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ClipData data = ClipData.newPlainText(view.getContentDescription(), view.getContentDescription());
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

                    // startDragAndDrop exists from API 24; older releases use startDrag with the
                    // same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.startDragAndDrop(data, shadowBuilder, view, 0);
                    } else {
                        view.startDrag(data, shadowBuilder, view, 0);
                    }

                    view.setVisibility(View.INVISIBLE);
                    return true;
                // After performClick this falls through to default and returns false.
                case MotionEvent.ACTION_UP:
                    view.performClick();
                default:
                    return false;
            }
        }
    }


    /**
     * Handles drags for every zone and for the background area. Returning true for each event
     * keeps the zone receiving the drag through to ACTION_DRAG_ENDED; only drops and drag ends
     * change anything.
     */
    private class MyDragListener implements View.OnDragListener {
// This is the method that the system calls when it dispatches a drag event to the listener.
        public boolean onDrag(View v, DragEvent event) {

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    break;

                case DragEvent.ACTION_DROP:
                    // Only drop zones and start zones take a part; a drop on the background area
                    // falls through to break.
                    if (isDropzoneIDd(v.getId()) || isStartZoneId(v.getId())) {
                        // Place view in new position if it's being drop in a new drop zone view

                            View view = (View) event.getLocalState();
                            // An occupied zone refuses the drop with break, leaving both views and
                            // mPartsOrder unchanged, so each zone holds at most one part.
                            LinearLayout owner = (LinearLayout) v;

                            //Remove the view and put it in new place
                            if (owner.getChildCount() == 0) {
                                ViewGroup group = (ViewGroup) view.getParent();
                                group.removeView(view);
                                owner.addView(view);
                            } else {
                                break;
                            }
                            // The part number comes from the clip text set in MyTouchListener.
                            ClipData.Item dragData = event.getClipData().getItemAt(0);
                            CharSequence textPartNumber = dragData.getText();

                            if (textPartNumber != null) {
                                //Update Array
                                int part = Integer.parseInt(textPartNumber.toString());
                                // Clearing first keeps each part in at most one slot; for example
                                // moving part 2 from dropZone1 to dropZone4 sets mPartsOrder[0] to
                                // 0, then mPartsOrder[3] to 2. A drop on a start zone only clears.
                                removePartFromArray(part);
                                if (isDropzoneIDd(v.getId())) {
                                    putPartInArray(v.getId(), part);
                                }
                            } else {
                                // Reports the drop as not handled.
                                return false;
                            }
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    // Makes visible again the view hidden at drag start; every listening zone
                    // receives this event, and setting VISIBLE again has no further effect. The
                    // local state is checked for null first.
                    View myView = (View)event.getLocalState();
                    if (myView != null) {
                        myView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return true;
        }

        /**
         * Writes the part into the slot whose drop zone matches zoneId; an id that is not a drop
         * zone leaves the array unchanged.
         */
        void putPartInArray(int zoneId, int number) {
            for (int i=0;i<dropZonesIds.length;i++) {
                if (dropZonesIds[i] == zoneId) {
                    mPartsOrder[i] = number;
                }
            }
        }

        /**
         * Zeroes every slot holding the given part number.
         */
        void removePartFromArray(int number) {
            for (int i=0;i<mPartsOrder.length;i++) {
                if (mPartsOrder[i] == number) {
                    mPartsOrder[i] = 0;
                }
            }
        }
    }

    /**
     * Linear search over the ten drop zone ids.
     */
    protected boolean isDropzoneIDd(int viewId) {
        for (int dzId : dropZonesIds) {
            if (viewId == dzId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search over the five start zone ids.
     */
    protected boolean isStartZoneId(int viewId) {
        for (int dzId : startZonedIds) {
            if (viewId == dzId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets all ten slots to 0, the empty marker.
     */
    protected void resetArray() {
        for (int i=0; i<mPartsOrder.length; i++) {
            mPartsOrder[i] = 0;
        }
    }
}
