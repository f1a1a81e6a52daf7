/*
 * Carries the full detail of one question as read from JSON via @SerializedName keys. This covers
 * its answer and question type, difficulty, tagged concepts, teacher, test, subject and topic,
 * along with the correct answer and the user's answer.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * This is a plain class, not a data class, so two instances with identical fields are not equal
 * and toString prints an object reference rather than the values. Every field defaults to an empty
 * string, which also yields a no-argument constructor, so absent keys read as empty rather than
 * null. The keys conceptname, difficultyname and typename map onto conceptName, difficultyName and
 * typeName.
 */
class QuestionDetail (

    @SerializedName(("answer_type"))
    var answerType: String = "",
    @SerializedName(("concept_involved"))
    var conceptInvolved: String = "",

    @SerializedName(("conceptname"))
    var conceptName: String = "",
    @SerializedName(("correct_answer"))
    var correctAnswer: String = "",
    @SerializedName(("difficultyname"))
    var difficultyName: String = "",
    @SerializedName(("image"))
    var image: String = "",
    @SerializedName(("image_size"))
    var imageSize: String = "",
    @SerializedName(("ocr_text"))
    var ocrText: String = "",


    @SerializedName(("post_id"))
    var postId: String = "",

    @SerializedName(("question_difficulty"))
    var questionDifficulty: String = "",

    @SerializedName(("question_type"))
    var questionType: String = "",

    @SerializedName(("subject_name"))
    var subjectName: String = "",
    @SerializedName(("tagged_concepts"))
    var taggedConcepts: String = "",
    @SerializedName(("teacher_id"))
    var teacherId: String = "",
    @SerializedName(("teacher_name"))
    var teacherName: String = "",
    @SerializedName(("test_id"))
    var testId: String = "",
    @SerializedName(("text"))
    var text: String = "",
    @SerializedName(("typename"))
    var typeName: String = "",

    @SerializedName(("user_answer"))
    var userAnswer: String = "",

    @SerializedName("topic_id")
    var topicId: String = ""
)
