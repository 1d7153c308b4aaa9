package app.aftercall;

import java.io.IOException;

/**
 * Thrown by LoggingInterceptor when no network is connected, before the request leaves.
 */
public class NoNetworkException extends IOException {

    public NoNetworkException() {
        super("No network connection");
    }
}
