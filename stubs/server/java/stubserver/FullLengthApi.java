// Stand-in for the app's server: full-length exams and All-India live tests (FullLengthTestActivity
// in both modes, FullLengthTestCompletionActivity, FullLengthTestPerformanceActivity and
// FullLengthTestSolutionActivity).
// A test of data.json "full_length_tests" or "live_tests" has one section per subject of its
// pattern (MATHS, CHEMISTRY, PHYSICS); a section asks question k of each of the subject's chapters,
// k chosen by the test id. Marks are +4 right, -1 wrong, 0 skipped; rank and percentile are taken
// among every user who finished the test.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import static stubserver.Api.flags;

import stubserver.Api.Auth;
import stubserver.Api.Route;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.Store.User;

final class FullLengthApi {
    static final int RIGHT = 4, WRONG = 1;
    private static final String[] SECTIONS = {"MATHS", "CHEMISTRY", "PHYSICS"};

    private final Store store;
    /** "full_length" or "live": the record kinds and the reply keys differ. */
    private final String mode;

    private FullLengthApi(Store store, String mode) {
        this.store = store;
        this.mode = mode;
    }

    static void register(Store store, Map<String, Route> routes) {
        FullLengthApi full = new FullLengthApi(store, "full_length");
        FullLengthApi live = new FullLengthApi(store, "live");
        routes.put("start_full_length_test_new_flow", new Route(Auth.USER, full::start));
        routes.put("start_new_live_test_new_flow", new Route(Auth.USER, live::start));
        routes.put("load_full_length_test_new_flow", new Route(Auth.USER, full::load));
        routes.put("load_new_live_test_new_flow", new Route(Auth.USER, live::load));
        routes.put("submit_full_length_test_section_new_flow", new Route(Auth.USER, full::submitSection));
        routes.put("submit_new_live_test_section_new_flow", new Route(Auth.USER, live::submitSection));
        routes.put("submit_full_length_test_final_new_flow", new Route(Auth.USER, full::submitFinal));
        routes.put("submit_new_live_test_final_new_flow", new Route(Auth.USER, live::submitFinal));
        routes.put("full_length_test_performance_report_new_flow", new Route(Auth.USER, full::report));
        routes.put("full_length_test_real_time_report_new_flow", new Route(Auth.USER, full::report));
        routes.put("live_test_performance_report_new_flow", new Route(Auth.USER, live::report));
        routes.put("full_length_test_solution_new_flow", new Route(Auth.USER, full::solution));
        routes.put("live_test_solution_new_flow", new Route(Auth.USER, live::solution));
    }

    private JsonObject test(String testId) {
        return store.find(mode.equals("live") ? "live_tests" : "full_length_tests", "test_id", testId);
    }

    /** A live test can be taken only between its start and its end (timed from the server's start). */
    private boolean open(JsonObject test) {
        if (!mode.equals("live")) return true;
        LocalDateTime start = store.started.plusMinutes(test.get("start_offset_minutes").getAsLong());
        LocalDateTime now = LocalDateTime.now();
        return !now.isBefore(start) && now.isBefore(start.plusMinutes(test.get("duration_minutes").getAsLong()));
    }

    /** A section's questions as the app's QuestionDetail: question k of each chapter of the subject. */
    private JsonArray questions(Req r, String testId, String section) {
        JsonArray out = new JsonArray();
        int k = (testId.charAt(testId.length() - 1) - '1' + 3) % 3;
        for (JsonElement s : store.data.getAsJsonArray("subjects")) {
            if (!Store.str(s, "subject_name").toUpperCase(Locale.ROOT).equals(section)) continue;
            for (JsonElement c : store.data.getAsJsonArray("chapters")) {
                if (!Store.str(c, "subject_id").equals(Store.str(s, "subject_id"))) continue;
                JsonObject q = c.getAsJsonObject().getAsJsonArray("questions").get(k).getAsJsonObject();
                out.add(Questions.detail(r, c.getAsJsonObject(), q, testId, section, "2", "MEDIUM"));
            }
        }
        return out;
    }

