/*
 * Displays avatar image links as circle-cropped images and lets one be selected at a time.
 * selectedPosition holds the chosen index and starts at -1 for none. onBindViewHolder outlines the
 * selected row. A tap on another row stores its index, sends listener a JSON object with the link
 * and its name, then rebinds every row so the previous selection loses its outline.
 */
package app.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class AvatarAdapter(
    avatarList: List<String>,
    private val context: Context
) : RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {
    var selectedPosition = -1
    var avatars: List<String>? = avatarList
    var listener: ValueCallback<JSONObject>? = null
    class AvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var root: LinearLayout? = view.findViewById(R.id.root)
        var image: ImageView? = view.findViewById(R.id.image)
    }

    override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): AvatarViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.avatar_view_holder, parent, false)
        return AvatarViewHolder(view)
    }

    override fun onBindViewHolder (holder: AvatarViewHolder, position: Int) {

        // Rows are reused, so the background is set in both branches to clear an outline left from
        // an earlier binding.
        if(selectedPosition == position)
            holder.root!!.setBackgroundResource(R.drawable.blue_circle)
        else
            holder.root!!.setBackgroundResource(R.color.transparent)

        val link = avatars!![holder.bindingAdapterPosition]
        Glide.with(context).load(link).apply(RequestOptions.circleCropTransform()).into(holder.image!!)


        holder.root!!.setOnClickListener(object : View.OnClickListener{
            @SuppressLint("NotifyDataSetChanged")
            override fun onClick (v: View?) {
                // Tapping the row that is already selected does nothing.
                if(selectedPosition != holder.bindingAdapterPosition) {
                    selectedPosition = holder.bindingAdapterPosition
                    holder.root!!.setBackgroundResource(R.drawable.blue_filled_circle)
                    val link = avatars!![holder.bindingAdapterPosition]
                    // The name is the text after the first "avatars/": a link ending in
                    // avatars/cat.png gives cat.png, and a link without that segment makes
                    // splitLinks[1] throw.
                    val splitLinks = link.split("avatars/")
                    Log.e("Avatar","name: ${splitLinks[1]}")

                    val json = JSONObject()
                    json.put("name", splitLinks[1])
                    json.put("link", link)
                    listener?.accept(json)
                    notifyDataSetChanged()
                }
            }

        })
    }

    override fun getItemCount (): Int {
        // A null list counts as empty.
        return avatars?.size ?: 0
    }
}
