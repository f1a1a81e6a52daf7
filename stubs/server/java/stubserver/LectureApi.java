// Stand-in for the app's server: a live class's lectures and their comments (LiveClassLectureActivity,
// LiveClassVideoActivity). Each class of data.json "live_classes" has one lecture at the class's
// start; comments and replies are kept per lecture as users post, edit and delete them; the
// attendance tracker keeps a record per call.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import static stubserver.Api.flags;
import static stubserver.Api.url;

import stubserver.Api.Auth;
import stubserver.Api.Route;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.Store.User;

final class LectureApi {
    private final Store store;
    /** Lecture id -> its comments, newest first; each holds its "replies", oldest first. */
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private int nextCommentId = 1;

    private LectureApi(Store store) {
        this.store = store;
    }

    static void register(Store store, Map<String, Route> routes) {
        LectureApi a = new LectureApi(store);
        routes.put("get_only_live_lecture_list", new Route(Auth.USER, a::lectures));
        routes.put("get_only_live_video_details", new Route(Auth.USER, a::videoDetails));
        routes.put("get_comments", new Route(Auth.USER, a::comments));
        routes.put("post_comment", new Route(Auth.USER, a::post));
        routes.put("delete_comment", new Route(Auth.USER, a::delete));
        routes.put("set_live_lecture_tracker", new Route(Auth.USER, a::track));
    }

    /** A class's one lecture: id = class id + "01", at the class's start. */
    private JsonObject lecture(Req r, JsonObject liveClass) {
        String classId = Store.str(liveClass, "id");
        JsonObject chapter = store.chapter(Store.str(liveClass, "topic_id"));
        JsonObject row = store.topicRow(chapter);
        JsonObject teacher = store.find("teachers", "id", Store.str(liveClass, "teacher_id"));
        String start = store.started.plusMinutes(liveClass.get("start_offset_minutes").getAsLong()).format(Store.DATE_TIME);
        String thumb = url(r, "/static/live_class_" + classId + ".png");
        JsonObject l = Api.obj("lecture_id", classId + "01", "lecture_title", Store.str(liveClass, "title"),
                "lecture_date_time", start, "live_class_id", classId, "live_class_title", Store.str(liveClass, "title"),
                "class_id", Store.str(row, "class_id"), "subject_id", Store.str(row, "subject_id"), "topic_id", Store.str(row, "id"),
                "teacher_id", Store.str(liveClass, "teacher_id"), "teacher_name", Store.str(teacher, "name"),
                "teacher_image", url(r, Store.str(teacher, "profile_image")), "live_thumbnail_file_name", thumb,
                "thumbnail_file", thumb, "thumbnail_file_name", thumb);
        JsonArray concepts = new JsonArray();
        concepts.add(Api.obj("id", Store.str(row, "id"), "name", Store.str(row, "name"), "full_form", Store.str(row, "name"),
                "topic_id", Store.str(row, "id"), "concept_link_status", "0", "youtube_status", "0", "created_date", start));
        l.add("tagged_concepts", concepts);
        return l;
    }

    private JsonObject liveClassOfLecture(String lectureId) {
        return lectureId.length() > 2 ? store.find("live_classes", "id", lectureId.substring(0, lectureId.length() - 2)) : null;
    }

