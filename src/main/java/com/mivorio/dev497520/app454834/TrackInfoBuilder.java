/*
 * Collects six optional string fields through setters that each return the same builder, so calls
 * can be chained. build hands the builder itself to the TrackInfo constructor, which reads the
 * fields from it. Any field never set stays null.
 */
package com.mivorio.dev497520.app454834;

final class TrackInfoBuilder {
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;

    TrackInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    TrackInfoBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackInfoBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    TrackInfoBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    TrackInfoBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackInfoBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    TrackInfo build() {
        return new TrackInfo(this);
    }
}
