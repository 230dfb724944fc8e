/*
 * Exercises Playlist on a fixed three-track list (stream, asset, remote file) built through
 * PlaylistExpander, covering how next and previous move the current index under each repeat and
 * playlist mode, plus the rows PlaylistAdapter draws. Each test starts again from the sequential,
 * repeat-off list that setUp builds.
 */
package com.mivorio.dev497520.app454834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private Activity activity;
    private Playlist playlist;

    /** Radio90493's playlist as its screen builds it, without the feed entry: stream, asset, remote file. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        playlist = new PlaylistExpander(activity).setName("Radio90493/radio_playlist_454834_497520_90493")
                .addTracks(new String[] {"http://radio90493.test/stream", "track01.mp3", "http://radio90493.test/song.mp3"},
                        new String[] {"Live", "Jingle", "Song"}, new String[] {"a", "b", "c"},
                        new String[] {"STREAM", "ASSET", "URI"})
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.OFF).setOwner("com.mivorio.dev497520.app454834.Radio90493").build();
    }

    @Test
    public void stationWithFeedIsExpandable() {
        // Radio90493's resource arrays include a feed entry, and that is what makes the playlist
        // expandable.
        assertTrue(Playlist.isExpandable(activity, R.array.Radio90493_track_types, R.array.Radio90493_track_files));
    }

    @Test
    public void sequentialNextAndPreviousFollowRepeatMode() {
        // Index 2 is the last track: with repeat off, an automatic next moves past the end to -1,
        // meaning no current track.
        playlist.setCurrentIndex(2);
        playlist.next(AdvanceMode.AUTOMATIC);
        assertEquals(-1, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(2);
        // With ALL_TRACKS the index wraps forward from 2 to 0, and previous wraps back from 0 to
        // 2.
        playlist.next(AdvanceMode.MANUAL);
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps an automatic advance on track 2, but previous still moves to 1.
        playlist.next(AdvanceMode.AUTOMATIC);
        assertEquals(2, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceBeforeRepeating() {
        playlist.setCurrentIndex(1);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        Set<Integer> seen = new HashSet<Integer>();
        // Three automatic steps over three tracks must visit each index once and end back on the
        // start, index 1.
        for (int i = 0; i < 3; i++) {
            seen.add(playlist.getCurrentIndex());
            playlist.next(AdvanceMode.AUTOMATIC);
        }
        assertEquals(3, seen.size());
        assertEquals(1, playlist.getCurrentIndex());
        playlist.next(AdvanceMode.MANUAL);
        int second = playlist.getCurrentIndex();
        // Two steps back and two steps forward return to the same track, so the shuffled order is
        // kept rather than drawn again.
        playlist.previous();
        playlist.previous();
        playlist.next(AdvanceMode.MANUAL);
        playlist.next(AdvanceMode.MANUAL);
        assertEquals(second, playlist.getCurrentIndex());
    }

    @Test
    public void adapterShowsTitlesInTheStationRow() {
        PlaylistAdapter adapter = new PlaylistAdapter(activity, playlist, R.layout.audio_list_row_radio90493);
        assertEquals(3, adapter.getCount());
        assertSame(playlist.getItem(1), adapter.getItem(1));
        // Row 2 is the remote "Song" item; its title goes in text1 and its description "c" in
        // text2 of the station's row layout.
        View row = adapter.getView(2, null, new FrameLayout(activity));
        assertEquals("Song", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("c", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }
}
