/*
 * Builds a dialog that lists launchable apps and passes the chosen one to the target fragment.
 * initializeDialog must run before the dialog is created, because it fills the static items list
 * that onCreateDialog hands to the adapter. It queries launcher activities, wraps each in an
 * AppInfo with its label, and sorts the list. When a row is clicked, the listener reads that same
 * list by position and resolves the package's launch intent. It then passes package, label and
 * intent to the target fragment as a PackageToRunListener and dismisses the dialog.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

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

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Containers.AppInfo;
import com.EvdeRix.calendarstatusbase.Interfaces.PackageToRunListener;
import com.EvdeRix.calendarstatusbase.R;
import com.EvdeRix.calendarstatusbase.Toolkit.Toolkit;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectAppOnClickDialog extends BaseDialogFragment {

    protected static String TAG = SelectAppOnClickDialog.class.getName();

    /**
     * Static, so every dialog instance and its click listener read the list built by the last
     * initializeDialog call; it is null until that call has run.
     */
    protected static List<AppInfo> items;

    public static void initializeDialog(Context context) {

        final PackageManager packageManager = context.getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches only activities shown in the launcher, and
        // each one yields its own ResolveInfo, so an app with two launcher activities appears
        // twice.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packages =
                packageManager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
        // A new list replaces the old one, so calling initializeDialog again rebuilds the list
        // rather than appending duplicates.
        items = new ArrayList<>();
        for (ResolveInfo packageInfo : packages) {
            String appName = packageInfo.activityInfo.loadLabel(packageManager).toString();
            AppInfo app = new AppInfo(packageInfo, appName);
            items.add(app);
        }
        // Sorting uses AppInfo's own Comparable ordering, and row positions in the adapter follow
        // this sorted order.
        Collections.sort(items);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // The throwaway LinearLayout only supplies a parent for resolving layout params;
        // attachToRoot is false, so the view stays detached and can be handed to the dialog.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_app_selector, new LinearLayout(context), false);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_options_select_app_to_run_title))
                .titleColorRes(R.color.primary_dark)
                .negativeText(R.string.button_CANCEL)
                .customView(view, false)
                .typeface(Toolkit.getTitleFont(getActivity()), Toolkit.getBodyFont(getActivity()))
                .build();

        final PackageManager packageManager = context.getPackageManager();
        AppSelectorListRecyclerViewAdapter.OnItemClickListener listener = getListItemClickListener(dialog, context);
        // The adapter gets the same list object the listener indexes, so a clicked position maps
        // straight back to the right AppInfo.
        recyclerView.setAdapter(new AppSelectorListRecyclerViewAdapter(items, packageManager, listener));

        return dialog;
    }

    protected AppSelectorListRecyclerViewAdapter.OnItemClickListener getListItemClickListener(final Dialog dialog, final Context context) {
        return new AppSelectorListRecyclerViewAdapter.OnItemClickListener() {
            public void onItemClick(int position) {
                final PackageManager packageManager = context.getPackageManager();
                // Position comes from the adapter and indexes the static list, so it assumes items
                // has not been rebuilt since the adapter was set.
                AppInfo chosenAppInfo = items.get(position);
                String pckg = chosenAppInfo.resolveInfo.activityInfo.packageName;
                // The package manager returns null here when it finds no launch intent for the
                // package, and that null is passed on to the listener unchanged.
                Intent appLaunchIntent = packageManager.getLaunchIntentForPackage(pckg);
                // The target fragment must be set and must implement PackageToRunListener, or this
                // cast or the following call throws.
                PackageToRunListener listener = (PackageToRunListener) getTargetFragment();
                listener.packageToRunChanged(pckg, chosenAppInfo.label, appLaunchIntent);
                dialog.dismiss();
            }
        };
    }
}
