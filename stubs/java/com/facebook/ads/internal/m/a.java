// Stand-in for the Audience Network ad trackers: the tracking URLs of an ad, by tracker type.
package com.facebook.ads.internal.m;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class a {

    private final Map<e, List<String>> urls = new EnumMap<>(e.class);

    /** Takes the URLs of each type; a missing type (or a null map) has no URLs. */
    public a(Map<e, List<String>> urls) {
        if (urls != null) {
            this.urls.putAll(urls);
        }
    }

    /** The tracking URLs of the given type, never null. */
    public List<String> a(e type) {
        List<String> list = urls.get(type);
        return list != null ? list : Collections.<String>emptyList();
    }
}
