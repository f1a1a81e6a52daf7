/*
 * Holds a subscription record that Gson fills from JSON and that Android can pass between
 * components as a Parcel. Each nested type writes its fields in writeToParcel and rebuilds itself
 * in its CREATOR, reading the same fields back in the same order. The outer type embeds nested
 * objects inline by calling their writeToParcel and createFromParcel directly, so no class names
 * or null markers are stored. Lists are written as a count followed by each element. Any change to
 * a field's order, type or presence has to be made in both the writer and the matching reader, or
 * every later read shifts.
 */
package app.performance

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as JsonKey

data class Subscription(
    @field:JsonKey("add_ons_list") val addOnsList: List<AddOns>,
    @field:JsonKey("email") val email: String,
    @field:JsonKey("final_timer") val finalTimer: Long,
    @field:JsonKey("get_plan_list") val getPlanList: List<Plan>,
    @field:JsonKey("id") val id: String,
    @field:JsonKey("name") val name: String,
    @field:JsonKey("order_id") val orderId: String,
    @field:JsonKey("payment_details") val paymentDetails: PaymentDetails,
    @field:JsonKey("payment_id") val paymentId: String,
    @field:JsonKey("plan_id") val planId: String,
    @field:JsonKey("selected_plan") val selectedPlan: Plan,
    @field:JsonKey("status") val status: String,
    @field:JsonKey("transaction_id") val transactionId: String,
    @field:JsonKey("user_id") val userId: String,
    @field:JsonKey("user_record") val userRecord: UserRecord,
    @field:JsonKey("validity") val validity: String
) : Parcelable {
    /**
     * One add-on entry; in a parcel it is the feature list followed by the price and title
     * strings.
     */
    data class AddOns(
        @field:JsonKey("features") val features: List<String>,
        @field:JsonKey("price_per_day") val pricePerDay: String,
        @field:JsonKey("title") val title: String
    ) : Parcelable {
        /**
         * Returning zero means no file descriptors are carried in the parcel; every
         * describeContents here returns the same value.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * writeStringList pairs with createStringArrayList in the creator, so the features must
         * stay first on both sides.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeStringList(features)
            parcel.writeString(pricePerDay)
            parcel.writeString(title)
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Android looks
         * up when unparceling; Subscription also calls it directly for inline reads.
         */
        companion object CREATOR : Parcelable.Creator<AddOns> {
            override fun createFromParcel(parcel: Parcel): AddOns {
                // The !! calls require a non-null list and non-null strings in the parcel; a null
                // read throws NullPointerException and aborts the whole Subscription read.
                return AddOns(parcel.createStringArrayList()!!, parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<AddOns?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * defaultSelection is the only var among these properties, so it can change after parsing, and
     * as a data class property it also takes part in equals and hashCode.
     */
    data class Plan(
        @field:JsonKey("cart_value") val cartValue: CartValue,
        @field:JsonKey("default_discount") val defaultDiscount: String,
        @field:JsonKey("default_selection") var defaultSelection: String,
        @field:JsonKey("discount") val discount: String,
        @field:JsonKey("id") val id: String,
        @field:JsonKey("plan_name") val planName: String,
        @field:JsonKey("plan_validity") val planValidity: String,
        @field:JsonKey("plan_wise_default_discount") val planWiseDefaultDiscount: String,
        @field:JsonKey("plan_wise_default_discount_status") val planWiseDefaultDiscountStatus: String,
        @field:JsonKey("start_date") val startDate: String,
        @field:JsonKey("valid_minutes_new") val validMinutesNew: String,
        @field:JsonKey("extra_days") val extraFreeDays: String?
    ) : Parcelable {

        /**
         * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson uses,
         * leaving absent keys at "" or "0" or 0 rather than null.
         */
        data class CartValue(
            @field:JsonKey("cart_value") val cartValue: String = "",
            @field:JsonKey("discount_value") val discountValue: String = "0",
            @field:JsonKey("base_value") val baseValue: String = "0",
            @field:JsonKey("coins_applied") val coinsApplied: Int = 0,
            @field:JsonKey("payable_amount") val payableAmount: String = "",
            @field:JsonKey("tax") val tax: String = ""
        ) : Parcelable {
            override fun describeContents(): Int {
                return 0
            }

            /**
             * coinsApplied is an Int here and is written with writeInt, while PaymentDetails keeps
             * the same key as a String; each reader has to match the types position by position.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(cartValue)
                parcel.writeString(discountValue)
                parcel.writeString(baseValue)
                parcel.writeInt(coinsApplied)
                parcel.writeString(payableAmount)
                parcel.writeString(tax)
            }

            companion object CREATOR : Parcelable.Creator<CartValue> {
                /**
                 * Arguments are read positionally in constructor order, which is also the write
                 * order above.
                 */
                override fun createFromParcel(parcel: Parcel): CartValue {
                    return CartValue(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<CartValue?> {
                    return arrayOfNulls(size)
                }
            }

        }

        /**
         * The CartValue is read first because writeToParcel writes it first, and its creator is
         * called directly because it was written inline.
         */
        companion object CREATOR : Parcelable.Creator<Plan> {
            /**
             * extraFreeDays is the only Plan field read without !!, so a null written by
             * writeString comes back as null.
             */
            override fun createFromParcel(parcel: Parcel): Plan {
                return Plan(
                    CartValue.createFromParcel(parcel),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Plan?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Prints every property under the label GetPlan.
         */
        override fun toString(): String {
            return "GetPlan(cartValue=$cartValue, defaultDiscount=$defaultDiscount, " +
                "defaultSelection=$defaultSelection, discount=$discount, id=$id, planName=$planName, " +
                "planValidity=$planValidity, planWiseDefaultDiscount=$planWiseDefaultDiscount, " +
                "planWiseDefaultDiscountStatus=$planWiseDefaultDiscountStatus, startDate=$startDate, " +
                "validMinutesNew=$validMinutesNew, extraFreeDays=$extraFreeDays)"
        }

        /**
         * The order is the inline cart value, then ten strings, then the nullable extraFreeDays
         * last, matching the eleven reads in the creator.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            cartValue.writeToParcel(parcel, flags)
            parcel.writeString(defaultDiscount)
            parcel.writeString(defaultSelection)
            parcel.writeString(discount)
            parcel.writeString(id)
            parcel.writeString(planName)
            parcel.writeString(planValidity)
            parcel.writeString(planWiseDefaultDiscount)
            parcel.writeString(planWiseDefaultDiscountStatus)
            parcel.writeString(startDate)
            parcel.writeString(validMinutesNew)
            parcel.writeString(extraFreeDays)
        }

    }

    /**
     * Amounts are kept as strings; because all four parameters have defaults, Gson leaves absent
     * keys as "" here as well.
     */
    data class PaymentDetails(
        @field:JsonKey("cart_value") val cartValue: String = "",
        @field:JsonKey("coins_applied") val coinsApplied: String = "",
        @field:JsonKey("payable_amount") val payableAmount: String = "",
        @field:JsonKey("tax") val tax: String = ""
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cartValue)
            parcel.writeString(coinsApplied)
            parcel.writeString(payableAmount)
            parcel.writeString(tax)
        }

        companion object CREATOR : Parcelable.Creator<PaymentDetails> {
            override fun createFromParcel(parcel: Parcel): PaymentDetails {
                return PaymentDetails(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<PaymentDetails?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class UserRecord(
        @field:JsonKey("email") val email: String,
        @field:JsonKey("email_verified") val emailVerified: String,
        @field:JsonKey("name") val name: String,
        @field:JsonKey("user_id") val userId: String
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes four strings in declaration order, and the creator reads them back in that order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(email)
            parcel.writeString(emailVerified)
            parcel.writeString(name)
            parcel.writeString(userId)
        }

        companion object CREATOR : Parcelable.Creator<UserRecord> {
            override fun createFromParcel(parcel: Parcel): UserRecord {
                return UserRecord(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<UserRecord?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Prints every property under the label Data; nested values use their own toString, so plans
     * appear with the GetPlan label.
     */
    override fun toString(): String {
        return "Data(addOnsList=$addOnsList, email=$email, finalTimer=$finalTimer, getPlanList=$getPlanList, " +
            "id=$id, name=$name, orderId=$orderId, paymentDetails=$paymentDetails, paymentId=$paymentId, " +
            "planId=$planId, selectedPlan=$selectedPlan, status=$status, transactionId=$transactionId, " +
            "userId=$userId, userRecord=$userRecord, validity=$validity)"
    }

    /**
     * The order is the add-on count and add-ons, email, finalTimer as a long, the plan count and
     * plans, three strings, payment details, two strings, the selected plan, three strings, the
     * user record, and validity.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size comes first so the reader knows how many elements to rebuild; with two add-ons
        // the parcel holds 2, then the first add-on's fields, then the second's.
        parcel.writeInt(addOnsList.size)
        addOnsList.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(email)
        parcel.writeLong(finalTimer)
        parcel.writeInt(getPlanList.size)
        getPlanList.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(orderId)
        paymentDetails.writeToParcel(parcel, flags)
        parcel.writeString(paymentId)
        parcel.writeString(planId)
        // The parcel holds no references, so after reading, selectedPlan is a separate instance
        // from any plan in getPlanList, and changing defaultSelection on one does not affect the
        // other.
        selectedPlan.writeToParcel(parcel, flags)
        parcel.writeString(status)
        parcel.writeString(transactionId)
        parcel.writeString(userId)
        // userRecord comes after the three id strings and before validity, which is the final
        // value in the parcel.
        userRecord.writeToParcel(parcel, flags)
        parcel.writeString(validity)
    }

    companion object CREATOR : Parcelable.Creator<Subscription> {
        /**
         * Values are read into locals in exactly the write order, and only then passed to the
         * constructor.
         */
        override fun createFromParcel(parcel: Parcel): Subscription {
            val addOns = mutableListOf<AddOns>()
            // repeat runs as many times as the count read here; a count of 0 gives an empty list,
            // and the count has to be read before the first add-on.
            repeat(parcel.readInt()) {
                addOns.add(AddOns.createFromParcel(parcel))
            }
            val email = parcel.readString()!!
            val finalTimer = parcel.readLong()
            val plans = mutableListOf<Plan>()
            // The plan count is read only after email and finalTimer, which mirrors where
            // writeToParcel puts it.
            repeat(parcel.readInt()) {
                plans.add(Plan.createFromParcel(parcel))
            }
            val id = parcel.readString()!!
            val name = parcel.readString()!!
            val orderId = parcel.readString()!!
            // Nested objects are rebuilt through their own creators at the same position where
            // they were written.
            val paymentDetails = PaymentDetails.createFromParcel(parcel)
            val paymentId = parcel.readString()!!
            val planId = parcel.readString()!!
            val selectedPlan = Plan.createFromParcel(parcel)
            val status = parcel.readString()!!
            val transactionId = parcel.readString()!!
            val userId = parcel.readString()!!
            val userRecord = UserRecord.createFromParcel(parcel)
            val validity = parcel.readString()!!
            return Subscription(
                addOns,
                email,
                finalTimer,
                plans,
                id,
                name,
                orderId,
                paymentDetails,
                paymentId,
                planId,
                selectedPlan,
                status,
                transactionId,
                userId,
                userRecord,
                validity
            )
        }

        /**
         * Android calls this when it needs a typed array of this Parcelable; the slots start as
         * null.
         */
        override fun newArray(size: Int): Array<Subscription?> {
            return arrayOfNulls(size)
        }
    }
}
