/*
 * Shows one category of live classes, split into subject tabs, and pages each subject's list from
 * the server ten at a time. onCreate reads the category and stream, resets the four stored offsets
 * to "0", wires the adapter and tab callbacks, then starts the first load for three subjects. Each
 * load sends the subject's stored offset through the presenter. The results come back through the
 * ItemActionListener callbacks, each of which owns one subject. A per-subject first-load flag
 * decides whether a page replaces the cached list or is appended to it, and only the selected
 * subject's list is pushed to the adapter.
 */
package com.welvodor.filterliveclass

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.liveclasslecture.LiveClassLectureActivity
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ResultCallback
import com.welvodor.utils.ValueCallback

import app.liveclass.LiveClassAdapter
import app.api2.RestApi
import app.items.ItemActionListener
import app.model.LiveClass
import app.liveclass.ui.LiveClassPresenter

/**
 * Acts as the presenter's listener. Each of the four item callbacks stores results for exactly one
 * subject, so the subject a response belongs to is fixed by which callback receives it.
 */
class FilterLiveCLassActivity : AppCompatActivity(), ItemActionListener {
    /**
     * Built in onCreate with this activity as listener, so it must be assigned before any load or
     * subscribe call.
     */
    private lateinit var filterLiveClassPresenter: LiveClassPresenter
    /**
     * Cached classes per subject. Each is null until that subject's first response and is replaced
     * or appended to by its result handler.
     */
    private var physicsClasses: List<LiveClass>? = null
    private var mathsClasses: List<LiveClass>? = null
    private var chemistryClasses: List<LiveClass>? = null
    private var biologyClasses: List<LiveClass>? = null
    /**
     * Server totals taken from the total argument of each result handler. The tab handlers compare
     * them against the cached list sizes.
     */
    private var mathsCount: Int = 0
    private var physicsCount: Int = 0
    private var chemistryCount: Int = 0
    private var biologyCount: Int = 0
    /**
     * Shared by all four subjects; only setLiveClasses changes which subject's list it shows.
     */
    lateinit var liveClassListAdapter: LiveClassAdapter
    /**
     * Kept so the dialogs can be dismissed from their own buttons. A non-null networkIssueDialog
     * also blocks showErrorDialog from building any further dialog.
     */
    private var sessionExpiredDialog: Dialog? = null
    private var networkIssueDialog: Dialog? = null


    /**
     * While the search field is visible, back leaves search mode instead of closing the screen. It
     * resets every offset and first-load flag so that the next load of any subject starts again
     * from the first page. No reload is started here.
     */
    override fun onBackPressed() {
        if ((findViewCached(R.id.et_search) as EditText?)?.visibility == View.VISIBLE) {
            setSearchMode(false)
            PrefsHelper.getInstance().putString(this@FilterLiveCLassActivity,"maths_offset","0")
            PrefsHelper.getInstance().putString(this@FilterLiveCLassActivity,"physics_offset","0")
            PrefsHelper.getInstance().putString(this@FilterLiveCLassActivity,"chemistry_offset","0")
            PrefsHelper.getInstance().putString(this@FilterLiveCLassActivity,"biology_offset","0")
            // With these set to true, the next response for each subject replaces its cached list
            // rather than appending to it.
            biologyFirstLoad = true
            mathsFirstLoad = true
            physicsFirstLoad = true
            chemistryFirstLoad = true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Order matters here: the category must be read before the title or any request, and the
     * adapter and its callbacks must exist before the initial loads, whose responses call
     * setLiveClasses on it.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_live_class)

        // The token and user id are read from preferences under the keys "api_tokenn" and "id".
        // The same "id" value is sent again as user_id in every request.
        filterLiveClassPresenter = LiveClassPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )

        // A missing extra makes the !! throw, which lands in the catch.
        try {
            val category = intent?.getStringExtra("category")!!
            this@FilterLiveCLassActivity.category = category
        } catch (e: Exception) {
            Log.e("Filter", "Please supply category intent params")
            e.printStackTrace()
            // Returning here leaves the title, tabs, adapter and all loads unset, so the screen
            // stays empty. The presenter has already been created at this point.
            return
        }


        (findViewCached(R.id.tv_title) as TextView?)?.text = when (category) {
            "ongoing" -> {
                "Ongoing Live Classes"
            }

            "previous" -> {
                "Previous Live Classes"
            }

            else -> {
                "Upcoming Live Classes"
            }
        }

