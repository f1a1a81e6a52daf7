/*
 * Shows a user's ongoing or completed course journeys in subject tabs, with paging, search and
 * pull-to-refresh. The tabs are physics and chemistry, plus maths or biology depending on the
 * stream. Each load builds a parameter map from per-subject offsets stored in PrefsHelper and
 * sends it through JourneyPresenter. The presenter answers through onJourneyStatusLoaded, which
 * fills or extends four subject lists and hands one of them to the adapter. The tab, refresh,
 * resume and back-from-search paths set every offset to "0" and firstPage to true before loading,
 * while the adapter's paging callback raises all offsets by 10 and clears firstPage. Tapping a
 * course stores its fields in PrefsHelper, then opens stats, opens the completed view, or verifies
 * the journey before opening JourneyActivity.
 */
package com.welvodor.resumecourse

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.completedjourney.CompletedJourneyActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.stats.StatsActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback

import app.resume.ResumeCourseAdapter
import analytics.Analytics
import app.api2.RestApi
import contract.JourneyView
import app.ids.ViewIds
import presenter.JourneyPresenter

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the JourneyView handed to JourneyPresenter, so the presenter's replies come back through
 * onJourneyStatusLoaded and onJourneyVerified; all list, paging and tab state lives in the fields
 * below.
 */
class ResumeCourseActivity : AppCompatActivity(), JourneyView {

