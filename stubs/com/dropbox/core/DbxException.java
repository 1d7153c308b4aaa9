package com.dropbox.core;

/** Stand-in for the Dropbox core SDK's base exception of a failed request. */
public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