    /** start_*: test_id -> data[{status, remain_milisecs}], grade_settings; a live test outside its time is refused. */
    private Reply start(Req r) {
        JsonObject test = test(r.get("test_id"));
        if (test == null) return Reply.status(404, "No such test");
        if (!open(test)) return Reply.ok(flags(false, "This test is not open now"));
        boolean started = !store.records(r.user.id, mode + "_start", r.get("test_id")).isEmpty();
        if (!started) store.record(r.user, mode + "_start", Api.obj("topic_id", r.get("test_id")));
        JsonObject o = flags(true, "Test started");
        JsonArray data = new JsonArray();
        data.add(Api.obj("status", started ? "STARTED" : "NOT_STARTED", "remain_milisecs", String.valueOf(3 * 60 * 60 * 1000)));
        o.add("data", data);
        JsonObject grades = Api.obj("numerical_max_question", "0", "multiple_max_question", "0", "single_max_question", "0",
                "partially_correct", "0");
        for (String kind : new String[] {"numerial", "multiple", "single"}) {
            grades.addProperty(kind + "_correct", RIGHT);
            grades.addProperty(kind + "_wrong", WRONG);
        }
        o.add("grade_settings", grades);
        return Reply.ok(o);
    }

    /** load_*: test_id, subject -> the section's questions (live: under data.data). */
    private Reply load(Req r) {
        JsonObject test = test(r.get("test_id"));
        String section = r.get("subject").toUpperCase(Locale.ROOT);
        if (test == null || !List.of(SECTIONS).contains(section)) return Reply.status(404, "No such section");
        JsonObject o = flags(true, "Questions");
        o.add("data", questions(r, r.get("test_id"), section));
        o.addProperty("is_attempted", false);
        if (!mode.equals("live")) return Reply.ok(o);
        JsonObject out = flags(true, "Questions");
        out.add("data", o);
        return Reply.ok(out);
    }

    /** submit_*_section: test_id, subject, questions[{post_id, user_answer}] -> data{}: the section's answers are kept. */
    private Reply submitSection(Req r) {
        String section = r.get("subject").toUpperCase(Locale.ROOT);
        if (test(r.get("test_id")) == null || !List.of(SECTIONS).contains(section)) return Reply.status(404, "No such section");
        JsonObject answers = new JsonObject();
        if (!r.get("questions").isEmpty())
            for (JsonElement a : JsonParser.parseString(r.get("questions")).getAsJsonArray())
                answers.addProperty(Store.str(a, "post_id"), Store.str(a, "user_answer").replace(",", "").replace(";", ""));
        JsonObject rec = Api.obj("test_id", r.get("test_id"), "subject", section, "total_time", r.get("total_time"));
        rec.add("answers", answers);
        store.record(r.user, mode + "_section", rec);
        return done("Section submitted");
    }

    /** submit_*_final: test_id -> data{}: the test is finished (its report and rank count from now). */
    private Reply submitFinal(Req r) {
        if (test(r.get("test_id")) == null) return Reply.status(404, "No such test");
        store.record(r.user, mode + "_test", Api.obj("test_id", r.get("test_id"), "status", "COMPLETED",
                "total_time", r.get("total_time")));
        return done("Test submitted");
    }

    private static Reply done(String message) {
        JsonObject o = flags(true, message);
        o.add("data", new JsonObject());
        return Reply.ok(o);
    }

    /** The user's latest answers of a section, post_id -> answer. */
    private JsonObject answers(String userId, String testId, String section) {
        JsonObject latest = new JsonObject();
        for (JsonObject rec : store.records(userId, mode + "_section", null))
            if (Store.str(rec, "test_id").equals(testId) && Store.str(rec, "subject").equals(section))
                latest = rec.getAsJsonObject("answers");
        return latest;
    }

    /** Per section of one user: {correct, wrong, skipped, marks}. */
    private Map<String, int[]> score(Req r, String userId, String testId) {
        Map<String, int[]> out = new LinkedHashMap<>();
        for (String section : SECTIONS) {
            JsonObject given = answers(userId, testId, section);
            int[] s = new int[4];
            for (JsonElement q : questions(r, testId, section)) {
                String answer = Store.str(given, Store.str(q, "post_id"));
                if (answer.isEmpty()) s[2]++;
                else if (answer.equalsIgnoreCase(Store.str(q, "correct_answer"))) s[0]++;
                else s[1]++;
            }
            s[3] = s[0] * RIGHT - s[1] * WRONG;
            out.put(section, s);
        }
        return out;
    }

