/*
 * Renders a list of reply JSON objects as rows showing text, author name, a teacher badge, an
 * avatar or initial, and a reformatted creation time. A row's edit and delete buttons appear only
 * when the reply's owner_id matches the id given to setOwnerId, so that setter and the listener
 * setters belong before the list is bound. Edit hands the reply object, tagged with its position,
 * to the reply listener. Delete flags the object as deleted in place, passes its id to the delete
 * listener and rebinds the row so it fades.
 */
package app.comment

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CommentReplyViewHolderBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class CommentReplyAdapter(  private val context: Context, replyList: List<JSONObject>): RecyclerView.Adapter<CommentReplyAdapter.CommentReplyViewHolder>() {

    private var replies: List<JSONObject>? = replyList
    private var replyListener: ValueCallback<JSONObject>? = null
    private var deleteListener: ValueCallback<String>? = null
    /**
     * Parses created_date values; kk is the 1–24 hour field, and the parsed Date is rewritten by
     * displayDateFormat as day, short English month name and hour:minute.
     */
    private var replyDateFormat = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)
    private var displayDateFormat = SimpleDateFormat("dd MMM kk:mm", Locale.ENGLISH)
    private var ownerId=""

    class CommentReplyViewHolder(val binding: CommentReplyViewHolderBinding) : RecyclerView.ViewHolder(binding.root)
    {
        /**
         * getString throws JSONException when comment, image, name or owner is absent, so each
         * reply needs all four keys.
         */
        fun bind(context: Context, jsonObject: JSONObject)
        {
            binding.commentText.text=jsonObject.getString("comment")

            val profileImage=jsonObject.getString("image")
            val name=jsonObject.getString("name")
            binding.userName.text=name

            val userOwner=jsonObject.getString("owner")
            if(userOwner=="Teacher") binding.teacherCap.visibility=View.VISIBLE
            else binding.teacherCap.visibility=View.GONE

            // load profile image
            if(profileImage.isNotEmpty() && !profileImage.equals("null", ignoreCase = true))
            {
                // A usable image URL hides the initial badge and loads the picture cropped to a
                // circle.
                binding.nameHead.visibility=View.GONE
                Glide.with(context).load(profileImage).apply(RequestOptions.circleCropTransform()).into(binding.userImg)
            }
            else
            {
                binding.nameHead.visibility=View.VISIBLE
                // Without an image, the upper-cased first character of the name sits over a plain
                // blue circle.
                binding.nameHead.text=name[0].toString().uppercase(Locale.ROOT)

                binding.userImg.setImageResource(R.drawable.blue_filled_circle)
            }
        }
    }


    /**
     * Returns an empty string for empty input and the reformatted time on success. If parsing
     * throws or yields null, the exception is caught and the raw input is returned unchanged.
     */
    fun formatDate(time: String): String {

        try {
            if (time.isEmpty()) {
                return ""
            }
            val date = replyDateFormat.parse(time)
            return displayDateFormat.format(date!!)!!
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return time

    }

    override fun onBindViewHolder(holder: CommentReplyViewHolder, position: Int) {
        // Reads by adapterPosition, as do the click handlers below, which run later and need the
        // row's current index.
        val reply = replies!![holder.adapterPosition]
        Log.e("commentsReplyRecycler", "comment reply: $reply")
        holder.bind(context, reply)

        // Any value under deleted dims the row. The else branch is needed because a recycled
        // holder keeps the alpha of the item it showed before.
        if (reply.has("deleted")) holder.binding.root.alpha=0.4f
        else holder.binding.root.alpha=1f

        val replyAuthorId=reply.getString("owner_id")
        // Edit and delete are shown only for replies written by the id set through setOwnerId;
        // rows bound before that compare against the initial value.
        if(ownerId==replyAuthorId)
        {
            holder.binding.edit.visibility=View.VISIBLE
            holder.binding.delete.visibility=View.VISIBLE
        }
        else
        {
            holder.binding.edit.visibility=View.GONE
            holder.binding.delete.visibility=View.GONE
        }

        if(reply.has("created_date"))
        {
            holder.binding.time.text=formatDate(reply.getString("created_date"))
        }

        holder.binding.edit.setOnClickListener {
            val value = replies!![holder.adapterPosition]
            // The position is written into the JSONObject itself, so the listener receives it
            // along with the reply's own fields.
            value.put("reply_position", holder.adapterPosition)
            if (replyListener != null) replyListener!!.accept(value)
        }

        holder.binding.delete.setOnClickListener {
            // The id is read before the deleted flag is added; the flag then makes the rebind
            // below apply 0.4 alpha.
            val commentId = replies!![holder.adapterPosition].getString("id")
            // mark as deleted in the model
            replies!![holder.adapterPosition].put("deleted", "1")
            // send delete event
            if (deleteListener != null) deleteListener!!.accept(commentId)
            // rebind the item so it is shown as deleted
            notifyItemChanged(holder.adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentReplyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CommentReplyViewHolderBinding.inflate(inflater, parent, false)
        return CommentReplyViewHolder(binding)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return if (replies == null) 0 else replies!!.size
    }

    fun setReplyListener(listener: ValueCallback<JSONObject>?) {
        replyListener = listener
    }

    fun setDeleteListener(listener: ValueCallback<String>?) {
        deleteListener = listener
    }

    fun setOwnerId(ownerId: String) {
        this.ownerId = ownerId
    }
}
