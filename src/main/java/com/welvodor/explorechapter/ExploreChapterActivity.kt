/*
 * Shows a chapter screen with three tabbed pages (Learn, Mock Test, Materials) from
 * ExploreChapterPagerAdapter, a practice progress header and retake and stats shortcuts. onCreate
 * builds a ProfilePresenter that sends the verify_journey, practice question and trigger count
 * requests. Replies come back through the overridden listener callbacks, which save values in
 * PrefsHelper and update the header views. The presenter and adapter are lateinit, so onCreate
 * must set them before verifyJourney, onResume or any launcher result uses them. Every view is
 * reached through withViewId, which caches lookups in viewCache.
 */
package com.welvodor.explorechapter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import app.api2.RestApi
import app.explore.ExploreLearnFragment
import app.explore.ExplorePracticeFragment
import app.explore.ExploreTestFragment
import app.ids.ViewIds
import app.listeners.ResultListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.home.HomeActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.questionbank.QuestionBankActivity
import com.welvodor.stats.StatsActivity
import com.welvodor.utils.PrefsHelper
import explore.ExploreChapterPagerAdapter
import org.json.JSONObject
import presenters.ProfilePresenter
import views.ResponseListener

class ExploreChapterActivity : AppCompatActivity(), ResponseListener, ResultListener {

    /**
     * Maps a view id to its found view so repeated withViewId calls skip findViewById; only
     * non-null results are stored.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    companion object {
        // Set to the newest instance in onCreate, so other code that reaches the listener through
        // the companion calls back into the last created activity.
        lateinit var exploreChapterListner: ResultListener
    }

    private lateinit var exploreChapterPagerAdapter: ExploreChapterPagerAdapter
    /**
     * Read from the "isMaterial" extra and passed to the pager adapter; it stays false when the
     * extra is absent.
     */
    private var isMaterial: Boolean = false

    private lateinit var exploreChapterPresenter: ProfilePresenter
    lateinit var premiumDialogNew: Dialog
    /**
     * Set by onDetails from the journey reply; true when the reply has no "type" key or its
     * diagnostic test has not started.
     */
    private var diagnosticPending = false

    private var paymentCancelled = false

