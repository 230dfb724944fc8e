package com.mivorio.dev497520.app454834;

/**
 * FileDownloader's current transfer; a cancel from the main thread sets cancelled, which
 * HttpDownloadHelper.downloadToFile checks while copying.
 */
final class DownloadTask {
    final FileDownloader downloader;
    final String uri;
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }
}
