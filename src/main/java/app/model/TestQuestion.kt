package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Plain class with identity equality. Every field defaults to "", which gives a no-argument
 * constructor. The test_id property keeps snake_case unlike its siblings, so callers use that
 * exact name.
 */
class TestQuestion (
    @c_2(("answer"))
    var answer: String = "",

    @c_2("concept_involved")
    var conceptInvolved: String = "",

    @c_2(("conceptname"))
    var conceptName: String = "",

    @c_2(("concept_id"))
    var conceptId: String = "",

    @c_2(("date"))
    var date: String = "",

    @c_2(("difficulty"))
    var difficulty: String = "",

    @c_2(("difficultyname"))
    var difficultyName: String = "",

    @c_2(("id"))
    var id: String = "",

    @c_2(("image"))
    var image: String = "",

    @c_2(("path"))
    var path: String = "",

    @c_2(("solution"))
    var solution: String = "",

    @c_2(("test_id"))
    var test_id: String = "",

    @c_2(("type"))
    var type: String = "",

    @c_2(("typename"))
    var typeName: String = "",

    @c_2(("user_answer"))
    var userAnswer: String = "",

    @c_2(("test_name"))
    var testName: String = ""
)