    /** Percentile of [mine] among [all]: the share of finishers who scored no more, two decimals. */
    private static String percentile(int mine, List<Integer> all) {
        long atMost = all.stream().filter(m -> m <= mine).count();
        return String.format(Locale.ROOT, "%.2f", 100.0 * atMost / all.size());
    }

    /**
     * *_performance_report / real_time_report: test_id -> live_test_data{rank, marks_gained,
     * percentile, total_marks, correct, wrong, skipped, total_time, created_date} and
     * subject_wise_live_test_data[]: from the answers kept, ranked among the test's finishers.
     */
    private Reply report(Req r) {
        String testId = r.get("test_id");
        JsonObject finished = null;
        Map<String, Map<String, int[]>> everyone = new HashMap<>();
        for (JsonObject rec : store.records(null, mode + "_test", null)) {
            if (!Store.str(rec, "test_id").equals(testId)) continue;
            everyone.put(Store.str(rec, "user_id"), score(r, Store.str(rec, "user_id"), testId));
            if (Store.str(rec, "user_id").equals(r.user.id)) finished = rec;
        }
        if (finished == null) return Reply.status(404, "Test not taken");
        Map<String, int[]> mine = everyone.get(r.user.id);
        int correct = 0, wrong = 0, skipped = 0, marks = 0, total = 0;
        JsonArray subjects = new JsonArray();
        for (String section : SECTIONS) {
            int[] s = mine.get(section);
            int max = (s[0] + s[1] + s[2]) * RIGHT;
            List<Integer> all = everyone.values().stream().map(m -> m.get(section)[3]).toList();
            subjects.add(Api.obj("subject_name", section, "correct", String.valueOf(s[0]), "wrong", String.valueOf(s[1]),
                    "skipped", String.valueOf(s[2]), "marks_gained", String.valueOf(s[3]), "total_marks", String.valueOf(max),
                    "percentile", percentile(s[3], all)));
            correct += s[0];
            wrong += s[1];
            skipped += s[2];
            marks += s[3];
            total += max;
        }
        List<Integer> totals = everyone.values().stream().map(m -> m.values().stream().mapToInt(s -> s[3]).sum()).toList();
        final int myMarks = marks;
        JsonObject data = Api.obj("rank", String.valueOf(1 + totals.stream().filter(m -> m > myMarks).count()),
                "marks_gained", String.valueOf(marks), "percentile", percentile(marks, totals), "total_marks", String.valueOf(total),
                "correct", String.valueOf(correct), "wrong", String.valueOf(wrong), "skipped", String.valueOf(skipped),
                "total_time", Store.str(finished, "total_time"), "created_date", Store.str(finished, "created_date"));
        JsonObject o = flags(true, "Report");
        o.add("live_test_data", data);
        o.add("subject_wise_live_test_data", subjects);
        return Reply.ok(o);
    }

    /** *_solution_new_flow: test_id -> {live_test_solution | full_length_test_solution}{SECTION{questions[]}} with the answers given. */
    private Reply solution(Req r) {
        String testId = r.get("test_id");
        if (test(testId) == null) return Reply.status(404, "No such test");
        JsonObject solution = new JsonObject();
        for (String section : SECTIONS) {
            JsonObject given = answers(r.user.id, testId, section);
            JsonArray qs = questions(r, testId, section);
            for (JsonElement q : qs) Questions.withSolution(r, q.getAsJsonObject(), Store.str(given, Store.str(q, "post_id")));
            JsonObject block = new JsonObject();
            block.add("questions", qs);
            solution.add(section, block);
        }
        JsonObject o = flags(true, "Solution");
        o.add((mode.equals("live") ? "live" : "full_length") + "_test_solution", solution);
        return Reply.ok(o);
    }
}
