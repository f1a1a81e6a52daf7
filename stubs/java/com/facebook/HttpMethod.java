// Stand-in for the Facebook SDK's request methods (the SDK is not on the class path: see FacebookSdk.java).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
