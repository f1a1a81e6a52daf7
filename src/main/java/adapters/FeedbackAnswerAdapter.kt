/*
 * Shows a list of feedback answers, drawing each row with a tick or a grey circle depending on
 * whether its JSON object is in selectedItems, and lets taps toggle rows in and out of that list.
 * The click handler edits the list and then redraws every row through notifyDataSetChanged, so the
 * icons match it. Callers read the list back with getSelectedItems. In single-select mode, tapping
 * a new row first empties the list. Otherwise a pick beyond three is refused and reported to the
 * listener as "limit_reached".
 */
package adapters

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class FeedbackAnswerAdapter(feedbackAnswerList: List<JSONObject>) :
    RecyclerView.Adapter<FeedbackAnswerAdapter.FeedbackViewHolder>() {

    private var answers: List<JSONObject>? = feedbackAnswerList
    private var multiSelect = false
    /**
     * Membership is checked with contains and remove, so JSONObject's own equals decides whether a
     * tapped answer counts as selected.
     */
    private var selectedItems: ArrayList<JSONObject>? = arrayListOf()
    private fun clearSelection() {
        selectedItems?.clear()
    }

    private var listener: ValueCallback<String>? = null

    fun getSelectedItems(): ArrayList<JSONObject> {
        return selectedItems!!
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: FeedbackViewHolder, position: Int) {
        // The position is read from the holder here and again inside the click handler, so a tap
        // acts on the row's current item rather than on the position this bind was called with.
        val answer = answers!![holder.bindingAdapterPosition]
        holder.answerText?.text = answer.getString("answer")
        if (selectedItems!!.contains(answer)) {
            holder.selectionIcon?.setImageResource(R.drawable.congratulations_tick_icon)
        } else {
            holder.selectionIcon?.setImageResource(R.drawable.grey_circle)
        }
        holder.rootView?.setOnClickListener {
            if (selectedItems!!.contains(answers!![holder.bindingAdapterPosition])) {
                selectedItems?.remove(answers!![holder.bindingAdapterPosition])
            } else {
                if (!multiSelect)
                    clearSelection()
                Log.e("feedback", "selection list size: ${selectedItems?.size}")
                // With three answers already picked, size is 3, so the tap only sends
                // "limit_reached" and nothing is added. In single-select mode the list was just
                // cleared, so this branch never runs there.
                if (selectedItems!!.size == 3)
                    listener?.accept("limit_reached")
                else
                    selectedItems?.add(answers!![holder.bindingAdapterPosition])
            }
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackViewHolder {
        val binding: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.feedback_holder_view, parent, false)
        return FeedbackViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return answers?.size ?: 0
    }

    fun setListener(listener: ValueCallback<String>?) {
        this.listener = listener
    }

    fun setAnswers(answers: List<JSONObject>?) {
        this.answers = answers
    }

    fun setMultiSelect(multiSelect: Boolean) {
        this.multiSelect = multiSelect
    }

    fun setSelectedItems(selectedItems: ArrayList<JSONObject>?) {
        this.selectedItems = selectedItems
    }

    class FeedbackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val selectionIcon = view.findViewById<ImageView>(R.id.selection)
        val answerText = view.findViewById<TextView>(R.id.answer)
        val rootView: View? = view
    }
}
