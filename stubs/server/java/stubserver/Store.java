// Stand-in for the app's server: its memory. Holds the shipped content (data.json) and, in memory
// only, the users (by phone, id and token), the OTPs and every record of what each user does.
// Lists, scores and recommendations are computed from these records by the methods below.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

final class Store {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int OTP_DAILY_LIMIT = 5;          // send_otp_new requests per phone per day
    static final int OTP_MAX_TRIES = 5;            // wrong codes before an OTP is thrown away
    static final long OTP_TTL_MS = 10 * 60 * 1000; // an OTP lives 10 minutes

    static final class User {
        String id, phone, name = "", avatarId = "", image = "", stream = "", streamId = "", examType = "";
        String email = "", signupDate = "", passcode = "", deviceToken = "";
        boolean registered;
    }

    record Otp(String code, long expires, int[] tries) {}

    record Upload(byte[] bytes, String type) {}

    // content
    final JsonObject data;
    final LocalDateTime started = LocalDateTime.now();
    private final Map<String, JsonObject> chapters = new LinkedHashMap<>(), subjects = new LinkedHashMap<>();
    private final Map<String, String> classNames = new HashMap<>();

    // state
    private final Map<String, User> byPhone = new HashMap<>(), byId = new HashMap<>(), byToken = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Integer> otpRequests = new HashMap<>(); // phone|date -> count
    private final List<JsonObject> records = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();  // user|topic -> question bank session
    final Map<String, JsonObject> journeys = new HashMap<>();        // user|topic -> course, set by the course endpoints
    private final Map<String, Upload> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Consumer<String> log;
    private int nextUserId = 1001, nextSessionId = 1;

    Store(JsonObject data, Consumer<String> log) {
        this.data = data;
        this.log = log;
        for (JsonElement e : data.getAsJsonArray("classes"))
            classNames.put(str(e, "class_id"), str(e, "class_name"));
        for (JsonElement e : data.getAsJsonArray("subjects")) subjects.put(str(e, "subject_id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("chapters")) chapters.put(str(e, "id"), e.getAsJsonObject());
    }

    /** data.json: -Dstubserver.data, else stubserver/data.json on the class path, else stubs/server/data.json
     *  in the working directory or one of its parents. */
    static JsonObject loadContent() throws IOException {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) return parse(Files.readString(Paths.get(prop)));
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/data.json")) {
            if (in != null) return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/data.json");
            if (Files.isRegularFile(p)) return parse(Files.readString(p));
        }
        throw new IOException("data.json not found (set -Dstubserver.data=<path>)");
    }

    private static JsonObject parse(String s) { return JsonParser.parseString(s).getAsJsonObject(); }

    static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static String now() { return LocalDateTime.now().format(DATE_TIME); }

    // ---------- content lookups ----------

    JsonObject chapter(String id) { return chapters.get(id); }
    Iterable<JsonObject> chapters() { return chapters.values(); }
    JsonObject subject(String id) { return subjects.get(id); }
    String className(String classId) { return classNames.getOrDefault(classId, ""); }

    /** A chapter as the topic row the screens read: id, name, subject_*, class_*. */
    JsonObject topicRow(JsonObject chapter) {
        JsonObject s = subject(str(chapter, "subject_id"));
        JsonObject row = new JsonObject();
        row.addProperty("id", str(chapter, "id"));
        row.addProperty("name", str(chapter, "name"));
        row.addProperty("subject_id", str(s, "subject_id"));
        row.addProperty("subject_name", str(s, "subject_name"));
        row.addProperty("class_id", str(s, "class_id"));
        row.addProperty("class_name", className(str(s, "class_id")));
        return row;
    }

    /** One mock test per chapter, made of its questions: test_id "5" + chapter id. */
    JsonObject mockTest(JsonObject chapter) {
        JsonObject t = new JsonObject();
        t.addProperty("test_id", "5" + str(chapter, "id"));
        t.addProperty("test_name", str(chapter, "name") + " - Chapter Test");
        t.addProperty("total_marks", 4 * chapter.getAsJsonArray("questions").size());
        return t;
    }

    JsonObject find(String arrayName, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(arrayName))
            if (str(e, key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        return null;
    }

    // ---------- users, tokens, OTP, passcode ----------

    /** Digits only; a bare 10-digit number is taken as Indian (+91), as the app sends +91XXXXXXXXXX. */
    static String normalizePhone(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() == 10) digits = "91" + digits;
        return digits.isEmpty() ? "" : "+" + digits;
    }

    synchronized User userByPhone(String phone) { return byPhone.get(normalizePhone(phone)); }
    synchronized User userByToken(String token) { return token.isEmpty() ? null : byToken.get(token); }

    /** The stand-in SMS: a fresh random code per request, written to the log. Null when over the daily limit. */
    synchronized String sendOtp(String phone, boolean whatsApp) {
        String key = phone + "|" + LocalDate.now();
        int count = otpRequests.getOrDefault(key, 0);
        if (count >= OTP_DAILY_LIMIT) return null;
        otpRequests.put(key, count + 1);
        Otp old = otps.get(phone);
        String code;
        do {
            code = String.format("%04d", random.nextInt(10000));
        } while (old != null && old.code().equals(code));
        otps.put(phone, new Otp(code, System.currentTimeMillis() + OTP_TTL_MS, new int[1]));
        log.accept((whatsApp ? "WhatsApp " : "") + "SMS to " + phone + ": " + code);
        return code;
    }

