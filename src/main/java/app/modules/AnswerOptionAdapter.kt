/*
 * Shows a list of answer options as tappable rows and keeps the choice state on the option
 * JSONObjects themselves, where a "selected" key marks a picked option. A tap on a row toggles
 * that key, then notifies selectionListener and redraws the whole list. In single-choice mode the
 * other options are cleared first. getSelectedText and applySelections turn that state into a
 * semicolon-joined string of option texts and back. The showSolution, showResult, premium and
 * locked flags are read at bind or click time, so a change takes effect only after the list is
 * rebound.
 */
package app.modules

import android.annotation.SuppressLint
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class AnswerOptionAdapter(
    answerOptionList: List<JSONObject>
) : RecyclerView.Adapter<AnswerOptionAdapter.AnswerOptionViewHolder>() {
    /**
     * The adapter writes "selected" straight into the JSONObjects it holds, so anyone holding the
     * same objects sees those changes.
     */
    var answerOptionList: List<JSONObject>? = answerOptionList
    public var isMultiple:Boolean = false;
    public var showSolution = false
    var selectionListener: ValueCallback<String>? = null
    public var showResult: Boolean = false
    var locked:Boolean = false
    public var premium:Boolean = false
    class AnswerOptionViewHolder(view: View) : RecyclerView.ViewHolder(view){
            val optionLayout: LinearLayout? = itemView.findViewById(R.id.option_layout)
            val optionText: TextView? = itemView.findViewById(R.id.option)
            val root: LinearLayout? = itemView.findViewById(R.id.root)
    }

    /**
     * Removing a key that is absent does nothing, so this is harmless when nothing is selected.
     */
    fun clearSelections(){
        for (i in answerOptionList!!.indices){
            answerOptionList!![i].remove("selected")
        }
    }

    /**
     * Joins the texts of selected options in list order, each followed by ";". With A and C
     * selected out of A, B, C this gives "A;C;" and then "A;C"; with nothing selected it returns
     * an empty string.
     */
    public fun getSelectedText(): String{
        var answer = ""
        for (i in answerOptionList!!.indices){
            if (answerOptionList!![i].has("selected")){
                answer = "$answer${answerOptionList!![i].getString("option")};"
            }
        }
        // Drop the trailing separator
        if (answer.isNotEmpty()){
            answer = answer.substring(0, answer.length-1)
        }
        return answer

    }

    /**
     * Marks an option when its text occurs anywhere in selections, ignoring case, so "A;C" marks
     * options A and C. It only adds marks and never clears ones already set.
     */
    fun applySelections(selections: String) {
        for (i in answerOptionList!!.indices){
            if (selections.contains(answerOptionList!![i].getString("option"), ignoreCase =true)){
                answerOptionList!![i].put("selected","1")
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: AnswerOptionViewHolder, position: Int) {
        val answerOption = answerOptionList!![holder.adapterPosition]
        Log.e("check_show_solution", "answerOption ${answerOption}")
        // Solution mode gives every option the correct-option background at a smaller text size,
        // whatever is selected; listeners are set only in the other branch.
        if (showSolution){
            val size2 =  AppController.getInstance().dpToPx(2f).toInt()
            holder.root!!.setPadding(size2, size2,size2, size2)
            val layoutParams = holder.optionText!!.layoutParams as LinearLayout.LayoutParams
            holder.optionText!!.setTextSize(13f)
            holder.optionText!!.text = answerOption.getString("option")
            holder.optionLayout!!.setBackgroundResource(R.drawable.bg_correct_option)
            holder.optionText!!.setTextColor(Color.parseColor("#00BE4C"))
            holder.optionText!!.setTextColor(Color.BLACK)
        }else{
            if (answerOption.has("selected")){
                if(premium){
                    holder.optionLayout!!.setBackgroundResource(R.drawable.bg_selected_option_premium)
                }else{
                    holder.optionLayout!!.setBackgroundResource(R.drawable.bg_selected_option)
                }
                holder.optionText!!.setTextColor(Color.parseColor("#ffffff"))
            }else{
                holder.optionLayout!!.setBackgroundResource(R.drawable.bg_unselected_option_new)
                holder.optionText!!.setTextColor(Color.parseColor("#666666"))
            }
            // Result colouring runs after the selection colouring and overrides it. An option with
            // key "1" gets the correct style, one with key "0" the wrong style, and one with
            // neither keeps its selection look.
            if (showResult){
                if (answerOption.has("1")){
                    holder.optionLayout!!.setBackgroundResource(R.drawable.bg_correct_option_new)
                    holder.optionText!!.setTextColor(Color.parseColor("#54AE7E"))
                }else if (answerOption.has("0")){
                    holder.optionLayout!!.setBackgroundResource(R.drawable.bg_wrong_option_new)
                    holder.optionText!!.setTextColor(Color.parseColor("#FF4540"))
                }


            }


            holder.optionText!!.text = answerOption.getString("option")
            // Both touch listeners return false, so the touch is not consumed and normal handling
            // of the event continues.
            holder.optionText?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                    return false
                }

            })
            holder.optionLayout?.setOnTouchListener(object:View.OnTouchListener{
                override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {

                    return false;
                }

            })
            holder.root!!.setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {
                    Log.e("check_answer_click", "${holder.adapterPosition} isMultiple ${isMultiple}")
                    // While locked, taps are ignored and the selection stays as it is.
                    if (locked){
                        return
                    }
                    // adapterPosition is -1 when the row is no longer bound to a position, so such
                    // a tap is dropped instead of indexing the list.
                    if (holder.adapterPosition >= 0){

                        Log.e("check_answer_click", "2222 ${holder.adapterPosition} isMultiple ${isMultiple}")
                        // Single choice: picking a new option clears the previous one
                        if (!isMultiple){
                            if (!answerOptionList!![holder.adapterPosition].has("selected")){
                                clearSelections()
                            }

                        }
                        // In single mode, tapping the option that is already selected clears it
                        // and leaves nothing selected. In multiple mode each tap flips only that
                        // option.
                        if (answerOptionList!![holder.adapterPosition].has("selected")) {
                            Log.e("check_answer_click", "3333 ${holder.adapterPosition} isMultiple ${isMultiple}")
                            answerOptionList!![holder.adapterPosition].remove("selected")
                        } else {
                            Log.e("check_answer_click", "4444 ${holder.adapterPosition} isMultiple ${isMultiple}")
                            answerOptionList!![holder.adapterPosition].put("selected","1")
                        }
                        Log.e("options", "clicking" )
                        // The listener gets a fixed message, not the answer, so the choice has to
                        // be read with getSelectedText. A full rebind is needed because a
                        // single-choice tap may have cleared another row.
                        selectionListener?.accept("option selected")
                        notifyDataSetChanged()                }
                }
            })

        }






    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AnswerOptionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.answer_option_view, parent, false)
        return AnswerOptionViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Throws if answerOptionList has been set to null.
        return answerOptionList!!.size
    }


}
