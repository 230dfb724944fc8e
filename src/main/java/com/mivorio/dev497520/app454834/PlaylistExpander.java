/*
 * Collects a playlist's settings through chained setters, then build turns them into a Playlist on
 * the calling thread. The copied tracks come first, then each array entry in order. An entry
 * becomes one track, or, if its source type is expandable, one track per item of a downloaded RSS
 * feed. A shared state field moves from PENDING to RUNNING and then to FINISHED or FAILED, and
 * cancel can be called from another thread. The four arrays are read at the same index, so titles,
 * descriptions and types must be at least as long as files.
 */
package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen sets the station path, its four parallel arrays (files, titles,
 * descriptions, SourceType names), source, modes and owner; a playlist manager starts from the
 * template's id and name, copies its description, image and tracks, adds the arrays and builds,
 * which downloads every expandable entry (an RSS feed) and puts its episodes in its place.
 */
final class PlaylistExpander {
    /**
     * Both timeouts go to every feed download in expandFeed.
     */
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;

    /**
     * Volatile because cancel writes it from another thread while the build loop reads it without
     * the lock.
     */
    private volatile TaskState state = TaskState.PENDING;
    private String id;
    private String name;
    private PlaylistSource source = PlaylistSource.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String owner;
    private String description = "";
    private String imageUrl = "";
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * Empty defaults let build run without addTracks, giving only the copied tracks.
     */
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];

    /**
     * The context is unused, so id and name stay null until setName sets them.
     */
    PlaylistExpander(Context context) {
    }

    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The station path, e.g. "Radio90487/radio_playlist_454834_497520_90487": id, name and asset folder. */
    PlaylistExpander setName(String path) {
        // One path serves as both id and name.
        this.id = path;
        this.name = path;
        return this;
    }

    PlaylistExpander setResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
                resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
    }

    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The arrays are stored by reference, not copied.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    PlaylistExpander setTracks(List<AudioItem> tracks) {
        // Clearing first makes each call replace earlier tracks, and copying the contents means
        // later changes to the caller's list have no effect.
        this.tracks.clear();
        this.tracks.addAll(tracks);
        return this;
    }

    PlaylistExpander setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    PlaylistExpander setPlaylistMode(PlaylistMode mode) {
        this.playlistMode = mode;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    /** The class name of the screen that owns the playlist. */
    PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Synchronized to pair with the block at the start of build, so a cancel made before build
     * starts makes it return null instead of being overwritten by RUNNING.
     */
    synchronized void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /**
     * The playlist: the copied tracks, then one track per array entry, an expandable entry giving
     * one track per feed item. Null when a feed cannot be read or the build was cancelled.
     */
    Playlist build() {
        // The check and the move to RUNNING share one lock, so no cancel can land between them.
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        // Working on a copy leaves the expander's own track list unchanged.
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        try {
            for (int i = 0; i < files.length; i++) {
                // Cancel is checked once per entry, so a feed download already under way runs to
                // its end first.
                if (state == TaskState.CANCELLED) {
                    return null;
                }
                // A name that is not a SourceType constant throws IllegalArgumentException, which
                // this method does not catch.
                SourceType type = SourceType.valueOf(types[i]);
                if (type.isExpandable()) {
                    expandFeed(files[i], items);
                } else {
                    // The index is the track's position in the final list, counting the copied
                    // tracks and earlier feed items; with 2 copied tracks and a feed that added 3,
                    // this entry gets index 5.
                    items.add(newItem(files[i], titles[i], descriptions[i], type, items.size()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // One unreadable feed drops the whole build, including tracks already gathered.
            state = TaskState.FAILED;
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
            return null;
        }
        // A cancel that arrived during the last entry still stops the playlist from being created.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        // The build time is stamped here and later saved with the playlist.
        Playlist playlist = new Playlist(id, name, source, owner, description, imageUrl, items,
                System.currentTimeMillis());
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        state = TaskState.FINISHED;
        return playlist;
    }

    private static AudioItem newItem(String uri, String title, String description, SourceType type, int index) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = uri;
        builder.title = title;
        builder.info = description;
        builder.sourceType = type;
        builder.index = index;
        return builder.build();
    }

    /** Adds one URI track per RSS item that has an enclosure. */
    private void expandFeed(String url, List<AudioItem> items) throws IOException, XmlPullParserException {
        // Both nulls are passed straight to the helper, so no extra request details are given.
        HttpURLConnection conn = HttpDownloadHelper.openConnection(url, null, null, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS);
        InputStream in = null;
        try {
            in = conn.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration.
            parser.setInput(in, null);
            String title = null;
            String description = "";
            String enclosure = null;
            // Title and description tags outside an item, such as the channel's own title, are
            // ignored while this is false.
            boolean inItem = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("item".equals(tag)) {
                        inItem = true;
                        // Resetting at each item start keeps one item's values from carrying over
                        // to the next.
                        title = null;
                        description = "";
                        enclosure = null;
                    } else if (inItem && "title".equals(tag)) {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag.
                        title = parser.nextText();
                    } else if (inItem && "description".equals(tag)) {
                        description = parser.nextText();
                    } else if (inItem && "enclosure".equals(tag)) {
                        // Null when the enclosure has no url attribute, and then the item is
                        // skipped.
                        enclosure = parser.getAttributeValue(null, "url");
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    inItem = false;
                    if (enclosure != null) {
                        // Only items with an enclosure URL become tracks, and a missing title
                        // becomes an empty string.
                        items.add(newItem(enclosure, title == null ? "" : title, description, SourceType.URI, items.size()));
                    }
                }
            }
        } finally {
            // The stream is closed and the connection dropped even when parsing throws.
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }
}
