// Stand-in for the unserved HTTP client library: the listener for a response read as text.
package c3;

import errors.NetworkError;

/** Called on the main thread with the body, or with the error. */
public interface StringResponseListener {
    void onSuccess(String response);

    void onFailure(NetworkError error);
}
