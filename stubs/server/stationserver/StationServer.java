/*
 * Stand-in for the stations' web server (GUIDE decision 9). The app's station data names each
 * station as http://radioNNNNN.test/...; this server answers for every such host when it is the
 * HTTP proxy (tests: useAsHttpProxy(); a device or emulator: its HTTP proxy setting), or directly.
 * It serves, per station (the request's Host):
 *   /stream          the live stream: the audio files it holds, one after another, endlessly (audio/mpeg)
 *   /7.html          the SHOUTcast v1 status page:
 *                    currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle
 *   /admin.cgi?mode=updinfo&song=TITLE   sets the now-playing title, as on a SHOUTcast server
 *   /feed.xml        an RSS 2.0 feed with one item per audio file it holds
 *   /NAME            an audio file it holds
 *   /                an HTML index of the files (text/html)
 * All answers are computed from the files in its directory and its own state.
 */
package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StationServer {

    private static final int[] MPEG1_LAYER3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dir;
    private final Map<String, Station> stations = new HashMap<String, Station>();
    private final Map<String, Integer> requests = new HashMap<String, Integer>();
    private int maxListeners = 32;
    private boolean proxySet;

    /** State of one station (one Host). */
    private static class Station {
        String told;
        String playing = "";
        int current;
        int peak;
        final Set<String> unique = new HashSet<String>();
    }

    /** Binds to the loopback address on port (0 = any free port), serving the files in dir. */
    public StationServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Serves stubs/server/files, relative to the working directory (the project). */
    public StationServer(int port) throws IOException {
        this(port, new File("stubs/server/files"));
    }

    public StationServer start() {
        server.start();
        return this;
    }

    /** Makes this JVM's HTTP requests go through this server; stop() undoes it. */
    public StationServer useAsHttpProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        proxySet = true;
        return this;
    }

    public void stop() {
        if (proxySet) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Tells station (a host name, e.g. radio90487.test) its now-playing title; otherwise /7.html shows the file streamed last. */
    public synchronized void setTitle(String station, String title) {
        station(station).told = title;
    }

    public synchronized void setMaxListeners(int max) {
        maxListeners = max;
    }

    /** How many requests asked for path (e.g. "/episode1.mp3"), on any host. */
    public synchronized int getRequestCount(String path) {
        Integer n = requests.get(path);
        return n == null ? 0 : n;
    }

    private Station station(String host) {
        Station s = stations.get(host);
        if (s == null) {
            s = new Station();
            stations.put(host, s);
        }
        return s;
    }

    private List<File> audioFiles() {
        List<File> files = new ArrayList<File>();
        File[] all = dir.listFiles();
        if (all != null) {
            Arrays.sort(all);
            for (File f : all) {
                if (f.isFile() && !contentType(f.getName()).equals("application/octet-stream")) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".ogg")) return "audio/ogg";
        return "application/octet-stream";
    }

    private static String baseName(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }

    /** The bitrate (kbit/s) of the first MPEG-1 layer III frame after any ID3v2 tag, else 0. */
    private static int bitrate(byte[] data) {
        int i = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            i = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        if (i + 2 < data.length && (data[i] & 0xff) == 0xff && (data[i + 1] & 0xfe) == 0xfa) {
            return MPEG1_LAYER3_KBPS[(data[i + 2] & 0xff) >> 4];
        }
        return 0;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = ex.getLocalAddress().getAddress().getHostAddress() + ":" + getPort();
        }
        String stationName = host.replaceFirst(":\\d+$", "").toLowerCase();
        synchronized (this) {
            requests.put(path, getRequestCount(path) + 1);
        }
        try {
            if (path.equals("/stream")) {
                stream(ex, stationName);
            } else if (path.equals("/7.html")) {
                status(ex, stationName);
            } else if (path.equals("/admin.cgi")) {
                admin(ex, stationName);
            } else if (path.equals("/feed.xml")) {
                feed(ex, host);
            } else if (path.equals("/")) {
                index(ex, host);
            } else {
                File f = new File(dir, path.substring(1));
                if (path.indexOf('/', 1) < 0 && audioFiles().contains(f)) {
                    send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private void stream(HttpExchange ex, String stationName) throws IOException {
        List<File> files = audioFiles();
        Station s;
        synchronized (this) {
            s = station(stationName);
            if (files.isEmpty() || s.current >= maxListeners) {
                send(ex, 503, "text/plain", "Server full or no source".getBytes(StandardCharsets.UTF_8));
                return;
            }
            s.current++;
            s.peak = Math.max(s.peak, s.current);
            s.unique.add(ex.getRemoteAddress().getAddress().getHostAddress());
        }
        try {
            byte[] first = Files.readAllBytes(files.get(0).toPath());
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.getResponseHeaders().set("icy-name", stationName);
            ex.getResponseHeaders().set("icy-br", String.valueOf(bitrate(first)));
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            for (int i = 0; ; i = (i + 1) % files.size()) {
                File f = files.get(i);
                byte[] data = Files.readAllBytes(f.toPath());
                synchronized (this) {
                    s.playing = baseName(f);
                }
                out.write(data);
                out.flush();
                int kbps = Math.max(bitrate(data), 8);
                Thread.sleep(data.length * 8L / kbps);
            }
        } catch (IOException | InterruptedException e) {
            // The listener went away.
        } finally {
            synchronized (this) {
                s.current--;
            }
        }
    }

    private void status(HttpExchange ex, String stationName) throws IOException {
        List<File> files = audioFiles();
        String line;
        synchronized (this) {
            Station s = station(stationName);
            int kbps = files.isEmpty() ? 0 : bitrate(Files.readAllBytes(files.get(0).toPath()));
            String title = s.told != null ? s.told : s.playing;
            line = s.current + "," + (files.isEmpty() ? 0 : 1) + "," + s.peak + "," + maxListeners + ","
                    + s.unique.size() + "," + kbps + "," + title;
        }
        send(ex, 200, "text/html", ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void admin(HttpExchange ex, String stationName) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String song = null;
        boolean updinfo = false;
        for (String p : query == null ? new String[0] : query.split("&")) {
            String[] kv = p.split("=", 2);
            if (kv[0].equals("mode") && kv.length == 2 && kv[1].equals("updinfo")) updinfo = true;
            if (kv[0].equals("song") && kv.length == 2) song = URLDecoder.decode(kv[1], "UTF-8");
        }
        // Unlike a SHOUTcast v1 server, whose admin.cgi needs the admin password as a pass
        // parameter, this stub sets the title with no password check.
        if (!updinfo || song == null) {
            send(ex, 400, "text/plain", "Expected mode=updinfo&song=...".getBytes(StandardCharsets.UTF_8));
            return;
        }
        setTitle(stationName, song);
        send(ex, 200, "text/plain", ("Title set: " + song).getBytes(StandardCharsets.UTF_8));
    }

    private void feed(HttpExchange ex, String host) throws IOException {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
        b.append("<title>").append(escape(host)).append("</title>\n");
        b.append("<link>http://").append(escape(host)).append("/</link>\n");
        b.append("<description>Audio files of ").append(escape(host)).append("</description>\n");
        for (File f : audioFiles()) {
            b.append("<item>\n<title>").append(escape(baseName(f))).append("</title>\n");
            b.append("<description>").append(escape(f.getName())).append(", ").append(f.length()).append(" bytes</description>\n");
            b.append("<enclosure url=\"http://").append(escape(host)).append('/').append(escape(f.getName()))
                    .append("\" length=\"").append(f.length()).append("\" type=\"").append(contentType(f.getName())).append("\"/>\n</item>\n");
        }
        b.append("</channel></rss>\n");
        send(ex, 200, "application/rss+xml; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void index(HttpExchange ex, String host) throws IOException {
        StringBuilder b = new StringBuilder("<html><body><h1>").append(escape(host)).append("</h1><ul>\n");
        b.append("<li><a href=\"/stream\">stream</a></li>\n<li><a href=\"/feed.xml\">feed.xml</a></li>\n");
        for (File f : audioFiles()) {
            b.append("<li><a href=\"/").append(escape(f.getName())).append("\">").append(escape(f.getName())).append("</a></li>\n");
        }
        b.append("</ul></body></html>\n");
        send(ex, 200, "text/html; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** java stationserver.StationServer [port [directory]]: serves until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/files");
        StationServer s = new StationServer(port, dir).start();
        System.out.println("Station server on http://" + s.server.getAddress().getAddress().getHostAddress() + ":" + s.getPort()
                + "/ serving " + dir.getAbsolutePath() + " (use it as the HTTP proxy for http://radioNNNNN.test/)");
    }
}
