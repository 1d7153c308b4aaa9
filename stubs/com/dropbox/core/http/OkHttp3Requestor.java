package com.dropbox.core.http;

import okhttp3.OkHttpClient;

/** Stand-in for the Dropbox core SDK's OkHttp 3 requestor; it only holds the client (no Dropbox server here). */
public class OkHttp3Requestor extends HttpRequestor {
    private final OkHttpClient client;

    public OkHttp3Requestor(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpClient defaultOkHttpClient() {
        return new OkHttpClient();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
