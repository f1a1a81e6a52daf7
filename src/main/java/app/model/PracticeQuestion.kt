/*
 * Holds one practice question mapped from JSON keys through SerializedName, together with the
 * user's response, bookmark and position state, and nested contributor, statistics, AI text,
 * marked answer and rank objects. Equality, hashing and toString are written by hand over all 28
 * constructor properties, so two instances are equal only when every property matches. The private
 * underscore properties have no accessor, yet they still take part in all three methods.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter except solutions has a default, so Kotlin callers must always pass solutions.
 * postId is the only String whose type is non-null, and it defaults to "0".
 */
class PracticeQuestion(
    @SerializedName("milestone_id")
    private val _milestoneId: String? = "",
    @SerializedName("journey_id")
    private val _journeyId: String? = "",
    @SerializedName("user_id")
    val userId: String? = "",
    @SerializedName("practice_question_id")
    val practiceQuestionId: String? = "",
    @SerializedName("post_id")
    val postId: String = "0",
    @SerializedName("status")
    private val _status: String? = "",
    @SerializedName("image")
    val image: String? = "",
    @SerializedName("text")
    private val _text: String? = "",
    @SerializedName("teacher_answer")
    val teacherAnswer: String? = "",
    @SerializedName("user_image")
    private val _userImage: String? = "",
    @SerializedName("user_name")
    private val _userName: String? = "",
    @SerializedName("user_response")
    var userResponse: String? = "",
    @SerializedName("solutions")
    val solutions: List<Solution?>?,
    @SerializedName("rating")
    private val _rating: String? = "",
    @SerializedName("got_the_answer")
    private val _gotTheAnswer: String? = "",
    @SerializedName("bookmark_status")
    var bookmarkStatus: String? = "0",
    @SerializedName("image_size")
    private val _imageSize: String? = "",
    @SerializedName("ocr_text")
    val ocrText: String? = "",
    @SerializedName("question_difficulty")
    val questionDifficulty: String? = "",
    @SerializedName("current_position")
    var currentPosition: Int? = 0,
    @SerializedName("total")
    var total: Int? = 0,
    @SerializedName("skipped")
    private val _skipped: String? = "false",
    @SerializedName("contributed_by")
    val contributedBy: ContrubutedByData? = null,
    @SerializedName("question_stats")
    val questionStats: QuestionStatsData? = null,
    @SerializedName("ai_module_text")
    val aiModuleText: AiModuleText? = null,
    @SerializedName("is_paid_question")
    var isPaidQuestion: String? = "0",
    @SerializedName("user_answer")
    var userAnswer: UserMarkedAnswer? = null,

    @SerializedName("user_rank")
    var userRank: UserRankModel? = null,


    ) {


    // Compares property by property in declaration order and returns false at the first mismatch.
    // The same reference returns true at once, and null or any other type returns false.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PracticeQuestion) return false

        if (_milestoneId != other._milestoneId) return false
        if (_journeyId != other._journeyId) return false
        if (userId != other.userId) return false
        if (practiceQuestionId != other.practiceQuestionId) return false
        if (postId != other.postId) return false
        if (_status != other._status) return false
        if (image != other.image) return false
        if (_text != other._text) return false
        if (teacherAnswer != other.teacherAnswer) return false
        if (_userImage != other._userImage) return false
        if (_userName != other._userName) return false
        if (userResponse != other.userResponse) return false
        // List equality checks each element in order. Solution defines no equals of its own, so at
        // each position both lists must hold the same Solution instance, or both must hold null.
        if (solutions != other.solutions) return false
        if (_rating != other._rating) return false
        if (_gotTheAnswer != other._gotTheAnswer) return false
        if (bookmarkStatus != other.bookmarkStatus) return false
        if (_imageSize != other._imageSize) return false
        if (ocrText != other.ocrText) return false
        if (questionDifficulty != other.questionDifficulty) return false
        // These nullable Ints are compared by value, so null and 0 count as different.
        if (currentPosition != other.currentPosition) return false
        if (total != other.total) return false
        if (_skipped != other._skipped) return false
        if (contributedBy != other.contributedBy) return false
        if (questionStats != other.questionStats) return false
        if (aiModuleText != other.aiModuleText) return false
        if (isPaidQuestion != other.isPaidQuestion) return false
        if (userAnswer != other.userAnswer) return false
        if (userRank != other.userRank) return false

        return true
    }

    // Folds the same 28 properties, in the same order as equals, with the multiply-by-31 scheme,
    // so equal objects get equal hashes. A null property adds 0, and the arithmetic wraps on Int
    // overflow. A property added to equals must be added here too. Mutable properties such as
    // bookmarkStatus and userResponse are included, so an instance must not be changed while it is
    // a HashMap key or a HashSet element.
    override fun hashCode(): Int {
        var result = _milestoneId?.hashCode() ?: 0
        result = 31 * result + (_journeyId?.hashCode() ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (practiceQuestionId?.hashCode() ?: 0)
        // postId is non-null in its type, so it is hashed without a null check.
        result = 31 * result + postId.hashCode()
        result = 31 * result + (_status?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (_text?.hashCode() ?: 0)
        result = 31 * result + (teacherAnswer?.hashCode() ?: 0)
        result = 31 * result + (_userImage?.hashCode() ?: 0)
        result = 31 * result + (_userName?.hashCode() ?: 0)
        result = 31 * result + (userResponse?.hashCode() ?: 0)
        result = 31 * result + (solutions?.hashCode() ?: 0)
        result = 31 * result + (_rating?.hashCode() ?: 0)
        result = 31 * result + (_gotTheAnswer?.hashCode() ?: 0)
        result = 31 * result + (bookmarkStatus?.hashCode() ?: 0)
        result = 31 * result + (_imageSize?.hashCode() ?: 0)
        result = 31 * result + (ocrText?.hashCode() ?: 0)
        result = 31 * result + (questionDifficulty?.hashCode() ?: 0)
        result = 31 * result + (currentPosition?.hashCode() ?: 0)
        result = 31 * result + (total?.hashCode() ?: 0)
        result = 31 * result + (_skipped?.hashCode() ?: 0)
        result = 31 * result + (contributedBy?.hashCode() ?: 0)
        result = 31 * result + (questionStats?.hashCode() ?: 0)
        result = 31 * result + (aiModuleText?.hashCode() ?: 0)
        result = 31 * result + (isPaidQuestion?.hashCode() ?: 0)
        result = 31 * result + (userAnswer?.hashCode() ?: 0)
        result = 31 * result + (userRank?.hashCode() ?: 0)
        return result
    }


    // Some labels differ from the property names. Underscore prefixes are dropped, and the nested
    // objects print as contributerData, questionStatsData, userMarkedAnswer and userRankModel,
    // which matters when searching logs.
    override fun toString(): String {
        return "PracticeQuestion(milestoneId=$_milestoneId, journeyId=$_journeyId, userId=$userId, practiceQuestionId=$practiceQuestionId, postId=$postId, status=$_status, image=$image, text=$_text, teacherAnswer=$teacherAnswer, userImage=$_userImage, userName=$_userName, userResponse=$userResponse, solutions=$solutions, rating=$_rating, gotTheAnswer=$_gotTheAnswer, bookmarkStatus=$bookmarkStatus, imageSize=$_imageSize, ocrText=$ocrText, questionDifficulty=$questionDifficulty, currentPosition=$currentPosition, total=$total, skipped=$_skipped, contributerData=$contributedBy, questionStatsData=$questionStats, aiModuleText=$aiModuleText, isPaidQuestion=$isPaidQuestion, userMarkedAnswer=$userAnswer, userRankModel=$userRank)"
    }
}
