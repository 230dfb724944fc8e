package com.mivorio.dev497520.app454834;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP GET helpers for FileDownloader and PlaylistExpander.
 */
final class HttpDownloadHelper {
    private HttpDownloadHelper() {
    }

    /**
     * Opens a GET connection and checks its response code; anything but 200 throws. accept and
     * userAgent are sent only when not null.
     */
    static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectMs, int readMs)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectMs);
        conn.setReadTimeout(readMs);
        if (accept != null) {
            conn.setRequestProperty("Accept", accept);
        }
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return conn;
    }

    /** True when the response's content type (without parameters) is one of mimeTypes. */
    static boolean isUnacceptableContentType(HttpURLConnection conn, Collection<String> mimeTypes) {
        String type = conn.getContentType();
        if (type == null) {
            return false;
        }
        int semicolon = type.indexOf(';');
        if (semicolon != -1) {
            type = type.substring(0, semicolon);
        }
        return mimeTypes.contains(type.trim().toLowerCase());
    }

    /**
     * Copies the response body into file, reporting the bytes so far through the task's
     * FileDownloader. A cancel (task.cancelled) stops the copy and deletes the partial file.
     */
    static void downloadToFile(HttpURLConnection conn, File file, DownloadTask task) throws IOException {
        InputStream in = conn.getInputStream();
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            try {
                in.close();
            } finally {
                conn.disconnect();
            }
            throw e;
        }
        try {
            long total = conn.getContentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            int count;
            while (!task.cancelled && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                task.downloader.broadcastProgress(task.uri, done, total);
            }
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        if (task.cancelled) {
            file.delete();
        }
    }
}
