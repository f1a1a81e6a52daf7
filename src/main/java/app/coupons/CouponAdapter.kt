/*
 * Binds a list of coupon JSON objects to cards showing code, discount, minimum cart value, and
 * either an apply button or a prompt to add more to the cart. The caller sets cartValue and
 * appliedCode, and each bind compares them with the coupon's min_cart_value and code. Tapping
 * apply either forwards the coupon, tagged with its position, to itemClickListener, or writes an
 * error key into the same JSON object and rebinds the row so the error text appears.
 */
package app.coupons

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject
import java.util.Locale

class CouponAdapter(val context: Context, couponList: List<JSONObject>) :
    RecyclerView.Adapter<CouponAdapter.CouponViewHolder>() {

    /**
     * Compared case-insensitively with each upper-cased coupon code to choose the Applied label
     * and colour.
     */
    var appliedCode: String = ""
    var itemClickListener: ValueCallback<JSONObject?>? = null
    /**
     * Checked against min_cart_value on bind and again on click, so a cart value changed after
     * binding still takes effect when the user taps.
     */
    var cartValue: Int = 0
    var currencySymbol = ""
    var savedAmount: Int = 0

    init {
        currencySymbol = context.resources.getString(R.string.rs)
    }

    var coupons: List<JSONObject>? = couponList

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        val couponObj = coupons!![position]
        // getString throws JSONException if coupon_code is absent; upper-casing with Locale.ROOT
        // keeps the shown code the same whatever the device locale.
        val couponCode = (couponObj.getString("coupon_code")).toUpperCase(Locale.ROOT)
        holder.couponCodeView?.text = couponCode

        val discount = couponObj.getString("discount_value")
        holder.discountView?.text = "Get $discount% off"

        holder.couponDescView?.text =
            "Use code $couponCode and avail $discount% discount on subscription"

        val minAmountValue = couponObj.getString("min_cart_value")
        if (couponCode.equals(appliedCode, true)) {
            holder.applyButton?.text = "Applied"
            holder.applyButton?.setTextColor(Color.parseColor("#5AD8A3"))
        } else {
            holder.applyButton?.text = "Apply Coupon"
            holder.applyButton?.setTextColor(Color.parseColor("#198afe"))
        }

        /*
        * Check cart value for applying on coupons
        * */
        if (cartValue >= minAmountValue.toInt()) {
            holder.backImage?.visibility = View.GONE
            holder.applyButton?.visibility = View.VISIBLE
            holder.addAmountView?.visibility = View.GONE
        } else {
            // For example, a minimum of 500 with cartValue 320 gives 180, shown after the currency
            // symbol.
            val remainingAmount = minAmountValue.toInt() - cartValue
            holder.addAmountView?.text = "Add ${currencySymbol}$remainingAmount more to use this coupon"
            holder.addAmountView?.visibility = View.VISIBLE
            holder.backImage?.visibility = View.VISIBLE
            holder.applyButton?.visibility = View.GONE
        }

        holder.applyButton?.setOnClickListener {

            // A card drawn with alpha below 1 ignores taps.
            if (holder.rootCard?.alpha!! < 1.0f) {
                return@setOnClickListener
            }

            // The button label doubles as state, so an already applied coupon is not sent to the
            // listener again.
            if (holder.applyButton?.text == "Applied") {
                return@setOnClickListener
            }

            /*
            * Checking cart value for applying on coupon code
            * */
            if (cartValue >= minAmountValue.toInt()) {

                // Clearing a stale error and storing the adapter position changes the caller's own
                // JSON object, letting the listener tell which row was chosen.
                coupons!![holder.adapterPosition].remove("error")
                coupons!![holder.adapterPosition].put("position", holder.adapterPosition)
                itemClickListener?.accept(coupons!![holder.adapterPosition])
            } else {
                // The error is stored on the coupon object itself and is displayed by the rebind
                // that notifyItemChanged triggers.
                coupons!![holder.adapterPosition].put("error", "Cart value is not sufficient")
                notifyItemChanged(holder.adapterPosition)
            }
        }

        holder.minCartValueView!!.text = "Min cart value: $minAmountValue"

        // The error key stays on the object until a successful tap removes it, so it survives
        // recycling and rebinding.
        if (couponObj.has("error")) {
            holder.cartErrorView!!.visibility = View.VISIBLE
            holder.cartErrorView!!.text = couponObj.getString("error")
        } else {
            holder.cartErrorView!!.visibility = View.GONE
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        return CouponViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.coupon_view_holder,
                parent,
                false
            )
        )
    }


    override fun getItemCount(): Int {
        return coupons?.size ?: 0
    }

    /**
     * Every view lookup is nullable; onBindViewHolder uses ?. on most of them but !! on the root
     * card, the minimum value view and the error view.
     */
    class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var rootCard: CardView? = view.findViewById(R.id.main_root)
        var cartErrorView: TextView? = view.findViewById(R.id.cart_error)
        var minCartValueView: TextView? = view.findViewById(R.id.min_cart_value)
        var couponCodeView: TextView? = view.findViewById(R.id.coupon_code)
        var discountView: TextView? = view.findViewById(R.id.discount)
        var couponDescView: TextView? = view.findViewById(R.id.coupon_des)
        var applyButton: Button? = view.findViewById(R.id.apply)
        var backImage: ImageView? = view.findViewById(R.id.back)
        var addAmountView: TextView? = view.findViewById(R.id.add_amount)
    }
}
