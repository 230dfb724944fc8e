package com.mivorio.dev497520.app454834;

/**
 * Tags read from an audio file; any of them is null when the file lacks it. empty() is the shared
 * "nothing read" value, compared by identity.
 */
public final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackInfo(TrackInfoBuilder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
        this.duration = builder.duration;
        this.genre = builder.genre;
    }

    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getYear() {
        return this.year;
    }
}
