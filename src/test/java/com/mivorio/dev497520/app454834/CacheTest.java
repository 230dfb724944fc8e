/*
 * Robolectric tests for AudioCacheService. Each test starts a local StationServer as HTTP proxy,
 * sends service action intents, then runs the IntentServices those commands started, synchronously
 * on the test thread, and checks the broadcasts and the service's cache map. send keeps one
 * ServiceController across calls so the map carries over between commands. runStartedServices must
 * follow every command because Robolectric only queues started services. The tests cover a first
 * download and its repeat, a rejected content type, delete, saving and reloading the map, and
 * loading from a file that does not exist.
 */
package com.mivorio.dev497520.app454834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private static final String P = "com.mivorio.dev497520.app454834.";
    private static final String SONG = "http://radio90487.test/song.mp3";

    private StationServer server;
    private Application app;
    private ServiceController<AudioCacheService> controller;

    @Before
    public void setUp() throws IOException {
        // A new server per test, stopped in tearDown, so request counts such as getRequestCount
        // start fresh in each test.
        server = new StationServer(0).start().useAsHttpProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts AudioCacheService with intent (one instance, as Android keeps), then runs the services it starts. */
    private void send(Intent intent) {
        if (controller == null) {
            // The first call creates the service and delivers the command. Later calls reuse that
            // instance so its in-memory map survives, which the ALREADY_IN_CACHE and DELETE checks
            // rely on.
            controller = Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, 1);
        } else {
            controller.withIntent(intent).startCommand(0, 1);
        }
        runStartedServices();
    }

    /** Runs each IntentService the code started, on this thread as its worker would, and delivers the broadcasts. */
    private void runStartedServices() {
        Intent started;
        // Loops until the queue is empty, so services started while an earlier one runs here are
        // picked up in the same call.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (name.equals(FileDownloader.class.getName())) {
                // onHandleIntent is called directly instead of on the IntentService worker thread,
                // so the work is done before the next line; intents for any other class are taken
                // off the queue without running.
                Robolectric.buildService(FileDownloader.class, started).create().get().onHandleIntent(started);
            } else if (name.equals(AudioCacheSaver.class.getName())) {
                Robolectric.buildService(AudioCacheSaver.class, started).create().get().onHandleIntent(started);
            } else if (name.equals(AudioCacheLoader.class.getName())) {
                Robolectric.buildService(AudioCacheLoader.class, started).create().get().onHandleIntent(started);
            }
            // Idling the main looper delivers broadcasts and posted callbacks from the service
            // just run before the next queued one starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent action(String action, String uri) {
        // The action is the package prefix plus AudioCache.action.NAME, so "DOWNLOAD" becomes
        // com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD; AUTOPLAY is always false
        // here.
        Intent intent = new Intent(P + "AudioCache.action." + action, null, RuntimeEnvironment.getApplication(), AudioCacheService.class);
        intent.putExtra(P + "extra.FROM_URI", uri);
        intent.putExtra(P + "extra.AUTOPLAY", false);
        return intent;
    }

    private static Intent fileAction(String action, String filename) {
        Intent intent = new Intent(P + "AudioCache.action." + action, null, RuntimeEnvironment.getApplication(), AudioCacheService.class);
        intent.putExtra(P + "extra.FILENAME", filename);
        return intent;
    }

    /** The last AudioCache broadcast with this action, or null. */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the newest entry, so after repeated commands the latest broadcast of that
        // action is returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((P + "AudioCache.broadcast." + action).equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void downloadFetchesIntoCacheOnceThenAnswersAlreadyInCache() {
        send(action("DOWNLOAD", SONG));

        Intent downloaded = lastBroadcast("DOWNLOADED");
        assertNotNull(downloaded);
        assertEquals(SONG, downloaded.getStringExtra(P + "extra.FROM_URI"));
        File file = new File(downloaded.getStringExtra(P + "extra.TO_PATH"));
        // The cached file must have the fixture's byte length under stubs/server/files, and its
        // parent directory must equal the service's last key.
        assertEquals(new File("stubs/server/files/song.mp3").length(), file.length());
        assertEquals(controller.get().getLastKey(), file.getParent());
        assertEquals(CacheState.DOWNLOADED, controller.get().getState(SONG));
        assertTrue(controller.get().getItem(SONG).isCached());

        // A second DOWNLOAD of the same URI must not reach the server again: the reply is
        // ALREADY_IN_CACHE with the same path and the request count stays at 1.
        send(action("DOWNLOAD", SONG));
        Intent already = lastBroadcast("ALREADY_IN_CACHE");
        assertNotNull(already);
        assertEquals(file.getPath(), already.getStringExtra(P + "extra.TO_PATH"));
        assertEquals(1, server.getRequestCount("/song.mp3"));
    }

    @Test
    public void htmlAnswerEndsInError() {
        String page = "http://radio90487.test/";
        // The site root comes back with a content type the downloader refuses. The error text
        // travels in extra.FILE, the state becomes ERROR, and no file is left at the path the
        // service computes.
        send(action("DOWNLOAD", page));

        Intent error = lastBroadcast("ERROR");
        assertNotNull(error);
        assertEquals("Unacceptable content-type.", error.getStringExtra(P + "extra.FILE"));
        assertNull(lastBroadcast("DOWNLOADED"));
        assertEquals(CacheState.ERROR, controller.get().getState(page));
        assertFalse(new File(controller.get().getPath(page)).exists());
    }

    @Test
    public void deleteRemovesTheFile() throws InterruptedException {
        send(action("DOWNLOAD", SONG));
        File file = new File(controller.get().getPath(SONG));
        assertTrue(file.exists());

        send(action("DELETE", SONG));
        // FileDeleteTask reports back through the main looper.
        for (int i = 0; i < 100 && lastBroadcast("DELETED") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent deleted = lastBroadcast("DELETED");
        assertNotNull(deleted);
        assertEquals(file.getPath(), deleted.getStringExtra(P + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(controller.get().getItem(SONG).isCached());
        // After deletion the entry stays in the map but is back to READY with isCached false.
        assertEquals(CacheState.READY, controller.get().getState(SONG));
    }

    @Test
    public void saveThenLoadBringsTheSameMapBack() {
        send(action("DOWNLOAD", SONG));
        send(fileAction("SAVE_CACHE", "Radio90487_cache.dat"));
        assertNotNull(lastBroadcast("SAVED"));
        // The stored text is read before the service is destroyed so the reloaded entry can be
        // compared with it.
        String path = controller.get().getText(SONG);

        // A new service instance starts with an empty map and loads the saved one.
        controller.destroy();
        // With the controller cleared, send builds a fresh service, so LOAD_CACHE is the only way
        // SONG can reappear.
        controller = null;
        send(fileAction("LOAD_CACHE", "Radio90487_cache.dat"));

        assertNotNull(lastBroadcast("LOADED"));
        assertEquals(CacheState.DOWNLOADED, controller.get().getState(SONG));
        assertTrue(controller.get().getItem(SONG).isCached());
        assertEquals(path, controller.get().getText(SONG));
    }

    @Test
    public void missingCacheFileLoadsAsEmptyMap() {
        send(action("DOWNLOAD", SONG));
        // No file was saved under this name, yet the result is LOADED with no ERROR, and the map
        // no longer holds SONG, so loading replaces the current map instead of merging into it.
        send(fileAction("LOAD_CACHE", "Radio90488_cache.dat"));

        assertNotNull(lastBroadcast("LOADED"));
        assertNull(lastBroadcast("ERROR"));
        assertFalse(controller.get().contains(SONG));
    }
}
