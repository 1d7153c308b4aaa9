package com.zenrelix.callu;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its IPendingTask only through a weak reference,
 * so the task is not kept alive by pending messages.
 */
public class NotificationHandler extends Handler {
    private final WeakReference<IPendingTask> parentRef;

    public NotificationHandler(IPendingTask parent) {
        parentRef = new WeakReference<IPendingTask>(parent);
    }

    /**
     * Messages that arrive after the task has been collected are dropped. Only what, arg1 and arg2
     * are passed on.
     */
    @Override
    public void handleMessage(Message msg) {
        IPendingTask parent = parentRef.get();
        if (parent != null) {
            // Task is not NULL, call method to handle the message
            parent.onPendingTaskStatus(msg.what, msg.arg1, msg.arg2);
        }

    }
}
