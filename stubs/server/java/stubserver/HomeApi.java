// Stand-in for the app's server: the endpoints the home screen's presenters call (HomePresenter,
// DataPresenter, the performance tab's DetailsPresenter, the live tab's SessionPresenter and the
// practice tab's SpeedTestPresenter).
// Answers are computed from data.json (news, sliders, plans, subjects, chapters, streams) and from
// each user's records; nothing is bought here, so no user ever has an active plan.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import static stubserver.Api.both;
import static stubserver.Api.flags;
import static stubserver.Api.list;
import static stubserver.Api.url;

import stubserver.Api.Auth;
import stubserver.Api.Route;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.Store.User;

final class HomeApi {
    private final Store store;

    private HomeApi(Store store) {
        this.store = store;
    }

    /** Adds the home endpoints; the live tab's list is get_live_class_list without a topic. */
    static void register(Store store, Map<String, Route> routes) {
        HomeApi home = new HomeApi(store);
        routes.put("check_expiry_status", new Route(Auth.USER, home::expiryStatus));
        routes.put("get_user_coins", new Route(Auth.USER, home::userCoins));
        routes.put("add_melvano_coins", new Route(Auth.USER, home::addCoins));
        routes.put("check_mentor_session_status", new Route(Auth.USER, home::mentorStatus));
        routes.put("submit_booking_session", new Route(Auth.USER, home::bookMentor));
        routes.put("get_user_coin_logs", new Route(Auth.USER, home::coinLogs));
        routes.put("get_top_users_coins", new Route(Auth.USER, home::topUsers));
        routes.put("get_affiliate_details", new Route(Auth.USER, home::affiliateDetails));
        routes.put("news_updates", new Route(Auth.USER, home::newsUpdates));
        routes.put("get_slider_list", new Route(Auth.USER, home::sliders));
        routes.put("check_passcode", new Route(Auth.USER, home::passcode));
        routes.put("get_new_mock_test_test_list", new Route(Auth.USER, home::mockTests));
        routes.put("get_assessment_statistics", new Route(Auth.USER, home::assessmentStatistics));
        routes.put("get_subscription_screen_data", new Route(Auth.USER, home::subscriptionScreen));
        routes.put("get_user_performance_v2", new Route(Auth.USER, home::performance));
        routes.put("get_random_assessment_test", new Route(Auth.USER, home::randomAssessmentTest));
        routes.put("get_speed_test_list", new Route(Auth.USER, home::speedTests));
        routes.put("get_full_length_test_list_new_flow", new Route(Auth.USER, home::fullLengthTests));
        routes.put("get_live_test_list_new_flow", new Route(Auth.USER, home::liveTests));
        routes.put("get_system_time", new Route(Auth.USER, home::systemTime));
        AssessmentApi.register(store, home, routes);
        SpeedTestApi.register(store, home, routes);
        FullLengthApi.register(store, routes);
        LectureApi.register(store, routes);
        JourneyApi.register(store, routes);
        ChapterApi.register(store, routes);
        ExploreApi.register(store, routes);
        ResumeApi.register(store, routes);
        QuestionApi.register(store, routes);
        PaymentApi.register(store, home, routes);
        Route live = routes.get("get_live_class_list");
        if (live != null) routes.put("top_live_classes", new Route(Auth.USER, r -> {
            r.p.remove("topic_id");
            return live.fn().apply(r);
        }));
    }

    private JsonArray content(String name) {
        JsonArray a = store.data.getAsJsonArray(name);
        return a == null ? new JsonArray() : a;
    }

