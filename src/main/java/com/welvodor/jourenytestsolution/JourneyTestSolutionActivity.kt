/*
 * Shows a sequence of test solutions one at a time inside a single reused fragment. On creation
 * the activity reads the test type and id from the intent. It then asks JourneyTestPresenter to
 * load solutions from an endpoint chosen by that type, and the presenter reports back through
 * onListLoaded or onError. The loaded list and currentIndex are the shared state: each navigation
 * step (next, previous or a numeric jump) changes currentIndex and then calls showSolution, which
 * updates the fragment and hands it to FragmentNavigator. An error opens a bottom dialog whose
 * dismissal finishes the activity.
 */
package com.welvodor.jourenytestsolution

import android.animation.LayoutTransition
import android.app.ActionBar
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.welvodor.R
import com.welvodor.utils.AppUtils
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import callbacks.ListCallback
import presenter.JourneyTestPresenter
import app.ids.ViewIds
import app.solution.SolutionFragment
import org.json.JSONObject
import app.api2.RestApi
import analytics.Analytics

class JourneyTestSolutionActivity : AppCompatActivity(), ListCallback {

    private var presenter: JourneyTestPresenter? = null
    private var navigator: FragmentNavigator? = null
    private var notFoundDialog: Dialog? = null

    /**
     * Position within solutionList of the solution on screen; it is reset to 0 whenever a list
     * arrives.
     */
    private var currentIndex = 0
    /**
     * Null until onListLoaded runs; the navigation methods dereference it with !! and so require a
     * completed load first.
     */
    private var solutionList: List<JSONObject>? = null
    /**
     * Created on the first showSolution call and then reused, with its fields overwritten for each
     * question.
     */
    private var solutionFragment: SolutionFragment? = null
    /**
     * Selects the endpoint in trackSolutionView; a value matching no branch sends no request.
     */
    private var testType = ""
    private var testId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journey_test_solution)
        Log.e("check_screen_name", "JourneyTestSolutionActivity" )
        navigator = FragmentNavigator(supportFragmentManager)
        // Passing this as listCallback routes the presenter's results to onListLoaded and onError
        // below.
        presenter = JourneyTestPresenter(
            apiService = RestApi.create(PrefsHelper.getInstance().getString(this , "api_tokenn") , PrefsHelper.getInstance().getString(this,"id")),
            listCallback = this
        )


        try {
            val intent = intent.extras
            // With no extras, intent is null and the !! throws NullPointerException, which the
            // catch turns into a toast and finish(); onCreate still runs on afterwards with
            // testType left empty.
            testType = intent?.getString("test_type","") !!
            testId = intent.getString("test_id") ?: ""

        }catch(e : NullPointerException){
            Toast.makeText(this,"check the intent params", Toast.LENGTH_SHORT).show()
            finish()
        }
        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
           onBackPressed()
        }
        trackSolutionView()
    }

    private fun trackSolutionView() {
        val postDataParams = ArrayMap<String, String>()
        postDataParams["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        postDataParams["journey_id"] = PrefsHelper.getInstance().getString(this, "journey_id")

        // Each test type maps to its own endpoint name, and only the mock test also sends test_id.
        when(testType){
            "journey_test" -> {
                Log.e("journeyActivity", "journeyTest $postDataParams")
                presenter?.loadSolutions("journey_diagnostic_test_solution", postDataParams)
            }
            "graduation_test" -> {
                Log.e("journeyActivity", "graduationTest $postDataParams")
                presenter?.loadSolutions("journey_graduation_test_solution", postDataParams)
            }

            "mock_test_type"-> {
                postDataParams["test_id"] = testId
                presenter?.loadSolutions("new_mock_test_solution", postDataParams)
            }
        }

    }

    override fun onListLoaded(solutionList: List<JSONObject>) {
        this@JourneyTestSolutionActivity.solutionList = solutionList
        Log.e("journeySolution", "solutionList: $solutionList")
        // An empty list leaves the screen unchanged, showing neither a solution nor the error
        // dialog.
        if (solutionList.isNotEmpty()) {
            currentIndex = 0
            showSolution(solutionList[currentIndex], currentIndex, solutionList.size)
        }
    }

    override fun onError(message: String) {
        Analytics.logEvent("solution_not_found")
        showNotFoundDialog()
    }

    private fun showNotFoundDialog() {
        notFoundDialog = Dialog(this, R.style.DialogStyle)
        // Window features must be requested before setContentView below, so this call has to come
        // first.
        notFoundDialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        notFoundDialog?.window!!.setGravity(Gravity.BOTTOM)
        notFoundDialog?.setCanceledOnTouchOutside( true)
        notFoundDialog?.setContentView(R.layout.solution_not_found_dialog)

        notFoundDialog?.window!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT)
        val cancelButton = notFoundDialog?.findViewById<Button>(R.id.cancel)
        cancelButton?.setOnClickListener {
            notFoundDialog?.dismiss()

        }
        // The cancel button and a touch outside both dismiss the dialog, and every dismissal
        // closes the activity.
        notFoundDialog?.setOnDismissListener { finish() }
        notFoundDialog?.show()
    }

    private fun showSolution(solutionJson: JSONObject, questionPosition: Int, totalQuestions: Int) {
        findViewById<TextView>(ViewIds.headerTitle)?.text = "Solutions"
        // Skipping this while finishing keeps a progress dialog from opening on a screen that is
        // closing.
        if (!isFinishing) with(AppUtils) { showProgressDialog() }

        // Only position 14 gets the label Finish; any other position, for example 3, gets an empty
        // string.
        val nextButtonText = when (questionPosition) {
            14 -> "Finish"
            else -> ""
        }
        // Both branches set the same four fields; the else branch reuses the existing instance
        // instead of creating one.
        if(solutionFragment == null){
            solutionFragment =  SolutionFragment.create()
            solutionFragment!!.currentQuestion = solutionJson
            solutionFragment!!.questionPosition = questionPosition
            solutionFragment!!.totalQuestions = totalQuestions
            solutionFragment!!.nextButtonText = nextButtonText
        }else{
            solutionFragment!!.nextButtonText = nextButtonText
            solutionFragment!!.totalQuestions = totalQuestions
            solutionFragment!!.questionPosition = questionPosition
            solutionFragment!!.currentQuestion = solutionJson
        }

        val fragmentRequest = FragmentRequest(
            fragment = solutionFragment!!,
            tag = "solution_fragment",
            screenTag = "solution_fragment",
            noHistory = false
        )

        // Reassigned on each showSolution call; every action the fragment sends becomes a change
        // to currentIndex or a finish().
        solutionFragment?.callback = object : ValueCallback<String> {
                override fun accept(action: String) {
                    when (action) {
                        "Next" -> showNextSolution()
                        "Previous" -> showPreviousSolution()
                        "Finish" -> finish()
                       else ->{
                           // A numeric action jumps straight to that question index
                           if (Regex("[0-9]").containsMatchIn(action)) {
                           // An action containing a digit is parsed whole as an index, so "4" sets
                           // currentIndex to 4 and shows the fifth solution.
                           currentIndex = action.toInt()
                           showSolution(solutionList!![currentIndex], currentIndex, solutionList!!.size )
                           }
                       }
                    }
                }
            }

        navigator?.showScreen(fragmentRequest)
    }


    fun setLoadingState(loading: Boolean) {
        // The progress dialog opened by showSolution is dismissed on both the loading and the
        // loaded paths.
        AppUtils.dismissDialog()
        runOnUiThread {

            val mainLayoutTransition = findViewById<RelativeLayout>(ViewIds.rootLayout)?.layoutTransition
            // CHANGING animations let the root layout animate size changes when the views below
            // switch visibility.
            mainLayoutTransition!!.enableTransitionType(LayoutTransition.CHANGING)

            if (loading) {
                val loadingImageView = findViewById<ImageView>(R.id.loading_animation)
                // Glide rejects a destroyed activity, so the loading branch stops here once the
                // activity is gone.
                if (isDestroyed) return@runOnUiThread
                Glide.with(this)
                    .load(R.raw.trans_croppd)
                    .into(loadingImageView)

                findViewById<FrameLayout>(ViewIds.solutionContainer)?.visibility = View.GONE
                findViewById<ImageView>(ViewIds.loadingOverlay)?.visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.loadingIcon)?.visibility = View.VISIBLE
            } else {
                // The content reappears 2000 ms after loading ends, which keeps the loading icon
                // on screen for that time.
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<ImageView>(ViewIds.loadingIcon)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.loadingOverlay)?.visibility = View.GONE
                    findViewById<FrameLayout>(ViewIds.solutionContainer)?.visibility = View.VISIBLE
                },2000)
            }
        }
    }
    /**
     * These accessors expose the navigation state; setCurrentIndex changes the index without
     * redrawing anything.
     */
    fun  getCurrentIndex() :Int{
        return this.currentIndex
    }
    fun setCurrentIndex(index: Int){
        this.currentIndex = index
    }
    fun getSolutionList() : List<JSONObject>?{
        return this.solutionList
    }
    fun showNextSolution(){
        // The bounds check stops at the last item: with 3 solutions and currentIndex 2, the test 3
        // < 3 fails and nothing changes.
        if (currentIndex + 1 < solutionList!!.size) {
            currentIndex++
            showSolution(solutionList!![currentIndex], currentIndex, solutionList!!.size)
        }
    }
    fun showPreviousSolution(){
        // At index 0 the test 0 - 1 >= 0 fails, so the first solution stays shown.
        if (currentIndex - 1 >= 0) {
            currentIndex--
            showSolution(solutionList!![currentIndex], currentIndex, solutionList!!.size)
        }
    }
}
