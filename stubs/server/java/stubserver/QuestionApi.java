// Stand-in for the app's server: one question opened on its own (a shared, bookmarked or matched
// question), its bookmarks, reports and clicks, and the search for questions like a photo's text
// (get_matches, and the outside question search that DoubtResultsActivity calls by its own address, which
// reads a photo's text with Debian's tesseract).
// Questions are data.json's chapter questions (post_id = question id); what users do is kept as
// records: bookmarks (the latest bookmark_it per post counts), reports with their reasons, clicks.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import static stubserver.Api.both;
import static stubserver.Api.flags;
import static stubserver.Api.list;
import static stubserver.Api.obj;
import static stubserver.Api.url;

import stubserver.Api.Auth;
import stubserver.Api.Route;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;
import stubserver.Store.User;

final class QuestionApi {
    private final Store store;

    private QuestionApi(Store store) {
        this.store = store;
    }

    static void register(Store store, Map<String, Route> routes) {
        QuestionApi q = new QuestionApi(store);
        routes.put("get_post_details_paid", new Route(Auth.USER, q::postDetails));
        routes.put("get_text_concept_practice_question", new Route(Auth.USER, q::concepts));
        routes.put("add_bookmark", new Route(Auth.USER, q::addBookmark));
        routes.put("report_by_user", new Route(Auth.USER, q::report));
        routes.put("add_new_click", new Route(Auth.USER, q::click));
        routes.put("get_bookmarked_topics", new Route(Auth.USER, q::bookmarkedTopics));
        routes.put("get_user_bookmark_folders", new Route(Auth.USER, q::bookmarkFolders));
        routes.put("get_new_user_bookmarks", new Route(Auth.USER, q::bookmarks));
        routes.put("get_matches", new Route(Auth.USER, q::matches));
        routes.put("ask-web", new Route(Auth.NONE, q::askWeb));
    }

    /** The chapter holding question [postId] and the question, or null. */
    static JsonObject[] question(Store store, String postId) {
        for (JsonObject c : store.chapters())
            for (JsonElement e : c.getAsJsonArray("questions"))
                if (Store.str(e, "id").equals(postId)) return new JsonObject[] {c, e.getAsJsonObject()};
        return null;
    }

    /** The question's text and its options, a line each ("A. ..."). */
    static String text(JsonObject q) {
        StringBuilder t = new StringBuilder(Store.str(q, "text"));
        JsonArray options = q.getAsJsonArray("options");
        for (int i = 0; i < options.size(); i++) t.append("\n").append((char) ('A' + i)).append(". ").append(options.get(i).getAsString());
        return t.toString();
    }

