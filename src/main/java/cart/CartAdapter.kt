/*
 * Binds each JSONObject in items to a row and computes its price at bind time; the host supplies
 * the list and both listeners. Rows keep no state of their own.
 */
package cart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

/**
 * The checkout's cart: one row per add-on with its price for the plan's validity. A row's remove
 * icon reports its position, its change link asks for the plans dialog.
 */
class CartAdapter(private val context: Context, private var items: List<JSONObject>) :
    RecyclerView.Adapter<CartAdapter.CartViewHolder>() {
    private var removeListener: ValueCallback<Int>? = null
    private var changePlanListener: ValueCallback<String>? = null
    private val currency = context.resources.getString(R.string.rs)

    fun setOnRemoveListener(listener: ValueCallback<Int>) {
        removeListener = listener
    }

    fun setOnChangePlanListener(listener: ValueCallback<String>) {
        changePlanListener = listener
    }

    /**
     * Only swaps the list, and a null list empties it; the caller must notify the adapter
     * afterwards.
     */
    fun updateList(list: List<JSONObject>?) {
        items = list ?: listOf()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder =
        CartViewHolder(LayoutInflater.from(context).inflate(R.layout.cart_item, parent, false))

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        val item = items[position]
        // A missing or non-numeric plan_validity counts as 0 days, so the price is 0. Thirty days
        // at a discounted 2.5 gives 75, since the product is truncated to an Int. At a
        // price_per_day of "10" it gives 300. A price_per_day of "9.5" gives 0, while a
        // non-numeric discounted rate throws.
        val validity = item.optString("plan_validity").toIntOrNull() ?: 0
        // The same price checkout totals: the discounted rate when there is one, else the rate.
        val price = if (item.has("discounted_price_per_day"))
            (item.getString("discounted_price_per_day").toDouble() * validity).toInt()
        else item.optString("price_per_day").toIntOrNull()?.times(validity) ?: 0
        holder.name.text = item.optString("add_on_name", item.optString("plan_name"))
        holder.validity.text = "$validity days"
        holder.price.text = "$currency $price"
        // Only rows whose JSON has a "remove" key, whatever its value, show the remove icon.
        holder.remove.visibility = if (item.has("remove")) View.VISIBLE else View.GONE
        // The position is read at tap time, so it still matches after earlier rows were removed
        // and the adapter was notified.
        holder.remove.setOnClickListener { removeListener?.accept(holder.bindingAdapterPosition) }
        holder.change.setOnClickListener { changePlanListener?.accept(item.optString("id")) }
    }

    override fun getItemCount(): Int = items.size

    class CartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.cart_item_name)
        val validity: TextView = view.findViewById(R.id.cart_item_validity)
        val price: TextView = view.findViewById(R.id.cart_item_price)
        val remove: ImageView = view.findViewById(R.id.cart_item_remove)
        val change: TextView = view.findViewById(R.id.cart_item_change)
    }
}