    /** The subject ids of the user's stream (all subjects when the stream is unknown). */
    Set<String> streamSubjects(User u) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement s : content("streams"))
            if (Store.str(s, "id").equals(u.streamId))
                s.getAsJsonObject().getAsJsonArray("subject_ids").forEach(e -> ids.add(e.getAsString()));
        if (ids.isEmpty()) content("subjects").forEach(e -> ids.add(Store.str(e, "subject_id")));
        return ids;
    }

    // ---------- plan, coins, passcode ----------

    /**
     * check_expiry_status -> the user's plan: plan_status true only while a "plan" record's
     * end_date has not passed. The stand-in sells nothing, so without such a record the answer is
     * plan_status false and premium features stay locked.
     */
    private Reply expiryStatus(Req r) {
        JsonObject plan = null;
        String today = LocalDate.now().toString();
        for (JsonObject rec : store.records(r.user.id, "plan", null))
            if (Store.str(rec, "end_date").compareTo(today) >= 0) plan = rec;
        JsonObject o = flags(true, plan == null ? "No active plan" : "Plan active");
        o.addProperty("plan_status", plan != null);
        for (String k : new String[]{"plan_name", "plan_validity", "start_date", "end_date", "amount_paid"})
            o.addProperty(k, plan == null ? "" : Store.str(plan, k));
        return both(o);
    }

    /**
     * get_user_coins -> data: balance (Learning_api, the recommendations' leaderboard), or under Learning_api_v2 (Home,
     * the wallet) data{data: balance}: the sum of reward_value over the user's activity records.
     */
    private Reply userCoins(Req r) {
        long coins = coins(r.user.id);
        JsonObject o = flags(true, "User coins");
        o.addProperty("coins", coins);
        o.addProperty("data", String.valueOf(coins));
        return r.controller.equals("Learning_api") ? Reply.ok(o) : both(o);
    }

    /** get_top_users_coins: limit, offset -> data[]{id, image, total_coins, user_name}: the users by their coins, most first. */
    private Reply topUsers(Req r) {
        List<Store.User> users = store.users();
        users.sort((a, b) -> Long.compare(coins(b.id), coins(a.id)));
        int limit = r.get("limit").isEmpty() ? 10 : Integer.parseInt(r.get("limit"));
        int from = r.get("offset").isEmpty() ? 0 : Integer.parseInt(r.get("offset"));
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(users.size(), from + limit); i++) {
            Store.User u = users.get(i);
            out.add(Api.obj("id", u.id, "image", url(r, u.image), "total_coins", String.valueOf(coins(u.id)), "user_name", u.name));
        }
        return list(out, "Top users");
    }

    /** A user's coin balance: the sum of reward_value over the user's activity records. */
    long coins(String userId) {
        long coins = 0;
        for (String kind : KINDS)
            for (JsonObject rec : store.records(userId, kind, null))
                if (rec.has("reward_value")) {
                    try {
                        coins += Long.parseLong(Store.str(rec, "reward_value"));
                    } catch (NumberFormatException ignored) {
                        // a non-numeric reward is not counted
                    }
                }
        return coins;
    }

    /** The kinds of record a user's activity leaves (answers, tests, rewards). */
    private static final String[] KINDS = {"mock_test", "practice_answer", "assessment_test", "coins", "reward"};

    /** check_mentor_session_status -> data{status}: "1" once the user has booked a mentor session, else "0". */
    private Reply mentorStatus(Req r) {
        JsonObject o = flags(true, "Mentor session");
        o.addProperty("status", store.records(r.user.id, "mentor_session", null).isEmpty() ? "0" : "1");
        return both(o);
    }

    /** submit_booking_session: current_class, mode_of_prep -> data{status}: "1" booked now, "0" booked already. */
    private Reply bookMentor(Req r) {
        boolean booked = !store.records(r.user.id, "mentor_session", null).isEmpty();
        if (!booked) store.record(r.user, "mentor_session", Api.obj("current_class", r.get("current_class"), "mode_of_prep", r.get("mode_of_prep")));
        JsonObject o = flags(!booked, booked ? "Session already booked" : "Session booked");
        o.addProperty("status", booked ? "0" : "1");
        return both(o);
    }

    /** add_melvano_coins: coin_value, action, unique_id -> message: the coins are kept once per action and item. */
    private Reply addCoins(Req r) {
        for (JsonObject rec : store.records(r.user.id, "coins", null))
            if (Store.str(rec, "action").equals(r.get("action")) && Store.str(rec, "unique_id").equals(r.get("unique_id")))
                return both(flags(false, "Coins already added"));
        store.record(r.user, "coins", Api.obj("reward_value", r.get("coin_value"), "action", r.get("action"),
                "unique_id", r.get("unique_id"), "description", r.get("action").replace('_', ' ').toLowerCase(java.util.Locale.ROOT)));
        return both(flags(true, r.get("coin_value") + " coins added"));
    }

    /**
     * get_user_coin_logs: offset (pages of limit), limit -> data[]: the user's rewards, newest first,
     * each as an item {log_type, topic_name, meta_info, meta_logs[{description, reward_value, ...}]}.
     */
    private Reply coinLogs(Req r) {
        List<JsonObject> rewards = new ArrayList<>();
        for (String kind : KINDS)
            for (JsonObject rec : store.records(r.user.id, kind, null))
                if (rec.has("reward_value")) rewards.add(rec);
        rewards.sort((a, b) -> Store.str(b, "created_date").compareTo(Store.str(a, "created_date")));
        int limit = r.get("limit").isEmpty() ? 20 : Integer.parseInt(r.get("limit"));
        int from = (r.get("offset").isEmpty() ? 0 : Integer.parseInt(r.get("offset"))) * limit;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(rewards.size(), from + limit); i++) {
            JsonObject rec = rewards.get(i);
            String description = Store.str(rec, "description").isEmpty() ? Store.str(rec, "kind").replace('_', ' ') : Store.str(rec, "description");
            JsonArray logs = new JsonArray();
            logs.add(Api.obj("id", String.valueOf(i + 1), "description", description, "reward_value", Store.str(rec, "reward_value"),
                    "log_type", "ADDED", "created_date", Store.str(rec, "created_date"), "topic_id", "0", "topic_name", "",
                    "user_id", r.user.id, "unique_id", Store.str(rec, "unique_id"), "reward_id", String.valueOf(i + 1)));
            out.add(Api.obj("log_type", "ADDED", "topic_name", "", "meta_info", "{}", "meta_logs", logs.toString()));
        }
        return list(out, "Coin logs");
    }

    /** A user's invite code. */
    static String inviteCode(Store.User u) {
        return "WEL" + u.id;
    }

    /**
     * get_affiliate_details -> data{affiliate_balance, affiliate_link (the invite code last), affiliate_log[]}:
     * the log is the user's "affiliate" records (trans_type earn or withdraw, value), the balance what they add up to.
     */
    private Reply affiliateDetails(Req r) {
        JsonArray log = new JsonArray();
        long balance = 0;
        for (JsonObject rec : store.records(r.user.id, "affiliate", null)) {
            long value = Long.parseLong(Store.str(rec, "value"));
            balance += Store.str(rec, "trans_type").equals("earn") ? value : -value;
            log.add(Api.obj("id", String.valueOf(log.size() + 1), "create_date", Store.str(rec, "created_date"), "from_user_id",
                    Store.str(rec, "from_user_id"), "to_user_id", r.user.id, "trans_type", Store.str(rec, "trans_type"),
                    "value", Store.str(rec, "value"), "status", Store.str(rec, "status")));
        }
        JsonObject o = flags(true, "Affiliate details");
        o.addProperty("affiliate_balance", String.valueOf(balance));
        o.addProperty("affiliate_link", url(r, "/invite/" + inviteCode(r.user)));
        o.add("affiliate_log", log);
        return both(o);
    }

    /** check_passcode -> data{passcode, has_passcode}: the passcode the user may sign in with. */
    private Reply passcode(Req r) {
        JsonObject o = flags(true, r.user.passcode.isEmpty() ? "No passcode set" : "Passcode");
        o.addProperty("has_passcode", !r.user.passcode.isEmpty());
        if (!r.user.passcode.isEmpty()) o.addProperty("passcode", r.user.passcode);
        return both(o);
    }

    // ---------- news and sliders ----------

    /**
     * news_updates -> data{News[], Updates[]}: data.json "news", newest first, each with a link to
     * its article on this server (the app reads the article's title and image from that page).
     */
    private Reply newsUpdates(Req r) {
        List<JsonObject> items = new ArrayList<>();
        content("news").forEach(e -> items.add(e.getAsJsonObject()));
        items.sort((a, b) -> Store.str(b, "date").compareTo(Store.str(a, "date")));
        JsonArray news = new JsonArray(), updates = new JsonArray();
        for (JsonObject n : items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(n, "id"));
            o.addProperty("link", url(r, "/static/news/" + Store.str(n, "id") + ".html"));
            o.addProperty("date", Store.str(n, "date"));
            (Store.str(n, "category").equals("update") ? updates : news).add(o);
        }
        JsonObject o = flags(true, "News and updates");
        o.add("News", news);
        o.add("Updates", updates);
        return both(o);
    }

    /** The article page a news link points at: title, og:title, og:image (a picture on this server, its full address) and the text. */
    static Reply newsPage(Store store, String id, String base) {
        JsonObject n = store.find("news", "id", id);
        if (n == null) return Reply.status(404, "No such article");
        String title = esc(Store.str(n, "title"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta property=\"og:title\" content=\"" + title + "\">"
                + "<meta property=\"og:image\" content=\"" + base + "/static/news_" + esc(id) + ".png\">"
                + "</head><body><h1>" + title + "</h1><p>" + esc(Store.str(n, "text")) + "</p></body></html>";
        return Reply.file(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** get_slider_list -> data[{slider[]}]: the active sliders of data.json, images on this server. */
    private Reply sliders(Req r) {
        JsonArray slider = new JsonArray();
        for (JsonElement e : content("sliders")) {
            if (!Store.str(e, "status").equals("ACTIVE")) continue;
            JsonObject s = e.getAsJsonObject().deepCopy();
            s.addProperty("file_location", url(r, "/static/" + Store.str(e, "content_file_name")));
            slider.add(s);
        }
        JsonObject group = new JsonObject();
        group.add("slider", slider);
        JsonArray out = new JsonArray();
        out.add(group);
        return list(out, "Sliders");
    }

    // ---------- mock tests and assessments ----------

    /**
     * get_new_mock_test_test_list: topic_id -> data[] the topic's mock test; one the user has taken
     * carries submitted_test_id (of the latest attempt), marks and total_marks.
     */
    private Reply mockTests(Req r) {
        JsonObject chapter = store.chapter(r.get("topic_id"));
        JsonArray out = new JsonArray();
        if (chapter == null) {
            JsonObject o = flags(false, "Topic not found");
            o.add("data", out);
            return Reply.ok(o);
        }
        JsonObject test = store.mockTest(chapter);
        JsonObject latest = taken(r, "mock_test", Store.str(test, "test_id"));
        JsonObject row = test.deepCopy();
        row.addProperty("topic_id", Store.str(chapter, "id"));
        if (latest != null) {
            String submitted = Store.str(latest, "submitted_test_id");
            row.addProperty("submitted_test_id", submitted.isEmpty() ? Store.str(latest, "created_date") : submitted);
            row.addProperty("marks", Store.str(latest, "marks"));
        }
        out.add(row);
        return list(out, "Mock tests");
    }

    /**
     * get_assessment_statistics -> {class_11, class_12}: per class, total = its assessment tests,
     * done = the user's "assessment_test" records of that class, their test ids as exclude_ids and
     * the latest as test_id.
     */
    private Reply assessmentStatistics(Req r) {
        JsonObject o = flags(true, "Assessment statistics");
        for (JsonElement c : content("classes")) {
            String classId = Store.str(c, "class_id");
            int total = AssessmentApi.TESTS_PER_CLASS;
            List<String> done = new ArrayList<>();
            for (JsonObject rec : store.records(r.user.id, "assessment_test", null))
                if (Store.str(rec, "class_id").equals(classId)) done.add(Store.str(rec, "test_id"));
            JsonObject stats = new JsonObject();
            stats.addProperty("total", total);
            stats.addProperty("done", done.size());
            stats.addProperty("exclude_ids", String.join(",", done));
            stats.addProperty("test_id", done.isEmpty() ? "" : done.get(done.size() - 1));
            stats.addProperty("test_pattern", r.user.examType);
            stats.addProperty("category", r.user.stream);
            o.add("class_" + (classId.equals("1") ? "11" : "12"), stats);
        }
        return both(o);
    }

    /**
     * get_random_assessment_test: class_id, exclude_ids -> [test]: the class's first assessment test
     * whose id is not excluded; [] when none is left.
     */
    private Reply randomAssessmentTest(Req r) {
        List<String> excluded = List.of(r.get("exclude_ids").split(","));
        JsonArray out = new JsonArray();
        for (int k = 1; k <= AssessmentApi.TESTS_PER_CLASS && out.isEmpty(); k++)
            if (!excluded.contains(AssessmentApi.testId(r.get("class_id"), k)))
                out.add(AssessmentApi.testRow(r.user, r.get("class_id"), k));
        return Reply.ok(out);
    }

    // ---------- the practice tab's tests ----------

    /** The user's records of [kind] for a test: the latest, or null when the test was not taken. */
    private JsonObject taken(Req r, String kind, String testId) {
        JsonObject latest = null;
        for (JsonObject rec : store.records(r.user.id, kind, null))
            if (Store.str(rec, "test_id").equals(testId)) latest = rec;
        return latest;
    }

    /** get_speed_test_list -> data[]: data.json "speed_tests" for the user's stream; report once taken. */
    private Reply speedTests(Req r) {
        JsonArray out = new JsonArray();
        boolean otherBranch = !r.get("branch_id").isEmpty() && !r.get("branch_id").equals(r.user.streamId);
        if (otherBranch || !r.get("offset").isEmpty() && !r.get("offset").equals("0")) return list(out, "Speed tests"); // one page
        for (JsonElement e : content("speed_tests")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("branch_id", r.user.streamId);
            t.addProperty("branch_name", r.user.stream);
            t.addProperty("stream", r.user.stream);
            t.addProperty("status", "ACTIVE");
            t.addProperty("load_status", "1");
            t.addProperty("created_date", store.started.toLocalDate().toString());
            JsonObject s = t.getAsJsonObject("test_setting");
            t.addProperty("total_question", String.valueOf(s.getAsJsonObject("section_1").get("total_question_count").getAsInt()
                    + s.getAsJsonObject("section_2").get("total_question_count").getAsInt()));
            t.addProperty("report", taken(r, "speed_test", Store.str(t, "test_id")) != null);
            out.add(t);
        }
        return list(out, "Speed tests");
    }

    /**
     * get_full_length_test_list_new_flow -> data[]: data.json "full_length_tests", oldest first, dated from today,
     * tagged with their pattern; status COMPLETED once submitted, STARTED once started, else NOT_STARTED.
     */
    private Reply fullLengthTests(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : content("full_length_tests")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("start_date", LocalDate.now().plusDays(t.remove("start_offset_days").getAsLong()).toString());
            t.addProperty("hash_tag_name", "#" + Store.str(t, "test_pattern"));
            JsonObject rec = taken(r, "full_length_test", Store.str(t, "test_id"));
            if (rec != null) t.addProperty("instant_report", Store.str(rec, "created_date"));
            t.addProperty("status", rec != null ? "COMPLETED"
                    : store.records(r.user.id, "full_length_start", Store.str(t, "test_id")).isEmpty() ? "NOT_STARTED" : "STARTED");
            out.add(t);
        }
        return list(out, "Full length tests");
    }

    /**
     * get_live_test_list_new_flow -> data[]: data.json "live_tests" timed from the server's start,
     * each PAST, CURRENT or UPCOMING by now; one the user took carries user_id and its status.
     */
    private Reply liveTests(Req r) {
        JsonArray out = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : content("live_tests")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            LocalDateTime start = store.started.plusMinutes(t.remove("start_offset_minutes").getAsLong());
            LocalDateTime end = start.plusMinutes(t.get("duration_minutes").getAsLong());
            t.addProperty("start_date", start.toLocalDate().toString());
            t.addProperty("start_time", start.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            t.addProperty("test_status", now.isBefore(start) ? "UPCOMING" : now.isAfter(end) ? "PAST" : "CURRENT");
            JsonObject rec = taken(r, "live_test", Store.str(t, "test_id"));
            if (rec != null) {
                t.addProperty("user_id", r.user.id);
                t.addProperty("status", Store.str(rec, "status"));
            }
            out.add(t);
        }
        return list(out, "Live tests");
    }

    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** get_system_time -> data: the server's time, yyyy-MM-dd HH:mm:ss. */
    private Reply systemTime(Req r) {
        JsonObject o = flags(true, "System time");
        o.addProperty("data", LocalDateTime.now().format(SECONDS));
        return Reply.ok(o);
    }

    // ---------- plans ----------

    /**
     * get_subscription_screen_data -> {get_plan_list[], final_timer, status}: data.json "plans"
     * priced for today (cart_value, discount, payable_amount), the first one selected.
     */
    private Reply subscriptionScreen(Req r) {
        JsonArray plans = new JsonArray();
        boolean first = true;
        for (JsonElement e : content("plans")) {
            JsonObject p = e.getAsJsonObject();
            long base = p.get("price").getAsLong();
            int discount = p.get("discount").getAsInt();
            long payable = Math.round(base * (100 - discount) / 100.0);
            JsonObject cart = new JsonObject();
            cart.addProperty("cart_value", String.valueOf(base));
            cart.addProperty("base_value", String.valueOf(base));
            cart.addProperty("discount_value", String.valueOf(base - payable));
            cart.addProperty("coins_applied", 0);
            cart.addProperty("payable_amount", String.valueOf(payable));
            cart.addProperty("tax", "0");
            JsonObject plan = new JsonObject();
            plan.addProperty("id", Store.str(p, "id"));
            plan.addProperty("plan_name", Store.str(p, "plan_name"));
            plan.addProperty("plan_validity", Store.str(p, "plan_validity"));
            plan.addProperty("extra_days", Store.str(p, "extra_days"));
            plan.addProperty("discount", String.valueOf(discount));
            plan.addProperty("default_discount", String.valueOf(discount));
            plan.addProperty("plan_wise_default_discount", String.valueOf(discount));
            plan.addProperty("plan_wise_default_discount_status", "false");
            plan.addProperty("default_selection", first ? "1" : "0");
            plan.addProperty("start_date", LocalDate.now().toString());
            plan.addProperty("valid_minutes_new", String.valueOf(p.get("plan_validity").getAsLong() * 24 * 60));
            plan.add("cart_value", cart);
            plans.add(plan);
            first = false;
        }
        JsonObject o = flags(true, "Plans");
        o.add("get_plan_list", plans);
        o.addProperty("final_timer", 0);
        o.addProperty("user_id", r.user.id);
        o.addProperty("name", r.user.name);
        return both(o);
    }

    // ---------- performance ----------

    /** A question of data.json by its id, with its chapter; null when there is none. */
    private JsonObject[] question(String postId) {
        for (JsonObject chapter : store.chapters())
            for (JsonElement q : chapter.getAsJsonArray("questions"))
                if (Store.str(q, "id").equals(postId)) return new JsonObject[] {q.getAsJsonObject(), chapter};
        return null;
    }

    /** The kinds of record that hold a user's answers to tests (post_id -> answer). */
    private static final String[] TEST_KINDS = {"assessment_section", "speed_test", "full_length_section", "live_section"};

    /**
     * Per subject name of [subjects]: correct, wrong, attempted and total questions of [u]'s answers kept up to
     * [until] (a created_date): the question bank's (the last answer to a question counts) and the tests'.
     */
    private Map<String, int[]> answers(User u, Set<String> subjects, String until) {
        Map<String, Map<String, String>> bank = new LinkedHashMap<>(); // topic -> question -> last status
        for (JsonObject rec : store.records(u.id, "practice_answer", null))
            if (Store.str(rec, "created_date").compareTo(until) <= 0)
                bank.computeIfAbsent(Store.str(rec, "topic_id"), k -> new LinkedHashMap<>()).put(Store.str(rec, "question_id"), Store.str(rec, "status"));
        Map<String, int[]> bySubject = new LinkedHashMap<>(); // name -> correct, wrong, attempted, total questions
        for (JsonObject chapter : store.chapters()) {
            String sid = Store.str(chapter, "subject_id");
            if (!subjects.contains(sid)) continue;
            Map<String, String> last = bank.getOrDefault(Store.str(chapter, "id"), Map.of());
            int[] t = bySubject.computeIfAbsent(Store.str(store.subject(sid), "subject_name"), k -> new int[4]);
            t[0] += java.util.Collections.frequency(last.values(), "CORRECT");
            t[1] += java.util.Collections.frequency(last.values(), "WRONG");
            t[2] += last.size();
            t[3] += chapter.getAsJsonArray("questions").size();
        }
        for (String kind : TEST_KINDS)
            for (JsonObject rec : store.records(u.id, kind, null)) {
                if (!rec.has("answers") || Store.str(rec, "created_date").compareTo(until) > 0) continue;
                for (Map.Entry<String, JsonElement> a : rec.getAsJsonObject("answers").entrySet()) {
                    JsonObject[] qc = question(a.getKey());
                    String given = a.getValue().getAsString();
                    if (qc == null || given.isEmpty() || !subjects.contains(Store.str(qc[1], "subject_id"))) continue;
                    int[] t = bySubject.computeIfAbsent(Store.str(store.subject(Store.str(qc[1], "subject_id")), "subject_name"), k -> new int[4]);
                    t[given.equalsIgnoreCase(Store.str(qc[0], "answer")) ? 0 : 1]++;
                }
            }
        return bySubject;
    }

    /** Every registered user's [answers] (and [u]'s), by user id. */
    private Map<String, Map<String, int[]>> everyone(User u, Set<String> subjects, String until) {
        Map<String, Map<String, int[]>> all = new LinkedHashMap<>();
        for (User other : store.users()) all.put(other.id, answers(other, subjects, until));
        all.put(u.id, answers(u, subjects, until));
        return all;
    }

    /** The accuracy (per cent) of [answers] in [subject] (null: all), or -1 with no answer there. */
    private static double accuracy(Map<String, int[]> answers, String subject) {
        int correct = 0, wrong = 0;
        for (Map.Entry<String, int[]> e : answers.entrySet())
            if (subject == null || e.getKey().equals(subject)) {
                correct += e.getValue()[0];
                wrong += e.getValue()[1];
            }
        return correct + wrong == 0 ? -1 : 100.0 * correct / (correct + wrong);
    }

    /** [userId]'s percentile in [subject] (null: all): the share of users who answered there with an accuracy no higher; 0 without answers. */
    private static String percentile(Map<String, Map<String, int[]>> all, String userId, String subject) {
        double mine = accuracy(all.get(userId), subject);
        List<Double> answered = all.values().stream().map(a -> accuracy(a, subject)).filter(x -> x >= 0).toList();
        return mine < 0 ? pct(0, 0) : pct((int) answered.stream().filter(x -> x <= mine).count(), answered.size());
    }

    /**
     * get_user_performance_v2 -> {status, data{...}}: the user's answers per subject of the stream,
     * from the question bank and the tests taken (accuracy, counts, percentile among all users who answered),
     * overall figures with the rank by accuracy, each answering day of this week's percentiles as they stood at
     * its end, the chapters' syllabus coverage per subject name, and this week's activity days.
     */
    private Reply performance(Req r) {
        Set<String> subjects = streamSubjects(r.user);
        Map<String, Map<String, int[]>> all = everyone(r.user, subjects, "9999");
        Map<String, int[]> bySubject = all.get(r.user.id);
        JsonArray bySubjectData = new JsonArray();
        JsonObject syllabus = new JsonObject();
        for (String s : new String[]{"Physics", "Chemistry", "Maths", "Biology"}) syllabus.addProperty(s, "0.00");
        int correct = 0, wrong = 0;
        for (Map.Entry<String, int[]> e : bySubject.entrySet()) {
            int[] t = e.getValue();
            correct += t[0];
            wrong += t[1];
            String accuracy = pct(t[0], t[0] + t[1]);
            JsonObject o = new JsonObject();
            o.addProperty("subject_name", e.getKey());
            o.addProperty("subject_accuracy", accuracy);
            o.addProperty("subject_percentile", percentile(all, r.user.id, e.getKey()));
            o.addProperty("total_attempted_count", String.valueOf(t[0] + t[1]));
            o.addProperty("total_correct_count", String.valueOf(t[0]));
            o.addProperty("total_wrong_count", String.valueOf(t[1]));
            bySubjectData.add(o);
            syllabus.addProperty(e.getKey(), pct(t[2], t[3]));
        }
        String overall = pct(correct, correct + wrong);
        JsonObject overallData = new JsonObject();
        overallData.addProperty("over_all_accuracy", overall);
        overallData.addProperty("over_all_percentile", percentile(all, r.user.id, null));
        double mine = accuracy(bySubject, null);
        overallData.addProperty("overall_rank", mine < 0 ? "0"
                : String.valueOf(1 + all.values().stream().filter(a -> accuracy(a, null) > mine).count()));
        overallData.addProperty("overall_attempted_count", String.valueOf(correct + wrong));
        overallData.addProperty("overall_correct_count", String.valueOf(correct));
        overallData.addProperty("overall_wrong_count", String.valueOf(wrong));

        Set<LocalDate> activeDays = new LinkedHashSet<>();
        for (String kind : KINDS)
            for (JsonObject rec : store.records(r.user.id, kind, null)) {
                String d = Store.str(rec, "created_date");
                if (d.length() >= 10) activeDays.add(LocalDate.parse(d.substring(0, 10)));
            }
        LocalDate today = LocalDate.now();
        JsonArray week = new JsonArray();
        for (int i = 6; i >= 0; i--) {
            LocalDate d = today.minusDays(i);
            JsonObject day = new JsonObject();
            day.addProperty("completed", activeDays.contains(d));
            day.addProperty("date", String.valueOf(d.getDayOfMonth()));
            day.addProperty("day", d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.ENGLISH));
            day.addProperty("month", String.valueOf(d.getMonthValue()));
            week.add(day);
        }
        int streak = 0;
        for (LocalDate d = today; activeDays.contains(d); d = d.minusDays(1)) streak++;

        java.util.TreeSet<String> answerDays = new java.util.TreeSet<>();
        for (String kind : new String[] {"practice_answer", TEST_KINDS[0], TEST_KINDS[1], TEST_KINDS[2], TEST_KINDS[3]})
            for (JsonObject rec : store.records(r.user.id, kind, null)) answerDays.add(Store.str(rec, "created_date").substring(0, 10));
        JsonArray graph = new JsonArray();
        for (String day : answerDays.tailSet(today.minusDays(6).toString())) {
            String end = day + " 23:59:59";
            Map<String, Map<String, int[]>> then = everyone(r.user, subjects, end);
            graph.add(Api.obj("date_time", end, "overall_percentile", percentile(then, r.user.id, null),
                    "physics_percentile", percentile(then, r.user.id, "Physics"), "chemistry_percentile", percentile(then, r.user.id, "Chemistry"),
                    "maths_percentile", percentile(then, r.user.id, "Maths"), "biology_percentile", percentile(then, r.user.id, "Biology")));
        }

        JsonObject data = new JsonObject();
        data.addProperty("activity_score", activeDays.size());
        data.addProperty("attendanceCount", String.valueOf(activeDays.size()));
        data.addProperty("currentStreak", String.valueOf(streak));
        data.add("by_subject_data", bySubjectData);
        data.add("user_percentile_graph_data", graph);
        data.add("overall_data", overallData);
        data.add("syllabus_data", syllabus);
        data.add("weekData", week);
        JsonObject o = new JsonObject();
        o.addProperty("status", "true");
        o.add("data", data);
        return Reply.ok(o);
    }

    private static String pct(int part, int whole) {
        return String.format(java.util.Locale.ROOT, "%.2f", whole == 0 ? 0.0 : 100.0 * part / whole);
    }
}
