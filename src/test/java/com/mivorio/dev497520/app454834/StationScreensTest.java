package com.mivorio.dev497520.app454834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stationserver.StationServer;

/**
 * The station screens Radio90487 to Radio90507: one scenario, run over each screen started from
 * its dashboard row, against the stand-in station server (HTTP proxy on
 * loopback, a fresh one per screen) with Robolectric's ShadowMediaPlayer as the audio device.
 */
@RunWith(RobolectricTestRunner.class)
public class StationScreensTest {

    /** Where the screens keep the status page they could not read; each screen has one of these. */
    private static final String[] BAD_PAGE_FIELDS = {"lastHtml", "lastBad7Html", "lastBadHtml", "lastErrorUrl",
            "lastMetadataHtml", "mLastBad7Html", "lastInfoHtml", "lastBadRadio90504Html"};

    private StationServer server;
    private final Map<String, Service> managers = new HashMap<>();
    private int startId;
    private ListActivity current;

    @Before
    public void setUp() {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The asset's ID3 tags, given to the shadow retriever (Robolectric has no native one).
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_TITLE, "Station Jingle");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Jingle Artist");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void screens90487To90490() throws Exception {
        runScenario(Radio90487.class, Radio90488.class, Radio90489.class, Radio90490.class);
    }

    @Test
    public void screens90491To90495() throws Exception {
        runScenario(Radio90491.class, Radio90492.class, Radio90493.class, Radio90494.class, Radio90495.class);
    }

    @Test
    public void screens90496To90499() throws Exception {
        runScenario(Radio90496.class, Radio90497.class, Radio90498.class, Radio90499.class);
    }

    @Test
    public void screens90500To90503() throws Exception {
        runScenario(Radio90500.class, Radio90501.class, Radio90502.class, Radio90503.class);
    }

    @Test
    public void screens90504To90507() throws Exception {
        runScenario(Radio90504.class, Radio90505.class, Radio90506.class, Radio90507.class);
    }

    @Test
    public void recreatedDuringAssetTrackInfoStillShowsIt() throws Exception {
        server = new StationServer(0).start().useAsHttpProxy();
        try {
            ActivityController<? extends ListActivity> controller = startFromDashboard(Radio90488.class);
            current = controller.get();
            pump();
            // Rotated while the asset's lookup runs: Android shows the progress dialog (3) again
            // before the manager has brought the playlist back. Robolectric keeps no managed
            // dialogs across recreate, so the test shows it as Android would.
            current.onContextItemSelected(contextMenu(current, 1, R.string.audio_context_menu_track_info));
            controller.recreate();
            current = controller.get();
            current.showDialog(3);
            waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d.isShowing() && d.findViewById(R.id.title_text) != null;
            });
            controller.pause().stop().destroy();
        }
        finally {
            server.stop();
        }
    }

    @Test
    public void reopenedWhilePausedKeepsTheTimeBlinking() throws Exception {
        server = new StationServer(0).start().useAsHttpProxy();
        try {
            ActivityController<? extends ListActivity> controller = startFromDashboard(Radio90507.class);
            current = controller.get();
            pump();
            ListView list = current.getListView();
            list.performItemClick(null, 1, 1);
            pump();
            current.findViewById(R.id.pause).performClick();
            pump();
            // The service was started, so it outlives the screen; a binding of the test's own
            // keeps it, as pump hands the start to the bound service.
            ServiceConnection keep = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            RuntimeEnvironment.getApplication().bindService(new Intent(current, AudioService.class), keep, Context.BIND_AUTO_CREATE);
            // Robolectric lists the bind's intent as a start as well; it is no start of the app's.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            controller.pause().stop().destroy();
            pump();
            // Reopened, the screen loads its saved playlist while the service stays paused on it.
            ActivityController<? extends ListActivity> again = Robolectric.buildActivity(Radio90507.class).setup();
            current = again.get();
            pump();
            assertEquals(PlaybackState.Paused, boundAudioService().getState());
            View time = current.findViewById(R.id.time_current);
            int before = time.getVisibility();
            idle(Duration.ofMillis(500));
            assertTrue(before != time.getVisibility());
            again.pause().stop().destroy();
            RuntimeEnvironment.getApplication().unbindService(keep);
        }
        finally {
            server.stop();
        }
    }

    private void runScenario(Class<?>... screens) throws Exception {
        for (Class<?> screen : screens) {
            server = new StationServer(0).start().useAsHttpProxy();
            try {
                runScenario(screen.asSubclass(ListActivity.class));
            }
            finally {
                server.stop();
            }
        }
    }

    private void runScenario(Class<? extends ListActivity> screen) throws Exception {
        String number = screen.getSimpleName().substring(5);
        server.setTitle("radio" + number + ".test", "Artist - Song");
        ActivityController<? extends ListActivity> controller = startFromDashboard(screen);
        ListActivity activity = controller.get();
        current = activity;
        pump();

        // The list: stream, asset, remote file, and the feed expanded by the screen's own manager.
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(screen.getSimpleName(), 6, adapter.getCount());
        assertEquals("Radio " + number + " live", rowTitle(list, 0));
        assertEquals("Station " + number + " jingle", rowTitle(list, 1));
        assertEquals("episode1", rowTitle(list, 3));
        int feedRequests = server.getRequestCount("/feed.xml");
        AudioService service = boundAudioService();

        // A row click plays that entry through AudioService; title, buttons, seek bar and time follow.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        pump();
        assertEquals(ShadowToast.getTextOfLatestToast(), PlaybackState.Playing, service.getState());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        // The now-playing text becomes the asset's own title tag, read by the service in the background.
        waitFor(() -> "Station Jingle".equals(service.getNowPlayingText()));
        assertEquals("Station Jingle", text(activity.findViewById(R.id.track_title)));
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        idle(Duration.ofMillis(2100));
        assertEquals("0:02", text(activity.findViewById(R.id.time_current)));

        // Pause: the time blinks; play resumes; next, previous and stop act on the service.
        activity.findViewById(R.id.pause).performClick();
        pump();
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        View time = activity.findViewById(R.id.time_current);
        int before = time.getVisibility();
        idle(Duration.ofMillis(500));
        assertTrue(before != time.getVisibility());
        activity.findViewById(R.id.play).performClick();
        pump();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(View.VISIBLE, time.getVisibility());
        activity.findViewById(R.id.next).performClick();
        pump();
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        activity.findViewById(R.id.prev).performClick();
        pump();
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        activity.findViewById(R.id.stop).performClick();
        pump();
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("0:00", text(time));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());

        // Shuffle and repeat boxes cycle the modes with their toasts; the menu items set them.
        Playlist playlist = service.getPlaylist();
        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        int[] repeatToasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        RepeatMode[] repeatModes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(activity.getString(repeatToasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(repeatModes[i], playlist.getRepeatMode());
        }
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, playlist.getPlaylistMode());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.repeat_mode_off));
        assertEquals(RepeatMode.OFF, playlist.getRepeatMode());

        // Track info: the live stream's status values, then the asset's tags.
        Dialog info = trackInfo(activity, 0);
        String shoutcast = text(info.findViewById(R.id.shoutcast_text));
        assertTrue(shoutcast, shoutcast.contains(activity.getString(R.string.metadata_status_online)));
        assertTrue(shoutcast, shoutcast.contains(activity.getString(R.string.metadata_bitrate, 128)));
        assertTrue(text(info.findViewById(R.id.title_text)).endsWith("Artist - Song"));
        assertTrue(info.findViewById(R.id.artist_text).getVisibility() != View.VISIBLE);
        ((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        info = trackInfo(activity, 1);
        assertEquals("Jingle Artist", text(info.findViewById(R.id.artist_text)));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        info.cancel();
        pump();

        // A status page the screen cannot read: the URL is marked bad, and the next request shows
        // only the item's own title and description.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        broken.start();
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        try {
            contextItem(activity, 0, R.string.audio_context_menu_track_info);
            Field badPage = oneOf(screen, BAD_PAGE_FIELDS);
            waitFor(() -> badPage.get(activity) != null);
            ShadowDialog.getLatestDialog().cancel();
            pump();
        }
        finally {
            broken.stop(0);
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        info = trackInfo(activity, 0);
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(((AudioItem) adapter.getItem(0)).getTitle(), text(info.findViewById(R.id.title_text)));
        info.cancel();
        pump();

        // Share starts ACTION_SEND with the track's text.
        contextItem(activity, 2, R.string.audio_context_menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        AudioItem shared = (AudioItem) adapter.getItem(2);
        assertEquals(activity.getString(R.string.listening_to, shared.getTitle()) + " " + shared.getUri(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Refresh expands the feed again; stop stops; go-to-current answers with its toast.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        pump();
        assertEquals(feedRequests + 1, server.getRequestCount("/feed.xml"));
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        pump();
        assertEquals(PlaybackState.Playing, service.getState());
        // The screens look the seek bar up on the first stop; from then on it follows too.
        idle(Duration.ofMillis(1100));
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() > 0);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.stop));
        pump();
        assertEquals(PlaybackState.Stopped, service.getState());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        // Left and reopened, the screen gets its saved playlist back from its manager.
        controller.pause().stop();
        pump();
        controller.destroy();
        ActivityController<? extends ListActivity> again = Robolectric.buildActivity(screen).setup();
        current = again.get();
        pump();
        assertEquals(6, again.get().getListView().getAdapter().getCount());
        assertEquals(feedRequests + 1, server.getRequestCount("/feed.xml"));
        again.pause().stop();
        pump();
        again.destroy();
        pump();
    }

    private ActivityController<? extends ListActivity> startFromDashboard(Class<? extends ListActivity> screen) {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        int row = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf(screen.getSimpleName());
        dashboard.getListView().performItemClick(null, row, row);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    private static String rowTitle(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1));
    }

    /** Opens the row's context menu as a long press does and picks the item with that title. */
    private void contextItem(ListActivity activity, int position, int titleId) {
        activity.onContextItemSelected(contextMenu(activity, position, titleId));
        pump();
    }

    /** The row's context menu item with that title, as a long press shows it. */
    private static MenuItem contextMenu(ListActivity activity, int position, int titleId) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        MenuItem chosen = null;
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(titleId).contentEquals(menu.getItem(i).getTitle())) {
                chosen = menu.getItem(i);
            }
        }
        assertNotNull(activity.getString(titleId), chosen);
        return chosen;
    }

    private Dialog trackInfo(ListActivity activity, int position) throws Exception {
        // Robolectric's showDialog runs onPrepareDialog only when it creates the dialog, so the
        // managed track info dialogs are dropped first, as a configuration change would.
        activity.removeDialog(2);
        activity.removeDialog(3);
        contextItem(activity, position, R.string.audio_context_menu_track_info);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d.isShowing() && d.findViewById(R.id.title_text) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static Field oneOf(Class<?> type, String... names) {
        for (String name : names) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e) {
                // next
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Runs what the app started: the services' start intents, background tasks and the main looper. */
    private void pump() {
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Intent intent = app.getNextStartedService();
            if (intent == null) {
                if (round > 20) {
                    return;
                }
                sleep();
                continue;
            }
            String name = intent.getComponent().getClassName();
            try {
                if (name.equals(AudioService.class.getName())) {
                    boundAudioService().onStartCommand(intent, 0, ++startId);
                }
                else if (name.endsWith("_PlaylistManager")) {
                    Service manager = managers.get(name);
                    if (manager == null) {
                        manager = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
                        managers.put(name, manager);
                    }
                    Method handle = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(manager, intent);
                }
            }
            catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The service the current screen is bound to (the screens name their field differently). */
    private AudioService boundAudioService() throws ReflectiveOperationException {
        for (Field f : current.getClass().getDeclaredFields()) {
            if (f.getType() == AudioService.class) {
                f.setAccessible(true);
                return (AudioService) f.get(current);
            }
        }
        throw new AssertionError();
    }

    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        pump();
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            pump();
        }
        assertTrue(condition.holds());
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
