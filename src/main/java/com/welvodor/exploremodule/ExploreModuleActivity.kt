/*
 * Walks a learner through one module in a fixed order: the concept video, the solved examples, a
 * start-practice prompt, the practice questions, and finally a submitted score and a completion
 * screen. Each step is fetched through loadArray, and a failed or empty fetch moves straight to
 * the next step, so the chain is loadConcept, loadSolvedExamples, showStartPractice, loadPractice,
 * submitModule, showCompleted. The step fragments report back through ValueCallback listeners,
 * which raise the shared counters completedSteps, attempted and correct. submitModule and
 * showCompleted read those counters at the end. The companion-held instance lets fragments reach
 * the activity without a reference.
 */
package com.welvodor.exploremodule

import android.content.DialogInterface
import android.util.ArrayMap
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.api2.RestApi
import app.model.Module
import app.model.SolvedExample
import app.model.VideoDetails
import com.google.gson.Gson
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.ResultCallback
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import practice.ModuleCompletedFragment
import practice.PracticeFragment
import practice.StartPracticeFragment
import practice.UnderstandCumAppFragment
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import app.model.PracticeQuestion
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd as RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback as RewardedAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import com.google.android.gms.ads.LoadAdError

class ExploreModuleActivity : AppCompatActivity() {

    companion object {
        /**
         * Overwritten by every onCreate; calling getInstance before any onCreate throws, because a
         * lateinit property is read before it is set.
         */
        private lateinit var instance: ExploreModuleActivity

        /** The newest module screen, for the step fragments that reach it without a reference. */
        fun getInstance(): ExploreModuleActivity = instance
    }

    /** The question whose solution search opens DoubtResultsActivity; set by the module's steps. */
    var currentQuestion: PracticeQuestion? = null

