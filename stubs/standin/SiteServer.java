/*
 * Stand-in for the music site and its app-status endpoint, which can't be reached here: a small
 * web server on 127.0.0.1. start() points the JVM's proxy settings at it, so the app keeps its
 * own URLs and each absolute-URI request is routed here by host and path. Its pages carry the
 * markup that the app's selectors read and are computed from a small catalogue of artists and
 * songs (release dates, play counts); it also serves the covers and mp3 files they link to.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class SiteServer {

    public static final String SITE_HOST = "laguaz.net";
    public static final String STATUS_HOST = "status.example";
    public static final int ARTISTS_PER_PAGE = 14;
    public static final int SONGS_PER_PAGE = 50;

    /** The value the status endpoint answers with; "1" opens the app's main screen. */
    public static volatile String appStatus = System.getProperty("site.appstatus", "1");

    private static final String SITE = "http://" + SITE_HOST + "/";
    private static final String[] ARTIST_NAMES = {
        "Amber Lane", "Blue Harbor", "Cedar Hollow", "Dusty Rails", "Ella Stone",
        "Frank Meadows", "Golden Pines", "Hank Rivers", "Iris Vale", "June Carter Band",
        "Kelsey Brooks", "Lonesome Creek", "Maple Street", "Nora Wells", "Oak Ridge Trio",
        "Prairie Moon", "Quincy Hale", "Red Canyon", "Sadie Bell", "Tumbleweed Sky"};
    private static final String[] FIRST_WORDS = {"Whiskey", "Highway", "Summer", "Broken", "Southern",
        "Midnight", "Dusty", "Lonely", "Golden", "Country", "Rolling"};
    private static final String[] LAST_WORDS = {"Heart", "Road", "Rain", "Night", "Town", "River",
        "Boots", "Skies", "Prayer", "Fire", "Home", "Radio", "Lights"};
    private static final int SONGS_PER_ARTIST = 3;

    public static class Artist {
        public final String name;
        public final String slug;
        public final List<Song> songs = new ArrayList<>();

        Artist(String name) {
            this.name = name;
            this.slug = slug(name);
        }
    }

    public static class Song {
        public final Artist artist;
        public final String title;
        public final String slug;
        public final LocalDate released;
        public final int plays;

        Song(Artist artist, String title, LocalDate released, int plays) {
            this.artist = artist;
            this.title = title;
            this.slug = artist.slug + "-" + slug(title);
            this.released = released;
            this.plays = plays;
        }

        /** The name shown in lists: "Artist - Title". */
        public String fullTitle() {
            return artist.name + " - " + title;
        }
    }

    public static final List<Artist> ARTISTS = new ArrayList<>();
    public static final List<Song> SONGS = new ArrayList<>();

    static {
        LocalDate first = LocalDate.of(2024, 1, 1);
        for (int i = 0; i < ARTIST_NAMES.length; i++) {
            Artist artist = new Artist(ARTIST_NAMES[i]);
            ARTISTS.add(artist);
            for (int j = 0; j < SONGS_PER_ARTIST; j++) {
                int n = i * SONGS_PER_ARTIST + j;
                String title = FIRST_WORDS[n % FIRST_WORDS.length] + " " + LAST_WORDS[(n * 5) % LAST_WORDS.length];
                Song song = new Song(artist, title, first.plusDays((n * 37L) % 365), 1000 + (n * 7919) % 90000);
                artist.songs.add(song);
                SONGS.add(song);
            }
        }
    }

    private static HttpServer server;

    /**
     * Starts the stand-in once on a free port of 127.0.0.1 and points http.proxyHost/http.proxyPort
     * at it. Returns the port.
     */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", SiteServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "site-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
            // SearchActivity's URL doubles the slash after the host.
            String path = uri.getPath().replaceAll("/+", "/");
            Map<String, String> query = query(uri.getRawQuery());
            if (STATUS_HOST.equals(host) && path.equals("/appstatus/app/view/musicv2000")) {
                send(exchange, 200, "application/json", ("{\"appstatus\": \"" + appStatus + "\"}").getBytes(StandardCharsets.UTF_8));
            } else if (!SITE_HOST.equals(host)) {
                notFound(exchange);
            } else if (path.equals("/artist-genre/usuk/country-24")) {
                html(exchange, artistsPage(page(query)));
            } else if (path.equals("/song-genre/usuk/country-24")) {
                html(exchange, songsPage(page(query), "release_date".equals(query.get("sort"))));
            } else if (path.equals("/search/all")) {
                html(exchange, searchPage(query.getOrDefault("q", "")));
            } else if (path.startsWith("/artist/") && artist(path.substring(8)) != null) {
                html(exchange, artistPage(artist(path.substring(8))));
            } else if (path.startsWith("/song/") && song(path.substring(6)) != null) {
                html(exchange, songPage(song(path.substring(6))));
            } else if (path.startsWith("/cover/") && path.endsWith(".png") && artist(path.substring(7, path.length() - 4)) != null) {
                send(exchange, 200, "image/png", cover(artist(path.substring(7, path.length() - 4))));
            } else if (path.startsWith("/mp3/") && path.endsWith(".mp3") && song(path.substring(5, path.length() - 4)) != null) {
                send(exchange, 200, "audio/mpeg", silentMp3());
            } else {
                notFound(exchange);
            }
        } finally {
            exchange.close();
        }
    }

    private static String artistsPage(int page) {
        StringBuilder html = new StringBuilder("<div class=\"zcontent\"><div class=\"tab-pane\">");
        for (Artist artist : page(ARTISTS, page, ARTISTS_PER_PAGE)) {
            html.append("<div class=\"pone-of-four\"><a class=\"thumb\" href=\"artist/").append(artist.slug)
                    .append("\"><img src=\"").append(coverUrl(artist)).append("\"></a>")
                    .append("<h3 class=\"title-item\"><a href=\"artist/").append(artist.slug).append("\">")
                    .append(artist.name).append("</a></h3></div>");
        }
        return html.append("</div></div>").toString();
    }

    private static String songsPage(int page, boolean byReleaseDate) {
        Comparator<Song> order = byReleaseDate
                ? Comparator.comparing((Song song) -> song.released).reversed()
                : Comparator.comparingInt((Song song) -> song.plays).reversed();
        List<Song> sorted = SONGS.stream().sorted(order).collect(Collectors.toList());
        StringBuilder html = new StringBuilder("<div class=\"zcontent\"><div class=\"col-12\"><div class=\"list-item\"><ul>");
        for (Song song : page(sorted, page, SONGS_PER_PAGE)) {
            html.append("<li class=\"fn-song\"><span class=\"ellipsis\">").append(song.fullTitle())
                    .append("</span> <a class=\"fn-dlsong\" href=\"").append(mp3Url(song)).append("\">Download</a></li>");
        }
        return html.append("</ul></div></div></div>").toString();
    }

    private static String artistPage(Artist artist) {
        StringBuilder html = new StringBuilder("<div class=\"wrapper-page\"><div class=\"full-banner\"><div class=\"container\">")
                .append("<img src=\"").append(coverUrl(artist)).append("\"></div></div>")
                .append("<div class=\"wrap-content\"><h1>").append(artist.name).append("</h1><div class=\"list-item\"><ul>");
        for (Song song : artist.songs) {
            html.append("<li><a href=\"song/").append(song.slug).append("\">").append(song.title)
                    .append("</a> <a class=\"fn-dlsong\" href=\"").append(mp3Url(song)).append("\">Download</a></li>");
        }
        return html.append("</ul></div></div></div>").toString();
    }

    private static String searchPage(String term) {
        String needle = term.trim().toLowerCase(Locale.ROOT);
        StringBuilder html = new StringBuilder("<div class=\"wrap-content\">");
        for (Song song : SONGS) {
            if (!needle.isEmpty() && song.fullTitle().toLowerCase(Locale.ROOT).contains(needle)) {
                html.append("<div class=\"item-song\"><div class=\"title-song\"><h3><a href=\"song/").append(song.slug)
                        .append("\">").append(song.fullTitle()).append("</a></h3></div></div>");
            }
        }
        return html.append("</div>").toString();
    }

    private static String songPage(Song song) {
        return "<div class=\"wrap-content\"><h1>" + song.fullTitle() + "</h1>"
                + "<a id=\"tabService\" href=\"" + mp3Url(song) + "\">Download</a></div>";
    }

    public static String coverUrl(Artist artist) {
        return SITE + "cover/" + artist.slug + ".png";
    }

    public static String mp3Url(Song song) {
        return SITE + "mp3/" + song.slug + ".mp3";
    }

    private static Artist artist(String slug) {
        return ARTISTS.stream().filter(artist -> artist.slug.equals(slug)).findFirst().orElse(null);
    }

    private static Song song(String slug) {
        return SONGS.stream().filter(song -> song.slug.equals(slug)).findFirst().orElse(null);
    }

    /** A solid square in a colour of the artist's own. */
    private static byte[] cover(Artist artist) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(ARTISTS.indexOf(artist) / (float) ARTISTS.size(), 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Half a second of silence: MPEG-1 layer III frames, 128 kbit/s at 44.1 kHz. */
    private static byte[] silentMp3() {
        int frameLength = 417;
        byte[] mp3 = new byte[frameLength * 20];
        for (int offset = 0; offset < mp3.length; offset += frameLength) {
            mp3[offset] = (byte) 0xFF;
            mp3[offset + 1] = (byte) 0xFB;
            mp3[offset + 2] = (byte) 0x90;
        }
        return mp3;
    }

    private static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(items.size(), from + size));
    }

    private static int page(Map<String, String> query) {
        return Integer.parseInt(query.getOrDefault("page", "1"));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String slug(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
