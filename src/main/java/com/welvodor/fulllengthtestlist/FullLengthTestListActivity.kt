/*
 * Shows the user's full-length tests in a refreshable list, split into JEE Mains, JEE Advanced and
 * NEET groups, with tabs to switch between the two JEE groups. onCreate builds an ApiPresenter
 * from the stored token and user id, sets up the adapter and listeners, and requests the list.
 * Results come back through the JsonCallback methods: onListLoaded stores the response, splits it
 * by test_pattern and gives the adapter the group for currentPattern. Adapter actions read the
 * selected test from that same group using adapter.selectedPosition, then open the test, solution
 * or performance screen, or a premium dialog. Pull-to-refresh and onResume run the same fetch,
 * which rebuilds the groups.
 */
package com.welvodor.fulllengthtestlist

import android.annotation.SuppressLint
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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api2.RestApi
import app.ids.ViewIds
import presenter.ApiPresenter
import app.ui.testlist.TestListAdapter
import api.callbacks.JsonCallback
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.fulllengthtest.FullLengthTestActivity
import com.welvodor.fulllengthtestperformance.FullLengthTestPerformanceActivity
import com.welvodor.fulllengthtestsolution.FullLengthTestSolutionActivity
import com.welvodor.home.HomeActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import models.TestClickModel
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Passes itself to the presenter as the JsonCallback, so list responses reach onListLoaded and
 * object responses reach onObjectLoaded, which only logs them.
 */
class FullLengthTestListActivity : AppCompatActivity(), JsonCallback {
    /**
     * Stays null until onCreate, so presenter?. calls made before then do nothing.
     */
    private var presenter: ApiPresenter? = null
    var adapter: TestListAdapter? = null
        private set
    /**
     * Holds the raw list from the last response and is null until the first one arrives;
     * splitTestsByPattern dereferences it with !!, so it may only run after this is assigned.
     */
    var testList: List<JSONObject>? = null
        private set
    /**
     * These three groups are rebuilt on every load and stay null before the first response, so a
     * tab tapped before then passes null to setItems.
     */
    var jeeMainsTests: ArrayList<JSONObject>? = null
        private set
    var jeeAdvancedTests: ArrayList<JSONObject>? = null
        private set
    var neetTests: ArrayList<JSONObject>? = null
        private set
    /**
     * Recomputed from the full response on every load by AppController.countReportedTests.
     */
    private var eventCount = 0