        // Physics is the starting subject, so at first only physics responses reach the adapter.
        // The tab styling is not changed here because selectSubject is not called.
        streamName = PrefsHelper.getInstance().getString(this, "stream_name")
        selectedSubject = "Physics"
        // A stream of exactly "MEDICAL" shows the Biology tab and hides Maths; every other value,
        // including an empty one, shows Maths and hides Biology.
        if (streamName == "MEDICAL") {
            findViewCached(R.id.iv_biology)?.visibility = View.VISIBLE
            findViewCached(R.id.tv_biology_total_enrolled)?.visibility = View.VISIBLE
            findViewCached(R.id.tv_biology)?.visibility = View.VISIBLE
            findViewCached(R.id.iv_mathematics)?.visibility = View.GONE
            findViewCached(R.id.tv_math_total_enrolled)?.visibility = View.GONE
            findViewCached(R.id.tv_mathematics)?.visibility = View.GONE
        } else {
            findViewCached(R.id.iv_biology)?.visibility = View.GONE
            findViewCached(R.id.tv_biology_total_enrolled)?.visibility = View.GONE
            findViewCached(R.id.tv_biology)?.visibility = View.GONE
            findViewCached(R.id.iv_mathematics)?.visibility = View.VISIBLE
            findViewCached(R.id.tv_math_total_enrolled)?.visibility = View.VISIBLE
            findViewCached(R.id.tv_mathematics)?.visibility = View.VISIBLE
        }

        // Clears only the search text. Search mode itself stays on until back is pressed.
        findViewCached(R.id.iv_clear_search)?.setOnClickListener {
            findViewCached(R.id.et_search).let {
                if (it != null && it is EditText) {
                    it.setText("")
                }
            }
        }

        findViewCached(R.id.iv_back)?.setOnClickListener {
            onBackPressed()
        }
        // Offsets live in preferences, not in fields, so any values left over from an earlier
        // visit are reset before the first requests read them.
        PrefsHelper.getInstance().putString(this,"maths_offset","0")
        PrefsHelper.getInstance().putString(this,"physics_offset","0")
        PrefsHelper.getInstance().putString(this,"chemistry_offset","0")
        PrefsHelper.getInstance().putString(this,"biology_offset","0")
        // Starts with an empty list. The real lists are passed in later by the tab handlers and
        // the result handlers.
        liveClassListAdapter = LiveClassAdapter(ArrayList(), this)
        liveClassListAdapter.setHasMore(true)

        findViewCached(R.id.rv_live_classes)?.let {
            if (it is RecyclerView) {
                it.layoutManager = LinearLayoutManager(this)
                it.adapter = liveClassListAdapter
            }
        }

        // Runs when the adapter asks for more rows. It advances the selected subject's offset by
        // one page of 10 and requests that page. Clearing the first-load flag makes the response
        // append to the cached list. For example, a stored "physics_offset" of "10" becomes "20",
        // and the returned classes are added after the 20 already cached.
        liveClassListAdapter.setLoadMoreCallback(object : ResultCallback<String> {
            override fun onSuccess(response: String) {
                // A selectedSubject that matches none of the four names does nothing here.
                when (selectedSubject) {
                    "Physics" -> {
                        physicsFirstLoad = false
                        // toInt parses the stored string. This code only ever writes decimal
                        // strings such as "0", "10" or "20" to these keys.
                        val offset = PrefsHelper.getInstance().getString(
                            this@FilterLiveCLassActivity,
                            "physics_offset"
                        ).toInt() + 10
                        PrefsHelper.getInstance().putString(
                            this@FilterLiveCLassActivity,
                            "physics_offset",
                            offset.toString()
                        )
                        loadPhysicsClasses()
                    }

                    "Chemistry" -> {
                        chemistryFirstLoad = false
                        val offset = PrefsHelper.getInstance().getString(
                            this@FilterLiveCLassActivity,
                            "chemistry_offset"
                        ).toInt() + 10
                        PrefsHelper.getInstance().putString(
                            this@FilterLiveCLassActivity,
                            "chemistry_offset",
                            offset.toString()
                        )
                        loadChemistryClasses()
                    }

                    "Maths" -> {
                        mathsFirstLoad = false
                        val offset = PrefsHelper.getInstance()
                            .getString(this@FilterLiveCLassActivity, "maths_offset").toInt() + 10
                        PrefsHelper.getInstance().putString(
                            this@FilterLiveCLassActivity,
                            "maths_offset",
                            offset.toString()
                        )
                        loadMathsClasses()
                    }

                    "Biology" -> {
                        biologyFirstLoad = false
                        val offset = PrefsHelper.getInstance().getString(
                            this@FilterLiveCLassActivity,
                            "biology_offset"
                        ).toInt() + 10
                        PrefsHelper.getInstance().putString(
                            this@FilterLiveCLassActivity,
                            "biology_offset",
                            offset.toString()
                        )
                        loadBiologyClasses()
                    }
                }
            }

            // Failures reported by the adapter's load-more path are ignored.
            override fun onError(message: String) {
            }
        })

