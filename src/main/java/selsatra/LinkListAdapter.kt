/*
 * Shows JSONObject items as rows with a title and an image, and reports the clicked item's link
 * string to a registered callback. The ListAdapter diffs each submitted list with
 * LinkDiffCallback, and each row fills its views through LinkViewHolder. A tap on a row's image
 * looks up the item by adapter position and passes its "link" value to the listener set with
 * setOnLinkClickListener.
 */
package selsatra

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.NewsViewBinding as NewsItemBinding
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import org.json.JSONObject

class LinkListAdapter : ListAdapter<JSONObject, LinkListAdapter.LinkViewHolder>(LinkDiffCallback()) {

    class LinkDiffCallback : DiffUtil.ItemCallback<JSONObject>() {
        /**
         * Both checks compare the whole serialized JSON, so any field change counts as a different
         * item, not an update of the same one.
         */
        override fun areItemsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean = oldItem.toString() == newItem.toString()
        override fun areContentsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean = oldItem.toString() == newItem.toString()
    }

    private var listener: ValueCallback<String>? = null

    class LinkViewHolder(val binding: NewsItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(jsonObject: JSONObject) {
            val title = if (jsonObject.has("title")) jsonObject.getString("title") else ""
            binding.title.text = title
            // A missing or empty "image" value shows the bundled logo drawable instead of loading
            // a URL with Picasso.
            if (!jsonObject.has("image")) binding.newsImage.setImageResource(R.drawable.melvano_logo_new)
            else {
                val image = jsonObject.getString("image")
                if (image.isNotEmpty()) Picasso.get()
                    .load(image).into(binding.newsImage)
                else binding.newsImage.setImageResource(R.drawable.melvano_logo_new)
            }
        }
    }

    private fun onItemClicked(clickHolder: LinkViewHolder, v: View) {
        listener?.apply {
            val current = getItem(clickHolder.bindingAdapterPosition)
            // getString throws JSONException if the item has no "link" key.
            accept(current.getString("link"))
        }
    }

    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        holder.bind(getItem(holder.bindingAdapterPosition))
        holder.binding.newsImage.setOnClickListener {
            onItemClicked(holder, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder =
        LinkViewHolder(NewsItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false))

    fun setOnLinkClickListener(listener: ValueCallback<String>?) {
        this.listener = listener
    }
}
