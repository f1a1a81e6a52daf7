/*
 * Renders a list of JSON topic objects as cards and lets at most one card be expanded at a time.
 * Tapping a card adds or removes an "expand" key on its topic, rotates the arrow, and on expansion
 * calls the expand listener and starts a shimmer. The shimmer stays until the caller passes class
 * counts to updateButtons, which fills in the three class buttons of the expanded holder. Those
 * buttons report the topic, the class type and the holder to the class-click listener. The
 * selectedHolder and selectedPosition fields and the "expand" key together track which topic is
 * open.
 */
package adapters

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LiveClassTopicBinding
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject
import analytics.Analytics

class TopicAdapter(topicList: List<JSONObject>) : RecyclerView.Adapter<TopicAdapter.TopicViewHolder>() {
    /**
     * A null list gives an item count of 0, so onBindViewHolder's non-null assertion is not
     * reached for an empty adapter.
     */
    private var topics: List<JSONObject>? = topicList
    private var searchText = ""
    /**
     * The holder showing the expanded topic, and the only one updateButtons changes; it is null
     * when nothing is expanded or when that holder has been rebound.
     */
    private var selectedHolder: TopicViewHolder? = null
    /**
     * The position of the expanded topic, used to clear its "expand" key when another card opens;
     * it is read only while selectedHolder is non-null.
     */
    private var selectedPosition = 0

    private var onClassClickListener: ValueCallback<Map<String, Any>>? = null
    private var onTopicExpandListener: ValueCallback<Map<String, Any>>? = null

    private val startMargin = AppController.getInstance().dpToPx(15F).toInt()
    private val endMargin = startMargin
    /**
     * It is a var because each bind overwrites it (90dp for row 0, 7dp otherwise), while
     * bottomMargin copies the 7dp value once at construction.
     */
    private var topMargin = AppController.getInstance().dpToPx(7F).toInt()

    private val bottomMargin = topMargin