    private var paymentCancelled = false
    /**
     * Selects which group the adapter shows and which group click positions index into. The code
     * sets "JEE_MAINS", "NEET" or "JEE_ADVANCED", and every branch treats any value other than the
     * first two as the advanced group.
     */
    var currentPattern: String = "JEE_MAINS"
        private set
    /**
     * Comes from the "test_category" intent extra, or is empty when that extra is absent.
     */
    private var testCategory: String = ""
    /**
     * A new Dialog is assigned on each showPremiumDialog call; reading this before the first call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var premiumDialogNew: Dialog

    /**
     * Registered during construction, because the Activity Result API requires launchers to be
     * registered before the activity is started.
     */
    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Sets the flag only for RESULT_OK with a "payment_cancel" extra: "1" gives true, any
            // other value gives false, and a missing extra leaves it unchanged.
            result.data?.getStringExtra("payment_cancel")?.let { paymentCancelled = it == "1" }
        }
    }

    /**
     * Reports a "trigger_event_count" event tagged with the stored user id.
     */
    private fun sendTriggerEventCount() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        presenter?.sendEvent("trigger_event_count", params)
    }

    /**
     * Is read only once, in onCreate, so the adapter's enabled state does not change if the plan
     * flag changes while this screen is open.
     */
    private fun isPlanActive(): Boolean =
        PrefsHelper.getInstance().getBoolean(this, "is_plan_active")

    // Tests that are neither JEE Mains nor NEET are listed as JEE Advanced.
    private fun splitTestsByPattern() {
        // Fresh lists on each call make a refresh replace the groups instead of appending to them.
        // For example, patterns [JEE_MAINS, NEET, JEE_ADVANCE, JEE_MAINS] give 2 Mains, 1 NEET and
        // 1 Advanced, each group in response order.
        jeeMainsTests = ArrayList()
        jeeAdvancedTests = ArrayList()
        neetTests = ArrayList()
        for (test in testList!!) {
            // getString throws JSONException when a test has no "test_pattern", which stops the
            // split partway through.
            if (test.getString("test_pattern") == "JEE_MAINS") {
                jeeMainsTests?.add(test)
            } else if (test.getString("test_pattern") == "NEET") {
                neetTests?.add(test)
            } else {
                jeeAdvancedTests?.add(test)
            }
        }
    }

    /**
     * The response arrives in onListLoaded, which replaces all three groups.
     */
    private fun fetchFullLengthTestList() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["version"] = "v1"
        presenter?.fetchData("get_full_length_test_list_new_flow", params)
    }

    /**
     * Passes "show_plans" with an empty value, and finish() removes this list from the back stack.
     */
    fun openHomeWithPlans() {
        val intent = Intent(this@FullLengthTestListActivity, HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }

    /**
     * Stores "video_restricted" as "1" and sends the trigger event before the dialog is built, so
     * both happen even if the user closes it at once.
     */
    fun showPremiumDialog() {
        sendTriggerEventCount()
        PrefsHelper.getInstance().putString(this, "video_restricted", "1")
        premiumDialogNew = Dialog(this)
        premiumDialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Back press and outside taps are disabled, so only the two buttons close the dialog.
        premiumDialogNew.setCancelable(false)
        premiumDialogNew.setCanceledOnTouchOutside(false)
        premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)
        // A transparent window background lets the layout's own background shape show without the
        // default dialog frame.
        premiumDialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnSubscribe = premiumDialogNew.findViewById<Button>(R.id.btnSubscribe)
        val btnWatchAds =
            premiumDialogNew.findViewById<Button>(R.id.btnWatchAds)
        btnSubscribe.setOnClickListener {
            premiumDialogNew.dismiss()
            AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
            openHomeWithPlans()
        }

        // Only closes the dialog; no other action is taken.
        btnWatchAds.setOnClickListener {
            premiumDialogNew.dismiss()
        }

        premiumDialogNew.show()
    }

    override fun onObjectLoaded(response: JSONObject) {
        Log.e("check_event_count", response.toString())
    }

    override fun onListLoaded(response: List<JSONObject>) {

        Log.e("check_full_length", "onGetFullLengthTestList " + Gson().toJson(response))
        // Stops the spinner started in onCreate, in onResume or by a swipe.
        findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)?.isRefreshing = (false)

        testList = response
        // Counts over the whole response, across all patterns, before the split.
        eventCount = AppController.getInstance().countReportedTests(response)
        splitTestsByPattern()

        // Gives the adapter the group for the active tab, so the selectedPosition values used by
        // the action handler match the rows on screen.
        when (currentPattern) {
            "JEE_MAINS" -> adapter?.setItems(jeeMainsTests)
            "NEET" -> adapter?.setItems(neetTests)
            else -> adapter?.setItems(jeeAdvancedTests)
        }
        adapter?.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once here and applied to the adapter through setEnabled below.
        val isPlanActive = isPlanActive()
        Log.e("check_screen", "FullLengthTestListActivity")
        setContentView(R.layout.activity_full_test_list)
        // The client uses the stored "api_tokenn" and "id" values, and this activity receives the
        // results.
        presenter = ApiPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )
        findViewById<ImageView?>(ViewIds.ivBack)?.setOnClickListener { finish() }
        // The spinner stays on until onListLoaded clears it.
        findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)?.isRefreshing = (true)

        testCategory = intent?.getStringExtra("test_category") ?: ""

        Log.e("full_length", "testCategory: $testCategory")


        // A NEET category hides the tabs and fixes the view to the NEET group; any other category
        // starts on JEE_MAINS with the tabs visible.
        if (testCategory == "NEET") {
            currentPattern = "NEET"
            findViewById<LinearLayout?>(ViewIds.llTabs)?.visibility = (View.GONE)
        } else {
            findViewById<LinearLayout?>(ViewIds.llTabs)?.visibility = (View.VISIBLE)
        }

        findViewById<RecyclerView?>(ViewIds.rvTests)?.layoutManager = LinearLayoutManager(this)
        // Starts empty and in a loading state until the first response calls setItems.
        adapter = TestListAdapter(ArrayList())
        adapter?.setLoading(true)
        adapter?.setEnabled(isPlanActive)
        findViewById<RecyclerView?>(ViewIds.rvTests)?.adapter = (adapter)


        // One formatter is reused for every start click; Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale is.
        val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

        adapter?.setOnActionListener(object : ValueCallback<TestClickModel> {
            override fun accept(callback: TestClickModel) {
                Log.e("check_adv_test", callback.toString())

                // Action types not listed below are ignored.
                when (callback.type) {
                    "start_test" -> {
                        val detailsObj = testList!![adapter!!.selectedPosition]
                        val intent = Intent(
                            this@FullLengthTestListActivity,
                            FullLengthTestActivity::class.java
                        )
                        val calendar = Calendar.getInstance();
                        // The !! throws if the groups are still null, meaning no response has
                        // arrived yet, or if selectedPosition is out of range for the current
                        // group.
                        val selectedTest = when (currentPattern) {
                            "JEE_MAINS" -> jeeMainsTests!![adapter!!.selectedPosition]
                            "NEET" -> neetTests!![adapter!!.selectedPosition]
                            else -> jeeAdvancedTests!![adapter!!.selectedPosition]
                        }
                        // The same timestamp is sent as both "current_time" and "test_time".
                        val currentTime = dateTimeFormat.format(calendar.time);
                        intent.putExtra("current_time", currentTime)
                        intent.putExtra("test_id", selectedTest.getString("test_id"))
                        intent.putExtra("test_name", selectedTest.getString("test_name"))
                        intent.putExtra("test_time", currentTime)
                        intent.putExtra(
                            "test_category",
                            selectedTest.getString("test_pattern")
                        )
                        // True only when test_pattern is exactly "JEE_ADVANCE".
                        intent.putExtra(
                            "is_advance",
                            selectedTest.getString("test_pattern") == "JEE_ADVANCE"
                        )
                        intent.putExtra("is_full_length", "1")
                        intent.putExtra("test_name_new", callback.name)
                        intent.putExtra("status", callback.status)
                        startActivity(intent)
                    }

                    "show_solution" -> {
                        // Picks the selected test the same way as the start action, from the
                        // active group by selectedPosition.
                        val detailsObj = when (currentPattern) {
                            "JEE_MAINS" -> jeeMainsTests!![adapter!!.selectedPosition]
                            "NEET" -> neetTests!![adapter!!.selectedPosition]
                            else -> jeeAdvancedTests!![adapter!!.selectedPosition]
                        }

                        val intent = Intent(
                            this@FullLengthTestListActivity,
                            FullLengthTestSolutionActivity::class.java
                        )
                        intent.putExtra(
                            "test_category",
                            detailsObj.getString("test_pattern")
                        )
                        intent.putExtra("is_view", "1")
                        intent.putExtra("test_id", detailsObj.getString("test_id"))
                        intent.putExtra("is_full_length", "1")
                        // Sets the opening subject: Botany for NEET tests, Maths for all others.
                        if (detailsObj.getString("test_pattern") == "NEET") {
                            intent.putExtra("subjectName", "Botany")
                        } else {
                            intent.putExtra("subjectName", "Maths")
                        }

                        startActivity(intent)
                    }

                    "restrict_performance_report" -> {
                        // This action shows the upgrade dialog and opens no report.
                        showPremiumDialog()
                    }

                    "show_report" -> {
                        AppController.getInstance()
                            .logAnalyticsEvent("mel_full_length_performance_report")
                        val detailsObj = when (currentPattern) {
                            "JEE_MAINS" -> jeeMainsTests!![adapter!!.selectedPosition]
                            "NEET" -> neetTests!![adapter!!.selectedPosition]
                            else -> jeeAdvancedTests!![adapter!!.selectedPosition]
                        }

                        val intent = Intent(
                            this@FullLengthTestListActivity,
                            FullLengthTestPerformanceActivity::class.java
                        )

                        intent.putExtra("test_id", detailsObj.getString("test_id"))
                        intent.putExtra("is_full_length", "1")
                        intent.putExtra(
                            "test_category",
                            detailsObj.getString("test_pattern")
                        )
                        // The flag is set whenever the "main_report" key exists, whatever its
                        // value.
                        if (detailsObj.has("main_report")) {
                            intent.putExtra("is_main_report", "1")
                        }
                        intent.putExtra(
                            "test_type",
                            detailsObj.getString("test_pattern")
                        )
                        startActivity(intent)

                    }
                }
            }
        })

        // Shows the selected label and indicator for Mains and the plain label for Advanced, then
        // points currentPattern at Mains so later clicks index the Mains group.
        findViewById<LinearLayout>(ViewIds.llJeeMains).setOnClickListener(View.OnClickListener { v: View? ->
            findViewById<MaterialTextView>(ViewIds.tvJeeMainsNormal).visibility = (View.GONE)
            findViewById<GradientTextView>(ViewIds.tvJeeMainsSelected).visibility = (View.VISIBLE)
            findViewById<View>(ViewIds.viewJeeMainsIndicator).visibility = (View.VISIBLE)
            findViewById<MaterialTextView>(ViewIds.tvJeeAdvancedNormal).visibility = (View.VISIBLE)
            findViewById<GradientTextView>(ViewIds.tvJeeAdvancedSelected).visibility = (View.GONE)
            findViewById<View>(ViewIds.viewJeeAdvancedIndicator).visibility = (View.INVISIBLE)

            currentPattern = "JEE_MAINS"
            adapter?.setItems(jeeMainsTests)
            adapter?.notifyDataSetChanged()
        })

        // Does the reverse of the Mains tab: Advanced is marked selected, and its group is shown
        // and indexed.
        findViewById<LinearLayout>(ViewIds.llJeeAdvanced).setOnClickListener(View.OnClickListener { v: View? ->
            Log.e("check_adv_list", jeeAdvancedTests.toString())
            findViewById<MaterialTextView>(ViewIds.tvJeeMainsNormal).visibility = (View.VISIBLE)
            findViewById<GradientTextView>(ViewIds.tvJeeMainsSelected).visibility = (View.GONE)
            findViewById<View>(ViewIds.viewJeeMainsIndicator).visibility = (View.INVISIBLE)
            findViewById<MaterialTextView>(ViewIds.tvJeeAdvancedNormal).visibility = (View.GONE)
            findViewById<GradientTextView>(ViewIds.tvJeeAdvancedSelected).visibility = (View.VISIBLE)
            findViewById<View>(ViewIds.viewJeeAdvancedIndicator).visibility = (View.VISIBLE)

            currentPattern = "JEE_ADVANCED"
            adapter?.setItems(jeeAdvancedTests)
            adapter?.notifyDataSetChanged()
        })


        // A swipe runs the same fetch, and onListLoaded clears the spinner the swipe started.
        findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener { this.fetchFullLengthTestList() }

        // onResume runs right after onCreate and calls the fetch again, so the first launch sends
        // two list requests.
        fetchFullLengthTestList()
    }

    /**
     * Fetches again every time the screen returns to the foreground, so the list shows changes
     * made while another screen was in front.
     */
    override fun onResume() {
        super.onResume()
        this@FullLengthTestListActivity.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)?.isRefreshing =
            (true)
        fetchFullLengthTestList()
    }
}
