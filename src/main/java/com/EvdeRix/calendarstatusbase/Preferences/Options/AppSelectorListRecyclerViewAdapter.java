/*
 * Lists apps as rows with a label and an icon, and loads each icon off the UI thread.
 * onCreateViewHolder inflates a row and hands its text and image views to a ViewHolder.
 * onBindViewHolder fills the label, shows a placeholder, and starts an AsyncLoadIcon that loads
 * the activity icon through the shared PackageManager. Each ViewHolder keeps its current icon task
 * so that the next bind can cancel it, and a row click passes the adapter position to the
 * OnItemClickListener given at construction.
 */
package com.EvdeRix.calendarstatusbase.Preferences.Options;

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
import com.EvdeRix.calendarstatusbase.R;

import java.util.List;

class AppSelectorListRecyclerViewAdapter extends RecyclerView.Adapter<AppSelectorListRecyclerViewAdapter.ViewHolder> {

    private final List<AppInfo> items;
    private final OnItemClickListener itemClickListener;
    private final PackageManager pm;

    /**
     * Initialize the dataset of the Adapter
     *
     * @param items The apps to be displayed in the list
     */
    AppSelectorListRecyclerViewAdapter(List<AppInfo> items, PackageManager pm, OnItemClickListener itemClickListener) {
        // The list is kept by reference, not copied, so getItemCount and onBindViewHolder always
        // read its current contents.
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.pm = pm;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        LinearLayout v = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_row_select_app, viewGroup, false);

        ImageView iconView = (ImageView) v.findViewById(R.id.img);
        TextView labelView = (TextView) v.findViewById(R.id.txt);

        return new ViewHolder(v, labelView, iconView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final AppInfo info = items.get(position);
        // A recycled row may still show the previous item's icon, so it is reset before the new
        // icon arrives.
        viewHolder.iconIV.setImageResource(R.drawable.app_icon_placeholder);
        viewHolder.labelTV.setText(info.label);

        // Every bind starts a new task and cancels the row's earlier one. The icon is fetched in
        // the background and set on the UI thread in onPostExecute.
        if (viewHolder.iconTask != null) {
            // cancel(false) does not interrupt a loadIcon call that is already running, but a
            // cancelled AsyncTask skips onPostExecute, so a late icon for the row's old item never
            // replaces the new one.
            viewHolder.iconTask.cancel(false);
        }
        viewHolder.iconTask = new AsyncLoadIcon(viewHolder.iconIV, info.resolveInfo.activityInfo);
        viewHolder.iconTask.execute();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    private class AsyncLoadIcon extends AsyncTask<Void, Void, Drawable> {
        ImageView imageView;
        ActivityInfo activityInfo;

        AsyncLoadIcon(ImageView imageView, ActivityInfo activityInfo) {
            this.imageView = imageView;
            this.activityInfo = activityInfo;
        }

        @Override
        protected Drawable doInBackground(Void... voids) {
            // This runs on a background thread, so the possibly slow icon lookup does not block
            // scrolling.
            return activityInfo.loadIcon(pm);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            imageView.setImageDrawable(drawable);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView labelTV;
        ImageView iconIV;
        /**
         * This is null until the row's first bind, which is why onBindViewHolder checks it before
         * cancelling.
         */
        AsyncLoadIcon iconTask;

        ViewHolder(LinearLayout v, TextView labelTV, ImageView iconIV) {
            super(v);
            v.setOnClickListener(this);
            this.labelTV = labelTV;
            this.iconIV = iconIV;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is pending,
            // and that value is passed on unchanged.
            itemClickListener.onItemClick(getAdapterPosition());
        }

    }

    interface OnItemClickListener {
        void onItemClick(int position);
    }

}
