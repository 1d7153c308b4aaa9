package com.calldorado.ad;

import android.content.Context;

/**
 * Stand-in for the Calldorado caller-ID SDK's result of one ad request (the SDK is not served
 * here): its provider, whether it was filled, whether the SDK still counts it valid, its priority
 * (lower comes first), key, time and lifetime.
 */
public class AdResultSet implements Comparable<AdResultSet> {

    private final PDq provider;
    private final boolean filled;
    private final boolean valid;
    private final int priority;
    private final String key;
    private final long timestamp;
    private final long lifetimeMillis;

    public AdResultSet(PDq provider, boolean filled, boolean valid, int priority, String key, long lifetimeMillis) {
        this.provider = provider;
        this.filled = filled;
        this.valid = valid;
        this.priority = priority;
        this.key = key;
        this.timestamp = System.currentTimeMillis();
        this.lifetimeMillis = lifetimeMillis;
    }

    public PDq a() { return provider; }

    /** True once the result is older than its lifetime. */
    public boolean b(Context context) { return System.currentTimeMillis() - timestamp > lifetimeMillis; }

    public boolean d() { return valid; }

    public int h() { return priority; }

    public String i() { return key; }

    public long j() { return timestamp; }

    public boolean n() { return filled; }

    @Override
    public int compareTo(AdResultSet other) {
        return Integer.compare(priority, other.priority);
    }
}
