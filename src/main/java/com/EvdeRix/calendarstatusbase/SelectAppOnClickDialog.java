/*
 * Lets the user pick a launchable app and reports the choice to a PackageToRunListener.
 * initializeDialog queries the launcher activities, loads each label and stores the results,
 * sorted, in a static list. It must run before onCreateDialog, because both the adapter and the
 * click handler read that list. onCreateDialog wraps a RecyclerView backed by
 * AppSelectorListRecyclerViewAdapter in a MaterialDialog. A click looks up the app at that
 * position, gets its launch intent, passes the package name, label and intent to the listener, and
 * then dismisses the dialog.
 */
package com.EvdeRix.calendarstatusbase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.EvdeRix.calendarstatusbase.Containers.AppInfo;
import com.EvdeRix.calendarstatusbase.Interfaces.PackageToRunListener;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectAppOnClickDialog extends BaseDialogFragment {

    protected static String TAG = SelectAppOnClickDialog.class.getName();
    protected PackageToRunListener changeListener;

    /**
     * Static and shared by every instance. It stays null until initializeDialog runs, and each
     * later call replaces it with a new list.
     */
    protected static List<AppInfo> items;

    public SelectAppOnClickDialog(PackageToRunListener changeListener) {
        this.changeListener = changeListener;
    }

    public static void initializeDialog(Context c) {
        /*
        * This function can be slow, because it traverses all launcher activities on the phone and loads each label
        * */
        PackageManager pm = c.getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches home-screen entry activities. A package with
        // several such activities gets one row for each.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);

        // A new list is assigned rather than the old one cleared, so an adapter still holding the
        // previous list keeps its contents.
        items = new ArrayList<AppInfo>();
        for (ResolveInfo app : apps) {
            String label = app.activityInfo.loadLabel(pm).toString();
            AppInfo ai = new AppInfo(app, label);
            items.add(ai);
        }
        // Sorting relies on AppInfo's natural ordering as a Comparable.
        Collections.sort(items);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        LayoutInflater mInflater = LayoutInflater.from(context);
        // The throwaway LinearLayout lets the layout's parameters resolve without attaching the
        // view, because attachToRoot is false.
        View rootView = mInflater.inflate(R.layout.dialog_app_selector, new LinearLayout(context), false);

        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        // Tells the RecyclerView that its size does not depend on the adapter's contents, so item
        // changes skip a full relayout.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);

        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_options_select_app_to_run_title))
                .titleColorRes(R.color.primary_dark)
                .negativeText(R.string.button_CANCEL)
                .customView(rootView, false)
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();

        PackageManager pm = context.getPackageManager();
        // The listener captures the dialog so that picking an app can close it.
        AppSelectorListRecyclerViewAdapter.OnItemClickListener clickListener = getListItemClickListener(dialog, context);
        AppSelectorListRecyclerViewAdapter adapter = new AppSelectorListRecyclerViewAdapter(items, pm, clickListener);

        recyclerView.setAdapter(adapter);
        return dialog;
    }

    protected AppSelectorListRecyclerViewAdapter.OnItemClickListener getListItemClickListener(final Dialog dialog, final Context context) {
        return new AppSelectorListRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PackageManager pm = context.getPackageManager();
                // The position indexes the same static list the adapter was built from, so the
                // clicked row and the looked-up app match.
                AppInfo app = items.get(position);
                String packageName = app.resolveInfo.activityInfo.packageName;
                // getLaunchIntentForPackage returns null for a package without a launch intent.
                // The value is passed on to the listener unchanged.
                Intent i = pm.getLaunchIntentForPackage(packageName);
                changeListener.packageToRunChanged(packageName, app.label, i);
                dialog.dismiss();
            }
        };
    }
}
