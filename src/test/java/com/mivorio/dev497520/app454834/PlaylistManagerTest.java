/*
 * Drives each station's playlist manager directly on the test thread. A test builds an intent with
 * a station-specific action name and extras, handle() creates a fresh manager instance and calls
 * its onHandleIntent by reflection, and the result is read from three places: the application's
 * recorded broadcasts, the manager's static current playlist, and the STATUS string in shared
 * preferences named after the station. The current playlist is static, so it carries over between
 * the separate instances that successive handle() calls create. A StationServer on a free port
 * acts as HTTP proxy for the duration of each test.
 */
package com.mivorio.dev497520.app454834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Package prefix shared by the action, broadcast and preference names below, which insert
     * "Radio" plus the station number after it.
     */
    private static final String P = "com.mivorio.dev497520.app454834.";
    /**
     * Prefix of every extra key, e.g. X + "FILENAME".
     */
    private static final String X = P + "PlaylistManager.extra.";

    private StationServer server;
    private Application app;

    @Before
    public void setUp() throws IOException {
        server = new StationServer(0).start().useAsHttpProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * One manager per station, 90487 to 90507 inclusive, 21 in all, in station order so that
     * manager() can index by offset.
     */
    private static final Class<?>[] MANAGERS = {
        Radio90487_PlaylistManager.class, Radio90488_PlaylistManager.class, Radio90489_PlaylistManager.class, Radio90490_PlaylistManager.class, Radio90491_PlaylistManager.class, Radio90492_PlaylistManager.class, Radio90493_PlaylistManager.class, Radio90494_PlaylistManager.class, Radio90495_PlaylistManager.class, Radio90496_PlaylistManager.class, Radio90497_PlaylistManager.class,
        Radio90498_PlaylistManager.class, Radio90499_PlaylistManager.class, Radio90500_PlaylistManager.class, Radio90501_PlaylistManager.class, Radio90502_PlaylistManager.class, Radio90503_PlaylistManager.class, Radio90504_PlaylistManager.class, Radio90505_PlaylistManager.class, Radio90506_PlaylistManager.class, Radio90507_PlaylistManager.class
    };

    /**
     * Maps a station number to its manager by offset, e.g. 90495 - 90487 = 8; a number outside
     * 90487..90507 throws ArrayIndexOutOfBoundsException.
     */
    private static Class<?> manager(int station) {
        return MANAGERS[station - 90487];
    }

    /**
     * Invokes a static one-argument method declared on c itself, not an inherited one; a null arg
     * is passed as a single null argument.
     */
    private static Object call(Class<?> c, String name, Class<?> type, Object arg) throws Exception {
        Method m = c.getDeclaredMethod(name, type);
        m.setAccessible(true);
        return m.invoke(null, arg);
    }

    /**
     * Reads the manager's static current playlist, the same one setCurrentPlaylist replaces.
     */
    private static Playlist current(int station) throws Exception {
        Method m = manager(station).getDeclaredMethod("getCurrentPlaylist");
        m.setAccessible(true);
        return (Playlist) m.invoke(null);
    }

    /**
     * Looks up the station's generated R.array id by name, e.g. Radio90495_track_files, since each
     * station has its own arrays.
     */
    private static int array(int station, String kind) throws Exception {
        return R.array.class.getField("Radio" + station + "_track_" + kind).getInt(null);
    }

    /** Runs one intent through a new instance of the station's manager, as its worker thread would. */
    private void handle(int station, Intent intent) throws Exception {
        // The service is created with the intent, but onHandleIntent is then called by hand so the
        // work finishes synchronously before the assertions; asSubclass fails fast if a manager is
        // not an IntentService.
        IntentService service = (IntentService) Robolectric.buildService(manager(station).asSubclass(IntentService.class), intent).create().get();
        Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, intent);
    }

    /**
     * Builds e.g. "<P>Radio90495.PlaylistManager.action.LOAD" with the file name under the
     * FILENAME extra.
     */
    private Intent action(int station, String action, String file) {
        return new Intent(P + "Radio" + station + ".PlaylistManager.action." + action).putExtra(X + "FILENAME", file);
    }

    /**
     * Fails with IndexOutOfBoundsException if nothing has been broadcast yet.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private PlaylistStatus status(int station) throws Exception {
        // A missing STATUS entry yields null, and Enum.valueOf then throws NullPointerException,
        // so the test fails if the manager never recorded a status.
        return PlaylistStatus.valueOf(app.getSharedPreferences(P + "Radio" + station + ".PlaylistManager", 0).getString("STATUS", null));
    }

    /** The EXPAND a screen's receiver sends after NOT_LOADED, then LOAD of the file it saved, for every station. */
    @Test
    public void everyManagerExpandsSavesAndLoadsItsPlaylist() throws Exception {
        for (int station = 90487; station <= 90507; station++) {
            String file = "Radio" + station + "_playlist.json";
            // A playlist with name, modes and owner but no tracks yet; EXPAND fills it from the
            // station's resource arrays.
            Playlist template = new PlaylistExpander(app).setName("Radio" + station + "/radio_playlist_454834_497520_" + station)
                    .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                    .setRepeatMode(RepeatMode.OFF).setOwner("Radio" + station).build();
            // EXPAND works on the manager's current playlist, so the template has to be installed
            // first.
            call(manager(station), "setCurrentPlaylist", Playlist.class, template);
            handle(station, action(station, "EXPAND", file)
                    .putExtra(X + "FILES_RES_ID", array(station, "files"))
                    .putExtra(X + "TITLES_RES_ID", array(station, "titles"))
                    .putExtra(X + "DESCRIPTIONS_RES_ID", array(station, "descriptions"))
                    .putExtra(X + "TRACK_TYPES_RES_ID", array(station, "types"))
                    .putExtra(X + "SAVE_AFTER_EXPANDING", true));

            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // SAVE_AFTER_EXPANDING makes PLAYLIST_SAVED the last broadcast, which puts
            // PLAYLIST_EXPANDED one place before it.
            Intent expanded = sent.get(sent.size() - 2);
            assertEquals(P + "Radio" + station + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED", expanded.getAction());
            assertEquals(template.getId(), expanded.getStringExtra(X + "PLAYLIST_ID"));
            assertEquals(P + "Radio" + station + ".PlaylistManager.broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
            Playlist playlist = current(station);
            // stream, asset, remote file, then the feed's three episodes
            assertEquals(6, playlist.size());
            assertEquals(SourceType.STREAM, playlist.getItem(0).getSource());
            // Index 3 is the first feed episode, after the stream, asset and remote file at 0 to
            // 2.
            assertEquals("http://radio" + station + ".test/episode1.mp3", playlist.getItem(3).getUri());
            assertTrue(new File(app.getFilesDir(), file).exists());

            // Clearing the static playlist forces LOAD to rebuild it from the saved file rather
            // than reuse the expanded one.
            call(manager(station), "setCurrentPlaylist", Playlist.class, null);
            handle(station, action(station, "LOAD", file));
            assertEquals(P + "Radio" + station + ".PlaylistManager.broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
            // With no MAX_AGE_MILLISECS extra, a file that has just been saved counts as FRESH.
            assertEquals(PlaylistStatus.FRESH, status(station));
            Playlist loaded = current(station);
            assertEquals(6, loaded.size());
            assertEquals(playlist.getItem(5).getTitle(), loaded.getItem(5).getTitle());
            assertTrue(loaded.isSamePlaylist(playlist));
        }
    }

    /**
     * Mode 0 is private to the app and replaces any existing file, so each write starts the file
     * over.
     */
    private void write(String file, String text) throws IOException {
        FileOutputStream out = app.openFileOutput(file, 0);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Checks both the NOT_LOADED action and the status name the broadcast carries.
     */
    private void assertNotLoaded(int station, PlaylistStatus expected) throws Exception {
        Intent sent = lastBroadcast();
        assertEquals(P + "Radio" + station + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", sent.getAction());
        assertEquals(expected.name(), sent.getStringExtra(X + "STATUS"));
    }

    /** Loading with no age limit and saving again (as the screen does after LOADED) keeps the build time. */
    @Test
    public void resavedOldPlaylistIsStale() throws Exception {
        String file = "Radio90495_playlist.json";
        // The timestamp is 90,000,000 ms (25 hours) old, with no items.
        write(file, "{\"timestamp\":" + (System.currentTimeMillis() - 90000000L)
                + ",\"id\":\"Radio90495/x\",\"name\":\"x\",\"source\":\"AUTOMATIC\",\"items\":[]}");
        // A max age of 0 accepts the file however old it is.
        handle(90495, action(90495, "LOAD", file).putExtra(X + "MAX_AGE_MILLISECS", 0L));
        assertEquals(P + "Radio90495.PlaylistManager.broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        // SAVE writes the loaded playlist back, and its 25-hour-old timestamp goes with it.
        handle(90495, action(90495, "SAVE", file));
        assertEquals(PlaylistStatus.SAVED, status(90495));
        // A 24-hour limit (86,400,000 ms) is below the 25-hour age, so the result is STALE rather
        // than LOADED.
        handle(90495, action(90495, "LOAD", file).putExtra(X + "MAX_AGE_MILLISECS", 86400000L));
        assertNotLoaded(90495, PlaylistStatus.STALE);
    }

    @Test
    public void missingPlaylistIsNotFound() throws Exception {
        // No file was written under this name, so LOAD finds nothing.
        handle(90501, action(90501, "LOAD", "Radio90501_playlist.json"));
        assertNotLoaded(90501, PlaylistStatus.NOT_FOUND);
        assertEquals(PlaylistStatus.NOT_FOUND, status(90501));
    }

    @Test
    public void corruptPlaylistIsNotLoaded() throws Exception {
        // Text that does not parse as JSON gives ERROR_LOADING, not NOT_FOUND.
        write("Radio90503_playlist.json", "not json");
        handle(90503, action(90503, "LOAD", "Radio90503_playlist.json"));
        assertNotLoaded(90503, PlaylistStatus.ERROR_LOADING);
    }

    @Test
    public void cancelStopsTheNextExpand() throws Exception {
        Intent expand = action(90499, "EXPAND", "Radio90499_playlist.json");
        // The CANCEL intent passes through startCommand, which the manager receives before the
        // EXPAND is handled below.
        IntentService service = (IntentService) Robolectric.buildService(Radio90499_PlaylistManager.class, expand).create()
                .withIntent(new Intent(P + "Radio90499.PlaylistManager.action.CANCEL")).startCommand(0, 1).get();
        // A current playlist has to exist so that the EXPAND gets as far as checking for the
        // cancel.
        Radio90499_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setName("Radio90499/p").build());
        Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, expand);
        // the cancel is the last report; no ERROR_EXPANDING follows it
        Intent cancelled = lastBroadcast();
        assertEquals(P + "Radio90499.PlaylistManager.broadcast.ERROR", cancelled.getAction());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), cancelled.getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status(90499));
    }

    @Test
    public void unreachableFeedIsAnExpandError() throws Exception {
        // With the proxy stopped, fetching the feed fails and the expansion cannot finish.
        server.stop();
        call(manager(90489), "setCurrentPlaylist", Playlist.class, new PlaylistExpander(app).setName("Radio90489/p").build());
        handle(90489, action(90489, "EXPAND", "Radio90489_playlist.json")
                .putExtra(X + "FILES_RES_ID", R.array.Radio90489_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Radio90489_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Radio90489_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Radio90489_track_types));
        Intent sent = lastBroadcast();
        assertEquals(P + "Radio90489.PlaylistManager.broadcast.ERROR", sent.getAction());
        assertEquals(PlaylistStatus.ERROR_EXPANDING.name(), sent.getStringExtra(X + "STATUS"));
        // The error names the playlist it was expanding.
        assertNotNull(sent.getStringExtra(X + "PLAYLIST_ID"));
    }
}
