// Stand-in for the app's server: a chapter's mock test (TestActivity's mock type, its report in
// PerformanceActivity, its solutions in JourneyTestSolutionActivity) and the question bank's accuracy
// per module (QuestionBankAnalysisActivity). The mock test is the chapter's questions (Store.mockTest),
// marked +4 right, -1 wrong, 0 skipped from the answers sent; a first attempt earns coins per right
// answer (kept on the attempt, counted in the user's coins), a repeat none. The question bank's modules are the chapter's questions, as the course's are.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.List;
import java.util.Map;
import static stubserver.Api.both;
import static stubserver.Api.flags;
import static stubserver.Api.list;
import static stubserver.Api.url;

import stubserver.Api.Auth;
import stubserver.Api.Route;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class ChapterApi {
    /** Coins for each right answer of a first attempt. */
    static final int COINS_PER_RIGHT = 2;

    private final Store store;
    private int submissions;

    private ChapterApi(Store store) {
        this.store = store;
    }

    /** Adds the chapter endpoints; get_test_report also answers a submitted mock test (submitted_test_id). */
    static void register(Store store, Map<String, Route> routes) {
        ChapterApi c = new ChapterApi(store);
        routes.put("give_new_mock_test", new Route(Auth.USER, c::mockTest));
        routes.put("submit_new_mock_test", new Route(Auth.USER, c::submit));
        routes.put("new_mock_test_solution", new Route(Auth.USER, c::solutions));
        routes.put("get_ai_modules_accuracy", new Route(Auth.USER, c::accuracy));
        Route journeyReport = routes.get("get_test_report");
        routes.put("get_test_report", new Route(Auth.USER,
                r -> r.get("submitted_test_id").isEmpty() ? journeyReport.fn().apply(r) : c.report(r)));
    }

    /** The chapter whose mock test is testId, or null. */
    private JsonObject chapterOfTest(String testId) {
        for (JsonObject c : store.chapters())
            if (Store.str(store.mockTest(c), "test_id").equals(testId)) return c;
        return null;
    }

    /** give_new_mock_test: test_id -> data[] TestQuestion: the chapter's questions. */
    private Reply mockTest(Req r) {
        JsonObject chapter = chapterOfTest(r.get("test_id"));
        if (chapter == null) return both(fail("Test not found"));
        JsonObject test = store.mockTest(chapter);
        String subject = Store.str(store.subject(Store.str(chapter, "subject_id")), "subject_name");
        JsonArray out = new JsonArray();
        for (JsonElement e : chapter.getAsJsonArray("questions")) {
            String id = Store.str(e, "id");
            out.add(Api.obj("id", id, "answer", Store.str(e, "answer"), "image", url(r, "/static/q_" + id + ".png"),
                    "test_id", Store.str(test, "test_id"), "test_name", Store.str(test, "test_name"),
                    "path", subject, "concept_involved", Store.str(chapter, "name"), "conceptname", Store.str(chapter, "name"),
                    "concept_id", Store.str(chapter, "id"), "difficulty", "1", "difficultyname", "Easy", "type", "1",
                    "typename", "MCQ", "solution", "", "date", "", "user_answer", ""));
        }
        return list(out, "Mock test");
    }

    /**
     * submit_new_mock_test: test_id, questions[{id, user_answer}], total_time -> data{test_id, marks,
     * submitted_test_id, reward_coins{reward_value, log_type}}: marked against the answer key (the marks the
     * app sends are not taken); a first attempt earns COINS_PER_RIGHT per right answer (ADDED), a repeat none (REPEAT).
     */
    private Reply submit(Req r) {
        String testId = r.get("test_id");
        JsonObject chapter = chapterOfTest(testId);
        if (chapter == null) return both(fail("Test not found"));
        JsonObject answers = new JsonObject();
        int marks = 0, right = 0;
        for (JsonElement e : JsonParser.parseString(r.get("questions").isEmpty() ? "[]" : r.get("questions")).getAsJsonArray()) {
            String given = Store.str(e, "user_answer").replaceAll("[,;\\s]", "");
            JsonObject q = question(chapter, Store.str(e, "id"));
            if (q == null || given.isEmpty()) continue;
            answers.addProperty(Store.str(q, "id"), given);
            if (given.equalsIgnoreCase(Store.str(q, "answer"))) {
                marks += 4;
                right++;
            } else marks -= 1;
        }
        boolean repeat = !store.records(r.user.id, "mock_test", null).stream().noneMatch(x -> Store.str(x, "test_id").equals(testId));
        int coins = repeat ? 0 : right * COINS_PER_RIGHT;
        String submitted;
        synchronized (this) {
            submitted = String.valueOf(++submissions);
        }
        JsonObject rec = Api.obj("test_id", testId, "topic_id", Store.str(chapter, "id"), "submitted_test_id", submitted,
                "total_time", r.get("total_time"), "reward_value", String.valueOf(coins), "description", "mock test");
        rec.addProperty("marks", marks);
        rec.add("answers", answers);
        store.record(r.user, "mock_test", rec);
        JsonObject o = flags(true, "Test submitted");
        o.addProperty("test_id", testId);
        o.addProperty("submitted_test_id", submitted);
        o.addProperty("marks", String.valueOf(marks));
        o.add("reward_coins", Api.obj("reward_value", String.valueOf(coins), "log_type", repeat ? "REPEAT" : "ADDED"));
        return both(o);
    }

    private static JsonObject question(JsonObject chapter, String id) {
        for (JsonElement c : chapter.getAsJsonArray("questions")) if (Store.str(c, "id").equals(id)) return c.getAsJsonObject();
        return null;
    }

    /** The user's attempt with this submitted id, or the latest attempt of this test id; null if none. */
    private JsonObject attempt(Req r, String id) {
        JsonObject found = null;
        for (JsonObject rec : store.records(r.user.id, "mock_test", null)) {
            if (Store.str(rec, "submitted_test_id").equals(id)) return rec;
            if (Store.str(rec, "test_id").equals(id)) found = rec;
        }
        return found;
    }

    /** new_mock_test_solution: test_id (or a submitted id) -> data[]: each question with the answer given and its solution. */
    private Reply solutions(Req r) {
        JsonObject taken = attempt(r, r.get("test_id"));
        if (taken == null) return both(fail("Test not taken"));
        JsonObject chapter = store.chapter(Store.str(taken, "topic_id"));
        String subject = Store.str(store.subject(Store.str(chapter, "subject_id")), "subject_name");
        JsonArray out = new JsonArray();
        for (JsonElement e : chapter.getAsJsonArray("questions")) {
            JsonObject row = Questions.detail(r, chapter, e.getAsJsonObject(), Store.str(taken, "test_id"), subject, "1", "Easy");
            Questions.withSolution(r, row, Store.str(taken.getAsJsonObject("answers"), Store.str(e, "id")));
            out.add(row);
        }
        return list(out, "Solutions");
    }

    /** get_test_report: submitted_test_id -> data{test_name, marks, total_marks, correct, wrong, skipped, total_time} of that attempt. */
    private Reply report(Req r) {
        JsonObject taken = attempt(r, r.get("submitted_test_id"));
        if (taken == null) return both(fail("Test not taken"));
        JsonObject chapter = store.chapter(Store.str(taken, "topic_id"));
        JsonObject answers = taken.getAsJsonObject("answers");
        int correct = 0, wrong = 0, total = chapter.getAsJsonArray("questions").size();
        for (JsonElement e : chapter.getAsJsonArray("questions")) {
            String given = Store.str(answers, Store.str(e, "id"));
            if (given.isEmpty()) continue;
            if (given.equalsIgnoreCase(Store.str(e, "answer"))) correct++; else wrong++;
        }
        JsonObject o = flags(true, "Report");
        o.addProperty("test_name", Store.str(store.mockTest(chapter), "test_name"));
        o.addProperty("marks", Store.str(taken, "marks"));
        o.addProperty("total_marks", String.valueOf(4 * total));
        o.addProperty("correct", String.valueOf(correct));
        o.addProperty("wrong", String.valueOf(wrong));
        o.addProperty("skipped", String.valueOf(total - correct - wrong));
        o.addProperty("total_time", Store.str(taken, "total_time"));
        return both(o);
    }

    /**
     * get_ai_modules_accuracy: topic_id -> [{module_id, module_name, accuracy}] (a bare array, as the app reads it): for each module of the chapter
     * (one per question) answered in the question bank, the share of its answers that were right, in percent.
     */
    private Reply accuracy(Req r) {
        JsonObject chapter = store.chapter(r.get("topic_id"));
        if (chapter == null) return both(fail("Topic not found"));
        List<JsonObject> answers = store.records(r.user.id, "practice_answer", Store.str(chapter, "id"));
        JsonArray out = new JsonArray();
        int k = 0;
        for (JsonElement e : chapter.getAsJsonArray("questions")) {
            k++;
            int right = 0, given = 0;
            for (JsonObject a : answers) {
                if (!Store.str(a, "question_id").equals(Store.str(e, "id")) || Store.str(a, "status").equals("SKIPPED")) continue;
                given++;
                if (Store.str(a, "status").equals("CORRECT")) right++;
            }
            if (given == 0) continue;
            JsonObject row = Api.obj("module_id", Store.str(e, "id"), "module_name", "Module " + k + ": " + Store.str(e, "text"));
            row.addProperty("accuracy", Math.round(100.0 * right / given));
            out.add(row);
        }
        return Reply.ok(out);
    }

    private static JsonObject fail(String message) {
        JsonObject o = flags(false, message);
        o.addProperty("error", message);
        return o;
    }
}
