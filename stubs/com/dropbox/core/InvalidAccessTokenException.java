package com.dropbox.core;

/** Stand-in for the Dropbox core SDK's error for a token the server refuses. */
public class InvalidAccessTokenException extends DbxException {
    public InvalidAccessTokenException(String message) {
        super(message);
    }
}
