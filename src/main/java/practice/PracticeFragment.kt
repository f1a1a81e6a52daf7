/*
 * Shows one practice question from fields the host sets, and reports every press back through the
 * listeners as a string. bindQuestion draws everything from those fields when the view is created,
 * and again whenever the fragment is shown after being hidden, so fields changed while hidden take
 * effect when it reappears. Each bind builds the option adapter that submitAnswer later reads.
 * Checking an answer writes the result into the PracticeQuestion before the listener hears of it.
 */
package practice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.FragmentEvents
import app.model.Module
import app.model.PracticeQuestion
import app.model.UserMarkedAnswer
import app.modules.AnswerOptionAdapter
import app.modules.QuestionJumpAdapter
import com.squareup.picasso.Picasso
import com.welvodor.AppController
import com.welvodor.sharedquestion.SharedQuestionActivity
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

/**
 * One practice question: its image, the answer options, a submit button that checks the chosen
 * options against the teacher's answer, and the buttons that move on. The host sets the fields
 * below before showing the fragment and is told of every action through the listeners, with the
 * label of the button pressed ("CORRECT"/"WRONG" for a checked answer, "Next", "Finish",
 * "SKIPPED", "See other solutions", "Subscribe").
 */
class PracticeFragment : Fragment() {

    /**
     * Locks the options, hides submit and skip, and shows premiumLayout.
     */
    var showPremium = false
    var questionBank = false
    var question: PracticeQuestion? = null
    /**
     * One-based text: it fills the "Question 3 / 10" header and is handed to onContentShown, and
     * "3" selects grid position 2.
     */
    var questionNumber: String = ""
    var totalQuestions: String = ""
    var lastQuestion = false
    var shouldRefresh = false
    var sharedQuestion = false
    var topicProgress: Module? = null
    /**
     * Together with preview, decides whether the question still waits for an answer: waiting shows
     * submit and skip, hides other solutions and disables next.
     */
    var answered = false
    var completed = false
    var preview = false
    /**
     * Drawn as a five-column jump grid only when gridEnabled is also set; each cell gets its index
     * and the question's userResponse, or an empty string.
     */
    var questionList: List<PracticeQuestion>? = null
    var gridEnabled = false

    var pageChangeListener: ValueCallback<Int>? = null
    var bookmarkListener: ValueCallback<String>? = null
    var solutionListener: ValueCallback<String>? = null
    var answerListener: ValueCallback<String>? = null
    var shareListener: ValueCallback<String>? = null
    var shortNotesListener: ValueCallback<String>? = null

    /**
     * Told through onContentShown each time bindQuestion finishes; set with bindEvents.
     */
    private var fragmentEvents: FragmentEvents? = null
    /**
     * The adapter of the last bind; submitAnswer reads the chosen options from it and does nothing
     * before the first bind.
     */
    private var optionAdapter: AnswerOptionAdapter? = null

