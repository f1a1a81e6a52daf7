/*
 * Shows streams as selectable cards with one always chosen, and reports taps through a listener.
 * The row at selectedPosition (the first row by default) gets the highlighted background, blue
 * text and the coloured icon. Other rows get the grey icon and black text. A tap on another card
 * stores its position, passes it to the listener, and rebinds every row so icons and highlights
 * follow the new choice. setSelectedPosition changes the choice without a rebind or a listener
 * call.
 */
package app.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.model.StreamType
import com.welvodor.R
import com.welvodor.utils.ValueCallback

class StreamTypeAdapter(private var streamTypeList : List<StreamType>
):RecyclerView.Adapter<StreamTypeAdapter.StreamTypeViewHolder>() {

        private var selectedPosition = 0
        private var selectionListener: ValueCallback<Any>? = null

    class StreamTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val streamCard : CardView? = itemView.findViewById(R.id.stream_type_card)
        val streamIcon : ImageView? = itemView.findViewById(R.id.stream_type_icon)
        val streamText : TextView? = itemView.findViewById(R.id.stream_type_text)
        val selectionBack:LinearLayout? = itemView.findViewById(R.id.selection_back)
    }

    override fun onBindViewHolder(holder: StreamTypeViewHolder, position: Int) {
        val stream = streamTypeList!![holder.bindingAdapterPosition]
        // id must be non-null; underscores become spaces and the casing is normalised, so
        // "MEDICAL" becomes "medical" and then "Medical".
        holder.streamText?.text = stream.id!!.replace("_"," ").toLowerCase().capitalize()
        // The icon depends on both the id and the selection, so it is worked out again on every
        // bind.
        when(stream.id){
            "ENGINEERING"->{
                if(holder.bindingAdapterPosition == selectedPosition){
                    holder.streamIcon?.setImageResource(R.drawable.engineer_icon)
                }else{
                    holder.streamIcon?.setImageResource(R.drawable.engineer_icon_grey)
                }

            }
            "MEDICAL"->{
                if(holder.bindingAdapterPosition == selectedPosition){
                    holder.streamIcon?.setImageResource(R.drawable.medical_icon)
                }else{
                    holder.streamIcon?.setImageResource(R.drawable.medical_icon_grey)
                }
            }
            else->{
                holder.streamIcon?.setImageResource(R.drawable.melvano_logo_new)
            }
        }

        holder.streamCard?.setOnClickListener {
            // Tapping the card that is already chosen does nothing, so the listener fires only on
            // a real change.
            if(holder.bindingAdapterPosition != selectedPosition) {
                holder.bindingAdapterPosition.also { selectedPosition = it }.also {
                    selectionListener?.accept(
                        it
                    )
                }
                // Redraws all rows because the old row must switch back to its grey icon.
                notifyDataSetChanged()
            }
        }

        // Setting the non-selected state explicitly keeps recycled holders from carrying an old
        // highlight.
        if (holder.bindingAdapterPosition == selectedPosition) {
            holder.selectionBack?.setBackgroundResource(R.drawable.course_selection_back)
            holder.streamText?.setTextColor(Color.parseColor("#198afe"))
        } else {
            holder.selectionBack?.setBackgroundResource(R.color.transparent)
            holder.streamText?.setTextColor(Color.BLACK) // Default text color
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StreamTypeViewHolder {
        return StreamTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stream_type_view,parent,false))
    }


    override fun getItemCount(): Int {
        return if (streamTypeList == null) 0 else streamTypeList!!.size
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

       fun setSelectionListener(onSelected: ValueCallback<Any>?) {
            this.selectionListener = onSelected
        }


}
