// Stand-in for the app's server (https://www.learning.example/backend-api-git/index.php/...):
// a small working replacement that answers on 127.0.0.1 only. HTTP plumbing lives here:
// start/main, routing by endpoint, form/query/multipart parsing, token checks, static files, log.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StubServer {
    static final String PREFIX = "/backend-api-git/index.php/";
    static final Set<String> CONTROLLERS =
            Set.of("Learning_api", "Learning_api_v2", "Learning_api_v3", "Learning_api_v4", "Api_controller", "Outside");
    /** The outside question search that DoubtResultsActivity calls by its own address, as y2.a_2 points it here. */
    static final String ASK_WEB = "/outside/api.doubtnut.com/v3/questions/ask-web";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final Store store;
    private final Api api;
    private final Writer log;

    private StubServer(Path logFile) throws IOException {
        if (logFile.toAbsolutePath().getParent() != null) Files.createDirectories(logFile.toAbsolutePath().getParent());
        this.log = Files.newBufferedWriter(logFile, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        this.store = new Store(Store.loadContent(), this::log);
        this.api = new Api(store);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) and returns the running server. */
    public static HttpServer start(int port, Path logFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServer stub = new StubServer(logFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        stub.log("stub server listening on 127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path logFile = Paths.get(args.length > 1 ? args[1] : "target/stub-server.log");
        HttpServer server = start(port, logFile);
        System.out.println("Stub server on http://127.0.0.1:" + server.getAddress().getPort()
                + PREFIX + "<Controller>/<endpoint>, log " + logFile.toAbsolutePath());
        Thread.currentThread().join();
    }

    /** Appends one line to the log file and flushes it (the stand-in SMS lines go here too). */
    synchronized void log(String line) {
        try {
            log.write(LocalDateTime.now().format(Store.DATE_TIME) + " " + line + "\n");
            log.flush();
        } catch (IOException e) {
            System.err.println("stub log: " + e);
        }
    }

    /** One parsed request: the endpoint, its fields (query, form or multipart), files and caller. */
    static final class Req {
        String controller, endpoint, token, base;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        Store.User user;

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        /** A later non-empty value wins over an earlier empty one (RestApi may append user_id twice). */
        void put(String key, String value) {
            if (!p.containsKey(key) || p.get(key).isEmpty()) p.put(key, value);
        }
    }

    /** An answer: HTTP status and JSON body, or raw bytes for static files. */
    record Reply(int code, JsonElement json, byte[] bytes, String type) {
        static Reply ok(JsonElement json) { return new Reply(200, json, null, null); }
        static Reply status(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", false);
            o.addProperty("response", false);
            o.addProperty("message", message);
            return new Reply(code, o, null, null);
        }
        static Reply file(byte[] bytes, String type) { return new Reply(200, null, bytes, type); }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/static/") || path.startsWith("/uploads/") || path.startsWith("/app/")) {
                reply = Media.serve(store, path, base(ex));
            } else if (path.equals(ASK_WEB)) {
                reply = dispatch(ex, "Outside/ask-web");
            } else if (path.startsWith(PaymentApi.SERVICE)) {
                reply = PaymentApi.orderPayments(store, path, ex.getRequestHeaders().getFirst("Authorization"));
                log(ex.getRequestMethod() + " " + path + " -> " + reply.code());
            } else if (path.startsWith(PREFIX)) {
                reply = dispatch(ex, path.substring(PREFIX.length()));
            } else {
                reply = Reply.status(404, "Not found");
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            reply = Reply.status(500, "Server error: " + e.getMessage());
        }
        byte[] body = reply.bytes() != null ? reply.bytes()
                : GSON.toJson(reply.json()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                reply.type() != null ? reply.type() : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code(), body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply dispatch(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        if (parts.length != 2 || !CONTROLLERS.contains(parts[0])) return Reply.status(404, "Unknown path " + rest);
        Req req = new Req();
        req.controller = parts[0];
        req.endpoint = parts[1];
        req.base = base(ex);
        String token = ex.getRequestHeaders().getFirst("Authorizationcode");
        req.token = token == null ? "" : token.trim();
        parseForm(ex.getRequestURI().getRawQuery(), req);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req);
        }

        Api.Route route = api.route(req.endpoint);
        Reply reply;
        if (route == null) {
            reply = Reply.status(404, "Unknown endpoint " + req.endpoint);
        } else if ((reply = authorize(route.auth(), req)) == null) {
            reply = route.fn().apply(req);
        }
        log(ex.getRequestMethod() + " " + req.controller + "/" + req.endpoint + " " + describe(req) + " -> " + reply.code());
        return reply;
    }

    /** This server's address as the request named it (its Host), for the full addresses in answers. */
    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    /** Checks Authorizationcode against the issued tokens; null means the request may go on. */
    private Reply authorize(Api.Auth auth, Req req) {
        if (auth == Api.Auth.NONE) return null;
        if (auth == Api.Auth.OPTIONAL && req.token.isEmpty()) return null;
        Store.User user = store.userByToken(req.token);
        if (user == null) return Reply.status(401, "Token expired");
        String claimed = req.get("user_id");
        if (!claimed.isEmpty() && !claimed.equals(user.id)) return Reply.status(401, "Token does not belong to user " + claimed);
        req.user = user;
        return null;
    }

    private static String describe(Req req) {
        StringBuilder sb = new StringBuilder("{");
        req.p.forEach((k, v) -> {
            if (sb.length() > 1) sb.append(", ");
            sb.append(k).append('=').append(k.equals("otp") || k.equals("passcode") ? "****" : v);
        });
        req.fileNames.forEach((k, v) -> sb.append(", ").append(k).append("=<file ").append(v).append('>'));
        return sb.append('}').toString();
    }

    private static void parseForm(String s, Req req) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            req.put(k, v);
        }
    }

    /** multipart/form-data: plain fields go to p, file parts to files (bytes kept exactly). */
    private static void parseMultipart(byte[] body, String type, Req req) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                req.files.put(name, bytes);
                req.fileNames.put(name, fileName);
            } else {
                req.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
