/*
 * Gson-mapped speed test question, with every JSON value kept as a String. equals, hashCode and
 * toString each cover all twenty fields in the same order, private ones included. Any difference
 * in any field therefore makes two questions unequal, and reading a lateinit field that was never
 * set throws UninitializedPropertyAccessException.
 */
package app.model

import com.google.gson.annotations.SerializedName as JsonKey

class SpeedTestQuestion {

    @JsonKey(
        "answer_type"
    )
    /**
     * Private like imageSize, ocrText, taggedConcepts, teacherId, teacherName and text: only this
     * class's equals, hashCode and toString read it.
     */
    private lateinit var answerType: String

    @JsonKey(
        "concept_involved"
    )
    lateinit var conceptInvolved: String

    @JsonKey(
        "conceptname"
    )
    /**
     * Maps the key conceptname, with no underscore, unlike concept_involved above; the JsonKey
     * value must match the JSON key exactly, case included.
     */
    lateinit var conceptName: String

    @JsonKey(
        "correct_answer"
    )
    /**
     * Public lateinit, so callers may read or set it; it stays unset when the correct_answer key
     * is missing, and any read then throws.
     */
    lateinit var correctAnswer: String

    @JsonKey(
        "difficultyname"
    )
    lateinit var difficultyName: String

    @JsonKey(
        "image"
    )
    lateinit var image: String

    @JsonKey(
        "image_size"
    )
    private lateinit var imageSize: String

    @JsonKey(
        "ocr_text"
    )
    private lateinit var ocrText: String

    @JsonKey(
        "post_id"
    )
    lateinit var postId: String

    @JsonKey(
        "question_difficulty"
    )
    lateinit var questionDifficulty: String

    @JsonKey(
        "question_type"
    )
    lateinit var questionType: String

    @JsonKey(
        "subject_name"
    )
    lateinit var subjectName: String

    @JsonKey(
        "tagged_concepts"
    )
    private lateinit var taggedConcepts: String

    @JsonKey(
        "teacher_id"
    )
    private lateinit var teacherId: String

    @JsonKey(
        "teacher_name"
    )
    private lateinit var teacherName: String

    @JsonKey(
        "test_id"
    )
    lateinit var testId: String

    @JsonKey(
        "text"
    )
    private lateinit var text: String

    @JsonKey(
        "topic_id"
    )
    lateinit var topicId: String

    @JsonKey(
        "typename"
    )
    lateinit var typeName: String

    @JsonKey(
        "user_answer"
    )
    lateinit var userAnswer: String

    /**
     * Returns at the first mismatch, so field order affects only speed; the is check admits only
     * this final class.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }

        if (o !is SpeedTestQuestion) {
            return false
        }
        val that = o

        // Private fields such as answerType are readable on that because Kotlin applies private
        // access per class, not per instance.
        if (answerType != that.answerType) {
            return false
        }
        if (conceptInvolved != that.conceptInvolved) {
            return false
        }
        if (conceptName != that.conceptName) {
            return false
        }
        if (correctAnswer != that.correctAnswer) {
            return false
        }
        if (difficultyName != that.difficultyName) {
            return false
        }
        if (image != that.image) {
            return false
        }
        if (imageSize != that.imageSize) {
            return false
        }
        if (ocrText != that.ocrText) {
            return false
        }
        if (postId != that.postId) {
            return false
        }
        if (questionDifficulty != that.questionDifficulty) {
            return false
        }
        if (questionType != that.questionType) {
            return false
        }
        if (subjectName != that.subjectName) {
            return false
        }
        if (taggedConcepts != that.taggedConcepts) {
            return false
        }
        if (teacherId != that.teacherId) {
            return false
        }
        if (teacherName != that.teacherName) {
            return false
        }
        if (testId != that.testId) {
            return false
        }
        if (text != that.text) {
            return false
        }
        if (topicId != that.topicId) {
            return false
        }
        if (typeName != that.typeName) {
            return false
        }
        // Last of the twenty comparisons; reaching it means the other nineteen matched.
        return userAnswer == that.userAnswer
    }

    /**
     * Polynomial fold in the field order of equals: each step is 31 times the running value plus
     * the next hash, wrapping on Int overflow. With an answerType hash of 3 and a conceptInvolved
     * hash of 4, the result is 31*3+4 = 97 before conceptName is added.
     */
    override fun hashCode(): Int {
        var result = answerType.hashCode()
        result = 31 * result + conceptInvolved.hashCode()
        result = 31 * result + conceptName.hashCode()
        result = 31 * result + correctAnswer.hashCode()
        result = 31 * result + difficultyName.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + imageSize.hashCode()
        result = 31 * result + ocrText.hashCode()
        result = 31 * result + postId.hashCode()
        result = 31 * result + questionDifficulty.hashCode()
        result = 31 * result + questionType.hashCode()
        result = 31 * result + subjectName.hashCode()
        result = 31 * result + taggedConcepts.hashCode()
        result = 31 * result + teacherId.hashCode()
        result = 31 * result + teacherName.hashCode()
        result = 31 * result + testId.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + topicId.hashCode()
        result = 31 * result + typeName.hashCode()
        result = 31 * result + userAnswer.hashCode()
        return result
    }

    /**
     * Prints all twenty fields, correctAnswer and userAnswer included, and throws if any lateinit
     * field is unset.
     */
    override fun toString(): String {
        return "SpeedTestQuestion(" +
                "answerType=$answerType, " +
                "conceptInvolved=$conceptInvolved, " +
                "conceptName=$conceptName, " +
                "correctAnswer=$correctAnswer, " +
                "difficultyName=$difficultyName, " +
                "image=$image, " +
                "imageSize=$imageSize, " +
                "ocrText=$ocrText, " +
                "postId=$postId, " +
                "questionDifficulty=$questionDifficulty, " +
                "questionType=$questionType, " +
                "subjectName=$subjectName, " +
                "taggedConcepts=$taggedConcepts, " +
                "teacherId=$teacherId, " +
                "teacherName=$teacherName, " +
                "testId=$testId, " +
                "text=$text, " +
                "topicId=$topicId, " +
                "typeName=$typeName, " +
                "userAnswer=$userAnswer" +
                ")"
    }
}
