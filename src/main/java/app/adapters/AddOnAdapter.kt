/*
 * Shows a list of AvatarData images in ItemAvatarBinding rows and reports taps to an optional
 * handler. setAddOns replaces the internal list and redraws every row. onBindViewHolder passes the
 * item at each position to the holder, which loads avatarLink with Glide and wires the click. The
 * handler is read at tap time, so it may be set before or after rows are bound.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model2.AvatarData
import com.bumptech.glide.Glide
import com.welvodor.R
import app.ui.binding.ItemAvatarBinding

class AddOnAdapter : RecyclerView.Adapter<AddOnAdapter.AddOnViewHolder>() {
    private var clickHandler: AddOnClickHandler? = null
    private val addOns = ArrayList<AvatarData>()

    fun getClickHandler(): AddOnClickHandler? = clickHandler

    /**
     * Sets the callback interface that handles add-on item click actions.
     *
     * @param adapterClickHandler The click handler.
     */
    fun setClickHandler(adapterClickHandler: AddOnClickHandler) {
        this.clickHandler = adapterClickHandler
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AddOnViewHolder {

        val binding = ItemAvatarBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AddOnViewHolder(binding)
    }


    override fun onBindViewHolder(holder: AddOnViewHolder, position: Int) {
        val imgage = addOns[position]
        holder.bind(imgage)
    }

    /**
     * Copies the given items into the adapter's own list, so later edits to the caller's list are
     * not shown until this is called again.
     */
    fun setAddOns(addOns: ArrayList<AvatarData>) {
        this.addOns.clear()
        this.addOns.addAll(addOns)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return addOns.size
    }

    inner class AddOnViewHolder(private val binding: ItemAvatarBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(imgage: AvatarData) {
            Glide.with(binding.root.context)
                .load(imgage.avatarLink)
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(binding.avatar)
            // With no handler set, the tap is ignored.
            binding.root.setOnClickListener { getClickHandler()?.onAddOnSelected(imgage) }
        }
    }

    interface AddOnClickHandler {
        fun onAddOnSelected(imgage: AvatarData)
    }
}
