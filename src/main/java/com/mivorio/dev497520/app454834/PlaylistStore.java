/*
 * Moves one playlist between memory and an app-private JSON file. load reads the whole file,
 * parses it and keeps the playlist and its timestamp. readPlaylist hands that playlist out, and
 * save writes the held playlist back. A state field goes from PENDING to RUNNING and then to
 * FINISHED or FAILED, and the boolean queries report it to the caller.
 */
package com.mivorio.dev497520.app454834;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a playlist as JSON in an app-private file (RadioNNNNN_playlist.json) with the time it was
 * built, so that saving it again does not make it fresh:
 * {"timestamp":ms,"id","name","source","owner","description","imageUrl",
 * "items":[{"uri","title","description","type","album","artist","year","imageUrl"}]}.
 */
final class PlaylistStore {
    /** A manager sets CANCELLED from the main thread; load checks it before parsing. */
    volatile TaskState state = TaskState.PENDING;
    /** When the loaded playlist was built, in ms since the epoch; set by load. */
    long timestamp;
    /**
     * Null until a successful load, unless the constructor supplied a playlist.
     */
    private Playlist playlist;

    PlaylistStore() {
    }

    PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. A missing file throws FileNotFoundException; an unreadable body sets FAILED
     * without throwing.
     */
    void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        InputStream in = context.openFileInput(filename);
        // Decoding the full buffer once as UTF-8 keeps multi-byte characters split across reads
        // intact.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        // A cancel during the read skips parsing, so the playlist and timestamp keep their earlier
        // values.
        if (state == TaskState.CANCELLED) {
            return;
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // The timestamp is set before the items are parsed, so a later parse failure leaves
            // the new timestamp next to the old playlist.
            timestamp = json.getLong("timestamp");
            playlist = toPlaylist(json);
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
        } catch (IllegalArgumentException e) {
            // an unknown SourceType name
            e.printStackTrace();
            state = TaskState.FAILED;
        }
    }

    /** The loaded playlist, or the one given to the constructor. */
    Playlist readPlaylist(Context context) {
        // The context is unused, and nothing is read here.
        return playlist;
    }

    void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        String text;
        try {
            // Building the JSON before opening the file means a serialization failure leaves the
            // existing file untouched.
            text = toJson(playlist).toString();
        } catch (JSONException e) {
            state = TaskState.FAILED;
            // Wrapping the JSONException gives callers one exception type to handle.
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any earlier contents of the file.
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        state = TaskState.FINISHED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", playlist.getBuildTime());
        json.put("id", playlist.getId());
        json.put("name", playlist.getName());
        // Enums are stored by name and read back with valueOf in toPlaylist.
        json.put("source", playlist.getSource().name());
        json.put("owner", playlist.getOwner());
        json.put("description", playlist.getDescription());
        json.put("imageUrl", playlist.getImageUrl());
        JSONArray items = new JSONArray();
        for (AudioItem item : playlist.getTracks()) {
            JSONObject entry = new JSONObject();
            entry.put("uri", item.getUri());
            entry.put("title", item.getTitle());
            entry.put("description", item.getDescription());
            entry.put("type", item.getSource().name());
            entry.put("album", item.getAlbum());
            entry.put("artist", item.getArtist());
            entry.put("year", item.getYear());
            entry.put("imageUrl", item.getImageUrl());
            items.put(entry);
        }
        json.put("items", items);
        return json;
    }

    private static Playlist toPlaylist(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("items");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            AudioItemBuilder builder = new AudioItemBuilder();
            // uri, title, description and type are required, and getString throws JSONException
            // when one is missing.
            builder.url = entry.getString("uri");
            builder.title = entry.getString("title");
            builder.info = entry.getString("description");
            builder.sourceType = SourceType.valueOf(entry.getString("type"));
            // The optional fields come back as empty strings when absent.
            builder.album = entry.optString("album");
            builder.artist = entry.optString("artist");
            builder.year = entry.optString("year");
            builder.imageUrl = entry.optString("imageUrl");
            // Indexes are rebuilt from array order, not read from the file.
            builder.index = i;
            items.add(builder.build());
        }
        // A missing owner restores as null, while a missing description or image URL becomes an
        // empty string.
        return new Playlist(json.getString("id"), json.getString("name"),
                PlaylistSource.valueOf(json.getString("source")), json.optString("owner", null),
                json.optString("description"), json.optString("imageUrl"), items, json.getLong("timestamp"));
    }
}
