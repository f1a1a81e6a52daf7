/*
 * Shows mock-test JSON records in a RecyclerView through MockTestAdapter, inside a HomeActivity
 * host. The owner passes data in with setTests and setRefreshCallback. setupList then builds the
 * adapter and its listeners when the view is created, and again each time the fragment is
 * unhidden. A swipe calls the refresh callback, and updateList pushes new records into the
 * existing adapter and stops the refresh indicator. Item clicks open the test, its solution or its
 * performance screen, and tests past position 1 need an active plan.
 */
package app.topicselection

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import adapters.MockTestAdapter
import app.ids.ViewIds
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.jourenytestsolution.JourneyTestSolutionActivity
import com.welvodor.performance.PerformanceActivity
import com.welvodor.test.TestActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class MockTestListFragment : Fragment() {

    /**
     * Null and empty both show the no-data text; null also leaves passCount unchanged.
     */
    private var tests: List<JSONObject>? = null
    private var planDurations: ArrayMap<String, String>? = null
    /**
     * Receives an empty string on every swipe-to-refresh.
     */
    private var refreshCallback: ValueCallback<String>? = null
    private var adapter: MockTestAdapter? = null
    private var passCount: Int = 0

    /**
     * Read from preferences on each access, so every click sees the current plan state.
     */
    private val isPlanActive: Boolean
        get() = PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")

    /**
     * Creates a new layout manager and a new adapter with fresh listeners on each call, replacing
     * whatever a previous call installed.
     */
    private fun setupList() {
        val items = tests

        if (items != null) {
            passCount = AppController.getInstance().countSubmittedTests(items)
        }

        if (!items.isNullOrEmpty()) {
            view?.findViewById<TextView>(ViewIds.noDataText)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(ViewIds.noDataText)?.visibility = View.VISIBLE
        }

        view?.findViewById<RecyclerView>(ViewIds.testRecycler)?.layoutManager = LinearLayoutManager(requireActivity())

        val currentAdapter = MockTestAdapter(tests)
        currentAdapter.setPlanActive(isPlanActive)

        adapter = currentAdapter

        view?.findViewById<RecyclerView>(ViewIds.testRecycler)?.adapter = adapter

        adapter?.setItemClickListener { data: JSONObject ->
            if (data.getInt("position") > 1) {
                if (!isPlanActive) {
                    (requireActivity() as HomeActivity).showPremiumDialog()
                    return@setItemClickListener
                }
            }

            val testId = data.getString("test_id")
            val intent = Intent(requireActivity(), TestActivity::class.java).apply {
                putExtra("test_id", testId)
            }

            // Saves the test name under the key "Take a Mock Test" before launching; the launch
            // goes through HomeActivity's result launcher, so the host must be a HomeActivity.
            PrefsHelper.getInstance().putString(
                requireActivity(),
                "Take a Mock Test",
                data.getString("test_name")
            )

            (requireActivity() as HomeActivity).getResultLauncher().launch(intent)
        }

        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setOnRefreshListener {
            refreshCallback?.accept("")
        }

        // Opens the solution screen with test_type set to mock_test_type.
        adapter?.setTestIdListener { testId ->
            val intent = Intent(requireActivity(), JourneyTestSolutionActivity::class.java).apply {
                putExtra("test_id", testId)
                putExtra("test_type", "mock_test_type")
            }
            requireActivity().startActivity(intent)
        }

        // Opens the performance screen, passing the id under the key id.
        adapter?.setSubmittedIdListener { testId ->
            val intent = Intent(requireActivity(), PerformanceActivity::class.java).apply {
                putExtra("id", testId)
            }
            startActivity(intent)
        }

        // Ends any refresh indicator and hides the host's progress once the list is in place.
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = false

        if (requireActivity() is HomeActivity) {
            (requireActivity() as HomeActivity).setProgressVisible(false)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_mock_test_list, container, false)
    }

    override fun onHiddenChanged(state: Boolean) {
        super.onHiddenChanged(state)
        // Rebuilds the list when the fragment is shown again, so a changed plan state reaches the
        // adapter.
        if (!state) {
            setupList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
    }

    fun setPlanDurations(planDurations: ArrayMap<String, String>?) {
        this.planDurations = planDurations
    }

    fun setTests(tests: List<JSONObject>?) {
        this.tests = tests
    }

    fun setRefreshCallback(callback: ValueCallback<String>?) {
        this.refreshCallback = callback
    }

    /**
     * Reuses the adapter and listeners from setupList; until setupList has run the adapter is
     * null, so only tests is stored for the next setup.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateList(updatedList: List<JSONObject>) {
        Log.e("mockTest", "listed refreshed")

        tests = updatedList
        passCount = AppController.getInstance().countSubmittedTests(tests!!)
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = false
        adapter?.items = tests
        adapter?.notifyDataSetChanged()
    }

    companion object Factory {
        /**
         * Starts with an empty arguments bundle; data arrives only through the setters.
         */
        fun newInstance(): MockTestListFragment {
            return MockTestListFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
