// Stand-in for the Audience Network clear-text policy setting: whether ad loads need clear-text
// (plain HTTP) traffic to be permitted.
package com.facebook.ads.internal.t;

public enum d {
    /** No requirement: loads are never refused for clear-text reasons. */
    NONE,
    /** Loads are refused when the platform does not permit clear-text traffic. */
    REQUIRED
}
