/*
 * Holds the application class and the shared constants: the page site's base address, the relative
 * paths joined to it, a status-service base and the user agent string sent with Jsoup page
 * requests.
 */
package dev.kansas.freemp3musicdownload;

import android.app.Application;

public class Config extends Application {

    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 5.0; HM NOTE 1LTE Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.83 Mobile Safari/537.36";
    /**
     * Links and paths are joined to this base by plain string concatenation, with nothing added or
     * removed between them.
     */
    public static final String BASE_URL = "http://laguaz.net/";
    public static final String STATUS_BASE_URL = "http://status.example/appstatus/app/view/";
    public static final String TOP_URL = "song-genre/usuk/country-24";
    public static final String ARTIST_URL = "artist-genre/usuk/country-24";
    public static final String STATUS_URL = "musicv2000";
}
