// Stand-in for the unserved HTTP client library: a built request and its builders.
package y2;

import android.os.Handler;
import android.os.Looper;
import c3.ArrayResponseListener;
import c3.StringResponseListener;
import errors.NetworkError;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import listeners.ResponseListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A built request. The listener's type decides how the body is read: JSON object, JSON array or
 * text. The call runs on OkHttp's threads; the listener is called on the main thread.
 * T is only the type argument that callers' declarations carry; it plays no part.
 */
public class a_2<T> {
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();
    private static final String CODE_SERVER = "https://www.learning.example";

    private final OkHttpClient client;
    private final Request request;
    private final File target;

    a_2(OkHttpClient client, Request request, File target) {
        this.client = client;
        this.request = request;
        this.target = target;
    }

    /** Outside services that the code calls by their own address (the question search, the payment service's REST address). */
    private static final String[] OUTSIDE = {"https://api.doubtnut.com", "https://api.razorpay.com"};

    /**
     * The URL to call: with system property app.server set, it replaces the code's server, and an
     * outside service's address becomes app.server/outside/host/... (the server stand-in answers there).
     */
    static String resolve(String url) {
        String server = System.getProperty("app.server");
        if (server == null || server.isEmpty()) return url;
        if (url.startsWith(CODE_SERVER)) {
            return server + url.substring(CODE_SERVER.length());
        }
        for (String outside : OUTSIDE) {
            if (url.startsWith(outside + "/")) return server + "/outside/" + url.substring("https://".length());
        }
        return url;
    }

    /** Sends; the body is read as a JSON object. */
    public void s(ResponseListener listener) {
        send(listener);
    }

    /** Sends; the body is read as a JSON array. */
    public void s(ArrayResponseListener listener) {
        send(listener);
    }

    /** Sends; the body is read as text. */
    public void s(StringResponseListener listener) {
        send(listener);
    }

    /** Sends; the body is read as a JSON array. */
    public void r(ArrayResponseListener listener) {
        send(listener);
    }

    /** Sends; the body is read as text. */
    public void t(StringResponseListener listener) {
        send(listener);
    }

    /** Sends; the body is read as a JSON object. */
    public void t(ResponseListener listener) {
        send(listener);
    }

    private volatile Call call;

    /** Cancels the download under way, if any. */
    public void h(boolean force) {
        if (call != null) {
            call.cancel();
        }
    }

