// Stand-in for the app's server: the class XI / XII assessment tests (AssessmentTestListActivity,
// AssessmentTestActivity, AssessmentCompletedActivity, AssessmentPerformanceActivity and
// AssessmentSolutionActivity).
// Test k of a class holds, for each subject of the user's stream in that class, question k of each
// of the subject's chapters (data.json "chapters"); one section per subject. Marks are +4 right,
// -1 wrong, 0 skipped, computed from the answers sent against data.json's answer key.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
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
import stubserver.Store.User;

final class AssessmentApi {
    /** Tests per class: one per question of a chapter. */
    static final int TESTS_PER_CLASS = 3;

    private final Store store;
    private final HomeApi home;

    private AssessmentApi(Store store, HomeApi home) {
        this.store = store;
        this.home = home;
    }

    static void register(Store store, HomeApi home, Map<String, Route> routes) {
        AssessmentApi a = new AssessmentApi(store, home);
        routes.put("get_assessment_test_list", new Route(Auth.USER, a::testList));
        routes.put("start_assessment_test", new Route(Auth.USER, a::start));
        routes.put("load_assessment_test", new Route(Auth.USER, a::load));
        routes.put("submit_assessment_test", new Route(Auth.USER, a::submit));
        routes.put("assessment_test_performance_report", new Route(Auth.USER, a::report));
        routes.put("assessment_test_solution", new Route(Auth.USER, a::solution));
    }

    /** Test ids: "6", the class id, then k (1..TESTS_PER_CLASS). */
    static String testId(String classId, int k) {
        return "6" + classId + k;
    }

    /** A test row as the lists read it: test_id, test_name, class_id, test_pattern. */
    static JsonObject testRow(User u, String classId, int k) {
        return Api.obj("test_id", testId(classId, k), "test_name", "Assessment " + k, "class_id", classId,
                "test_pattern", u.examType);
    }

