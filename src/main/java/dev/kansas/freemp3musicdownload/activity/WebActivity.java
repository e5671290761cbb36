/*
 * Shows Config.BASE_URL in a WebView; the navigation handling is set before the load.
 */
package dev.kansas.freemp3musicdownload.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dev.kansas.freemp3musicdownload.Config;
import dev.kansas.freemp3musicdownload.R;

/**
 * Opened when the app status is not "1": shows the site itself.
 */
public class WebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = findViewById(R.id.webView);
        // Links open inside this screen, not in an external browser.
        webView.setWebViewClient(new WebViewClient());
        // The WebViewClient is already attached, so this first page and every link followed from
        // it stay in the view.
        webView.loadUrl(Config.BASE_URL);
    }
}
