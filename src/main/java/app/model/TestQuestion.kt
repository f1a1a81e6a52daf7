/*
 * Represents one question inside a test, mapped from JSON keys by Gson. It holds the question's
 * answer, solution, concept, difficulty, type, image path, test name and the user's answer.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Unlike its siblings, the property test_id keeps the snake_case spelling, so callers must use it
 * exactly as written. As a plain class with empty-string defaults, it reads missing keys as empty
 * and compares instances by reference.
 */
class TestQuestion (
    @SerializedName(("answer"))
    var answer: String = "",

    @SerializedName("concept_involved")
    var conceptInvolved: String = "",

    @SerializedName(("conceptname"))
    var conceptName: String = "",

    @SerializedName(("concept_id"))
    var conceptId: String = "",

    @SerializedName(("date"))
    var date: String = "",

    @SerializedName(("difficulty"))
    var difficulty: String = "",

    @SerializedName(("difficultyname"))
    var difficultyName: String = "",

    @SerializedName(("id"))
    var id: String = "",

    @SerializedName(("image"))
    var image: String = "",

    @SerializedName(("path"))
    var path: String = "",

    @SerializedName(("solution"))
    var solution: String = "",

    @SerializedName(("test_id"))
    var test_id: String = "",

    @SerializedName(("type"))
    var type: String = "",

    @SerializedName(("typename"))
    var typeName: String = "",

    @SerializedName(("user_answer"))
    var userAnswer: String = "",

    @SerializedName(("test_name"))
    var testName: String = ""
)
