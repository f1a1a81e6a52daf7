/*
 * Draws the question palette: one numbered cell per question, coloured by a status code, with taps
 * reported by index. setQuestions stores the context and the status list together and then
 * refreshes everything. It has to run before the first bind, because the view holder reads the
 * lateinit context to load drawables. Each cell's label is its position plus one. Its click
 * handler passes that same zero-based position to the registered PaletteClickListener.
 */
package app.question

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemQuestionPalleteBinding
import com.welvodor.R

class PaletteAdapter : RecyclerView.Adapter<PaletteAdapter.PaletteViewHolder>() {

    /**
     * Holds one status code per question, indexed by position: 1 unattempted, 2 attempted, 3
     * marked pending, 4 current.
     */
    private val questionNumbers = ArrayList<Int>()
    private var clickHandler: PaletteClickListener? = null
    /**
     * This is lateinit, so reading it before setContext or setQuestions throws.
     */
    private lateinit var context: Context

    fun getClickHandler(): PaletteClickListener? {
        return clickHandler
    }

    fun getContext(): Context {
        return context
    }

    override fun onBindViewHolder(holder: PaletteViewHolder, position: Int) {
        // The stored value is the status code, not the question number; the number comes from the
        // position.
        holder.bind(position, questionNumbers[position]);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaletteViewHolder {
        val binding: ItemQuestionPalleteBinding = ItemQuestionPalleteBinding.inflate(
            LayoutInflater.from(parent.getContext()), parent, false
        )
        return PaletteViewHolder(binding)
    }

    fun setClickHandler(adapterClickHandler: PaletteClickListener) {
        this.clickHandler = adapterClickHandler
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setQuestions(questions: List<Int>, context: Context) {
        setContext(context)
        // Clears and then copies, so later changes to the caller's list don't reach the adapter.
        questionNumbers.clear()
        questionNumbers.addAll(questions)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return questionNumbers.size
    }

    inner class PaletteViewHolder(private val binding: ItemQuestionPalleteBinding) :
        RecyclerView.ViewHolder(binding.rootLayout) {
        fun bind(position: Int, status: Int) {
            // Codes outside 1 to 4 set no style, so the cell keeps whatever a recycled holder last
            // showed.
            when (status) {
                1 -> {

                    //unattempted
                    binding.optionLayout.setBackground(
                        ContextCompat.getDrawable(
                            getContext(),
                            R.drawable.bg_unattampted_pallete
                        )
                    )
                    binding.option.setTextColor(Color.parseColor("#8F8F8F"))
                }

                2 -> {
                    //attempted
                    binding.optionLayout.setBackground(
                        ContextCompat.getDrawable(
                            getContext(),
                            R.drawable.bg_attampted_pallete
                        )
                    )
                    binding.option.setTextColor(Color.parseColor("#00BE4C"))
                }

                3 -> {
                    //marked as pending
                    binding.optionLayout.setBackground(
                        ContextCompat.getDrawable(
                            getContext(),
                            R.drawable.bg_pending_pallete
                        )
                    )
                    binding.option.setTextColor(Color.parseColor("#FF9900"))
                }

                4 -> {
                    //current
                    binding.optionLayout.setBackground(
                        ContextCompat.getDrawable(
                            getContext(),
                            R.drawable.bg_current_pallete
                        )
                    )
                    binding.option.setTextColor(Color.parseColor("#6674FF"))
                }
            }
            // Shows one-based numbers, for example position 0 reads "1".
            binding.option.setText((position + 1).toString())
            // The handler is looked up at tap time, so a handler set after binding still receives
            // clicks.
            binding.rootLayout.setOnClickListener { view: View? ->
                if (getClickHandler() != null) {
                    // Reports the zero-based position captured when the cell was bound.
                    getClickHandler()!!.onQuestionClick(position)
                }
            }
        }
    }

    interface PaletteClickListener {
        fun onQuestionClick(questionIndex: Int)
    }
}
