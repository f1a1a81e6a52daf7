/*
 * Shows a list of LiveClass items as RecyclerView cards, each with a title, registration count,
 * price, start date, teacher name and image, and a subscribe toggle. When the last row is bound
 * while hasMore is true and loading is false, it fires loadMoreCallback. The caller must then call
 * setLoading(true) and later supply the grown list, because the adapter itself never changes
 * loading or hasMore. A subscribe tap changes the item in place and reports its id through
 * titleCallback. A watch tap hands the item to classCallback. The setters do not notify the
 * RecyclerView, so the caller must do that.
 */
package app.liveclass

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.LiveClass
import app.ui.binding.ClassViewHolderBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ResultCallback
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LiveClassAdapter(liveClassList: List<LiveClass>, private val context: Context) : RecyclerView.Adapter<LiveClassAdapter.ViewHolder>() {

    /**
     * Receives the id of the item whose subscribe state was just toggled.
     */
    private var titleCallback: ValueCallback<String>? = null
    private var classCallback: ValueCallback<LiveClass>? = null
    private var positionCallback: ValueCallback<Int>? = null
    private var loadMoreCallback: ResultCallback<String>? = null
    /**
     * Together with hasMore, this decides whether binding the last row asks for more data.
     */
    private var loading = false
    private var hasMore = false
    /**
     * Parses only the text before the first space of liveStartDateTime, so any time part is
     * dropped.
     */
    private val parseFormat: SimpleDateFormat = SimpleDateFormat("yyy-MM-dd", Locale.ENGLISH)
    private val displayFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yy", Locale.ENGLISH)
    /**
     * 2 gives fixed-width 280dp cards with 15dp side margins. Any other value gives full-width
     * cards with 20dp margins.
     */
    private var layoutMode = 1
    private var liveClasses: List<LiveClass>? = liveClassList

    /**
     * Runs on every bind because recycled views keep the sizes from their previous mode. Here -2
     * is WRAP_CONTENT and -1 is MATCH_PARENT. The root cast only works because onCreateViewHolder
     * inflates with the RecyclerView as parent.
     */
    private fun applyItemLayout(binding: ClassViewHolderBinding) {
        val layoutParams = binding.root.layoutParams as RecyclerView.LayoutParams
        val thumbLayoutParams = binding.thumbnail.layoutParams as FrameLayout.LayoutParams
        val thumbBackLayoutParams = binding.thumbnailBack.layoutParams as FrameLayout.LayoutParams
        val watchBtnLayoutParams = binding.watch.layoutParams as ConstraintLayout.LayoutParams
        val mainLayoutParams = binding.mainCard.layoutParams as LinearLayout.LayoutParams
        if (layoutMode == 2) {
            layoutParams.width = -2
            thumbLayoutParams.width = AppController.getInstance().dpToPx(280.0f).toInt()
            thumbBackLayoutParams.width = AppController.getInstance().dpToPx(280.0f).toInt()
            watchBtnLayoutParams.width = AppController.getInstance().dpToPx(280.0f).toInt()
            mainLayoutParams.setMarginStart(AppController.getInstance().dpToPx(15.0f).toInt())
            mainLayoutParams.setMarginEnd(AppController.getInstance().dpToPx(15.0f).toInt())
        } else {
            layoutParams.width = -1
            thumbLayoutParams.width = -1
            thumbBackLayoutParams.width = -1
            watchBtnLayoutParams.width = -1
            mainLayoutParams.setMarginStart(AppController.getInstance().dpToPx(20.0f).toInt())
            mainLayoutParams.setMarginEnd(AppController.getInstance().dpToPx(20.0f).toInt())
        }
        // Each view gets its changed params back and asks for a new layout so the new widths and
        // margins take effect.
        binding.thumbnail.setLayoutParams(thumbLayoutParams)
        binding.thumbnail.requestLayout()
        binding.thumbnailBack.setLayoutParams(thumbBackLayoutParams)
        binding.thumbnailBack.requestLayout()
        binding.watch.setLayoutParams(watchBtnLayoutParams)
        binding.watch.requestLayout()
        binding.mainCard.setLayoutParams(mainLayoutParams)
        binding.mainCard.requestLayout()
        binding.root.setLayoutParams(layoutParams)
        binding.root.requestLayout()
    }

    /**
     * Reads bindingAdapterPosition rather than position throughout, so the list index matches the
     * holder's current place.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        positionCallback?.accept(holder.bindingAdapterPosition)
        // Example: with 10 items, only binding index 9 shows the spinner and calls
        // loadMoreCallback. If loading is not set in that callback, each rebind of index 9 fires
        // it again.
        if (hasMore && !loading) {
            if (holder.bindingAdapterPosition == liveClasses!!.size - 1) {
                holder.binding.loadProgress.setVisibility(View.VISIBLE)
                loadMoreCallback?.onSuccess("")
            } else {
                holder.binding.loadProgress.setVisibility(View.GONE)
            }
        } else {
            holder.binding.loadProgress.setVisibility(View.GONE)
        }
        // The list must be non-null here. getItemCount returns 0 for a null list, so no row is
        // bound in that case.
        val liveClass: LiveClass? = liveClasses!![holder.bindingAdapterPosition]
        applyItemLayout(holder.binding)
        holder.binding.classTitle.setText(liveClass!!.title)
        holder.binding.attending.setText(liveClass.subscribedCount.toString() + " Registered")
        holder.binding.classType.setText(liveClass.price)
        val currentDate: Date = Date()
        var dateTime: Date? = null
        val startingDate = liveClass.liveStartDateTime
        // Null, empty or the literal text "null" count as no start date, so the date cell shows
        // the placeholder.
        if (!(startingDate == null || startingDate!!.length == 0) && !startingDate!!.toString().equals("null", ignoreCase = true)) {
            val split = startingDate!!.toString().split(" ")
            // SimpleDateFormat.parse throws on text that does not match. The result is midnight of
            // that day, so a class dated today already reads "Started on".
            val date: Date? = parseFormat.parse(split.get(0))
            dateTime = date
            if (date!!.after(currentDate)) {
                holder.binding.startWith.setText("Starts on")
            } else {
                holder.binding.startWith.setText("Started on")
            }
        }
        Picasso.get()
                .load(liveClass.thumbnailFileUrl)
                .into(holder.binding.thumbnail)
        Log.e("liveclass", "teacher: " + liveClass.teacher?.name)
        if (liveClass.teacher != null) {
            holder.binding.hostName.setText(liveClass.teacher!!.name)
        } else {
            holder.binding.hostName.setText("")
        }
        // When there is no teacher, Glide gets a null model.
        Glide.with(context).load(liveClass.teacher?.profileImage).apply(RequestOptions.circleCropTransform()).into(holder.binding.hostImg)
        if (dateTime != null) {
            holder.binding.date.setText(displayFormat.format(dateTime))
        } else {
            holder.binding.date.setText("-- -- ----")
        }
        // Only the value 1 counts as subscribed, and any other value shows the unsubscribed look.
        if (liveClass.userSubscribed == 1) {
            holder.binding.subscribeIcon.setImageResource(R.drawable.bell_icon_active)
            holder.binding.subscribeText.setText("Subscribed")
            holder.binding.subscribeText.setTextColor(Color.parseColor("#5ad8a3"))
        } else {
            holder.binding.subscribeText.setTextColor(Color.parseColor("#666666"))
            holder.binding.subscribeIcon.setImageResource(R.drawable.bell_icon)
            holder.binding.subscribeText.setText("Subscribe")
        }
        // Listeners are replaced on each bind so they capture this row's current item.
        holder.binding.subscribe.setOnClickListener(View.OnClickListener { v: View? ->
            onSubscribeClicked(liveClass, holder, this, v)
        })
        holder.binding.watch.setOnClickListener(View.OnClickListener { v: View? ->
            onItemClicked(this, holder, v)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself. Passing the parent
        // still gives the root RecyclerView.LayoutParams.
        return ViewHolder(ClassViewHolderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false))
    }

    inner class ViewHolder constructor(val binding: ClassViewHolderBinding) : RecyclerView.ViewHolder(binding.getRoot())

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Only swaps the reference. Rows already on screen stay as they were until the caller notifies
     * the adapter.
     */
    fun setLiveClasses(liveClasses: List<LiveClass>?) {
        this.liveClasses = liveClasses
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    fun setLoadMoreCallback(loadMoreCallback: ResultCallback<String>?) {
        this.loadMoreCallback = loadMoreCallback
    }

    fun setLayoutMode(layoutMode: Int) {
        this.layoutMode = layoutMode
    }

    override fun getItemCount(): Int {
        // A null list is shown as empty.
        return if (liveClasses == null) 0 else liveClasses!!.size
    }

    fun setClassCallback(classCallback: ValueCallback<LiveClass>?) {
        this.classCallback = classCallback
    }

    fun setTitleCallback(titleCallback: ValueCallback<String>?) {
        this.titleCallback = titleCallback
    }

    companion object {
        /**
         * Flips userSubscribed on the shared LiveClass and updates the icon and text at once, so
         * later rebinds keep the new state. It then looks up the id by the holder's current
         * position and passes it to titleCallback.
         */
        private fun onSubscribeClicked(liveClass: LiveClass, holder: ViewHolder, adapter: LiveClassAdapter, v: View?) {
            if (liveClass.userSubscribed == 1) {
                liveClass.userSubscribed = 0
                holder.binding.subscribeText.setTextColor(Color.parseColor("#666666"))
                holder.binding.subscribeIcon.setImageResource(R.drawable.bell_icon)
                holder.binding.subscribeText.setText("Subscribe")
            } else {
                holder.binding.subscribeIcon.setImageResource(R.drawable.bell_icon_active)
                holder.binding.subscribeText.setText("Subscribed")
                holder.binding.subscribeText.setTextColor(Color.parseColor("#5ad8a3"))
                liveClass.userSubscribed = 1
            }
            if (adapter.titleCallback != null) {
                adapter.titleCallback!!.accept(adapter.liveClasses!![holder.bindingAdapterPosition]!!.id)
            }
        }

        /**
         * Passes the item at the holder's current position to classCallback, if one is set.
         */
        private fun onItemClicked(adapter: LiveClassAdapter, holder: ViewHolder, v: View?) {
            if (adapter.classCallback != null) {
                adapter.classCallback!!.accept(adapter.liveClasses!![holder.bindingAdapterPosition])
            }
        }
    }

}
