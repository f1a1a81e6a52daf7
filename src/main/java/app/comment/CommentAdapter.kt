/*
 * Shows a list of JSON comment objects as RecyclerView rows, and each row can hold a nested
 * CommentReplyAdapter for its "replies" array. Setters configure it: ownerId decides which rows
 * show edit and delete, and the listeners receive delete, edit, reply-tap and load-more events.
 * Binding the last row while endReached is false shows a loader and sends "load" to the load-more
 * callback. setComments replaces the list and setEndReached stops further requests. Delete and
 * edit events from nested replies go to this adapter's own listeners, and edit objects carry the
 * parent row's position.
 */
package app.comment

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.VideoCommentViewBinding
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.welvodor.R
import com.welvodor.utils.ResultCallback
import com.welvodor.utils.ValueCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CommentAdapter(private val context: Context, commentList: List<JSONObject>) :
    RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {
    /**
     * Null makes getItemCount return 0.
     */
    private var comments: List<JSONObject>?
    private var deleteListener: ValueCallback<String>? = null
    /**
     * Receives the comment object, with a "position" key added, when edit is tapped here or in a
     * nested reply.
     */
    private var replyListener: ValueCallback<JSONObject>? = null
    private var inputDateFormat: SimpleDateFormat
    private var outputDateFormat: SimpleDateFormat
    private var loadMoreListener: ResultCallback<String>? = null
    /**
     * While false, every bind of the last row fires loadMoreListener, so scrolling that row back
     * in can request another load.
     */
    private var endReached: Boolean = false
    private var clickListener: ValueCallback<Int>? = null
    /**
     * Each row's owner_id is compared with this to decide whether edit and delete are shown.
     */
    private var ownerId: String = ""

    init {
        comments = commentList
        // kk is the 1 to 24 hour, so midnight appears as 24 in the input text.
        inputDateFormat = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)
        // The output keeps the day, the abbreviated English month and the time, and drops the
        // year.
        outputDateFormat = SimpleDateFormat("dd MMM kk:mm", Locale.ENGLISH)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CommentViewHolder {
        val binding =
            VideoCommentViewBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return CommentViewHolder(binding)
    }

    fun setComments(commentList: List<JSONObject>?) {
        comments = commentList
    }

    fun setDeleteListener(listener: ValueCallback<String>?) {
        deleteListener = listener
    }

    fun setReplyListener(listener: ValueCallback<JSONObject>?) {
        replyListener = listener
    }

    fun getDeleteListener(): ValueCallback<String>? {
        return deleteListener
    }

    fun getReplyListener(): ValueCallback<JSONObject>? {
        return replyListener
    }


    /**
     * Handlers read bindingAdapterPosition when tapped, not the bound i, so they act on the row's current position.
     */
    override fun onBindViewHolder(commentViewHolder: CommentViewHolder, i: Int) {
        // The last row shows a loader and asks for more comments until the end is reached
        if (commentViewHolder.bindingAdapterPosition == comments!!.size - 1 && !endReached) {
            commentViewHolder.binding.loading.visibility = View.VISIBLE
            loadMoreListener?.onSuccess("load")
        } else {
            commentViewHolder.binding.loading.visibility = View.GONE
        }

        val jsonObject = comments!![commentViewHolder.bindingAdapterPosition]
        // Logs every bound comment at error level.
        Log.e("commentsRecycler", "comment: $jsonObject")

        commentViewHolder.bind(context, jsonObject)
        // The reply tap passes only the row's current position, not the comment object.
        commentViewHolder.binding.reply.setOnClickListener {
            clickListener?.accept(commentViewHolder.bindingAdapterPosition)
        }
        commentViewHolder.binding.delete.setOnClickListener {
            // The id is read before the row is marked, and it reaches deleteListener only after
            // the local "deleted" flag is set.
            val parentId = comments!![commentViewHolder.bindingAdapterPosition].getString("id")
            // Marked locally so the row is redrawn faded
            comments!![commentViewHolder.bindingAdapterPosition].put("deleted", "1")
            deleteListener?.accept(parentId)

            // The rebind then takes the "deleted" branch below and fades the row.
            notifyItemChanged(commentViewHolder.bindingAdapterPosition)
        }

        // The check only looks for the key, so any value of "deleted" fades the row.
        if (jsonObject.has("deleted")) {
            commentViewHolder.binding.root.alpha = 0.4f
        } else {
            commentViewHolder.binding.root.alpha = 1.0f
        }
        // owner_id must be present, because getString throws JSONException when the key is
        // missing.
        if (jsonObject.getString("owner_id") == ownerId) {
            commentViewHolder.binding.edit.visibility = View.VISIBLE
            commentViewHolder.binding.delete.visibility = View.VISIBLE
        } else {
            commentViewHolder.binding.edit.visibility = View.GONE
            commentViewHolder.binding.delete.visibility = View.GONE
        }
        commentViewHolder.binding.edit.setOnClickListener {
            // Writes the position into the shared object in the list, so the receiver can find the
            // row to update.
            comments!![commentViewHolder.bindingAdapterPosition].put("position", commentViewHolder.bindingAdapterPosition)
            replyListener?.accept(comments!![commentViewHolder.bindingAdapterPosition])
        }
        if (jsonObject.has("created_date")) {
            commentViewHolder.binding.time.text =
                formatDate(jsonObject.getString("created_date"))
        }
        if (jsonObject.has("replies")) {
            // Every bind builds a new layout manager and reply adapter, so nested state is not
            // kept across rebinds.
            commentViewHolder.binding.repliesRecycler.layoutManager = LinearLayoutManager(context)
            val jsonArray = jsonObject.getJSONArray("replies")
            val jsonList =
                jsonArray.toJsonList()
            val repliesAdapter = CommentReplyAdapter(context, jsonList)
            repliesAdapter.setOwnerId(ownerId)
            commentViewHolder.binding.repliesRecycler.adapter = repliesAdapter
            repliesAdapter.setDeleteListener(object : ValueCallback<String> {
                override fun accept(t: String) {
                    // Looks up the listener at tap time, so a later setDeleteListener call still
                    // takes effect for replies that are already bound.
                    getDeleteListener()?.accept(t)
                }
            })
            repliesAdapter.setReplyListener(ReplyPositionListener(commentViewHolder, this))

        }
    }

    /**
     * Overwrites any "position" on a nested reply's edit object with the parent row's current
     * position, then passes it to the parent adapter's reply listener.
     */
    class ReplyPositionListener(
        private val holder: CommentViewHolder,
        private val adapter: CommentAdapter
    ) : ValueCallback<JSONObject> {

        override fun accept(t: JSONObject) {
            t.put("position", holder.bindingAdapterPosition)
            adapter.getReplyListener()?.accept(t)
        }
    }

    @Throws(JSONException::class)
    fun JSONArray.toJsonList(): List<JSONObject> {
        val list = mutableListOf<JSONObject>()
        (0 until length()).forEach {
            list.add(getJSONObject(it))
        }
        return list
    }

    /**
     * Empty input returns an empty string. Input that fails to parse is returned unchanged after
     * its stack trace is printed.
     */
    fun formatDate(time: String): String {
        try {
            if (time.isEmpty()) {
                return ""
            }
            val parsedDate: Date = inputDateFormat.parse(time)
            return outputDateFormat.format(parsedDate)
        } catch (e: Exception) {
            e.printStackTrace()
            return time
        }
    }

    override fun getItemCount(): Int = comments?.size ?: 0

    class CommentViewHolder(val binding: VideoCommentViewBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Needs the comment, image, name and owner keys, and getString throws if any is missing.
         * The teacher cap shows only when owner is exactly "Teacher".
         */
        @Throws(JSONException::class)
        fun bind(context: Context, commentThread: JSONObject) {
            binding.commentText.text = commentThread.getString("comment")
            val url = commentThread.getString("image")
            val position = commentThread.getString("name")
            binding.teacherCap.visibility =
                if (commentThread.getString("owner") == "Teacher") View.VISIBLE else View.GONE
            val userName: String = position
            binding.userName.text = userName
            // The "null" test also covers a JSON null, which getString returns as the text null.
            if (url.isNotEmpty() && !url.equals("null", ignoreCase = true)) {
                binding.nameHead.visibility = View.GONE
                Glide.with(context).load(url)
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.userImg)
            } else {
                binding.nameHead.visibility = View.VISIBLE
                // An empty name leaves the letter blank.
                val nameHeadLetter: String = commentThread.getString("name")
                    .take(1)
                // The first character of the name, in uppercase, stands in for the missing image.
                binding.nameHead.text = nameHeadLetter.uppercase()
                // The filled circle is drawn behind the letter avatar in place of a photo.
                binding.userImg.setImageResource(R.drawable.blue_filled_circle)
            }
        }
    }

    /**
     * Reset this to false to allow load-more requests again.
     */
    fun setEndReached(endReached: Boolean) {
        this.endReached = endReached
    }

    fun setLoadMoreListener(loadMoreListener: ResultCallback<String>?) {
        this.loadMoreListener = loadMoreListener
    }

    fun setClickListener(clickListener: ValueCallback<Int>?) {
        this.clickListener = clickListener
    }

    /**
     * Takes effect on the next bind, and nested reply adapters receive it when they are built.
     */
    fun setOwnerId(ownerId: String) {
        this.ownerId = ownerId
    }
}
