/*
 * Lists topic JSON objects by their full_form text, each with a learn action that is shown only
 * while a listener is set. Tapping learn tags that topic's own JSON object with a journey_type.
 * The type is chosen by comparing the row's position with selectedPosition, and the tagged object
 * is then passed to the listener.
 */
package app.fentetia

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class WeakTopicAdapter(conceptList: List<JSONObject>) :
    RecyclerView.Adapter<WeakTopicAdapter.WeakTopicViewHolder>() {

    var listener: ValueCallback<JSONObject>? = null
    /**
     * The default of -1 makes every row INTERMEDIATE; with 2, rows 0 to 2 get BEGINNER and rows
     * from 3 onward get INTERMEDIATE.
     */
    var selectedPosition: Int = -1
    private var fenteTia: List<JSONObject>? = conceptList

    override fun onBindViewHolder(holder: WeakTopicViewHolder, position: Int) {
        holder.nameView!!.text = fenteTia!![holder.adapterPosition].getString("full_form")
        // Visibility is decided at bind time, so a listener assigned after rows are bound shows
        // the learn views only once those rows are rebound.
        if(listener==null){
            holder.learnView?.visibility = View.GONE
        } else {
            holder.learnView?.visibility = View.VISIBLE
        }

        holder.learnView?.setOnClickListener {
            val topic = fenteTia!![holder.adapterPosition]
            // Topics up to the selected position start at beginner level
            if(holder.adapterPosition<=selectedPosition){
                topic.put("journey_type", "BEGINNER")
            } else {
                topic.put("journey_type", "INTERMEDIATE")
            }

            listener?.accept(topic)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeakTopicViewHolder {
        return WeakTopicViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.weak_topic_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return fenteTia?.size ?: 0
    }

    class WeakTopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nameView: TextView? = view.findViewById(R.id.name)
        var learnView: TextView? = view.findViewById(R.id.learn)
    }
}
