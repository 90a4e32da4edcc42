// Stand-in for the Audience Network ad settings held by an ad config: only the load timeout.
package com.facebook.ads.internal.m;

public class d {

    private final long loadTimeoutMs;

    public d(long loadTimeoutMs) {
        this.loadTimeoutMs = loadTimeoutMs;
    }

    /** How long a loader waits for an adapter, in milliseconds. */
    public long j() {
        return loadTimeoutMs;
    }
}
