/*
 * Shows news items from JSON objects as a title and an image, and hands the item's link to an
 * optional listener when the image is tapped. The list sits in a public nullable property, and a
 * null list gives no rows.
 */
package adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import org.json.JSONObject

class NewsAdapter(newsList: List<JSONObject>) : RecyclerView.Adapter<NewsAdapter.NewsViewHolder?>() {
    var newsList: List<JSONObject>? = newsList
    var linkClickListener: ValueCallback<String>? = null

    class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField
        val titleView: TextView? = view.findViewById<TextView>(R.id.title)
        private val newsBackground = view.findViewById<ImageView?>(R.id.news_back)

        @JvmField
        val newsImage: ImageView? = view.findViewById<ImageView?>(R.id.news_image)
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        // A missing title shows an empty string instead of throwing.
        holder.titleView!!.text = if (newsList!![position].has("title")) newsList!![position].getString("title") else ""
        // The fallback drawable is used both when image is absent and when it is an empty string;
        // any other value is loaded by Picasso.
        if (newsList!![position].has("image")) {
            val image = newsList!![position].getString("image")
            Log.e("news", "item: " + newsList!![position])
            if (image.isNotEmpty()) {
                Picasso.get().load(image).into(holder.newsImage!!)
            } else {
                holder.newsImage!!.setImageResource(R.drawable.melvano_logo_new)
            }
        } else {
            holder.newsImage!!.setImageResource(R.drawable.melvano_logo_new)
        }
        // Only the image takes taps; link is read by current position when tapped, and getString
        // throws if it is missing.
        holder.newsImage!!.setOnClickListener {
            if (linkClickListener != null) linkClickListener!!.accept(newsList!![holder.bindingAdapterPosition].getString("link"))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.news_view_holder, parent, false)
        return NewsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (newsList == null) 0 else newsList!!.size
    }
}
