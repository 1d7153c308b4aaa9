/*
 * Completes once through finish and posts each listener to the main looper, whether it was added
 * before or after completion; unlike Play services there is no cancelled state, so a task is only
 * pending, successful or failed.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Task (no Play services here): a result or an exception that
 * arrives once. Listeners run on the main thread, as with Play services.
 */
public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    Task() {
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenDone(() -> {
            if (!isSuccessful()) {
                listener.onFailure(exception);
            }
        });
    }

    private Task<TResult> whenDone(Runnable action) {
        synchronized (this) {
            if (!complete) {
                pending.add(action);
                return this;
            }
        }
        new Handler(Looper.getMainLooper()).post(action);
        return this;
    }

    void finish(TResult value, Exception error) {
        List<Runnable> actions;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            actions = new ArrayList<>(pending);
            pending.clear();
            notifyAll();
        }
        for (Runnable action : actions) {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    synchronized boolean waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!complete) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }
}
