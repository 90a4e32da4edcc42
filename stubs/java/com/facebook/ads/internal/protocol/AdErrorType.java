// Stand-in for the Audience Network ad error types: the few the ad loaders report, each with the
// number sent as "error" in request tracking.
package com.facebook.ads.internal.protocol;

public enum AdErrorType {
    NETWORK_ERROR(1000),
    NO_FILL(1001),
    CLEAR_TEXT_SUPPORT_NOT_ALLOWED(1002);

    private final int errorCode;

    AdErrorType(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
