/*
 * Shows a practice screen with short previews of live tests, full-length tests and speed tests,
 * each in its own RecyclerView adapter, and opens another activity when a row or a View All icon
 * is tapped. setupLists attaches the adapters and sends requests through SpeedTestPresenter, whose
 * answers come back through the SpeedTestView callbacks. The live list is not requested in
 * setupLists; showListMessage asks for it when isTestAvailable is false. Each list callback stores
 * its list and, once all three are non-null, swaps the shimmer placeholder for the content.
 * Adapters belong to one view: onDestroyView drops them so the next view gets fresh ones, and the
 * host activity must be a HomeActivity.
 */
package app.topicselection

import adapters.SpeedTestAdapter
import adapters.TestListAdapter
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api2.RestApi
import app.ids.ViewIds
import app.model.SpeedTest
import app.presenter6.SpeedTestPresenter
import app.view.SpeedTestView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.fulllengthtest.FullLengthTestActivity
import com.welvodor.fulllengthtestlist.FullLengthTestListActivity
import com.welvodor.fulllengthtestperformance.FullLengthTestPerformanceActivity
import com.welvodor.home.HomeActivity
import com.welvodor.livetestlist.LiveTestListActivity
import com.welvodor.speedtest.SpeedTestActivity
import com.welvodor.speedtestlist.SpeedTestListActivity
import com.welvodor.speedtestperformance.SpeedTestPerformanceActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class PracticeSectionFragment : Fragment(), SpeedTestView {

    /**
     * Built in onViewCreated from the stored token and user id; every fetch reaches it through a
     * safe call, so a fetch made before that does nothing.
     */
    private var apiPresenter: SpeedTestPresenter? = null
    /**
     * These lists stay null until their callback first runs; hasAllData only checks for non-null,
     * so an empty answer still counts as loaded.
     */
    private var speedTestList: List<SpeedTest>? = null
    private var liveTestList: List<JSONObject>? = null
    private var reportTest: JSONObject? = null
    private val marginPx = AppController.getInstance().dpToPx(20f).toInt()


    /**
     * Set to the first speed test on each non-empty load; an empty load leaves the earlier value.
     */
    var selectedSpeedTest: SpeedTest? = null
        private set

    var totalMarks: Int = 0
        private set

    /**
     * Set when a live test row is tapped, and read by showListMessage, which starts that test when
     * isTestAvailable is true.
     */
    var currentTest: JSONObject? = null
        private set

    private var isTestAvailable: Boolean = false
    /**
     * Holds the last string that showListMessage received.
     */
    private var currentTime: String = ""

    /**
     * The English locale and the 24-hour pattern keep the time sent to the test activities in one
     * fixed form, whatever the device language.
     */
    val dateFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    private var pendingCategory: String = ""
    private var pendingTestId: String = ""


    /**
     * Reads the stored plan flag; requireContext throws once the fragment is detached, so call
     * this only from live UI callbacks.
     */
    private fun isPlanActive(): Boolean =
        PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")


    /**
     * Each fetch posts a form body keyed by the user id stored under "id"; this speed test call
     * sends only that, while the full-length and live calls also send version v1.
     */
    private fun fetchSpeedTestList() {
        val body = ArrayMap<String, String>()
        body["user_id"] = PrefsHelper.getInstance().getString(requireActivity(), "id")
        apiPresenter?.loadSpeedTests("get_speed_test_list", body)
    }

    private fun fetchFullLengthTestList() {
        val body = ArrayMap<String, String>().apply {
            put("user_id", PrefsHelper.getInstance().getString(requireActivity(), "id"))
            put("version", "v1")
        }
        apiPresenter?.apply { loadItems("get_full_length_test_list_new_flow", body) }
    }

    private fun fetchSystemTime() {
        val body = ArrayMap<String, String>().apply {
            put("user_id", PrefsHelper.getInstance().getString(requireActivity(), "id"))
        }
        apiPresenter?.apply { loadMessage("get_system_time", body) }
    }

    private fun fetchLiveTestList() {
        val body = ArrayMap<String, String>().apply {
            put("user_id", PrefsHelper.getInstance().getString(requireActivity(), "id"))
            put("version", "v1")
        }
        apiPresenter?.apply { loadFilteredList("get_live_test_list_new_flow", body) }
    }

    private val gson = Gson()

    /**
     * Every list callback checks this after storing its list, so whichever of the three answers
     * arrives last reveals the content; nothing in this class sets the lists back to null, so a
     * refresh keeps the content visible.
     */
    private fun hasAllData(): Boolean =
        liveTestList != null && speedTestList != null && fullLengthList != null

    /**
     * Asks the presenter to start the live test with this id for the stored user; showListMessage
     * calls it with the id of currentTest.
     */
    fun startLiveTest(testId: String) {
        val body = ArrayMap<String, String>().apply {
            put("user_id", PrefsHelper.getInstance().getString(requireActivity(), "id"))
            put("test_id", testId)
        }
        apiPresenter?.apply { loadDetail("start_new_live_test", body) }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_practice_new, container, false)

    /**
     * Reloads every list when the fragment is shown again; any exception from setupLists, such as
     * requireActivity on a detached fragment, is printed instead of crashing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            try {
                setupLists()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("check_screen", "PracticeSectionFragment")
        // The presenter must exist before setupLists runs, because the fetches at its end go
        // through apiPresenter.
        apiPresenter = SpeedTestPresenter(
            RestApi.create(
                PrefsHelper.getInstance()
                    .getString(requireActivity(), "api_tokenn"),
                PrefsHelper.getInstance()
                    .getString(requireActivity(), "id")
            ), this
        )
        try {
            setupLists()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showListMessage(message: String) {

        // This callback is where a pull-to-refresh spinner is stopped.
        view
            ?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            ?.setRefreshing(false)
        Log.e("home", "mytime: $message isTestAvailable: $isTestAvailable")

        currentTime = message
        // With a test available, the current test's id goes to startLiveTest; currentTest must be
        // set, since a null one makes testId null and the !! throws. Otherwise the live test list
        // is requested.
        if (isTestAvailable) {
            val testId = currentTest?.getString("test_id")
            startLiveTest(testId!!)
        } else {
            fetchLiveTestList()
        }
    }

    override fun showListItems(items: MutableList<SpeedTest>) {
        speedTestList = items
        if (hasAllData()) {
            view?.findViewById<ConstraintLayout>(ViewIds.contentLayout)?.visibility = View.VISIBLE
            view?.findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout)?.visibility = View.GONE
        }

        // An empty list returns before the adapter, the View All icon and the row listeners are
        // touched, so the rows and listeners from the last load stay.
        if (items.isEmpty()) return
        selectedSpeedTest = items[0]

        // Only the first two speed tests are shown: three items give items 0 and 1, and one item
        // gives just item 0.
        val list = ArrayList<SpeedTest>().apply {
            add(items[0])
            if (items.size > 1) add(items[1])
        }
        speedTestAdapter?.submitList(list)

        view?.findViewById<ImageView>(ViewIds.speedTestViewAll)
            ?.setOnClickListener {
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        SpeedTestListActivity::class.java
                    )
                )
            }

        speedTestAdapter?.setPrimaryListener(object : ValueCallback<SpeedTest> {
            override fun accept(t: SpeedTest) {
                // Without an active plan the tap shows the host's premium dialog and opens
                // nothing; the cast throws if the host isn't a HomeActivity.
                if (!isPlanActive()) {
                    (requireActivity() as HomeActivity).showPremiumDialog()
                    return
                }
                requireActivity().startActivity(
                    Intent(requireActivity(), SpeedTestActivity::class.java).apply {
                        putExtra("test_id", t.testId)
                        putExtra("test_name", t.testName)
                        putExtra("easy_question_seconds", t.section1?.secondPerQuestion)
                        putExtra("hard_question_seconds", t.section2?.secondPerQuestion)
                        putExtra("total_marks", totalMarks)
                        // Both sections' seconds times question counts are summed, then divided by
                        // 60 to give minutes. For example, 30 s × 20 plus 60 s × 10 is 1200 s,
                        // which gives 20. The counts and the seconds both come from the tapped t.
                        // A missing section or field throws here.
                        putExtra(
                            "total_time",
                            ((t.section1?.secondPerQuestion!! * t.section1?.totalQuestionCount!!) +
                                    (t.section2?.secondPerQuestion!! * t.section2?.totalQuestionCount!!)) / 60
                        )
                    }
                )
            }
        })

        speedTestAdapter?.setSecondaryListener(object : ValueCallback<SpeedTest> {
            // Opening the report needs only the test id and, unlike starting a test, skips the
            // plan check.
            override fun accept(t: SpeedTest) {
                requireActivity().startActivity(
                    Intent(requireActivity(), SpeedTestPerformanceActivity::class.java).apply {
                        putExtra("test_id", t.testId)
                    }
                )
            }
        })
    }

    override fun showListResult(category: JSONObject) {
    }

    private var fullLengthList: List<JSONObject>? = null

    override fun showListNames(items: List<JSONObject>) {
        fullLengthList = items
        if (hasAllData()) {
            view?.findViewById<ConstraintLayout>(ViewIds.contentLayout)?.visibility = View.VISIBLE
            view?.findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout)?.visibility = View.GONE
        }

        // On an empty list reportTest is cleared and the adapter and listeners are left as they
        // were; fullLengthList stays an empty list, which still counts as loaded.
        if (items.isEmpty()) {
            reportTest = null
            return
        }

        Log.e("practice", "onfull: $items")

        // Newest two tests, latest first
        val adapterData = ArrayList<JSONObject>().apply {
            // Rows are taken from the end backwards: for [A, B, C] the adapter gets [C, B], and
            // for [A] just [A]. fullLengthList is then replaced by these rows, so it no longer
            // holds the whole answer.
            add(items[items.size - 1])
            if (items.size > 1) add(items[items.size - 2])
        }
        fullLengthList = adapterData
        fullLengthTestAdapter?.submitList(adapterData)

        // View All opens the full list filtered by the exam type stored in prefs, not by the
        // pattern of any row.
        view?.findViewById<ImageView>(ViewIds.fullLengthTestViewAll)
            ?.setOnClickListener {
                AppController.getInstance().logAnalyticsEvent("mel_practice_full_length_test")
                requireActivity().startActivity(
                    Intent(requireActivity(), FullLengthTestListActivity::class.java).apply {
                        putExtra(
                            "test_category",
                            PrefsHelper.getInstance().getString(requireActivity(), "exam_type")
                        )
                    }
                )
            }

        fullLengthTestAdapter?.primaryClickListener = object : ValueCallback<JSONObject> {
            override fun accept(t: JSONObject) {
                Log.e("check_click_live", "start $t")
                AppController.getInstance().logAnalyticsEvent("mel_practice_full_length_test")
                val i = Intent(requireActivity(), FullLengthTestActivity::class.java)
                val cal = Calendar.getInstance()
                // Both current_time and test_time carry the device clock at the tap, formatted by
                // dateFormat; for live tests, test_time comes from the row instead.
                val time: String = dateFormat.format(cal.time)
                i.putExtra("current_time", time)
                i.putExtra("test_id", t.getString("test_id"))
                i.putExtra("test_name", t.getString("test_name"))
                i.putExtra("test_name_new", t.getString("test_name"))
                i.putExtra("test_time", time)
                i.putExtra("test_category", t.getString("test_pattern"))
                // is_advance is true only for the exact pattern JEE_ADVANCE, and is_full_length is
                // the string "1", not a boolean. A row missing any key read here makes getString
                // throw JSONException.
                i.putExtra("is_advance", t.getString("test_pattern") == "JEE_ADVANCE")
                i.putExtra("is_full_length", "1")
                requireActivity().startActivity(i)
            }
        }
        // Restart starts the finished test again, as Start does.
        fullLengthTestAdapter?.secondaryClickListener = fullLengthTestAdapter?.primaryClickListener

        fullLengthTestAdapter?.solutionClickListener = object : ValueCallback<JSONObject> {
            override fun accept(t: JSONObject) {
                Log.e("check_click_live", "report $t")
                AppController.getInstance().logAnalyticsEvent("mel_full_length_performance_report")
                val i = Intent(requireActivity(), FullLengthTestPerformanceActivity::class.java)
                i.putExtra("test_type", t.getString("test_pattern"))
                i.putExtra("test_id", t.getString("test_id"))
                i.putExtra("test_category", t.getString("test_pattern"))
                i.putExtra("is_full_length", "1")
                // Only the presence of main_report matters; its value is not read.
                if (t.has("main_report"))
                    i.putExtra("is_main_report", "1")
                requireActivity().startActivity(i)
            }
        }
    }

    override fun showListPages(items: List<JSONObject>) {
        liveTestList = items
        if (hasAllData()) {
            view?.findViewById<ConstraintLayout>(ViewIds.contentLayout)?.visibility = View.VISIBLE
            view?.findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout)?.visibility = View.GONE
        }
        if (items.isEmpty()) return

        // First current test with a start date, plus the test after it
        val adapterData = ArrayList<JSONObject>()
        // Walks the live list for the first row whose start_date is not the string null, which is
        // what getString returns for a JSON null, and whose status is CURRENT.
        val size = liveTestList!!.size
        var i = 0
        while (i < size) {
            val item = liveTestList!![i]
            if (item.getString("start_date") != "null") {
                val status = item.getString("test_status")
                if (status == "CURRENT") {
                    adapterData.add(item)
                    // The row after the match is added whatever its date or status. For [X with a
                    // null date, Y CURRENT, Z] the adapter gets [Y, Z]; a CURRENT last row is
                    // shown alone, and with no match an empty list is submitted.
                    if (++i < liveTestList!!.size)
                        adapterData.add(liveTestList!![i])
                    break
                }
            }
            i++
        }
        liveTestAdapter?.submitList(adapterData)

        view?.findViewById<ImageView>(ViewIds.liveTestViewAll)
            ?.setOnClickListener {
                AppController.getInstance().logAnalyticsEvent("mel_practice_all_india_test")
                requireActivity().startActivity(
                    Intent(requireActivity(), LiveTestListActivity::class.java)
                )
            }

        liveTestAdapter?.primaryClickListener = object : ValueCallback<JSONObject> {
            override fun accept(t: JSONObject) {
                // Test id, name, time and category come from currentTest, the tapped row t; the
                // device clock is the current time.
                currentTest = t
                val i = Intent(requireActivity(), FullLengthTestActivity::class.java)
                val cal = Calendar.getInstance()
                i.putExtra("current_time", dateFormat.format(cal.time))
                i.putExtra("test_id", currentTest?.getString("test_id"))
                i.putExtra("test_name", currentTest?.getString("test_name"))
                i.putExtra("test_name_new", currentTest?.getString("test_name"))
                // The two row fields are joined with a single space.
                i.putExtra(
                    "test_time",
                    "${currentTest?.getString("start_date")} ${currentTest?.getString("start_time")}"
                )
                i.putExtra("test_category", currentTest?.getString("test_pattern"))
                requireActivity().startActivity(i)
            }
        }

        liveTestAdapter?.secondaryClickListener = SolutionClickListener(requireActivity(), this)

        // The live report passes only category and id, without is_full_length.
        liveTestAdapter?.solutionClickListener = object : ValueCallback<JSONObject> {
            override fun accept(t: JSONObject) {
                AppController.getInstance().logAnalyticsEvent("mel_performance_report_click")
                val i = Intent(requireActivity(), FullLengthTestPerformanceActivity::class.java)
                i.putExtra("test_category", t.getString("test_pattern"))
                i.putExtra("test_id", t.getString("test_id"))
                requireActivity().startActivity(i)
            }
        }
    }

    /**
     * The adapters were attached to the old view's RecyclerViews; nulling them makes setupLists
     * create and attach new ones for the next view, which its null checks would otherwise skip.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        liveTestAdapter = null
        fullLengthTestAdapter = null
        assessmentTestAdapter = null
        speedTestAdapter = null
    }

    private var liveTestAdapter: TestListAdapter? = null
    private var fullLengthTestAdapter: TestListAdapter? = null
    private var assessmentTestAdapter: TestListAdapter? = null
    private var speedTestAdapter: SpeedTestAdapter? = null

    /**
     * This runs on first view creation, on un-hide and on pull-to-refresh. Layout managers are
     * replaced on every call, but each adapter is created and attached only once per view, so
     * later loads reuse it.
     */
    private fun setupLists() {

        // The refresh listener reruns this whole method, so a pull reloads every list, and
        // showListMessage stops the spinner.
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
            ?.setOnRefreshListener { setupLists() }

        view?.findViewById<RecyclerView?>(ViewIds.liveTestRecyclerView)
            ?.layoutManager = LinearLayoutManager(requireActivity())
        if (liveTestAdapter == null) {
            liveTestAdapter = TestListAdapter().apply { testType = "live_test"; live = true }
            view?.findViewById<RecyclerView?>(ViewIds.liveTestRecyclerView)
                ?.adapter = liveTestAdapter
        }

        view?.findViewById<RecyclerView?>(ViewIds.fullLengthTestRecyclerView)
            ?.layoutManager = LinearLayoutManager(requireActivity())
        if (fullLengthTestAdapter == null) {
            fullLengthTestAdapter = TestListAdapter().apply { testType = "full_length_test" }
            view?.findViewById<RecyclerView?>(ViewIds.fullLengthTestRecyclerView)
                ?.adapter = fullLengthTestAdapter
        }

        view?.findViewById<RecyclerView?>(ViewIds.assessmentTestRecyclerView)
            ?.layoutManager = LinearLayoutManager(requireActivity())
        if (assessmentTestAdapter == null) {
            assessmentTestAdapter = TestListAdapter().apply { testType = "assessment_test" }
            view?.findViewById<RecyclerView?>(ViewIds.assessmentTestRecyclerView)
                ?.adapter = assessmentTestAdapter
        }

        view?.findViewById<RecyclerView?>(ViewIds.speedTestRecyclerView)
            ?.layoutManager = LinearLayoutManager(requireActivity())
        if (speedTestAdapter == null) {
            speedTestAdapter = SpeedTestAdapter()
            view?.findViewById<RecyclerView?>(ViewIds.speedTestRecyclerView)
                ?.adapter = speedTestAdapter
        }

        // Only speed tests, full-length tests and system time are requested here; the live list
        // follows from showListMessage.
        fetchSpeedTestList()
        fetchFullLengthTestList()
        fetchSystemTime()

        // The activity progress is hidden right after the requests are sent, not when data
        // arrives, and only while this fragment is attached and visible; the cast needs a
        // HomeActivity host.
        if (isAdded && !isDetached && !isRemoving && !isHidden) {
            (requireActivity() as HomeActivity).setProgressVisible(false)
        }
    }

    companion object {
        /**
         * Takes no arguments and sets no bundle; all data comes from prefs and the presenter.
         */
        fun newInstance(): PracticeSectionFragment = PracticeSectionFragment()
    }

}
