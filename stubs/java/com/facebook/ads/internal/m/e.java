// Stand-in for the Audience Network tracker types: the moments an ad's tracking URLs are pinged.
package com.facebook.ads.internal.m;

public enum e {
    REQUEST,
    IMPRESSION,
    CLICK
}
