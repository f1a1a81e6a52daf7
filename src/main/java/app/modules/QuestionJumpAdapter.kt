/*
 * Shows one numbered box per question JSON object, used to jump between questions. Each box is
 * labelled with its index plus one, outlined in bold blue when the object's "position" field
 * equals selectedPosition, and given a correct or wrong background when "user_response" says so.
 * Tapping a box passes its adapter position to listener; the adapter never changes
 * selectedPosition itself, so the caller sets it and refreshes the list.
 */
package app.modules

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class QuestionJumpAdapter(// initialization
        questionList: List<JSONObject>
) : RecyclerView.Adapter<QuestionJumpAdapter.QuestionJumpViewHolder>() {
    var questionList: List<JSONObject>? = questionList
    /**
     * Compared with each item's "position" field, not with the adapter index; starts at 0.
     */
    var selectedPosition = 0
    var listener: ValueCallback<Int>? = null

    override fun onBindViewHolder(holder: QuestionJumpViewHolder, position: Int) {
        val jsonObject = questionList!![holder.bindingAdapterPosition]
        // Pads to two digits: index 0 shows "01", index 8 shows "09", index 9 shows "10".
        holder.numberText!!.text = if (holder.bindingAdapterPosition < 9) {
            "0" + (holder.bindingAdapterPosition + 1)
        } else {
            (holder.bindingAdapterPosition + 1).toString()
        }
        // getInt throws JSONException when "position" is missing or not numeric.
        val pos = jsonObject.getInt("position")
        if (pos == selectedPosition) {
            holder.numberText?.typeface = Typeface.create(holder.numberText?.typeface, Typeface.BOLD)
            holder.numberText!!.setTextColor(Color.parseColor("#198afe"))
            holder.numberText!!.setBackgroundResource(R.drawable.blue_box_outline)
        } else {
            holder.numberText?.typeface = Typeface.create(holder.numberText?.typeface, Typeface.NORMAL)
            holder.numberText!!.setTextColor(Color.BLACK)
            holder.numberText!!.setBackgroundResource(R.drawable.box_outline)
        }
        // Applied after the selection styling, so a graded answer's background replaces the
        // outline while the bold blue text stays; the check ignores case, and other values leave
        // the outline in place.
        if (jsonObject.has("user_response")) {
            Log.e("question_jump", "user response: " + jsonObject.getString("user_response"))
            when (jsonObject.getString("user_response").uppercase()) {
                "CORRECT" -> holder.numberText?.setBackgroundResource(R.drawable.practice_option_correct)
                "WRONG" -> holder.numberText?.setBackgroundResource(R.drawable.practice_option_wrong)
            }
        }

        // With no listener set, taps do nothing.
        holder.numberText!!.setOnClickListener {
            if (listener != null) {
                listener!!.accept(holder.bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionJumpViewHolder {
        // infalte the item Layout
        val v = LayoutInflater.from(parent.context).inflate(R.layout.question_jump_view, parent, false)
        return QuestionJumpViewHolder(v)
    }

    override fun getItemCount(): Int { // Returns the total count of items in the list
        return questionList?.size ?: 0
    }

    //Holder
    class QuestionJumpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // init the item view's
        val numberText: TextView? = itemView.findViewById(R.id.number)
    }

}
