/*
 * Callback pair through which AdHelper reports a fetch's outcome.
 */
package com.pridavan.me;

public interface AdCrossListener {
    void onAdloaded();
    void onAdFailed();
}
