/*
 * Gson-mapped speed test entry carrying two in-memory sections that are left out of JSON. equals
 * and hashCode cover the same fourteen values, sections included, so objects that are equal by
 * equals always hash alike. All three overrides read every lateinit field and throw if one was
 * never set.
 */
package app.model

import com.google.gson.annotations.SerializedName as JsonKey

class SpeedTest {

    /**
     * Transient on the backing field, so Gson skips it by default; it stays null after parsing
     * until code assigns it.
     */
    @Transient
    var section1: Section1? = null

    @Transient
    var section2: Section2? = null

    @JsonKey("is_premium")
    lateinit var isPremium: String

    @JsonKey("test_id")
    lateinit var testId: String

    @JsonKey("test_name")
    lateinit var testName: String

    @JsonKey(
        "branch_id"
    )
    lateinit var branchId: String

    @JsonKey(
        "created_date"
    )
    private lateinit var createdDate: String

    @JsonKey(
        "load_status"
    )
    private lateinit var loadStatus: String

    @JsonKey(
        "report"
    )
    /**
     * Has an initializer, so it reads false when the JSON lacks a report key, unlike the lateinit
     * strings.
     */
    var isReport = false

    @JsonKey(
        "status"
    )
    private lateinit var status: String

    @JsonKey(
        "stream"
    )
    private lateinit var stream: String

    @JsonKey(
        "total_question"
    )
    private lateinit var totalQuestion: String

    @JsonKey(
        "branch_name"
    )
    private lateinit var branchName: String

    @JsonKey(
        "subject"
    )
    private lateinit var subject: String

    /**
     * Stops at the first differing field; the is check admits only SpeedTest, since the class is
     * final.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }

        if (o !is SpeedTest) {
            return false
        }
        val that = o

        if (branchId != that.branchId) {
            return false
        }
        if (branchName != that.branchName) {
            return false
        }
        if (createdDate != that.createdDate) {
            return false
        }
        if (isPremium != that.isPremium) {
            return false
        }
        if (loadStatus != that.loadStatus) {
            return false
        }
        if (isReport != that.isReport) {
            return false
        }
        if (status != that.status) {
            return false
        }
        if (stream != that.stream) {
            return false
        }
        if (subject != that.subject) {
            return false
        }
        if (testId != that.testId) {
            return false
        }
        if (testName != that.testName) {
            return false
        }
        // Sections compare through their own equals, and two null sections count as equal.
        if (section1 != that.section1) {
            return false
        }
        if (section2 != that.section2) {
            return false
        }
        return totalQuestion == that.totalQuestion
    }

    override fun hashCode(): Int {
        // Starts from branchId's hash and multiplies by 31 before adding each next value; Int
        // arithmetic wraps on overflow rather than failing.
        var result = branchId.hashCode()
        result = 31 * result + branchName.hashCode()
        result = 31 * result + createdDate.hashCode()
        result = 31 * result + isPremium.hashCode()
        result = 31 * result + loadStatus.hashCode()
        // The Boolean adds 1 when true and 0 when false.
        result = 31 * result + if (isReport) 1 else 0
        result = 31 * result + status.hashCode()
        result = 31 * result + stream.hashCode()
        result = 31 * result + subject.hashCode()
        result = 31 * result + testId.hashCode()
        result = 31 * result + testName.hashCode()
        // A null section adds 0 and a set one adds its own hashCode, so an unset section never
        // throws here.
        result = 31 * result + (if (section1 != null) section1?.hashCode() else 0)!!
        result = 31 * result + (if (section2 != null) section2?.hashCode() else 0)!!
        result = 31 * result + totalQuestion.hashCode()
        return result
    }

    override fun toString(): String {
        return "SpeedTest(" +
                "branchId=$branchId, " +
                "branchName=$branchName, " +
                "createdDate=$createdDate, " +
                "isPremium=$isPremium, " +
                "loadStatus=$loadStatus, " +
                "report=$isReport, " +
                "status=$status, " +
                "stream=$stream, " +
                "subject=$subject, " +
                "testId=$testId, " +
                "testName=$testName, " +
                "section1=$section1, " +
                "section2=$section2, " +
                "totalQuestion=$totalQuestion" +
                ")"
    }
}
