package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The dashboard's rows: one per entry of R.array.activity_000_titles, each with the icon at the
 * same index of R.array.activity_000_icons, loaded through IconLoader.
 */
final class ItemListAdapter extends BaseAdapter {
    private final String[] titles;
    private final LayoutInflater inflater;
    private final IconLoader iconLoader;

    ItemListAdapter(Activity activity) {
        titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        inflater = activity.getLayoutInflater();
        iconLoader = new IconLoader(new LruIconCache(activity), activity);
    }

    /**
     * The icon array must not be read once recycled; attach obtains a fresh one.
     */
    void release() {
        iconLoader.recycleIcons();
    }

    void attach(Activity activity) {
        iconLoader.reloadIcons(activity.getResources());
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AboutViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dashboard_000_row, parent, false);
            holder = new AboutViewHolder();
            holder.titleView = convertView.findViewById(R.id.row_title);
            holder.artView = convertView.findViewById(R.id.row_icon);
            convertView.setTag(holder);
        } else {
            holder = (AboutViewHolder) convertView.getTag();
        }
        holder.titleView.setText(titles[position]);
        // ImageViewTarget applies the icon only while the view's tag is still this row's index.
        holder.artView.setImageDrawable(null);
        holder.artView.setTag(Integer.valueOf(position));
        iconLoader.load(position, new ImageViewTarget(holder.artView, position));
        return convertView;
    }
}
