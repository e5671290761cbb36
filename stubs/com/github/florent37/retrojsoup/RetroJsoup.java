/*
 * Stand-in for the RetroJsoup library, which no registry serves: only the members the app calls.
 * create(S.class) hands back the app's own S + "RetroJsoup" implementation built over an RxJsoup
 * for the given page.
 */
package com.github.florent37.retrojsoup;

import com.github.florent37.rxjsoup.RxJsoup;

import okhttp3.OkHttpClient;

public class RetroJsoup {

    private final String url;
    private final OkHttpClient client;

    private RetroJsoup(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
    }

    public <T> T create(Class<T> service) {
        try {
            Class<?> implementation = Class.forName(service.getName() + "RetroJsoup");
            return service.cast(implementation.getConstructor(RxJsoup.class)
                    .newInstance(new RxJsoup(url, client)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No RetroJsoup implementation for " + service, e);
        }
    }

    public static class Builder {

        private String url;
        private OkHttpClient client;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public RetroJsoup build() {
            return new RetroJsoup(url, client);
        }
    }
}
