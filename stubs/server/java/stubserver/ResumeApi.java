// Stand-in for the app's server: the user's courses to review (ResumeCourseActivity) and a course
// replayed module by module (CompletedJourneyActivity), from the courses kept by JourneyApi.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import static stubserver.Api.both;
import static stubserver.Api.flags;
import static stubserver.Api.list;

import stubserver.Api.Auth;
import stubserver.Api.Route;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class ResumeApi {
    /** Courses per page of a subject, as the list's offsets step. */
    private static final int PAGE = 10;

    private final Store store;

    private ResumeApi(Store store) {
        this.store = store;
    }

    /** Adds the endpoints; a module's concept and worked example replay as JourneyApi serves them, its practice with the answers given. */
    static void register(Store store, Map<String, Route> routes) {
        ResumeApi a = new ResumeApi(store);
        routes.put("journey_status_with_offset", new Route(Auth.USER, a::courses));
        routes.put("get_index_module_list", new Route(Auth.USER, a::modules));
        routes.put("get_index_concept_data", routes.get("get_concept_data"));
        routes.put("get_index_solved_example", routes.get("get_solved_example"));
        Route practice = routes.get("get_practice_question");
        routes.put("get_index_practice_question", new Route(Auth.USER, r -> a.answered(r, practice.fn().apply(r))));
    }

    /**
     * get_index_practice_question: journey_id, milestone_id -> question[]: the module's practice questions as
     * get_practice_question serves them, each with the answer kept when the module was submitted: user_answer{status,
     * user_answer} and user_response, CORRECT or WRONG against the answer key (empty where none was given).
     */
    private Reply answered(Req r, Reply reply) {
        JsonObject journey = course(r), all = journey == null ? null : journey.getAsJsonObject("module_answers");
        JsonObject kept = all == null || !all.has(r.get("milestone_id")) ? new JsonObject() : all.getAsJsonObject(r.get("milestone_id"));
        JsonObject o = reply.json().getAsJsonObject();
        for (JsonObject payload : new JsonObject[] {o, o.getAsJsonObject("data")}) {
            if (!payload.has("question")) continue;
            for (JsonElement e : payload.getAsJsonArray("question")) {
                JsonObject q = e.getAsJsonObject();
                String given = Store.str(kept, Store.str(q, "post_id"));
                String status = given.isEmpty() ? "" : given.equalsIgnoreCase(Store.str(q, "teacher_answer")) ? "CORRECT" : "WRONG";
                q.addProperty("user_response", status);
                q.add("user_answer", Api.obj("status", status, "user_answer", given));
            }
        }
        return reply;
    }

    /**
     * journey_status_with_offset: physics_offset, chemistry_offset, maths_offset or biology_offset, search_text,
     * show_completed=1 -> <subject>_data[] (ten courses from the subject's offset) and <subject>_count (all of them):
     * the user's ongoing courses, or with show_completed the completed ones, whose chapter names hold search_text.
     * Maths and biology answer only when their offset is sent.
     */
    private Reply courses(Req r) {
        boolean completed = r.get("show_completed").equals("1");
        String search = r.get("search_text").toLowerCase(Locale.ROOT);
        List<JsonObject> mine = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, JsonObject> e : store.journeys.entrySet())
                if (e.getKey().startsWith(r.user.id + "|")
                        && Store.str(e.getValue(), "journey_status").equals("COMPLETED") == completed)
                    mine.add(e.getValue().deepCopy());
        }
        mine.sort((x, y) -> Integer.parseInt(Store.str(y, "journey_id")) - Integer.parseInt(Store.str(x, "journey_id")));
        JsonObject o = flags(true, completed ? "Completed courses" : "Ongoing courses");
        for (String subject : new String[] {"Physics", "Chemistry", "Maths", "Biology"}) {
            String key = subject.toLowerCase(Locale.ROOT);
            if (!r.p.containsKey(key + "_offset") && (subject.equals("Maths") || subject.equals("Biology"))) continue;
            int offset = r.get(key + "_offset").isEmpty() ? 0 : Integer.parseInt(r.get(key + "_offset"));
            JsonArray rows = new JsonArray();
            int count = 0;
            for (JsonObject journey : mine) {
                JsonObject chapter = store.chapter(Store.str(journey, "topic_id"));
                JsonObject s = store.subject(Store.str(chapter, "subject_id"));
                if (!Store.str(s, "subject_name").equals(subject)
                        || !Store.str(chapter, "name").toLowerCase(Locale.ROOT).contains(search)) continue;
                if (count++ >= offset && rows.size() < PAGE) rows.add(row(journey, chapter, s));
            }
            o.add(key + "_data", rows);
            o.addProperty(key + "_count", count);
        }
        return Reply.ok(o);
    }

    /** A course as the list shows it: its chapter, subject and class, its counts and statuses. */
    private JsonObject row(JsonObject journey, JsonObject chapter, JsonObject subject) {
        JsonObject row = Api.obj("topic_id", Store.str(chapter, "id"), "topic_name", Store.str(chapter, "name"),
                "subject_id", Store.str(subject, "subject_id"), "subject_name", Store.str(subject, "subject_name"),
                "class_id", Store.str(subject, "class_id"), "class_name", store.className(Store.str(subject, "class_id")),
                "journey_id", Store.str(journey, "journey_id"), "journey_type", Store.str(journey, "journey_type"),
                "status", Store.str(journey, "journey_status").equals("COMPLETED") ? "COMPLETED" : "STARTED",
                "graduation_test_status", Store.str(journey, "graduation_test_status"));
        for (String count : new String[] {"total_module", "completed_module", "total_assignments", "completed_assignments"})
            row.add(count, journey.get(count));
        row.addProperty("module_progress", journey.get("completed_module").getAsInt() * 100 / journey.get("total_module").getAsInt());
        return row;
    }

    /**
     * get_index_module_list: journey_id -> data[]: the course's modules (one per chapter question), each COMPLETED once
     * done in the course, else NOT_STARTED.
     */
    private Reply modules(Req r) {
        JsonObject journey = course(r);
        if (journey == null) {
            JsonObject o = flags(false, "Course not found");
            o.addProperty("error", "Course not found");
            return both(o);
        }
        JsonObject done = journey.getAsJsonObject("modules_done");
        JsonArray out = new JsonArray();
        int k = 0;
        for (JsonElement e : store.chapter(Store.str(journey, "topic_id")).getAsJsonArray("questions")) {
            String id = Store.str(e, "id");
            String status = done != null && done.has(id) ? "COMPLETED" : "NOT_STARTED";
            out.add(Api.obj("milestone_id", id, "milestone_name", "Module " + ++k, "full_form", Store.str(e, "text"),
                    "status", status, "milestone_type", "concept", "concept_status", status,
                    "solved_example_status", status, "practice_question_status", status));
        }
        return list(out, "Modules");
    }

    /** A copy of the user's course whose journey_id is sent, or null. */
    private JsonObject course(Req r) {
        synchronized (store) {
            for (Map.Entry<String, JsonObject> e : store.journeys.entrySet())
                if (e.getKey().startsWith(r.user.id + "|") && Store.str(e.getValue(), "journey_id").equals(r.get("journey_id")))
                    return e.getValue().deepCopy();
        }
        return null;
    }
}
