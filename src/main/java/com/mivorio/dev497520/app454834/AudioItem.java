package com.mivorio.dev497520.app454834;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One immutable track of a playlist: an entry of a station's four arrays, or an episode that
 * expansion found. Built by AudioItemBuilder; AudioItemCreator rebuilds it from a Parcel.
 */
final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String url;
    final String title;
    final String streamTitle;
    final String artist;
    final SourceType sourceType;
    final String album;
    final String year;
    final String imageUrl;
    final String info;
    final int index;

    AudioItem(AudioItemBuilder builder, byte unused) {
        this.url = builder.url;
        this.title = builder.title;
        this.streamTitle = builder.streamTitle;
        this.artist = builder.artist;
        this.sourceType = builder.sourceType;
        this.album = builder.album;
        this.year = builder.year;
        this.imageUrl = builder.imageUrl;
        this.info = builder.info;
        this.index = builder.index;
    }

    AudioItem(Parcel in, byte unused) {
        this.url = in.readString();
        this.title = in.readString();
        this.streamTitle = in.readString();
        this.artist = in.readString();
        this.sourceType = SourceType.valueOf(in.readString());
        this.album = in.readString();
        this.year = in.readString();
        this.imageUrl = in.readString();
        this.info = in.readString();
        this.index = in.readInt();
    }

    /** The shared "no item" value; it matches no real item. */
    static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe: two nulls are the same, a null and an item are not. */
    static boolean isSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.matches(b);
    }

    boolean matches(AudioItem other) {
        return other != null && url.equals(other.url) && title.equals(other.title);
    }

    /** The entry of the track_files array: a URL, or a file name in the asset folder. */
    String getUri() {
        return url;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return info;
    }

    String getAlbum() {
        return album;
    }

    String getArtist() {
        return artist;
    }

    String getYear() {
        return year;
    }

    String getImageUrl() {
        return imageUrl;
    }

    /** What a live stream reports as now playing; empty until the service learns it. */
    String getStreamTitle() {
        return streamTitle;
    }

    SourceType getSource() {
        return sourceType;
    }

    boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    /** Only a remote file may be downloaded into the cache. */
    boolean isCacheable() {
        return sourceType == SourceType.URI;
    }

    /** An asset's file name means nothing to whoever gets the shared text. */
    boolean includeUriInShare() {
        return sourceType != SourceType.ASSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(title);
        out.writeString(streamTitle);
        out.writeString(artist);
        out.writeString(sourceType.name());
        out.writeString(album);
        out.writeString(year);
        out.writeString(imageUrl);
        out.writeString(info);
        out.writeInt(index);
    }
}