    /** The user's bookmarks now: per post, the latest add_bookmark record, kept when bookmark_it is 1. */
    private List<JsonObject> bookmarked(User u) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject rec : store.records(u.id, "bookmark", null)) {
            latest.remove(Store.str(rec, "post_id"));
            latest.put(Store.str(rec, "post_id"), rec);
        }
        return latest.values().stream().filter(b -> Store.str(b, "bookmark_it").equals("1")).collect(Collectors.toList());
    }

    /**
     * get_post_details_paid: post_id -> data{user_id, text, image, teacher_answer (the answer), ocr_text,
     * bookmark_status, topic/subject/class ids, comments[], question_stats, attempts, answers}.
     */
    private Reply postDetails(Req r) {
        JsonObject[] found = question(store, r.get("post_id"));
        if (found == null) return Reply.status(404, "Question not found");
        JsonObject chapter = found[0], q = found[1];
        JsonObject row = store.topicRow(chapter);
        String postId = Store.str(q, "id");
        boolean marked = bookmarked(r.user).stream().anyMatch(b -> Store.str(b, "post_id").equals(postId));
        JsonObject o = obj("user_id", "1", "post_id", postId, "is_paid_question", "0", "text", text(q),
                "image", url(r, "/static/q_" + postId + ".png"), "teacher_answer", Store.str(q, "answer"),
                "userimage", "", "name", "Teacher", "attempts", "0", "answers", "0",
                "image_size", "", "ocr_text", text(q), "bookmark_status", marked ? "1" : "0",
                "topic_id", Store.str(row, "id"), "subject_id", Store.str(row, "subject_id"), "class_id", Store.str(row, "class_id"));
        o.add("comments", new JsonArray());
        o.add("question_stats", obj("avg_time_per_student", "60",
                "student_correct_percent", "0"));
        return both(o);
    }

    /**
     * get_text_concept_practice_question: post_id -> data{<chapter>: {concepts_info{full_form, concept_name}, concepts[]}}: the
     * question's chapter, with its short notes (data.json has none).
     */
    private Reply concepts(Req r) {
        JsonObject data = new JsonObject();
        JsonObject[] found = question(store, r.get("post_id"));
        if (found != null) {
            String name = Store.str(found[0], "name");
            JsonObject concept = new JsonObject();
            concept.add("concepts_info", obj("full_form", name, "concept_name", name));
            concept.add("concepts", new JsonArray());
            data.add(name, concept);
        }
        JsonObject o = flags(true, "Concepts");
        o.add("data", data);
        return Reply.ok(o);
    }

    /** add_bookmark: post_id, bookmark_it (1 adds, 0 removes), topic/subject/class ids -> data: the message. */
    private Reply addBookmark(Req r) {
        JsonObject[] found = question(store, r.get("post_id"));
        if (found == null) return Reply.status(404, "Question not found");
        String topicId = r.get("topic_id").isEmpty() ? Store.str(found[0], "id") : r.get("topic_id");
        store.record(r.user, "bookmark", obj("post_id", r.get("post_id"), "bookmark_it", r.get("bookmark_it"),
                "topic_id", topicId, "subject_id", r.get("subject_id"), "class_id", r.get("class_id"),
                "search_date", LocalDate.now().toString()));
        String message = r.get("bookmark_it").equals("1") ? "Question bookmarked" : "Bookmark removed";
        JsonObject o = flags(true, message);
        o.addProperty("data", message);
        return Reply.ok(o);
    }

    /** report_by_user: post_id, comment (the reasons chosen) -> data{message}; a report without a reason is refused. */
    private Reply report(Req r) {
        if (r.get("comment").isEmpty()) return both(flags(false, "Choose a reason for the report"));
        store.record(r.user, "report", obj("post_id", r.get("post_id"), "comment", r.get("comment")));
        return both(flags(true, "Thanks, your report has been sent"));
    }

    /** add_new_click: event -> message. */
    private Reply click(Req r) {
        store.record(r.user, "click", obj("event", r.get("event")));
        return both(flags(true, "Click recorded"));
    }

    private static Set<String> ids(String commaList) {
        return Arrays.stream(commaList.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    /** get_bookmarked_topics: subject_id (comma list) -> data[]{topic_id, name} of the topics with bookmarks. */
    private Reply bookmarkedTopics(Req r) {
        Set<String> subjects = ids(r.get("subject_id"));
        Map<String, JsonObject> topics = new LinkedHashMap<>();
        for (JsonObject b : bookmarked(r.user)) {
            JsonObject chapter = store.chapter(Store.str(b, "topic_id"));
            if (chapter == null || !subjects.contains(Store.str(chapter, "subject_id"))) continue;
            topics.putIfAbsent(Store.str(chapter, "id"), obj("topic_id", Store.str(chapter, "id"), "name", Store.str(chapter, "name")));
        }
        JsonArray a = new JsonArray();
        topics.values().forEach(a::add);
        return list(a, "Bookmarked topics");
    }

    /** get_user_bookmark_folders: topic_id -> data[]{folder (the day, as 15 Dec 2026), search_date}, newest first. */
    private Reply bookmarkFolders(Req r) {
        List<String> days = new ArrayList<>();
        for (JsonObject b : bookmarked(r.user))
            if (Store.str(b, "topic_id").equals(r.get("topic_id")) && !days.contains(Store.str(b, "search_date"))) days.add(Store.str(b, "search_date"));
        days.sort((a, b) -> b.compareTo(a));
        JsonArray a = new JsonArray();
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH);
        for (String day : days) a.add(obj("folder", LocalDate.parse(day).format(shown), "search_date", day));
        return list(a, "Bookmark folders");
    }

    /** get_new_user_bookmarks: topic_id, search_date, offset, no_of_records_per_page -> data[]{id, image}. */
    private Reply bookmarks(Req r) {
        List<JsonObject> found = bookmarked(r.user).stream().filter(b -> Store.str(b, "topic_id").equals(r.get("topic_id"))
                && Store.str(b, "search_date").equals(r.get("search_date"))).collect(Collectors.toList());
        int offset = r.get("offset").isEmpty() ? 0 : Integer.parseInt(r.get("offset"));
        int size = r.get("no_of_records_per_page").isEmpty() ? 10 : Integer.parseInt(r.get("no_of_records_per_page"));
        JsonArray a = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + size); i++) {
            String postId = Store.str(found.get(i), "post_id");
            a.add(obj("id", postId, "image", url(r, "/static/q_" + postId + ".png")));
        }
        return list(a, "Bookmarks");
    }

    /** The words of a text that can match: letters and digits, four or more, lower case. */
    static Set<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")).filter(w -> w.length() >= 4).collect(Collectors.toSet());
    }

    /** Questions sharing words with [text], most words shared first (at most [max]). */
    List<JsonObject[]> similar(String text, int max) {
        Set<String> asked = words(text);
        List<Object[]> scored = new ArrayList<>();
        for (JsonObject c : store.chapters())
            for (JsonElement e : c.getAsJsonArray("questions")) {
                Set<String> w = words(Store.str(e, "text"));
                w.retainAll(asked);
                if (!w.isEmpty()) scored.add(new Object[] {w.size(), new JsonObject[] {c, e.getAsJsonObject()}});
            }
        scored.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
        List<JsonObject[]> out = new ArrayList<>();
        for (int i = 0; i < Math.min(max, scored.size()); i++) out.add((JsonObject[]) scored.get(i)[1]);
        return out;
    }

    /** The text that Debian's tesseract (tesseract-ocr, English) reads in [picture]. */
    static String ocr(byte[] picture) {
        try {
            Path file = Files.createTempFile("ask-web", ".jpg");
            try {
                Files.write(file, picture);
                Process p = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "eng")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                p.waitFor();
                return text;
            } finally {
                Files.delete(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The outside question search (ask-web): question_image (a photo, Base64) read by OCR, else question_text ->
     * data{matched_questions[]{_id, url_text, question_thumbnail, _source{subject, ocr_text}}}.
     */
    private Reply askWeb(Req r) {
        JsonArray found = new JsonArray();
        String text = r.get("question_image").isEmpty() ? r.get("question_text")
                : ocr(Base64.getMimeDecoder().decode(r.get("question_image")));
        for (JsonObject[] m : similar(text, 5)) {
            String id = Store.str(m[1], "id");
            JsonObject subject = store.subject(Store.str(m[0], "subject_id"));
            JsonObject source = obj("subject", Store.str(subject, "subject_name"), "ocr_text", Store.str(m[1], "text"));
            JsonObject row = obj("_id", id, "url_text", Store.str(m[1], "text").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"),
                    "question_thumbnail", url(r, "/static/q_" + id + ".png"));
            row.add("_source", source);
            found.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("matched_questions", found);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return Reply.ok(o);
    }

    /**
     * get_matches: text (a photo's text), type -> data[]{id (post), image, source} of the questions like it, five a page:
     * the first page for "Teacher" (the first request), the next for "Student" (the app's "load more").
     */
    private Reply matches(Req r) {
        JsonArray a = new JsonArray();
        List<JsonObject[]> found = similar(r.get("text"), 10);
        int from = Math.min(found.size(), r.get("type").equals("Student") ? 5 : 0);
        for (JsonObject[] m : found.subList(from, Math.min(found.size(), from + 5))) {
            String postId = Store.str(m[1], "id");
            a.add(obj("id", postId, "image", url(r, "/static/q_" + postId + ".png"), "source", Store.str(m[0], "name")));
        }
        return list(a, a.size() + " matches");
    }
}
