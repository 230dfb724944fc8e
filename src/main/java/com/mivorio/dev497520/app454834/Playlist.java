package com.mivorio.dev497520.app454834;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A station's tracks with the current index (-1 = none), the play order (sequential or shuffled)
 * and the repeat mode. Built by PlaylistExpander, kept on disk by PlaylistStore.
 */
final class Playlist {
    private final String id;
    private final String name;
    private final PlaylistSource source;
    private final String owner;
    private final String description;
    private final String imageUrl;
    private final List<AudioItem> items;
    /** When the items were built (expanded), in ms since the epoch; saving keeps it. */
    private final long buildTime;
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState state = PlaybackState.Stopped;
    /** Item indexes in play order; the identity order unless shuffled. */
    private final List<Integer> order = new ArrayList<Integer>();

    Playlist(String id, String name, PlaylistSource source, String owner, String description, String imageUrl,
            List<AudioItem> items, long buildTime) {
        this.id = id;
        this.name = name;
        this.source = source;
        this.owner = owner;
        this.description = description;
        this.imageUrl = imageUrl;
        this.items = new ArrayList<AudioItem>(items);
        this.buildTime = buildTime;
        for (int i = 0; i < this.items.size(); i++) {
            order.add(i);
        }
    }

    /**
     * True when the station's arrays hold an entry that the playlist manager must expand, such as
     * a podcast feed.
     */
    static boolean isExpandable(Context context, int typesId, int filesId) {
        String[] types = context.getResources().getStringArray(typesId);
        String[] files = context.getResources().getStringArray(filesId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (SourceType.valueOf(types[i]).isExpandable() && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The station path, e.g. "Radio90487/radio_playlist_454834_497520_90487". */
    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    /** The asset folder of the station's ASSET entries; the same path as the id. */
    String getFolder() {
        return id;
    }

    PlaylistSource getSource() {
        return source;
    }

    String getOwner() {
        return owner;
    }

    String getDescription() {
        return description;
    }

    String getImageUrl() {
        return imageUrl;
    }

    long getBuildTime() {
        return buildTime;
    }

    List<AudioItem> getTracks() {
        return Collections.unmodifiableList(items);
    }

    int size() {
        return items.size();
    }

    AudioItem getItem(int index) {
        return items.get(index);
    }

    /** The cache key of an item: its uri. */
    String getItemKey(int index) {
        return items.get(index).getUri();
    }

    AudioItem getCurrentItem() {
        return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        this.currentIndex = isValidIndex(index) ? index : -1;
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSame(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Playlists of the same station, whatever their items. */
    boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    /** Shuffling draws a new order that starts with the current item. */
    void setPlaylistMode(PlaylistMode mode) {
        this.playlistMode = mode;
        order.clear();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        if (mode == PlaylistMode.SHUFFLE) {
            Collections.shuffle(order);
            if (currentIndex != -1) {
                order.remove(Integer.valueOf(currentIndex));
                order.add(0, currentIndex);
            }
        }
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
    }

    PlaybackState getPlayerState() {
        return state;
    }

    void setPlaybackState(PlaybackState state) {
        this.state = state;
    }

    /**
     * Moves to the next item in play order. A track that ends by itself (not MANUAL) is played
     * again under ONE_TRACK. Past the last item ALL_TRACKS starts over; otherwise a manual step
     * stays on the last item and an automatic one ends the playlist (index -1).
     */
    void next(AdvanceMode mode) {
        if (items.isEmpty()) {
            return;
        }
        if (currentIndex == -1) {
            currentIndex = order.get(0);
            return;
        }
        if (repeatMode == RepeatMode.ONE_TRACK && mode != AdvanceMode.MANUAL) {
            return;
        }
        int position = order.indexOf(currentIndex) + 1;
        if (position < order.size()) {
            currentIndex = order.get(position);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order.get(0);
        } else if (mode != AdvanceMode.MANUAL) {
            currentIndex = -1;
        }
    }

    /** Moves to the previous item in play order; before the first, ALL_TRACKS goes to the last. */
    void previous() {
        if (items.isEmpty()) {
            return;
        }
        if (currentIndex == -1) {
            currentIndex = order.get(0);
            return;
        }
        int position = order.indexOf(currentIndex) - 1;
        if (position >= 0) {
            currentIndex = order.get(position);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order.get(order.size() - 1);
        }
    }
}
