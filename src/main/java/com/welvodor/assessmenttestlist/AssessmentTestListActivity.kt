/*
 * Shows the user's assessment tests in a pull-to-refresh list and sends each row action to the
 * matching screen. loadTestList sends the stored user id to a ConceptPresenter under the request
 * name get_assessment_test_list. This activity is handed to that presenter as its ItemsCallback,
 * and onItemsLoaded stores the rows in testList and pushes them into the adapter. The adapter's
 * listener reports an action string, and its selectedPosition indexes testList, so both must come
 * from the same loaded list.
 */
package com.welvodor.assessmenttestlist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api2.RestApi
import app.assessment.AssessmentAdapter
import app.callback3.ItemsCallback
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.assesmenttest.AssessmentTestActivity
import com.welvodor.assessmenttestperformance.AssessmentPerformanceActivity
import com.welvodor.assessmenttestsolution.AssessmentSolutionActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import conceptlist.ConceptPresenter
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AssessmentTestListActivity : AppCompatActivity(), ItemsCallback {

    private var apiRequester: ConceptPresenter? = null
    /**
     * Formats the launch time sent to the test screen; Locale.ENGLISH keeps digits and separators
     * the same whatever the device locale.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    private var paymentCancelled = false

    var testList: List<JSONObject>? = null
        private set
    var adapter: AssessmentAdapter? = null
        private set
    private var planStatus: String = "NO"
    /**
     * Only a RESULT_OK result that carries a payment_cancel extra changes paymentCancelled: "1"
     * sets it true, any other value sets it false, and a missing extra keeps the previous value.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val cancelled = result.data?.getStringExtra("payment_cancel")
            if (cancelled != null) {
                paymentCancelled = cancelled == "1"
            }

        }
    }

    /**
     * Read from preferences on each call, but it is called only from onCreate, so the adapter's
     * enabled flag does not change when the activity resumes.
     */
    private fun isPlanActive(): Boolean {
        return PrefsHelper.getInstance().getBoolean(this, "is_plan_active")
    }

    private fun loadTestList() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")

        apiRequester?.loadConcepts("get_assessment_test_list", params)
    }

    /**
     * The spinner is cleared first, so it stops even for a null or empty response, which goes to
     * the adapter unchanged. The RecyclerView gets its adapter here, so it is attached only once
     * data has arrived.
     */
    override fun onItemsLoaded(response: List<JSONObject>?) {
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)?.isRefreshing = false
        testList = response
        adapter?.setAssessments(response)
        findViewById<RecyclerView>(R.id.rvAssessments)?.adapter = adapter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assessment_test_list)

        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)?.setOnRefreshListener {
            loadTestList()
        }

        findViewById<ImageView>(R.id.btnBack)?.setOnClickListener {
            finish()
        }



        // Built once per activity instance from the stored token and user id. The spinner starts
        // here because the first load is sent at the end of onCreate.
        if (apiRequester == null) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)?.isRefreshing = true
            apiRequester =
                ConceptPresenter(
                    RestApi.create(
                        PrefsHelper.getInstance().getString(this, "api_tokenn")
                    , PrefsHelper.getInstance().getString(this, "id")

                ), this)
        }

        findViewById<RecyclerView>(R.id.rvAssessments)?.layoutManager = LinearLayoutManager(this)

        adapter = AssessmentAdapter(ArrayList())
        adapter!!.setEnabled(isPlanActive())
        adapter?.setListener(object : ValueCallback<String?> {
            override fun accept(type: String?) {
                // The position indexes testList directly; for example, 2 reads the third loaded
                // test, which assumes the adapter was given that same list.
                val pos = adapter?.selectedPosition!!
                when (type) {
                    "start_test" -> {
                        val intent = Intent(this@AssessmentTestListActivity, AssessmentTestActivity::class.java)
                        val current = Calendar.getInstance()
                        // One formatted string is sent as both current_time and test_time.
                        val currentTime: String = dateFormat.format(current.time)
                        intent.putExtra("current_time", currentTime)
                        intent.putExtra("test_id", testList!![pos].getString("test_id"))
                        intent.putExtra("test_name", testList!![pos].getString("test_name"))
                        intent.putExtra("test_time", currentTime)
                        intent.putExtra("test_category", testList!![pos].getString("test_pattern"))
                        startActivity(intent)
                    }

                    "show_solution" -> {
                        val intent = Intent(this@AssessmentTestListActivity, AssessmentSolutionActivity::class.java)
                        intent.putExtra("test_id", testList!![pos].getString("test_id"))
                        intent.putExtra("test_category", testList!![pos].getString("test_pattern"))
                        startActivity(intent)
                    }

                    "show_report" -> {
                        val eventName = "mel_assessment_performance_report"
                        AppController.getInstance().logAnalyticsEvent(eventName)
                        val intent = Intent(this@AssessmentTestListActivity, AssessmentPerformanceActivity::class.java)
                        intent.putExtra("test_id", testList!![pos].getString("test_id"))
                        intent.putExtra("test_category", testList!![pos].getString("test_pattern"))
                        startActivity(intent)
                    }
                }
            }
        })
        loadTestList()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground fetches the list again with the spinner shown. On first
        // launch this runs right after the load that onCreate started.
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)?.isRefreshing = true
        loadTestList()
    }
}
