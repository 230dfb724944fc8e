/*
 * One HTTP request runs on a background thread, and its result is delivered to the handler on the
 * UI thread. The request asks for in-band metadata, takes the name and metadata interval from the
 * headers, skips one interval of audio, reads one metadata block and matches the title in it.
 * onCancelled drops the handler, so a cancelled task never calls back.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The service's fallback title lookup: asks the stream itself for in-band (ICY) metadata and
 * reports the first StreamTitle and the station's icy-name, either of them null when missing.
 */
final class StreamTitleTask extends AsyncTask<String, Void, String[]> implements CancellableTask {
    /**
     * The lazy group stops at the first "';", so "StreamTitle='A - B';StreamUrl='';" yields "A -
     * B".
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private StreamFailureHandler handler;

    StreamTitleTask(StreamFailureHandler handler) {
        this.handler = handler;
    }

    @Override
    protected String[] doInBackground(String... params) {
        String title = null;
        String name = null;
        HttpURLConnection connection = null;
        try {
            // Only the first parameter, the stream URL, is used.
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Reading a header connects, so the 15-second timeouts must be set before this line.
            name = connection.getHeaderField("icy-name");
            String metaInt = connection.getHeaderField("icy-metaint");
            // A missing header gives 0, so no body is read and the title stays null. A non-numeric
            // value is caught below, with the name already kept.
            int interval = metaInt != null ? Integer.parseInt(metaInt.trim()) : 0;
            if (interval > 0) {
                InputStream in = connection.getInputStream();
                // The metadata block follows every interval bytes of audio; its first byte is its
                // length in 16-byte units.
                long skipped = 0;
                while (skipped < interval) {
                    long n = in.skip(interval - skipped);
                    // skip may return 0 without being at the end, so one read() tells a stall from
                    // end of stream and stops the loop at the end.
                    if (n <= 0) {
                        if (in.read() < 0) break;
                        n = 1;
                    }
                    skipped += n;
                }
                // A length byte of 2 gives 32 bytes. At end of stream read() returns -1, giving
                // -16, which Math.max turns into an empty block.
                int length = in.read() * 16;
                byte[] block = new byte[Math.max(length, 0)];
                int read = 0;
                // Short reads are repeated until the block is full or the stream ends. A partial
                // block is still decoded up to the bytes read.
                while (read < block.length) {
                    int n = in.read(block, read, block.length - read);
                    if (n < 0) break;
                    read += n;
                }
                Matcher m = STREAM_TITLE.matcher(new String(block, 0, read, "UTF-8"));
                if (m.find()) {
                    title = m.group(1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Always a two-element array. Values found before a failure are kept and the rest stay
        // null.
        return new String[] { title, name };
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (isCancelled() || this.handler == null) return;

        this.handler.onUrlFailed(result[0], result[1]);
    }

    @Override
    protected void onCancelled() {
        this.handler = null;
    }
}
