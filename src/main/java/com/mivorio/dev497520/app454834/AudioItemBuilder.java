/*
 * Mutable builder for AudioItem: callers set its package-visible fields directly, then build hands
 * the whole builder to AudioItem's constructor.
 */
package com.mivorio.dev497520.app454834;

public final class AudioItemBuilder {
    String url;
    String title;
    String streamTitle;
    String artist;
    SourceType sourceType;
    String album;
    String year;
    String imageUrl;
    String info;
    int index;

    /**
     * Every string starts out empty rather than null, the source type defaults to URI, and the
     * index is 0.
     */
    public AudioItemBuilder() {
        this.url = "";
        this.title = "";
        this.streamTitle = "";
        this.artist = "";
        this.sourceType = SourceType.URI;
        this.album = "";
        this.year = "";
        this.imageUrl = "";
        this.info = "";
        this.index = 0;
    }

    /**
     * Copies every field of an existing item so a caller can change one field, such as
     * streamTitle, and build a replacement. The source is read field by field, so a null source
     * throws NullPointerException.
     */
    public AudioItemBuilder(AudioItem from) {
        this.url = "";
        this.title = "";
        this.streamTitle = "";
        this.artist = "";
        this.sourceType = SourceType.URI;
        this.album = "";
        this.year = "";
        this.imageUrl = "";
        this.info = "";
        this.index = 0;
        this.url = from.url;
        this.title = from.title;
        this.streamTitle = from.streamTitle;
        this.artist = from.artist;
        this.sourceType = from.sourceType;
        this.album = from.album;
        this.year = from.year;
        this.imageUrl = from.imageUrl;
        this.info = from.info;
        this.index = from.index;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
