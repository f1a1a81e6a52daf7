/*
 * Holds one section's scoring settings read from JSON: a difficulty list, negative and positive
 * marks, seconds per question and question count. Equality, hashing and toString are hand-written
 * over all five properties.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * The class declares no constructor parameters, so it has an implicit no-arg constructor, and each
 * property starts at its initializer value: an empty list or zero.
 */
class Section1 {
    @SerializedName("difficulty")
    private var _difficulty: List<Int> = listOf()

    @SerializedName("negative_mark")
    private val _negativeMark: Int = 0

    @SerializedName("positive_mark")
    val positiveMark: Int = 0

    @SerializedName("second_per_question")
    val secondPerQuestion: Int = 0

    @SerializedName("total_question_count")
    val totalQuestionCount: Int = 0

    /**
     * The type check requires Section1, so a Section2 with identical values never equals it. The
     * difficulty lists must match element by element, in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Section1) return false

        if (_difficulty != other._difficulty) return false
        if (_negativeMark != other._negativeMark) return false
        if (positiveMark != other.positiveMark) return false
        if (secondPerQuestion != other.secondPerQuestion) return false
        if (totalQuestionCount != other.totalQuestionCount) return false

        return true
    }

    /**
     * With all default values the result is 923521. The empty list hashes to 1, and each later
     * step takes 31 times the result plus 0, giving 31, 961, 29791 and then 923521.
     */
    override fun hashCode(): Int {
        var result = _difficulty.hashCode()
        result = 31 * result + _negativeMark
        result = 31 * result + positiveMark
        result = 31 * result + secondPerQuestion
        result = 31 * result + totalQuestionCount
        return result
    }

    override fun toString(): String {
        return "Section1(difficulty=$_difficulty, negativeMark=$_negativeMark, positiveMark=$positiveMark, secondPerQuestion=$secondPerQuestion, totalQuestionCount=$totalQuestionCount)"
    }

}
