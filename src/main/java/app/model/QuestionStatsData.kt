package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Contains statistics related to question performance, including average time spent per student
 * and percentage of students who answered correctly.
 */
class QuestionStatsData(
    @SerializedName("avg_time_per_student")
    val avgTimePerStudent: String,
    @SerializedName("student_correct_percent")
    val studentCorrectPercent: String
) : Parcelable {
    /**
     * Returns 0 because the parcel carries only two strings and no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuestionStatsData) return false

        if (avgTimePerStudent != other.avgTimePerStudent) return false
        if (studentCorrectPercent != other.studentCorrectPercent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = avgTimePerStudent.hashCode()
        result = 31 * result + studentCorrectPercent.hashCode()
        return result
    }

    override fun toString(): String {
        return "QuestionStatsData(avgTimePerStudent=$avgTimePerStudent, studentCorrectPercent=$studentCorrectPercent)"
    }

    /**
     * The write order must match createFromParcel: avgTimePerStudent first, then
     * studentCorrectPercent. Swapping one side silently swaps the values. flags is not used.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.avgTimePerStudent)
        out.writeString(this.studentCorrectPercent)
    }

    companion object {
        /**
         * Creator for parceling the QuestionStatsData object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionStatsData> = QuestionStatsDataCreator()
    }


    /**
     * Custom Parcelable Creator for the [QuestionStatsData] class.
     */
    class QuestionStatsDataCreator : Parcelable.Creator<QuestionStatsData> {
        /**
         * Creates a new instance of QuestionStatsData from parcel data.
         */
        override fun createFromParcel(source: Parcel): QuestionStatsData {
            // Both fields are non-null, so a parcel written by writeToParcel never holds null
            // here. A parcel containing null would throw at the !!.
            return QuestionStatsData(
                source.readString()!!,
                source.readString()!!
            )
        }

        /**
         * Creates a new array of QuestionStatsData.
         */
        override fun newArray(size: Int): Array<QuestionStatsData?> = arrayOfNulls(size)
    }
}
