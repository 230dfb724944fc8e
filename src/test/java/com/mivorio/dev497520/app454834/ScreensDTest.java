package com.mivorio.dev497520.app454834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stationserver.StationServer;

/**
 * Issue 10: the station screens Radio90500 to Radio90503, each started from its dashboard row,
 * against the stand-in station server (HTTP proxy on loopback) with Robolectric's
 * ShadowMediaPlayer as the audio device.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensDTest {

    private StationServer server;
    private final Map<String, Service> managers = new HashMap<>();
    private int startId;
    private Activity current;

    @Before
    public void setUp() throws IOException {
        System.setProperty("robolectric.bindRealServices", "true");
        server = new StationServer(0).start().useAsHttpProxy();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The asset's ID3 tags (the file's own "Station Jingle" tag), given to the shadow retriever.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_TITLE, "Station Jingle");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Jingle Artist");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void eachScreenListsPlaysAndShowsTrackInfo() throws Exception {
        for (Class<? extends Activity> screen : new Class[] {Radio90500.class, Radio90501.class, Radio90502.class, Radio90503.class}) {
            runScenario(screen);
        }
    }

    private void runScenario(Class<? extends Activity> screen) throws Exception {
        String station = "radio" + screen.getSimpleName().substring(5) + ".test";
        server.setTitle(station, "Artist - Song");
        ActivityController<? extends Activity> controller = startFromDashboard(screen);
        Activity activity = controller.get();
        current = activity;
        pump();

        // The list: stream, asset, remote file, and the feed expanded by the screen's own manager.
        ListView list = ((android.app.ListActivity) activity).getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(screen.getSimpleName(), 6, adapter.getCount());
        assertTrue(((AudioItem) adapter.getItem(3)).getUri().endsWith("/episode1.mp3"));
        int feedRequests = server.getRequestCount("/feed.xml");
        assertTrue(feedRequests > 0);
        AudioService service = boundAudioService();
        assertNotNull(service);

        // A row click plays that entry through AudioService; title, buttons, seek bar and time follow.
        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        pump();
        assertEquals(text(activity, R.id.track_title), PlaybackState.Playing, service.getState());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals(service.getNowPlayingText(), text(activity, R.id.track_title));
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        idle(Duration.ofMillis(2100));
        assertEquals("0:02", text(activity, R.id.time_current));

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

        // Shuffle and repeat boxes cycle the modes with their toasts; the menu items set them.
        Playlist playlist = service.getPlaylist();
        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        String[] repeatToasts = {activity.getString(R.string.repeating_current_song), activity.getString(R.string.repeating_all_songs),
                activity.getString(R.string.repeat_is_off)};
        RepeatMode[] repeatModes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(repeatToasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(repeatModes[i], service.getPlaylist().getRepeatMode());
        }
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
        shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylist().getPlaylistMode());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.repeat_mode_off));
        assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());

        // Track info: the live stream's status values, then the asset's tags.
        Dialog info = trackInfo(activity, list, 0);
        String shoutcast = text(info, R.id.shoutcast_text);
        assertTrue(shoutcast, shoutcast.contains(activity.getString(R.string.metadata_status_online)));
        assertTrue(shoutcast, shoutcast.contains(activity.getString(R.string.metadata_bitrate, 128)));
        assertTrue(text(info, R.id.title_text).endsWith("Artist - Song"));
        ((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        info = trackInfo(activity, list, 1);
        assertEquals("Jingle Artist", text(info, R.id.artist_text));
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
            contextItem(activity, list, 0, R.string.audio_context_menu_track_info);
            waitFor(() -> field(activity, lastHtmlField(activity)) != null);
            ShadowDialog.getLatestDialog().cancel();
            pump();
        } finally {
            broken.stop(0);
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        info = trackInfo(activity, list, 0);
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        assertEquals(((AudioItem) adapter.getItem(0)).getTitle(), text(info, R.id.title_text));
        info.cancel();
        pump();

        // Share starts ACTION_SEND with the track's text.
        contextItem(activity, list, 2, R.string.audio_context_menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.listening_to, ((AudioItem) adapter.getItem(2)).getTitle()) + " "
                + ((AudioItem) adapter.getItem(2)).getUri(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Refresh expands the feed again; stop stops; go-to-current answers with its toast.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        pump();
        assertTrue(server.getRequestCount("/feed.xml") > feedRequests);
        assertEquals(6, list.getAdapter().getCount());
        // The screens look the seek bar up on the first Stopped broadcast; from then on it follows.
        list.performItemClick(null, 0, 0);
        pump();
        assertEquals(PlaybackState.Playing, service.getState());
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
        feedRequests = server.getRequestCount("/feed.xml");
        ActivityController<? extends Activity> again = Robolectric.buildActivity(screen).setup();
        current = again.get();
        pump();
        assertEquals(6, ((android.app.ListActivity) again.get()).getListView().getAdapter().getCount());
        assertEquals(feedRequests, server.getRequestCount("/feed.xml"));
        again.pause().stop();
        pump();
        again.destroy();
    }

    private ActivityController<? extends Activity> startFromDashboard(Class<? extends Activity> screen) {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        int row = java.util.Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf(screen.getSimpleName());
        dashboard.getListView().performItemClick(null, row, row);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    /** Opens the row's context menu and picks the item with that title. */
    private void contextItem(Activity activity, ListView list, int position, int titleId) {
        RoboMenu menu = new RoboMenu(activity);
        ContextMenu contextMenu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ContextMenu.class},
                (proxy, method, args) -> {
                    try {
                        return RoboMenu.class.getMethod(method.getName(), method.getParameterTypes()).invoke(menu, args);
                    }
                    catch (NoSuchMethodException e) {
                        return method.getReturnType() == ContextMenu.class ? proxy : null;
                    }
                });
        activity.onCreateContextMenu(contextMenu, list, new AdapterView.AdapterContextMenuInfo(list, position, position));
        String title = activity.getString(titleId);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                activity.onContextItemSelected(item);
                pump();
                return;
            }
        }
        throw new AssertionError("no context item " + title);
    }

    private Dialog trackInfo(Activity activity, ListView list, int position) throws Exception {
        // Robolectric's showDialog prepares a dialog only when it creates it; Android prepares it on
        // every show, so the shown dialog is dropped first.
        activity.removeDialog(2);
        contextItem(activity, list, position, R.string.audio_context_menu_track_info);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.title_text) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String lastHtmlField(Activity activity) {
        for (String name : new String[] {"lastHtml", "mLastBad7Html", "lastBadHtml"}) {
            try {
                activity.getClass().getDeclaredField(name);
                return name;
            }
            catch (NoSuchFieldException e) {
                // next
            }
        }
        throw new AssertionError();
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

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
