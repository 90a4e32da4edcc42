// Stand-in for the Audience Network adapter load listener: how an adapter of type i reports its
// load result, impression and clicks.
package com.facebook.ads.internal.adapters;

public interface q {

    /** The load failed. */
    void a(i adapter, com.facebook.ads.internal.protocol.a error);

    /** The ad loaded. */
    void a(i adapter);

    /** The ad was shown. */
    void b(i adapter);

    /** The ad was clicked. */
    void c(i adapter);
}