    /** The sections of a test: subject name in capitals -> the subject's row. */
    private Map<String, JsonObject> sections(User u, String testId) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        if (testId.length() < 3) return out;
        String classId = testId.substring(1, testId.length() - 1);
        Set<String> subjects = home.streamSubjects(u);
        for (JsonElement s : store.data.getAsJsonArray("subjects"))
            if (Store.str(s, "class_id").equals(classId) && subjects.contains(Store.str(s, "subject_id")))
                out.put(Store.str(s, "subject_name").toUpperCase(Locale.ROOT), s.getAsJsonObject());
        return out;
    }

    /** A section's questions: question k of each chapter of the subject, as the app's QuestionDetail. */
    private JsonArray questions(Req r, String testId, String section, JsonObject subject) {
        JsonArray out = new JsonArray();
        int k = testId.charAt(testId.length() - 1) - '0';
        for (JsonElement c : store.data.getAsJsonArray("chapters")) {
            JsonArray qs = c.getAsJsonObject().getAsJsonArray("questions");
            if (!Store.str(c, "subject_id").equals(Store.str(subject, "subject_id")) || k < 1 || k > qs.size()) continue;
            out.add(Questions.detail(r, c.getAsJsonObject(), qs.get(k - 1).getAsJsonObject(), testId, section, "2", "MEDIUM"));
        }
        return out;
    }

    /** The user's latest submission of a section of a test, or null. */
    private JsonObject submitted(User u, String testId, String section) {
        JsonObject latest = null;
        for (JsonObject rec : store.records(u.id, "assessment_section", null))
            if (Store.str(rec, "test_id").equals(testId) && Store.str(rec, "subject").equals(section)) latest = rec;
        return latest;
    }

    private boolean taken(User u, String testId) {
        for (JsonObject rec : store.records(u.id, "assessment_test", null))
            if (Store.str(rec, "test_id").equals(testId)) return true;
        return false;
    }

    /** get_assessment_test_list -> data[]: every test of both classes; "report" once taken. */
    private Reply testList(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement c : store.data.getAsJsonArray("classes"))
            for (int k = 1; k <= TESTS_PER_CLASS; k++) {
                JsonObject row = testRow(r.user, Store.str(c, "class_id"), k);
                if (taken(r.user, Store.str(row, "test_id"))) row.addProperty("report", Store.str(row, "test_id"));
                out.add(row);
            }
        return list(out, "Assessment tests");
    }

    /** start_assessment_test: test_id -> data{response, data[{status, total_question}]}. */
    private Reply start(Req r) {
        String testId = r.get("test_id");
        int total = 0;
        for (Map.Entry<String, JsonObject> s : sections(r.user, testId).entrySet())
            total += questions(r, testId, s.getKey(), s.getValue()).size();
        if (total == 0) return Reply.status(404, "No such test");
        boolean started = !store.records(r.user.id, "assessment_start", testId).isEmpty();
        if (!started) store.record(r.user, "assessment_start", Api.obj("topic_id", testId));
        JsonObject o = flags(true, "Test started");
        JsonArray data = new JsonArray();
        data.add(Api.obj("status", started ? "STARTED" : "NOT_STARTED", "total_question", String.valueOf(total)));
        o.add("data", data);
        return both(o);
    }

    /** load_assessment_test: test_id, subject -> data[]: the section's questions. */
    private Reply load(Req r) {
        String section = r.get("subject").toUpperCase(Locale.ROOT);
        JsonObject subject = sections(r.user, r.get("test_id")).get(section);
        if (subject == null) return Reply.status(404, "No such section");
        return list(questions(r, r.get("test_id"), section, subject), "Questions");
    }

    /**
     * submit_assessment_test: test_id, subject, questions[{post_id, user_answer}] -> message. The
     * section's marks and weak chapters (every question not answered right) are kept; the test
     * counts as taken from its first section on.
     */
    private Reply submit(Req r) {
        String testId = r.get("test_id");
        String section = r.get("subject").toUpperCase(Locale.ROOT);
        JsonObject subject = sections(r.user, testId).get(section);
        if (subject == null) return Reply.status(404, "No such section");
        Map<String, String> answers = new LinkedHashMap<>();
        if (!r.get("questions").isEmpty())
            for (JsonElement a : JsonParser.parseString(r.get("questions")).getAsJsonArray())
                answers.put(Store.str(a, "post_id"), Store.str(a, "user_answer"));
        int marks = 0;
        List<String> weak = new ArrayList<>();
        JsonObject given = new JsonObject();
        JsonArray qs = questions(r, testId, section, subject);
        for (JsonElement q : qs) {
            String answer = answers.getOrDefault(Store.str(q, "post_id"), "").replace(",", "").replace(";", "");
            given.addProperty(Store.str(q, "post_id"), answer);
            if (answer.equalsIgnoreCase(Store.str(q, "correct_answer"))) {
                marks += 4;
            } else {
                if (!answer.isEmpty()) marks -= 1;
                weak.add(Store.str(q, "conceptname"));
            }
        }
        JsonObject rec = Api.obj("test_id", testId, "subject", section, "subject_id", Store.str(subject, "subject_id"),
                "marks_gained", String.valueOf(marks), "total_marks", String.valueOf(qs.size() * 4),
                "weak_topics_new", String.join(";", weak));
        rec.add("answers", given);
        store.record(r.user, "assessment_section", rec);
        if (!taken(r.user, testId))
            store.record(r.user, "assessment_test", Api.obj("test_id", testId, "class_id", Store.str(subject, "class_id")));
        return Reply.ok(flags(true, "Section submitted"));
    }

    /**
     * assessment_test_performance_report: test_id -> data{assessment_test_data{total_marks,
     * marks_gained}, subject_wise_assessment_test_data[]}: each section's latest submission; a
     * section not submitted scores 0 of its marks; weak_topics_new only where a chapter is weak.
     */
    private Reply report(Req r) {
        String testId = r.get("test_id");
        if (!taken(r.user, testId)) return Reply.status(404, "Test not taken");
        int gained = 0, total = 0;
        JsonArray subjects = new JsonArray();
        for (Map.Entry<String, JsonObject> s : sections(r.user, testId).entrySet()) {
            JsonObject rec = submitted(r.user, testId, s.getKey());
            int marks = rec == null ? 0 : Integer.parseInt(Store.str(rec, "marks_gained"));
            int max = questions(r, testId, s.getKey(), s.getValue()).size() * 4;
            JsonObject row = Api.obj("subject_name", s.getKey(), "subject_id", Store.str(s.getValue(), "subject_id"),
                    "marks_gained", String.valueOf(marks), "total_marks", String.valueOf(max));
            if (rec != null && !Store.str(rec, "weak_topics_new").isEmpty())
                row.addProperty("weak_topics_new", Store.str(rec, "weak_topics_new"));
            subjects.add(row);
            gained += marks;
            total += max;
        }
        JsonObject o = flags(true, "Assessment report");
        o.add("assessment_test_data", Api.obj("total_marks", String.valueOf(total), "marks_gained", String.valueOf(gained)));
        o.add("subject_wise_assessment_test_data", subjects);
        return both(o);
    }

    /**
     * assessment_test_solution: test_id -> data{assessment_test_solution{SECTION{questions[]}}}: each
     * question with the answer given, its image and a one-step solution naming the right option.
     */
    private Reply solution(Req r) {
        String testId = r.get("test_id");
        JsonObject solution = new JsonObject();
        for (Map.Entry<String, JsonObject> s : sections(r.user, testId).entrySet()) {
            JsonObject rec = submitted(r.user, testId, s.getKey());
            JsonArray qs = questions(r, testId, s.getKey(), s.getValue());
            for (JsonElement q : qs) {
                String given = rec == null ? "" : Store.str(rec.getAsJsonObject("answers"), Store.str(q, "post_id"));
                Questions.withSolution(r, q.getAsJsonObject(), given);
            }
            JsonObject section = new JsonObject();
            section.add("questions", qs);
            solution.add(s.getKey(), section);
        }
        JsonObject o = flags(true, "Assessment solution");
        o.add("assessment_test_solution", solution);
        return both(o);
    }
}