    /** Runs a download on the calling thread and writes the body to its file. */
    public DownloadResult o() {
        call = client.newCall(request);
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                File dir = target.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                try (BufferedSink sink = Okio.buffer(Okio.sink(target))) {
                    sink.writeAll(response.body().source());
                }
            }
            return new DownloadResult(response.isSuccessful(), response);
        } catch (IOException e) {
            return new DownloadResult(false, null);
        }
    }

    private void send(Object listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                deliver(listener, null, new NetworkError(message, 0, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String text = null;
                try (ResponseBody body = response.body()) {
                    text = body == null ? "" : body.string();
                    if (code >= 400) {
                        // The server's own message, where its JSON body has one, names the failure.
                        String reason = text.startsWith("{") ? new JSONObject(text).optString("message", response.message())
                                : response.message();
                        String message = "HTTP " + code + (reason.isEmpty() ? "" : " " + reason);
                        deliver(listener, null, new NetworkError(message, code, text, null));
                    } else if (listener instanceof ResponseListener) {
                        deliver(listener, new JSONObject(text), null);
                    } else if (listener instanceof ArrayResponseListener) {
                        deliver(listener, new JSONArray(text), null);
                    } else {
                        deliver(listener, text, null);
                    }
                } catch (IOException | JSONException e) {
                    String message = e.getMessage() != null ? e.getMessage() : e.toString();
                    deliver(listener, null, new NetworkError(message, code, text, e));
                }
            }
        });
    }

    private static void deliver(Object listener, Object value, NetworkError error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener instanceof ResponseListener) {
                ResponseListener l = (ResponseListener) listener;
                if (error != null) {
                    l.onError(error);
                } else {
                    l.onResponse((JSONObject) value);
                }
            } else if (listener instanceof ArrayResponseListener) {
                ArrayResponseListener l = (ArrayResponseListener) listener;
                if (error != null) {
                    l.onFailure(error);
                } else {
                    l.onSuccess((JSONArray) value);
                }
            } else {
                StringResponseListener l = (StringResponseListener) listener;
                if (error != null) {
                    l.onFailure(error);
                } else {
                    l.onSuccess((String) value);
                }
            }
        });
    }

    /** What a download reports. */
    public static class DownloadResult {
        private final boolean success;
        private final Response response;

        DownloadResult(boolean success, Response response) {
            this.success = success;
            this.response = response;
        }

        /** True when the server answered below 400 and the file was written. */
        public boolean e() {
            return success;
        }

        /** The HTTP response (its body already read and closed), or null when none arrived. */
        public Response c() {
            return response;
        }
    }

    /** A POST with a form-encoded body. T: see a_2. */
    public static class m_2<T> {
        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private final FormBody.Builder form = new FormBody.Builder();
        private OkHttpClient client = DEFAULT_CLIENT;
        private String tag;

        public m_2(String url) {
            this.url = resolve(url);
        }

        /** Adds a body field. */
        public m_2<T> s(String key, String value) {
            form.add(key, value);
            return this;
        }

        /** Adds a header. */
        public m_2<T> t(String name, String value) {
            headers.add(name, value);
            return this;
        }

        /** Uses this client for the call. */
        public m_2<T> v(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /** Priority: see e_2. */
        public m_2<T> w(e_2 priority) {
            return this;
        }

        /** Tags the OkHttp request. */
        public m_2<T> x(String tag) {
            this.tag = tag;
            return this;
        }

        /** Builds the request. */
        public a_2<T> u() {
            Request request = new Request.Builder().url(url).headers(headers.build()).tag(tag)
                    .post(form.build()).build();
            return new a_2<>(client, request, null);
        }
    }

    /** A GET. */
    public static class GetBuilder {
        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private OkHttpClient client = DEFAULT_CLIENT;

        public GetBuilder(String url) {
            this.url = resolve(url);
        }

        /** Uses this client for the call. */
        public GetBuilder r(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /** Adds a header. */
        public GetBuilder p(String name, String value) {
            headers.add(name, value);
            return this;
        }

        /** Priority: see e_2. */
        public GetBuilder s(e_2 priority) {
            return this;
        }

        /** Builds the request. */
        public a_2<?> q() {
            return new a_2<>(client, new Request.Builder().url(url).headers(headers.build()).build(), null);
        }
    }

    /** A POST with a multipart form body. */
    public static class MultipartBuilder {
        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private boolean empty = true;
        private OkHttpClient client = DEFAULT_CLIENT;

        public MultipartBuilder(String url) {
            this.url = resolve(url);
        }

        /** Uses this client for the call. */
        public MultipartBuilder v(OkHttpClient client) {
            this.client = client;
            return this;
        }

        /** Adds a header. */
        public MultipartBuilder o(String name, String value) {
            headers.add(name, value);
            return this;
        }

        /** Adds a file part under key. */
        public MultipartBuilder p(String key, File file) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            parts.addFormDataPart(key, file.getName(), RequestBody.create(file, mediaType));
            empty = false;
            return this;
        }

        /** Adds a text field. */
        public MultipartBuilder s(String key, String value) {
            parts.addFormDataPart(key, value);
            empty = false;
            return this;
        }

        /** Priority: see e_2. */
        public MultipartBuilder w(e_2 priority) {
            return this;
        }

        /** Builds the request; with no parts at all the body is an empty form. */
        public a_2<?> u() {
            RequestBody body = empty ? new FormBody.Builder().build() : parts.build();
            return new a_2<>(client, new Request.Builder().url(url).headers(headers.build()).post(body).build(), null);
        }
    }

    /** A GET whose body is saved to a file. */
    public static class DownloadBuilder {
        private final String url;
        private final File target;
        private String tag;

        public DownloadBuilder(String url, String dir, String fileName) {
            this.url = resolve(url);
            this.target = new File(dir, fileName);
        }

        /** Tags the OkHttp request. */
        public DownloadBuilder p(String tag) {
            this.tag = tag;
            return this;
        }

        /** Priority: see e_2. */
        public DownloadBuilder o(e_2 priority) {
            return this;
        }

        /** Builds the request; run it with a_2.o(). */
        public a_2<a_2<?>> n() {
            return new a_2<>(DEFAULT_CLIENT, new Request.Builder().url(url).tag(tag).build(), target);
        }
    }
}
