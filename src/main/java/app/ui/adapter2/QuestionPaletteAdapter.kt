/*
 * RecyclerView adapter for a palette of numbered question cells. setQuestions stores the
 * JSONObjects along with the Context that bind uses to load drawables. Each cell's "status"
 * decides its background drawable, its text colour and which QuestionClickHandler method a tap
 * calls. "success", "failed" and "skipped" go to onQuestionClick, and any other status goes to
 * onCurrentQuestionClick. Rows only exist after setQuestions, which assigns context first, so the
 * lateinit context is set before any cell is bound.
 */
package app.ui.adapter2

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemQuestionPalleteBinding
import com.welvodor.R
import org.json.JSONObject

class QuestionPaletteAdapter : RecyclerView.Adapter<QuestionPaletteAdapter.QuestionViewHolder>() {
    private val questions: MutableList<JSONObject> = mutableListOf()
    /**
     * Can only be assigned through setAdapterClickHandler. While it is null, taps do nothing
     * because of the safe calls.
     */
    var clickHandler: QuestionClickHandler? = null
        private set
    /**
     * Reading this before setQuestions throws UninitializedPropertyAccessException. setQuestions
     * sets it before notifying, so bind is never reached without it.
     */
    lateinit var context: Context

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        val data = questions[position]
        holder.bind(position, data)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): QuestionViewHolder {
        val binding = ItemQuestionPalleteBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return QuestionViewHolder(binding)
    }

    fun setAdapterClickHandler(adapterClickHandler: QuestionClickHandler) {
        clickHandler = adapterClickHandler
    }

    /**
     * Replaces the whole list. The Context passed on the latest call is the one every later bind
     * uses.
     */
    fun setQuestions(questions: List<JSONObject>, ctx: Context) {
        context = ctx
        this.questions.clear()
        this.questions.addAll(questions)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return questions.size
    }

    /**
     * Both methods receive the adapter position captured when the cell was bound, together with
     * that cell's JSONObject.
     */
    interface QuestionClickHandler {
        fun onQuestionClick(position: Int, data: JSONObject)
        fun onCurrentQuestionClick(position: Int, data: JSONObject)
    }

    inner class QuestionViewHolder(private val binding: ItemQuestionPalleteBinding) :
        RecyclerView.ViewHolder(binding.rootLayout) {

        /**
         * Cells are labelled from one, for example position 0 shows "1". The click lambdas capture
         * position at bind time, so a rebind after setQuestions is what keeps it current.
         */
        fun bind(position: Int, data: JSONObject) {
            // getString throws JSONException if "status" is missing. Matching is exact and
            // case-sensitive, so "Success" falls to the else branch.
            val status = data.getString("status")
            when (status) {
                "success" -> {
                    binding.optionLayout.background =
                        ContextCompat.getDrawable(context, R.drawable.bg_attampted_pallete)
                    binding.option.setTextColor(Color.parseColor("#00BE4C"))
                    binding.optionLayout.setOnClickListener {
                        clickHandler?.onQuestionClick(position, data)
                    }
                    binding.option.text = (position + 1).toString()
                }

                "failed" -> {
                    binding.optionLayout.background =
                        ContextCompat.getDrawable(context, R.drawable.bg_incorrect_pallete)
                    binding.option.setTextColor(Color.parseColor("#FF4540"))
                    binding.optionLayout.setOnClickListener {
                        clickHandler?.onQuestionClick(position, data)
                    }
                    binding.option.text = (position + 1).toString()
                }

                "skipped" -> {
                    binding.optionLayout.background =
                        ContextCompat.getDrawable(context, R.drawable.bg_pending_pallete)
                    binding.option.setTextColor(Color.parseColor("#FF9900"))
                    binding.optionLayout.setOnClickListener {
                        clickHandler?.onQuestionClick(position, data)
                    }
                    binding.option.text = (position + 1).toString()
                }

                else -> {
                    binding.optionLayout.background =
                        ContextCompat.getDrawable(context, R.drawable.bg_current_pallete)
                    binding.option.setTextColor(Color.parseColor("#6674FF"))
                    binding.optionLayout.setOnClickListener {
                        clickHandler?.onCurrentQuestionClick(position, data)
                    }
                    binding.option.text = (position + 1).toString()
                }
            }
        }
    }
}
