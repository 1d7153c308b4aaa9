/*
 * Forwards each message's what, arg1 and arg2 to a PositionListener held only weakly, so a pending
 * message does not keep the listener alive; messages arriving after it has been collected are
 * dropped.
 */
package com.zenrelix.callu;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {
    private final WeakReference<PositionListener> listenerRef;

    public WeakMessageHandler(PositionListener listener) {
        listenerRef = new WeakReference<PositionListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        PositionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPositionChanged(msg.what, msg.arg1, msg.arg2);
        }
    }
}
