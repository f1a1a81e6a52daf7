/*
 * The host sets the count, the highlighted index and the callback. None of the setters notify the
 * RecyclerView, so the host must refresh it after any change. Each bind colours the cell by
 * comparing its index with currentPosition.
 */
package app.question

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback

/**
 * One numbered cell per question, 1 to totalQuestions; the current one is highlighted and a tap
 * reports the cell's 0-based index.
 */
class QuestionNumberAdapter(private val context: Context) :
    RecyclerView.Adapter<QuestionNumberAdapter.NumberViewHolder>() {
    private var totalQuestions = 0
    private var currentPosition = 0
    private var callback: ValueCallback<Int>? = null

    class NumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val numberText: TextView? = itemView.findViewById(R.id.number)
    }

    fun setTotalQuestions(totalQuestions: Int) {
        this.totalQuestions = totalQuestions
    }

    fun setCurrentPosition(currentPosition: Int) {
        this.currentPosition = currentPosition
    }

    fun setCallback(callback: ValueCallback<Int>?) {
        this.callback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberViewHolder {
        return NumberViewHolder(LayoutInflater.from(context).inflate(R.layout.question_navigation_holder, parent, false))
    }

    override fun onBindViewHolder(holder: NumberViewHolder, position: Int) {
        // The holder's binding position, not the position argument, drives the label, the
        // highlight and the click. Index 8 shows "09" and index 9 shows "10".
        val index = holder.bindingAdapterPosition
        // Pads to two digits, as the question palettes do: index 0 shows "01".
        holder.numberText?.text = if (index < 9) "0" + (index + 1) else (index + 1).toString()
        if (index == currentPosition) {
            holder.numberText?.setTextColor(Color.WHITE)
            holder.numberText?.setBackgroundResource(R.drawable.blue_curved_back)
        } else {
            holder.numberText?.setTextColor(Color.parseColor("#666666"))
            holder.numberText?.setBackgroundResource(R.drawable.curved_grey_back)
        }
        // The position is read when the cell is tapped, not when it was bound, so a moved cell
        // reports where it is now. A holder that is no longer bound reports NO_POSITION, which is
        // -1.
        holder.numberText?.setOnClickListener { callback?.accept(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int {
        // Stays zero until setTotalQuestions is called, so the list starts empty.
        return totalQuestions
    }
}
