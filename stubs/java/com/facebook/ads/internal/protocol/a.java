// Stand-in for the Audience Network ad error: an error type and a message.
package com.facebook.ads.internal.protocol;

public class a {

    private final AdErrorType type;
    private final String message;

    public a(AdErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    /** The error type. */
    public AdErrorType a() {
        return type;
    }

    /** The message, possibly empty or null. */
    public String b() {
        return message;
    }
}
