/*
 * Feeds a list view one row per playlist track, taking a recycled row when the list passes one or
 * inflating the given layout otherwise, then filling both text views from the track at that
 * position. setPlaylist swaps the data and makes the list redraw, and a null playlist counts as
 * empty.
 */
package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a playlist in the row layout the screen passes (audio_list_row_radioNNNNN), which shows
 * the title in @android:id/text1 and the description in @android:id/text2.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final Activity activity;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Activity activity, Playlist playlist, int rowLayout) {
        this.activity = activity;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        // The list only asks for positions below getCount, so the playlist is non-null when this
        // runs.
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever setPlaylist swaps in another list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false applies the parent's layout params but leaves
        // attaching the row to the list.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        return row;
    }
}
