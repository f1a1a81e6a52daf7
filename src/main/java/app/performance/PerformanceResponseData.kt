/*
 * Holds a performance report that Gson builds from JSON, with each @SerializedName key mapped onto
 * a field, and lets that report travel through Android Parcels. PerformanceResponseData wraps one
 * Data block and a status string. Data nests subject, overall, syllabus, percentile-graph and week
 * records. Each type writes its fields in a fixed order in writeToParcel, and its Creator reads
 * them back in that same order. Nested records are written inline with no type marker and read
 * back through their own CREATOR. Lists go out as a size followed by the items, so the reader
 * knows how many records to pull.
 */
package app.performance

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The top-level response is the parsed payload plus a status string, both declared non-null; in
 * the parcel the Data block comes first and the status follows directly.
 */
data class PerformanceResponseData(
	@field:SerializedName("data") val data: Data,
	@field:SerializedName("status") val status: String
) : Parcelable {
    override fun describeContents() = 0
    /**
     * Data is written first with no length or marker, so the creator must read it through
     * Data.CREATOR before the status string. Swapping the order on one side only would make the
     * status read land inside the Data fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        data.writeToParcel(this, flags)
        writeString(status)
    }

    companion object {
		@JvmField val CREATOR: Parcelable.Creator<PerformanceResponseData> = PerformanceResponseDataCreator()
    }

	class PerformanceResponseDataCreator : Parcelable.Creator<PerformanceResponseData> {
        /**
         * Mirrors writeToParcel, reading Data first and then the status. The cast to String throws
         * if the parcel holds a null string at that position, so status must be non-null when
         * written.
         */
        override fun createFromParcel(source: Parcel): PerformanceResponseData = PerformanceResponseData(
            Data.CREATOR.createFromParcel(source),
            source.readString() as String
        )
        /**
         * The framework uses this to build typed arrays, and every slot starts as null.
         */
        override fun newArray(size: Int): Array<PerformanceResponseData?> = arrayOfNulls(size)
    }
    /**
     * Main payload. Only userPercentileGraphData is declared nullable, and the other fields are
     * declared non-null. activityScore is an Int, while attendanceCount and currentStreak are kept
     * as strings.
     */
    data class Data(
        @field:SerializedName("activity_score") val activityScore: Int,
        @field:SerializedName("attendanceCount") val attendanceCount: String,
        @field:SerializedName("by_subject_data") val bySubjectData: List<BySubjectData>,
        @field:SerializedName("user_percentile_graph_data") val userPercentileGraphData: List<UserPercentileGraphData>?,
        @field:SerializedName("currentStreak") val currentStreak: String,
        @field:SerializedName("overall_data") val overallData: OverallData,
        @field:SerializedName("syllabus_data") val syllabusData: SyllabusData,
        @field:SerializedName("weekData") val weekData: List<WeekData>
    ) : Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            // The write order here is the contract with DataCreator: activityScore,
            // attendanceCount, subject list, optional percentile list, currentStreak, overallData,
            // syllabusData, then the week list.
            writeInt(activityScore)
            writeString(attendanceCount)
            // The size goes before the items so the reader can size its ArrayList and loop exactly
            // that many times. For example, two subjects write 2 and then two six-string records.
            writeInt(bySubjectData.size)
            bySubjectData.forEach { it.writeToParcel(this, flags) }
            // Nullable list: presence flag first, then size and items
            userPercentileGraphData.apply {
                // A null list writes a single 0. A list of three entries writes 1, then 3, then
                // three six-string records.
                if (this == null) writeInt(0) else {
                    writeInt(1)
                    writeInt(this.size)
                    // Inside apply the receiver is the list, so this@with is needed to hand each
                    // item the Parcel rather than the list.
                    forEach { it.writeToParcel(this@with, flags) }
                }
            }
            // currentStreak follows the optional block directly, so the reader must take exactly
            // as many ints for the flag and size as were written.
            writeString(currentStreak)
            overallData.writeToParcel(this, flags)
            syllabusData.writeToParcel(this, flags)
            writeInt(weekData.size)
            weekData.forEach { it.writeToParcel(this, flags) }
        }

        companion object {
			@JvmField val CREATOR: Parcelable.Creator<Data> = DataCreator()
        }

		class DataCreator : Parcelable.Creator<Data> {
            /**
             * Kotlin evaluates constructor arguments left to right, so the argument order in this
             * call is the read order and must match writeToParcel field by field.
             */
            override fun createFromParcel(source: Parcel): Data = Data(
                source.readInt(),
                source.readString() as String,
                source.readInt().let { size ->
                    ArrayList<BySubjectData>(size).apply {
                        repeat(size) { add(BySubjectData.CREATOR.createFromParcel(source)) }
                    }
                },
                source.readInt().takeIf { it != 0 }?.let {
                    source.readInt().let { size ->
                        ArrayList<UserPercentileGraphData>(size).apply {
                            repeat(size) { add(UserPercentileGraphData.CREATOR.createFromParcel(source)) }
                        }
                    }
                },
                source.readString() as String,
                OverallData.CREATOR.createFromParcel(source),
                SyllabusData.CREATOR.createFromParcel(source),
                source.readInt().let { size ->
                    ArrayList<WeekData>(size).apply { repeat(size) { add(WeekData.CREATOR.createFromParcel(source)) } }
                }
            )

            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }

        /**
         * Per-subject statistics, with accuracy, percentile and every count kept as a String
         * exactly as the JSON supplies it.
         */
        data class BySubjectData(
            @field:SerializedName("subject_accuracy") val subjectAccuracy: String,
            @field:SerializedName("subject_name") val subjectName: String,
            @field:SerializedName("subject_percentile") val subjectPercentile: String,
            @field:SerializedName("total_attempted_count") val totalAttemptedCount: String,
            @field:SerializedName("total_correct_count") val totalCorrectCount: String,
            @field:SerializedName("total_wrong_count") val totalWrongCount: String
        ) : Parcelable {
            override fun describeContents() = 0
            /**
             * Six strings are written in declaration order, and BySubjectDataCreator reads them
             * back by position. Renaming a field leaves the layout alone, but reordering one side
             * only swaps values between fields.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(subjectAccuracy)
                writeString(subjectName)
                writeString(subjectPercentile)
                writeString(totalAttemptedCount)
                writeString(totalCorrectCount)
                writeString(totalWrongCount)
            }
            
            companion object {
				@JvmField val CREATOR: Parcelable.Creator<BySubjectData> = BySubjectDataCreator()
            }

			class BySubjectDataCreator : Parcelable.Creator<BySubjectData> {
                /**
                 * Each cast throws on a null string, so all six fields must be non-null when
                 * written.
                 */
                override fun createFromParcel(source: Parcel): BySubjectData = BySubjectData(
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String
                )

                override fun newArray(size: Int): Array<BySubjectData?> = arrayOfNulls(size)
            }
        }

        /**
         * Aggregate statistics across all subjects, including rank, all held as strings. It uses
         * the same six-string positional layout as BySubjectData.
         */
        data class OverallData(
            @field:SerializedName("over_all_accuracy") val overAllAccuracy: String,
            @field:SerializedName("overall_rank") val overallRank: String,
            @field:SerializedName("over_all_percentile") val overAllPercentile: String,
            @field:SerializedName("overall_attempted_count") val overallAttemptedCount: String,
            @field:SerializedName("overall_correct_count") val overallCorrectCount: String,
            @field:SerializedName("overall_wrong_count") val overallWrongCount: String
        ) : Parcelable {
            override fun describeContents() = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(overAllAccuracy)
                writeString(overallRank)
                writeString(overAllPercentile)
                writeString(overallAttemptedCount)
                writeString(overallCorrectCount)
                writeString(overallWrongCount)
            }
            
            companion object {
				@JvmField val CREATOR: Parcelable.Creator<OverallData> = OverallDataCreator()
            }

			class OverallDataCreator : Parcelable.Creator<OverallData> {
                /**
                 * Reads the strings in the write order: accuracy, rank, percentile, attempted,
                 * correct, wrong.
                 */
                override fun createFromParcel(source: Parcel): OverallData = OverallData(
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String
                )

                override fun newArray(size: Int): Array<OverallData?> = arrayOfNulls(size)
            }
        }

        /**
         * One point of the percentile graph: a dateTime string plus physics, chemistry, biology,
         * maths and overall percentiles, all as strings.
         */
        data class UserPercentileGraphData(
            @field:SerializedName("physics_percentile") val physicsPercentile: String,
            @field:SerializedName("chemistry_percentile") val chemistryPercentile: String,
            @field:SerializedName("overall_percentile") val overAllPercentile: String,
            @field:SerializedName("date_time") val dateTime: String,
            @field:SerializedName("biology_percentile") val biologyPercentile: String,
            @field:SerializedName("maths_percentile") val mathsPercentile: String
        ) : Parcelable {
            override fun describeContents() = 0
            /**
             * Properties are qualified with this@UserPercentileGraphData because inside with(dest)
             * the receiver is the Parcel. The order here, physics first and maths last, differs
             * from SyllabusData, but only the matching creator order matters.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(this@UserPercentileGraphData.physicsPercentile)
                writeString(this@UserPercentileGraphData.chemistryPercentile)
                writeString(this@UserPercentileGraphData.overAllPercentile)
                writeString(this@UserPercentileGraphData.dateTime)
                writeString(this@UserPercentileGraphData.biologyPercentile)
                writeString(this@UserPercentileGraphData.mathsPercentile)
            }

            companion object {
				@JvmField val CREATOR: Parcelable.Creator<UserPercentileGraphData> = UserPercentileGraphDataCreator()
            }

			class UserPercentileGraphDataCreator : Parcelable.Creator<UserPercentileGraphData> {
                /**
                 * Reads back in the order written: physics, chemistry, overall, dateTime, biology,
                 * maths.
                 */
                override fun createFromParcel(source: Parcel): UserPercentileGraphData = UserPercentileGraphData(
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String
                )

                override fun newArray(size: Int): Array<UserPercentileGraphData?> = arrayOfNulls(size)
            }
        }

        /**
         * Per-subject syllabus values under the JSON keys "Chemistry", "Physics", "Biology" and
         * "Maths". They are written and read as four strings in chemistry, physics, biology, maths
         * order.
         */
        data class SyllabusData(
            @field:SerializedName("Chemistry") val chemistry: String,
            @field:SerializedName("Physics") val physics: String,
            @field:SerializedName("Biology") val biology: String,
            @field:SerializedName("Maths") val maths: String
        ) : Parcelable {
            override fun describeContents() = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(chemistry)
                writeString(physics)
                writeString(biology)
                writeString(maths)
            }

            companion object {
				@JvmField val CREATOR: Parcelable.Creator<SyllabusData> = SyllabusDataCreator()
            }

			class SyllabusDataCreator : Parcelable.Creator<SyllabusData> {
                override fun createFromParcel(source: Parcel): SyllabusData = SyllabusData(
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String
                )

                override fun newArray(size: Int): Array<SyllabusData?> = arrayOfNulls(size)
            }
        }

        /**
         * One day of the week strip: whether it was completed, plus date, day and month strings.
         */
        data class WeekData(
            @field:SerializedName("completed") val completed: Boolean,
            @field:SerializedName("date") val date: String,
            @field:SerializedName("day") val day: String,
            @field:SerializedName("month") val month: String
        ) : Parcelable {
            override fun describeContents() = 0
            override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                // The boolean is stored as an int, 1 for true and 0 for false, ahead of the three
                // strings.
                writeInt(if (completed) 1 else 0)
                writeString(date)
                writeString(day)
                writeString(month)
            }

            companion object {
				@JvmField val CREATOR: Parcelable.Creator<WeekData> = WeekDataCreator()
            }

			class WeekDataCreator : Parcelable.Creator<WeekData> {
                /**
                 * Any nonzero int decodes as true, so the 1 written for completed round-trips. The
                 * three strings then follow in date, day, month order.
                 */
                override fun createFromParcel(source: Parcel): WeekData = WeekData(
                    source.readInt() != 0,
                    source.readString() as String,
                    source.readString() as String,
                    source.readString() as String
                )

                override fun newArray(size: Int): Array<WeekData?> = arrayOfNulls(size)
            }
        }
    }
}
