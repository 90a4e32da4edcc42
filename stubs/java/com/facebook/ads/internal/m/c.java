// Stand-in for the Audience Network ad config: holds the settings (see d) an ad load uses.
package com.facebook.ads.internal.m;

public class c {

    private final d settings;

    public c(d settings) {
        this.settings = settings;
    }

    public d a() {
        return settings;
    }
}
