/*
 * Shows a finished test's result from values the host passes through setters before showing it.
 * The setters only store; bindResult draws the values when the view is created and again each time
 * the fragment is shown after being hidden. A setter called while the fragment is visible
 * therefore takes effect only at the next bindResult.
 */
package practice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.welvodor.R
import com.welvodor.utils.ValueCallback

/**
 * The result of a journey test (diagnostic or graduation) or a mock test: marks, attempted and
 * correct questions, time taken and the coins earned. The buttons report their label to the
 * callback: "View Solutions", "View Performance Report" or "Continue".
 */
class TestCompletedFragment : Fragment() {

    private var testType: String? = null
    private var subject: String? = null
    /**
     * The numbers are shown as plain integers, and stay 0 until set.
     */
    private var marksScored = 0
    private var adLoaded = false
    private var attemptedQuestions = 0
    private var correctQuestions = 0
    private var totalTime: String? = null
    private var planDuration: String? = null
    private var claimPending = false
    private var premiumChecked = false
    private var callback: ValueCallback<String>? = null

    fun setTestType(testType: String?) { this.testType = testType }
    fun setSubject(subject: String?) { this.subject = subject }
    fun setMarksScored(marks: Int) { marksScored = marks }
    fun setAdLoaded(loaded: Boolean) { adLoaded = loaded }
    fun setAttemptedQuestions(attempted: Int) { attemptedQuestions = attempted }
    fun setCorrectQuestions(correct: Int) { correctQuestions = correct }
    fun setTotalTime(time: String?) { totalTime = time }

    /** The coins the test earned, shown under the score. */
    fun setPlanDuration(reward: String?) { planDuration = reward }

    /** Whether the coins were already claimed for an earlier attempt, so none are added now. */
    fun setClaimPending(repeat: Boolean) { claimPending = repeat }

    /** Whether this was a mock test, which has no performance report. */
    fun setPremiumChecked(mockTest: Boolean) { premiumChecked = mockTest }

    fun setCallback(callback: ValueCallback<String>?) { this.callback = callback }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_test_completed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One listener serves all three buttons; the label read at click time tells the host which
        // one was pressed, so changing a label in the layout changes what the host receives.
        for (id in intArrayOf(R.id.btnViewSolutions, R.id.btnPerformanceReport, R.id.btnContinue)) {
            view.findViewById<Button>(id).setOnClickListener { callback?.accept((it as Button).text.toString()) }
        }
        bindResult()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This can run before the view exists, and bindResult then returns at once.
        if (!hidden) bindResult()
    }

    private fun bindResult() {
        val root = view ?: return
        // Null parts are dropped: "Diagnostic" and "Physics" give "Diagnostic - Physics", a single
        // part shows alone, and neither gives an empty title.
        root.findViewById<TextView>(R.id.testTitle).text = listOfNotNull(testType, subject).joinToString(" - ")
        root.findViewById<TextView>(R.id.marksText).text = "$marksScored"
        root.findViewById<TextView>(R.id.attemptedText).text = "$attemptedQuestions"
        root.findViewById<TextView>(R.id.correctText).text = "$correctQuestions"
        root.findViewById<TextView>(R.id.timeText).text = totalTime ?: ""
        root.findViewById<TextView>(R.id.rewardText).text =
            if (claimPending || planDuration.isNullOrEmpty()) "" else "+$planDuration coins"
        // Mock tests hide the report button, so for them the callback never gets "View Performance
        // Report".
        root.findViewById<View>(R.id.btnPerformanceReport).visibility = if (premiumChecked) View.GONE else View.VISIBLE
        // Ends the loader the results screen showed while this one was prepared.
        com.welvodor.utils.AppUtils.dismissDialog()
    }

    companion object {
        fun newInstance(): TestCompletedFragment {
            // Takes no arguments; every value comes through the setters.
            return TestCompletedFragment()
        }
    }
}
