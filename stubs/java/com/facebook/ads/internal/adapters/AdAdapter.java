// Stand-in for the Audience Network ad adapter: one ad source a loader can load from. Also holds
// the event manager type that loaders hand to adapters.
package com.facebook.ads.internal.adapters;

import java.util.Map;

public interface AdAdapter {

    /** Where an adapter logs its ad events. */
    interface EventManager {
        void logEvent(String name, Map<String, String> data);
    }

    /** Releases the adapter; the loader no longer uses it. */
    void onDestroy();
}