    /** "ok", "wrong" or "expired" (none asked, timed out or too many tries). A right code is used up. */
    synchronized String checkOtp(String phone, String code) {
        Otp otp = otps.get(phone);
        if (otp == null || otp.expires() < System.currentTimeMillis()) {
            otps.remove(phone);
            return "expired";
        }
        if (!otp.code().equals(code)) {
            if (++otp.tries()[0] >= OTP_MAX_TRIES) otps.remove(phone);
            return "wrong";
        }
        otps.remove(phone);
        return "ok";
    }

    /** The user with this phone, made (unregistered) on first sign-in. */
    synchronized User userForPhone(String phone) {
        return byPhone.computeIfAbsent(phone, p -> {
            User u = new User();
            u.id = String.valueOf(nextUserId++);
            u.phone = p;
            byId.put(u.id, u);
            return u;
        });
    }

    synchronized String issueToken(User u) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = java.util.HexFormat.of().formatHex(b);
        byToken.put(token, u);
        return token;
    }

    synchronized void register(User u, String name, String avatarId, String image, JsonObject stream,
                               JsonObject examType, String deviceToken) {
        u.name = name;
        u.avatarId = avatarId;
        u.image = image;
        u.stream = str(stream, "stream_name");
        u.streamId = str(stream, "id");
        u.examType = str(examType, "exam_type");
        if (!deviceToken.isBlank() && !deviceToken.equals("na")) u.deviceToken = deviceToken.trim();
        if (!u.registered) {
            u.registered = true;
            u.signupDate = now();
            u.passcode = String.format("%04d", random.nextInt(10000));
            log.accept("Passcode for " + u.phone + ": " + u.passcode);
        }
    }

    synchronized String saveUpload(byte[] bytes, String fileName) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "bin";
        String name = "u" + (uploads.size() + 1) + "." + ext.replaceAll("[^a-z0-9]", "");
        uploads.put(name, new Upload(bytes, ext.equals("png") ? "image/png" : ext.startsWith("jp") ? "image/jpeg" : "application/octet-stream"));
        return "/uploads/" + name;
    }

    synchronized Upload upload(String name) { return uploads.get(name); }

    /** The registered users. */
    synchronized List<User> users() {
        List<User> out = new ArrayList<>();
        for (User u : byId.values()) if (u.registered) out.add(u);
        return out;
    }

    // ---------- records ----------

    /** Appends one record of what a user did: kind, user_id, created_date plus the given fields. */
    synchronized JsonObject record(User u, String kind, JsonObject fields) {
        JsonObject r = fields == null ? new JsonObject() : fields.deepCopy();
        r.addProperty("kind", kind);
        r.addProperty("user_id", u == null ? "" : u.id);
        r.addProperty("created_date", now());
        records.add(r);
        return r;
    }

    synchronized List<JsonObject> records(String userId, String kind, String topicId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records)
            if ((userId == null || str(r, "user_id").equals(userId)) && str(r, "kind").equals(kind)
                    && (topicId == null || str(r, "topic_id").equals(topicId))) out.add(r);
        return out;
    }

    /** Drops the user's records of a kind for a topic (a question bank started over). */
    synchronized void forget(String userId, String kind, String topicId) {
        records.removeIf(r -> str(r, "user_id").equals(userId) && str(r, "kind").equals(kind) && str(r, "topic_id").equals(topicId));
    }

    /** The user's question-bank session for a topic; made on first request. */
    synchronized JsonObject session(User u, String topicId) {
        return sessions.computeIfAbsent(u.id + "|" + topicId, k -> {
            JsonObject s = new JsonObject();
            s.addProperty("id", String.valueOf(nextSessionId++));
            s.addProperty("topic_id", topicId);
            s.addProperty("created_date", now());
            JsonObject f = new JsonObject();
            f.addProperty("topic_id", topicId);
            f.addProperty("session_id", str(s, "id"));
            record(u, "practice_session", f);
            return s;
        });
    }

    synchronized boolean hasSession(User u, String topicId) { return sessions.containsKey(u.id + "|" + topicId); }

    /**
     * Counts from "practice_answer" records (question_id, status CORRECT / WRONG / SKIPPED; the
     * last answer to a question counts): correct, wrong, skipped, attempted, marks (+4 / -1).
     */
    synchronized JsonObject practiceReport(User u, JsonObject chapter) {
        Map<String, String> last = new LinkedHashMap<>();
        for (JsonObject r : records(u.id, "practice_answer", str(chapter, "id")))
            last.put(str(r, "question_id"), str(r, "status"));
        int correct = 0, wrong = 0, skipped = 0;
        for (String s : last.values()) {
            if (s.equals("CORRECT")) correct++;
            else if (s.equals("WRONG")) wrong++;
            else skipped++;
        }
        int total = chapter.getAsJsonArray("questions").size();
        JsonObject rep = new JsonObject();
        rep.addProperty("correct_count", correct);
        rep.addProperty("wrong_count", wrong);
        rep.addProperty("skip_count", skipped);
        rep.addProperty("attempted", last.size());
        rep.addProperty("total_questions", total);
        rep.addProperty("marks", 4 * correct - wrong);
        rep.addProperty("accuracy", correct + wrong == 0 ? 0 : Math.round(100.0 * correct / (correct + wrong)));
        return rep;
    }

    /** The user's "mock_test" records for a chapter, highest marks first. */
    synchronized JsonArray mockResults(User u, String topicId) {
        List<JsonObject> list = records(u.id, "mock_test", topicId);
        list.sort((a, b) -> Double.compare(b.get("marks").getAsDouble(), a.get("marks").getAsDouble()));
        JsonArray out = new JsonArray();
        list.forEach(r -> out.add(r.deepCopy()));
        return out;
    }
}
