/*
 * Carries a user's marked answer and its status, readable from JSON and passable between Android
 * components as a Parcelable; writeToParcel and CREATOR must keep the same field order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as JsonKey

data class UserMarkedAnswer(
    @JsonKey("status")
    var status: String = "",

    @JsonKey("user_answer")
    var user_answer: String? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(status)
        writeString(user_answer)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserMarkedAnswer> = object : Parcelable.Creator<UserMarkedAnswer> {
            // Reads back in the order written. status is asserted non-null to match its type,
            // while user_answer may come back null.
            override fun createFromParcel(source: Parcel): UserMarkedAnswer = UserMarkedAnswer(
                source.readString()!!,
                source.readString()
            )
            override fun newArray(size: Int): Array<UserMarkedAnswer?> = arrayOfNulls(size)
        }
    }
}
