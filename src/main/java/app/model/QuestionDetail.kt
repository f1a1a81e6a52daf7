package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Plain class, so equality is by identity. Every field is a mutable String defaulting to "", which
 * gives a no-argument constructor; unset values read as "" rather than null, including id-like
 * fields such as postId and testId.
 */
class QuestionDetail (

    @c_2(("answer_type"))
    var answerType: String = "",
    @c_2(("concept_involved"))
    var conceptInvolved: String = "",

    @c_2(("conceptname"))
    var conceptName: String = "",
    @c_2(("correct_answer"))
    var correctAnswer: String = "",
    @c_2(("difficultyname"))
    var difficultyName: String = "",
    @c_2(("image"))
    var image: String = "",
    @c_2(("image_size"))
    var imageSize: String = "",
    @c_2(("ocr_text"))
    var ocrText: String = "",


    @c_2(("post_id"))
    var postId: String = "",

    @c_2(("question_difficulty"))
    var questionDifficulty: String = "",

    @c_2(("question_type"))
    var questionType: String = "",

    @c_2(("subject_name"))
    var subjectName: String = "",
    @c_2(("tagged_concepts"))
    var taggedConcepts: String = "",
    @c_2(("teacher_id"))
    var teacherId: String = "",
    @c_2(("teacher_name"))
    var teacherName: String = "",
    @c_2(("test_id"))
    var testId: String = "",
    @c_2(("text"))
    var text: String = "",
    @c_2(("typename"))
    var typeName: String = "",

    @c_2(("user_answer"))
    var userAnswer: String = "",

    @c_2("topic_id")
    var topicId: String = ""
)
