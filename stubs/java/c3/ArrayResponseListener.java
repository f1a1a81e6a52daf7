// Stand-in for the unserved HTTP client library: the listener for a response read as a JSON array.
package c3;

import errors.NetworkError;
import org.json.JSONArray;

/** Called on the main thread with the parsed body, or with the error. */
public interface ArrayResponseListener {
    void onSuccess(JSONArray response);

    void onFailure(NetworkError error);
}
