/*
 * Shows a list of topic JSON objects as cards that expand to offer two courses, BEGINNER and
 * INTERMEDIATE, plus an explore action. Tapping a collapsed card marks its topic with an "expand"
 * key, remembers the holder, shows a shimmer and passes the topic to expandListener. The caller
 * then calls updateJourneyProgress, which opens the course cards on that holder and sets its
 * progress bars and button labels. Button taps send clickListener a map with "topic",
 * "view_holder" and one of "course", "is_resume" or "is_explore". The info icons send a level name
 * to levelListener.
 */
package adapters

import analytics.Analytics
import android.animation.ObjectAnimator
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class TopicAdapter2 constructor (topicList: List<JSONObject>) : 
        RecyclerView.Adapter<TopicAdapter2.TopicViewHolder>() {
    /**
     * Read with !! at bind and click time; getItemCount treats null as an empty list.
     */
    var topics: List<JSONObject>? = null
    /**
     * Receives one map per button tap; the "view_holder" entry lets the receiver tell which card
     * was tapped.
     */
    var clickListener: ValueCallback<Map<String, Any?>>? = null
    /**
     * Called with a map holding only "topic" when a card is expanded.
     */
    var expandListener: ValueCallback<Map<String, Any?>>? = null
    /**
     * Receives "BEGINNER" or "INTERMEDIATE" from the matching info icon.
     */
    var levelListener: ValueCallback<String>? = null
    private var leftMargin: Int = 0
    private var rightMargin: Int = 0
    /**
     * Overwritten on every bind, with dpToPx(90f) for position 0 and dpToPx(7f) otherwise, so it
     * holds the value for whichever row was bound last.
     */
    private var topMargin: Int = 0
    private var bottomMargin: Int = 0
    var active: Boolean = false
    var journeyType: String = ""
    /**
     * The one holder that updateJourneyProgress acts on; it is set when a card is expanded and
     * cleared when that card is collapsed or rebound.
     */
    private var expandedHolder: TopicViewHolder? = null
    private var expandedPosition: Int = 0

    /**
     * Every view is looked up as nullable except cardView, which is a cast: the layout's root must
     * be a CardView, or construction throws ClassCastException.
     */
    class TopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: ConstraintLayout? = itemView.findViewById(R.id.card)
        val foundationText: TextView? = itemView.findViewById(R.id.foundation_text)
        val explore: Button? = itemView.findViewById(R.id.explore)
        val cardView: CardView = itemView as CardView
        val foundationInfo: ImageView? = itemView.findViewById(R.id.foundation_info)
        val crashInfo: ImageView? = itemView.findViewById(R.id.crash_info)
        val exploreArrow: ImageView? = itemView.findViewById(R.id.explore_arrow)
        val foundationRestartArrow: ImageView? = itemView.findViewById(R.id.foundation_restart_arrow)
        val crashRestartArrow: ImageView? = itemView.findViewById(R.id.crash_restart_arrow)
        val foundationArrow: ImageView? = itemView.findViewById(R.id.foundation_arrow)
        val crashArrow: ImageView? = itemView.findViewById(R.id.crash_arrow)
        val name: TextView? = itemView.findViewById(R.id.name)
        val progress: ProgressBar? = itemView.findViewById(R.id.progress)
        val foundationProgress: ProgressBar? = itemView.findViewById(R.id.foundation_progress)
        val foundationProgressText: TextView? = itemView.findViewById(R.id.foundation_progress_text)
        val restartFoundation: Button? = itemView.findViewById(R.id.restart_foundation)
        val foundationStartAgain: Button? = itemView.findViewById(R.id.foundation_start_again)
        val crashProgress: ProgressBar? = itemView.findViewById(R.id.crash_progress)
        val crashProgressText: TextView? = itemView.findViewById(R.id.crash_progress_text)
        val restartCrash: Button? = itemView.findViewById(R.id.restart_crash)
        val crashStartAgain: Button? = itemView.findViewById(R.id.crash_start_again)
        val expand: ImageView? = itemView.findViewById(R.id.expand)
        val foundationDes: TextView? = itemView.findViewById(R.id.foundation_des)
        val crashDes: TextView? = itemView.findViewById(R.id.crash_des)
        val exploreCard: CardView? = itemView.findViewById(R.id.explore_card)
        val crashCard: CardView? = itemView.findViewById(R.id.crash_card)
        val foundationCard: CardView? = itemView.findViewById(R.id.foundation_card)
        val crashText: TextView? = itemView.findViewById(R.id.crash_text)
        val courseShimmer: ShimmerFrameLayout? = itemView.findViewById(R.id.course_shimmer)
    }

    /**
     * Side margins come from dpToPx(15f) and top and bottom margins from dpToPx(7f), each
     * truncated to Int once here; only topMargin is recomputed later.
     */
    init {
        val htr  = AppController.getInstance().dpToPx(15f)
        this.leftMargin = htr.toInt()
        this.rightMargin = htr.toInt()
        val htr2  = AppController.getInstance().dpToPx(7f)
        this.topMargin = htr2.toInt()
        this.bottomMargin = htr2.toInt()
        // The list reference is kept rather than copied, so adding and removing the "expand" key
        // changes the caller's own objects.
        this.topics = topicList
        this.active = true
    }

    /**
     * Both states hide the shimmer, so the expansion done by updateJourneyProgress also ends the
     * loading placeholder started by showShimmer. Rotation is set absolutely (180 open, 0 closed),
     * overriding whatever angle the click animation reached.
     */
    private fun setExpanded(holder: TopicViewHolder, expanded: Boolean) {
        if (expanded) {
            holder.expand?.rotation = 180f
            holder.foundationCard?.visibility = View.VISIBLE
            holder.exploreCard?.visibility = View.VISIBLE
            holder.crashCard?.visibility = View.VISIBLE
            holder.courseShimmer?.visibility = View.GONE
        } else {
            holder.expand?.rotation = 0f
            holder.foundationCard?.visibility = View.GONE
            holder.exploreCard?.visibility = View.GONE
            holder.crashCard?.visibility = View.GONE
            holder.courseShimmer?.visibility = View.GONE
        }
    }

    /**
     * Changes margins only when the view's layout params support them and leaves other params as
     * they are. requestLayout makes the new margins take effect.
     */
    private fun setMargins2(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    /**
     * Stays visible while a just-expanded card waits for updateJourneyProgress; setExpanded hides
     * it again.
     */
    private fun showShimmer(holder: TopicViewHolder) {
        holder.courseShimmer?.visibility = View.VISIBLE
        holder.courseShimmer?.startShimmer()
    }


    override fun onBindViewHolder(holder: TopicViewHolder, i: Int) {
        // Throws if topics is null; getItemCount keeps i within the list size.
        val topic = topics!![i]
        holder.name!!.text = topic.getString("name")
        // The first row gets a dpToPx(90f) top margin and every other row dpToPx(7f). Both
        // branches set margins because a recycled card may still carry another row's values.
        if (i == 0) {
            this.topMargin = AppController.getInstance().dpToPx(90f).toInt()
            setMargins2(holder.cardView, leftMargin, topMargin, rightMargin, bottomMargin)
        } else {
            this.topMargin = AppController.getInstance().dpToPx(7f).toInt()
            setMargins2(holder.cardView, leftMargin, topMargin, rightMargin, bottomMargin)
        }
        // A rebound holder always starts collapsed; the topic's "expand" flag is cleared to match,
        // and the holder stops receiving journey progress.
        setExpanded(holder, false)
        topic.remove("expand")
        if (expandedHolder === holder) expandedHolder = null
        // Handlers look up the position through bindingAdapterPosition when tapped instead of
        // capturing i, so they follow the item if it moves after binding.
        holder.restartFoundation?.setOnClickListener {
            val event = ArrayMap<String, Any?>()
            event["topic"] = topics!![holder.bindingAdapterPosition]
            event["course"] = "BEGINNER"
            event["view_holder"] = holder
            clickListener?.accept(event)
        }
        holder.crashInfo?.setOnClickListener { levelListener?.accept("INTERMEDIATE") }
        holder.foundationInfo?.setOnClickListener { levelListener?.accept("BEGINNER") }
        // The arrow images forward their taps to the matching button through performClick, so each
        // arrow and its button send the same event.
        holder.crashArrow?.setOnClickListener { holder.crashStartAgain?.performClick() }
        holder.foundationArrow?.setOnClickListener { holder.foundationStartAgain?.performClick() }
        holder.foundationRestartArrow?.setOnClickListener { holder.restartFoundation?.performClick() }
        holder.crashRestartArrow?.setOnClickListener { holder.restartCrash?.performClick() }
        holder.restartCrash?.setOnClickListener {
            val event = ArrayMap<String, Any?>()
            event["topic"] = topics!![holder.bindingAdapterPosition]
            event["course"] = "INTERMEDIATE"
            event["view_holder"] = holder
            clickListener?.accept(event)
        }
        holder.exploreArrow?.setOnClickListener { holder.explore?.performClick() }
        holder.explore?.setOnClickListener {
            val event = ArrayMap<String, Any?>()
            event["topic"] = topics!![holder.bindingAdapterPosition]
            event["is_explore"] = "1"
            event["view_holder"] = holder
            clickListener?.accept(event)
        }
        // The event depends on the button's current label, which updateJourneyProgress sets. A
        // label starting with "Start" in any case, such as "Start New", sends a BEGINNER course
        // event, while "Resume" sends an is_resume event. The !! means the layout must contain
        // this button.
        holder.foundationStartAgain!!.setOnClickListener {
            val text = holder.foundationStartAgain!!.text
            if (text.toString().startsWith("Start", true)) {
                val event = ArrayMap<String, Any?>()
                event["topic"] = topics!![holder.bindingAdapterPosition]
                event["course"] = "BEGINNER"
                event["view_holder"] = holder
                clickListener?.accept(event)
            } else {
                val event = ArrayMap<String, Any?>()
                event["topic"] = topics!![holder.bindingAdapterPosition]
                event["is_resume"] = "1"
                event["view_holder"] = holder
                clickListener?.accept(event)
            }
        }
        // Follows the same label rule as the foundation button, with INTERMEDIATE as the course
        // for a fresh start.
        holder.crashStartAgain!!.setOnClickListener {
            val event: ArrayMap<String, Any> = ArrayMap<String, Any>()
            val text = holder.crashStartAgain!!.text
            if (text.toString().startsWith("Start", true)) {
                event["topic"] = topics!![holder.bindingAdapterPosition]
                event["course"] = "INTERMEDIATE"
                event["view_holder"] = holder
                clickListener?.accept(event)
            } else {
                event["topic"] = topics!![holder.bindingAdapterPosition]
                event["is_resume"] = "1"
                event["view_holder"] = holder
                clickListener?.accept(event)
            }
        }
        // The listener returns false, so it never consumes touches on the arrow and they continue
        // through normal dispatch.
        holder.expand?.setOnTouchListener(PassThroughTouchListener())
        // Toggles the card. Collapsing logs verify_journey and clears the tracked holder.
        // Expanding tracks this holder, flags the topic, hands it to expandListener and shows the
        // shimmer until updateJourneyProgress opens the course cards.
        holder.card!!.setOnClickListener {
            // Rotates the arrow 180 degrees from its current angle over 300 ms; on collapse,
            // setExpanded then sets the rotation to 0 directly.
            val ani = ObjectAnimator.ofFloat(
                    holder.expand!!, "rotation",
                    holder.expand!!.rotation,
                    holder.expand!!.rotation + 180f
            )
            ani.duration = 300
            ani.start()
            val pos = holder.bindingAdapterPosition
            // The "expand" key marks a topic whose course cards are open
            if (topics!![pos].has("expand")) {
                Analytics.logEvent("verify_journey")
                this.expandedHolder = null
                topics!![pos].remove("expand")
                setExpanded(holder, false)
            } else {
                // Only the latest expanded holder is tracked. A card expanded earlier keeps its
                // flag and its open cards but no longer gets progress updates.
                this.expandedHolder = holder
                this.expandedPosition = holder.bindingAdapterPosition
                // Only the presence of the key is checked; the "0" value is never read here.
                topics!![pos].put("expand", "0")
                val event = ArrayMap<String, Any?>()
                event["topic"] = topics!![pos]
                expandListener?.accept(event)
                showShimmer(holder)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (topics == null) 0 else topics!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.topics_adapter_new_view, parent, false)
        return TopicViewHolder(view)
    }

    /**
     * Position 0 gets its own view type, 999, so the first row's holders are pooled apart from the
     * others, even though onCreateViewHolder inflates the same layout for both.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return 999
        }
        return super.getItemViewType(position)
    }

    /**
     * Applies course progress to the tracked expanded card and does nothing when no card is
     * tracked. journeyType chooses the layout: "BEGINNER" shows foundation progress with Resume
     * and restart, any other non-empty value shows crash progress with Resume, and an empty string
     * offers Start New on both courses. The parameter shadows the journeyType property, which
     * stays unchanged.
     */
    fun updateJourneyProgress(journeyType: String, progress: Int) {
        if (expandedHolder == null) {
            return
        }
        val holder = expandedHolder
        setExpanded(holder!!, true)
        if (journeyType.isNotEmpty()) {
            holder!!.foundationProgress?.visibility = View.VISIBLE
            holder.foundationProgressText?.visibility = View.VISIBLE
            if (journeyType == "BEGINNER") {
                holder.foundationDes?.visibility = View.GONE
                holder.crashDes?.visibility = View.GONE
                // Progress is capped at 100 and animated up from 0 over 2 s. For example, 130
                // shows "100%" and a full bar, and 45 shows "45%". Zero or negative progress sets
                // the bar to 0 and shows "0%" with no animation.
                if (progress > 0) {
                    var pro = progress
                    if (progress > 100) {
                        pro = 100
                    }
                    holder.foundationProgressText?.text = "$pro%"
                    val animation = ObjectAnimator.ofInt(
                            holder.foundationProgress!!, "progress", 0, pro
                    )
                    animation.duration = 2_000
                    animation.start()
                } else {
                    holder.foundationProgress!!.progress = 0
                    holder.foundationProgressText?.text = "0%"
                    holder.foundationProgress?.visibility = View.VISIBLE
                    holder.foundationProgressText?.visibility = View.VISIBLE
                }
                holder.foundationStartAgain?.visibility = View.VISIBLE
                // These labels decide what the start-again buttons send when tapped: "Resume"
                // sends is_resume, and "Start New" starts that button's course.
                holder.foundationStartAgain?.text = "Resume"
                holder.restartFoundation?.visibility = View.VISIBLE
                holder.restartFoundation?.isEnabled = true
                holder.foundationRestartArrow?.visibility = View.VISIBLE
                holder.foundationArrow?.visibility = View.VISIBLE
                holder.crashStartAgain?.visibility = View.VISIBLE
                holder.crashStartAgain?.text = "Start New"
                holder.crashRestartArrow?.visibility = View.GONE
                holder.crashArrow?.visibility = View.VISIBLE
                holder.restartCrash?.visibility = View.INVISIBLE
                holder.crashRestartArrow?.visibility = View.GONE
                holder.crashProgress?.visibility = View.GONE
                holder.crashProgressText?.visibility = View.INVISIBLE
            } else {
                holder.foundationDes?.visibility = View.GONE
                holder.crashDes?.visibility = View.GONE
                // Clamps progress the same way as the beginner branch. With progress of 0 or less,
                // though, the crash bar and its text are hidden rather than shown at 0%.
                if (progress > 0) {
                    holder.crashProgress?.visibility = View.VISIBLE
                    holder.crashProgressText?.visibility = View.VISIBLE
                    var pro = progress
                    if (progress > 100) {
                        pro = 100
                    }
                    holder.crashProgressText?.text = "$pro%"
                    val animation = ObjectAnimator.ofInt(holder.crashProgress!!, "progress", 0, pro)
                    animation.duration = 2_000
                    animation.start()
                } else {
                    holder.crashProgress!!.progress = 0
                    holder.crashProgressText?.text = "0%"
                    holder.crashProgress?.visibility = View.INVISIBLE
                    holder.crashProgressText?.visibility = View.INVISIBLE
                }
                holder.foundationStartAgain?.visibility = View.VISIBLE
                holder.foundationStartAgain?.text = "Start New"
                holder.foundationArrow?.visibility = View.VISIBLE
                holder.foundationRestartArrow?.visibility = View.GONE
                holder.restartFoundation?.visibility = View.INVISIBLE
                // The restart button is hidden and disabled, and its arrow is hidden, so the
                // beginner course offers only Start New.
                holder.restartFoundation?.isEnabled = false
                holder.crashStartAgain?.visibility = View.VISIBLE
                holder.crashStartAgain?.text = "Resume"
                holder.crashArrow?.visibility = View.VISIBLE
                holder.crashRestartArrow?.visibility = View.VISIBLE
                holder.restartCrash?.visibility = View.VISIBLE
                holder.foundationProgress?.visibility = View.GONE
                holder.foundationProgressText?.visibility = View.INVISIBLE
            }
        } else {
            holder!!.foundationProgress?.visibility = View.GONE
            holder.foundationProgressText?.visibility = View.INVISIBLE
            holder.crashProgress?.visibility = View.GONE
            holder.crashProgressText?.visibility = View.INVISIBLE
            holder.foundationStartAgain?.visibility = View.VISIBLE
            holder.foundationStartAgain?.text = "Start New"
            holder.foundationRestartArrow?.visibility = View.GONE
            holder.restartFoundation?.visibility = View.INVISIBLE
            holder.restartFoundation?.isEnabled = false
            holder.foundationArrow?.visibility = View.VISIBLE
            holder.crashStartAgain?.visibility = View.VISIBLE
            holder.crashStartAgain?.text = "Start New"
            holder.crashArrow?.visibility = View.VISIBLE
            holder.crashRestartArrow?.visibility = View.GONE
            holder.restartCrash?.visibility = View.INVISIBLE
        }
    }
}
