// Stand-in for the app's server: the question rows its tests share (assessments, speed tests,
// full-length and live tests), built from data.json's chapters.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Locale;
import static stubserver.Api.url;

import stubserver.StubServer.Req;

final class Questions {
    private Questions() {}

    /** A question of [chapter] as the app's QuestionDetail / SpeedTestQuestion: every field present, the answer in lower case. */
    static JsonObject detail(Req r, JsonObject chapter, JsonObject q, String testId, String subject,
            String difficulty, String difficultyName) {
        String postId = Store.str(q, "id");
        StringBuilder text = new StringBuilder(Store.str(q, "text"));
        JsonArray options = q.getAsJsonArray("options");
        for (int i = 0; i < options.size(); i++) text.append("\n").append((char) ('A' + i)).append(". ").append(options.get(i).getAsString());
        return Api.obj("post_id", postId, "test_id", testId, "subject_name", subject, "topic_id", Store.str(chapter, "id"),
                "concept_involved", Store.str(chapter, "name"), "conceptname", Store.str(chapter, "name"),
                "correct_answer", Store.str(q, "answer").toLowerCase(Locale.ROOT), "answer_type", "abcd",
                "image", url(r, "/static/q_" + postId + ".png"), "question_type", "1", "typename", "MCQ",
                "question_difficulty", difficulty, "difficultyname", difficultyName, "image_size", "", "ocr_text", "",
                "tagged_concepts", Store.str(chapter, "name"), "teacher_id", "", "teacher_name", "",
                "text", text.toString(), "user_answer", "");
    }

    /** A question row as the solution screens read it: the answer given, its image and a step naming the right option. */
    static void withSolution(Req r, JsonObject row, String given) {
        row.addProperty("user_answer", given);
        row.addProperty("question_image", Store.str(row, "image"));
        JsonArray steps = new JsonArray();
        steps.add(Api.obj("image", url(r, "/static/s_" + Store.str(row, "post_id") + ".png"),
                "text", "Answer: " + Store.str(row, "correct_answer").toUpperCase(Locale.ROOT)));
        row.add("solution", steps);
    }
}