    /**
     * When a screen launched with this launcher returns RESULT_OK, the Learn page rebuilds its
     * views. The adapter is set in onCreate, before any result can arrive.
     */
    var refreshLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            exploreChapterPagerAdapter.getLearnFragment().initViews()
        }
    }

    /**
     * Handles a finished mock test. On RESULT_OK the extras must hold "marks" and "solution",
     * because the !! operators throw if either is missing. JourneyActivity opens only when a
     * "mock_test" extra is present.
     */
    var mockTestLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {

            val data: Intent? = result.getData()
            val extras = data?.getExtras()
            val marks = extras?.getString("marks")!!
            val solution = extras!!.getString("solution")!!
            if(extras.getString("mock_test")!=null){
                AppController.getInstance().logAnalyticsEvent("mel_mock_test_completed")
                // The display name comes from the saved "Take a Mock Test" string with "Journey
                // Test" replaced by "Mock Test " (note the trailing space); for example "Journey
                // Test 3" becomes "Mock Test  3".
                val mockTest = (PrefsHelper.getInstance().getString(this,"Take a Mock Test")).replace("Journey Test","Mock Test ")
                val it=Intent(this@ExploreChapterActivity, JourneyActivity::class.java)
                // Falls back to "0" when the result carries no reward_value. The same value is
                // sent under both the "rewards" and "reward_value" keys.
                var rewards: String? = "0"
                if(extras.getString("reward_value")!=null){
                    rewards = extras.getString("reward_value")
                }


                it.putExtra("is_reward_repeat",extras.getBoolean("is_reward_repeat"))
                it.putExtra("rewards",rewards)
                it.putExtra("reward_value",rewards)
                it.putExtra("test_id",extras.getString("test_id"))
                it.putExtra("marks",marks)
                it.putExtra("solution",solution)
                it.putExtra("name",mockTest)
                startActivity(it)
            }
        }

    }

    /**
     * Sends only the saved user id to the "trigger_event_count" request; onResponse just logs the
     * reply.
     */
    private fun sendTriggerEvent(){
        val data: MutableMap<String, String> = ArrayMap()
        data.put("user_id", PrefsHelper.getInstance().getString(this,"id"))

        exploreChapterPresenter.fetchData("trigger_event_count",data)
    }

    /**
     * Builds a cancellable, untitled confirm dialog with a transparent window. Erase opens
     * QuestionBankActivity with start_over "1", and Cancel only closes the dialog.
     */
    private fun showEraseDataDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(R.layout.dialog_erase_question_bank_data)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnErase = dialog.findViewById<Button>(R.id.btnErase)
        val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
        btnErase?.setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this@ExploreChapterActivity, QuestionBankActivity::class.java).putExtra("start_over","1"))
        }
        tvCancel?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
    /**
     * Updates paymentCancelled from the "payment_cancel" extra on RESULT_OK: "1" gives true and
     * any other value gives false. When the extra is missing or the result is not OK, the previous
     * value is kept.
     */
    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            val card = data?.getStringExtra("payment_cancel")
            if (card != null) {
                if (card == "1") {
                    paymentCancelled = true
                } else {
                    paymentCancelled = false
                }
            }
        }
    }

    /**
     * Requests this topic's practice question session for the saved user id through fetchDetails.
     */
    private fun loadPracticeQuestions(topicId: String){
        Log.e("check_ques_data","topicId "+topicId)
        val data: MutableMap<String, String> = ArrayMap()
        data.put("user_id", PrefsHelper.getInstance().getString(this,"id"))
        data.put("topic_id", topicId)
        exploreChapterPresenter.fetchDetails("get_new_topic_practice_questions",data)
    }


    /**
     * Sends the saved user, class, topic and subject ids to "verify_journey". It runs from
     * onCreate and again on every onResume.
     */
    fun verifyJourney(){
        val data: MutableMap<String, String> = ArrayMap()
        data.put("user_id", PrefsHelper.getInstance().getString(this,"id"))
        data.put("class_id", PrefsHelper.getInstance().getString(this,"class_id"))
        data.put("topic_id", PrefsHelper.getInstance().getString(this,"topic_id"))
        data.put("subject_id", PrefsHelper.getInstance().getString(this,"subject_id"))
        exploreChapterPresenter.fetchStatus("verify_journey",data)
    }

    /**
     * The presenter reports this event by leaving for the home screen with its plans extra.
     */
    override fun onDataLoaded() {
        openHome()
    }

    override fun onResponse(response: JSONObject) {
        Log.e("check_event_count",response.toString())
    }

    /**
     * Handles the journey reply. A reply with an "error" key shows a generic toast. A message
     * starting with "No" in any case, for example "No journey found", changes nothing. Any other
     * message saves journey_id and updates diagnosticPending.
     */
    override fun onDetails(response: JSONObject) {

        if(response.has("error")){
            Toast.makeText(this,"Something went wrong!!",Toast.LENGTH_SHORT).show()
        }else{
            try{
                val success = response.getString("message")
                if  (!success.startsWith("No",true)){
                    PrefsHelper.getInstance().putString(this,"journey_id",response.getString("journey_id"))
                        // When "type" is missing, the || short-circuits to true and
                        // diagnostic_test_status is never read. Otherwise the value is true only
                        // if the status equals NOT_STARTED, ignoring case.
                        diagnosticPending=!response.has("type") || response.getString("diagnostic_test_status").equals("NOT_STARTED",true)
                }
            }catch (e:Exception){
                // A missing key throws JSONException and lands here. journey_id may already be
                // saved when the diagnostic lookup fails.
                e.printStackTrace()
            }
        }



    }

    /**
     * Opens the stats screen and logs the same analytics event as the stats icon.
     */
    override fun onDataCleared() {
        AppController.getInstance().logAnalyticsEvent("mel_stats_recommend")
        startActivity(Intent(this@ExploreChapterActivity, StatsActivity::class.java))
    }

    /**
     * Fills the practice header from a session reply. Before any parsing, it resets the count to
     * "0/0" and shows the empty bar instead of the real one, so an error reply or a parse failure
     * leaves the header in its reset state.
     */
    override fun onPayload(response: JSONObject) {
        Log.e("check_ques_data","onNewTopicPracticeQuestionLoaded "+response)
        Log.e("check_ques_data","111 "+response.opt("report_json"))

        (withViewId(ViewIds.tvQuestionCount) as GradientTextView?)?.text = "0/0"
        // The progress bar only displays progress; swallow touches so it can't be dragged
        (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.setOnTouchListener { v, event -> true }
        (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.progress = 0
        (withViewId(ViewIds.sbEmptyProgress) as SeekBar?)?.visibility = View.VISIBLE
        (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.visibility = View.GONE
        // An error reply shows the server's own error text and skips every update below.
        if (response.has("error")) {
            Toast.makeText(this, response.getString("error"), Toast.LENGTH_SHORT).show()
        } else {
            // This read sits outside the try, so an exception from a missing "id" is not caught
            // here.
            PrefsHelper.getInstance().putString(this,"session_id",response.getString("id"))
            try {
                // Read as an int and turned back into text, so a non-numeric value throws before
                // anything is saved. current_position and total_questions are saved as strings for
                // other screens.
                val attemptedQuestions = response.getInt("attempted_questions").toString()
                PrefsHelper.getInstance().putString(this,"current_position",attemptedQuestions)

                val totalQuestions = response.getString("total_questions")
                PrefsHelper.getInstance().putString(this,"total_questions",totalQuestions)
                (withViewId(ViewIds.tvQuestionCount) as GradientTextView?)?.text = "$attemptedQuestions/$totalQuestions"
                // The bar update below is posted to the view's queue, so it runs after this method
                // returns. The max is set before the progress so the new progress is not clamped
                // to the old max. For example, 3 of 10 gives max 10, progress 3 and the real bar
                // shown; 0 of 10 keeps the empty bar.
                Log.e("checck_attempt",attemptedQuestions+"/"+totalQuestions)
                (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.post {
                    (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.progress = 0
                    (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.max = Integer.parseInt(totalQuestions)
                    (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.progress = Integer.parseInt(attemptedQuestions)

                    Log.e("check_ssek_bar","11 attemptedQuestions "+attemptedQuestions)
                    if(attemptedQuestions.isNotEmpty()) {
                        if (Integer.parseInt(attemptedQuestions) >= 1) {
                            (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.visibility = View.VISIBLE
                            (withViewId(ViewIds.sbEmptyProgress) as SeekBar?)?.visibility = View.GONE
                            Log.e("check_ssek_bar","22 attemptedQuestions "+attemptedQuestions)
                        } else {
                            (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.visibility = View.GONE
                            (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.progress = 0

                            (withViewId(ViewIds.sbEmptyProgress) as SeekBar?)?.visibility = View.VISIBLE
                            Log.e("check_ssek_bar","33 attemptedQuestions "+attemptedQuestions)
                        }
                    }else{
                        (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.visibility = View.GONE
                        (withViewId(ViewIds.sbEmptyProgress) as SeekBar?)?.visibility = View.VISIBLE

                        (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.progress = 0
                        Log.e("check_ssek_bar","44 attemptedQuestions "+attemptedQuestions)
                    }
                }

                (withViewId(ViewIds.llQuestionBank) as LinearLayout?)?.isEnabled = true
                (withViewId(ViewIds.llQuestionBank) as LinearLayout?)?.alpha = 1f
                Log.e("check_ques_data","222 "+attemptedQuestions)
                    // The report_json branch only sets how the retake controls look and parses the
                    // report. The attempted-count block further down runs afterwards and has the
                    // final say on retake visibility.
                    if (response.has("report_json") && !response.isNull("report_json")) {
                        if(response.get("report_json")is JSONObject || response.get("report_json")is String) {
                            Log.e("check_retake", "22222222")
                            (withViewId(ViewIds.ivRetake) as ImageView?)?.alpha = 1f
                            (withViewId(ViewIds.ivRetake) as ImageView?)?.isEnabled = true
                            (withViewId(ViewIds.tvRetake) as TextView?)?.isEnabled = true
                            (withViewId(ViewIds.tvRetake) as TextView?)?.alpha = 1f
                            (withViewId(ViewIds.tvRetake) as TextView?)?.visibility = View.GONE
                            (withViewId(ViewIds.ivRetake) as ImageView?)?.visibility = View.GONE
                            // A JSONObject value is turned back into text and parsed again; a
                            // String value must itself hold valid JSON, or the catch below handles
                            // it.
                            val reportObj = JSONObject(response.getString("report_json"))
                            val correctCount = reportObj.getInt("correct_count")
                            val totalQuestion = Integer.parseInt(totalQuestions)
                        }else{
                            if(Integer.parseInt(attemptedQuestions)==0){
                                Log.e("check_retake", "1111111")
                                (withViewId(ViewIds.tvRetake) as TextView?)?.visibility = View.GONE
                                (withViewId(ViewIds.ivRetake) as ImageView?)?.visibility = View.GONE
                            }
                        }
                    } else {
                        (withViewId(ViewIds.tvRetake) as TextView?)?.visibility = View.GONE
                        (withViewId(ViewIds.ivRetake) as ImageView?)?.visibility = View.GONE
                    }



                // Decides the final state of the practice controls. With at least one answered
                // question, the retake controls are shown and enabled and the button reads
                // "Resume". With none, they are hidden and the button reads "Start".
                if(attemptedQuestions.isNotEmpty()) {
                    if (Integer.parseInt(attemptedQuestions) >= 1) {
                        (withViewId(ViewIds.ivRetake) as ImageView?)?.alpha = 1f
                        (withViewId(ViewIds.ivRetake) as ImageView?)?.isEnabled = true
                        (withViewId(ViewIds.tvRetake) as TextView?)?.isEnabled = true
                        (withViewId(ViewIds.tvRetake) as TextView?)?.alpha = 1f
                        (withViewId(ViewIds.tvRetake) as TextView?)?.visibility = View.VISIBLE
                        (withViewId(ViewIds.ivRetake) as ImageView?)?.visibility = View.VISIBLE
                        (withViewId(ViewIds.tvStartPractice) as TextView?)?.text = "Resume"
                    } else {
                        (withViewId(ViewIds.tvStartPractice) as TextView?)?.text = "Start"
                        (withViewId(ViewIds.tvRetake) as TextView?)?.visibility = View.GONE
                        (withViewId(ViewIds.ivRetake) as ImageView?)?.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                // Any parse failure in this block resets only the progress value. Views already
                // updated keep their new state.
                Log.e("check_ques_data","Exception "+e.message)
                e.printStackTrace()
                (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.progress = 0
            }

        }
    }

    /**
     * The order matters. The layout must be set before any withViewId call, and the presenter and
     * adapter must exist before verifyJourney runs at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_chapter)
        // Publishes this instance through the companion field so other code can call back into it.
        exploreChapterListner = this
        Log.e("check_screen", "ExploreChapterActivity onCreate")
        if(intent.hasExtra("isMaterial")) {
            isMaterial = intent.getBooleanExtra("isMaterial", false)
        }
    (withViewId(ViewIds.ivBack) as ImageView?)?.setOnClickListener {
        onBackPressed()
    }
    (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.progress = 0
    (withViewId(ViewIds.sbQuestionProgress) as SeekBar?)?.visibility = View.GONE
    (withViewId(ViewIds.sbEmptyProgress) as SeekBar?)?.visibility = View.VISIBLE
        // The presenter is built with the saved "api_tokenn" and "id" values, and this activity
        // receives its callbacks.
        exploreChapterPresenter = ProfilePresenter(RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"), PrefsHelper.getInstance().getString(this, "id")), this)
        // All three fragments are attached before the adapter is given to the ViewPager, so the
        // pages it builds find them set.
        exploreChapterPagerAdapter = ExploreChapterPagerAdapter(supportFragmentManager, lifecycle,isMaterial)
        exploreChapterPagerAdapter.setLearnFragment(ExploreLearnFragment.newInstance())
        exploreChapterPagerAdapter.setPracticeFragment(ExplorePracticeFragment.newInstance())
        exploreChapterPagerAdapter.setTestFragment(ExploreTestFragment.newInstance())
        (withViewId(ViewIds.tvTopicName) as TextView?)?.setText(PrefsHelper.getInstance().getString (this, "topicname"))
        (withViewId(ViewIds.viewPager) as ViewPager2?)?.adapter = exploreChapterPagerAdapter

        (withViewId(ViewIds.viewPager) as ViewPager2?)?.setUserInputEnabled(false)
        // Tab titles follow the page positions 0 to 2. Swiping is turned off above, so pages
        // change only through the tabs. The casts here are non-null, so the layout must contain
        // both views.
        TabLayoutMediator(withViewId(ViewIds.tabLayout) as TabLayout, withViewId(ViewIds.viewPager) as ViewPager2
        ) { tab, position ->
            when(position) {
                0 -> tab.text = "Learn"
                1 -> tab.text = "Mock Test"

                2 ->{
                    tab.text = "Materials"
                }
            }

        }.attach()
    (withViewId(ViewIds.llQuestionBank) as LinearLayout?)?.setOnClickListener {
        AppController.getInstance().logAnalyticsEvent("mel_practice_question_bank")
        startActivity(Intent(Intent(this, QuestionBankActivity::class.java)))
    }

        (withViewId(ViewIds.viewPager) as ViewPager2?)?.registerOnPageChangeCallback(PageChangeTracker())
        (withViewId(ViewIds.ivRetake) as ImageView?)?.visibility = View.GONE
        (withViewId(ViewIds.tvRetake) as TextView?)?.visibility = View.GONE

        (withViewId(ViewIds.tvStats) as TextView?)?.visibility = View.GONE
        (withViewId(ViewIds.ivStats) as ImageView?)?.visibility = View.GONE


        (withViewId(ViewIds.ivRetake) as ImageView?)?.setOnClickListener {
            AppController.getInstance().logAnalyticsEvent("mel_retake_recommend")
            showEraseDataDialog()
        }

        (withViewId(ViewIds.tvRetake) as TextView?)?.setOnClickListener {
            (withViewId(ViewIds.ivRetake) as ImageView?)?.performClick()
        }

        (withViewId(ViewIds.ivStats) as ImageView?)?.setOnClickListener {
            AppController.getInstance().logAnalyticsEvent("mel_stats_recommend")
            startActivity(Intent(this@ExploreChapterActivity, StatsActivity::class.java))
        }

        (withViewId(ViewIds.tvStats) as TextView?)?.setOnClickListener {
            (withViewId(ViewIds.ivStats) as ImageView?)?.performClick()
        }

        // Runs last, once the presenter and all listeners are in place.
        verifyJourney()
    }


    /**
     * Declared as a nested class rather than an inner one, so it holds no reference to the
     * activity. It only logs an analytics event for each page selected; the two scroll overrides
     * just call super.
     */
    class PageChangeTracker : ViewPager2.OnPageChangeCallback(){
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // These event names say practice and tests for positions 1 and 2, although those tabs
            // are titled Mock Test and Materials.
            when (position) {
                0 -> {
                    AppController.getInstance().logAnalyticsEvent("mel_recommend_learn_tab")
                }
                1 -> {
                    AppController.getInstance().logAnalyticsEvent("mel_recommend_practice_tab")
                }
                2 -> {
                    AppController.getInstance().logAnalyticsEvent("mel_recommend_tests_tab")
                }

            }
        }

    }
    /**
     * On every return to the screen it re-verifies the journey, refreshes only the visible page,
     * and reloads practice progress for the saved topic. The Learn page gets no refresh here.
     */
    override fun onResume() {
        super.onResume()
        verifyJourney()
        // This is null only if the ViewPager cannot be found, in which case the when matches no
        // branch.
        var position = (withViewId(ViewIds.viewPager) as ViewPager2?)?.currentItem
        when (position) {
            0 -> {
                Log.e("check_screen", "ExploreChapterActivity onResume 0")
            }
            1 -> {
                Log.e("check_screen", "ExploreChapterActivity onResume 1")
                exploreChapterPagerAdapter.getPracticeFragment().setupPracticeViews()
            }
            2 -> {
                Log.e("check_screen", "ExploreChapterActivity onResume 2")
                exploreChapterPagerAdapter.getTestFragment().refreshTopics()
            }
        }

        loadPracticeQuestions(PrefsHelper.getInstance().getString(this,"topic_id"))


    }

    /**
     * The "show_plans" extra is sent with an empty value, so only its presence can carry meaning.
     * finish() removes this screen from the back stack.
     */
    fun openHome(){
        val i= Intent(this@ExploreChapterActivity, HomeActivity::class.java)
        i.putExtra("show_plans","")
        startActivity(i)
        finish()
    }
    private var pendingSelection = ""


    /**
     * Offers subscribing or watching ads for a premium feature. It first sends the trigger count
     * request and records the requested selection in pendingSelection. Each call builds a new
     * dialog and stores it in premiumDialogNew.
     */
    fun showPremiumDialog(selection:String ){
        Log.e("explore_chapter","showPremiumDialogNew")
            sendTriggerEvent()
        pendingSelection = selection
            // Only the subscribe button clears this flag. Watching ads, pressing back or touching
            // outside the dialog all leave it true, so the dismiss listener then calls showEmpty
            // on the practice ad listener.
            var noActionTaken = true
            premiumDialogNew = Dialog(this)
            premiumDialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE)
            premiumDialogNew.setCancelable(true)
            premiumDialogNew.setCanceledOnTouchOutside(true)
            premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)
            val window = premiumDialogNew.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val btnSubscribe = premiumDialogNew.findViewById<Button>(R.id.btnSubscribe)
            val btnWatchAds = premiumDialogNew.findViewById<Button>(R.id.btnWatchAds)
            btnSubscribe.setOnClickListener {
                noActionTaken = false
                premiumDialogNew.dismiss()
                openHome()
            }
            btnWatchAds.setOnClickListener {
                noActionTaken = true
                premiumDialogNew.dismiss()
                // Calls the practice fragment's static ad listener, which must already be set,
                // because this code reads it without a null check.
                ExplorePracticeFragment.exploreAdMobListener.hideLoading()
                ExplorePracticeFragment.exploreAdMobListener.showLoading()
            }
            premiumDialogNew.setOnDismissListener {
                if (noActionTaken) {
                    ExplorePracticeFragment.exploreAdMobListener.showEmpty()
                }
            }

            premiumDialogNew.show()
    }
    /**
     * Checks the cache first and falls back to findViewById. A miss that finds nothing is not
     * cached, so later calls for that id search again.
     */
    fun withViewId(i:Int): View? {
        var view = viewCache[i]
        if (view == null) {
            view = findViewById(i)
            if (view != null) {
                viewCache[i] = view
            }
        }
        return view
    }
}
