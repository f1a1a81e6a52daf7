// Stand-in for the unserved HTTP client library: where a request is begun.
package x2;

/** Starts a request builder for a URL. */
public final class a_2 {
    private a_2() {
    }

    /** Downloads url into dir/fileName. */
    public static y2.a_2.DownloadBuilder c(String url, String dir, String fileName) {
        return new y2.a_2.DownloadBuilder(url, dir, fileName);
    }

    /** A GET request. */
    public static y2.a_2.GetBuilder d(String url) {
        return new y2.a_2.GetBuilder(url);
    }

    /** A POST with a form-encoded body. */
    public static y2.a_2.m_2<?> e(String url) {
        return new y2.a_2.m_2<>(url);
    }

    /** A POST with a multipart body (fields and files). */
    public static y2.a_2.MultipartBuilder f(String url) {
        return new y2.a_2.MultipartBuilder(url);
    }
}
