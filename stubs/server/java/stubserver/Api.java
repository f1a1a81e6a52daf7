// Stand-in for the app's server: the endpoints of the start, sign-in / profile (jobs 1-3) and the
// home screen. Each answer has the shape its callers read. Object answers carry the payload both
// at the top level and under "data" (most callbacks unwrap "data", a few read the whole answer),
// with "status" and "response" flags; list answers carry the list under "data".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.Store.User;

final class Api {
    /** NONE: no token; OPTIONAL: a token, when sent, must be valid; USER: a valid token is required. */
    enum Auth { NONE, OPTIONAL, USER }

    record Route(Auth auth, Function<Req, Reply> fn) {}

    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    Api(Store store) {
        this.store = store;
        // start and sign-in (jobs 1-3)
        routes.put("get_token", new Route(Auth.NONE, this::getToken));
        routes.put("send_otp_new", new Route(Auth.NONE, this::sendOtp));
        routes.put("verify_otp_new_v2", new Route(Auth.NONE, this::verifyOtp));
        routes.put("verify_passcode", new Route(Auth.NONE, this::verifyPasscode));
        routes.put("get_avatar_list_v2", new Route(Auth.OPTIONAL, this::avatars));
        routes.put("select_stream", new Route(Auth.OPTIONAL, this::streams));
        routes.put("select_exam_type", new Route(Auth.OPTIONAL, this::examTypes));
        routes.put("register_new_app_v2", new Route(Auth.USER, this::registerV2));
        routes.put("register_new_app", new Route(Auth.USER, this::registerLegacy));
        routes.put("update_device_token", new Route(Auth.USER, this::updateDeviceToken));
        // profile picture (job 4)
        routes.put("get_avatar_list", new Route(Auth.USER, this::avatarLinks));
        routes.put("update_profile_picture", new Route(Auth.USER, this::updatePicture));
        // home screen
        routes.put("get_class_subject_topic", new Route(Auth.USER, this::classSubjectTopic));
        routes.put("search_topic", new Route(Auth.USER, this::searchTopic));
        routes.put("get_assessment_recommendation", new Route(Auth.USER, this::recommendation));
        routes.put("get_material_list", new Route(Auth.USER, this::materials));
        routes.put("get_new_topic_practice_questions", new Route(Auth.USER, this::topicPractice));
        routes.put("get_practice_details", new Route(Auth.USER, this::practiceDetails));
        routes.put("get_live_class_list", new Route(Auth.USER, this::liveClasses));
        routes.put("get_live_class_subject_wise", new Route(Auth.USER, this::liveClassesOfSubject));
        routes.put("live_classes_subscribe", new Route(Auth.USER, this::subscribe));
        routes.put("verify_journey", new Route(Auth.USER, this::verifyJourney));
        HomeApi.register(store, routes);
    }

    Route route(String endpoint) { return routes.get(endpoint); }

    // ---------- answer shapes (HomeApi's too) ----------

