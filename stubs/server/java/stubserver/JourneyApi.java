// Stand-in for the app's server: a chapter course (JourneyActivity, TestActivity's diagnostic test,
// RecommendationsActivity). A course is kept per user and chapter; its modules are the chapter's
// questions (data.json "chapters"), each with its concept (a video named after it), and one assignment
// closes them. Started at a level, it waits for its diagnostic test: the chapter's questions, marked
// +4 right, -1 wrong, 0 skipped from the answers sent; once taken, its modules and assignment start.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Locale;
import java.util.Map;
import static stubserver.Api.both;
import static stubserver.Api.flags;
import static stubserver.Api.list;
import static stubserver.Api.url;

import stubserver.Api.Auth;
import stubserver.Api.Route;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class JourneyApi {
    /** Reward coins per module and for the assignment, at each level. */
    private static final Map<String, Integer> MODULE_COINS = Map.of("LOW", 2, "MEDIUM", 3, "HIGH", 4),
            ASSIGNMENT_COINS = Map.of("LOW", 5, "MEDIUM", 10, "HIGH", 15);

    private final Store store;
    private int journeys;

    private JourneyApi(Store store) {
        this.store = store;
    }

    static void register(Store store, Map<String, Route> routes) {
        JourneyApi j = new JourneyApi(store);
        routes.put("get_journey_rewards", new Route(Auth.USER, j::rewards));
        routes.put("start_journey", new Route(Auth.USER, j::start));
        routes.put("give_journey_test", new Route(Auth.USER, j::diagnosticTest));
        routes.put("submit_journey_test", new Route(Auth.USER, j::submitDiagnostic));
        routes.put("journey_diagnostic_test_solution", new Route(Auth.USER, j::solutions));
        routes.put("get_test_report", new Route(Auth.USER, j::report));
        routes.put("get_milestone", new Route(Auth.USER, j::milestones));
        routes.put("get_concept_data", new Route(Auth.USER, j::concept));
        routes.put("get_solved_example", new Route(Auth.USER, j::solvedExamples));
        routes.put("get_practice_question", new Route(Auth.USER, j::practiceQuestions));
        routes.put("submit_module", new Route(Auth.USER, j::submitModule));
        routes.put("get_assignment_list", new Route(Auth.USER, j::assignments));
        routes.put("get_assignment_question_data", new Route(Auth.USER, j::assignmentSession));
        routes.put("get_assignment_question", new Route(Auth.USER, j::assignmentQuestion));
        routes.put("get_assignment_stats", new Route(Auth.USER, j::assignmentStats));
        routes.put("give_graduation_test", new Route(Auth.USER, j::diagnosticTest));
        routes.put("submit_graduation_test", new Route(Auth.USER, j::submitGraduation));
        routes.put("journey_graduation_test_solution", new Route(Auth.USER, j::solutions));
        routes.put("complete_journey", new Route(Auth.USER, j::complete));
        routes.put("percentage_marks_permodule", new Route(Auth.USER, j::percentages));
        routes.put("total_time_permodule", new Route(Auth.USER, j::times));
        routes.put("spend_time_perquestion_perday", new Route(Auth.USER, j::timePerQuestion));
        routes.put("journey_weak_concept_analysis", new Route(Auth.USER, j::weakConcepts));
        routes.put("journey_weak_type_analysis", new Route(Auth.USER, r -> both(flags(true, "No question types recorded"))));
        routes.put("trigger_event_count", new Route(Auth.USER, r -> both(flags(true, "Event counted"))));
    }

    /** get_journey_rewards: topic_id -> MODULES{LOW, MEDIUM, HIGH}, ASSIGNMENT{LOW[], MEDIUM[], HIGH[]}: the coins the course gives at each level. */
    private Reply rewards(Req r) {
        JsonObject chapter = store.chapter(r.get("topic_id"));
        if (chapter == null) return both(fail("Topic not found"));
        int modules = chapter.getAsJsonArray("questions").size();
        JsonObject perModule = new JsonObject(), perAssignment = new JsonObject();
        for (String level : new String[] {"LOW", "MEDIUM", "HIGH"}) {
            perModule.addProperty(level, modules * MODULE_COINS.get(level));
            JsonArray assignment = new JsonArray();
            assignment.add(ASSIGNMENT_COINS.get(level));
            perAssignment.add(level, assignment);
        }
        JsonObject o = flags(true, "Rewards");
        o.add("MODULES", perModule);
        o.add("ASSIGNMENT", perAssignment);
        return both(o);
    }

    /** start_journey: topic_id, journey_type, practice_level -> data{journey_id}: a new course, replacing any earlier one of the chapter. */
    private Reply start(Req r) {
        JsonObject chapter = store.chapter(r.get("topic_id"));
        if (chapter == null) return both(fail("Topic not found"));
        String level = r.get("practice_level");
        if (!MODULE_COINS.containsKey(level)) return both(fail("Choose a level"));
        JsonObject journey;
        synchronized (store) {
            journey = Api.obj("journey_id", String.valueOf(++journeys), "topic_id", Store.str(chapter, "id"),
                    "journey_type", r.get("journey_type"), "practice_level", level, "type", "DIAGNOSTIC",
                    "diagnostic_test_status", "NOT_STARTED", "milestone_status", "NOT_STARTED",
                    "assignment_status", "NOT_STARTED", "graduation_test_status", "NOT_STARTED");
            journey.addProperty("total_module", chapter.getAsJsonArray("questions").size());
            journey.addProperty("completed_module", 0);
            journey.addProperty("total_assignments", 1);
            journey.addProperty("completed_assignments", 0);
            store.journeys.put(r.user.id + "|" + Store.str(chapter, "id"), journey);
        }
        store.record(r.user, "journey_start", Api.obj("journey_id", Store.str(journey, "journey_id"), "practice_level", level));
        JsonObject o = flags(true, "Course started");
        o.addProperty("journey_id", Store.str(journey, "journey_id"));
        return both(o);
    }

    /** The user's course with this journey_id, or null. */
    private JsonObject journey(Req r) {
        return journeyWithId(r, r.get("journey_id"));
    }

    /** The user's course whose journey_id is [id], or null. */
    private JsonObject journeyWithId(Req r, String id) {
        synchronized (store) {
            for (Map.Entry<String, JsonObject> e : store.journeys.entrySet())
                if (e.getKey().startsWith(r.user.id + "|") && Store.str(e.getValue(), "journey_id").equals(id))
                    return e.getValue();
        }
        return null;
    }

    /** give_journey_test, give_graduation_test: journey_id -> data[] TestQuestion: the chapter's questions. */
    private Reply diagnosticTest(Req r) {
        JsonObject journey = journey(r);
        if (journey == null) return both(fail("Course not found"));
        JsonObject chapter = store.chapter(Store.str(journey, "topic_id"));
        String subject = Store.str(store.subject(Store.str(chapter, "subject_id")), "subject_name");
        JsonArray out = new JsonArray();
        for (JsonElement e : chapter.getAsJsonArray("questions")) {
            String id = Store.str(e, "id");
            out.add(Api.obj("id", id, "answer", Store.str(e, "answer"), "image", url(r, "/static/q_" + id + ".png"),
                    "test_id", "J" + Store.str(journey, "journey_id"), "test_name", Store.str(chapter, "name") + " - Diagnostic Test",
                    "path", subject, "concept_involved", Store.str(chapter, "name"), "conceptname", Store.str(chapter, "name"),
                    "concept_id", Store.str(chapter, "id"), "difficulty", "1", "difficultyname", "Easy", "type", "1",
                    "typename", "MCQ", "solution", "", "date", "", "user_answer", ""));
        }
        return list(out, "Diagnostic test");
    }

    /** The answers sent (questions[{id, user_answer}]) of the course's chapter, and their marks +4/-1/0 (under "marks"). */
    private JsonObject mark(Req r, JsonObject chapter) {
        JsonObject answers = new JsonObject();
        int marks = 0;
        for (JsonElement e : JsonParser.parseString(r.get("questions").isEmpty() ? "[]" : r.get("questions")).getAsJsonArray()) {
            String given = Store.str(e, "user_answer").replaceAll("[,;\\s]", "");
            JsonObject q = null;
            for (JsonElement c : chapter.getAsJsonArray("questions")) if (Store.str(c, "id").equals(Store.str(e, "id"))) q = c.getAsJsonObject();
            if (q == null || given.isEmpty()) continue;
            answers.addProperty(Store.str(q, "id"), given);
            marks += given.equalsIgnoreCase(Store.str(q, "answer")) ? 4 : -1;
        }
        JsonObject out = Api.obj("journey_id", r.get("journey_id"), "topic_id", Store.str(chapter, "id"), "total_time", r.get("total_time"));
        out.addProperty("marks", String.valueOf(marks));
        out.add("answers", answers);
        return out;
    }

    /**
     * submit_journey_test: journey_id, questions[{id, user_answer}] -> data{journey_id, test_id, marks}:
     * marks +4/-1/0 against the answer key; the course's modules start.
     */
    private Reply submitDiagnostic(Req r) {
        JsonObject journey = journey(r);
        if (journey == null) return both(fail("Course not found"));
        JsonObject rec = mark(r, store.chapter(Store.str(journey, "topic_id")));
        synchronized (store) {
            journey.addProperty("diagnostic_test_status", "COMPLETED");
            journey.addProperty("milestone_status", "STARTED");
        }
        store.record(r.user, "journey_test", rec);
        JsonObject o = flags(true, "Test submitted");
        o.addProperty("journey_id", Store.str(journey, "journey_id"));
        o.addProperty("test_id", "J" + Store.str(journey, "journey_id"));
        o.addProperty("marks", Store.str(rec, "marks"));
        return both(o);
    }

    /**
     * submit_graduation_test: journey_id, questions -> data{journey_id, test_id, marks, rewarded_data{rewarded_value, log_type}}:
     * marked as the diagnostic test; a first graduation gives the level's coins per right answer, a repeat none.
     */
    private Reply submitGraduation(Req r) {
        JsonObject journey = journey(r);
        if (journey == null) return both(fail("Course not found"));
        JsonObject chapter = store.chapter(Store.str(journey, "topic_id"));
        JsonObject rec = mark(r, chapter);
        int right = 0;
        for (JsonElement e : chapter.getAsJsonArray("questions"))
            if (Store.str(rec.getAsJsonObject("answers"), Store.str(e, "id")).equalsIgnoreCase(Store.str(e, "answer"))) right++;
        boolean repeat = Store.str(journey, "graduation_test_status").equals("COMPLETED");
        int coins = repeat ? 0 : right * MODULE_COINS.get(Store.str(journey, "practice_level"));
        synchronized (store) {
            journey.addProperty("graduation_test_status", "COMPLETED");
        }
        rec.addProperty("reward_value", String.valueOf(coins));
        rec.addProperty("description", "graduation test");
        store.record(r.user, "graduation_test", rec);
        store.record(r.user, "reward", Api.obj("reward_value", String.valueOf(coins), "unique_id", "G" + Store.str(journey, "journey_id"),
                "description", "graduation test"));
        JsonObject o = flags(true, "Test submitted");
        o.addProperty("journey_id", Store.str(journey, "journey_id"));
        o.addProperty("test_id", "G" + Store.str(journey, "journey_id"));
        o.addProperty("marks", Store.str(rec, "marks"));
        o.add("rewarded_data", Api.obj("rewarded_value", String.valueOf(coins), "log_type", repeat ? "REPEAT" : "ADDED"));
        return both(o);
    }

    /** complete_journey: journey_id -> data{journey_id}: the course is done. */
    private Reply complete(Req r) {
        JsonObject journey = journey(r);
        if (journey == null) return both(fail("Course not found"));
        synchronized (store) {
            journey.addProperty("journey_status", "COMPLETED");
        }
        JsonObject o = flags(true, "Course completed");
        o.addProperty("journey_id", Store.str(journey, "journey_id"));
        return both(o);
    }

    /**
     * The user's last diagnostic (or, for the graduation endpoints and a report of journey_type "Graduation Test",
     * graduation) test record of this course, or null.
     */
    private JsonObject taken(Req r, JsonObject journey) {
        boolean graduation = (r.endpoint + " " + r.get("journey_type")).toLowerCase(Locale.ROOT).contains("graduation");
        return last(r, journey, graduation ? "graduation_test" : "journey_test");
    }

    /** journey_diagnostic_test_solution, journey_graduation_test_solution: journey_id -> data[]: each question with the answer given and its solution. */
    private Reply solutions(Req r) {
        JsonObject journey = journey(r), taken = journey == null ? null : taken(r, journey);
        if (taken == null) return both(fail("Test not taken"));
        JsonObject chapter = store.chapter(Store.str(journey, "topic_id"));
        String subject = Store.str(store.subject(Store.str(chapter, "subject_id")), "subject_name");
        JsonArray out = new JsonArray();
        for (JsonElement e : chapter.getAsJsonArray("questions")) {
            JsonObject row = Questions.detail(r, chapter, e.getAsJsonObject(), "J" + Store.str(journey, "journey_id"), subject, "1", "Easy");
            Questions.withSolution(r, row, Store.str(taken.getAsJsonObject("answers"), Store.str(e, "id")));
            out.add(row);
        }
        return list(out, "Solutions");
    }

    /**
     * get_test_report: journey_id, journey_type -> data{test_name, marks, total_marks, correct, wrong, skipped, total_time}:
     * the course's diagnostic or graduation test (journey_type) as it was answered.
     */
    private Reply report(Req r) {
        JsonObject journey = journey(r), taken = journey == null ? null : taken(r, journey);
        if (taken == null) return both(fail("Test not taken"));
        JsonObject chapter = store.chapter(Store.str(journey, "topic_id"));
        JsonObject answers = taken.getAsJsonObject("answers");
        int correct = 0, wrong = 0, total = chapter.getAsJsonArray("questions").size();
        for (JsonElement e : chapter.getAsJsonArray("questions")) {
            String given = Store.str(answers, Store.str(e, "id"));
            if (given.isEmpty()) continue;
            if (given.equalsIgnoreCase(Store.str(e, "answer"))) correct++; else wrong++;
        }
        JsonObject o = flags(true, "Report");
        o.addProperty("test_name", Store.str(chapter, "name") + " - " + r.get("journey_type"));
        o.addProperty("marks", Store.str(taken, "marks"));
        o.addProperty("total_marks", String.valueOf(4 * total));
        o.addProperty("correct", String.valueOf(correct));
        o.addProperty("wrong", String.valueOf(wrong));
        o.addProperty("skipped", String.valueOf(total - correct - wrong));
        o.addProperty("total_time", Store.str(taken, "total_time"));
        return both(o);
    }

    /** A module's status: kept once done, else STARTED for the first not done once the diagnostic test is taken. */
    private static String status(JsonObject journey, String moduleId, boolean firstOpen) {
        JsonObject done = journey.getAsJsonObject("modules_done");
        if (done != null && done.has(moduleId)) return "COMPLETED";
        return firstOpen && Store.str(journey, "milestone_status").equals("STARTED") ? "STARTED" : "NOT_STARTED";
    }

    /** get_milestone: journey_id -> data{data[]}: the course's modules (one per chapter question) with their status. */
    private Reply milestones(Req r) {
        JsonObject journey = journey(r);
        if (journey == null) return both(fail("Course not found"));
        JsonArray out = new JsonArray();
        int k = 0;
        boolean firstOpen = true;
        for (JsonElement e : store.chapter(Store.str(journey, "topic_id")).getAsJsonArray("questions")) {
            String id = Store.str(e, "id");
            String status = status(journey, id, firstOpen);
            if (!status.equals("COMPLETED")) firstOpen = false;
            out.add(Api.obj("milestone_id", id, "milestone_name", "Module " + ++k, "full_form", Store.str(e, "text"),
                    "status", status, "milestone_type", "concept", "concept_status", status, "concept_thumbnail",
                    url(r, "/static/m_" + id + ".png"), "solved_example_status", status, "practice_question_status", status));
        }
        JsonObject inner = new JsonObject(), o = flags(true, "Milestones");
        inner.add("data", out);
        o.add("data", inner);
        return Reply.ok(o);
    }

    /** The module's question of the user's course, or null. */
    private JsonObject moduleQuestion(JsonObject journey, String moduleId) {
        for (JsonElement e : store.chapter(Store.str(journey, "topic_id")).getAsJsonArray("questions"))
            if (Store.str(e, "id").equals(moduleId)) return e.getAsJsonObject();
        return null;
    }

    /** get_concept_data: journey_id, milestone_id -> data[] VideoDetails: the module's concept, a video named after its question. */
    private Reply concept(Req r) {
        JsonObject journey = journey(r), q = journey == null ? null : moduleQuestion(journey, r.get("milestone_id"));
        if (q == null) return both(fail("Module not found"));
        JsonArray out = new JsonArray();
        out.add(Api.obj("id", "C" + Store.str(q, "id"), "topic_id", Store.str(journey, "topic_id"), "concept_id", Store.str(q, "id"),
                "video_id", "C" + Store.str(q, "id"), "video_title", Store.str(q, "text"), "video_duration", "PT5M"));
        JsonObject o = flags(true, "Concept");
        o.add("data", out);
        return both(o);
    }

    /** get_solved_example: journey_id, milestone_id -> question[]: the module's question, worked out. */
    private Reply solvedExamples(Req r) {
        JsonObject journey = journey(r), q = journey == null ? null : moduleQuestion(journey, r.get("milestone_id"));
        if (q == null) return both(fail("Module not found"));
        String id = Store.str(q, "id");
        JsonArray options = q.getAsJsonArray("options");
        String answer = Store.str(q, "answer");
        JsonArray out = new JsonArray();
        out.add(Api.obj("solved_example_id", "S" + id, "post_id", id, "milestone_id", id, "journey_id", Store.str(journey, "journey_id"),
                "status", "NOT_STARTED", "image", url(r, "/static/q_" + id + ".png"), "text", Store.str(q, "text") + "\nAnswer: " + answer
                + ". " + options.get(answer.charAt(0) - 'A').getAsString(), "image_size", "", "ocr_text", Store.str(q, "text"),
                "solved_example_video_id", "null"));
        JsonObject o = flags(true, "Solved examples");
        o.add("question", out);
        return both(o);
    }

    /** get_practice_question: journey_id, milestone_id -> question[]: the chapter's questions to practise, with their answers. */
    private Reply practiceQuestions(Req r) {
        JsonObject journey = journey(r);
        if (journey == null || moduleQuestion(journey, r.get("milestone_id")) == null) return both(fail("Module not found"));
        JsonArray out = new JsonArray();
        for (JsonElement e : store.chapter(Store.str(journey, "topic_id")).getAsJsonArray("questions")) {
            String id = Store.str(e, "id");
            JsonObject row = Api.obj("practice_question_id", "P" + id, "post_id", id, "milestone_id", r.get("milestone_id"),
                    "journey_id", Store.str(journey, "journey_id"), "user_id", "", "status", "NOT_STARTED",
                    "image", url(r, "/static/q_" + id + ".png"), "text", Store.str(e, "text"), "teacher_answer", Store.str(e, "answer"),
                    "ocr_text", Store.str(e, "text"), "question_difficulty", "1", "bookmark_status", "0");
            row.add("solutions", new JsonArray());
            out.add(row);
        }
        JsonObject o = flags(true, "Practice questions");
        o.add("question", out);
        return both(o);
    }

    /**
     * submit_module: journey_id, milestone_id, correct, attempted, total, questions[{id, user_answer}] -> data{marks, correct,
     * attempted, reward_value}: the module is done, marked +4 a right answer and -1 a wrong one; the coins of its level per
     * right answer are kept, and the answers given (module_answers, for the course's review).
     */
    private Reply submitModule(Req r) {
        JsonObject journey = journey(r), q = journey == null ? null : moduleQuestion(journey, r.get("milestone_id"));
        if (q == null) return both(fail("Module not found"));
        int correct = Integer.parseInt(r.get("correct")), attempted = Integer.parseInt(r.get("attempted"));
        int marks = 4 * correct - (attempted - correct);
        int coins = correct * MODULE_COINS.get(Store.str(journey, "practice_level"));
        boolean all;
        synchronized (store) {
            JsonObject done = journey.getAsJsonObject("modules_done");
            if (done == null) journey.add("modules_done", done = new JsonObject());
            done.addProperty(Store.str(q, "id"), marks);
            JsonObject kept = journey.getAsJsonObject("module_answers");
            if (kept == null) journey.add("module_answers", kept = new JsonObject());
            kept.add(Store.str(q, "id"), mark(r, store.chapter(Store.str(journey, "topic_id"))).get("answers"));
            journey.addProperty("completed_module", done.size());
            all = done.size() == store.chapter(Store.str(journey, "topic_id")).getAsJsonArray("questions").size();
            // The assignment opens once every module is done.
            if (all) {
                journey.addProperty("milestone_status", "COMPLETED");
                if (Store.str(journey, "assignment_status").equals("NOT_STARTED")) journey.addProperty("assignment_status", "STARTED");
            }
        }
        store.record(r.user, "reward", Api.obj("reward_value", String.valueOf(coins), "unique_id", Store.str(q, "id"),
                "description", "module completed"));
        JsonObject o = flags(true, all ? "All modules completed" : "Module completed");
        o.addProperty("marks", marks);
        o.addProperty("correct", correct);
        o.addProperty("attempted", attempted);
        o.addProperty("reward_value", String.valueOf(coins));
        return both(o);
    }

    /** get_assignment_list: journey_id -> data[]{id, assignment_name, status}: the course's one assignment, STARTED once the modules are done. */
    private Reply assignments(Req r) {
        JsonObject journey = journey(r);
        if (journey == null) return both(fail("Course not found"));
        JsonArray out = new JsonArray();
        out.add(Api.obj("id", "A" + Store.str(journey, "journey_id"), "assignment_name", "Assignment 1",
                "status", Store.str(journey, "assignment_status")));
        return list(out, "Assignments");
    }

    /** The course's assignment answers kept: post_id -> status (CORRECT, WRONG, SKIPPED). */
    private static JsonObject assignmentAnswers(JsonObject journey) {
        JsonObject a = journey.getAsJsonObject("assignment_answers");
        if (a == null) journey.add("assignment_answers", a = new JsonObject());
        return a;
    }

    /**
     * get_assignment_question_data: journey_id, action=start -> data{data{id, total_questions, attempted_questions}},
     * or data{data: "COMPLETED"} once the assignment is done.
     */
    private Reply assignmentSession(Req r) {
        JsonObject journey = journey(r);
        if (journey == null) return both(fail("Course not found"));
        JsonObject inner = new JsonObject(), o = flags(true, "Assignment");
        synchronized (store) {
            if (Store.str(journey, "assignment_status").equals("COMPLETED")) inner.addProperty("data", "COMPLETED");
            else {
                journey.addProperty("assignment_status", "STARTED");
                JsonObject session = Api.obj("id", "A" + Store.str(journey, "journey_id"));
                session.addProperty("total_questions", store.chapter(Store.str(journey, "topic_id")).getAsJsonArray("questions").size());
                session.addProperty("attempted_questions", assignmentAnswers(journey).size());
                inner.add("data", session);
            }
        }
        o.add("data", inner);
        return Reply.ok(o);
    }

    /** The course whose assignment session this is (assignment_session_id "A" + journey id). */
    private JsonObject assignmentJourney(Req r) {
        String session = r.get("assignment_session_id");
        return session.startsWith("A") ? journeyWithId(r, session.substring(1)) : null;
    }

    /**
     * get_assignment_question: assignment_session_id, action get | update (post_id, status, marks) -> data: the next
     * question not answered (id, image, text, teacher_answer, ...), or data "COMPLETED" with rewarded_data once all are:
     * the level's assignment coins the first time.
     */
    private Reply assignmentQuestion(Req r) {
        JsonObject journey = assignmentJourney(r);
        if (journey == null) return both(fail("Assignment not found"));
        JsonObject chapter = store.chapter(Store.str(journey, "topic_id"));
        JsonObject next = null;
        boolean first = false;
        synchronized (store) {
            JsonObject answers = assignmentAnswers(journey);
            if (r.get("action").equals("update") && !r.get("post_id").isEmpty()) answers.addProperty(r.get("post_id"), r.get("status"));
            for (JsonElement e : chapter.getAsJsonArray("questions"))
                if (next == null && !answers.has(Store.str(e, "id"))) next = e.getAsJsonObject();
            if (next == null && !Store.str(journey, "assignment_status").equals("COMPLETED")) {
                first = true;
                journey.addProperty("assignment_status", "COMPLETED");
                journey.addProperty("completed_assignments", 1);
            }
        }
        if (next == null) {
            int coins = first ? ASSIGNMENT_COINS.get(Store.str(journey, "practice_level")) : 0;
            if (first) store.record(r.user, "reward", Api.obj("reward_value", String.valueOf(coins), "unique_id",
                    "A" + Store.str(journey, "journey_id"), "description", "assignment completed"));
            JsonObject o = flags(true, "Assignment completed");
            o.addProperty("data", "COMPLETED");
            o.add("rewarded_data", Api.obj("rewarded_value", String.valueOf(coins), "log_type", first ? "ADDED" : "REPEAT"));
            return Reply.ok(o);
        }
        String id = Store.str(next, "id");
        JsonObject q = Api.obj("id", id, "user_id", "", "name", "", "image", url(r, "/static/q_" + id + ".png"), "image_size", "",
                "text", Store.str(next, "text"), "ocr_text", Store.str(next, "text"), "teacher_answer", Store.str(next, "answer"),
                "bookmark_status", "0", "question_difficulty", "1");
        q.add("solutions", new JsonArray());
        JsonObject o = flags(true, "Assignment question");
        o.add("data", q);
        return Reply.ok(o);
    }

    /** get_assignment_stats: journey_id -> data{report_json{marks, correct_count, wrong_count, skip_count, attempted, total_questions}}: +3/-1/0. */
    private Reply assignmentStats(Req r) {
        JsonObject journey = journey(r);
        if (journey == null) return both(fail("Course not found"));
        int correct = 0, wrong = 0, skipped = 0;
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : assignmentAnswers(journey).entrySet()) {
                String status = e.getValue().getAsString();
                if (status.contains("CORRECT")) correct++; else if (status.contains("WRONG")) wrong++; else skipped++;
            }
        }
        JsonObject report = new JsonObject();
        report.addProperty("marks", 3 * correct - wrong);
        report.addProperty("correct_count", correct);
        report.addProperty("wrong_count", wrong);
        report.addProperty("skip_count", skipped);
        report.addProperty("attempted", correct + wrong);
        report.addProperty("total_questions", String.valueOf(store.chapter(Store.str(journey, "topic_id")).getAsJsonArray("questions").size()));
        JsonObject o = flags(true, "Assignment stats");
        o.add("report_json", report);
        return both(o);
    }

    // ---------- a chapter's course stats (StatsActivity): topic_id ----------

    /** The user's course of the chapter topic_id, or null. */
    private JsonObject courseOf(Req r) {
        synchronized (store) {
            return store.journeys.get(r.user.id + "|" + r.get("topic_id"));
        }
    }

    /** The user's last record of [kind] for the course, or null. */
    private JsonObject last(Req r, JsonObject journey, String kind) {
        JsonObject last = null;
        for (JsonObject rec : store.records(r.user.id, kind, null))
            if (Store.str(rec, "journey_id").equals(Store.str(journey, "journey_id"))) last = rec;
        return last;
    }

    /** A test's marks as a percentage of its 4 marks a question. */
    private static String percent(JsonObject rec, int questions) {
        return String.valueOf(Math.max(0, Integer.parseInt(Store.str(rec, "marks"))) * 100 / (4 * questions));
    }

    /** The modules done, in order: name ("Module k") and marks of 4 a practice question. */
    private Map<String, Integer> modulesDone(JsonObject journey, JsonObject chapter) {
        Map<String, Integer> out = new java.util.LinkedHashMap<>();
        JsonObject done = journey.getAsJsonObject("modules_done");
        int k = 0;
        for (JsonElement e : chapter.getAsJsonArray("questions")) {
            k++;
            if (done != null && done.has(Store.str(e, "id"))) out.put("Module " + k, done.get(Store.str(e, "id")).getAsInt());
        }
        return out;
    }

    /** percentage_marks_permodule -> diagnostic_percentage, graduation_percentage, milestone_percentage[]{milestone_name, percentage}. */
    private Reply percentages(Req r) {
        JsonObject journey = courseOf(r);
        JsonObject o = flags(true, "Marks per module");
        if (journey == null) return both(o);
        JsonObject chapter = store.chapter(Store.str(journey, "topic_id"));
        int n = chapter.getAsJsonArray("questions").size();
        JsonObject diagnostic = last(r, journey, "journey_test"), graduation = last(r, journey, "graduation_test");
        if (diagnostic != null) o.addProperty("diagnostic_percentage", percent(diagnostic, n));
        if (graduation != null) o.addProperty("graduation_percentage", percent(graduation, n));
        JsonArray modules = new JsonArray();
        for (Map.Entry<String, Integer> m : modulesDone(journey, chapter).entrySet())
            modules.add(Api.obj("milestone_name", m.getKey(), "percentage", String.valueOf(Math.max(0, m.getValue()) * 100 / (4 * n))));
        o.add("milestone_percentage", modules);
        return both(o);
    }

    /** total_time_permodule -> diagnostic_time, graduation_time, milestone_time[]: the tests' times as sent (modules send none). */
    private Reply times(Req r) {
        JsonObject journey = courseOf(r);
        JsonObject o = flags(true, "Time per module");
        if (journey == null) return both(o);
        JsonObject diagnostic = last(r, journey, "journey_test"), graduation = last(r, journey, "graduation_test");
        if (diagnostic != null) o.addProperty("diagnostic_time", Store.str(diagnostic, "total_time"));
        if (graduation != null) o.addProperty("graduation_time", Store.str(graduation, "total_time"));
        o.add("milestone_time", new JsonArray());
        return both(o);
    }

    /** spend_time_perquestion_perday -> dataset[]{Module_name, duration}: each test's time over its questions answered. */
    private Reply timePerQuestion(Req r) {
        JsonObject journey = courseOf(r);
        JsonObject o = flags(true, "Time per question");
        if (journey == null) return both(o);
        JsonArray dataset = new JsonArray();
        for (String[] test : new String[][] {{"journey_test", "DT"}, {"graduation_test", "GT"}}) {
            JsonObject rec = last(r, journey, test[0]);
            if (rec == null || rec.getAsJsonObject("answers").size() == 0) continue;
            String[] hms = (Store.str(rec, "total_time").isEmpty() ? "0:0:0" : Store.str(rec, "total_time")).split(":");
            long seconds = (Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2])) / rec.getAsJsonObject("answers").size();
            dataset.add(Api.obj("Module_name", test[1], "duration", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)));
        }
        o.add("dataset", dataset);
        return both(o);
    }

    /** journey_weak_concept_analysis -> weak_concept[]{full_form, percentage}: each module done, with the share of its marks missed. */
    private Reply weakConcepts(Req r) {
        JsonObject journey = courseOf(r);
        JsonObject o = flags(true, "Weak concepts");
        if (journey == null) return both(o);
        JsonObject chapter = store.chapter(Store.str(journey, "topic_id"));
        int n = chapter.getAsJsonArray("questions").size();
        JsonArray weak = new JsonArray();
        JsonObject done = journey.getAsJsonObject("modules_done");
        for (JsonElement e : chapter.getAsJsonArray("questions")) {
            if (done == null || !done.has(Store.str(e, "id"))) continue;
            JsonObject row = Api.obj("full_form", Store.str(e, "text"));
            row.addProperty("percentage", 100 - Math.max(0, done.get(Store.str(e, "id")).getAsInt()) * 100 / (4 * n));
            weak.add(row);
        }
        if (weak.size() > 0) o.add("weak_concept", weak);
        return both(o);
    }

    private static JsonObject fail(String message) {
        JsonObject o = flags(false, message);
        o.addProperty("error", message);
        return o;
    }
}
