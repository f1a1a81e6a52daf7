// Stand-in for the app's server: a chapter's concept modules studied on their own (ExploreChapterActivity's
// Learn tab, IndividualModuleListActivity, IndividualModuleActivity). A chapter's modules are its questions
// (data.json "chapters"), one module a question: its concept (a video named after it), the question worked
// out as the solved example, and the chapter's questions to practise. Each user's progress in a module is
// kept as the app sends it (statuses, steps completed, answers); marks and coins are computed from the
// answers sent: +4 a right answer, -1 a wrong one, 4 coins a right answer the first time the module is done.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import static stubserver.Api.both;
import static stubserver.Api.flags;
import static stubserver.Api.list;
import static stubserver.Api.url;

import stubserver.Api.Auth;
import stubserver.Api.Route;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class ExploreApi {
    private static final int COINS_PER_RIGHT_ANSWER = 4;
    private static final String[] STATUSES = {"status", "concept_status", "solved_example_status", "practice_question_status"};

    private final Store store;
    /** user|module -> the user's progress in the module. */
    private final Map<String, JsonObject> progress = new HashMap<>();

    private ExploreApi(Store store) {
        this.store = store;
    }

    static void register(Store store, Map<String, Route> routes) {
        ExploreApi e = new ExploreApi(store);
        routes.put("get_explore_concept_module_list", new Route(Auth.USER, e::exploreModules));
        routes.put("individual_module_list", new Route(Auth.USER, e::individualModules));
        routes.put("reset_explore_concept_journey", new Route(Auth.USER, e::reset));
        routes.put("start_explore_concept_journey", new Route(Auth.USER, e::start));
        routes.put("get_individual_module_concept", new Route(Auth.USER, e::concept));
        routes.put("get_individual_module_solved_example", new Route(Auth.USER, e::solvedExample));
        routes.put("get_individual_module_practice_question", new Route(Auth.USER, e::practiceQuestions));
        routes.put("submit_explore_concept_journey", new Route(Auth.USER, e::submit));
    }

    /** The chapter whose question is the module module_id, or null. */
    private JsonObject chapterOf(String moduleId) {
        for (JsonObject chapter : store.chapters()) if (question(chapter, moduleId) != null) return chapter;
        return null;
    }

    private static JsonObject question(JsonObject chapter, String id) {
        for (JsonElement e : chapter.getAsJsonArray("questions"))
            if (Store.str(e, "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The user's progress in the module, or null before it is started. */
    private JsonObject progressOf(Req r, String moduleId) {
        synchronized (progress) {
            return progress.get(r.user.id + "|" + moduleId);
        }
    }

    private static int num(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
    }

    private static JsonElement status(JsonObject p, String key) {
        return p == null || !p.has(key) ? JsonNull.INSTANCE : p.get(key);
    }

    /** The module's fields as both lists give them. */
    private JsonObject module(JsonObject chapter, JsonElement q) {
        String id = Store.str(q, "id");
        JsonObject subject = store.subject(Store.str(chapter, "subject_id"));
        return Api.obj("id", id, "module_id", id, "module_name", Store.str(q, "text"), "concept_id", id,
                "concept_involved", Store.str(chapter, "name"), "topic_id", Store.str(chapter, "id"),
                "subject_id", Store.str(chapter, "subject_id"), "class_id", subject == null ? "" : Store.str(subject, "class_id"),
                "created_date", "", "updated_date", "", "load_status_concept", "1", "load_status_solved_example", "1",
                "load_status_practice_question", "1");
    }

    /**
     * get_explore_concept_module_list: topic_id -> data[] ExploreModule with journey_data{...}: the chapter's modules,
     * each with its parts' counts and the user's progress.
     */
    private Reply exploreModules(Req r) {
        JsonObject chapter = store.chapter(r.get("topic_id"));
        if (chapter == null) return list(new JsonArray(), "Topic not found");
        int practice = chapter.getAsJsonArray("questions").size();
        JsonArray out = new JsonArray();
        for (JsonElement q : chapter.getAsJsonArray("questions")) {
            JsonObject m = module(chapter, q), p = progressOf(r, Store.str(q, "id"));
            int steps = 2 + practice, done = Math.min(num(p, "completed_steps"), steps);
            JsonObject journey = Api.obj("journey_id", p == null ? "" : "E" + Store.str(q, "id"),
                    "attempt_status", p == null ? "NOT_STARTED" : "STARTED");
            for (String s : STATUSES) journey.addProperty(s, p == null ? "NOT_STARTED" : Store.str(p, s));
            journey.addProperty("easy_practice_question_status", p == null ? "NOT_STARTED" : Store.str(p, "practice_question_status"));
            journey.addProperty("hard_practice_question_status", "NO_DATA");
            journey.addProperty("marks_gained", num(p, "marks"));
            journey.addProperty("total_marks", 4 * practice);
            journey.addProperty("milestone_progress_achived", done);
            journey.addProperty("milestone_progress_total", steps);
            journey.addProperty("percentage", 100 * done / steps);
            journey.addProperty("total_easy_practice_question", practice);
            journey.addProperty("total_hard_practice_question", 0);
            journey.addProperty("total_concept", 1);
            journey.addProperty("total_solved_example", 1);
            journey.addProperty("total_practice", practice);
            m.addProperty("concept_thumbnail", url(r, "/static/m_" + Store.str(q, "id") + ".png"));
            m.addProperty("total_concept", 1);
            m.addProperty("total_solved_example", 1);
            m.addProperty("total_practice", practice);
            m.add("journey_data", journey);
            out.add(m);
        }
        return list(out, "Modules");
    }

    /** individual_module_list: topic_id -> data[] IndividualModule with journey_status{...}: the user's progress, statuses null before a start. */
    private Reply individualModules(Req r) {
        JsonObject chapter = store.chapter(r.get("topic_id"));
        if (chapter == null) return list(new JsonArray(), "Topic not found");
        int practice = chapter.getAsJsonArray("questions").size();
        JsonArray out = new JsonArray();
        for (JsonElement q : chapter.getAsJsonArray("questions")) {
            JsonObject m = module(chapter, q), p = progressOf(r, Store.str(q, "id"));
            JsonObject journey = new JsonObject();
            for (String s : STATUSES) journey.add(s, status(p, s));
            for (String n : new String[] {"solved_example_position", "practice_position", "marks", "attempted", "correct", "completed_steps"})
                journey.addProperty(n, num(p, n));
            journey.addProperty("total_solved_example", 1);
            journey.addProperty("total_practice_question", practice);
            m.add("journey_status", journey);
            out.add(m);
        }
        return list(out, "Modules");
    }

    /** reset_explore_concept_journey: module_id -> message: the user's progress in the module is cleared. */
    private Reply reset(Req r) {
        if (chapterOf(r.get("module_id")) == null) return Reply.ok(flags(false, "Module not found"));
        synchronized (progress) {
            progress.remove(r.user.id + "|" + r.get("module_id"));
        }
        return Reply.ok(flags(true, "Module reset"));
    }

    /**
     * start_explore_concept_journey: module_id and the statuses the app sets -> data{statuses, totals, positions,
     * completed_steps}: the module started with those statuses, or resumed where the user left it.
     */
    private Reply start(Req r) {
        JsonObject chapter = chapterOf(r.get("module_id"));
        if (chapter == null) return both(fail("Module not found"));
        JsonObject p;
        synchronized (progress) {
            p = progress.computeIfAbsent(r.user.id + "|" + r.get("module_id"), k -> new JsonObject());
            for (String s : STATUSES) if (!p.has(s) || !r.get(s).isEmpty()) p.addProperty(s, r.get(s));
            p.addProperty("total_solved_example", 1);
            p.addProperty("total_practice_question", chapter.getAsJsonArray("questions").size());
            p = p.deepCopy();
        }
        JsonObject o = flags(true, "Module started");
        for (String s : STATUSES) o.addProperty(s, Store.str(p, s));
        for (String n : new String[] {"total_solved_example", "total_practice_question", "solved_example_position", "practice_position", "completed_steps"})
            o.addProperty(n, num(p, n));
        return both(o);
    }

    /** get_individual_module_concept: module_id -> data[] VideoDetails: the module's concept video. */
    private Reply concept(Req r) {
        JsonObject chapter = chapterOf(r.get("module_id"));
        if (chapter == null) return list(new JsonArray(), "Module not found");
        JsonObject q = question(chapter, r.get("module_id"));
        JsonArray out = new JsonArray();
        out.add(Api.obj("id", "C" + Store.str(q, "id"), "topic_id", Store.str(chapter, "id"), "concept_id", Store.str(q, "id"),
                "video_id", "C" + Store.str(q, "id"), "video_title", Store.str(q, "text"), "video_description", Store.str(chapter, "name"),
                "thumbnail_image", url(r, "/static/m_" + Store.str(q, "id") + ".png"), "video_duration", "PT5M"));
        return list(out, "Concept");
    }

    /** get_individual_module_solved_example: module_id -> data[] IndividualSolvedExample: the module's question, worked out. */
    private Reply solvedExample(Req r) {
        JsonObject chapter = chapterOf(r.get("module_id"));
        if (chapter == null) return list(new JsonArray(), "Module not found");
        JsonObject q = question(chapter, r.get("module_id"));
        String id = Store.str(q, "id"), answer = Store.str(q, "answer");
        JsonArray out = new JsonArray();
        out.add(Api.obj("id", "S" + id, "post_id", id, "module_id", id, "image", url(r, "/static/q_" + id + ".png"), "image_size", "96_96",
                "text", Store.str(q, "text") + "\nAnswer: " + answer + ". " + q.getAsJsonArray("options").get(answer.charAt(0) - 'A').getAsString(),
                "ocr_text", Store.str(q, "text"), "solved_example_video_id", "null", "user_name", "", "user_image", ""));
        return list(out, "Solved example");
    }

    /** get_individual_module_practice_question: module_id -> data[] IndividualPracticeQuestion: the chapter's questions with their answers. */
    private Reply practiceQuestions(Req r) {
        JsonObject chapter = chapterOf(r.get("module_id"));
        if (chapter == null) return list(new JsonArray(), "Module not found");
        JsonArray out = new JsonArray();
        for (JsonElement e : chapter.getAsJsonArray("questions")) {
            String id = Store.str(e, "id");
            JsonObject row = Api.obj("id", "P" + id, "post_id", id, "module_id", r.get("module_id"), "image", url(r, "/static/q_" + id + ".png"),
                    "image_size", "96_96", "text", Store.str(e, "text"), "ocr_text", Store.str(e, "text"), "teacher_answer", Store.str(e, "answer"),
                    "question_difficulty", "1", "bookmark_status", "0", "user_name", "", "user_image", "");
            row.add("solutions", new JsonArray());
            out.add(row);
        }
        return list(out, "Practice questions");
    }

    /**
     * submit_explore_concept_journey: module_id, status_type, status, completed_steps, attempted, correct -> data{marks,
     * completed_steps, reward_coins{reward_value, log_type}}: the part's status and the steps are kept; marks are +4 a right
     * answer, -1 a wrong one; once the practice is COMPLETED the module is, and its coins (4 a right answer) are given
     * the first time (ADDED), not again (REPEAT, 0).
     */
    private Reply submit(Req r) {
        JsonObject chapter = chapterOf(r.get("module_id"));
        String type = r.get("status_type");
        if (chapter == null || !java.util.Arrays.asList(STATUSES).contains(type)) return both(fail("Module not found"));
        int correct = Integer.parseInt(r.get("correct").isEmpty() ? "0" : r.get("correct"));
        int attempted = Integer.parseInt(r.get("attempted").isEmpty() ? "0" : r.get("attempted"));
        int practice = chapter.getAsJsonArray("questions").size();
        JsonObject p, reward = null;
        synchronized (progress) {
            p = progress.computeIfAbsent(r.user.id + "|" + r.get("module_id"), k -> new JsonObject());
            p.addProperty(type, r.get("status"));
            p.addProperty("status", "STARTED");
            p.addProperty("completed_steps", Integer.parseInt(r.get("completed_steps").isEmpty() ? "0" : r.get("completed_steps")));
            p.addProperty("correct", correct);
            p.addProperty("attempted", attempted);
            p.addProperty("marks", 4 * correct - (attempted - correct));
            if (type.equals("solved_example_status")) p.addProperty("solved_example_position", r.get("status").equals("COMPLETED") ? 1 : 0);
            if (type.equals("practice_question_status")) p.addProperty("practice_position", Math.min(attempted + 1, practice));
            if (type.equals("practice_question_status") && r.get("status").equals("COMPLETED")) {
                p.addProperty("status", "COMPLETED");
                boolean first = store.records(r.user.id, "reward", Store.str(chapter, "id")).stream()
                        .noneMatch(rec -> Store.str(rec, "unique_id").equals("E" + r.get("module_id")));
                int coins = first ? COINS_PER_RIGHT_ANSWER * correct : 0;
                reward = Api.obj("reward_value", String.valueOf(coins), "log_type", first ? "ADDED" : "REPEAT");
            }
            p = p.deepCopy();
            if (reward != null && Store.str(reward, "log_type").equals("ADDED"))
                store.record(r.user, "reward", Api.obj("reward_value", Store.str(reward, "reward_value"), "unique_id", "E" + r.get("module_id"),
                        "description", "module completed", "topic_id", Store.str(chapter, "id")));
        }
        JsonObject o = flags(true, "Progress saved");
        o.addProperty("marks", num(p, "marks"));
        o.addProperty("completed_steps", num(p, "completed_steps"));
        if (reward != null) o.add("reward_coins", reward);
        return both(o);
    }

    private static JsonObject fail(String message) {
        JsonObject o = flags(false, message);
        o.addProperty("error", message);
        return o;
    }
}
