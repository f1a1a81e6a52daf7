/*
 * Shows live tests on two pages: it asks the presenter for the list when the screen is created and
 * whenever either page requests a refresh. It then splits the returned JSON objects into past and
 * upcoming lists by comparing each start date with today, and hands each list to its page's
 * fragment. Tab clicks move the pager between page 0 (upcoming) and page 1 (past) and switch which
 * tab label and indicator show. The presenter reports back through onPlanListLoaded, which must
 * split the data before it updates the fragments.
 */
package com.welvodor.livetestlist

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2

import app.testlist.TestPagerAdapter
import app.api2.RestApi
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.home.HomeActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import app.ids.ViewIds
import planlist.ListView
import listeners.LogsFragment
import lists.PlanPresenter
import testlist.TestListFragment

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

class LiveTestListActivity : AppCompatActivity(), ListView, LogsFragment {

    /**
     * Rebuilt by loadTestLists on every load; reading these before the first result arrives throws
     * because they are lateinit.
     */
    lateinit var upcomingTestList: ArrayList<JSONObject>
    lateinit var pastTestList: ArrayList<JSONObject>
    lateinit var completeTestList: List<JSONObject>
    lateinit var liveTestListPresenter: PlanPresenter
    lateinit var testListAdapter: TestPagerAdapter
    /**
     * Date-only pattern, so today and start_date both parse to midnight and compare by calendar
     * day; the fixed English locale keeps parsing the same on every device.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_test_list)
        Log.e("check_screen","LiveTestListActivity")
        // Stores this activity in a static field so other code can reach it as a LogsFragment; it
        // stays there until the next onCreate replaces it.
        testClickListener = this
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            finish()
        }
        // The API client is built from the token and id saved in prefs; this activity is the
        // ListView the presenter calls back.
        liveTestListPresenter = PlanPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )

        // Both pages start empty and are filled when the first load returns.
        testListAdapter = TestPagerAdapter(supportFragmentManager, lifecycle)
        testListAdapter.pastTestListFragment = TestListFragment.create().apply {
            testList = arrayListOf()
        }
        testListAdapter.upcomingTestListFragment = TestListFragment.create().apply {
            testList = arrayListOf()
            isLocked = true
        }
        findViewById<ViewPager2>(ViewIds.viewPager)?.adapter = testListAdapter
        // Swiping is off, so pages change only through the tab clicks below.
        findViewById<ViewPager2>(ViewIds.viewPager)?.isUserInputEnabled = false
        // One callback serves both pages: a refresh from either reloads the full list, which
        // refills both.
        val refreshCallback = object : ValueCallback<String> {
            override fun accept(t: String) {
                fetchLiveTests()
            }
        }
        testListAdapter.pastTestListFragment.refreshListener = refreshCallback
        testListAdapter.upcomingTestListFragment.refreshListener = refreshCallback
        findViewById<LinearLayout>(ViewIds.pastTab)?.setOnClickListener {
            setTabType("past")
            // Page 1 is the past list and page 0 the upcoming one; onPageSelected uses the same
            // mapping.
            findViewById<ViewPager2>(ViewIds.viewPager)?.currentItem =  1
            findViewById<MaterialTextView>(ViewIds.pastTabText)?.visibility = View.GONE
            findViewById<GradientTextView>(ViewIds.pastTabSelectedText)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.pastTabIndicator).visibility = View.VISIBLE
            findViewById<MaterialTextView>(ViewIds.upcomingTabText)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.upcomingTabSelectedText)?.visibility = View.GONE
            findViewById<View>(ViewIds.upcomingTabIndicator)?.visibility = View.INVISIBLE
        }
        findViewById<LinearLayout>(ViewIds.upcomingTab)?.setOnClickListener {
            setTabType("upcoming")
            findViewById<ViewPager2>(ViewIds.viewPager)?.currentItem =  0
            findViewById<MaterialTextView>(ViewIds.pastTabText)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.pastTabSelectedText)?.visibility = View.GONE
            findViewById<View>(ViewIds.pastTabIndicator).visibility = View.INVISIBLE
            findViewById<MaterialTextView>(ViewIds.upcomingTabText)?.visibility = View.GONE
            findViewById<GradientTextView>(ViewIds.upcomingTabSelectedText)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.upcomingTabIndicator)?.visibility = View.VISIBLE
        }

        findViewById<ViewPager2>(ViewIds.viewPager)?.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(position: Int) {}
                override fun onPageScrolled(
                    position: Int, positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Keeps the tab type in step with the page, using the same 0 = upcoming, 1 =
                    // past mapping as the tab clicks.
                    if (position == 0) setTabType("upcoming") else setTabType("past")
                }
            }
        );
        // First load; the progress bar stays visible until onPlanListLoaded hides it.
        fetchLiveTests()


    }

    override fun openPlans() {
        navigateToPlans()
    }

    /**
     * The status text is hidden only after both fragments have their new lists.
     */
    override fun onPlanListLoaded(liveTestList: List<JSONObject>) {
        Log.e("check_live_test_list", liveTestList.toString())
        findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
        this.completeTestList = liveTestList
        Log.e("live", "testList: $liveTestList")
        loadTestLists()
        testListAdapter.pastTestListFragment.updateTestList(pastTestList)
        testListAdapter.upcomingTestListFragment.updateTestList(upcomingTestList)
        findViewById<TextView>(ViewIds.statusText)?.visibility = View.GONE
    }

