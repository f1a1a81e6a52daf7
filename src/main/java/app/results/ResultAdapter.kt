/*
 * Binds a list of JSON search results into RecyclerView rows, each with an underlined solution
 * link, a source label and a thumbnail loaded with Picasso. Callers set the list and the three
 * listener fields. Clicks on a row or on its load-more controls are passed to those listeners
 * rather than handled here. The load-more controls appear only on the last row while
 * isShowLoadMore is true. The thumbnail URL is picked from several optional JSON shapes, and
 * ThumbnailCallback turns the image background white once a load succeeds.
 */
package app.results

import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Callback as ImageLoadCallback
import org.json.JSONObject

class ResultAdapter(resultList: List<JSONObject>) : RecyclerView.Adapter<ResultAdapter.ViewHolder>() {
    /**
     * Each listener is optional; while one is null, the matching click does nothing.
     */
    var itemListener: ValueCallback<JSONObject>? = null
    var typeListener: ValueCallback<String>? = null
    var webListener: ValueCallback<String>? = null

    /**
     * When false, the load-more controls stay hidden on every row, including the last.
     */
    var isShowLoadMore = true

    /**
     * getItemCount treats a null list as empty, but binding reads it with !! and so assumes it is
     * non-null.
     */
    var resultList: List<JSONObject>? = resultList

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var solutionView: TextView? = null
        var resultImage: ImageView? = null
        var sourceView: TextView? = null
        var loadMoreView: TextView? = null
        var loadMoreWebView: TextView? = null
        var loadingBar: ProgressBar? = null

        /**
         * Views are looked up once per holder here, so binding does not search the layout again.
         */
        init {
            solutionView = itemView.findViewById(R.id.view_solution)
            resultImage = itemView.findViewById(R.id.result_img)
            sourceView = itemView.findViewById(R.id.source)
            loadMoreView = itemView.findViewById(R.id.load_more)
            loadMoreWebView = itemView.findViewById(R.id.load_more_web)
            loadingBar = itemView.findViewById(R.id.loading)
        }


    }

    /**
     * The white background is set only after Picasso reports a successful load; on error the image
     * is left as it is and the message is logged.
     */
    class ThumbnailCallback internal constructor(private val holder: ViewHolder) : ImageLoadCallback {
        override fun onSuccess() {
            holder.resultImage!!.setBackgroundResource(R.color.white)
        }

        override fun onError(e: Exception?) {
            Log.e("WebResultAdapter", "error: " + e!!.message)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.doubt_results_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The underline flag is OR-ed in, so rebinding a recycled holder keeps it set instead of
        // toggling it.
        holder.solutionView?.paintFlags = holder.solutionView!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // adapterPosition is read when the click happens, so the listener gets the item at the
        // row's position at that moment.
        holder.solutionView!!.setOnClickListener {
            if (itemListener != null) {
                itemListener!!.accept(resultList!![holder.adapterPosition])
            }
        }


        // Example: with 10 results, only the row at position 9 shows both controls. The else
        // branch also hides them on recycled holders that were last bound as the final row.
        if (isShowLoadMore && holder.adapterPosition == resultList!!.size - 1) {
            holder.loadMoreView?.visibility = View.VISIBLE
            holder.loadMoreWebView?.visibility = View.VISIBLE
        } else {
            holder.loadMoreWebView?.visibility = View.GONE
            holder.loadMoreView?.visibility = View.GONE
        }

        holder.loadMoreView?.setOnClickListener {
            if (typeListener != null) {
                // The type comes from the button's current label: text containing "cont" in any
                // letter case gives "Student", and any other text gives "Teacher".
                val value = if (holder.loadMoreView!!.text.contains("cont", true)) "Student" else "Teacher"
                typeListener!!.accept(value)
            }
        }

        // The web listener always receives an empty string.
        holder.loadMoreWebView?.setOnClickListener { webListener?.accept("") }

        // Items without a "source" key show a fixed label instead.
        if (resultList!![position].has("source")) {
            holder.sourceView?.text = resultList!![position].getString("source")
        } else {
            holder.sourceView?.text = "Lumora"
        }
        // Lookup order: pagemap.cse_thumbnail[0].src, then pagemap.thumbnail[0].src, then
        // top-level "thumbnail", then "image". An item with a pagemap that has neither array
        // yields "" without checking the top-level keys. For example, {"pagemap":{},"image":"x"}
        // gives "".
        val thumbnail: String =
                if (resultList!![position].has("pagemap")) {
                    val pagemap = resultList!![position].getJSONObject("pagemap")
                    if (pagemap.has("cse_thumbnail")) {
                        val cse_thumbnail = pagemap.getJSONArray("cse_thumbnail").getJSONObject(0)
                        cse_thumbnail.getString("src")
                    } else if (pagemap.has("thumbnail")) {
                        val thumbnail = pagemap.getJSONArray("thumbnail").getJSONObject(0)
                        thumbnail.getString("src")
                    } else {
                        ""
                    }
                } else if (resultList!![position].has("thumbnail")) {
                    resultList!![position].getString("thumbnail")
                } else if (resultList!![position].has("image")) {
                    resultList!![position].getString("image")
                } else {
                    ""
                }

        // An empty URL loads nothing: any pending load is cancelled, the image is cleared and the
        // white background is set directly.
        if (thumbnail.isNotEmpty()) {
            // The callback holds this holder so it can reach the same ImageView the load targets.
            Picasso.get().load(thumbnail)
                    .into(holder.resultImage!!, ThumbnailCallback(holder))
        } else {
            Picasso.get().cancelRequest(holder.resultImage!!)
            holder.resultImage!!.setImageDrawable(null)
            holder.resultImage!!.setBackgroundResource(R.color.white)
        }

    }

    override fun getItemCount(): Int {
        return if (resultList == null) 0 else resultList!!.size
    }

}
