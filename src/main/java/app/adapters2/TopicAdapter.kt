/*
 * Shows a list of JSON topic objects in a RecyclerView, one card per object labelled with its
 * "name" value, and hands the tapped object to a registered callback. Either setter can replace
 * the list, but only updateTopics tells RecyclerView to redraw.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DoubtTopicViewBinding
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class TopicAdapter constructor(topicList: List<JSONObject>) :
    RecyclerView.Adapter<TopicAdapter.TopicHolder>() {

    private var topics: List<JSONObject>? = topicList

    override fun getItemCount(): Int {
        return topics?.size ?: 0
    }
    /**
     * Swaps the list without notifying RecyclerView, so the caller must signal a change before the
     * rows update. A null list shows zero rows.
     */
    fun setTopics(topicList: List<JSONObject>?) {
        this.topics = topicList // Update topics list
    }


    fun updateTopics(list: ArrayList<JSONObject>) {
        this.topics = list
        notifyDataSetChanged()
    }

    private var listener: ValueCallback<JSONObject>? = null

    /**
     * Looks up the object at the holder's position when the tap happens, not at bind time. With no
     * listener set, the tap does nothing.
     */
    private fun handleTopicClick(adapter: TopicAdapter, holder: TopicHolder, v: View) {
        val currentPosition = holder.adapterPosition
        listener?.accept(topics!![currentPosition]) // Notify the listener
    }

    fun setListener(listener: ValueCallback<JSONObject>?) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: TopicHolder, position: Int) {
        val topic = topics!![holder.adapterPosition]

        // getString throws JSONException when "name" is absent, so every topic needs that key.
        holder.binding.topicName.text = topic.getString("name")

        holder.binding.card.setOnClickListener { view -> handleTopicClick(this, holder, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicHolder {
        val binding = DoubtTopicViewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return TopicHolder(binding)
    }

    class TopicHolder(val binding: DoubtTopicViewBinding) : RecyclerView.ViewHolder(binding.root)
}
