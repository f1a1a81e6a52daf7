// Stand-in for the Facebook SDK's exception (the SDK is not on the class path: see FacebookSdk.java).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
