/*
 * Models a response made of categories, each holding PDF file entries. Gson maps it from JSON
 * through the key annotations, and Android components can pass it around as a Parcelable. At each
 * level, writeToParcel writes the fields in a fixed order and the CREATOR reads them back in that
 * same order. Lists are written as a count followed by each element. MaterialResponse and Data
 * hand the work for their elements to the nested types' writeToParcel and CREATOR, so a change to
 * field order in one writer needs the same change in its reader.
 */
package material

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as JsonKey

data class MaterialResponse(
    @JsonKey("data")
    val `data`: ArrayList<Data>,
    @JsonKey("status")
    val status: String,
) : Parcelable {
    data class Data(
        @JsonKey("cat_name")
        val catName: String,
        @JsonKey("category_id")
        val categoryId: String,
        @JsonKey("files")
        val files: ArrayList<File>
    ) : Parcelable {
        data class File(
            @JsonKey("pdf_file")
            val pdfFile: String,
            @JsonKey("pdf_name")
            val pdfName: String,
            @JsonKey("is_free")
            val isFree: Int
        ) : Parcelable {
            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<File> {
                    override fun createFromParcel(parcel: Parcel): File {
                        // Reads pdfFile, pdfName, then isFree, the order writeToParcel uses; the
                        // !! throws if a null string sits in either slot.
                        return File(
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readInt()
                        )
                    }

                    override fun newArray(size: Int): Array<File?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(pdfFile)
                parcel.writeString(pdfName)
                parcel.writeInt(isFree)
            }
        }
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    return Data(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        arrayListOf<File>().apply {
                            // Reads the count that writeToParcel wrote, then decodes that many
                            // File records one after another; a count of zero gives an empty list.
                            val size = parcel.readInt()
                            repeat(size) {
                                add(
                                    File.CREATOR.createFromParcel(parcel)
                                )
                            }
                        }
                    )
                }
                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(catName)
            parcel.writeString(categoryId)
            // The size prefix tells the reader how many File records follow.
            parcel.writeInt(files.size)
            files.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MaterialResponse> {
            override fun createFromParcel(parcel: Parcel): MaterialResponse {
                return MaterialResponse(
                    arrayListOf<Data>().apply {
                        // The Data list comes first in the parcel, so status is read only after
                        // every Data entry has been consumed.
                        val size = parcel.readInt()
                        repeat(size) {
                            add(Data.CREATOR.createFromParcel(parcel))
                        }
                    },
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<MaterialResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(data.size)
        data.forEach {
            it.writeToParcel(parcel, flags)
        }
        // Status is written last to match the read order in CREATOR.
        parcel.writeString(status)
    }
}
