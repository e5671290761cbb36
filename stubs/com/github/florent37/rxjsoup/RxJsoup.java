/*
 * Stand-in for the RxJsoup library, which no registry serves: only the members the app calls.
 * The page is fetched with the given OkHttpClient when a stream from select() is subscribed to (a
 * failed fetch is the stream's error) and parsed with Jsoup.
 */
package com.github.florent37.rxjsoup;

import io.reactivex.Observable;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class RxJsoup {

    private final String url;
    private final OkHttpClient client;

    public RxJsoup(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
    }

    private Document fetch() throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return Jsoup.parse(response.body().string(), url);
        }
    }

    /** One Element for each match of css on the page. */
    public Observable<Element> select(String css) {
        return Observable.fromCallable(this::fetch).flatMapIterable(document -> document.select(css));
    }

    /** One text for each match of css inside element, in page order. */
    public Observable<String> text(Element element, String css) {
        return Observable.fromIterable(element.select(css)).map(Element::text);
    }

    public Observable<String> href(Element element, String css) {
        return Observable.fromIterable(element.select(css)).map(match -> match.attr("href"));
    }

    public Observable<String> src(Element element, String css) {
        return Observable.fromIterable(element.select(css)).map(match -> match.attr("src"));
    }
}
