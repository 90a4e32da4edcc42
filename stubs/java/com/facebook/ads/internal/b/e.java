// Stand-in for the Audience Network pre-load check: refuses a load when the device is offline.
package com.facebook.ads.internal.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.ads.internal.protocol.AdErrorType;

public class e {

    private e() {
    }

    /**
     * Returns a NETWORK_ERROR when there is no active connected network, else null. The two int
     * arguments are accepted and ignored by this stand-in.
     */
    public static com.facebook.ads.internal.protocol.a a(Context context, int arg1, int arg2) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        if (network == null || !network.isConnected()) {
            return new com.facebook.ads.internal.protocol.a(AdErrorType.NETWORK_ERROR, "No network connection");
        }
        return null;
    }
}
