/*
 * Shows bookmark images in a RecyclerView with a button per row, and turns the last row into a
 * load-more trigger. The host sets the list, the loading flag and two callbacks, and binding reads
 * them. These setters only store values and don't notify, so after changing the list or the flag
 * the host must refresh the adapter itself.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import org.json.JSONObject

class BookmarkAdapter(bookmarkList: List<JSONObject>) :
    RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder>() {

    private var bookmarks: List<JSONObject>? = bookmarkList
    private var onItemClickListener: ValueCallback<JSONObject>? = null
    private var onLoadMoreListener: ValueCallback<String>? = null
    /**
     * While true, the last row binds as a normal bookmark instead of firing load-more.
     */
    private var loading: Boolean = false

    fun setBookmarks(bookmarks: List<JSONObject>?) {
        this.bookmarks = bookmarks
    }

    fun setOnItemClickListener(onItemClickListener: ValueCallback<JSONObject>?) {
        this.onItemClickListener = onItemClickListener
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setOnLoadMoreListener(onLoadMoreListener: ValueCallback<String>?) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    class BookmarkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView? = view.findViewById(R.id.img)
        val progress: ProgressBar? = view.findViewById(R.id.progress)
        val button: Button? = view.findViewById(R.id.show_bookmark)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BookmarkViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.bookmark_list_view, viewGroup, false)
        return BookmarkViewHolder(view)
    }

    /**
     * Uses adapterPosition rather than i; with 5 bookmarks and loading false, rows 0 to 3 bind
     * normally, while row 4 shows only the spinner and sends "load", leaving its image and button
     * unbound.
     */
    override fun onBindViewHolder(bookmarkViewHolder: BookmarkViewHolder, i: Int) {
        // The last row requests the next page unless loading is done
        if (loading || bookmarkViewHolder.adapterPosition != bookmarks!!.size - 1) {
            bookmarkViewHolder.progress?.visibility = View.GONE
            val bookmark = bookmarks!![bookmarkViewHolder.adapterPosition]
            val image = bookmark.getString("image")
            Picasso.get().load(image).into(bookmarkViewHolder.image)
            bookmarkViewHolder.button!!.setOnClickListener {
                // Reads the position at click time, then writes it into the shared JSONObject
                // under "position" so the listener knows which row was tapped.
                val clicked = bookmarks!![bookmarkViewHolder.adapterPosition]
                clicked.put("position", bookmarkViewHolder.adapterPosition)
                if (onItemClickListener != null) onItemClickListener!!.accept(
                    clicked
                )
            }

        } else {
            bookmarkViewHolder.progress?.setVisibility(View.VISIBLE)
            if (onLoadMoreListener != null) onLoadMoreListener!!.accept("load")
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so the !! reads in binding are reached only when a list is
        // present.
        return if (bookmarks == null) 0 else bookmarks!!.size
    }
}
