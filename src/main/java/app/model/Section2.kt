/*
 * Holds the same five scoring settings as Section1 under the same JSON keys, with its own
 * equality, hashing and toString over the difficulty list, marks, seconds per question and
 * question count.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * The explicit empty parentheses declare a no-arg primary constructor, so every property starts at
 * its initializer: an empty difficulty list and zero for each Int.
 */
class Section2() {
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
     * Only another Section2 can be equal, so a Section1 with the same values returns false. The
     * difficulty lists must have the same elements in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Section2) return false

        if (_difficulty != other._difficulty) return false
        if (_negativeMark != other._negativeMark) return false
        if (positiveMark != other.positiveMark) return false
        if (secondPerQuestion != other.secondPerQuestion) return false
        if (totalQuestionCount != other.totalQuestionCount) return false

        return true
    }

    /**
     * This uses the same fold as Section1, so equal values give equal hashes in both classes even
     * though the two classes never compare equal.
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
        return "Section2(difficulty=$_difficulty, negativeMark=$_negativeMark, positiveMark=$positiveMark, secondPerQuestion=$secondPerQuestion, totalQuestionCount=$totalQuestionCount)"
    }

}
