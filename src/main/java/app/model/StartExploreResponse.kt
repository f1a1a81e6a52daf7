/*
 * Gson-mapped response made of status strings, counts and a list of Resource items. Int fields
 * default to 0 when their keys are absent. The lateinit fields and listData must be set before
 * equals, hashCode or toString run, since all three read all twenty fields.
 */
package app.model

import app.data.Resource
import com.google.gson.annotations.SerializedName as JsonKey

class StartExploreResponse {

    @JsonKey(
        "attempt_status"
    )
    /**
     * Has an initializer, so a missing attempt_status key leaves 0; the same holds for the other
     * Int fields.
     */
    private var attemptStatus = 0

    @JsonKey(
        "concept_id"
    )
    private lateinit var conceptId: String

    @JsonKey(
        "concept_involved"
    )
    private lateinit var conceptInvolved: String

    @JsonKey(
        "concept_status"
    )
    /**
     * Public lateinit, readable by callers; the private fields here are read only by equals,
     * hashCode and toString.
     */
    lateinit var conceptStatus: String

    @JsonKey(
        "easy_practice_question_status"
    )
    lateinit var easyPracticeQuestionStatus: String

    @JsonKey(
        "hard_practice_question_status"
    )
    lateinit var hardPracticeQuestionStatus: String

    @JsonKey(
        "journey_id"
    )
    lateinit var journeyId: String

    @JsonKey(
        "milestone_progress_total"
    )
    private var milestoneProgressTotal = 0

    @JsonKey(
        "module_id"
    )
    private lateinit var moduleId: String

    @JsonKey(
        "module_name"
    )
    lateinit var moduleName: String

    @JsonKey(
        "module_type"
    )
    private lateinit var moduleType: String

    @JsonKey(
        "solved_example_status"
    )
    lateinit var solvedExampleStatus: String

    @JsonKey(
        "status"
    )
    private lateinit var status: String

    @JsonKey(
        "topic_id"
    )
    private lateinit var topicId: String

    @JsonKey(
        "total_easy_practice_question"
    )
    /**
     * Public Int with a 0 default, so a missing total_easy_practice_question key reads as zero
     * rather than throwing.
     */
    var totalEasyPracticeQuestion = 0

    @JsonKey(
        "total_hard_practice_question"
    )
    var totalHardPracticeQuestion = 0

    @JsonKey(
        "total_marks"
    )
    /**
     * Private Int read only inside this class; it still counts toward equality and the hash, like
     * the public totals.
     */
    private var totalMarks = 0

    @JsonKey(
        "total_solved_example"
    )
    private var totalSolvedExample = 0

    @JsonKey(
        "user_id"
    )
    private lateinit var userId: String

    @JsonKey(
        "list_data"
    )
    /**
     * Built from the list_data array and left unset if that key is missing; equals compares it
     * element by element, in order, through Resource's equals.
     */
    lateinit var listData: List<Resource>

    /**
     * Checks the Int and String fields in declaration order and returns at the first mismatch;
     * only this final class passes the is check.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }

        if (o !is StartExploreResponse) {
            return false
        }
        val that = o

        if (attemptStatus != that.attemptStatus) {
            return false
        }
        if (conceptId != that.conceptId) {
            return false
        }
        if (conceptInvolved != that.conceptInvolved) {
            return false
        }
        if (conceptStatus != that.conceptStatus) {
            return false
        }
        if (easyPracticeQuestionStatus != that.easyPracticeQuestionStatus) {
            return false
        }
        if (hardPracticeQuestionStatus != that.hardPracticeQuestionStatus) {
            return false
        }
        if (journeyId != that.journeyId) {
            return false
        }
        if (milestoneProgressTotal != that.milestoneProgressTotal) {
            return false
        }
        if (moduleId != that.moduleId) {
            return false
        }
        if (moduleName != that.moduleName) {
            return false
        }
        if (moduleType != that.moduleType) {
            return false
        }
        if (solvedExampleStatus != that.solvedExampleStatus) {
            return false
        }
        if (status != that.status) {
            return false
        }
        if (topicId != that.topicId) {
            return false
        }
        if (totalEasyPracticeQuestion != that.totalEasyPracticeQuestion) {
            return false
        }
        if (totalHardPracticeQuestion != that.totalHardPracticeQuestion) {
            return false
        }
        if (totalMarks != that.totalMarks) {
            return false
        }
        if (totalSolvedExample != that.totalSolvedExample) {
            return false
        }
        if (userId != that.userId) {
            return false
        }
        // List equality needs the same size and equal elements at each index, so the same
        // Resources in another order make two responses unequal.
        return listData == that.listData
    }

    override fun hashCode(): Int {
        // Int fields enter the fold as their own values, since an Int's hash is itself; the
        // strings and the list add their hashCode.
        var result = attemptStatus
        // For example, attemptStatus 2 and a conceptId hash of 5 give 31*2+5 = 67 before
        // conceptInvolved is added; larger values wrap on Int overflow.
        result = 31 * result + conceptId.hashCode()
        result = 31 * result + conceptInvolved.hashCode()
        result = 31 * result + conceptStatus.hashCode()
        result = 31 * result + easyPracticeQuestionStatus.hashCode()
        result = 31 * result + hardPracticeQuestionStatus.hashCode()
        result = 31 * result + journeyId.hashCode()
        result = 31 * result + milestoneProgressTotal
        result = 31 * result + moduleId.hashCode()
        result = 31 * result + moduleName.hashCode()
        result = 31 * result + moduleType.hashCode()
        result = 31 * result + solvedExampleStatus.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + topicId.hashCode()
        result = 31 * result + totalEasyPracticeQuestion
        result = 31 * result + totalHardPracticeQuestion
        result = 31 * result + totalMarks
        result = 31 * result + totalSolvedExample
        result = 31 * result + userId.hashCode()
        // The list's hash combines its elements' hashes in order, which matches the
        // order-sensitive comparison in equals.
        result = 31 * result + listData.hashCode()
        return result
    }

    /**
     * Lists all twenty fields, each Resource through its own toString, and throws if a lateinit
     * field is unset.
     */
    override fun toString(): String {
        return "StartExploreResponse(" +
                "attemptStatus=$attemptStatus, " +
                "conceptId=$conceptId, " +
                "conceptInvolved=$conceptInvolved, " +
                "conceptStatus=$conceptStatus, " +
                "easyPracticeQuestionStatus=$easyPracticeQuestionStatus, " +
                "hardPracticeQuestionStatus=$hardPracticeQuestionStatus, " +
                "journeyId=$journeyId, " +
                "milestoneProgressTotal=$milestoneProgressTotal, " +
                "moduleId=$moduleId, " +
                "moduleName=$moduleName, " +
                "moduleType=$moduleType, " +
                "solvedExampleStatus=$solvedExampleStatus, " +
                "status=$status, " +
                "topicTd=$topicId, " +
                "totalEasyPracticeQuestion=$totalEasyPracticeQuestion, " +
                "totalHardPracticeQuestion=$totalHardPracticeQuestion, " +
                "totalMarks=$totalMarks, " +
                "totalSolvedExample=$totalSolvedExample, " +
                "userId=$userId, " +
                "listData=$listData" +
                ")"
    }
}