    /** The page a lecture's video link opens: its title and the class's picture in a video element. */
    static Reply page(Store store, String lectureId) {
        JsonObject liveClass = lectureId.length() > 2 ? store.find("live_classes", "id", lectureId.substring(0, lectureId.length() - 2)) : null;
        if (liveClass == null) return Reply.status(404, "No such lecture");
        String html = "<html><head><title>" + Store.str(liveClass, "title") + "</title></head><body><h3>"
                + Store.str(liveClass, "title") + "</h3><video controls poster=\"/static/live_class_" + Store.str(liveClass, "id")
                + ".png\" width=\"100%\"></video></body></html>";
        return Reply.file(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** get_only_live_lecture_list: live_class_id -> data[]: the class's lecture. */
    private Reply lectures(Req r) {
        JsonObject liveClass = store.find("live_classes", "id", r.get("live_class_id"));
        if (liveClass == null) return Reply.status(404, "Live class not found");
        JsonArray out = new JsonArray();
        out.add(lecture(r, liveClass));
        return Api.list(out, "Lectures");
    }

    /** get_only_live_video_details: lecture_id -> data{}: the lecture's video (its id is the comments' video_id). */
    private Reply videoDetails(Req r) {
        JsonObject liveClass = liveClassOfLecture(r.get("lecture_id"));
        if (liveClass == null) return Reply.status(404, "Lecture not found");
        JsonObject l = lecture(r, liveClass);
        JsonObject v = Api.obj("id", Store.str(l, "lecture_id"), "video_id", Store.str(l, "lecture_id"),
                "title", Store.str(l, "lecture_title"), "video_title", Store.str(l, "lecture_title"),
                "video_des", Store.str(l, "lecture_title"), "video_link", url(r, "/static/lecture/" + Store.str(l, "lecture_id") + ".html"),
                "video_thumbnail", Store.str(l, "thumbnail_file"), "lecture_date_time", Store.str(l, "lecture_date_time"),
                "live_class_id", Store.str(l, "live_class_id"), "class_id", Store.str(l, "class_id"),
                "subject_id", Store.str(l, "subject_id"), "topic_id", Store.str(l, "topic_id"), "status", "ACTIVE",
                "created_date", Store.str(l, "lecture_date_time"), "updated_date", Store.str(l, "lecture_date_time"));
        v.add("tagged_concepts", l.get("tagged_concepts"));
        JsonObject o = flags(true, "Video details");
        o.add("data", v);
        return Reply.ok(o);
    }

    /** get_comments: video_id, offset, limit -> data[]: one page of comments, newest first, with their replies. */
    private Reply comments(Req r) {
        JsonArray out = new JsonArray();
        synchronized (this) {
            List<JsonObject> all = comments.getOrDefault(r.get("video_id"), List.of());
            int offset = r.get("offset").isEmpty() ? 0 : Integer.parseInt(r.get("offset"));
            int limit = r.get("limit").isEmpty() ? 10 : Integer.parseInt(r.get("limit"));
            for (int i = offset; i < Math.min(all.size(), offset + limit); i++) out.add(all.get(i).deepCopy());
        }
        return Api.list(out, "Comments");
    }

    /** The comment or reply with [id] in a lecture's comments, with the list that holds it. */
    private Object[] find(List<JsonObject> all, String id) {
        for (JsonObject c : all) {
            if (Store.str(c, "id").equals(id)) return new Object[] {c, null};
            for (JsonElement reply : c.getAsJsonArray("replies"))
                if (Store.str(reply, "id").equals(id)) return new Object[] {reply.getAsJsonObject(), c};
        }
        return null;
    }

    private static Reply status(boolean done, String message) {
        JsonObject o = flags(done, message);
        o.add("data", Api.obj("status", done ? "1" : "0", "message", message));
        return Reply.ok(o);
    }

    /**
     * post_comment (multipart): video_id, comment, owner, edit=1 with comment_id (edits the user's
     * own comment or reply) or comment_id alone (replies to that comment) -> data{status "1"}.
     */
    private synchronized Reply post(Req r) {
        String text = r.get("comment");
        if (text.isEmpty()) return status(false, "The comment is empty");
        List<JsonObject> all = comments.computeIfAbsent(r.get("video_id"), k -> new ArrayList<>());
        Object[] target = r.get("comment_id").isEmpty() ? null : find(all, r.get("comment_id"));
        if (r.get("edit").equals("1")) {
            if (target == null || !Store.str((JsonObject) target[0], "owner_id").equals(r.user.id)) return status(false, "Comment not found");
            ((JsonObject) target[0]).addProperty("comment", text);
            return status(true, "Comment edited");
        }
        User u = r.user;
        JsonObject c = Api.obj("id", String.valueOf(nextCommentId++), "owner_id", u.id, "comment", text,
                "name", u.name.isEmpty() ? "Student" : u.name, "image", url(r, u.image), "owner", "Student",
                "created_date", LocalDateTime.now().format(Store.DATE_TIME));
        if (target != null) {
            JsonObject parent = target[1] == null ? (JsonObject) target[0] : (JsonObject) target[1];
            parent.getAsJsonArray("replies").add(c);
            return status(true, "Reply posted");
        }
        c.add("replies", new JsonArray());
        all.add(0, c);
        return status(true, "Comment posted");
    }

    /** delete_comment: comment_id -> data{status "1"}: the user's own comment (with its replies) or reply is removed. */
    private synchronized Reply delete(Req r) {
        for (List<JsonObject> all : comments.values()) {
            Object[] target = find(all, r.get("comment_id"));
            if (target == null) continue;
            JsonObject c = (JsonObject) target[0];
            if (!Store.str(c, "owner_id").equals(r.user.id)) return status(false, "Only your own comments can be removed");
            if (target[1] == null) all.remove(c);
            else ((JsonObject) target[1]).getAsJsonArray("replies").remove(c);
            return status(true, "Comment removed");
        }
        return status(false, "Comment not found");
    }

    /** set_live_lecture_tracker: live_class_id, lecture_id, status (LIVE or PREVIOUS) -> data{message}: attendance kept. */
    private Reply track(Req r) {
        store.record(r.user, "lecture_attendance", Api.obj("live_class_id", r.get("live_class_id"),
                "lecture_id", r.get("lecture_id"), "status", r.get("status")));
        JsonObject o = flags(true, "Attendance recorded");
        o.add("data", Api.obj("message", "Attendance recorded"));
        return Reply.ok(o);
    }
}
