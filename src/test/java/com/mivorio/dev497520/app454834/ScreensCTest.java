package com.mivorio.dev497520.app454834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stationserver.StationServer;

/** Issue 9: the station screens Radio90496 to Radio90499, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensCTest {
    private static final String PREFIX = "com.mivorio.dev497520.app454834.";
    private static final Class<?>[] SCREENS = {Radio90496.class, Radio90497.class, Radio90498.class, Radio90499.class};

    private StationServer server;
    private Application app;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        server = new StationServer(0).start().useAsHttpProxy();
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The device's tag reader sees the asset's ID3 tags (Robolectric has no native retriever).
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Station");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
                MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");

        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioCacheService.class));
        Intent start = new Intent(PREFIX + "audio.action.START", null, app, AudioService.class);
        AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        IBinder binder = created.onBind(start);
        service = (AudioService) ((ServiceBinder) binder).getService();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);
    }

    @After
    public void tearDown() {
        server.stop();
        DataSource.reset();
    }

    /** Runs the main looper and hands every started service its intent, as Android would. */
    private void pump() throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                return;
            }
            Class<?> type = Class.forName(next.getComponent().getClassName());
            if (type == AudioService.class) {
                service.onStartCommand(next, 0, 1);
            } else if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), next).create().handleIntent();
            }
        }
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            pump();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    private static String text(ListActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(ListActivity screen, int id) throws Exception {
        assertTrue(screen.findViewById(id).performClick());
        pump();
    }

    /** Opens the row's context menu as a long press does and picks the entry with that title. */
    private void contextItem(ListActivity screen, int position, int title) throws Exception {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ListView list = screen.getListView();
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, position, position));
        MenuItem chosen = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(screen.getString(title))) {
                chosen = menu.getItem(i);
            }
        }
        assertNotNull(chosen);
        screen.onContextItemSelected(chosen);
        pump();
    }

    private static Dialog trackInfoDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null ? dialog : null;
    }

    /** Closes the track info dialog with its OK button. */
    private void ok(ListActivity screen, Dialog dialog) throws Exception {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertFalse(dialog.isShowing());
        // Robolectric's showDialog prepares a managed dialog only when it creates it; dropping the
        // closed one lets the next showDialog(2) run onPrepareDialog, as Android does every time.
        screen.removeDialog(2);
    }

    @Test
    public void eachScreenPlaysItsStation() throws Exception {
        for (Class<?> type : SCREENS) {
            runScreen(type.asSubclass(ListActivity.class));
        }
    }

    private void runScreen(Class<? extends ListActivity> type) throws Exception {
        String number = type.getSimpleName().substring(5);
        ActivityController<? extends ListActivity> controller = Robolectric.buildActivity(type).setup();
        ListActivity screen = controller.get();
        pump();

        // The feed entry is expanded in place by the screen's own PlaylistManager.
        ListView list = screen.getListView();
        assertEquals(type.getSimpleName(), 6, list.getAdapter().getCount());
        assertEquals("Radio " + number + " live", rowTitle(list, 0));
        assertEquals("Station " + number + " jingle", rowTitle(list, 1));
        assertEquals("episode1", rowTitle(list, 3));

        // A row click plays that entry; title, buttons, seek bar and time follow the service.
        shadowOf(list).performItemClick(1);
        pump();
        assertTrue(service.isPlaying());
        assertEquals("Station " + number + " jingle", service.getCurrentItem().getTitle());
        assertEquals(service.getNowPlayingText(), text(screen, R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        assertEquals("0:02", text(screen, R.id.time_current));

        // Pause: the play button returns and the time blinks.
        click(screen, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        int first = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(first != time.getVisibility());
        click(screen, R.id.play);
        assertTrue(service.isPlaying());
        assertEquals(View.VISIBLE, time.getVisibility());

        click(screen, R.id.next);
        assertEquals("Live Song", service.getCurrentItem().getTitle());
        click(screen, R.id.prev);
        assertEquals("Station " + number + " jingle", service.getCurrentItem().getTitle());

        // The boxes cycle the modes with toasts; the menu items set them.
        click(screen, R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
        click(screen, R.id.indicator_shuffle_box);
        assertEquals(screen.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        int[] repeatToasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        for (int toast : repeatToasts) {
            click(screen, R.id.indicator_repeat_box);
            assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylist().getPlaylistMode());
        assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());

        // Stop (button and menu) and go to current.
        click(screen, R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        click(screen, R.id.play);
        assertTrue(service.isPlaying());
        // The screen finds its seek bar on the first stop; from then on it follows the position.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() > 0);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.stop));
        pump();
        assertEquals(PlaybackState.Stopped, service.getState());

        // Track info: the live stream's status values, then the asset's tags.
        contextItem(screen, 0, R.string.audio_context_menu_track_info);
        waitFor(() -> trackInfoDialog() != null);
        Dialog info = trackInfoDialog();
        assertTrue(text(info, R.id.title_text).startsWith("Radio " + number + " live"));
        assertTrue(text(info, R.id.shoutcast_text).contains(screen.getString(R.string.metadata_status_online)));
        assertTrue(text(info, R.id.shoutcast_text).contains(screen.getString(R.string.metadata_max_listeners, 32)));
        assertTrue(info.findViewById(R.id.artist_text).getVisibility() != View.VISIBLE);
        ok(screen, info);
        contextItem(screen, 1, R.string.audio_context_menu_track_info);
        waitFor(() -> trackInfoDialog() != null);
        Dialog tags = trackInfoDialog();
        assertEquals("The Station", text(tags, R.id.artist_text));
        assertEquals("2024", text(tags, R.id.year_text));
        assertEquals(View.GONE, tags.findViewById(R.id.shoutcast_text).getVisibility());
        ok(screen, tags);

        // Share sends the row's text.
        contextItem(screen, 2, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Live Song"));

        // Refresh expands the feed again.
        int feeds = server.getRequestCount("/feed.xml");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        pump();
        assertEquals(feeds + 1, server.getRequestCount("/feed.xml"));
        assertEquals(6, screen.getListView().getAdapter().getCount());

        // Left and opened again: the saved playlist is loaded, the feed is not fetched again.
        controller.pause().stop().destroy();
        pump();
        ListActivity again = Robolectric.buildActivity(type).setup().get();
        pump();
        assertEquals(6, again.getListView().getAdapter().getCount());
        assertEquals("episode1", rowTitle(again.getListView(), 3));
        assertEquals(feeds + 1, server.getRequestCount("/feed.xml"));
    }

    @Test
    public void unreadableStatusPageTakesTheErrorPath() throws Exception {
        // A proxy that answers every request with 404, so the status page cannot be read.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger requests = new AtomicInteger();
        broken.createContext("/", ex -> {
            requests.incrementAndGet();
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        broken.start();
        try {
            for (Class<?> type : SCREENS) {
                ListActivity screen = Robolectric.buildActivity(type.asSubclass(ListActivity.class)).setup().get();
                pump();
                click(screen, R.id.stop);
                System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
                int before = requests.get();
                contextItem(screen, 0, R.string.audio_context_menu_track_info);
                waitFor(() -> requests.get() == before + 1);
                Thread.sleep(50);
                pump();
                // The page is remembered as bad; the wait is cancelled, and asking again shows the
                // stream without status values and without another request.
                assertTrue(trackInfoDialog() == null);
                ShadowDialog.getLatestDialog().cancel();
                pump();
                contextItem(screen, 0, R.string.audio_context_menu_track_info);
                waitFor(() -> trackInfoDialog() != null);
                assertEquals(View.GONE, trackInfoDialog().findViewById(R.id.shoutcast_text).getVisibility());
                assertEquals(before + 1, requests.get());
                trackInfoDialog().cancel();
                System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            }
        } finally {
            broken.stop(0);
        }
    }
}
