/*
 * Checks JsoupService's artist scraping against a page served by a JDK HttpServer, with no Android
 * runtime involved. card builds one artist block containing a thumb link and image and, when a
 * title is given, a title heading. The page holds three cards with the middle one missing its
 * title. The test expects only the two complete cards, in page order, with each cover taken from
 * the image's src.
 */
package dev.kansas.freemp3musicdownload;

import static org.junit.Assert.assertEquals;

import com.github.florent37.retrojsoup.RetroJsoup;
import com.sun.net.httpserver.HttpServer;

import dev.kansas.freemp3musicdownload.model.Artist;
import dev.kansas.freemp3musicdownload.rx.JsoupService;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.Test;

public class ScrapingTest {

    private static String card(String link, String title) {
        // A null title leaves out the h3, which makes the card incomplete.
        return "<div class=\"pone-of-four\"><a class=\"thumb\" href=\"" + link + "\"><img src=\"" + link + ".png\"></a>"
                + (title == null ? "" : "<h3 class=\"title-item\"><a href=\"" + link + "\">" + title + "</a></h3>") + "</div>";
    }

    @Test
    public void cardMissingAPartYieldsNoModelWhileItsNeighboursDo() throws Exception {
        byte[] page = ("<div class=\"zcontent\"><div class=\"tab-pane\">" + card("artist/a", "Ann")
                + card("artist/b", null) + card("artist/c", "Cal") + "</div></div>").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length is the exact byte count of the page.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            JsoupService service = new RetroJsoup.Builder()
                    .url("http://127.0.0.1:" + server.getAddress().getPort() + "/artists")
                    .client(new OkHttpClient())
                    .build()
                    .create(JsoupService.class);
            // toList gathers every emitted Artist, and blockingGet waits until the request
            // completes.
            List<Artist> artists = service.getArtist().toList().blockingGet();

            assertEquals(2, artists.size());
            assertEquals("artist/a", artists.get(0).link);
            assertEquals("Ann", artists.get(0).title);
            assertEquals("artist/a.png", artists.get(0).cover);
            assertEquals("Cal", artists.get(1).title);
        } finally {
            // Stopping in finally means a failed assertion does not leave the server running.
            server.stop(0);
        }
    }
}
