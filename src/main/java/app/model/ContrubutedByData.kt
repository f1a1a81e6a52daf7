/*
 * Holds a contributor's image, name and title, filled by Gson from the JSON keys, and passed
 * between Android components as a Parcelable.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ContrubutedByData(
	@SerializedName("image")
	val image: String="",

	@SerializedName("name")
	val name: String="",

	@SerializedName("title")
	val title: String=""
) : Parcelable {
	override fun describeContents(): Int = 0

	/**
	 * Writes image, name and title in that order, and createFromParcel reads them back in the same
	 * order, so the two must change together.
	 */
	override fun writeToParcel(out: Parcel, flags: Int) {
		with(out) {
			writeString(image)
			writeString(name)
			writeString(title)
		}
	}

	companion object {
		@JvmField val CREATOR: Parcelable.Creator<ContrubutedByData> = ContributedByDataCreator()
	}

	class ContributedByDataCreator : Parcelable.Creator<ContrubutedByData> {
		/**
		 * Each !! throws if the parcel yields a null string, which the non-null values written
		 * above never do.
		 */
		override fun createFromParcel(parcel: Parcel): ContrubutedByData =
			ContrubutedByData(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
		override fun newArray(size: Int): Array<ContrubutedByData?> = arrayOfNulls(size)
	}
}
