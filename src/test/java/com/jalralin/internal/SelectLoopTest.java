package com.jalralin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectLoopTest {

    /** Ready once it has read at least one byte. */
    static class Reader extends ChannelHandler {
        private final Pipe.SourceChannel source;
        int bytes;

        Reader(SelectLoop loop, Pipe.SourceChannel source) throws IOException {
            super(loop, source, SelectionKey.OP_READ);
            this.source = source;
        }

        @Override
        protected void handleSelected() throws IOException {
            bytes += source.read(ByteBuffer.allocate(16));
        }

        @Override
        public boolean isReady() {
            return bytes > 0;
        }
    }

    @Test
    public void onlyHandlersWithDataAreReady() throws Exception {
        try (SelectLoop loop = new SelectLoop()) {
            Pipe pipe = Pipe.open();
            Reader reader = new Reader(loop, pipe.source());

            assertEquals(0, loop.selectNow());

            pipe.sink().write(ByteBuffer.wrap(new byte[]{1, 2, 3}));
            assertEquals(1, loop.selectTimeout(2000));
            assertTrue(loop.getReadyHandlers().contains(reader));
            assertEquals(3, reader.bytes);
        }
    }
}
