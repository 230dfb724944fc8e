/*
 * Robolectric tests that run HtmlTask and MetadataTask and check what they report to their
 * listeners. HtmlTask is pointed either at the station server or at a plain local web server. The
 * station server is set as this JVM's HTTP proxy, so radioNNNNN.test hosts reach it. Each test
 * starts a task and then polls until a callback field is set, idling the main looper between
 * polls.
 */
package com.mivorio.dev497520.app454834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private StationServer server;
    private StreamInfo resolved;
    private String failedUrl;
    private int failedCode;
    private TrackInfo loaded;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port. useAsHttpProxy sets the JVM-wide http.proxyHost and
        // http.proxyPort properties, and stop() in @After clears them so later tests do not route
        // through a stopped server.
        server = new StationServer(0).start().useAsHttpProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private final PlaybackCallback callback = new PlaybackCallback() {
        @Override
        public void onResolved(StreamInfo info) {
            resolved = info;
        }

        @Override
        public void onError(String url, int errorCode) {
            failedUrl = url;
            failedCode = errorCode;
        }
    };

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times 25 ms, about 10 s, and returns quietly on timeout, so a stuck
        // task shows up as a failing assertion or a null dereference afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Robolectric runs work posted to the main looper only when the test idles it, so
            // without this the callbacks would never be delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void htmlTaskReadsTheStatusPage() throws Exception {
        server.setTitle("radio90491.test", "Artist - Song, Part 2");
        new HtmlTask(callback).execute("http://radio90491.test/stream");
        waitFor(() -> resolved != null);

        assertEquals("Artist - Song, Part 2", resolved.getSongTitle());
        // Status 1 and 32 listeners follow from the station server: status is 1 while it holds
        // audio files, and 32 is its default maxListeners. The bitrate is read from the first
        // frame of its first file.
        assertEquals(1, resolved.getStatus());
        assertEquals(32, resolved.getMaxListeners());
        assertEquals(128, resolved.getBitrate());
    }

    @Test
    public void htmlTaskReportsAPageItCannotRead() throws Exception {
        // A web server that is no SHOUTcast server: its /7.html is an ordinary page.
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> {
            byte[] body = "<html><body>Welcome</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        try {
            String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/stream";
            new HtmlTask(callback).execute(url);
            waitFor(() -> failedUrl != null);

            assertEquals(url, failedUrl);
            assertEquals(HtmlTask.ERROR_BAD_PAGE, failedCode);
        } finally {
            web.stop(0);
        }
    }

    @Test
    public void metadataTaskReportsToItsListener() throws Exception {
        MetadataTask task = new MetadataTask(info -> loaded = info);
        task.execute(RuntimeEnvironment.getApplication().getAssets()
                .openFd("Radio90487/radio_playlist_454834_497520_90487/track01.mp3"));
        waitFor(() -> loaded != null);

        assertNotNull(loaded);
    }
}