    private lateinit var restApi: RestApi
    private lateinit var fragmentNavigator: FragmentNavigator
    private val gson = Gson()
    private var moduleId = ""
    private var questions: List<PracticeQuestion> = listOf()
    /**
     * Position in questions of the question on screen; only the practice fragment's move-on action
     * advances it.
     */
    private var questionIndex = 0
    private var correct = 0
    private var attempted = 0
    /**
     * Raised once for the concept, once for each forward move past an example and once for each
     * answered question; for example, a concept, 3 examples and 4 answers give 8.
     */
    private var completedSteps = 0
    /** One fragment shows the concept and then each solved example, as in the other module screens. */
    private val understandFragment by lazy { UnderstandCumAppFragment.newInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_module)
        // Set before any step fragment is created, so that fragment code calling getInstance finds
        // this screen.
        instance = this
        // ExploreLearnFragment opens this screen with the module's id, name and step counts.
        findViewById<TextView>(R.id.toolbarTitle).text = intent.getStringExtra("module_name") ?: ""
        findViewById<View>(R.id.backArrow).setOnClickListener { finish() }
        moduleId = intent.getStringExtra("module_id") ?: ""
        restApi = RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"), PrefsHelper.getInstance().getString(this, "id"))
        fragmentNavigator = FragmentNavigator(supportFragmentManager)
        showLoading(true)
        // The steps in order: the concept video, the solved examples, then the practice session.
        if (intent.getIntExtra("total_concept", 0) > 0) loadConcept() else loadSolvedExamples()
    }

    /**
     * A new map on each call, so submitModule can add its result keys without changing the
     * parameters of any other request.
     */
    private fun params() = ArrayMap<String, String>().apply {
        put("user_id", PrefsHelper.getInstance().getString(this@ExploreModuleActivity, "id"))
        put("module_id", moduleId)
    }

    /** A failed or empty step moves on to the next one. */
    private fun loadArray(url: String, next: () -> Unit, show: (JSONArray) -> Unit) {
        val callback = object : ResultCallback<JSONArray> {
            // An empty array is treated like an error: the step is skipped and the next one runs.
            override fun onSuccess(data: JSONArray) = if (data.length() > 0) show(data) else next()
            override fun onError(message: String) = next()
        }
        // Each of the two named endpoints has its own fetch variant; every other url, which here
        // is only the practice-question endpoint, goes to fetchDefaultArrayV0.
        when (url) {
            "get_individual_module_concept" -> restApi.fetchDefaultArrayU0(url, params(), callback)
            "get_individual_module_solved_example" -> restApi.fetchDefaultArrayW0(url, params(), callback)
            else -> restApi.fetchDefaultArrayV0(url, params(), callback)
        }
    }

    /**
     * The concept and the examples pass the same tag and the same lazily created fragment, so the
     * one fragment is refreshed with new data rather than replaced by a new one.
     */
    private fun showStep(fragment: Fragment, tag: String) = fragmentNavigator.showScreen(FragmentRequest(fragment, tag, tag, false))

    private fun loadConcept() = loadArray("get_individual_module_concept", ::loadSolvedExamples) { data ->
        val fragment = understandFragment
        // Only the first concept item is used, even if the server returns several.
        fragment.understandItem = gson.fromJson(data.getJSONObject(0).toString(), VideoDetails::class.java)
        fragment.moduleStatus = Module().apply { conceptStatus = "STARTED"; solvedExampleStatus = "NOT_STARTED"; practiceQuestionStatus = "NOT_STARTED" }
        // Any value the fragment sends counts one finished step and moves on to the solved
        // examples.
        fragment.navigationListener = ValueCallback { completedSteps++; loadSolvedExamples() }
        showStep(fragment, "understand")
    }

    private fun loadSolvedExamples() = loadArray("get_individual_module_solved_example", ::showStartPractice) { data ->
        val examples = gson.fromJson(data.toString(), Array<SolvedExample>::class.java).toList()
        showSolvedExample(examples, 0)
    }

    private fun showSolvedExample(examples: List<SolvedExample>, index: Int) {
        val fragment = understandFragment
        // The concept item is cleared, so the shared fragment is left holding only the example in
        // currentItem.
        fragment.understandItem = null
        fragment.currentItem = examples[index]
        fragment.totalQuestions = examples.size
        // The position is 1-based: index 0 of 3 examples is sent as question 1 of 3.
        fragment.currentQuestionNumber = index + 1
        fragment.moduleStatus = Module().apply { conceptStatus = "COMPLETED"; solvedExampleStatus = "STARTED"; practiceQuestionStatus = "NOT_STARTED" }
        // "Previous" goes back one example without counting a step and does nothing on the first
        // example. Any other value counts a step and moves forward. With 3 examples, moving on
        // from index 2 counts the last step and opens the practice prompt. Going back and then
        // forward again counts the same example again.
        fragment.navigationListener = ValueCallback { mode ->
            when {
                mode == "Previous" -> if (index > 0) showSolvedExample(examples, index - 1)
                index + 1 < examples.size -> { completedSteps++; showSolvedExample(examples, index + 1) }
                else -> { completedSteps++; showStartPractice() }
            }
        }
        showStep(fragment, "understand")
    }

    private fun showStartPractice() {
        // The practice count comes from the launching intent and defaults to 0; the difficulty
        // label is fixed.
        val fragment = StartPracticeFragment.newInstance(intent.getIntExtra("total_practice", 0), "Easy")
        // Only "Continue" fetches the questions; any other action submits the module at once with
        // the counters gathered so far.
        fragment.setListener(ValueCallback { action -> if (action == "Continue") loadPractice() else submitModule() })
        showStep(fragment, "start_practice")
    }

    /**
     * A failed fetch or an empty question list goes straight to submission.
     */
    private fun loadPractice() = loadArray("get_individual_module_practice_question", ::submitModule) { data ->
        questions = gson.fromJson(data.toString(), Array<PracticeQuestion>::class.java).toList()
        // One PracticeFragment is created here and refilled by showQuestion for every later
        // question.
        showQuestion(PracticeFragment.newInstance())
    }

    private fun showQuestion(fragment: PracticeFragment) {
        // Set here, before the listener can fire, so showSolutions always finds a question for the
        // index on screen.
        currentQuestion = questions[questionIndex]
        fragment.question = currentQuestion
        fragment.questionNumber = (questionIndex + 1).toString()
        fragment.totalQuestions = questions.size.toString()
        // True only on the final question; for example, index 4 of 5 questions gives 5 == 5.
        fragment.lastQuestion = questionIndex + 1 == questions.size
        fragment.answered = false
        // Answers update the counters and re-enable the fragment's button. "See other solutions"
        // starts the search in lifecycleScope, so it is cancelled if the activity is destroyed.
        // Any other action moves to the next question or, after the last one, submits.
        fragment.answerListener = ValueCallback { action ->
            when (action) {
                "CORRECT", "WRONG" -> {
                    attempted++
                    if (action == "CORRECT") correct++
                    completedSteps++
                    fragment.postEnableButton()
                }
                "See other solutions" -> lifecycleScope.launch { showSolutions(currentQuestion?.ocrText, "", currentQuestion?.image ?: "") }
                else -> if (questionIndex + 1 < questions.size) { questionIndex++; showQuestion(fragment) } else submitModule()
            }
        }
        showStep(fragment, "practice")
    }

    /** The module's result goes to the server, which answers with its reward coins; then the result is shown. */
    private fun submitModule() {
        showLoading(true)
        val data = params().apply {
            put("completed_steps", completedSteps.toString())
            put("status_type", "practice_question_status")
            put("status", "COMPLETED")
            put("attempted", attempted.toString())
            put("correct", correct.toString())
            // Four marks for each correct answer and one off for each wrong one: 3 correct out of
            // 4 attempted gives 12 - 1 = 11.
            put("marks", (4 * correct - (attempted - correct)).toString())
        }
        restApi.fetchDefaultObjectD0("submit_explore_concept_journey", data, object : ResultCallback<JSONObject> {
            // A missing reward_coins object gives null, and an error also passes null, so the user
            // reaches the completion screen either way.
            override fun onSuccess(data: JSONObject) = showCompleted(data.optJSONObject("reward_coins"))
            override fun onError(message: String) = showCompleted(null)
        })
    }

    private fun showCompleted(reward: JSONObject?) {
        val fragment = ModuleCompletedFragment.newInstance().apply {
            setHeadline(intent.getStringExtra("module_name") ?: "")
            setNextModuleName("")
            // The "correct" slot receives the marks and the total is 4 per question: 3 right out
            // of 4 tried, with 5 questions, shows 11 of 20. The points slot gets the attempted
            // count, the bonus slot gets the correct count, and the attempt slot gets the question
            // count.
            setCorrectCount(4 * correct - (attempted - correct))
            setTotalCount(4 * questions.size)
            setPoints(attempted)
            setBonusPoints(correct)
            setAttemptCount(questions.size)
            setTimeText("")
            setShowRevise(false)
            // With no reward the value shown is "0". The hint is shown only when log_type matches
            // "REPEAT" in any case; a null reward yields false.
            setRetryCount(reward?.optString("reward_value", "0") ?: "0")
            setShowHint(reward?.optString("log_type").equals("REPEAT", true))
        }
        // The chapter's Learn tab is rebuilt when this screen closes with RESULT_OK.
        fragment.setNextListener(ValueCallback { setResult(RESULT_OK); finish() })
        showStep(fragment, "module_completed")
    }

    /** A premium step is offered to a user without a plan: counted as the other premium offers are. */
    fun onPremiumLock() {
        // The response is ignored whether the call succeeds or fails.
        restApi.fetchV4Object2("trigger_event_count", params(), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {}
            override fun onError(message: String) {}
        })
    }

    /** Shows or hides the full-screen loading indicator over the module's steps. */
    fun showLoading(show: Boolean) {
        // The safe call leaves the screen unchanged when the layout has no progressBar view.
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The same indicator, under the name the step fragments use. */
    fun showLoader(show: Boolean) = showLoading(show)


    class ScoreCallback : ValueCallback<Any> {
        override fun accept(data: Any) {
            val score = (data as Number).toInt()
            onCount(score)
        }

        fun onCount(score: Int) {
        }
    }

    class AttemptCallback : ValueCallback<Any> {
        override fun accept(data: Any) {
            val score = (data as Number).toInt()
            onCount(score)
        }

        fun onCount(score: Int) {
        }
    }

    // Expands the bottom sheet fully with a transparent background once the dialog is shown
    class BottomSheetShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface) {
            // The cast and the not-null assertion throw if the dialog is not a BottomSheetDialog
            // or has no design_bottom_sheet view.
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val coordinator = bottomSheet.parent as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.setBackgroundResource(R.color.transparent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With the peek height equal to the measured sheet height, even the collapsed state
            // shows the whole sheet.
            behavior.peekHeight = bottomSheet.height
            coordinator.parent.requestLayout()
        }
    }

    // Downloads the image, caches it and opens the doubt results with its Base64 form
    private suspend fun showSolutions(
        ocrText: String?,
        url: String,
        imageUrl: String
    ) {
        // Picasso's get() loads synchronously, so it runs on the IO dispatcher. Any failure
        // becomes null, and the function then returns without opening anything.
        val bitmap = withContext(Dispatchers.IO) {
            runCatching {
                Picasso.get()
                    .load(imageUrl)
                    .get()
            }.getOrNull()
        } ?: return

        val imagePath = withContext(Dispatchers.IO) {
            AppController.instance.saveTempBitmap(bitmap!!, cacheDir!!.toString())
        }

        // An empty path from saveTempBitmap means nothing is encoded and no screen opens.
        if (imagePath.isNotEmpty()) {

            val encodedString = withContext(Dispatchers.IO) {
                AppController.instance.encodeImageToBase64(imagePath)
            }

            // The encoded image and the OCR text reach DoubtResultsActivity through preferences
            // under these keys, while the ids and the image url travel as intent extras.
            PrefsHelper.getInstance().putString(this@ExploreModuleActivity, "base64", encodedString)
            PrefsHelper.getInstance().putString(this@ExploreModuleActivity, "ocr_text", ocrText ?: "")
            val intent = Intent(this@ExploreModuleActivity, DoubtResultsActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("class_id", PrefsHelper.getInstance().getString(this@ExploreModuleActivity, "class_id"))
            intent.putExtra("subject_id", PrefsHelper.getInstance().getString(this@ExploreModuleActivity, "subject_id"))
            intent.putExtra("topic_id", PrefsHelper.getInstance().getString(this@ExploreModuleActivity, "topic_id"))
            intent.putExtra("image_url", imageUrl)

            // Relies on showQuestion having set currentQuestion before the "See other solutions"
            // action could fire.
            val currentQuestion = currentQuestion!!
            intent.putExtra("post_id", currentQuestion.postId)

            startActivity(intent)
        }
    }

    /**
     * Holds the last loaded rewarded ad in AppController.
     */
    class AdLoadListener : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            // Set the ad instance in the AppController
            AppController.rewardedAdLoader = ad
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Cleared on failure, so a stale ad from an earlier load is not kept in AppController.
            AppController.rewardedAdLoader = null
        }
    }

    private suspend fun delayedClickAction() {
        delay(2000) // suspends instead of blocking!
    }

    private suspend fun delayedClickAction2() {
        delay(2000)
    }


}
