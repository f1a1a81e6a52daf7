// Stand-in for the Facebook SDK's access token (the SDK is not on the class path: see FacebookSdk.java). Nobody
// signs in with Facebook here, so no token is ever made.
package com.facebook;

public final class AccessToken {
    /**
     * Unlike the SDK's token, it has no public constructor and holds nothing.
     */
    private AccessToken() {
    }
}
