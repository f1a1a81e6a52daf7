/*
 * Shows lecture titles in a list where one row, tracked by index in selectedPosition, is drawn in
 * blue and the rest in grey. Tapping a row moves the selection there, passes that lecture to the
 * selection listener, then rebinds every row so the old highlight clears. setSelectedPosition and
 * setLectures only store their values, so the caller must notify the adapter for visible rows to
 * change.
 */
package app.comment

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.LiveClassLecture
import app.ui.binding.LectureViewHolderBinding
import com.welvodor.utils.ValueCallback

class LectureAdapter(lectureList: List<LiveClassLecture>): RecyclerView.Adapter<LectureAdapter.LectureViewHolder>() {

    private var lectures: List<LiveClassLecture>? = lectureList
    /**
     * Index into lectures, starting at the first row; it is not checked against the list size, so
     * a value outside the range highlights no row.
     */
    private var selectedPosition = 0
    private var selectionListener: ValueCallback<LiveClassLecture>? = null

    class LectureViewHolder(val binding: LectureViewHolderBinding) : RecyclerView.ViewHolder(binding.root)
    {
        fun bind(liveClassLecture: LiveClassLecture) {
            binding.lectureName.text=liveClassLecture.lectureTitle
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override  fun onBindViewHolder(holder: LectureViewHolder, position: Int) {
        holder.bind(lectures!![holder.adapterPosition])

        // Both colours are set on every bind because a recycled holder keeps the colour of the row
        // it showed before.
        if(selectedPosition==holder.adapterPosition)
        {
            holder.binding.lectureName.setTextColor(Color.parseColor("#198afe"))
        }
        else
        {
            holder.binding.lectureName.setTextColor(Color.parseColor("#424242"))
        }

        holder.binding.root.setOnClickListener {
            selectedPosition=holder.adapterPosition
            if(selectionListener!=null) selectionListener!!.accept(lectures!![holder.adapterPosition])
            // A full refresh rather than two item updates, since the previously selected index is
            // lost once selectedPosition is overwritten.
            notifyDataSetChanged()
        }
    }

    override  fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LectureViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = LectureViewHolderBinding.inflate(inflater, parent, false)
        return LectureViewHolder(binding)
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    fun setSelectionListener(listener: ValueCallback<LiveClassLecture>?) {
        selectionListener = listener
    }

    override  fun getItemCount(): Int {
        return if (lectures == null) 0 else lectures!!.size
    }


    fun setLectures(lectures: List<LiveClassLecture>?) {
        this.lectures = lectures
    }


}
