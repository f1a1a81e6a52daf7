// Stand-in for the app's server: taking a speed test (SpeedTestListActivity's filter sheets,
// SpeedTestActivity, SpeedTestPerformanceActivity, SpeedTestSolutionActivity).
// A speed test of data.json "speed_tests" asks, for each subject it names, questions 1 and 2 of
// each chapter of the user's stream (section 1, easy) and question 3 (section 2, hard), up to the
// section's question count. Marks use the section's positive and negative marks; a skip scores 0.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import static stubserver.Api.both;
import static stubserver.Api.flags;
import static stubserver.Api.list;

import stubserver.Api.Auth;
import stubserver.Api.Route;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class SpeedTestApi {
    private final Store store;
    private final HomeApi home;

    private SpeedTestApi(Store store, HomeApi home) {
        this.store = store;
        this.home = home;
    }

    static void register(Store store, HomeApi home, Map<String, Route> routes) {
        SpeedTestApi a = new SpeedTestApi(store, home);
        routes.put("get_branch_list", new Route(Auth.USER, a::branchChapters));
        routes.put("get_only_branch_list", new Route(Auth.USER, a::branches));
        routes.put("load_speed_test", new Route(Auth.USER, a::load));
        routes.put("start_speed_test", new Route(Auth.USER, a::start));
        routes.put("submit_speed_test", new Route(Auth.USER, a::submit));
        routes.put("speed_test_performance_report", new Route(Auth.USER, a::report));
        routes.put("get_speed_test_solution", new Route(Auth.USER, a::solution));
    }

    /** get_only_branch_list -> data[]: the streams: id, name, created_date. */
    private Reply branches(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement s : store.data.getAsJsonArray("streams"))
            out.add(Api.obj("id", Store.str(s, "id"), "name", Store.str(s, "stream_name"), "created_date", Store.str(s, "created_date")));
        return list(out, "Branches");
    }

    /** get_branch_list: branch_id -> data[]: the chapters of the stream's subjects (id, name, branch_id, topic_name). */
    private Reply branchChapters(Req r) {
        JsonArray out = new JsonArray();
        JsonObject stream = store.find("streams", "id", r.get("branch_id"));
        if (stream == null) return list(out, "Chapters");
        List<String> subjects = new java.util.ArrayList<>();
        stream.getAsJsonArray("subject_ids").forEach(e -> subjects.add(e.getAsString()));
        for (JsonElement c : store.data.getAsJsonArray("chapters"))
            if (subjects.contains(Store.str(c, "subject_id")))
                out.add(Api.obj("id", Store.str(c, "id"), "name", Store.str(c, "name"), "branch_id", r.get("branch_id"),
                        "topic_name", Store.str(c, "name")));
        return list(out, "Chapters");
    }

    private JsonObject test(String testId) {
        return store.find("speed_tests", "test_id", testId);
    }

    /** The test's questions, section 1 first, as the app's SpeedTestQuestion, each with its section. */
    private JsonArray questions(Req r, JsonObject test) {
        Set<String> stream = home.streamSubjects(r.user);
        Map<String, String> subjectNames = new HashMap<>();
        for (JsonElement s : store.data.getAsJsonArray("subjects"))
            if (stream.contains(Store.str(s, "subject_id")) && Store.str(test, "subject").contains(Store.str(s, "subject_name")))
                subjectNames.put(Store.str(s, "subject_id"), Store.str(s, "subject_name"));
        JsonArray out = new JsonArray();
        for (int section = 1; section <= 2; section++) {
            int wanted = test.getAsJsonObject("test_setting").getAsJsonObject("section_" + section).get("total_question_count").getAsInt();
            int taken = 0;
            for (JsonElement c : store.data.getAsJsonArray("chapters")) {
                String subject = subjectNames.get(Store.str(c, "subject_id"));
                if (subject == null) continue;
                JsonArray qs = c.getAsJsonObject().getAsJsonArray("questions");
                for (int i = section == 1 ? 0 : 2; i < (section == 1 ? 2 : 3) && i < qs.size() && taken < wanted; i++, taken++) {
                    JsonObject d = Questions.detail(r, c.getAsJsonObject(), qs.get(i).getAsJsonObject(), Store.str(test, "test_id"),
                            subject.toUpperCase(Locale.ROOT), section == 1 ? "1" : "2", section == 1 ? "EASY" : "HARD");
                    d.addProperty("section", section);
                    out.add(d);
                }
            }
        }
        return out;
    }

    /** load_speed_test: test_id -> data[]: the questions. */
    private Reply load(Req r) {
        JsonObject test = test(r.get("test_id"));
        if (test == null) return Reply.status(404, "No such test");
        return list(questions(r, test), "Speed test");
    }

    /** start_speed_test: test_id -> data{total_question}. */
    private Reply start(Req r) {
        JsonObject test = test(r.get("test_id"));
        if (test == null) return Reply.status(404, "No such test");
        JsonObject o = flags(true, "Speed test started");
        o.addProperty("total_question", String.valueOf(questions(r, test).size()));
        return both(o);
    }

    /**
     * submit_speed_test: test_id, questions[{post_id, user_answer}], total_time -> data{}: the marks
     * (section marks, a skip 0), answers and time are kept as the user's "speed_test" record.
     */
    private Reply submit(Req r) {
        JsonObject test = test(r.get("test_id"));
        if (test == null) return Reply.status(404, "No such test");
        Map<String, String> answers = new HashMap<>();
        if (!r.get("questions").isEmpty())
            for (JsonElement a : JsonParser.parseString(r.get("questions")).getAsJsonArray())
                answers.put(Store.str(a, "post_id"), Store.str(a, "user_answer"));
        int marks = 0, total = 0, correct = 0, submitted = 0;
        JsonObject given = new JsonObject();
        for (JsonElement q : questions(r, test)) {
            JsonObject section = test.getAsJsonObject("test_setting").getAsJsonObject("section_" + q.getAsJsonObject().get("section").getAsInt());
            String answer = answers.getOrDefault(Store.str(q, "post_id"), "").replace(",", "").replace(";", "");
            given.addProperty(Store.str(q, "post_id"), answer);
            total += section.get("positive_mark").getAsInt();
            if (answer.isEmpty()) continue;
            submitted++;
            if (answer.equalsIgnoreCase(Store.str(q, "correct_answer"))) {
                marks += section.get("positive_mark").getAsInt();
                correct++;
            } else {
                marks -= section.get("negative_mark").getAsInt();
            }
        }
        JsonObject rec = Api.obj("test_id", Store.str(test, "test_id"), "marks_gained", String.valueOf(marks),
                "total_marks", String.valueOf(total), "submit_ques", String.valueOf(submitted),
                "correct", String.valueOf(correct), "total_time", r.get("total_time"));
        rec.add("answers", given);
        store.record(r.user, "speed_test", rec);
        return both(flags(true, "Speed test submitted"));
    }

    private JsonObject latest(Req r) {
        JsonObject latest = null;
        for (JsonObject rec : store.records(r.user.id, "speed_test", null))
            if (Store.str(rec, "test_id").equals(r.get("test_id"))) latest = rec;
        return latest;
    }

    /** speed_test_performance_report: test_id -> speed_test_data{...}, submitted_speed_test_data[{correct}] of the latest attempt. */
    private Reply report(Req r) {
        JsonObject test = test(r.get("test_id"));
        JsonObject rec = latest(r);
        if (test == null || rec == null) return Reply.status(404, "Test not taken");
        JsonObject o = flags(true, "Speed test report");
        o.add("speed_test_data", Api.obj("test_name", Store.str(test, "test_name"), "marks_gained", Store.str(rec, "marks_gained"),
                "total_marks", Store.str(rec, "total_marks"), "submit_ques", Store.str(rec, "submit_ques"),
                "total_time", Store.str(rec, "total_time")));
        JsonArray attempts = new JsonArray();
        JsonObject attempt = new JsonObject();
        attempt.addProperty("correct", Integer.parseInt(Store.str(rec, "correct")));
        attempts.add(attempt);
        o.add("submitted_speed_test_data", attempts);
        return Reply.ok(o);
    }

    /** get_speed_test_solution: test_id -> speed_test_solution{questions[]}: each with the answer given and a solution step. */
    private Reply solution(Req r) {
        JsonObject test = test(r.get("test_id"));
        JsonObject rec = latest(r);
        if (test == null || rec == null) return Reply.status(404, "Test not taken");
        JsonArray qs = questions(r, test);
        for (JsonElement q : qs)
            Questions.withSolution(r, q.getAsJsonObject(), Store.str(rec.getAsJsonObject("answers"), Store.str(q, "post_id")));
        JsonObject o = flags(true, "Speed test solution");
        JsonObject solution = new JsonObject();
        solution.add("questions", qs);
        o.add("speed_test_solution", solution);
        return Reply.ok(o);
    }
}