        // If the subject already has cached classes, they are shown at once without a request.
        // Otherwise the list is cleared, the refresh spinner is shown and the first page is
        // fetched from offset 0. A later setOnClickListener on the same view replaces this
        // listener.
        findViewCached(R.id.iv_physics)?.setOnClickListener {
            selectSubject("Physics")
            selectedSubject = "Physics"
            if (!physicsClasses.isNullOrEmpty()) {
                liveClassListAdapter.setLiveClasses(physicsClasses)
                // Passes true once the cached size has reached the server total. For example, 20
                // cached with a total of 20 gives true, while 10 cached with a total of 25 gives
                // false.
                liveClassListAdapter.setLoading(physicsClasses!!.size >= physicsCount)
                liveClassListAdapter.notifyDataSetChanged()
            } else {
                (findViewCached(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = true
                // The empty list is shown right away, so another subject's rows are not left on
                // screen while the first page loads.
                liveClassListAdapter.setLiveClasses(ArrayList())
                liveClassListAdapter.notifyDataSetChanged()
                PrefsHelper.getInstance()
                    .putString(this@FilterLiveCLassActivity, "physics_offset", "0")
                // Forces the coming response to replace the list, because the offset was just
                // reset to 0.
                physicsFirstLoad = true
                loadPhysicsClasses()
            }
        }

        findViewCached(R.id.iv_physics)?.setOnClickListener {
            selectSubject("Physics")
            selectedSubject = "Physics"
            if (!physicsClasses.isNullOrEmpty()) {
                liveClassListAdapter.setLiveClasses(physicsClasses)
                liveClassListAdapter.setLoading(physicsClasses!!.size >= physicsCount)
                liveClassListAdapter.notifyDataSetChanged()
            } else {
                (findViewCached(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = true
                liveClassListAdapter.setLiveClasses(ArrayList())
                liveClassListAdapter.notifyDataSetChanged()
                PrefsHelper.getInstance()
                    .putString(this@FilterLiveCLassActivity, "physics_offset", "0")
                physicsFirstLoad = true
                loadPhysicsClasses()
            }
        }

        // Same flow as the Physics tab, using the maths list, count, offset key and loader.
        findViewCached(R.id.iv_mathematics)?.setOnClickListener {
            selectSubject("Maths")
            selectedSubject = "Maths"
            if (!mathsClasses.isNullOrEmpty()) {
                liveClassListAdapter.setLiveClasses(mathsClasses)
                liveClassListAdapter.setLoading(mathsClasses!!.size >= mathsCount)
                liveClassListAdapter.notifyDataSetChanged()
            } else {
                (findViewCached(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = true
                liveClassListAdapter.setLiveClasses(ArrayList())
                liveClassListAdapter.notifyDataSetChanged()
                PrefsHelper.getInstance()
                    .putString(this@FilterLiveCLassActivity, "maths_offset", "0")
                mathsFirstLoad = true
                loadMathsClasses()
            }
        }

        // Same flow as the Physics tab, using the chemistry list, count, offset key and loader.
        findViewCached(R.id.iv_chemistry)?.setOnClickListener {
            selectSubject("Chemistry")
            selectedSubject = "Chemistry"
            if (!chemistryClasses.isNullOrEmpty()) {
                liveClassListAdapter.setLiveClasses(chemistryClasses)
                liveClassListAdapter.setLoading(chemistryClasses!!.size >= chemistryCount)
                liveClassListAdapter.notifyDataSetChanged()
            } else {
                (findViewCached(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = true
                liveClassListAdapter.setLiveClasses(ArrayList())
                liveClassListAdapter.notifyDataSetChanged()
                PrefsHelper.getInstance()
                    .putString(this@FilterLiveCLassActivity, "chemistry_offset", "0")
                chemistryFirstLoad = true
                loadChemistryClasses()
            }
        }

        // Same flow as the Physics tab. The null check is written out explicitly here, but it has
        // the same effect as isNullOrEmpty.
        findViewCached(R.id.iv_biology)?.setOnClickListener {
            selectSubject("Biology")
            selectedSubject = "Biology"
            if (biologyClasses != null && biologyClasses!!.isNotEmpty()) {
                liveClassListAdapter.setLiveClasses(biologyClasses)
                liveClassListAdapter.setLoading(biologyClasses!!.size >= biologyCount)
                liveClassListAdapter.notifyDataSetChanged()
            } else {
                (findViewCached(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = true
                liveClassListAdapter.setLiveClasses(ArrayList())
                liveClassListAdapter.notifyDataSetChanged()
                PrefsHelper.getInstance()
                    .putString(this@FilterLiveCLassActivity, "biology_offset", "0")
                biologyFirstLoad = true
                loadBiologyClasses()
            }
        }

        // The adapter hands back a string, which is sent as the live_class_id of a subscribe
        // request.
        liveClassListAdapter.setTitleCallback(object : ValueCallback<String> {
            override fun accept(value: String) {
                subscribeLiveClass(value)
            }
        })

        // Saves the tapped class's topic, subject, teacher and thumbnail details into preferences
        // before opening the lecture screen. Only the id and price travel as intent extras.
        liveClassListAdapter.setClassCallback(object : ValueCallback<LiveClass> {
            override fun accept(value: LiveClass) {
                PrefsHelper.getInstance().putString(
                    this@FilterLiveCLassActivity, "topic_id", value.topicId
                )
                PrefsHelper.getInstance().putString(
                    this@FilterLiveCLassActivity, "topicname", value.topicName
                )
                PrefsHelper.getInstance().putString(
                    this@FilterLiveCLassActivity, "subject_id", value.subjectId
                )
                PrefsHelper.getInstance().putString(
                    this@FilterLiveCLassActivity, "subjectname", value.subjectName
                )
                // teacher, its name or its profileImage may be missing; an empty string is stored
                // in that case.
                PrefsHelper.getInstance().putString(
                    this@FilterLiveCLassActivity,
                    "teacher_name",
                    value.teacher?.name ?: ""
                )
                Log.e("live", "teacher image: " + value.teacher?.profileImage)
                PrefsHelper.getInstance().putString(
                    this@FilterLiveCLassActivity,
                    "teacher_image",
                    value.teacher?.profileImage ?: ""
                )
                PrefsHelper.getInstance().putString(
                    this@FilterLiveCLassActivity,
                    "class_thumbnail",
                    value.thumbnailFileUrl
                )

                // The lecture screen is started on top of this one, which stays in the back stack.
                startActivity(
                    Intent(
                        this@FilterLiveCLassActivity,
                        LiveClassLectureActivity::class.java
                    ).apply {
                        putExtra("live_class_id", value.id)
                        putExtra("price", value.price)
                    })

            }
        })

        (findViewCached(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.setOnRefreshListener {
            // Pull-to-refresh reloads only the selected subject from offset 0. The first-load flag
            // makes its response replace the cached list, and the spinner is cleared by that
            // subject's result handler.
            when (selectedSubject) {
                "Physics" -> {
                    physicsFirstLoad = true
                    PrefsHelper.getInstance().putString(
                        this@FilterLiveCLassActivity,
                        "physics_offset",
                        "0"
                    )
                    loadPhysicsClasses()
                }

                "Chemistry" -> {
                    chemistryFirstLoad = true
                    PrefsHelper.getInstance().putString(
                        this@FilterLiveCLassActivity,
                        "chemistry_offset",
                        "0"
                    )
                    loadChemistryClasses()
                }

                "Maths" -> {
                    mathsFirstLoad = true
                    PrefsHelper.getInstance().putString(
                        this@FilterLiveCLassActivity,
                        "maths_offset",
                        "0"
                    )
                    loadMathsClasses()
                }

                "Biology" -> {
                    biologyFirstLoad = true
                    PrefsHelper.getInstance().putString(
                        this@FilterLiveCLassActivity,
                        "biology_offset",
                        "0"
                    )
                    loadBiologyClasses()
                }
            }
        }
        // Only the visible third subject is preloaded, together with Chemistry and Physics, so
        // that their counts appear on the tabs. All three requests use offset "0", which was set
        // just above.
        if (streamName == "MEDICAL") {
            loadBiologyClasses()
        } else {
            loadMathsClasses()
        }
        loadChemistryClasses()
        loadPhysicsClasses()
    }

    /**
     * Restyles the tabs so that only the given subject is bold and uses its full-colour icon. It
     * also shows or hides the empty message from that subject's cache. It reads the parameter, not
     * selectedSubject, so it works the same whether the field is set before or after the call.
     */
    private fun selectSubject(subject: String) {
        // Puts every tab back to its light, normal style first, so that only one tab stays
        // highlighted.
        updateSubjectTabs()
        when (subject) {

            "Physics" -> {
                findViewCached(R.id.tv_physics)?.let {
                    if (it is TextView) {
                        // Typeface.create keeps the current font family and changes only the
                        // style.
                        it.typeface = Typeface.create(it.typeface, Typeface.BOLD)
                    }
                }
                findViewCached(R.id.iv_physics)?.let {
                    if (it is ImageView) {
                        it.setBackgroundResource(R.drawable.pink_circle_new)
                    }
                }
                findViewCached(R.id.iv_physics)?.let {
                    if (it is ImageView) {
                        it.setImageResource(R.drawable.physics_main)
                    }
                }
                // This text can be replaced later: a result handler hides the message first and
                // then shows "No Classes" if the list is still empty.
                if (!physicsClasses.isNullOrEmpty()) {
                    findViewCached(R.id.tv_no_class_found)?.visibility = View.GONE
                } else {
                    findViewCached(R.id.progress_bar)?.visibility = View.INVISIBLE
                    findViewCached(R.id.tv_no_class_found)?.visibility = View.VISIBLE
                    (findViewCached(R.id.tv_no_class_found) as TextView?)?.text = "No class available"
                }
            }

            "Chemistry" -> {

                findViewCached(R.id.tv_chemistry)?.let {
                    if (it is TextView) {
                        it.typeface = Typeface.create(it.typeface, Typeface.BOLD)
                    }
                }
                findViewCached(R.id.iv_chemistry)?.let {
                    if (it is ImageView) {
                        it.setBackgroundResource(R.drawable.green_circle_new)
                    }
                }
                findViewCached(R.id.iv_chemistry)?.let {
                    if (it is ImageView) {
                        it.setImageResource(R.drawable.chemistry)
                    }
                }
                if (!chemistryClasses.isNullOrEmpty()) {
                    findViewCached(R.id.tv_no_class_found)?.visibility = View.GONE
                } else {
                    findViewCached(R.id.progress_bar)?.visibility = View.INVISIBLE
                    findViewCached(R.id.tv_no_class_found)?.visibility = View.VISIBLE
                    (findViewCached(R.id.tv_no_class_found) as TextView?)?.text = "No class available"
                }
            }

            "Biology" -> {

                findViewCached(R.id.tv_biology)?.let {
                    if (it is TextView) {
                        it.typeface = Typeface.create(it.typeface, Typeface.BOLD)
                    }
                }
                findViewCached(R.id.iv_biology)?.let {
                    if (it is ImageView) {
                        it.setBackgroundResource(R.drawable.biology_circle_new)
                    }
                }
                findViewCached(R.id.iv_biology)?.let {
                    if (it is ImageView) {
                        it.setImageResource(R.drawable.biology)
                    }
                }

                if (!biologyClasses.isNullOrEmpty()) {
                    findViewCached(R.id.tv_no_class_found)?.visibility = View.GONE
                } else {
                    findViewCached(R.id.progress_bar)?.visibility = View.INVISIBLE
                    findViewCached(R.id.tv_no_class_found)?.visibility = View.VISIBLE
                    (findViewCached(R.id.tv_no_class_found) as TextView?)?.text = "No class available"
                }


            }


            "Maths" -> {

                findViewCached(R.id.tv_mathematics)?.let {
                    if (it is TextView) {
                        it.typeface = Typeface.create(it.typeface, Typeface.BOLD)
                    }
                }
                findViewCached(R.id.iv_mathematics)?.let {
                    if (it is ImageView) {
                        it.setBackgroundResource(R.drawable.purple_circle_new)
                    }
                }
                findViewCached(R.id.iv_mathematics)?.let {
                    if (it is ImageView) {
                        it.setImageResource(R.drawable.maths)
                    }
                }


                if (!mathsClasses.isNullOrEmpty()) {
                    findViewCached(R.id.tv_no_class_found)?.visibility = View.GONE
                } else {
                    findViewCached(R.id.progress_bar)?.visibility = View.INVISIBLE
                    findViewCached(R.id.tv_no_class_found)?.visibility = View.VISIBLE
                    (findViewCached(R.id.tv_no_class_found) as TextView?)?.text = "No class available"
                }


            }

        }
    }

    /**
     * Sets all four tabs, including a hidden one, to their unselected look: normal text, light
     * circle background and tinted icon.
     */
    private fun updateSubjectTabs() {

        //Chemistry
        findViewCached(R.id.tv_chemistry)?.let {
            if (it is TextView) {
                it.typeface = Typeface.create(it.typeface, Typeface.NORMAL)
            }
        }
        findViewCached(R.id.iv_chemistry)?.let {
            if (it is ImageView) {
                it.setBackgroundResource(R.drawable.green_circle_new_light)
            }
        }
        findViewCached(R.id.iv_chemistry)?.let {
            if (it is ImageView) {
                it.setImageResource(R.drawable.chemistry_green)
            }
        }


        //Physics
        findViewCached(R.id.tv_physics)?.let {
            if (it is TextView) {
                it.typeface = Typeface.create(it.typeface, Typeface.NORMAL)
            }
        }
        findViewCached(R.id.iv_physics)?.let {
            if (it is ImageView) {
                it.setBackgroundResource(R.drawable.pink_circle_new_light)
            }
        }
        findViewCached(R.id.iv_physics)?.let {
            if (it is ImageView) {
                it.setImageResource(R.drawable.physics_main_pink)
            }
        }

        //Maths
        findViewCached(R.id.tv_mathematics)?.let {
            if (it is TextView) {
                it.typeface = Typeface.create(it.typeface, Typeface.NORMAL)
            }
        }
        findViewCached(R.id.iv_mathematics)?.let {
            if (it is ImageView) {
                it.setBackgroundResource(R.drawable.purple_circle_new_light)
            }
        }
        findViewCached(R.id.iv_mathematics)?.let {
            if (it is ImageView) {
                it.setImageResource(R.drawable.maths_purple)
            }
        }

        //Biology
        findViewCached(R.id.tv_biology)?.let {
            if (it is TextView) {
                it.typeface = Typeface.create(it.typeface, Typeface.NORMAL)
            }
        }
        findViewCached(R.id.iv_biology)?.let {
            if (it is ImageView) {
                it.setBackgroundResource(R.drawable.biology_circle_new_light)
            }
        }
        findViewCached(R.id.iv_biology)?.let {
            if (it is ImageView) {
                it.setImageResource(R.drawable.biology_red)
            }
        }

    }

    /**
     * Switches the top bar between the title row and the search field. onBackPressed checks the
     * search field's visibility to know whether search mode is active.
     */
    private fun setSearchMode(enabled: Boolean) {
        if (enabled) {
            findViewCached(R.id.iv_back)?.visibility = View.GONE
            findViewCached(R.id.tv_title)?.visibility = View.INVISIBLE
            findViewCached(R.id.iv_search)?.visibility = View.INVISIBLE
            findViewCached(R.id.et_search)?.visibility = View.VISIBLE
            findViewCached(R.id.iv_clear_search)?.visibility = View.VISIBLE
            findViewCached(R.id.et_search)?.requestFocus()
            // The two branches pass opposite flags to toggleKeyboard.
            AppController.getInstance().toggleKeyboard(this@FilterLiveCLassActivity, false)
        } else {
            findViewCached(R.id.iv_back)?.visibility = View.VISIBLE
            findViewCached(R.id.tv_title)?.visibility = View.VISIBLE
            findViewCached(R.id.iv_search)?.visibility = View.VISIBLE
            findViewCached(R.id.et_search)?.visibility = View.GONE
            findViewCached(R.id.iv_clear_search)?.visibility = View.GONE
            AppController.getInstance().toggleKeyboard(this@FilterLiveCLassActivity, true)
        }
    }

    /**
     * Per-subject switch between replacing and appending. It is true after any reset to offset 0
     * and false after a load-more, and the matching result handler reads it.
     */
    var mathsFirstLoad = true
    var physicsFirstLoad = true
    var chemistryFirstLoad = true
    var biologyFirstLoad = true
    /**
     * Returns the view for an id, calling findViewById only on the first successful lookup. A null
     * result is not stored, so an id missing from the layout is searched again on every call.
     */
    fun findViewCached(
        resourceId: Int,
    ): View? {
        viewCache[resourceId]?.let {
            return it
        }
        findViewById<View>(resourceId)?.let {
            viewCache[resourceId] = it
            return it
        }
        return null
    }

    /**
     * Maps resource ids to views. It is filled by findViewCached and never emptied, so entries
     * last for the life of the activity.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Sent as the category parameter of every list request and put back into the intent when the
     * screen restarts after a network error.
     */
    private var category: String = ""
    private var streamName: String = ""
    /**
     * Holds one of "Physics", "Chemistry", "Maths" or "Biology". Result handlers update the
     * adapter only when their subject matches this value, and the load-more and refresh handlers
     * choose their branch by it.
     */
    var selectedSubject: String = ""
        private set
    private var pendingSubject: String = ""
    /**
     * The four loaders build the same request and differ only in the subject, the offset key and
     * which presenter method they call. Each page asks for a limit of 10, matching the step used
     * by load-more.
     */
    private fun loadMathsClasses() {
        val listParams: MutableMap<String, String> = ArrayMap()
        listParams["user_id"] = PrefsHelper.getInstance().getString(this@FilterLiveCLassActivity, "id")
        listParams["category"] = category
        listParams["subject"] = "Maths"
        listParams["limit"] = "10"
        listParams["offset"] =
            PrefsHelper.getInstance().getString(this@FilterLiveCLassActivity, "maths_offset")
        // Maths is sent through refreshClasses. Its results are handled in onItemsRemoved, which
        // stores them as maths.
        filterLiveClassPresenter.refreshClasses("get_live_class_subject_wise", listParams)
    }

    private fun loadPhysicsClasses() {
        val listParams: MutableMap<String, String> = ArrayMap()
        listParams["user_id"] = PrefsHelper.getInstance().getString(this@FilterLiveCLassActivity, "id")
        listParams["category"] = category
        listParams["subject"] = "Physics"
        listParams["limit"] = "10"
        listParams["offset"] =
            PrefsHelper.getInstance().getString(this@FilterLiveCLassActivity, "physics_offset")
        // Physics goes through loadNextClasses. Its results are handled in onItemsChanged, which
        // stores them as physics.
        filterLiveClassPresenter.loadNextClasses("get_live_class_subject_wise", listParams)
    }

    private fun loadChemistryClasses() {
        val listParams: MutableMap<String, String> = ArrayMap()
        listParams["user_id"] = PrefsHelper.getInstance().getString(this@FilterLiveCLassActivity, "id")
        listParams["category"] = category
        listParams["subject"] = "Chemistry"
        listParams["limit"] = "10"
        listParams["offset"] =
            PrefsHelper.getInstance().getString(this@FilterLiveCLassActivity, "chemistry_offset")
        // Chemistry goes through fetchMoreClasses. Its results are handled in onItemsSelected,
        // which stores them as chemistry.
        filterLiveClassPresenter.fetchMoreClasses("get_live_class_subject_wise", listParams)
    }

    private fun loadBiologyClasses() {
        val listParams: MutableMap<String, String> = ArrayMap()
        listParams["user_id"] = PrefsHelper.getInstance().getString(this@FilterLiveCLassActivity, "id")
        listParams["category"] = category
        listParams["subject"] = "Biology"
        listParams["limit"] = "10"
        listParams["offset"] =
            PrefsHelper.getInstance().getString(this@FilterLiveCLassActivity, "biology_offset")
        // Biology goes through fetchClasses. Its results are handled in onItemsInserted, which
        // stores them as biology.
        filterLiveClassPresenter.fetchClasses("get_live_class_subject_wise", listParams)
    }


    /**
     * Handles biology results whatever tab is selected: it updates the count label and the cache,
     * and touches the list only when Biology is selected. It also stops the refresh spinner and
     * hides the empty message and progress bar every time.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onItemsInserted(items: List<LiveClass?>?, total: Int) {
        // Null pages and null entries are dropped, so a null response counts as an empty page.
        val liveClassList = items.orEmpty().filterNotNull()
        // Stored for the tab handler's comparison and shown on the Biology tab's label.
        biologyCount = total
        Log.e("filter", "bio_count: $biologyCount")
        (findViewCached(R.id.tv_biology_total_enrolled) as TextView?)?.text = biologyCount.toString()

        (findViewCached(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = false

        findViewCached(R.id.tv_no_class_found)?.visibility = View.GONE
        findViewCached(R.id.progress_bar)?.visibility = View.INVISIBLE

        // Replaces on a first load or when nothing is cached, and appends otherwise. For example,
        // 10 cached classes plus a page of 10 gives 20, while a refresh with 10 new classes gives
        // exactly those 10. Appending builds a new list, leaving the old one unchanged.
        biologyClasses = if (biologyFirstLoad || biologyClasses.isNullOrEmpty()) {
            liveClassList
        } else {
            biologyClasses!!.toMutableList().apply {
                addAll(liveClassList)
            }
        }
        if (selectedSubject == "Biology") {
            // An empty page is passed to the adapter as setLoading(true).
            if (liveClassList.isEmpty()) {
                liveClassListAdapter.setLoading(true)
            }
            // The message is shown only when the whole cache is empty, not merely the last page.
            if (biologyClasses.isNullOrEmpty()) {
                findViewCached(R.id.tv_no_class_found)?.visibility = View.VISIBLE
                (findViewCached(R.id.tv_no_class_found) as TextView?)?.text = "No Classes"
            }
            liveClassListAdapter.setLiveClasses(biologyClasses)
            liveClassListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Handles physics results with the same steps as the biology handler: count and label,
     * spinner, then replace or append, and the adapter update only when Physics is selected.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onItemsChanged(items: List<LiveClass?>?, total: Int) {
        val liveClassList = items.orEmpty().filterNotNull()
        physicsCount = total
        Log.e("filter", "physics_count: $physicsCount")

        (findViewCached(R.id.tv_physics_total_enrolled) as TextView?)?.text = physicsCount.toString()

        (findViewCached(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = false

        findViewCached(R.id.tv_no_class_found)?.visibility = View.GONE
        findViewCached(R.id.progress_bar)?.visibility = View.INVISIBLE

        // Same replace-or-append rule, driven by physicsFirstLoad.
        physicsClasses = if (physicsFirstLoad || physicsClasses.isNullOrEmpty()) {
            liveClassList
        } else {
            physicsClasses!!.toMutableList().apply {
                addAll(liveClassList)
            }
        }


        if (selectedSubject == "Physics") {
            if (liveClassList.isEmpty()) {
                liveClassListAdapter.setLoading(true)
            }


            if (physicsClasses.isNullOrEmpty()) {
                findViewCached(R.id.tv_no_class_found)?.visibility = View.VISIBLE
                (findViewCached(R.id.tv_no_class_found) as TextView?)?.text = "No Classes"
            }
            liveClassListAdapter.setLiveClasses(physicsClasses)
            liveClassListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Handles maths results with the same steps as the biology handler, using the maths count,
     * label, flag and cache.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onItemsRemoved(items: List<LiveClass?>?, total: Int) {
        val liveClassList = items.orEmpty().filterNotNull()
        mathsCount = total
        Log.e("filter", "math_count: $mathsCount")

        (findViewCached(R.id.tv_math_total_enrolled) as TextView?)?.text = mathsCount.toString()

        (findViewCached(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = false
        findViewCached(R.id.tv_no_class_found)?.visibility = View.GONE
        findViewCached(R.id.progress_bar)?.visibility = View.INVISIBLE

        // Same replace-or-append rule, driven by mathsFirstLoad.
        mathsClasses = if (mathsFirstLoad || mathsClasses.isNullOrEmpty()) {
            liveClassList
        } else {
            mathsClasses!!.toMutableList().apply {
                addAll(liveClassList)
            }
        }

        if (selectedSubject == "Maths") {
            if (liveClassList.isEmpty()) {
                liveClassListAdapter.setLoading(true)
            }
            if (mathsClasses.isNullOrEmpty()) {
                findViewCached(R.id.tv_no_class_found)?.visibility = View.VISIBLE
                (findViewCached(R.id.tv_no_class_found) as TextView?)?.text = "No Classes"
            }
            liveClassListAdapter.setLiveClasses(mathsClasses)
            liveClassListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Handles chemistry results with the same steps as the biology handler, using the chemistry
     * count, label, flag and cache.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onItemsSelected(items: List<LiveClass?>?, total: Int) {
        val liveClassList = items.orEmpty().filterNotNull()
        chemistryCount = total
        Log.e("filter", "chemistry_count: $chemistryCount")

        (findViewCached(R.id.tv_chemistry_total_enrolled) as TextView?)?.text = chemistryCount.toString()

        (findViewCached(R.id.swipe_refresh_layout) as SwipeRefreshLayout?)?.isRefreshing = false

        findViewCached(R.id.tv_no_class_found)?.visibility = View.GONE
        findViewCached(R.id.progress_bar)?.visibility = View.INVISIBLE

        // Same replace-or-append rule, driven by chemistryFirstLoad.
        chemistryClasses = if (chemistryFirstLoad || chemistryClasses.isNullOrEmpty()) {
            liveClassList
        } else {
            chemistryClasses!!.toMutableList().apply {
                addAll(liveClassList)
            }
        }
        if (selectedSubject == "Chemistry") {
            if (liveClassList.isEmpty()) {
                liveClassListAdapter.setLoading(true)
            }


            if (chemistryClasses.isNullOrEmpty()) {
                findViewCached(R.id.tv_no_class_found)?.visibility = View.VISIBLE
                (findViewCached(R.id.tv_no_class_found) as TextView?)?.text = "No Classes"
            }
            liveClassListAdapter.setLiveClasses(chemistryClasses)
            liveClassListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Only these two exact messages open a dialog; any other text, or null, is ignored.
     */
    override fun onSearchSubmitted(message: String?) {
        if (message == "Something went wrong, please try again."
            || message == "Please check your internet connection."
        ) {
            showErrorDialog(message)
        }
    }

    /**
     * Whatever the message, the network dialog is requested.
     */
    override fun onQueryChanged(message: String?) {
        showErrorDialog("Please check your internet connection.")
    }

    /**
     * Picks a dialog by exact message text: the network text builds a retry dialog, and
     * "session_error" opens the session-expired dialog. Other values do nothing.
     */
    fun showErrorDialog(message: String) {
        // networkIssueDialog is never set back to null in this class. Once it has been created,
        // every later call returns here, including calls for "session_error".
        if (networkIssueDialog != null) {
            return
        }
        try {
            // Exceptions from building or showing either dialog are caught below and only printed.
            if (message == "Please check your internet connection.") {
                networkIssueDialog = Dialog(this@FilterLiveCLassActivity)
                networkIssueDialog?.requestWindowFeature(1)
                networkIssueDialog?.setCancelable(true)
                networkIssueDialog?.setCanceledOnTouchOutside(true)
                networkIssueDialog?.setContentView(R.layout.dialog_network_issue)
                networkIssueDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // Retry restarts the screen as a fresh instance with the same category, which
                // resets every cache and offset. finish is called before startActivity, but the
                // new screen still opens.
                networkIssueDialog?.findViewById<Button>(R.id.btnRetry)?.setOnClickListener {
                    networkIssueDialog?.dismiss()
                    finish()
                    startActivity(
                        Intent(
                            this@FilterLiveCLassActivity,
                            FilterLiveCLassActivity::class.java
                        ).apply {
                            putExtra("category", category)
                        }
                    )
                }
                networkIssueDialog?.show()
            }
            if (message == "session_error") {
                showSessionExpiredDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new dialog on each call, replacing the stored reference. It cannot be dismissed by
     * back or by an outside touch, so the login link is the only way out.
     */
    private fun showSessionExpiredDialog() {
        sessionExpiredDialog = Dialog(this@FilterLiveCLassActivity)
        sessionExpiredDialog?.requestWindowFeature(1)
        sessionExpiredDialog?.setCancelable(false)
        sessionExpiredDialog?.setCanceledOnTouchOutside(false)
        sessionExpiredDialog?.setContentView(R.layout.dialog_session_expired)
        sessionExpiredDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Clears all preferences except app_version, which is read first and written back, and
        // then opens sign-in and closes this screen.
        sessionExpiredDialog?.findViewById<TextView>(R.id.tvLogin)?.setOnClickListener {
            sessionExpiredDialog?.dismiss()
            val currentVersion: String =
                PrefsHelper.getInstance().getString(this@FilterLiveCLassActivity, "app_version")
            PrefsHelper.getInstance().clear()
            PrefsHelper.getInstance()
                .putString(this@FilterLiveCLassActivity, "app_version", currentVersion)
            startActivity(
                Intent(
                    applicationContext,
                    SignInActivity::class.java
                )
            )
            finish()
        }
        sessionExpiredDialog?.show()
    }

    /**
     * The presenter's response to this request comes back through this class's listener callbacks.
     */
    private fun subscribeLiveClass(content: String) {
        val subscribeParams: MutableMap<String, String> = ArrayMap()
        subscribeParams["live_class_id"] = content
        subscribeParams["user_id"] = PrefsHelper.getInstance().getString(this@FilterLiveCLassActivity, "id")
        filterLiveClassPresenter.submitRequest("live_classes_subscribe", subscribeParams)
    }
}
