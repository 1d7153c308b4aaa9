package com.jalralin.internal;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/**
 * One channel registered with a SelectLoop. The loop calls handleSelected when the channel's key
 * was selected and collects the handler as ready when isReady is then true.
 */
public abstract class ChannelHandler {

    final SelectLoop loop;
    final SelectionKey key;

    protected ChannelHandler(SelectLoop loop, SelectableChannel channel, int ops) throws IOException {
        this.loop = loop;
        channel.configureBlocking(false);
        key = channel.register(loop.getSelector(), ops);
        loop.register(this);
    }

    public SelectionKey getKey() {
        return key;
    }

    /** Called by the loop after the channel's key was selected. */
    protected abstract void handleSelected() throws IOException;

    /** True when the handler has something for its user after handleSelected. */
    public abstract boolean isReady();

    /** Takes the channel out of the loop. */
    public void close() {
        loop.unregister(this);
        key.cancel();
    }
}
