package dev.kansas.freemp3musicdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.quinny898.library.persistentsearch.SearchBox;
import com.sun.net.httpserver.HttpServer;

import dev.kansas.freemp3musicdownload.activity.MainActivity;
import dev.kansas.freemp3musicdownload.activity.SearchActivity;
import dev.kansas.freemp3musicdownload.activity.StartActivity;
import dev.kansas.freemp3musicdownload.activity.WebActivity;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.start();
    }

    @After
    public void restore() throws Exception {
        // start() does not restart a server that is already running, but it always rewrites the
        // proxy properties, which undoes the port redirections made in the failure tests.
        SiteServer.appStatus = "1";
        SiteServer.start();
    }

    private static Intent openedFromStart() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestSupport.until(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        // The start screen is expected to close itself once it has opened the next one.
        assertTrue(start.isFinishing());
        return next[0];
    }

    @Test
    public void statusOneOpensMainScreen() {
        assertEquals(MainActivity.class.getName(), openedFromStart().getComponent().getClassName());
    }

    @Test
    public void otherStatusOpensSiteInWebScreen() {
        // Any value other than "1" should send the app to the site; "0" is the case checked here.
        SiteServer.appStatus = "0";
        Intent next = openedFromStart();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        // Built from the exact intent StartActivity sent, so this also checks that the intent
        // carries what WebActivity needs to load Config.BASE_URL.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(Config.BASE_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void failedStatusRequestOpensMainScreen() throws Exception {
        // Binds a free port and closes it at once, leaving a port that nothing listens on; with
        // the proxy pointed there, the status request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        assertEquals(MainActivity.class.getName(), openedFromStart().getComponent().getClassName());
    }

    @Test
    public void errorStatusOpensMainScreen() throws Exception {
        // A proxy that answers every request with status 500 and no body (length -1), so the
        // status request gets a response, but an error one.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
            assertEquals(MainActivity.class.getName(), openedFromStart().getComponent().getClassName());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void mainScreenShowsTabsAndSearchesSubmittedTerm() {
        // Built directly, without the status request, so the tab and search checks don't depend on
        // StartActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"Artists", "Top Songs", "New Songs", "Downloaded"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        SearchBox searchBox = main.findViewById(R.id.searchbox);
        // The SearchBox stub passes its text to the SearchListener on this action, so this reaches
        // MainActivity's listener without a keyboard.
        searchBox.setText("whiskey");
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The term must travel as the "xs" extra of the intent that opens SearchActivity.
        assertEquals("whiskey", search.getStringExtra("xs"));
    }
}
