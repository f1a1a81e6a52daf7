/*
 * Lists topics from JSON objects in a ListAdapter, badging recommended ones. A tapped topic is
 * passed to an optional listener after an analytics event records whether it was recommended.
 * TopicDiffCallback compares the objects' full JSON text, so any edited field turns the object
 * into a different item.
 */
package adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.NewTopicBinding
import com.welvodor.AppController
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class NewTopicAdapter : ListAdapter<JSONObject, NewTopicAdapter.TopicViewHolder>(TopicDiffCallback()) {
    var topicClickListener: ValueCallback<JSONObject>? = null
    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val item = getItem(holder.bindingAdapterPosition)
        holder.bind(item)
        holder.binding.root.setOnClickListener {
            // A tap arriving while the holder has no position is ignored.
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // The event follows the badge's current visibility, which bind set from
            // is_recommended, not the item read at tap time.
            if (holder.binding.recommendLayout.visibility == View.VISIBLE) {
                AppController.getInstance().logAnalyticsEvent("mel_recommended_chapter_clicked")
            } else {
                AppController.getInstance().logAnalyticsEvent("mel_non_recommended_chapter_clicked")
            }
            if (topicClickListener != null) {
                topicClickListener!!.accept(getItem(holder.bindingAdapterPosition))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val binding = NewTopicBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TopicViewHolder(binding)
    }

    class TopicViewHolder(val binding: NewTopicBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(jsonObject: JSONObject) {
            // Any is_recommended key shows the badge, whatever its value; false still shows it. If
            // name is missing, getString throws. The catch logs it, leaving the badge already set
            // and the name text from the previous bind.
            try {
                if (jsonObject.has("is_recommended")) {
                    binding.recommendLayout.visibility = View.VISIBLE
                } else {
                    binding.recommendLayout.visibility = View.GONE
                }
                binding.topicName.text = jsonObject.getString("name")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("NewTopicAdapter", "Please check 'name' parameter")
            }
        }
    }

    /**
     * Same whole-text comparison as in AssessmentAdapter.
     */
    class TopicDiffCallback : DiffUtil.ItemCallback<JSONObject>() {
        override fun areItemsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean {
            return (oldItem.toString() == newItem.toString())
        }

        override fun areContentsTheSame(oldItem: JSONObject, newItem: JSONObject): Boolean {
            return (oldItem.toString() == newItem.toString())
        }
    }
}