    private fun loadTestLists() {
        // New lists on each call, so a refresh does not append duplicates to the previous result.
        pastTestList = arrayListOf()
        upcomingTestList = arrayListOf()
        Log.e("check_live_test_list", Gson().toJson(completeTestList).toString())
        val calendar = Calendar.getInstance()
        val currentdate = dateFormat.format(calendar.time)


        for (i in 0 until completeTestList.size) {
            val `object` = completeTestList[i]
            var finaltimevall = 0L
            val startdate = `object`.getString("start_date")
            finaltimevall = dateFormat.parse(startdate)!!.time

            val currentTimeVall = dateFormat.parse(currentdate)!!.time
            // Adds "time" to the shared object itself; it becomes the sort key for the past list,
            // and completeTestList sees the change too.
            `object`.put("time", finaltimevall)
            Log.e(
                "check_live_test_time",
                "currentTime $currentTimeVall, finalTime $finaltimevall"
            )
            // Example: with today as day D, a start_date of D+1 goes straight to upcoming; a
            // start_date of D or earlier is sorted by test_status, where only "PAST" goes to the
            // past list.
            if (currentTimeVall >= finaltimevall) {
                val datetime = `object`.getString("start_date") + " " + `object`.getString("start_time")
                val currentDate = dateTimeFormat.parse(datetime)!!
                val startDateTimeVal = currentDate.time
                // Sets "enabled" to "1" once the time that addHours returns for the start
                // date-time and 5 is at or before now; the key is only ever added, never cleared
                // here.
                if (AppController.getInstance().addHours(
                        dateTimeFormat.parse(datetime)!!,
                        5
                    ).time <= calendar.time.time
                ) `object`.put("enabled", "1")
                if (`object`.getString("test_status") == "PAST") pastTestList.add(
                    `object`
                ) else {
                    upcomingTestList.add(`object`)
                }
            } else {
                upcomingTestList.add(`object`)
            }
        }
        Log.e(
            "check_list_size",
            "pastTestList " + pastTestList.size + ", upcomingTestList " + upcomingTestList.size)
        // Only the past list is sorted by "time"; upcoming keeps the order the server sent.
        pastTestList = AppController.getInstance().sortJsonList(pastTestList, "time")

    }


    /**
     * Sends the stored user id with fixed "allowed" and "version" values; the result comes back
     * through onPlanListLoaded.
     */
    private fun fetchLiveTests() {
        val params: MutableMap<String, String> = ArrayMap()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["allowed"] = "true"
        params["version"] = "v1"
        Log.e("check_live_test_params",params.toString())
        liveTestListPresenter.loadPlanList("get_live_test_list_new_flow", params)


    }

    /**
     * Opens HomeActivity with the "show_plans" extra and finishes this screen, so pressing back
     * does not return here.
     */
    fun navigateToPlans() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }

    companion object{
       lateinit var testClickListener: LogsFragment
    }


    /**
     * Called with "past" or "upcoming" from the tab clicks and from onPageSelected.
     */
    private fun setTabType(type: String) {


    }
}