    class TopicViewHolder(val binding: LiveClassTopicBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Only swaps the reference; no notify call is made, so the list shows the change only after
     * the caller notifies the adapter.
     */
    fun setTopics(list: List<JSONObject>?) {
        topics = list
    }

    fun setOnTopicExpandListener(listener: ValueCallback<Map<String, Any>>?) {
        onTopicExpandListener = listener
    }

    override fun getItemCount(): Int = topics?.size ?: 0

    fun setSearchText(text: String) {
        searchText = text
    }

    fun setOnClassClickListener(listener: ValueCallback<Map<String, Any>>?) {
        onClassClickListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val topic = topics!![position]

            holder.binding.name.text = topic.getString("name")

        // Margins are set on every bind because a recycled holder can move between row 0 and other
        // rows, and it would otherwise keep the old top margin.
        if(position == 0) {
            topMargin = AppController.getInstance().dpToPx(90F).toInt()
            applyMargins(holder.binding.root, startMargin,topMargin , endMargin, bottomMargin)
        } else {
            topMargin = AppController.getInstance().dpToPx(7F).toInt()
            applyMargins(holder.binding.root, startMargin,topMargin , endMargin, bottomMargin)
        }
        // A rebound holder always starts collapsed, so the topic's "expand" key is cleared to match
        // and the holder stops receiving updateButtons.
        updateExpandState(holder, false) // Initialize collapsed state
        topic.remove("expand")
        if (selectedHolder === holder) selectedHolder = null

        // The listeners are set again on each bind and read the holder's current
        // bindingAdapterPosition when clicked, not the position captured here.
        holder.binding.viewUpcomingClasses.setOnClickListener { view ->
            handleUpcomingClick(holder, this, view)
        }

        holder.binding.viewPreviousClasses.setOnClickListener { view ->
            handlePreviousClick(holder, this, view)
        }

        holder.binding.viewOngoingClasses.setOnClickListener { view ->
            handleOngoingClick(holder, this, view)
        }

        // This listener returns false, so touches on the arrow are not consumed here and the
        // view's normal touch handling goes on.
        holder.binding.expand.setOnTouchListener(PassThroughTouchListener())

        holder.binding.card.setOnClickListener { view ->
            handleExpandClick(holder, this, view)
        }
    }

    /**
     * The button label works as a guard: "No Classes" contains "no" when case is ignored, so the
     * click is dropped, while "View" passes and the listener gets the topic, "upcoming" and the
     * holder.
     */
    private fun handleUpcomingClick(holder: TopicViewHolder, adapter: TopicAdapter, view: View) {
        val classCount = holder.binding.viewUpcomingClasses.text
        if(classCount.contains("no",true)) {
            return
        }

        val map = ArrayMap<String, Any>()
        map["topic"] = adapter.topics!![holder.bindingAdapterPosition]
        map["class_type"] = "upcoming"
        map["view_holder"] = holder
        adapter.onClassClickListener?.accept(map)
    }

    private fun handlePreviousClick(holder: TopicViewHolder, adapter: TopicAdapter, view: View) {
        val classCount = holder.binding.viewPreviousClasses.text
        if(classCount.contains("no",true)) {
            return
        }
        val map = ArrayMap<String, Any>()
        map["topic"] = adapter.topics!![holder.bindingAdapterPosition]
        // The class_type values differ in case ("upcoming", "Previous", "Ongoing"), and listeners
        // receive them exactly as written.
        map["class_type"] = "Previous"
        map["view_holder"] = holder
        adapter.onClassClickListener?.accept(map)
    }

    private fun handleOngoingClick(holder: TopicViewHolder, adapter: TopicAdapter, view: View) {
        val classCount = holder.binding.viewOngoingClasses.text
        if(classCount.contains("no",true)) {
            return
        }
        val map = ArrayMap<String, Any>()
        map["topic"] = adapter.topics!![holder.bindingAdapterPosition]
        map["class_type"] = "Ongoing"
        map["view_holder"] = holder
        adapter.onClassClickListener?.accept(map)
    }

    /**
     * Each tap rotates the arrow by 180 degrees from its current angle, so 0 becomes 180 and 180
     * becomes 360.
     */
    private fun handleExpandClick(holder: TopicViewHolder, adapter: TopicAdapter, view: View) {
        val animator = ObjectAnimator.ofFloat(
            holder.binding.expand,
            "rotation",
            holder.binding.expand.rotation,
            holder.binding.expand.rotation + 180f
        )
        animator.duration = 300
        animator.start()

        // The presence of the key marks the topic as open, so this branch collapses it and clears
        // the selection.
        if (adapter.topics!![holder.bindingAdapterPosition].has("expand")) {
            Analytics.logEvent("verify_journey")
            adapter.selectedHolder = null
            adapter.topics!![holder.bindingAdapterPosition].remove("expand")
            adapter.updateExpandState(holder, false)
        } else {
            // Before the new card opens, the previously open topic loses its key and its holder is
            // collapsed, which keeps at most one topic expanded.
            if (adapter.selectedHolder!=null) {
                    adapter.topics!![adapter.selectedPosition].remove("expand")
                adapter.updateExpandState(adapter.selectedHolder!!, false)
            }
            adapter.selectedHolder = holder
            adapter.selectedPosition = holder.bindingAdapterPosition
            // Only the presence of the key is checked; the value "0" is never read here.
            adapter.topics!![holder.bindingAdapterPosition].put("expand", "0")
            val map = ArrayMap<String, Any>()
            map["topic"] = adapter.topics!![holder.bindingAdapterPosition]

            adapter.onTopicExpandListener?.accept(map)
            // The card shows a shimmer until updateButtons is called with the counts.
            adapter.showContent(holder)
        }
    }

    /**
     * Sets the arrow to an absolute angle (180 or 0) and shows or hides the three class cards
     * together; the shimmer is hidden in both cases.
     */
    private fun updateExpandState(holder: TopicViewHolder, expanded: Boolean) {
        if (expanded) {
            holder.binding.expand.setRotation(180f)
            holder.binding.upcomingClassesCard.visibility = View.VISIBLE
            holder.binding.previousClassesCard.visibility = View.VISIBLE
            holder.binding.ongoingClassesCard.visibility = View.VISIBLE
            holder.binding.classesShimmer.visibility = View.GONE
        } else {
            holder.binding.expand.rotation = 0f
            holder.binding.upcomingClassesCard.visibility = View.GONE
            holder.binding.previousClassesCard.visibility = View.GONE
            holder.binding.ongoingClassesCard.visibility = View.GONE
            holder.binding.classesShimmer.visibility = View.GONE
        }
    }

    /**
     * Each count above 0 gives a gradient "View" button, and 0 or less gives a grey "No Classes"
     * button. For example, (2, 0, 5) leaves only the ongoing button disabled by the label guard in
     * its click handler.
     */
    fun updateButtons(upcomingCount: Int, ongoingCount: Int, previousCount: Int) {

        // Does nothing if no expanded topic is currently bound to a holder.
        val view = selectedHolder ?: return
        updateExpandState(view, true)

        if(upcomingCount > 0) {
            selectedHolder?.binding?.viewUpcomingClasses?.setBackgroundResource(R.drawable.gradient_curved_edge_button)
            selectedHolder?.binding?.viewUpcomingClasses?.text = "View"
        } else {
            selectedHolder?.binding?.viewUpcomingClasses?.text = "No Classes"
            selectedHolder?.binding?.viewUpcomingClasses?.setBackgroundResource(R.drawable.grey_curved_edge_button)
        }

        if(ongoingCount > 0) {
            selectedHolder?.binding?.viewOngoingClasses?.setBackgroundResource(R.drawable.gradient_curved_edge_button)
            selectedHolder?.binding?.viewOngoingClasses?.text = "View"
        } else {
            selectedHolder?.binding?.viewOngoingClasses?.text = "No Classes"
            selectedHolder?.binding?.viewOngoingClasses?.setBackgroundResource(R.drawable.grey_curved_edge_button)
        }

        if(previousCount > 0) {
            selectedHolder?.binding?.viewPreviousClasses?.setBackgroundResource(R.drawable.gradient_curved_edge_button)
            selectedHolder?.binding?.viewPreviousClasses?.text = "View"
        } else {
            selectedHolder?.binding?.viewPreviousClasses?.text = "No Classes"
            selectedHolder?.binding?.viewPreviousClasses?.setBackgroundResource(R.drawable.grey_curved_edge_button)
        }
    }

    /**
     * Only layouts whose params are MarginLayoutParams get margins; for any other params nothing
     * changes.
     */
    private fun applyMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(left, top, right, bottom) // Adjust spacing
            view.requestLayout()
        }
    }

    private fun showContent(holder: TopicViewHolder) {
        holder.binding.classesShimmer.visibility = View.VISIBLE
        holder.binding.classesShimmer.startShimmer()
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val binding = LiveClassTopicBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return TopicViewHolder(binding)
    }

    /**
     * It consumes no events, so touch handling passes on as if no listener were set.
     */
    private class PassThroughTouchListener : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return false
        }
    }
}
