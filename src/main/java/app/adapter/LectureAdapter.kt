/*
 * Binds live-class lectures to RecyclerView rows: a title, a Picasso thumbnail that falls back to
 * a stored one on error, and a date and time split from lectureDateTime. Each row also gets a
 * start label and a play icon whose colour depends on whether the lecture date has passed. Play
 * and details taps go to callbacks the caller sets, and a play tap also records that row as the
 * selected position. setLectures swaps the list without refreshing the view, so the caller must
 * notify the adapter.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.LiveClassLecture
import app.ui.binding.LiveClassLectureHolderBinding
import com.welvodor.R
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LectureAdapter(lectureList: List<LiveClassLecture>, val context: Context) :
    RecyclerView.Adapter<LectureAdapter.LectureViewHolder>() {

    /**
     * Nullable so that setLectures can clear it, after which getItemCount reports no rows.
     */
    private var lectures: List<LiveClassLecture>? = null
    private var onPlayClickListener: ValueCallback<LiveClassLecture>? = null
    private var onDetailsClickListener: ValueCallback<LiveClassLecture>? = null
    private val startDateFormat = SimpleDateFormat("dd-MM-yy", Locale.ENGLISH)
    private val dateFormat = SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH)
    /**
     * The last row whose play button was tapped; it starts at 0 and is read back through
     * getSelectedPosition.
     */
    private var selectedPosition = 0
    /**
     * DateFormat.parse(String) stops when the pattern ends and ignores the trailing time text, so
     * a lecture counts as started from midnight of its day.
     */
    private fun hasStarted(liveClassXItem: LiveClassLecture): Boolean {
        return Date().after(dateFormat.parse(liveClassXItem.lectureDateTime))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: LectureViewHolder, position: Int) {
        val model = lectures!![holder.bindingAdapterPosition]

        holder.binding.lectureTitle.text = model.lectureTitle

        Log.e("live", "lecture: $model")

        Picasso.get().load(model.liveThumbnailFileName).into(holder.binding.thumbnail, object :
            Callback {
            override fun onSuccess() {

            }

            override fun onError(e: Exception) {
                // Fall back to the stored default class thumbnail
                val thumbnailSrc =
                    PrefsHelper.getInstance().getString(context, "class_thumbnail")
                Picasso.get().load(thumbnailSrc).into(holder.binding.thumbnail)
            }
        })
        // Index 0 is the date, parsed with dateFormat, and index 1 is the time, shown as it is; a
        // value with no space makes datetime[1] throw.
        val datetime = model.lectureDateTime.split(" ")
        holder.binding.time.text = datetime[1]
        val currentDate = Date()
        val classDate = dateFormat.parse(datetime[0])

        Log.e("date", "currentDate: $currentDate classDate: $classDate")
        // classDate is midnight of the lecture day, so on that day itself the label already reads
        // Started on.
        if (classDate.after(currentDate)) {
            holder.binding.startWith.text = "Starts on"
        } else {
            holder.binding.startWith.text = "Started on"
        }
        holder.binding.date.text = startDateFormat.format(classDate)
        // The position is read when the tap happens, so a row that has moved since binding still
        // reports its current lecture; with no callback set, only selectedPosition changes.
        holder.binding.playButton.setOnClickListener {
            selectedPosition = holder.bindingAdapterPosition
            onPlayClickListener?.accept(lectures!![holder.bindingAdapterPosition])
        }
        holder.binding.viewConcepts.setOnClickListener {
            onDetailsClickListener?.accept(lectures!![holder.bindingAdapterPosition])
        }
        if (hasStarted(model)) {
            holder.binding.playButton.setImageResource(R.drawable.play_button_icon)
        } else {
            holder.binding.playButton.setImageResource(R.drawable.play_button_icon_grey)
        }
        holder.binding.time.text = datetime[1]
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LectureViewHolder {
        val binding = LiveClassLectureHolderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return LectureViewHolder(binding)
    }

    fun setOnDetailsClickListener(callback: ValueCallback<LiveClassLecture>?) {
        onDetailsClickListener = callback
    }

    init {
        lectures = lectureList
    }

    fun setLectures(lectureList: MutableList<LiveClassLecture>?) {
        lectures = lectureList
    }


    fun setOnPlayClickListener(callback: ValueCallback<LiveClassLecture>?) {
        onPlayClickListener = callback
    }

    override fun getItemCount(): Int {
        return if (lectures == null) 0 else lectures!!.size
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    class LectureViewHolder(val binding: LiveClassLectureHolderBinding) :
        RecyclerView.ViewHolder(binding.root)
}
