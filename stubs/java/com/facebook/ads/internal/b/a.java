// Stand-in for the Audience Network ad loader listener: told when an ad loads, is clicked or
// fails.
package com.facebook.ads.internal.b;

import com.facebook.ads.internal.adapters.AdAdapter;

public interface a {

    /** An ad loaded through the given adapter. */
    void a(AdAdapter adapter);

    /** The loaded ad was clicked. */
    void a();

    /** The load failed. */
    void a(com.facebook.ads.internal.protocol.a error);
}