    companion object {
        fun newInstance(): PracticeFragment {
            val fragment = PracticeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /** The activity showing this fragment; read only while the fragment is added. */
    val hostActivity: FragmentActivity
        get() = requireActivity()

    /** A question's share can open the chooser only while the fragment is added to its activity. */
    fun canShare(): Boolean = isAdded

    fun bindEvents(events: FragmentEvents?) {
        fragmentEvents = events
    }

    /** The time spent on this question, as the host's timer shows it. */
    fun setTimeText(text: String) {
        view?.findViewById<TextView>(R.id.timeText)?.text = text
    }

    /** Lets the user move on once the host has recorded the answer. */
    fun postEnableButton() {
        // View.post queues the enable onto the UI thread; with no view the call is dropped.
        view?.post { view?.findViewById<Button>(R.id.nextButton)?.isEnabled = true }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_practice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.submitButton).setOnClickListener { submitAnswer() }
        // The label itself is sent, so the host gets "Next" or "Finish", whichever bindQuestion
        // set.
        view.findViewById<Button>(R.id.nextButton).setOnClickListener { b ->
            answerListener?.accept((b as Button).text.toString())
        }
        view.findViewById<Button>(R.id.skipButton).setOnClickListener { answerListener?.accept("SKIPPED") }
        view.findViewById<Button>(R.id.otherSolutions).setOnClickListener {
            answerListener?.accept("See other solutions")
        }
        view.findViewById<Button>(R.id.subscribeButton).setOnClickListener { answerListener?.accept("Subscribe") }
        view.findViewById<ImageView>(R.id.bookmark).setOnClickListener { toggleBookmark() }
        view.findViewById<ImageView>(R.id.share).setOnClickListener { shareListener?.accept(question?.postId ?: "") }
        view.findViewById<TextView>(R.id.shortNotes).setOnClickListener {
            shortNotesListener?.accept(question?.postId ?: "")
        }
        view.findViewById<TextView>(R.id.solutionUnderstand).setOnClickListener { solutionListener?.accept("understand") }
        view.findViewById<TextView>(R.id.solutionApplication).setOnClickListener { solutionListener?.accept("application") }
        bindQuestion()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Redraws when shown again so fields changed while hidden appear; view is null before
        // onCreateView and after the view is destroyed.
        if (!hidden && view != null) bindQuestion()
    }

    private fun bindQuestion() {
        val root = view ?: return
        val current = question ?: return
        root.findViewById<TextView>(R.id.questionCount).text = "Question $questionNumber / $totalQuestions"
        // takeIf turns an empty address into null, for which Picasso shows only the placeholder
        // instead of throwing on an empty path.
        Picasso.get().load(current.image?.takeIf { it.isNotEmpty() }).placeholder(R.drawable.ic_placeholder)
            .into(root.findViewById<ImageView>(R.id.questionImage))
        // Only "1" counts as bookmarked; null or any other value leaves the icon unselected.
        root.findViewById<ImageView>(R.id.bookmark).isSelected = current.bookmarkStatus == "1"

        // Options A to D; an answer longer than one option (such as "A;C;") takes several.
        val options = listOf("A", "B", "C", "D").map { JSONObject().put("option", it) }
        val adapter = AnswerOptionAdapter(options)
        // Multiple choice when the teacher's answer is longer than two characters: "A;" has length
        // 2 and stays single, "A;C;" has length 4 and is multiple.
        adapter.isMultiple = (current.teacherAnswer ?: "").length > 2
        adapter.premium = showPremium
        // The options take no taps for premium, preview or an answered question.
        adapter.locked = showPremium || answered || preview
        if (answered && !current.userAnswer?.user_answer.isNullOrEmpty()) {
            adapter.applySelections(current.userAnswer!!.user_answer!!)
        }
        // A new adapter with fresh option objects replaces the old one on every bind, so taps that
        // were not submitted are dropped.
        optionAdapter = adapter
        val optionsRecycler = root.findViewById<RecyclerView>(R.id.optionsRecycler)
        optionsRecycler.layoutManager = LinearLayoutManager(requireContext())
        optionsRecycler.adapter = adapter

        val grid = root.findViewById<RecyclerView>(R.id.questionGrid)
        val list = questionList
        if (gridEnabled && list != null) {
            val items = list.mapIndexed { index, item ->
                JSONObject().put("position", index).put("user_response", item.userResponse ?: "")
            }
            val jumpAdapter = QuestionJumpAdapter(items)
            // A questionNumber that is not a number falls back to 1, so cell 0 is selected.
            jumpAdapter.selectedPosition = (questionNumber.toIntOrNull() ?: 1) - 1
            jumpAdapter.listener = PracticeSeekListener(jumpAdapter, this)
            grid.layoutManager = GridLayoutManager(requireContext(), 5)
            grid.adapter = jumpAdapter
            grid.visibility = View.VISIBLE
        } else {
            grid.visibility = View.GONE
        }

        // The solution steps can be opened only when the module has them.
        val module = topicProgress
        // Shown when either status differs from "NO_DATA"; both being "NO_DATA", or no module,
        // hides it.
        root.findViewById<View>(R.id.solutionLayout).visibility =
            if (module != null && (module.conceptStatus != "NO_DATA" || module.solvedExampleStatus != "NO_DATA")) View.VISIBLE else View.GONE

        root.findViewById<View>(R.id.premiumLayout).visibility = if (showPremium) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.share).visibility = if (sharedQuestion) View.GONE else View.VISIBLE
        val submit = root.findViewById<Button>(R.id.submitButton)
        val next = root.findViewById<Button>(R.id.nextButton)
        // For example, lastQuestion with neither questionBank nor completed still shows "Next".
        next.text = if (lastQuestion && (questionBank || completed)) "Finish" else "Next"
        val waiting = !answered && !preview
        submit.visibility = if (waiting && !showPremium) View.VISIBLE else View.GONE
        root.findViewById<Button>(R.id.skipButton).visibility = if (waiting && !showPremium) View.VISIBLE else View.GONE
        // While waiting, next stays disabled until postEnableButton runs; submitAnswer does not
        // enable it.
        next.isEnabled = !waiting
        root.findViewById<Button>(R.id.otherSolutions).visibility = if (waiting) View.GONE else View.VISIBLE
        if (shouldRefresh) root.findViewById<View>(R.id.practiceScroll).scrollTo(0, 0)
        fragmentEvents?.onContentShown(questionNumber)
    }

