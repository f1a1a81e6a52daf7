/*
 * Shows the current topic's modules in a list fragment and starts or resets a module's concept
 * journey before opening that module's screen. onCreate builds an ApiPresenter with this activity
 * as its view and requests the module list. showTransactions receives the list and shows the
 * fragment, whose listeners set currentModule. Selecting a module calls reset, and showMessage
 * then runs the start request with reset=true; the action listener starts without reset. showJson
 * copies the returned progress into currentModule and launches IndividualModuleActivity, and an OK
 * result reloads the list.
 */
package com.welvodor.individualmodulelist

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.api2.RestApi
import app.ids.ViewIds
import app.model.IndividualModule
import app.modulelist.ModuleListFragment
import app.presenter2.ApiPresenter
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welvodor.R
import com.welvodor.individualmodule.IndividualModuleActivity
import com.welvodor.utils.FragmentNavigator
import com.welvodor.utils.FragmentRequest
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import org.json.JSONObject
import transactions.TransactionsView

class IndividualModuleListActivity:AppCompatActivity(), TransactionsView {
    /**
     * Holds only views that were found; an id whose lookup returned null is not stored, so it is
     * searched again on every call.
     */
    val viewCache = mutableMapOf<Int, View>()

    // Looks a view up by id once and keeps it for later calls.
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            } else {
                return null
            }
        }
        return view
    }
    private var individualModuleFragment: ModuleListFragment?=null
    /**
     * Starts as an empty list in onCreate and is replaced on each showTransactions, so
     * setupFragment never reads it uninitialized.
     */
    lateinit var moduleList:List<IndividualModule>
    /**
     * The module picked by the fragment's select or action listener; the reset, start, showJson
     * and openModuleActivity steps all read or change this one object.
     */
    var currentModule:IndividualModule?=null
    private lateinit var individualModuleListPresenter:ApiPresenter
    private var userId = ""
    private val gson = Gson()
    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the Activity Result API requires.
     */
    private val intentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onActivityResultReceived(result)
    }

    lateinit var fragmentNavigator: FragmentNavigator
    /**
     * Both ids are read from preferences on each call, so a reload after the module screen returns
     * uses whatever values are stored then.
     */
    private fun loadIndividualModuleList() {
        val params = ArrayMap<String, String>().apply {
            put(
                "user_id",
                PrefsHelper.getInstance().getString(this@IndividualModuleListActivity, "id")
            )

            put(
                "topic_id",
                PrefsHelper.getInstance().getString(this@IndividualModuleListActivity, "topic_id")
            )
        }

        individualModuleListPresenter.fetchList("individual_module_list", params)
    }
    /**
     * Only RESULT_OK triggers a reload; a cancelled module screen leaves the shown list as it was.
     */
    private fun onActivityResultReceived(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            result.data
            loadIndividualModuleList()
        }
    }
    private fun onBackClicked(view: View) {
        onBackPressed()
    }
    private fun resetExploreConceptJourney() {

        // Sends the user id and the selected module's id; module_id is null when no module has
        // been chosen.
        val params = ArrayMap<String, String?>().apply {
            put(
                "user_id",
                PrefsHelper.getInstance().getString(this@IndividualModuleListActivity, "id")
            )
            put("module_id",currentModule?.moduleId)
        }
        individualModuleListPresenter.submitForm("reset_explore_concept_journey", params as Map<String, String>)
    }
    private fun updateLoadingState(loading: Boolean) {

        // The content container is set INVISIBLE rather than GONE, so it keeps its layout space
        // while the loading image covers it.
        if (loading) {

            val loadingView = findViewById<ImageView>(R.id.loading_animation)
            // Glide rejects requests tied to a destroyed activity, so the animation is only loaded
            // while this activity is alive.
            if (!this@IndividualModuleListActivity.isDestroyed)
                Glide.with(this@IndividualModuleListActivity)
                    .load(R.raw.trans_croppd)
                    .into(loadingView)

            (findCachedViewById(ViewIds.contentContainer) as FrameLayout?)?.visibility = View.INVISIBLE
            (findCachedViewById(ViewIds.loadingBackground) as ImageView?)?.visibility = View.VISIBLE
            (findCachedViewById(ViewIds.loadingImage) as ImageView?)?.visibility = View.VISIBLE

        } else {
            // Hiding is delayed by 1200 ms, so the loading image stays up at least that long after
            // setLoading(false).
            Handler(Looper.getMainLooper()).postDelayed({

                (findCachedViewById(ViewIds.loadingImage) as ImageView?)?.visibility = View.GONE
                (findCachedViewById(ViewIds.loadingBackground) as ImageView?)?.visibility = View.GONE
                (findCachedViewById(ViewIds.contentContainer) as FrameLayout?)?.visibility = View.VISIBLE
            }, 1200)
        }
    }
    private fun setupFragment() {
        setLoading(true)
        // Reuses the existing fragment and only swaps its modules, so repeated list loads do not
        // create a second fragment instance.
        val fragmentToUse = individualModuleFragment?.also { it.modules = moduleList } ?: run {
            val newFragment = ModuleListFragment.create()
            newFragment.modules = moduleList
            individualModuleFragment = newFragment
            newFragment
        }
        val request = FragmentRequest(
            fragmentToUse,
            "individual_module_fragment",
            "individual_module_fragment",
            false
        )
        fragmentNavigator.showScreen(request)
        // Listeners are set after showScreen on the same kept instance, and each call replaces the
        // previous listeners.
        individualModuleFragment?.refreshListener =
            object : ValueCallback<String> {
                override fun accept(t: String) {
                    loadIndividualModuleList()

                }
            }
        
        individualModuleFragment?.selectListener =
            object : ValueCallback<IndividualModule> {
                override fun accept(t: IndividualModule) {
                    // The title shows the chosen module's name before the reset request goes out.
                    currentModule = t
                    (findCachedViewById(ViewIds.titleText) as TextView?)?.text = currentModule?.moduleName

                    setLoading(true)
                    resetExploreConceptJourney()
                }
            }
        
        individualModuleFragment?.actionListener =
            object : ValueCallback<IndividualModule> {
                override fun accept(t: IndividualModule) {
                    // Starts without reset, so saved progress fields are sent as they are, and
                    // only a missing status gets filled in.
                    currentModule = t
                    (findCachedViewById(ViewIds.titleText) as TextView?)?.text = currentModule?.moduleName

                    startExploreConceptJourney(false)
                }
            }
        

    }
    private fun startExploreConceptJourney(reset:Boolean=false) {
        // With reset, each status becomes the string "null" and counters become 0, so the block
        // below treats the module as never started.
        if (reset){
            currentModule?.status = "null"
            currentModule?.conceptStatus = "null"
            currentModule?.solvedExampleStatus = "null"
            currentModule?.practiceQuestionStatus = "null"
            currentModule?.completedSteps  = 0
            currentModule?.solvedExamplePosition  = 0
            currentModule?.practicePosition  = 0
            currentModule?.marks  = 0
            currentModule?.attempted  = 0
            currentModule?.correct = 0
        }

        // A module without a status is starting now; fill in the status of each part.
        if (currentModule?.status == null || currentModule?.status == "null") {
            currentModule?.status = "STARTED"

            if (currentModule?.loadStatusConcept == "0") {
                currentModule?.conceptStatus = "NO_DATA"
            } else if (currentModule?.conceptStatus == "null" || currentModule?.conceptStatus == null) {
                currentModule?.conceptStatus = "STARTED"
            }

            if (currentModule?.loadStatusSolvedExample == "0") {
                currentModule?.solvedExampleStatus = "NO_DATA"
            } else if (currentModule?.solvedExampleStatus == "null" || currentModule?.solvedExampleStatus == null) {
                currentModule?.solvedExampleStatus = "NOT_STARTED"
            }

            if (currentModule?.loadStatusPracticeQuestion == "0") {
                currentModule?.practiceQuestionStatus = "NO_DATA"
            } else if (currentModule?.practiceQuestionStatus == "null" || currentModule?.practiceQuestionStatus == null) {
                currentModule?.practiceQuestionStatus = "NOT_STARTED"
            }


        }
        val params = ArrayMap<String, String?>().apply {
            put(
                "user_id",
                PrefsHelper.getInstance().getString(this@IndividualModuleListActivity, "id")
            )
            put("module_id",currentModule?.moduleId)
            put("topic_id",currentModule?.topicId)
            put("concept_id",currentModule?.conceptId)
            put("concept_involved",currentModule?.conceptInvolved)
            put("module_name", currentModule?.moduleName)
            put("status",currentModule?.status)
            put("concept_status",currentModule?.conceptStatus)
            put("solved_example_status",currentModule?.solvedExampleStatus)
            put("practice_question_status",currentModule?.practiceQuestionStatus)
            // Both totals must be non-null and currentModule must be set, or the !! throws a
            // NullPointerException here.
            put("total_practice_question",currentModule?.totalPracticeQuestion!!.toString())
            put("total_solved_example",currentModule?.totalSolvedExample!!.toString())
            // completedSteps is converted even when currentModule is null, which gives the text
            // "null".
            put("completed_steps",currentModule?.completedSteps.toString())
        }

        Log.e("explore", "start explore params: $params")
        individualModuleListPresenter.submitAndDisplay("start_explore_concept_journey", params as Map<String, String>)
    }

    private fun openModuleActivity(
    ) {
        val intent = Intent(
            this@IndividualModuleListActivity,
            IndividualModuleActivity::class.java
        ).apply {
            // currentModule is serialized at launch time, so it carries the progress fields that
            // showJson has just written.
            putExtra("current_module", gson.toJson(currentModule))
        }

        intentLauncher.launch(intent)
    }
    override fun showMessage(message: String) {
        // The match is case-sensitive. For example, "Module not found" shows the toast and ends
        // loading, while any message without "not" or "something" is taken as a successful reset
        // and starts the journey again with reset=true.
        if (message.contains("not") || message.contains("something")) {
            Toast.makeText(this@IndividualModuleListActivity, "Something went wrong!", Toast.LENGTH_SHORT).show()
            setLoading(false)
            return
        }
        startExploreConceptJourney(true)
    }

    override fun showTransactions(individualModuleList: List<IndividualModule>?) {
        // A null list becomes empty, so the fragment is still shown with no rows.
        moduleList = individualModuleList ?: ArrayList()

        Log.e("individual", "modules: $individualModuleList ")
        setupFragment()
    }
    fun setLoading(loading: Boolean) {
        // Wrapped in runOnUiThread so callers off the main thread can change view visibility
        // safely.
        runOnUiThread { updateLoadingState(loading) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_individual_module_list)
        (findCachedViewById(ViewIds.backButton) as ImageView?)?.setOnClickListener { onBackClicked(it) }
        (findCachedViewById(ViewIds.titleText) as TextView?)?.text = PrefsHelper.getInstance().getString(this@IndividualModuleListActivity, "topicname")
        // Presenter and navigator must exist before loadIndividualModuleList, since the reply path
        // goes through both.
        userId = PrefsHelper.getInstance().getString(this@IndividualModuleListActivity, "id")
        val api = RestApi.create(
            PrefsHelper.getInstance().getString(this@IndividualModuleListActivity, "api_tokenn"), PrefsHelper.getInstance().getString(this@IndividualModuleListActivity, "id")
        )
        individualModuleListPresenter = ApiPresenter(api, this)
        fragmentNavigator = FragmentNavigator(supportFragmentManager)
        moduleList = ArrayList()
        loadIndividualModuleList()
    }

    override fun showError(message: String) {
        // Only the loading state is cleared; the message is not shown.
        setLoading(false)
    }
    override fun showJson(data: JSONObject?) {
        // A null reply, or one with an "error" key, leaves currentModule unchanged but still opens
        // the module screen. Any expected key that is missing makes getString or getInt throw a
        // JSONException before the screen opens.
        if (data != null && data.has("error").not()){
            currentModule?.status = data.getString("status")
            currentModule?.conceptStatus = data.getString("concept_status")
            currentModule?.solvedExampleStatus = data.getString("solved_example_status")
            currentModule?.practiceQuestionStatus = data.getString("practice_question_status")
            currentModule?.totalSolvedExample = data.getInt("total_solved_example")
            currentModule?.totalPracticeQuestion = data.getInt("total_practice_question")
            currentModule?.solvedExamplePosition = data.getInt("solved_example_position")
            currentModule?.practicePosition = data.getInt("practice_position")
            currentModule?.completedSteps  = data.getInt("completed_steps")
        }
        // Loading is cleared before launching, so the 1200 ms hide timer is already running when
        // the module screen opens.
        setLoading(false)
        openModuleActivity()
    }
}
