// Stand-in for the unserved HTTP client library: the error a request reports to its listener.
package errors;

/** A failed request: an HTTP status of 400 or more, an I/O failure, or a body that would not parse. */
public class NetworkError extends Exception {
    private final int statusCode;
    private final String body;

    public NetworkError(String message, int statusCode, String body, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
        this.body = body;
    }

    /** The HTTP status, or 0 when no response arrived. */
    public int statusCode() {
        return statusCode;
    }

    /** The response body as text, or null when no response arrived. */
    public String body() {
        return body;
    }
}