    static JsonObject flags(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok);
        o.addProperty("response", ok);
        o.addProperty("message", message);
        return o;
    }

    /** The payload at the top level and again under "data". */
    static Reply both(JsonObject payload) {
        JsonObject out = payload.deepCopy();
        out.add("data", payload.deepCopy());
        return Reply.ok(out);
    }

    /** A refusal the screens show: status/response false, "error" and "message", also under "data". */
    private static Reply fail(String message) {
        JsonObject o = flags(false, message);
        o.addProperty("error", message);
        return both(o);
    }

    static Reply list(JsonArray items, String message) {
        JsonObject o = flags(true, message);
        o.add("data", items);
        return Reply.ok(o);
    }

    static String url(Req r, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : r.base + path;
    }

    /** The profile fields the sign-in screen stores: user_id, name, image, stream, email, signup_date. */
    private JsonObject profile(User u, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("phone", u.phone);
        o.addProperty("name", u.name);
        o.addProperty("image", url(r, u.image));
        o.addProperty("avatar_id", u.avatarId);
        o.addProperty("stream", u.stream);
        o.addProperty("stream_id", u.streamId);
        o.addProperty("exam_type", u.examType);
        o.addProperty("signup_date", u.signupDate);
        o.addProperty("passcode", u.passcode);
        if (!u.email.isEmpty()) o.addProperty("email", u.email);
        return o;
    }

    private static void merge(JsonObject into, JsonObject from) {
        from.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
    }

    // ---------- start and sign-in ----------

    /** get_token (Api_controller, no token): phone -> data{Authorization, user_id} for a registered user. */
    private Reply getToken(Req r) {
        User u = store.userByPhone(r.get("phone"));
        if (u == null || !u.registered) return Reply.status(404, "User not found");
        JsonObject o = flags(true, "Token issued");
        o.addProperty("Authorization", store.issueToken(u));
        o.addProperty("user_id", u.id);
        store.record(u, "sign_in", obj("method", "get_token"));
        return both(o);
    }

    /** send_otp_new: phone, whats_app=1 -> response true, or false when the daily limit is reached. */
    private Reply sendOtp(Req r) {
        String phone = Store.normalizePhone(r.get("phone"));
        if (phone.length() < 11) return fail("Enter a valid phone number");
        boolean whatsApp = r.get("whats_app").equals("1");
        if (store.sendOtp(phone, whatsApp) == null)
            return both(flags(false, "OTP Limit exceeded for the day please login tomorrow"));
        store.record(store.userByPhone(phone), "otp_sent", obj("phone", phone, "channel", whatsApp ? "whatsapp" : "sms"));
        JsonObject o = flags(true, "OTP sent to " + phone);
        o.addProperty("phone", phone);
        return both(o);
    }

    /** verify_otp_new_v2: phone, otp -> status, type old_user/new_user, Authorization and the profile. */
    private Reply verifyOtp(Req r) {
        String phone = Store.normalizePhone(r.get("phone"));
        String result = store.checkOtp(phone, r.get("otp"));
        if (result.equals("wrong")) return both(flags(false, "Invalid OTP"));
        if (result.equals("expired")) return both(flags(false, "OTP expired, request a new one"));
        User u = store.userForPhone(phone);
        store.record(u, "sign_in", obj("method", "otp"));
        return signedIn(u, r, "OTP verified");
    }

    /** verify_passcode: phone, passcode -> as verify_otp_new_v2 (always old_user). */
    private Reply verifyPasscode(Req r) {
        User u = store.userByPhone(r.get("phone"));
        if (u == null || !u.registered || u.passcode.isEmpty() || !u.passcode.equals(r.get("passcode")))
            return both(flags(false, "Invalid passcode"));
        store.record(u, "sign_in", obj("method", "passcode"));
        return signedIn(u, r, "Passcode verified");
    }

    private Reply signedIn(User u, Req r, String message) {
        JsonObject o = flags(true, message);
        o.addProperty("type", u.registered ? "old_user" : "new_user");
        o.addProperty("Authorization", store.issueToken(u));
        if (u.registered) {
            merge(o, profile(u, r));
        } else {
            o.addProperty("user_id", u.id);
            o.addProperty("phone", u.phone);
        }
        return both(o);
    }

    /** get_avatar_list_v2 -> data[]{avatar_id, avatar_link, name}. */
    private Reply avatars(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("avatars"))
            out.add(obj("avatar_id", Store.str(e, "avatar_id"), "avatar_link", url(r, Store.str(e, "image")),
                    "name", Store.str(e, "name")));
        return list(out, "Avatar list");
    }

    /** get_avatar_list -> data[]{name, link}: the links are under /app/avatars/, where the picture screen reads the name. */
    private Reply avatarLinks(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("avatars"))
            out.add(obj("name", Store.str(e, "name"), "link", url(r, "/app/avatars/" + Store.str(e, "name"))));
        return list(out, "Avatar list");
    }

    /** update_profile_picture (multipart): image_name (an avatar's name) or file -> data{image: the name kept, message}. */
    private Reply updatePicture(Req r) {
        String avatarId = "", image, name;
        if (r.files.containsKey("file") && r.files.get("file").length > 0) {
            image = store.saveUpload(r.files.get("file"), r.fileNames.get("file"));
            name = image.substring("/uploads/".length());
        } else {
            JsonObject avatar = store.find("avatars", "name", r.get("image_name"));
            if (avatar == null) return fail("Please select either image or avatar");
            avatarId = Store.str(avatar, "avatar_id");
            image = Store.str(avatar, "image");
            name = Store.str(avatar, "name");
        }
        synchronized (store) {
            r.user.avatarId = avatarId;
            r.user.image = image;
        }
        store.record(r.user, "profile_picture", obj("image", image));
        JsonObject o = flags(true, "Profile picture updated");
        o.addProperty("image", name);
        return both(o);
    }

    /** select_stream -> data[] StreamType{id, stream_name, created_date, tagged_subject[]{subject_id, subject_name}}. */
    private Reply streams(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("streams")) {
            JsonObject s = obj("id", Store.str(e, "id"), "stream_name", Store.str(e, "stream_name"),
                    "created_date", Store.str(e, "created_date"));
            JsonArray tagged = new JsonArray();
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("subject_ids")) {
                JsonObject sub = store.subject(id.getAsString());
                tagged.add(obj("subject_id", Store.str(sub, "subject_id"), "subject_name",
                        Store.str(sub, "subject_name")));
            }
            s.add("tagged_subject", tagged);
            out.add(s);
        }
        return list(out, "Stream list");
    }

    /** A stream by id, created_date (the legacy screen sends that as stream_id) or stream_name. */
    private JsonObject stream(String key) {
        for (JsonElement e : store.data.getAsJsonArray("streams"))
            if (!key.isEmpty() && (Store.str(e, "id").equals(key) || Store.str(e, "created_date").equals(key)
                    || Store.str(e, "stream_name").equalsIgnoreCase(key))) return e.getAsJsonObject();
        return null;
    }

    /** select_exam_type: stream_id -> data[] ExamType{id, exam_type, stream_id, question_difficulty, created_date}. */
    private Reply examTypes(Req r) {
        JsonObject s = stream(r.get("stream_id"));
        JsonArray out = new JsonArray();
        if (s == null) {
            JsonObject o = flags(false, "Unknown stream");
            o.add("data", out);
            return Reply.ok(o);
        }
        for (JsonElement e : store.data.getAsJsonArray("exam_types"))
            if (Store.str(e, "stream_id").equals(Store.str(s, "id"))) out.add(e.deepCopy());
        return list(out, "Exam types");
    }

    private JsonObject examType(JsonObject stream, String name) {
        if (name.startsWith("{")) name = Store.str(JsonParser.parseString(name), "exam_type");
        for (JsonElement e : store.data.getAsJsonArray("exam_types"))
            if (Store.str(e, "stream_id").equals(Store.str(stream, "id"))
                    && (Store.str(e, "exam_type").equalsIgnoreCase(name) || Store.str(e, "id").equals(name)))
                return e.getAsJsonObject();
        return null;
    }

    /** Checks shared by both registrations; null when fine, else the refusal. */
    private String checkProfile(Req r, JsonObject stream, JsonObject exam) {
        String phone = r.get("phone");
        if (!phone.isEmpty() && !Store.normalizePhone(phone).equals(r.user.phone))
            return "Phone does not match the signed-in number";
        String name = r.get("name");
        if (name.length() < 3 || !name.matches(".*[A-Za-z].*") || name.matches(".*[.'\"*%].*"))
            return "Enter a name of at least 3 letters";
        if (stream == null) return "Unknown stream " + r.get("stream");
        if (exam == null) return "Unknown exam type " + r.get("exam_type");
        return null;
    }

    /** register_new_app_v2: name, phone, avatar_id, stream, exam_type, device_token -> the new profile. */
    private Reply registerV2(Req r) {
        JsonObject stream = stream(r.get("stream"));
        JsonObject exam = stream == null ? null : examType(stream, r.get("exam_type"));
        String error = checkProfile(r, stream, exam);
        JsonObject avatar = store.find("avatars", "avatar_id", r.get("avatar_id"));
        if (error == null && avatar == null) error = "Unknown avatar " + r.get("avatar_id");
        if (error != null) return fail(error);
        return registered(r, stream, exam, Store.str(avatar, "avatar_id"), Store.str(avatar, "image"));
    }

    /** register_new_app (multipart): name, phone, stream, exam_type, image (avatar name or "null") or file. */
    private Reply registerLegacy(Req r) {
        JsonObject stream = stream(r.get("stream"));
        JsonObject exam = stream == null ? null : examType(stream, r.get("exam_type"));
        String error = checkProfile(r, stream, exam);
        if (error != null) return fail(error);
        String avatarId = "", image = "";
        if (r.files.containsKey("file") && r.files.get("file").length > 0) {
            image = store.saveUpload(r.files.get("file"), r.fileNames.get("file"));
        } else {
            String name = r.get("image").replaceAll(".*/", "");
            JsonObject avatar = store.find("avatars", "name", name);
            if (avatar == null) avatar = store.find("avatars", "avatar_id", name);
            if (avatar != null) {
                avatarId = Store.str(avatar, "avatar_id");
                image = Store.str(avatar, "image");
            }
        }
        return registered(r, stream, exam, avatarId, image);
    }

    private Reply registered(Req r, JsonObject stream, JsonObject exam, String avatarId, String image) {
        boolean first = !r.user.registered;
        store.register(r.user, r.get("name"), avatarId, image, stream, exam, r.get("device_token"));
        store.record(r.user, first ? "register" : "profile_update",
                obj("stream", r.user.stream, "exam_type", r.user.examType));
        JsonObject o = flags(true, first ? "Registered" : "Profile updated");
        merge(o, profile(r.user, r));
        return both(o);
    }

    /** update_device_token: user_id, device_token -> data{user_id, device_token}. */
    private Reply updateDeviceToken(Req r) {
        String token = r.get("device_token");
        if (token.isEmpty()) return fail("device_token is required");
        synchronized (store) {
            r.user.deviceToken = token;
        }
        store.record(r.user, "device_token", null);
        JsonObject o = flags(true, "Device token updated");
        o.addProperty("user_id", r.user.id);
        o.addProperty("device_token", token);
        return both(o);
    }

    // ---------- home screen ----------

    /** get_class_subject_topic -> data{topic[]{id, name, subject_id, subject_name, class_id, class_name}, subject[], class[]}. */
    private Reply classSubjectTopic(Req r) {
        JsonArray topics = new JsonArray(), subjects = new JsonArray();
        for (JsonObject c : store.chapters()) topics.add(store.topicRow(c));
        for (JsonElement s : store.data.getAsJsonArray("subjects")) {
            JsonObject o = s.deepCopy().getAsJsonObject();
            o.addProperty("class_name", store.className(Store.str(s, "class_id")));
            subjects.add(o);
        }
        JsonObject o = flags(true, "Class, subject and topic list");
        o.add("topic", topics);
        o.add("subject", subjects);
        o.add("class", store.data.getAsJsonArray("classes").deepCopy());
        return both(o);
    }

    /** search_topic: text, subject -> data{search_results[]{topic_id, match (0..1 as text), name, id, subject_*, class_*}}. */
    private Reply searchTopic(Req r) {
        String text = r.get("text").toLowerCase(), subject = r.get("subject").toLowerCase();
        JsonArray out = new JsonArray();
        if (text.length() >= 2) {
            for (JsonObject c : store.chapters()) {
                JsonObject row = store.topicRow(c);
                String sub = Store.str(row, "subject_name").toLowerCase();
                if (!subject.isEmpty() && !subject.contains(sub) && !sub.contains(subject)) continue;
                double score = match(text, Store.str(c, "name").toLowerCase());
                if (score < 0.5) continue;
                row.addProperty("topic_id", Store.str(c, "id"));
                row.addProperty("match", String.format(java.util.Locale.ROOT, "%.4f", score));
                out.add(row);
            }
        }
        store.record(r.user, "search", obj("text", r.get("text"), "subject", r.get("subject"),
                "results", String.valueOf(out.size())));
        JsonObject o = flags(true, out.size() + " topics found");
        o.add("search_results", out);
        return both(o);
    }

    /**
     * 1 for the same name; a contained phrase scores 0.7-1; else each query word is matched to its
     * closest word of the name (a prefix counts 1, otherwise bigram overlap) and the mean is scaled by 0.9.
     */
    static double match(String q, String name) {
        if (name.equals(q)) return 1;
        if (name.contains(q)) return 0.7 + 0.3 * q.length() / name.length();
        String[] words = name.split("[^a-z0-9]+");
        double sum = 0;
        int count = 0;
        for (String t : q.split("[^a-z0-9]+")) {
            if (t.isEmpty()) continue;
            count++;
            double best = 0;
            for (String w : words) {
                if (w.isEmpty()) continue;
                if (t.length() >= 2 && w.startsWith(t)) best = 1;
                Set<String> a = bigrams(t), b = bigrams(w);
                int common = 0;
                for (String g : a) if (b.contains(g)) common++;
                if (!a.isEmpty() && !b.isEmpty()) best = Math.max(best, 2.0 * common / (a.size() + b.size()));
            }
            sum += best;
        }
        return count == 0 ? 0 : 0.9 * sum / count;
    }

    private static Set<String> bigrams(String s) {
        Set<String> out = new LinkedHashSet<>();
        String t = s.replaceAll("[^a-z0-9]", "");
        for (int i = 0; i + 1 < t.length(); i++) out.add(t.substring(i, i + 2));
        return out;
    }

    /**
     * get_assessment_recommendation -> a bare JSON array of topic ids (the caller reads the raw body
     * as an array of strings). Weak topics first (practised, accuracy under 60 %, weakest first);
     * with none, the first unopened topic of each subject of the user's stream.
     */
    private Reply recommendation(Req r) {
        JsonObject stream = stream(r.user.streamId);
        Set<String> subjectIds = new LinkedHashSet<>();
        if (stream != null) stream.getAsJsonArray("subject_ids").forEach(e -> subjectIds.add(e.getAsString()));
        java.util.List<Object[]> weak = new java.util.ArrayList<>();
        Map<String, String> firstNew = new java.util.LinkedHashMap<>();
        for (JsonObject c : store.chapters()) {
            String sid = Store.str(c, "subject_id");
            if (!subjectIds.isEmpty() && !subjectIds.contains(sid)) continue;
            JsonObject rep = store.practiceReport(r.user, c);
            int done = rep.get("correct_count").getAsInt() + rep.get("wrong_count").getAsInt();
            if (done > 0 && rep.get("accuracy").getAsInt() < 60) weak.add(new Object[]{Store.str(c, "id"), rep.get("accuracy").getAsInt()});
            String subjectName = Store.str(store.subject(sid), "subject_name");
            if (rep.get("attempted").getAsInt() == 0 && !store.hasSession(r.user, Store.str(c, "id")))
                firstNew.putIfAbsent(subjectName, Store.str(c, "id"));
        }
        weak.sort((a, b) -> Integer.compare((Integer) a[1], (Integer) b[1]));
        JsonArray out = new JsonArray();
        if (!weak.isEmpty()) weak.forEach(w -> out.add((String) w[0]));
        else firstNew.values().forEach(out::add);
        return Reply.ok(out);
    }

    private JsonObject chapterOf(Req r) { return store.chapter(r.get("topic_id")); }

    /** get_material_list: topic_id -> {status, data[]{cat_name, category_id, files[]{pdf_name, pdf_file, is_free}}}. */
    private Reply materials(Req r) {
        JsonObject c = chapterOf(r);
        JsonArray out = new JsonArray();
        if (c == null) {
            JsonObject o = flags(false, "Topic not found");
            o.add("data", out);
            return Reply.ok(o);
        }
        for (JsonElement cat : store.data.getAsJsonArray("material_categories")) {
            JsonObject file = obj("pdf_name", Store.str(c, "name") + " - " + Store.str(cat, "cat_name"),
                    "pdf_file", url(r, "/static/material_pdf/" + Store.str(c, "id") + "_" + Store.str(cat, "category_id") + ".pdf"));
            file.addProperty("is_free", cat.getAsJsonObject().get("is_free").getAsInt());
            JsonArray files = new JsonArray();
            files.add(file);
            JsonObject o = obj("cat_name", Store.str(cat, "cat_name"), "category_id", Store.str(cat, "category_id"));
            o.add("files", files);
            out.add(o);
        }
        return list(out, "Material list");
    }

    /**
     * get_new_topic_practice_questions: topic_id [, start_over "1": the answers so far forgotten] [, post_id and
     * status CORRECT / WRONG / SKIPPED: that answer kept first] -> the user's question-bank session {id,
     * attempted_questions, total_questions, avg_time_per_question_in_sec (from the session's start to its last
     * answer), report_json{...}, questions[] (PracticeQuestion, user_response the last answer given)}.
     * TopicPresenter unwraps "data" twice, so the payload sits at the top, under data and under data.data.
     */
    private Reply topicPractice(Req r) {
        JsonObject c = chapterOf(r);
        if (c == null) return fail("Topic not found");
        String topicId = Store.str(c, "id");
        if (r.get("start_over").equals("1")) store.forget(r.user.id, "practice_answer", topicId);
        if (!r.get("post_id").isEmpty() && !r.get("status").isEmpty())
            store.record(r.user, "practice_answer", obj("topic_id", topicId, "question_id", r.get("post_id"), "status", r.get("status")));
        JsonObject session = store.session(r.user, topicId);
        JsonObject report = store.practiceReport(r.user, c);
        Map<String, String> last = new HashMap<>();
        String lastAt = Store.str(session, "created_date");
        for (JsonObject a : store.records(r.user.id, "practice_answer", topicId)) {
            last.put(Store.str(a, "question_id"), Store.str(a, "status"));
            lastAt = Store.str(a, "created_date");
        }
        int attempted = report.get("attempted").getAsInt();
        long seconds = Duration.between(LocalDateTime.parse(Store.str(session, "created_date"), Store.DATE_TIME),
                LocalDateTime.parse(lastAt, Store.DATE_TIME)).getSeconds();
        JsonArray questions = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("questions")) {
            String id = Store.str(e, "id");
            JsonObject row = obj("practice_question_id", "B" + id, "post_id", id, "image", url(r, "/static/q_" + id + ".png"),
                    "text", Store.str(e, "text"), "teacher_answer", Store.str(e, "answer"), "ocr_text", Store.str(e, "text"),
                    "question_difficulty", "1", "bookmark_status", "0", "user_response", last.getOrDefault(id, ""));
            row.add("solutions", new JsonArray());
            questions.add(row);
        }
        JsonObject o = flags(true, "Question bank session");
        o.addProperty("id", Store.str(session, "id"));
        o.addProperty("topic_id", topicId);
        o.addProperty("attempted_questions", attempted);
        o.addProperty("total_questions", String.valueOf(report.get("total_questions").getAsInt()));
        o.addProperty("avg_time_per_question_in_sec", String.valueOf(attempted == 0 ? 0 : seconds / attempted));
        o.add("report_json", report);
        o.add("questions", questions);
        JsonObject inner = o.deepCopy();
        inner.add("data", o.deepCopy());
        JsonObject out = o.deepCopy();
        out.add("data", inner);
        return Reply.ok(out);
    }

    /** get_practice_details: topic_id -> {total, attempted, marks, current_test[] (best first), tests[]}. */
    private Reply practiceDetails(Req r) {
        JsonObject c = chapterOf(r);
        if (c == null) return fail("Topic not found");
        JsonArray tests = new JsonArray();
        tests.add(store.mockTest(c));
        JsonArray results = store.mockResults(r.user, Store.str(c, "id"));
        Set<String> attempted = new LinkedHashSet<>();
        results.forEach(e -> attempted.add(Store.str(e, "test_id")));
        JsonObject o = flags(true, "Practice details");
        o.addProperty("total", String.valueOf(tests.size()));
        o.addProperty("attempted", String.valueOf(attempted.size()));
        o.addProperty("marks", results.isEmpty() ? "-" : Store.str(results.get(0), "marks"));
        o.add("current_test", results);
        o.add("tests", tests);
        return both(o);
    }

    /**
     * get_live_class_list: topic_id -> {ongoing[], upcoming[], previous[]} of LiveClass, split by the
     * clock; without a topic, the classes of the user's stream.
     */
    private Reply liveClasses(Req r) {
        String topicId = r.get("topic_id");
        JsonArray ongoing = new JsonArray(), upcoming = new JsonArray(), previous = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : store.data.getAsJsonArray("live_classes")) {
            JsonObject lc = e.getAsJsonObject();
            if (!topicId.isEmpty() && !Store.str(lc, "topic_id").equals(topicId)) continue;
            String stream = Store.str(lc, "exam_name").equals("NEET") ? "MEDICAL" : "ENGINEERING";
            // the Live tab's list (no topic) holds the classes of the user's stream
            if (topicId.isEmpty() && !r.user.stream.isEmpty() && !r.user.stream.equalsIgnoreCase(stream)) continue;
            JsonObject c = store.chapter(Store.str(lc, "topic_id"));
            if (c == null) continue;
            LocalDateTime start = store.started.plusMinutes(lc.get("start_offset_minutes").getAsLong());
            LocalDateTime end = start.plusMinutes(lc.get("duration_minutes").getAsLong());
            String when = now.isBefore(start) ? "UPCOMING" : now.isAfter(end) ? "PREVIOUS" : "ONGOING";
            JsonObject row = store.topicRow(c);
            JsonObject out = new JsonObject();
            String id = Store.str(lc, "id");
            JsonObject teacher = store.find("teachers", "id", Store.str(lc, "teacher_id")).deepCopy();
            teacher.addProperty("profile_image", url(r, Store.str(teacher, "profile_image")));
            Set<String> users = subscribers(id);
            String thumb = "live_class_" + id + ".png";
            for (String[] kv : new String[][]{{"id", id}, {"title", Store.str(lc, "title")},
                    {"class_id", Store.str(row, "class_id")}, {"class_name", Store.str(row, "class_name")},
                    {"subject_id", Store.str(row, "subject_id")}, {"subject_name", Store.str(row, "subject_name")},
                    {"topic_id", Store.str(row, "id")}, {"topic_name", Store.str(row, "name")},
                    {"exam_name", Store.str(lc, "exam_name")}, {"price", Store.str(lc, "price")},
                    {"stream_name", stream},
                    {"live_start_date_time", start.format(Store.DATE_TIME)},
                    {"live_end_date_time", end.format(Store.DATE_TIME)},
                    {"status", "ACTIVE"}, {"student_class_status", when},
                    {"teacher_id", Store.str(lc, "teacher_id")},
                    {"thumbnail_file", thumb}, {"thumbnail_file_name", thumb},
                    {"thumbnail_file_url", url(r, "/static/" + thumb)},
                    {"created_date", store.started.format(Store.DATE_TIME)},
                    {"updated_date", store.started.format(Store.DATE_TIME)}})
                out.addProperty(kv[0], kv[1]);
            out.add("teacher", teacher);
            out.addProperty("subscribed_count", users.size());
            out.addProperty("user_subscribed", users.contains(r.user.id) ? 1 : 0);
            (when.equals("UPCOMING") ? upcoming : when.equals("PREVIOUS") ? previous : ongoing).add(out);
        }
        JsonObject o = flags(true, "Live classes");
        o.add("ongoing", ongoing);
        o.add("upcoming", upcoming);
        o.add("previous", previous);
        return both(o);
    }

    /** The users subscribed to a class: each live_classes_subscribe record toggles its user. */
    private Set<String> subscribers(String classId) {
        Set<String> users = new LinkedHashSet<>();
        for (JsonObject s : store.records(null, "live_class_subscribe", null))
            if (Store.str(s, "live_class_id").equals(classId) && !users.remove(Store.str(s, "user_id"))) users.add(Store.str(s, "user_id"));
        return users;
    }

    /** live_classes_subscribe: live_class_id -> data{message}: subscribes the user, or unsubscribes a subscribed one. */
    private Reply subscribe(Req r) {
        String id = r.get("live_class_id");
        if (store.find("live_classes", "id", id) == null) return fail("Live class not found");
        store.record(r.user, "live_class_subscribe", obj("live_class_id", id));
        return both(flags(true, subscribers(id).contains(r.user.id) ? "You are subscribed to this class" : "Subscription removed"));
    }

    /**
     * get_live_class_subject_wise: category (ongoing, upcoming, previous), subject, offset, limit ->
     * data{live_class_list[], total_count}: one page of the user's classes of that subject.
     */
    private Reply liveClassesOfSubject(Req r) {
        r.p.remove("topic_id");
        JsonArray matching = new JsonArray();
        JsonElement all = liveClasses(r).json().getAsJsonObject().get(r.get("category").toLowerCase(java.util.Locale.ROOT));
        if (all != null)
            for (JsonElement c : all.getAsJsonArray())
                if (Store.str(c, "subject_name").equalsIgnoreCase(r.get("subject"))) matching.add(c);
        int offset = r.get("offset").isEmpty() ? 0 : Integer.parseInt(r.get("offset"));
        int limit = r.get("limit").isEmpty() ? 10 : Integer.parseInt(r.get("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) page.add(matching.get(i));
        JsonObject o = flags(true, "Live classes");
        o.add("live_class_list", page);
        o.addProperty("total_count", matching.size());
        return both(o);
    }

    /**
     * verify_journey: class_id, subject_id, topic_id -> the user's course on the topic (journey_id,
     * journey_type, type, *_status, total/completed modules and assignments) or, with none yet,
     * response true and a message starting "No".
     */
    private Reply verifyJourney(Req r) {
        JsonObject c = chapterOf(r);
        if (c == null) return fail("Topic not found");
        JsonObject journey;
        synchronized (store) {
            journey = store.journeys.get(r.user.id + "|" + Store.str(c, "id"));
            journey = journey == null ? null : journey.deepCopy();
        }
        if (journey == null) return both(flags(true, "No journey found for this topic"));
        JsonObject o = flags(true, "Journey found");
        merge(o, journey);
        return both(o);
    }

    /** A JsonObject from key, value, key, value ... (strings). */
    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }
}
