/*
 * Holds one payment history record whose seven string fields Gson fills from snake_case JSON keys.
 * It can be passed between Android components as a Parcelable. writeToParcel writes the fields in
 * declaration order, and Creator.createFromParcel reads them back positionally in that same order.
 * equals and hashCode both use all seven fields, so equal records hash alike.
 */
package payment.history

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class PaymentHistoryItem(
    @field:SerializedName("create_date") var createDate: String = "",
    @field:SerializedName("from_user_id") var fromUserId: String = "",
    @field:SerializedName("id") var id: String = "",
    @field:SerializedName("status") var status: String = "",
    @field:SerializedName("to_user_id") var toUserId: String = "",
    @field:SerializedName("trans_type") var transType: String = "",
    @field:SerializedName("value") var value: String = ""
) : Parcelable {

    @SuppressLint("ParcelCreator")
    class Creator : Parcelable.Creator<PaymentHistoryItem> {
        /**
         * Constructor arguments are positional, so this read order must match the write order in
         * writeToParcel. Each !! throws if a null string comes back from the parcel.
         */
        override fun createFromParcel(parcel: Parcel) =
            PaymentHistoryItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )

        override fun newArray(size: Int): Array<PaymentHistoryItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Compares all seven fields by string value, so two records from separate parses with
     * identical data are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentHistoryItem) return false

        if (createDate != other.createDate) return false
        if (fromUserId != other.fromUserId) return false
        if (id != other.id) return false
        if (status != other.status) return false
        if (toUserId != other.toUserId) return false
        if (transType != other.transType) return false
        if (value != other.value) return false

        return true
    }

    /**
     * Combines the seven field hashes with the multiplier 31, over the same fields as equals.
     */
    override fun hashCode(): Int {
        var result = createDate.hashCode()
        result = 31 * result + fromUserId.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + toUserId.hashCode()
        result = 31 * result + transType.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String {
        return "PaymentHistoryDataItem(createDate=$createDate, fromUserId=$fromUserId, id=$id, status=$status, toUserId=$toUserId, transType=$transType, value=$value)"
    }

    /**
     * Field order here defines the parcel layout that createFromParcel relies on; reordering
     * either side swaps values between fields.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.createDate)
        out.writeString(this.fromUserId)
        out.writeString(this.id)
        out.writeString(this.status)
        out.writeString(this.toUserId)
        out.writeString(this.transType)
        out.writeString(this.value)
    }

    companion object {
        @JvmField
        @SuppressLint("ParcelCreator")
        val CREATOR: Parcelable.Creator<PaymentHistoryItem> = Creator()
    }
}
