/*
 * Lets the user pick an installed, launchable app from a list dialog and reports the choice to
 * registered listeners. initializeDialog asks the package manager for launcher activities, sorts
 * them with ResolveInfoComparator and fills three static arrays that stay parallel by index:
 * package names, labels and icons. onCreateDialog hands those arrays to a MaterialDialog, with
 * ButtonItemProcessor drawing each row; a tap looks up the package's launch intent and passes
 * name, label and intent to every listener. initializeDialog must therefore run before the dialog
 * is created, and the arrays and the listener list are shared by all instances.
 */
package com.EvdeRix.calendarstatusbase.SharedPreferences;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.BaseDialogFragment;
import com.EvdeRix.calendarstatusbase.Containers.ResolveInfoComparator;
import com.EvdeRix.calendarstatusbase.Interfaces.PackageToRunListener;
import com.EvdeRix.calendarstatusbase.R;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.ItemProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectAppToStartOnClickDialogFrag extends BaseDialogFragment
{
    /**
     * The three arrays are parallel: slot i of each describes the same app, in the sorted order
     * built by initializeDialog, and they stay null until that method runs.
     */
    static String[] packagesLabels = null;
    static String[] packagesNames = null;
    static Drawable[] packagesIcons = null;
    public static String TAG = SelectAppToStartOnClickDialogFrag.class.getName();
    /**
     * Static, so registrations outlive any one dialog; a holder has to remove itself or it keeps
     * being notified.
     */
    static ArrayList<PackageToRunListener> listeners = new ArrayList<PackageToRunListener>();

    /**
     * Rebuilds all three arrays from scratch on every call, so a repeat call picks up apps
     * installed or removed since the last one.
     */
    public static void initializeDialog(Context c)
    {
        PackageManager pm = c.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        // Sorting happens before the arrays are filled, so the array order, the order of rows on
        // screen and the index passed to onSelection all agree.
        Collections.sort(apps, new ResolveInfoComparator(pm));

        packagesLabels = new String[apps.size()];
        packagesNames = new String[apps.size()];
        packagesIcons = new Drawable[apps.size()];

        int i = 0;
        for (ResolveInfo app : apps)
        {
            packagesNames[i] = app.activityInfo.packageName;
            packagesLabels[i] = app.activityInfo.loadLabel(pm).toString();
            packagesIcons[i] = app.activityInfo.loadIcon(pm);
            i++;
        }
    }

    /**
     * Registering the same listener twice has no effect, so it is notified once per selection.
     */
    public static void addPackageToRunListener (PackageToRunListener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removePackageToRunListener (PackageToRunListener listener)
    {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The package manager is captured here because the selection callback needs it to build
        // the launch intent.
        final Context c = getActivity();
        final PackageManager pm = c.getPackageManager();

        return new MaterialDialog.Builder(getActivity())
                .title(getUpperCaseTitleFromRes(R.string.shared_options_select_app_to_run_title))
                .titleColorRes(R.color.primary_dark)
                .positiveText(R.string.button_CANCEL)
                .items(packagesLabels)
                .itemProcessor(new ButtonItemProcessor(c, packagesNames, packagesLabels, packagesIcons))
                .itemsCallback(new MaterialDialog.ListCallback()
                {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text)
                    {
                        // which is the tapped row's position, and it indexes the name and label
                        // arrays directly because they share the sorted order of the list.
                        String name = packagesNames[which];
                        String label = packagesLabels[which];

                        // The intent comes from the package name alone, not from the specific
                        // activity found by the query, and it is handed to the listeners rather
                        // than started here.
                        Intent intent = pm.getLaunchIntentForPackage(name);
                        for (PackageToRunListener listener : listeners)
                            listener.packageToRunChanged(name, label, intent);
                    }
                })
                .build();
    }


    /**
     * Holds the arrays it is given rather than copies, so it draws whatever initializeDialog last
     * stored in them.
     */
    public class ButtonItemProcessor extends ItemProcessor
    {
        String[] mNames;
        String[] mLabels;
        Drawable[] mIcons;

        public ButtonItemProcessor(Context context, String[] names, String[] labels, Drawable[] icons)
        {
            super(context);

            mNames = names;
            mLabels = labels;
            mIcons = icons;
        }

        @Override
        protected int getLayout(int forIndex)
        {
            // Every row uses the same layout whatever its index.
            return R.layout.list_row_select_app;
        }

        @Override
        protected void onViewInflated(int forIndex, CharSequence itemText, View view)
        {
            // A null icon or label leaves that view as the layout defines it, so the row still
            // shows.
            if (mIcons[forIndex] != null)
            {
                ImageView iv = (ImageView) view.findViewById(R.id.img);
                iv.setImageDrawable(mIcons[forIndex]);
            }

            if (mLabels[forIndex] != null)
            {
                TextView tv = (TextView) view.findViewById(R.id.txt);
                tv.setText(mLabels[forIndex]);
            }
        }
    }
}
