/*
 * Holds a user's rank result, with accuracy, massage, percentile and two flags. It is parsed from
 * JSON and passed between Android components as a Parcelable, and its write and read sequences
 * mirror each other field by field.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as JsonKey

data class UserRankModel(
    @JsonKey("accuracy")
    var accuracy: Double,

    @JsonKey("massage")
    var massage: String,

    @JsonKey("percentile")
    var percentile: String,

    @JsonKey("show_top_rank")
    var showTopRank: Boolean,

    @JsonKey("improve_status")
    var improveStatus: Boolean
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeDouble(accuracy)
        writeString(massage)
        writeString(percentile)
        // Each flag is written as an int, 1 for true and 0 for false; createFromParcel maps any
        // non-zero value back to true.
        writeInt((if (showTopRank) 1 else 0))
        writeInt((if (improveStatus) 1 else 0))
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserRankModel> = object : Parcelable.Creator<UserRankModel> {
            // The two strings are asserted non-null because writeToParcel only ever writes the
            // non-null massage and percentile.
            override fun createFromParcel(source: Parcel): UserRankModel = UserRankModel(
                source.readDouble(),
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0,
                source.readInt() != 0
            )
            override fun newArray(size: Int): Array<UserRankModel?> = arrayOfNulls(size)
        }
    }
}
