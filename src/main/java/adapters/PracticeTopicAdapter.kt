/*
 * RecyclerView adapter that shows one collapsible card per topic JSON object and turns taps into
 * small maps passed to listener callbacks. Tapping a card rotates its arrow, adds an "expand" key
 * to the topic and records the holder in expandedHolder. It also shows shimmer placeholders and
 * hands the topic to the expand listener. setMockTestStats and setQuestionBankProgress fill in
 * only the holder held in expandedHolder, so they take effect only between an expansion and that
 * row's collapse or rebind. Button and arrow taps produce maps carrying "topic" and, for actions,
 * a "type", sent to the item or action listener.
 */
package adapters

import android.animation.ObjectAnimator
import android.graphics.Typeface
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
import analytics.Analytics

class PracticeTopicAdapter(topicList: List<JSONObject>) :
    RecyclerView.Adapter<PracticeTopicAdapter.TopicViewHolder>() {

    /**
     * The list and its JSONObjects are the caller's own, so adding and removing the "expand" key
     * here changes the caller's topic objects too.
     */
    private var topics: List<JSONObject>? = null
    /**
     * Chooses the topic icon in onBindViewHolder; a value other than the three handled names
     * leaves whatever icon the recycled view last showed.
     */
    private var category = ""

    private var itemClickListener: ValueCallback<Map<String, Any>>? = null
    private var actionListener: ValueCallback<Map<String, Any>>? = null
    private var expandListener: ValueCallback<Map<String, Any>>? = null
    /**
     * The single holder the stats setters write to; each new expansion replaces it, so a card
     * expanded earlier stays open on screen but gets no further stats.
     */
    private var expandedHolder: TopicViewHolder? = null

    private val leftMargin = AppController.instance.dpToPx(15f).toInt()
    private val rightMargin = leftMargin
    /**
     * A var because onBindViewHolder overwrites it on every bind: 90dp for position 0, 7dp
     * otherwise.
     */
    private var topMargin = AppController.instance.dpToPx(7f).toInt()
    private val bottomMargin = topMargin


    private var expandedPosition: Int = 0

    private var attemptedTests = 0
    /**
     * Adapter-wide, not per topic: holds the last value given to setQuestionBankProgress, and at
     * 25 or more a Resume action carries "limit_exceed".
     */
    private var attemptedQuestions = 0

    init {
        topics = topicList
    }

    /**
     * Hides the expanded card's shimmer and writes its mock-test figures, and does nothing when no
     * card is expanded. attemptedTests must parse as an integer or toInt throws
     * NumberFormatException. Marks are shown against a fixed 60, so marks "42" displays "42/60".
     */
    fun setMockTestStats(
        totalTests: String,
        attemptedTests: String,
        marks: String,
        ) {
        if (expandedHolder == null) return
        this.attemptedTests = attemptedTests.toInt()
        val holder = expandedHolder ?: return
        showLoading(holder, false)
        holder.mockTestAttempted!!.text = "$attemptedTests/$totalTests Attempted"
        holder.obtainedMarks!!.text = "$marks/60"
        holder.totalMarks!!.text = "/60"
    }

    fun setItemClickListener(listener: ValueCallback<Map<String, Any>>?) {
        itemClickListener = listener
    }

    fun setActionListener(listener: ValueCallback<Map<String, Any>>?) {
        actionListener = listener
    }

    fun setExpandListener(listener: ValueCallback<Map<String, Any>>?) {
        expandListener = listener
    }

    fun setCategory(category: String) {
        this.category = category
    }

    fun setTopics(topics: List<JSONObject>?) {
        this.topics = topics
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.practice_topic_view_holder, parent, false)
        return TopicViewHolder(view)
    }

    /**
     * A null topic list gives zero rows rather than throwing.
     */
    override fun getItemCount(): Int = topics?.size ?: 0

    /**
     * Looks each child view up once per inflation; the layout's root must be a CardView or the
     * rootCard cast throws ClassCastException.
     */
    class TopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var topicIcon: ImageView? = view.findViewById(R.id.topic_icon)
        var progressBar: ProgressBar? = view.findViewById(R.id.progress)
        var name: TextView? = view.findViewById(R.id.name)
        var obtainedMarks: TextView? = view.findViewById(R.id.obtained_marks)
        var totalMarks: TextView? = view.findViewById(R.id.total_marks)
        var expandIcon: ImageView? = view.findViewById(R.id.expand)

        var mockTestCard: CardView? = view.findViewById(R.id.mock_test_card)
        var mockTestAttempted: TextView? = view.findViewById(R.id.mock_test_attempted)
        var viewTests: Button? = view.findViewById(R.id.view_tests)
        var viewTestsIcon: ImageView? = view.findViewById(R.id.view_tests_icon)

        var questionBankCard: CardView? = view.findViewById(R.id.question_bank_card)
        var questionBankProgress: ProgressBar? = view.findViewById(R.id.question_bank_progress)
        var questionsAttempted: TextView? = view.findViewById(R.id.questions_attempted)
        var startAgain: Button? = view.findViewById(R.id.start_again)
        var restartQuestionBank: Button? = view.findViewById(R.id.restart_question_bank)

        var startArrow: ImageView? = view.findViewById(R.id.start_arrow)
        var restartArrow: ImageView? = view.findViewById(R.id.restart_arrow)

        var rootCard: CardView = view as CardView
        var card: ConstraintLayout? = view.findViewById(R.id.card)
        var questionShimmer: ShimmerFrameLayout? = view.findViewById(R.id.question_shimmer)
        var mockShimmer: ShimmerFrameLayout? = view.findViewById(R.id.mock_shimmer)

        init {
            mockTestCard = view.findViewById(R.id.mock_test_card)
        }
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        // getString throws JSONException when a topic has no "name" key.
        val item = topics!![position]
        holder.name!!.text = item.getString("name")
        // first topic gets a 90dp top margin, the others 7dp
        if (position == 0) {
            topMargin = AppController.instance.dpToPx(90f).toInt()
            applyMargins(holder.rootCard, leftMargin, topMargin, rightMargin, bottomMargin)
        } else {
            topMargin = AppController.instance.dpToPx(7f).toInt()
            applyMargins(holder.rootCard, leftMargin, topMargin, rightMargin, bottomMargin)
        }

        // Exact, case-sensitive match on the category set through setCategory.
        when (category) {
            "Physics" -> {
                holder.topicIcon?.setImageResource(R.drawable.physics_icon)
            }
            "Maths"-> {
                holder.topicIcon?.setImageResource(R.drawable.maths)
            }
            "Chemistry" -> {
                holder.topicIcon?.setImageResource(R.drawable.chemistry)
            }
        }
        // Every bind shows the row collapsed, so the topic's "expand" key is cleared to match and
        // the holder stops receiving stats.
        item.remove("expand")
        if (expandedHolder === holder) expandedHolder = null
        applyExpandedState(holder, expanded = false)
        // Because this listener returns false, touches on the arrow icon fall through to the
        // view's normal touch handling.
        holder.expandIcon?.setOnTouchListener(NoOpTouchListener())
        // Listeners are reattached on every bind and capture the holder, so each handler reads
        // adapterPosition at tap time rather than the position it was bound at.
        holder.card!!.setOnClickListener { toggleExpand(holder, this, it) }
        // Each arrow icon forwards to its button through performClick, so an icon and its button
        // share one handler.
        holder.viewTestsIcon?.setOnClickListener { onViewTestsClick(holder, it) }
        holder.viewTests!!.setOnClickListener { notifyTopicClick(this, holder, it) }
        holder.startArrow?.setOnClickListener { onStartAgainClick(holder, it) }
        holder.restartArrow?.setOnClickListener { onRestartQuestionBankClick(holder, it) }
        holder.restartQuestionBank!!.setOnClickListener { notifyStartAgain(this, holder, it) }
        holder.startAgain!!.setOnClickListener { onActionButtonClick(holder, this, it) }
    }

    /**
     * Margins change only when the parent gave the view MarginLayoutParams; otherwise the call
     * does nothing.
     */
    private fun applyMargins(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        ) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    /**
     * Both states hide the shimmers, so the loading placeholders appear only when showLoading is
     * called afterwards. Bold is applied with setTypeface(typeface, BOLD), and the normal weight
     * comes back through Typeface.create.
     */
    private fun applyExpandedState(
        holder: TopicViewHolder,
        expanded: Boolean,
        ) {
        if (expanded) {
            holder.mockTestCard!!.visibility = View.VISIBLE
            holder.questionBankCard!!.visibility = View.VISIBLE
            holder.mockShimmer!!.visibility = View.GONE
            holder.questionShimmer!!.visibility = View.GONE
            holder.name!!.setTypeface(holder.name!!.typeface, Typeface.BOLD)
        } else {
            holder.mockTestCard!!.visibility = View.GONE
            holder.questionBankCard!!.visibility = View.GONE
            holder.mockShimmer!!.visibility = View.GONE
            holder.questionShimmer!!.visibility = View.GONE
            holder.name!!.typeface = Typeface.create(holder.name!!.typeface, Typeface.NORMAL)
        }
    }

    /**
     * Hiding only sets visibility to GONE; the shimmer animation is started when shown but never
     * explicitly stopped.
     */
    private fun showLoading(holder: TopicViewHolder, show: Boolean) {
        holder.mockShimmer!!.visibility = if (show) View.VISIBLE else View.GONE
        holder.questionShimmer!!.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            holder.mockShimmer!!.startShimmer()
            holder.questionShimmer!!.startShimmer()
        }
    }

    /**
     * The arrow turns 180 degrees from its current angle, so repeated taps accumulate: 0 to 180 on
     * expand, then 180 to 360 on collapse.
     */
    private fun toggleExpand(holder: TopicViewHolder, adapter: PracticeTopicAdapter, view: View) {
        ObjectAnimator.ofFloat(holder.expandIcon!!, "rotation", holder.expandIcon!!.rotation, holder.expandIcon!!.rotation + 180).apply {
            duration = 300
            start()
        }
        val topicsList = adapter.topics!!
        val position = holder.adapterPosition
        // Whether the key is present, not its value, decides the state; the stored "0" is never
        // read.
        if (topicsList[position].has("expand")) {
            // The analytics event is logged only on collapse, not on expand.
            Analytics.logEvent("verify_journey")
            adapter.expandedHolder = null
            topicsList[position].remove("expand")
            adapter.applyExpandedState(holder, expanded = false)
        } else {
            adapter.expandedHolder = holder
            adapter.expandedPosition = holder.adapterPosition
            topicsList[position].put("expand", "0")
            val map = ArrayMap<String, Any>().apply { put("topic", topicsList[position]) }
            // The expand listener gets the same JSONObject that holds the new "expand" key, not a
            // copy.
            adapter.expandListener?.accept(map)
            adapter.applyExpandedState(holder, expanded = true)
            // The shimmers stay visible until a stats setter calls showLoading(false) for this
            // holder.
            adapter.showLoading(holder, show = true)
        }
    }

    private fun onViewTestsClick(holder: TopicViewHolder, view: View) {
        holder.viewTests?.performClick()
    }

    /**
     * Reached from the view-tests button or, through performClick, from its icon; the map carries
     * only "topic".
     */
    private fun notifyTopicClick(adapter: PracticeTopicAdapter, holder: TopicViewHolder, view: View) {
        val map = ArrayMap<String, Any>().apply { put("topic", adapter.topics!![holder.adapterPosition]) }
        adapter.itemClickListener?.accept(map)
    }

    private fun onStartAgainClick(holder: TopicViewHolder, view: View) {
        holder.startAgain?.performClick()
    }

    /**
     * Reached from the restart-question-bank button or its arrow; it sends type "Start again".
     */
    private fun notifyStartAgain(adapter: PracticeTopicAdapter, holder: TopicViewHolder, view: View) {
        val map = ArrayMap<String, Any>().apply {
            put("topic", adapter.topics!![holder.adapterPosition])
            put("type", "Start again")
        }
        adapter.actionListener?.accept(map)
    }

    private fun onRestartQuestionBankClick(holder: TopicViewHolder, view: View) {
        holder.restartQuestionBank?.performClick()
    }

    /**
     * Picks the action from the button's current label, which setQuestionBankProgress writes. A
     * label containing "Resume" sends type "Resume", and any other label sends "Start". For
     * example, after progress reported 30 attempted, a Resume map also carries "limit_exceed".
     */
    private fun onActionButtonClick(holder: TopicViewHolder, adapter: PracticeTopicAdapter, view: View) {
        with(holder.startAgain!!) {
            if (text.contains("Resume")) {
                val map = ArrayMap<String, Any>().apply {
                    if (adapter.attemptedQuestions >= 25) {
                        put("limit_exceed", "Question bank")
                    }
                    put("topic", adapter.topics!![holder.adapterPosition])
                    put("type", "Resume")
                }
                adapter.actionListener?.accept(map)
            } else {
                val map = ArrayMap<String, Any>().apply {
                    put("topic", adapter.topics!![holder.adapterPosition])
                    put("type", "Start")
                }
                adapter.actionListener?.accept(map)
            }
        }
    }

    /**
     * Updates the expanded card's question-bank section, and does nothing when no card is
     * expanded. Both strings must parse as integers. The cases are checked in order, so an
     * attempted count of 0 wins even when the total is also 0.
     */
    fun setQuestionBankProgress(
        totalQuestions: String,
        attemptedQuestions: String,
        ) {
        if (expandedHolder == null) return
        this.attemptedQuestions = attemptedQuestions.toInt()
        val holder = expandedHolder ?: return
        showLoading(holder, show = false)
        holder.questionsAttempted!!.text = "$attemptedQuestions/$totalQuestions"
        when {
            attemptedQuestions.toInt() == 0 -> {
                with(holder) {
                    restartQuestionBank!!.visibility = View.GONE
                    restartQuestionBank!!.isEnabled = false
                    restartArrow?.visibility = View.GONE
                    // Nothing attempted: only the start button shows, labelled "Start Practice".
                    startAgain!!.visibility = View.VISIBLE
                    startArrow!!.visibility = View.VISIBLE
                    startAgain?.text = "Start Practice"
                }
            }
            // Everything attempted: the restart button is hidden and the start button keeps
            // whatever label it already had.
            attemptedQuestions.toInt() == totalQuestions.toInt() -> {
                with(holder) {
                    restartQuestionBank!!.visibility = View.GONE
                    restartQuestionBank!!.isEnabled = false
                    restartArrow?.visibility = View.GONE
                    restartQuestionBank!!.text = "Start Practice"
                    startAgain!!.visibility = View.VISIBLE
                    startArrow!!.visibility = View.VISIBLE
                }
            }
            else -> {
                // Partly done: both buttons show, and the start button reads "Resume" so
                // onActionButtonClick sends a Resume action.
                with(holder) {
                    startAgain!!.isEnabled = true
                    startAgain!!.visibility = View.VISIBLE
                    startAgain!!.text = "Resume"
                    restartQuestionBank!!.visibility = View.VISIBLE
                    restartArrow!!.visibility = View.VISIBLE
                }
            }
        }
        // Percentage truncated toward zero. For example, 20 of 50 gives 40 and 1 of 3 gives 33.
        // With a total of 0, 0/0 is NaN, which converts to 0.
        val progress = ((attemptedQuestions.toDouble() / totalQuestions.toInt().toDouble()) * 100).toInt()
        // The bar always animates from 0, even when it already showed a value.
        val animator = ObjectAnimator.ofInt(holder.questionBankProgress, "progress", 0, progress)
        animator.duration = 2000 // Duration in milliseconds
        animator.start()
    }


}
