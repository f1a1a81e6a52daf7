// Stand-in for the unserved HTTP client library: the listener for a response read as a JSON object.
package listeners;

import errors.NetworkError;
import org.json.JSONObject;

/** Called on the main thread with the parsed body, or with the error. */
public interface ResponseListener {
    void onResponse(JSONObject response);

    void onError(NetworkError error);
}
