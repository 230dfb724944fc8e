/*
 * Robolectric tests of AudioService, SetRingtoneService and SoundboardService. setUp starts a
 * local StationServer as proxy and makes every ShadowMediaPlayer source a playable one-second
 * track. It then builds a three-item playlist and hands it to an AudioService obtained from its
 * binder. Tests send action intents straight to onStartCommand, idle the main looper, then read
 * the latest STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED or ERROR broadcast. Covered are transport
 * controls, refused audio focus, repeat modes at track end, a stream's status-page title, an
 * unplayable source, making an asset the default ringtone, and the soundboard's play, pause and
 * stop. Track ends are simulated by advancing the main looper's clock rather than by waiting.
 */
package com.mivorio.dev497520.app454834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String PREFIX = "com.mivorio.dev497520.app454834.";
    private static final String FOLDER = "Radio90487/radio_playlist_454834_497520_90487";

    private StationServer server;
    private Application app;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() throws Exception {
        server = new StationServer(0).start().useAsHttpProxy();
        app = RuntimeEnvironment.getApplication();
        // Every data source is a playable one-second track.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric makes bindService return false for this component, so no cache-service
        // connection is made during these tests.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioCacheService.class));

        List<AudioItem> items = new ArrayList<AudioItem>();
        items.add(item("http://radio90487.test/stream", "Live", SourceType.STREAM));
        items.add(item("track01.mp3", "Jingle", SourceType.ASSET));
        items.add(item("http://radio90487.test/song.mp3", "Song", SourceType.URI));
        // List order fixes the indexes the tests use: 0 is the Live stream, 1 the Jingle asset, 2
        // the Song URI.
        playlist = new PlaylistExpander(FOLDER, "Radio90487").setTracks(items).build();

        // Bound the way the screens bind it.
        Intent start = new Intent(PREFIX + "audio.action.START", null, app, AudioService.class);
        // Player type 3 is passed here and is later expected back in STATE_CHANGED's PLAYER_TYPE
        // extra.
        start.putExtra(PREFIX + "extra.PLAYER_TYPE", 3);
        AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        // The instance is taken from the binder so the test can call onStartCommand and read
        // fields such as player directly.
        service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
        service.setPlaylist(playlist);
        service.syncPlaylist();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AudioItem item(String uri, String title, SourceType type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = uri;
        builder.title = title;
        builder.sourceType = type;
        return builder.build();
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, service.getClass());
        // A negative index leaves out TRACK_INDEX; the pause, next, previous and stop calls use
        // -1.
        if (trackIndex >= 0) {
            intent.putExtra(PREFIX + "extra.TRACK_INDEX", trackIndex);
        }
        service.onStartCommand(intent, 0, 1);
        // Idling after each command delivers posted work and broadcasts before the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent last(String broadcast) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // found is overwritten on each match, so the last broadcast wins; with none it stays
            // null and state() or nowPlaying() throw NullPointerException.
            if ((PREFIX + "broadcast." + broadcast).equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private String ringtoneResult() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Returns the first SetRingtoneService broadcast in send order, not the latest.
            if (intent.getAction().startsWith(PREFIX + "SetRingtoneService.")) {
                return intent.getAction();
            }
        }
        return null;
    }

    private String state() {
        return last("STATE_CHANGED").getStringExtra(PREFIX + "extra.STATE");
    }

    private String nowPlaying() {
        return last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(PREFIX + "extra.NOW_PLAYING_TEXT");
    }

    @Test
    public void controlsChangeStateAndTrack() {
        // Index 1 is Jingle; next then moves to 2 (Song), previous back to 1, and stop leaves
        // position -1.
        send(service.getPlayAction(), 1);
        assertEquals("Playing", state());
        assertEquals("Jingle", nowPlaying());
        assertEquals(3, last("STATE_CHANGED").getIntExtra(PREFIX + "extra.PLAYER_TYPE", 0));

        send(service.getPauseAction(), -1);
        assertEquals("Paused", state());

        send(service.getNextAction(), -1);
        assertEquals("Playing", state());
        assertEquals("Song", nowPlaying());
        assertEquals(2, playlist.getCurrentIndex());

        send(service.getPreviousAction(), -1);
        assertEquals("Jingle", nowPlaying());
        assertEquals(1, playlist.getCurrentIndex());

        send(service.getStopAction(), -1);
        assertEquals("Stopped", state());
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void deniedFocusWaitsPausedUntilFocusIsGained() {
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // With the focus request refused, play ends in Paused; calling the recorded focus listener
        // with AUDIOFOCUS_GAIN must then start the MediaPlayer.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        send(service.getPlayAction(), 2);
        assertEquals("Paused", state());

        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Playing", state());
        assertEquals(true, service.player.mediaPlayer.isPlaying());
    }

    @Test
    public void trackEndFollowsRepeatMode() {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 2);
        // 1100 ms is just past the one-second track length, so the track ends once; with ONE_TRACK
        // the index stays 2 and playback continues.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals("Playing", state());

        // Without repeat the last track's end stops playback; with ALL_TRACKS it wraps to the first.
        service.setRepeatMode(RepeatMode.OFF);
        // Song at index 2 is the last item, so with OFF its end leads to Stopped.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals("Stopped", state());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        // With ALL_TRACKS the end of index 2 wraps to index 0, the Live item.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("Live", service.getCurrentItem().getTitle());
    }

    @Test
    public void liveStreamShowsStatusPageTitle() throws Exception {
        // The server is given a title for this host. The loop then polls up to 200 times at 25 ms,
        // about five seconds, idling the looper until the now-playing text matches.
        server.setTitle("radio90487.test", "Artist - Song, Live");
        send(service.getPlayAction(), 0);
        assertEquals("Playing", state());
        for (int i = 0; i < 200 && !"Artist - Song, Live".equals(nowPlaying()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Artist - Song, Live", nowPlaying());
        assertEquals(false, service.isPaused());
        assertEquals(true, service.isStreaming());
    }

    @Test
    public void unplayableTrackBroadcastsError() {
        // A provider returning null makes every data source unplayable, so play ends Stopped and
        // ERROR carries unable_to_play formatted with "Song".
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        send(service.getPlayAction(), 2);
        assertEquals("Stopped", state());
        assertEquals(app.getString(R.string.unable_to_play, "Song"),
                last("ERROR").getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void setRingtoneServiceMakesAssetTheDefaultRingtone() throws Exception {
        Intent intent = new Intent(app, SetRingtoneService.class);
        // Item 1 is the Jingle asset; the playlist folder and ringtone type go with it.
        intent.putExtra(PREFIX + "SetRingtoneService.AUDIO_ITEM", playlist.getItem(1));
        intent.putExtra(PREFIX + "SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra(PREFIX + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The URI the insert is expected to produce is backed by an in-memory stream, so the bytes
        // written to it can be counted.
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.parse("content://media/external/audio/media/1"), stored);
        Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
        // Polls up to 200 rounds of 25 ms, about five seconds, for any SetRingtoneService
        // broadcast, without idling the looper.
        for (int i = 0; i < 200 && ringtoneResult() == null; i++) {
            Thread.sleep(25);
        }
        assertEquals(PREFIX + "SetRingtoneService.RINGTONE_SET", ringtoneResult());
        assertEquals("content://media/external/audio/media/1",
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString());
        assertEquals(true, stored.size() > 0);
        // The first insert must carry IS_RINGTONE set to true.
        assertEquals(Boolean.TRUE, shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
    }

    @Test
    public void soundboardServicePlaysUrlThenPausesAndStops() {
        String action = PREFIX + "soundboard.action.";
        Intent url = new Intent(action + "URL", Uri.parse("http://radio90488.test/song.mp3"), app, SoundboardService.class);
        // Resolving first makes sure the manifest maps this action and URI to SoundboardService.
        assertNotNull(app.getPackageManager().resolveService(url, 0));
        app.startService(url);
        // startService only queues intents in Robolectric. Each is taken back with
        // getNextStartedService and given to this one controller, so pause and stop (start ids 2
        // and 3) reach the same playing instance.
        ServiceController<SoundboardService> controller =
                Robolectric.buildService(SoundboardService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Playing", state());
        // The now-playing text is the data URI followed by " (playing)".
        assertEquals("http://radio90488.test/song.mp3 (playing)", nowPlaying());

        app.startService(new Intent(action + "PAUSE_IF_PLAYING", null, app, SoundboardService.class));
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals("Paused", state());

        app.startService(new Intent(action + "STOP", null, app, SoundboardService.class));
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertEquals("Stopped", state());
    }
}
