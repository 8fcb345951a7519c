/*
 * Binds a list of apps to a RecyclerView: each row shows the app's label right away, and its icon
 * is loaded on a background AsyncTask. onCreateViewHolder inflates a row and keeps its icon and
 * text views in a ViewHolder. onBindViewHolder clears the icon, tags the ImageView with a new load
 * task and starts it. The task sets the drawable only if that tag still points to it. Row clicks
 * go from ViewHolder.onClick to the supplied OnItemClickListener, along with the holder's
 * position.
 */
package com.EvdeRix.calendarstatusbase;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvdeRix.calendarstatusbase.Containers.AppInfo;

import java.util.List;

public class AppSelectorListRecyclerViewAdapter extends RecyclerView.Adapter<AppSelectorListRecyclerViewAdapter.ViewHolder> {

    /**
     * The list is kept by reference, and both getItemCount and the click positions index into it,
     * so whoever owns it must not change it while the list is shown.
     */
    private final List<AppInfo> items;
    private final OnItemClickListener itemClickListener;
    /**
     * Used by the background icon tasks to call loadIcon.
     */
    private final PackageManager pm;

    public AppSelectorListRecyclerViewAdapter(List<AppInfo> items, PackageManager pm, OnItemClickListener clickListener) {
        this.items = items;
        this.itemClickListener = clickListener;
        this.pm = pm;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_row_select_app, parent, false);
        ImageView iconIV = (ImageView)v.findViewById(R.id.img);
        TextView nameTV = (TextView)v.findViewById(R.id.txt);
        ViewHolder viewHolder = new ViewHolder(v, nameTV, iconIV);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        AppInfo app = items.get(position);
        // Clears the old drawable so a recycled row does not show the previous app's icon while
        // the new one loads.
        viewHolder.iconIV.setImageDrawable(null);
        AsyncLoadIcon asyncLoadIcon = new AsyncLoadIcon(viewHolder.iconIV, app.resolveInfo.activityInfo);
        // Marks this task as the latest one for the view. If the row is rebound before an older
        // task finishes, that older task sees a different tag and drops its icon.
        viewHolder.iconIV.setTag(R.id.img, asyncLoadIcon);
        asyncLoadIcon.execute();
        viewHolder.labelTV.setText(app.label);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView labelTV;
        public ImageView iconIV;
        public ViewHolder(LinearLayout v, TextView label, ImageView icon) {
            super(v);

            v.setOnClickListener(this);
            labelTV = label;
            iconIV = icon;
        }

        @Override
        public void onClick(View v) {
            // The position handed to the listener is meant to index the same list this adapter was
            // built with.
            itemClickListener.onItemClick(v, getPosition());
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    class AsyncLoadIcon extends AsyncTask<Void, Void, Drawable>
    {
        ImageView imageView;
        ActivityInfo activityInfo;

        AsyncLoadIcon(ImageView iv, ActivityInfo ai){
            imageView = iv;
            activityInfo = ai;
        }
        @Override
        protected Drawable doInBackground(Void... params) {
            // Runs off the main thread, because loading an icon through the PackageManager can be
            // slow.
            return activityInfo.loadIcon(pm);
        }

        @Override
        protected void onPostExecute(Drawable d) {
            super.onPostExecute(d);
            // Compares by identity against the tag set in onBindViewHolder, so a stale task never
            // overwrites a rebound row's icon.
            if (imageView.getTag(R.id.img) == this) {
                imageView.setImageDrawable(d);
            }
        }
    }
}