    private var presenter: JourneyPresenter? = null
    private var adapter: ResumeCourseAdapter? = null
    /**
     * Written only by the paymentLauncher result callback below.
     */
    private var paymentCancelled = false
    /**
     * Accumulated course rows per subject. They are replaced by fresh lists on a first page or an
     * error response; otherwise each response's rows are appended to them.
     */
    private var mathsList: ArrayList<JSONObject>? = null
    private var biologyList: ArrayList<JSONObject>? = null
    private var physicsList: ArrayList<JSONObject>? = null
    private var chemistryList: ArrayList<JSONObject>? = null
    /**
     * Totals reported by the server per subject, as opposed to the loaded list sizes; the tab
     * click handlers compare the two to decide whether more pages remain.
     */
    private var physicsCount = 0
    private var chemistryCount = 0
    private var mathsCount = 0
    private var biologyCount = 0
    private var courseList: List<JSONObject>? = null
    /**
     * Subject tab the user last picked, "Physics" from onCreate onward; it decides which list is
     * shown unless the search field is visible.
     */
    private var selectedSubject = ""
    /**
     * Either "Ongoing" or "Completed". It decides whether show_completed is sent, which empty-list
     * message appears and whether a tapped course opens the completed view.
     */
    private var journeyStatus = ""
    /**
     * True when the next response should replace the subject lists rather than append to them.
     */
    private var firstPage = true
    /**
     * Read in onCreate; "MEDICAL" swaps the maths tab and offset for biology.
     */
    private var streamName = ""
    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * registration before the activity starts; only a RESULT_OK result is looked at.
     */
    private val paymentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                // A payment_cancel of "1" gives true and any other string gives false; a null
                // intent or a missing extra keeps the current value through the elvis fallback.
                paymentCancelled = data?.getStringExtra("payment_cancel")?.let { it == "1" }
                    ?: paymentCancelled
            }
        }

    /**
     * Puts every subject tab into its unselected look: normal typeface, light circle background
     * and coloured icon. highlightSubject calls it first so that only one tab ends up bold.
     */
    private fun resetSubjectTabs() {
        findViewById<TextView>(ViewIds.chemistryLabel)?.typeface =
            Typeface.create(findViewById<TextView>(ViewIds.chemistryLabel)?.typeface, Typeface.NORMAL)
        findViewById<ImageView>(ViewIds.chemistryIcon)
            ?.setBackgroundResource(R.drawable.green_circle_new_light)
        findViewById<ImageView>(ViewIds.chemistryIcon)?.setImageResource(R.drawable.chemistry_green)
        findViewById<TextView>(ViewIds.physicsLabel)?.typeface =
            Typeface.create(findViewById<TextView>(ViewIds.physicsLabel)?.typeface, Typeface.NORMAL)
        findViewById<ImageView>(ViewIds.physicsIcon)
            ?.setBackgroundResource(R.drawable.pink_circle_new_light)
        findViewById<ImageView>(ViewIds.physicsIcon)?.setImageResource(R.drawable.physics_main_pink)
        findViewById<TextView>(ViewIds.mathsLabel)?.typeface =
            Typeface.create(findViewById<TextView>(ViewIds.mathsLabel)?.typeface, Typeface.NORMAL)
        findViewById<ImageView>(ViewIds.mathsIcon)
            ?.setBackgroundResource(R.drawable.purple_circle_new_light)
        findViewById<ImageView>(ViewIds.mathsIcon)?.setImageResource(R.drawable.maths_purple)
        findViewById<TextView>(ViewIds.biologyLabel)?.typeface =
            Typeface.create(findViewById<TextView>(ViewIds.biologyLabel)?.typeface, Typeface.NORMAL)
        findViewById<ImageView>(ViewIds.biologyIcon)
            ?.setBackgroundResource(R.drawable.biology_circle_new_light)
        findViewById<ImageView>(ViewIds.biologyIcon)?.setImageResource(R.drawable.biology_red)
    }

    /**
     * Builds the request for one page of journeys and sends it through the presenter. The reply
     * arrives in onJourneyStatusLoaded, which uses firstPage to decide whether to replace or
     * append.
     */
    private fun loadJourneyStatus(searchText: String) {
        val params = ArrayMap<String, String>()

        if (searchText.isNotEmpty()) {
            // Search text is trimmed and lower-cased with the root locale, so "  Cells " is sent
            // as "cells". An empty argument adds no search_text key, but whitespace-only text is
            // sent as an empty value.
            val trimmedText = searchText.trim().lowercase(Locale.ROOT)
            params["search_text"] = trimmedText
        }

        // The offsets are the string values stored in PrefsHelper: set to "0" by the reset paths
        // and raised by 10 per page by the adapter's loadingListener.
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        // Only one of maths_offset and biology_offset is sent: biology for the MEDICAL stream,
        // maths for every other stream.
        if (streamName == "MEDICAL") {
            params["biology_offset"] = PrefsHelper.getInstance().getString(this, "biology_offset")
        } else {
            params["maths_offset"] = PrefsHelper.getInstance().getString(this, "maths_offset")
        }
        params["physics_offset"] = PrefsHelper.getInstance().getString(this, "physics_offset")
        params["chemistry_offset"] = PrefsHelper.getInstance().getString(this, "chemistry_offset")

        // The Ongoing tab sends no status key at all; only the Completed tab adds show_completed.
        if (journeyStatus == "Completed") {
            params["show_completed"] = "1"
        }

        Log.e("resumecourse", "resume course params: $params")

        presenter?.requestJourneyStatus("journey_status_with_offset", params)
    }

    /**
     * Returns the name of the subject whose list holds the most rows. onJourneyStatusLoaded uses
     * it while the search field is open, so the tab with the most matches is shown.
     */
    private fun getLargestSubject(): String {
        var largestSize: Int
        // Null maths or biology lists count as 0. Precondition: physicsList and chemistryList are
        // non-null when this runs.
        val sizes = arrayListOf(mathsList?.size ?: 0, physicsList?.size!!, chemistryList?.size!!, biologyList?.size ?: 0)
        // Sizes are the keys, so equal sizes collide and the later put wins. With maths 0, physics
        // 5, chemistry 5 and biology 0, key 5 maps to "Chemistry" and key 0 to "Biology". A null
        // maths or biology list adds no entry.
        val map = ArrayMap<Int, String>().apply {
            mathsList?.let { put(it.size, "Maths") }
            put(physicsList?.size!!, "Physics")
            put(chemistryList?.size!!, "Chemistry")
            biologyList?.let { put(it.size, "Biology") }
        }

        // Finds the maximum size; on ties the map has already decided which subject owns that
        // size.
        largestSize = sizes[0]
        for (size in sizes) {
            if (largestSize <= size) {
                largestSize = size
            }
        }

        // The maximum is always one of the sizes. A 0 from a null list can only be the maximum
        // when physics is also 0, so the lookup finds a key.
        return map[largestSize].toString()
    }

    /**
     * Only "Ongoing" highlights the ongoing tab; any other value, including "Completed",
     * highlights the completed tab.
     */
    private fun highlightStatusTab(status: String) {
        if (status == "Ongoing") {
            findViewById<TextView>(ViewIds.completedTab)?.setTextColor(Color.WHITE)
            findViewById<TextView>(ViewIds.completedTab)?.setBackgroundResource(R.color.transparent)
            findViewById<TextView>(ViewIds.ongoingTab)
                ?.setTextColor(Color.parseColor("#198afe"))
            findViewById<TextView>(ViewIds.ongoingTab)
                ?.setBackgroundResource(R.drawable.selected_section_back)
        } else {
            findViewById<TextView>(ViewIds.ongoingTab)?.setTextColor(Color.WHITE)
            findViewById<TextView>(ViewIds.ongoingTab)?.setBackgroundResource(R.color.transparent)
            findViewById<TextView>(ViewIds.completedTab)
                ?.setTextColor(Color.parseColor("#198afe"))
            findViewById<TextView>(ViewIds.completedTab)
                ?.setBackgroundResource(R.drawable.selected_section_back)
        }
    }

    /**
     * Resets all tabs and then bolds the named one. For a name outside the four subjects, such as
     * an empty string or "null", every tab stays unselected and the empty message is left
     * untouched.
     */
    private fun highlightSubject(subject: String) {
        resetSubjectTabs()
        when (subject) {
            "Chemistry" -> {
                findViewById<TextView>(ViewIds.chemistryLabel)?.typeface =
                    Typeface.create(findViewById<TextView>(ViewIds.chemistryLabel)?.typeface, Typeface.BOLD)
                findViewById<ImageView>(ViewIds.chemistryIcon)
                    ?.setBackgroundResource(R.drawable.green_circle_new)
                findViewById<ImageView>(ViewIds.chemistryIcon)?.setImageResource(R.drawable.chemistry)
                // An empty or still-null list hides the spinner and shows, instead of rows, a
                // message that matches the current status tab.
                if (chemistryList != null && !chemistryList!!.isEmpty()) {
                    findViewById<TextView>(ViewIds.emptyText)?.visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
                    findViewById<TextView>(ViewIds.emptyText)?.visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.emptyText)?.text =
                        if (journeyStatus == "Completed")
                            "No completed course available"
                        else
                            "No Ongoing course available"
                }
            }
            "Maths" -> {
                findViewById<TextView>(ViewIds.mathsLabel)?.typeface =
                    Typeface.create(findViewById<TextView>(ViewIds.mathsLabel)?.typeface, Typeface.BOLD)
                findViewById<ImageView>(ViewIds.mathsIcon)
                    ?.setBackgroundResource(R.drawable.purple_circle_new)
                findViewById<ImageView>(ViewIds.mathsIcon)?.setImageResource(R.drawable.maths)
                if (mathsList != null && !mathsList!!.isEmpty()) {
                    findViewById<TextView>(ViewIds.emptyText)?.visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
                    findViewById<TextView>(ViewIds.emptyText)?.visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.emptyText)?.text =
                        if (journeyStatus == "Completed")
                            "No completed course available"
                        else
                            "No Ongoing course available"
                }
            }
            "Physics" -> {
                findViewById<TextView>(ViewIds.physicsLabel)?.typeface =
                    Typeface.create(findViewById<TextView>(ViewIds.physicsLabel)?.typeface, Typeface.BOLD)
                findViewById<ImageView>(ViewIds.physicsIcon)
                    ?.setBackgroundResource(R.drawable.pink_circle_new)
                findViewById<ImageView>(ViewIds.physicsIcon)?.setImageResource(R.drawable.physics_main)
                if (physicsList != null && !physicsList!!.isEmpty()) {
                    findViewById<TextView>(ViewIds.emptyText)?.visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
                    findViewById<TextView>(ViewIds.emptyText)?.visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.emptyText)?.text =
                        if (journeyStatus == "Completed")
                            "No completed course available"
                        else
                            "No Ongoing course available"
                }
            }
            "Biology" -> {
                findViewById<TextView>(ViewIds.biologyLabel)?.typeface =
                    Typeface.create(findViewById<TextView>(ViewIds.biologyLabel)?.typeface, Typeface.BOLD)
                findViewById<ImageView>(ViewIds.biologyIcon)
                    ?.setBackgroundResource(R.drawable.biology_circle_new)
                findViewById<ImageView>(ViewIds.biologyIcon)?.setImageResource(R.drawable.biology)
                if (biologyList != null && !biologyList!!.isEmpty()) {
                    findViewById<TextView>(ViewIds.emptyText)?.visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
                    findViewById<TextView>(ViewIds.emptyText)?.visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.emptyText)?.text =
                        if (journeyStatus == "Completed")
                            "No completed course available"
                        else
                            "No Ongoing course available"
                }
            }
        }
    }


    /**
     * Presenter callback for journey_status_with_offset. It stores the per-subject totals, fills
     * the subject lists, picks the subject to show and gives its list to the adapter. An empty
     * page for that subject ends paging and resets that subject's offset.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onJourneyStatusLoaded(response: JSONObject) {
        var maths: JSONArray
        var chemistry: JSONArray
        var physics: JSONArray
        var biology: JSONArray

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = false
        // chemistry_count, physics_count, physics_data and chemistry_data are required keys, read
        // with getInt or getJSONArray. maths_count and biology_count are optional and keep their
        // previous values when absent.
        chemistryCount = response.getInt("chemistry_count")
        if (response.has("maths_count")) {
            mathsCount = response.getInt("maths_count")
        }
        if (response.has("biology_count")) {
            biologyCount = response.getInt("biology_count")
        }
        physicsCount = response.getInt("physics_count")
        Log.e("resume", "physics_data: ${response.getJSONArray("physics_data")}")
        // These default to empty arrays so that, after an error response, the length checks below
        // see 0 and end paging.
        maths = JSONArray()
        chemistry = JSONArray()
        physics = JSONArray()
        biology = JSONArray()

        // An error response clears every list, so the shown tab falls into highlightSubject's
        // empty-message branch.
        if (response.has("error")) {
            physicsList = ArrayList()
            chemistryList = ArrayList()
            mathsList = ArrayList()
            biologyList = ArrayList()
            courseList = ArrayList()

            findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.emptyText)?.text =
                if (journeyStatus == "Completed")
                    "No completed course available"
                else
                    "No Ongoing course available"
        } else {
            findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
            // A successful response hides the spinner and the message up front; highlightSubject
            // shows the message again if the chosen list turns out empty.
            findViewById<TextView>(ViewIds.emptyText)?.visibility = View.GONE

            // On a first page the lists are new objects. On later pages rows are appended, so 10
            // physics rows followed by 10 more leaves 20 in physicsList.
            if (firstPage) {
                physicsList = ArrayList()
                chemistryList = ArrayList()
                mathsList = ArrayList()
                biologyList = ArrayList()
            }

            physics = response.getJSONArray("physics_data")
            for (i in 0 until physics.length()) {
                physicsList?.add(physics.getJSONObject(i))
            }

            // maths_data and biology_data are read only when present, matching the
            // stream-dependent offset sent by loadJourneyStatus.
            if (response.has("maths_data")) {
                maths = response.getJSONArray("maths_data")
                for (i in 0 until maths.length()) {
                    mathsList?.add(maths.getJSONObject(i))
                }
            }

            if (response.has("biology_data")) {
                biology = response.getJSONArray("biology_data")
                for (i in 0 until biology.length()) {
                    biologyList?.add(biology.getJSONObject(i))
                }
            }

            chemistry = response.getJSONArray("chemistry_data")
            for (i in 0 until chemistry.length()) {
                chemistryList?.add(chemistry.getJSONObject(i))
            }
        }

        // While the search field is visible the subject with the most rows is shown; otherwise the
        // user's own tab stays selected.
        var largestSubject = getLargestSubject()
        if (findViewById<EditText>(ViewIds.searchInput)?.visibility == View.VISIBLE)
            highlightSubject(largestSubject)
        else
            highlightSubject(selectedSubject)

        findViewById<TextView>(ViewIds.physicsCountText)?.text = physicsCount.toString()
        findViewById<TextView>(ViewIds.chemistryCountText)?.text = chemistryCount.toString()
        findViewById<TextView>(ViewIds.mathsCountText)?.text = mathsCount.toString()
        findViewById<TextView>(ViewIds.biologyCountText)?.text = biologyCount.toString()

        // The content block becomes visible after the first response of any kind, including an
        // error.
        findViewById<RelativeLayout>(ViewIds.contentLayout)?.visibility = View.VISIBLE
        Log.e(
            "Resume", " physics size: " + physicsList?.size + " chemistry size: " + chemistryList?.size +
                    " maths size: " + mathsList?.size
        )

        // Repeats the same choice, now to pick which list the adapter receives.
        largestSubject =
            if (findViewById<EditText>(ViewIds.searchInput)?.visibility == View.VISIBLE)
                largestSubject
            else
                selectedSubject

        when (largestSubject) {
            "Maths" -> {
                // An empty page for the shown subject means no more rows. Paging stops, firstPage
                // returns to true and only this subject's offset goes back to "0"; the other
                // offsets keep their values.
                if (maths.length() == 0) {
                    adapter?.allLoaded = true
                    firstPage = true
                    PrefsHelper.getInstance().putString(this, "maths_offset", "0")
                }
                highlightSubject("Maths")
                adapter?.courses = mathsList
            }
            "Physics" -> {
                if (physics.length() == 0) {
                    adapter?.allLoaded = true
                    firstPage = true
                    PrefsHelper.getInstance().putString(this, "physics_offset", "0")
                }
                highlightSubject("Physics")
                adapter?.courses = physicsList
            }
            "Chemistry" -> {
                if (chemistry.length() == 0) {
                    adapter?.allLoaded = true
                    firstPage = true
                    PrefsHelper.getInstance().putString(this, "chemistry_offset", "0")
                }
                highlightSubject("Chemistry")
                adapter?.courses = chemistryList
            }
            "Biology" -> {
                if (biology.length() == 0) {
                    adapter?.allLoaded = true
                    firstPage = true
                    PrefsHelper.getInstance().putString(this, "biology_offset", "0")
                }
                highlightSubject("Biology")
                adapter?.courses = biologyList
            }
            else -> {}
        }
        // A full refresh, because rows may have been replaced as well as appended.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Read by the resumeListener to choose between the completed view and journey verification.
     */
    fun getJourneyStatus(): String {
        return journeyStatus
    }

    /**
     * On an error response a toast is shown, the loader is hidden and the screen stays put.
     */
    override fun onJourneyVerified(response: JSONObject) {
        Log.e("topic", "onVerified: $response")
        if (response.has("error")) {
            Toast.makeText(this, "No internet connecton", Toast.LENGTH_LONG).show()
            setLoading(false)
        } else {
            // The reply is stored under verify_response before JourneyActivity starts, so anything
            // reading that key afterwards sees this journey's reply.
            PrefsHelper.getInstance().putString(this, "verify_response", response.toString())
            setLoading(false)

            val intent = Intent(this, JourneyActivity::class.java)
            intent.putExtra("is_resume", true)
            intent.putExtra("remove_data", false)
            startActivity(intent)
        }
    }

    /**
     * While the search field is open, back closes search and reloads the unfiltered first page
     * from offset 0 instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (findViewById<EditText>(ViewIds.searchInput)?.visibility == View.VISIBLE) {
            setSearchVisible(false)
            PrefsHelper.getInstance().putString(this, "maths_offset", "0")
            PrefsHelper.getInstance().putString(this, "physics_offset", "0")
            PrefsHelper.getInstance().putString(this, "chemistry_offset", "0")
            PrefsHelper.getInstance().putString(this, "biology_offset", "0")
            firstPage = true
            loadJourneyStatus("")
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_resume_course)

        findViewById<ImageView>(ViewIds.searchButton)?.setOnClickListener(this::onSearchClick)

        // Must be read before any load, because loadJourneyStatus uses it to choose between
        // maths_offset and biology_offset.
        streamName = PrefsHelper.getInstance().getString(this, "stream_name")

        // MEDICAL shows biology and hides maths, and any other stream does the reverse, so three
        // subject tabs are visible at a time.
        if (streamName == "MEDICAL") {
            findViewById<ImageView>(ViewIds.biologyIcon)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.biologyCountText)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.biologyLabel)?.visibility = View.VISIBLE

            findViewById<ImageView>(ViewIds.mathsIcon)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.mathsCountText)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.mathsLabel)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(ViewIds.biologyIcon)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.biologyCountText)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.biologyLabel)?.visibility = View.GONE

            findViewById<ImageView>(ViewIds.mathsIcon)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.mathsCountText)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.mathsLabel)?.visibility = View.VISIBLE
        }

        // journeyStatus is set before the adapter is built, so the reviewMode assignment below
        // gives false.
        journeyStatus = "Ongoing"
        highlightStatusTab("Ongoing")

        findViewById<TextView>(ViewIds.ongoingTab)?.setOnClickListener(this::onOngoingClick)

        findViewById<TextView>(ViewIds.completedTab)?.setOnClickListener(this::onCompletedClick)

        // The presenter gets this activity as its view, which is how its responses reach
        // onJourneyStatusLoaded and onJourneyVerified.
        presenter = JourneyPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )

        findViewById<ImageView>(ViewIds.clearSearchButton)?.setOnClickListener(this::onClearSearchClick)

        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener(this::onBackButtonClick)

        // Zero offsets are stored here so the paging callback's toInt parsing has numbers to work
        // on.
        PrefsHelper.getInstance().putString(this, "maths_offset", "0")
        PrefsHelper.getInstance().putString(this, "physics_offset", "0")
        PrefsHelper.getInstance().putString(this, "chemistry_offset", "0")
        PrefsHelper.getInstance().putString(this, "biology_offset", "0")

        // The adapter starts with an empty list; onJourneyStatusLoaded and the tab handlers later
        // point it at one subject list.
        adapter = ResumeCourseAdapter(ArrayList())
        adapter?.allLoaded = false
        adapter?.active = isPlanActive()
        adapter?.reviewMode = journeyStatus == "Completed"

        findViewById<RecyclerView>(ViewIds.courseRecycler)?.layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.courseRecycler)?.adapter = adapter

        findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.emptyText)?.text = "Loading course list..."

        firstPage = true
        // Physics is the default tab until the user picks another one.
        selectedSubject = "Physics"

        findViewById<ImageView>(ViewIds.physicsIcon)?.setOnClickListener(this::onPhysicsClick)

        findViewById<ImageView>(ViewIds.chemistryIcon)?.setOnClickListener(this::onChemistryClick)

        findViewById<ImageView>(ViewIds.mathsIcon)?.setOnClickListener(this::onMathsClick)

        findViewById<ImageView>(ViewIds.biologyIcon)?.setOnClickListener(this::onBiologyClick)

        // Next page: every subject offset moves on by 10
        adapter?.loadingListener = object : ValueCallback<String> {
            // Called by the adapter when it needs more rows. Each stored string is parsed with
            // toInt, raised by 10 and written back, so "10" becomes "20"; the stored values must
            // therefore stay numeric. All four offsets move whichever tab is shown, and clearing
            // firstPage first makes the reply append.
            override fun accept(status: String) {
                setFirstPage(false)
                PrefsHelper.getInstance().putString(
                    this@ResumeCourseActivity,
                    "physics_offset",
                    (PrefsHelper.getInstance().getString(
                        this@ResumeCourseActivity,
                        "physics_offset"
                    ).toInt() + 10).toString()
                )
                PrefsHelper.getInstance().putString(
                    this@ResumeCourseActivity,
                    "maths_offset",
                    (PrefsHelper.getInstance().getString(
                        this@ResumeCourseActivity,
                        "maths_offset"
                    ).toInt() + 10).toString()
                )
                PrefsHelper.getInstance().putString(
                    this@ResumeCourseActivity,
                    "chemistry_offset",
                    (PrefsHelper.getInstance().getString(
                        this@ResumeCourseActivity,
                        "chemistry_offset"
                    ).toInt() + 10).toString()
                )
                PrefsHelper.getInstance().putString(
                    this@ResumeCourseActivity,
                    "biology_offset",
                    (PrefsHelper.getInstance().getString(
                        this@ResumeCourseActivity,
                        "biology_offset"
                    ).toInt() + 10).toString()
                )
                loadJourneyStatus("")
            }
        }

        adapter?.statsListener = object : ValueCallback<JSONObject> {
            override fun accept(course: JSONObject) {
                // Copies the tapped course's fields into PrefsHelper, then opens StatsActivity.
                // Every key must be present in the row, since org.json's getInt and getString
                // throw JSONException for missing keys.
                val moduleProgress = course.getInt("module_progress")
                val topicName = course.getString("topic_name")
                val topicId = course.getString("topic_id")
                val journeyId = course.getString("journey_id")
                val subjectId = course.getString("subject_id")
                val journeyType = course.getString("journey_type")
                val classId = course.getString("class_id")
                val subjectName = course.getString("subject_name")
                val className = course.getString("class_name")

                PrefsHelper.getInstance().putString(
                    this@ResumeCourseActivity,
                    "journey_progress",
                    moduleProgress.toString()
                )
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "topic_id", topicId)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "subject_id", subjectId)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "class_id", classId)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "journey_id", journeyId)

                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "topicname", topicName)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "subjectname", subjectName)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "classname", className)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "journey_type", journeyType)
                PrefsHelper.getInstance().putString(
                    this@ResumeCourseActivity,
                    "journey_progress",
                    moduleProgress.toString()
                )

                val intent = Intent(this@ResumeCourseActivity, StatsActivity::class.java)
                startActivity(intent)
            }
        }

        adapter?.resumeListener = object : ValueCallback<JSONObject> {
            override fun accept(course: JSONObject) {
                // Stores the same fields as the stats callback. verifyJourney then reads class_id,
                // subject_id and topic_id back from PrefsHelper, so these writes must happen
                // before it is called.
                val moduleProgress = course.getInt("module_progress")
                val topicName = course.getString("topic_name")
                val topicId = course.getString("topic_id")
                val journeyId = course.getString("journey_id")
                val subjectId = course.getString("subject_id")
                val journeyType = course.getString("journey_type")
                val classId = course.getString("class_id")
                val subjectName = course.getString("subject_name")
                val className = course.getString("class_name")

                PrefsHelper.getInstance().putString(
                    this@ResumeCourseActivity,
                    "journey_progress",
                    moduleProgress.toString()
                )
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "topic_id", topicId)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "subject_id", subjectId)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "class_id", classId)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "journey_id", journeyId)

                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "topicname", topicName)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "subjectname", subjectName)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "classname", className)
                PrefsHelper.getInstance().putString(this@ResumeCourseActivity, "journey_type", journeyType)
                PrefsHelper.getInstance().putString(
                    this@ResumeCourseActivity,
                    "journey_progress",
                    moduleProgress.toString()
                )

                // Completed journeys open the completed view directly. Ongoing ones are verified
                // first, and onJourneyVerified opens JourneyActivity on success.
                if (getJourneyStatus() == "Completed") {
                    startActivity(
                        Intent(
                            this@ResumeCourseActivity,
                            CompletedJourneyActivity::class.java
                        )
                    )
                } else {
                    setLoading(true)
                    verifyJourney()
                }
            }
        }

        findViewById<EditText>(ViewIds.searchInput)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 3 is the IME search action
                if (actionId == 3) {
                    // Hides the keyboard and searches with the raw text; loadJourneyStatus trims
                    // and lower-cases it.
                    AppController.getInstance().toggleKeyboard(this@ResumeCourseActivity, true)
                    Analytics.trackSearch()
                    val trackingQueries =
                        findViewById<EditText>(ViewIds.searchInput)?.text!!.toString()
                    loadJourneyStatus(trackingQueries)
                    return true
                }
                return false
            }
        })

        findViewById<EditText>(ViewIds.searchInput)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each edit that leaves 3 or more characters sends a search request at the current
                // offsets. Shorter text, including the empty text set by the clear button, reloads
                // the unfiltered list and highlights Physics.
                if (findViewById<EditText>(ViewIds.searchInput)?.text!!.toString().length >= 3) {
                    Analytics.trackSearch()
                    val trackingQueries =
                        findViewById<EditText>(ViewIds.searchInput)?.text!!.toString()
                    loadJourneyStatus(trackingQueries)
                } else {
                    loadJourneyStatus("")
                    highlightSubject("Physics")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        findViewById<RecyclerView>(ViewIds.courseRecycler)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Touching the list hides the keyboard. Returning false lets the RecyclerView
                // still handle the scroll or tap.
                AppController.getInstance().toggleKeyboard(this@ResumeCourseActivity, true)
                return false
            }
        })

        // Pull-to-refresh restarts from offset 0; onJourneyStatusLoaded stops the spinner.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setOnRefreshListener(this::onRefresh)
    }

    /**
     * onResume also runs right after onCreate and loads the first page. On return from another
     * screen, the list starts over from page one.
     */
    override fun onResume() {
        super.onResume()
        // Shows the refresh spinner until onJourneyStatusLoaded clears it.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = true
        firstPage = true
        adapter?.allLoaded = false
        PrefsHelper.getInstance().putString(this, "maths_offset", "0")
        PrefsHelper.getInstance().putString(this, "physics_offset", "0")
        PrefsHelper.getInstance().putString(this, "chemistry_offset", "0")
        PrefsHelper.getInstance().putString(this, "biology_offset", "0")
        loadJourneyStatus("")
    }

    /**
     * Lets the adapter's paging callback mark the next response as a continuation page.
     */
    fun setFirstPage(isFirstPage: Boolean) {
        firstPage = isFirstPage
    }

    /**
     * Wraps all view changes in runOnUiThread, so callers need not be on the main thread. Showing
     * takes effect at once, while hiding is posted with a delay.
     */
    fun setLoading(isLoading: Boolean) {
        runOnUiThread {
            if (isLoading) {
                val loadingView = findViewById<ImageView>(R.id.loading_animation)
                // Glide is not started for an activity that has already been destroyed.
                if (!isDestroyed) {
                    Glide.with(this).load(R.raw.trans_croppd).into(loadingView)
                }
                findViewById<ImageView>(ViewIds.loadingOverlay)?.visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.loadingIndicator)?.visibility = View.VISIBLE
            } else {
                // Keep the loader up for a second before hiding it
                Handler(Looper.getMainLooper()).postDelayed({
                    findViewById<ImageView>(ViewIds.loadingOverlay)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.loadingIndicator)?.visibility = View.GONE
                }, 1000L)
            }
        }
    }

    /**
     * Sends verify_journey for the course whose ids the resumeListener has just stored; the reply
     * arrives in onJourneyVerified.
     */
    fun verifyJourney() {
        setLoading(true)
        val trackingParams = ArrayMap<String, String>().apply {
            this["class_id"] = PrefsHelper.getInstance().getString(this@ResumeCourseActivity, "class_id")
            this["user_id"] = PrefsHelper.getInstance().getString(this@ResumeCourseActivity, "id")
            this["subject_id"] =
                PrefsHelper.getInstance().getString(this@ResumeCourseActivity, "subject_id")
            this["topic_id"] = PrefsHelper.getInstance().getString(this@ResumeCourseActivity, "topic_id")
        }
        Log.e("home", "verify journey: $trackingParams")
        presenter?.requestVerifyJourney("verify_journey", trackingParams)
    }

    private fun isPlanActive(): Boolean {
        return PrefsHelper.getInstance().getBoolean(this, "is_plan_active")
    }

    /**
     * Resets paging before the search field opens, so the first search reply replaces the lists
     * rather than appending.
     */
    private fun onSearchClick(view: View) {
        firstPage = true
        adapter?.allLoaded = false
        PrefsHelper.getInstance().putString(this, "maths_offset", "0")
        PrefsHelper.getInstance().putString(this, "physics_offset", "0")
        PrefsHelper.getInstance().putString(this, "chemistry_offset", "0")
        PrefsHelper.getInstance().putString(this, "biology_offset", "0")
        setSearchVisible(true)
    }

    /**
     * Switching to this tab restarts paging at offset 0 and requests ongoing journeys, with
     * reviewMode off.
     */
    private fun onOngoingClick(view: View) {
        highlightStatusTab("Ongoing")
        journeyStatus = "Ongoing"
        firstPage = true
        adapter?.allLoaded = false
        adapter?.reviewMode = false
        adapter?.active = !isPlanActive()
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = true
        PrefsHelper.getInstance().putString(this, "maths_offset", "0")
        PrefsHelper.getInstance().putString(this, "physics_offset", "0")
        PrefsHelper.getInstance().putString(this, "chemistry_offset", "0")
        PrefsHelper.getInstance().putString(this, "biology_offset", "0")
        loadJourneyStatus("")
    }

    /**
     * Same as onOngoingClick, but reviewMode is on and loadJourneyStatus adds show_completed
     * because journeyStatus is now "Completed".
     */
    private fun onCompletedClick(view: View) {
        highlightStatusTab("Completed")
        journeyStatus = "Completed"
        firstPage = true
        adapter?.allLoaded = false
        adapter?.reviewMode = true
        adapter?.active = !isPlanActive()
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = true
        PrefsHelper.getInstance().putString(this, "maths_offset", "0")
        PrefsHelper.getInstance().putString(this, "physics_offset", "0")
        PrefsHelper.getInstance().putString(this, "chemistry_offset", "0")
        PrefsHelper.getInstance().putString(this, "biology_offset", "0")
        loadJourneyStatus("")
    }

    /**
     * Setting empty text fires the text watcher, which reloads the unfiltered list.
     */
    private fun onClearSearchClick(view: View) {
        findViewById<EditText>(ViewIds.searchInput)?.setText("")
    }

    private fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    /**
     * Shows the physics rows already loaded without a new request. Paging counts as finished once
     * the loaded size reaches the server total: 20 of 25 leaves more to load, 25 of 25 does not.
     */
    private fun onPhysicsClick(view: View) {
        highlightSubject("Physics")
        selectedSubject = "Physics"
        if (physicsList != null) {
            adapter?.courses = physicsList!!
            adapter?.allLoaded = physicsList!!.size >= physicsCount
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Same as onPhysicsClick, using chemistryList and chemistryCount.
     */
    private fun onChemistryClick(view: View) {
        highlightSubject("Chemistry")
        selectedSubject = "Chemistry"
        if (chemistryList != null) {
            adapter?.courses = chemistryList!!
            adapter?.allLoaded = chemistryList!!.size >= chemistryCount
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Same as onPhysicsClick, using mathsList and mathsCount.
     */
    private fun onMathsClick(view: View) {
        highlightSubject("Maths")
        selectedSubject = "Maths"
        if (mathsList != null) {
            adapter?.courses = mathsList!!
            adapter?.allLoaded = mathsList!!.size >= mathsCount
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Same as onPhysicsClick, using biologyList and biologyCount.
     */
    private fun onBiologyClick(view: View) {
        highlightSubject("Biology")
        selectedSubject = "Biology"
        if (biologyList != null) {
            adapter?.courses = biologyList!!
            adapter?.allLoaded = biologyList!!.size >= biologyCount
        }
        adapter?.notifyDataSetChanged()
    }

    private fun onRefresh() {
        firstPage = true
        adapter?.allLoaded = false
        PrefsHelper.getInstance().putString(this, "maths_offset", "0")
        PrefsHelper.getInstance().putString(this, "physics_offset", "0")
        PrefsHelper.getInstance().putString(this, "chemistry_offset", "0")
        PrefsHelper.getInstance().putString(this, "biology_offset", "0")
        loadJourneyStatus("")
    }

    /**
     * Swaps between the title bar and the search bar. The search field's visibility is also how
     * onJourneyStatusLoaded and onBackPressed tell whether search is active.
     */
    private fun setSearchVisible(isVisible: Boolean) {
        if (isVisible) {
            findViewById<ImageView>(ViewIds.backButton)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.titleText)?.visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.searchButton)?.visibility = View.INVISIBLE
            findViewById<EditText>(ViewIds.searchInput)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.clearSearchButton)?.visibility = View.VISIBLE
            findViewById<EditText>(ViewIds.searchInput)?.requestFocus()
            AppController.getInstance().toggleKeyboard(this, false)
        } else {
            findViewById<ImageView>(ViewIds.backButton)?.visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.titleText)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.searchButton)?.visibility = View.VISIBLE
            findViewById<EditText>(ViewIds.searchInput)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.clearSearchButton)?.visibility = View.GONE
            AppController.getInstance().toggleKeyboard(this, true)
        }
    }

    companion object
}
