/*
 * Gson-mapped module record that can also travel in a Parcel. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them, or values land in the wrong properties.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as JsonKey

data class AiModuleText(

    @JsonKey(
        "accuracy"
    )
    private val accuracy: String,

    @JsonKey(
        "concept_id"
    )
    private val conceptId: String,

    @JsonKey(
        "correct_count"
    )
    private val correctCount: String,

    @JsonKey(
        "is_question_finished"
    )
    private val isQuestionFinished: Boolean,

    @JsonKey(
        "module_id"
    )
    private val moduleId: String,

    @JsonKey("module_name")
    val moduleName: String,

    @JsonKey(
        "skip_count"
    )
    private val skipCount: String,


    @JsonKey(
        "total_count"
    )
    private val totalCount: String,

    @JsonKey(
        "wrong_count"
    )
    private val wrongCount: String

) : Parcelable {

    /**
     * Rebuilds the record from a Parcel in writeToParcel's order. A nonzero Int becomes true, and
     * a null string read fails with NullPointerException at !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accuracy)
        parcel.writeString(conceptId)
        parcel.writeString(correctCount)
        // The Boolean is sent as Int 1 or 0, and the Parcel constructor turns it back by testing
        // for nonzero.
        parcel.writeInt(if (isQuestionFinished) 1 else 0)
        parcel.writeString(moduleId)
        parcel.writeString(moduleName)
        parcel.writeString(skipCount)
        parcel.writeString(totalCount)
        parcel.writeString(wrongCount)
    }

    /**
     * 0 declares that the parcelled contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it as the static field it uses to unparcel this type.
     */
    companion object CREATOR : Parcelable.Creator<AiModuleText> {
        override fun createFromParcel(parcel: Parcel): AiModuleText {
            return AiModuleText(parcel)
        }

        /**
         * Returns an array of size null slots for the platform to fill.
         */
        override fun newArray(size: Int): Array<AiModuleText?> {
            return arrayOfNulls(size)
        }
    }
}
