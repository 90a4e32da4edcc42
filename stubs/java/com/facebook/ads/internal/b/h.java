// Stand-in for the Audience Network loader settings: the clear-text policy that loaders check.
package com.facebook.ads.internal.b;

import com.facebook.ads.internal.t.d;

public class h {

    /** The clear-text policy; NONE by default. */
    public static d h = d.NONE;

    private h() {
    }
}
