// Stand-in for the unserved HTTP client library: request priority.
package y2;

/** Accepted by the builders; OkHttp has no request priority, so it changes nothing. */
public enum e_2 {
    MEDIUM,
    HIGH
}