    /**
     * Checks the chosen options against the teacher's answer, shows which options were right and
     * tells the host "CORRECT" or "WRONG". Nothing chosen means nothing is sent.
     */
    private fun submitAnswer() {
        // Without a question or a first bind there is nothing to check, and no listener is called.
        val current = question ?: return
        val adapter = optionAdapter ?: return
        val selected = adapter.getSelectedText()
        if (selected.isEmpty()) return
        val correct = current.teacherAnswer ?: ""
        // Semicolons in the chosen text become commas before AppController compares it with the
        // teacher's answer.
        val isCorrect = AppController.getInstance().isAnswerCorrect(correct, selected.replace(";", ","))
        for (i in 0 until adapter.itemCount) {
            val option = adapter.answerOptionList!![i]
            // contains matches single letters, ignoring case: for "A;C;", options A and C get key
            // "1", a chosen B gets key "0", and an unchosen wrong option gets neither.
            if (correct.contains(option.getString("option"), ignoreCase = true)) option.put("1", "1")
            else if (option.has("selected")) option.put("0", "0")
        }
        adapter.showResult = true
        adapter.locked = true
        adapter.notifyDataSetChanged()
        current.userResponse = if (isCorrect) "CORRECT" else "WRONG"
        // userResponse is set first because UserMarkedAnswer takes it; both stay on the question
        // object, which a later bind with answered set reads back.
        current.userAnswer = UserMarkedAnswer(current.userResponse!!, selected)
        val root = requireView()
        // The buttons are switched directly, because a full bindQuestion would build fresh options
        // without the result marks.
        root.findViewById<Button>(R.id.submitButton).visibility = View.GONE
        root.findViewById<Button>(R.id.skipButton).visibility = View.GONE
        root.findViewById<Button>(R.id.otherSolutions).visibility = View.VISIBLE
        // A question opened from a shared link earns its coins once it is answered.
        if (sharedQuestion) SharedQuestionActivity.shareQuestionLister.onDataChanged()
        answerListener?.accept(current.userResponse!!)
    }

    private fun toggleBookmark() {
        val current = question ?: return
        val bookmarked = current.bookmarkStatus != "1"
        current.bookmarkStatus = if (bookmarked) "1" else "0"
        view?.findViewById<ImageView>(R.id.bookmark)?.isSelected = bookmarked
        bookmarkListener?.accept(current.bookmarkStatus!!)
    }
}
