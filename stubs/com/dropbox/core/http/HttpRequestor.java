package com.dropbox.core.http;

/** Stand-in for the Dropbox core SDK's HTTP layer; the stand-in client sends no requests. */
public abstract class HttpRequestor {
}
