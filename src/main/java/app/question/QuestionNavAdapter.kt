/*
 * Renders a strip of numbered buttons for moving between test questions. Items come from questions
 * when it is set, and otherwise from fallbackQuestions; getItemCount follows the same preference.
 * Each bind styles the number by state: the selected position is blue, unanswered questions are
 * grey, and answered ones are grey and faded. A tap doesn't change selectedPosition here; it only
 * forwards the position to the listener.
 */
package app.question

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.QuestionDetail
import app.model.TestQuestion
import com.welvodor.R
import com.welvodor.utils.ValueCallback

class QuestionNavAdapter(private var questions: List<TestQuestion>?
) : RecyclerView.Adapter<QuestionNavAdapter.NavViewHolder>() {
    private var selectedPosition = 0
    private var selectionListener: ValueCallback<in Int>? =null
    private var fallbackQuestions: List<QuestionDetail>? = null

    class NavViewHolder(itemView : View) :RecyclerView.ViewHolder(itemView){
        val numberText : TextView? = itemView.findViewById(R.id.number)
        val rootView : View? = itemView
    }

    override fun onBindViewHolder(holder: NavViewHolder, position: Int) {
        // questions wins whenever it is non-null; otherwise fallbackQuestions must be set.
        val answer = if (questions != null){
            questions!![holder.bindingAdapterPosition].userAnswer
        }else{
             fallbackQuestions!![holder.bindingAdapterPosition].userAnswer
        }
        // Pads to two digits, so position 8 shows "09" and position 9 shows "10".
        holder.numberText!!.text = if(holder.bindingAdapterPosition < 9) "0"+(holder.bindingAdapterPosition+1) else (holder.bindingAdapterPosition+1).toString()
        // Resets alpha first, since a recycled holder may still carry the faded value.
        holder.rootView!!.setAlpha(1f)
        if (selectedPosition == holder.bindingAdapterPosition){
            holder.numberText!!.setTextColor(Color.WHITE)
            holder.numberText!!.setBackgroundResource(R.drawable.blue_curved_back)
        }else{
            // userAnswer must be non-null, and a non-empty answer marks the question as answered.
            if (answer!!.isEmpty()){
                holder.numberText!!.setTextColor(Color.parseColor("#666666"))
                holder.numberText!!.setBackgroundResource(R.drawable.curved_grey_back)
            }else{
                holder.numberText!!.setTextColor(Color.parseColor("#666666"))
                holder.numberText!!.setBackgroundResource(R.drawable.curved_grey_back)
                holder.rootView!!.setAlpha(0.4f)
            }
        }

        holder.numberText!!.setOnClickListener {
            selectionListener?.accept(holder.bindingAdapterPosition)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NavViewHolder {
        return NavViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.question_navigation_holder,parent,false))
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }
    fun setFallbackQuestions(fallbackQuestions: List<QuestionDetail>?) {
        this.fallbackQuestions = fallbackQuestions
    }

    fun setSelectionListener(onSelected: ValueCallback<in Int>?) {
        this.selectionListener = onSelected
    }
    override fun getItemCount(): Int {
        // Returns 0 when both lists are null, and otherwise follows the same preference as
        // onBindViewHolder.
        return if (questions == null && fallbackQuestions == null) 0 else if (questions != null) questions!!.size else fallbackQuestions!!.size
    }
}
