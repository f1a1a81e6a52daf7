/*
 * Shows a user's bookmarked questions, narrowed by three cascading filters: subject, then topic,
 * then a dated folder, with paging in steps of ten. Picking a subject requests its topics; the
 * topic list handler picks a topic and requests its folders; the folder list handler picks a
 * folder and requests bookmarks; onListReceived fills the adapter. Each filter chip opens a bottom
 * sheet of options, and a choice restarts the chain from that level. The paging offset and the
 * last subject and topic live in shared preferences, so they are read back when the screen opens
 * again.
 */
package com.welvodor.bookmarklist

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.R
import com.welvodor.sharedquestion.SharedQuestionActivity
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback

import org.json.JSONObject

import app.ui.adapter.BookmarkAdapter
import app.ui.adapter.OptionAdapter
import analytics.Analytics
import app.api2.RestApi
import lecture.callbacks.LectureListener
import app.ids.ViewIds
import app.search.SearchPresenter

class BookmarkListActivity : AppCompatActivity(),LectureListener {
    // Needed Variables

    // Comma-separated ids of the loaded bookmarks, passed on to the question screen
    val idBuilder = StringBuilder()

    private var subjectList: ArrayList<JSONObject>? = null//Subject List used to keep hold of current Subject List
    private var monthList: List<JSONObject>? = null//Month List used to keep hold of current folder/Month List
    /**
     * Keyed by topic_id; when two topics share an id, the first one seen is kept.
     */
    private var topicMapById: ArrayMap<String?, JSONObject?>? = null
    private var topicList: ArrayList<JSONObject>? = null//Topic List used to keep hold of current Topics/Topic List
    private var selectedSubjectName: String = ""
    var selectedSubjectId: String = ""
    private var selectedTopicName: String = ""
    var selectedTopicId: String = ""
    /**
     * The search_date of the chosen folder, sent as the search_date request parameter together
     * with selectedTopicId.
     */
    var selectedDate: String = ""
    private var sessionExpiredDialog: Dialog? = null
    private var networkIssueDialog: Dialog? = null
    /**
     * True means the next bookmark result replaces the list; false means it is appended. Filter
     * taps set it to true and load-more sets it to false.
     */
    var isFirstPage: Boolean = true
    lateinit var bookmarkList: List<JSONObject>//used for storing Bookmark List / Questions
    lateinit var bookmarkListAdapter: BookmarkAdapter//To Set the Adapter and initialize
    lateinit var bookmarkListPresenter: SearchPresenter//To initialize the Presenter Which helps in getting data from api
    /**
     * Filled in onCreate and read only when sizing the option sheet.
     */
    lateinit var displayMetrics: DisplayMetrics
    var bottomSheetDialog: BottomSheetDialog? = null
        private set

    //Overridden Functions of the Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookmark_list)
        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener { view ->
            onBackPressed()
        }
        // Notify analytics when the activity is destroyed
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onActivityDestroy() {
                Analytics.onActivityDestroyed()
            }
        })
        displayMetrics = DisplayMetrics()
        // From API level R the real metrics of the activity's display are used; older levels fall
        // back to the deprecated default display. Either way heightPixels is what showFilterSheet
        // needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        // Every screen open starts paging from the first record, whatever offset an earlier visit
        // left behind.
        PrefsHelper.getInstance().putString(this, "bookmark_offset", "0")
        val prefs = PrefsHelper.getInstance()
        // The client is built from the stored token and user id, and the presenter reports results
        // back through this activity's LectureListener callbacks.
        val RestApi = RestApi.create(
            prefs.getString(
                this@BookmarkListActivity, "api_tokenn",
            ), prefs.getString(this@BookmarkListActivity, "id"),
        )
        bookmarkListPresenter = SearchPresenter(RestApi, this)
        bookmarkListAdapter = BookmarkAdapter(ArrayList<JSONObject>())
        val bookmarksRecyclerView: RecyclerView? = findViewById(ViewIds.bookmarksRecycler)
        bookmarksRecyclerView?.setLayoutManager(LinearLayoutManager(this))
        bookmarksRecyclerView?.adapter=bookmarkListAdapter

        // Opens the question screen with the tapped post, its position field and the comma list of
        // all loaded ids, so that screen can move between the loaded bookmarks.
        bookmarkListAdapter.setOnItemClickListener(object : ValueCallback<JSONObject> {
            override fun accept(question: JSONObject) {
                val intent: Intent = Intent(this@BookmarkListActivity, SharedQuestionActivity::class.java)
                intent.putExtra("post_id", question.getString("id"))
                intent.putExtra("current_position", question.getInt("position"))
                intent.putExtra("post_ids", idBuilder.toString())
                startActivity(intent)

            }
        })
        // Each load-more moves the stored offset on by the page size of 10 and repeats the request
        // with the current topic and folder. Starting from 0, successive calls send 10, 20, 30.
        // Every write in this class stores a decimal string, so toInt succeeds.
        bookmarkListAdapter.setOnLoadMoreListener(object : ValueCallback<String> {
            override fun accept(action: String) {
                isFirstPage = false
                val prefs = PrefsHelper.getInstance()
                var offset: Int = prefs.getString(this@BookmarkListActivity, "bookmark_offset").toInt()
                offset += 10
                prefs.putString(this@BookmarkListActivity, "bookmark_offset", offset.toString())
                fetchBookmarks(selectedTopicId, selectedDate)
            }
        })
        // loadSubjectList must run before the else branch below, which reads subjectList[0].
        loadSubjectList()
        clearFilterHighlights()
        highlightFilter("subject_filter", true)
        val subjectt = prefs.getString(this, "selected_subject")
        val subjectIdd = prefs.getString(this, "selected_subject_id")
        // Set subject heading to subject name
        if (subjectt.isNotEmpty() && subjectt != "0") {
            findViewById<TextView>(ViewIds.subjectText)?.setText(subjectt)
            fetchBookmarkedTopics(subjectIdd)
            prefs.putString(this, "selected_subject", "0")
            prefs.putString(this, "selected_subject_id", "0")
        } else {
            Log.e("bookmarks", "subject: ${subjectList!!.get(0).getString("name")} subject_id: ${subjectList!!.get(0).getString("subject_id")}")
            findViewById<TextView>(ViewIds.subjectText)?.setText(subjectList!!.get(0).getString("name"))
            val id = subjectList!!.get(0).getString("subject_id")
            fetchBookmarkedTopics(id)
        }
        // A new subject choice restarts paging, so the offset returns to 0 and the next result
        // replaces the list.
        findViewById<RelativeLayout>(ViewIds.subjectFilter)?.setOnClickListener { view ->
            prefs.putString(this, "bookmark_offset", "0")
            isFirstPage = true
            clearFilterHighlights()
            highlightFilter("subject_filter", true)
            showFilterSheet("subject_filter")
        }
        findViewById<RelativeLayout>(ViewIds.topicFilter)?.setOnClickListener { view ->
            if (subjectList != null && !subjectList!!.isEmpty()) {
                val topic =
                    findViewById<TextView?>(ViewIds.topicText)
                        ?.text
                // The topic sheet stays closed while the topic text holds a placeholder such as
                // "No Bookmarks available". The match is on the whole placeholder text.
                if (topic!!.toString() == "No Bookmarks available") {
                } else {
                    prefs.putString(this, "bookmark_offset", "0")
                    isFirstPage = true
                    clearFilterHighlights()
                    highlightFilter("topic_filter", true)
                    showFilterSheet("topic_filter")
                }
            }
        }
        findViewById<RelativeLayout>(ViewIds.dateFilter)?.setOnClickListener { view ->
            if (monthList != null && !monthList!!.isEmpty()) {
                val topic =
                    findViewById<TextView?>(ViewIds.dateText)
                        ?.text
                if (topic!!.toString() == "No questions available") {
                } else {
                    prefs.putString(this, "bookmark_offset", "0")
                    isFirstPage = true
                    clearFilterHighlights()
                    highlightFilter("date_filter", true)
                    showFilterSheet("date_filter")
                }
            }
        }
    }

    /**
     * Saves the visible subject and topic so the next open of this screen can restore them. The
     * subject id is looked up by matching the heading text against the same four name and id pairs
     * used in loadSubjectList, so the two tables must be changed together. A heading that matches
     * none of them leaves the previously stored id in place.
     */
    override fun onBackPressed() {
        val pref: PrefsHelper = PrefsHelper.getInstance()
        pref.putString(this, "selected_subject", findViewById<TextView>(ViewIds.subjectText)?.text.toString())
        if (findViewById<TextView>(ViewIds.subjectText)?.text == "Physics") {
            pref.putString(this, "selected_subject_id", "38,41")
        } else if (findViewById<TextView>(ViewIds.subjectText)?.text == "Chemistry") {
            pref.putString(this, "selected_subject_id", "39,42")
        } else if (findViewById<TextView>(ViewIds.subjectText)?.text == "Maths") {
            pref.putString(this, "selected_subject_id", "37,40")
        } else if (findViewById<TextView>(ViewIds.subjectText)?.text == "Biology") {
            pref.putString(this, "selected_subject_id", "43,44")
        }
        pref.putString(this, "selected_topic", findViewById<TextView?>(ViewIds.topicText)?.text!!.toString())
        pref.putString(this, "selected_topic_id", selectedTopicId)
        super.onBackPressed()
    }

    //Methods used in Current Activity
    private fun fetchBookmarkedTopics(subjectId: String) {
        // Asks for the topics under a subject. The id may be a comma-separated pair exactly as
        // stored in subjectList.
        val params: MutableMap<String, String> = ArrayMap<String, String>()
        params.put("user_id", PrefsHelper.getInstance().getString(this, "id"))
        params.put("subject_id", subjectId)
        bookmarkListPresenter.loadResults("get_bookmarked_topics", params)
    }

    /**
     * Asks for the dated folders of one topic; it goes through loadMoreResults, unlike the topic
     * and bookmark requests.
     */
    private fun fetchBookmarkFolders(topicId: String) {
        val params: MutableMap<String, String> = ArrayMap<String, String>()
        params.put("topic_id", topicId)
        params.put("user_id", PrefsHelper.getInstance().getString(this, "id"))
        bookmarkListPresenter.loadMoreResults("get_user_bookmark_folders", params)
    }

    /**
     * Needs a non-empty bookmarkList: deleteCharAt drops the trailing comma, which does not exist
     * on an empty list. onListReceived returns before calling this when the page is empty.
     */
    private fun collectPostIds() {
        for (i in bookmarkList.indices) {
            idBuilder.append(bookmarkList[i].getString("id") + ",")
        }
        // Removes the comma appended after the last id, so "a,b," becomes "a,b".
        idBuilder.deleteCharAt(idBuilder.length - 1)
    }

    //Method to call get question api to get data
    private fun fetchBookmarks(topicId: String, date: String) {
        val err: RecyclerView? = findViewById(ViewIds.bookmarksRecycler)
        err?.setVisibility(View.GONE)
        val params: MutableMap<String, String> = ArrayMap()
        val prefs: PrefsHelper = PrefsHelper.getInstance()
        params.put("user_id", prefs.getString(this, "id"))
        params.put("search_date", date)
        params.put("topic_id", topicId)
        params.put("no_of_records_per_page", "10")
        params.put("offset", prefs.getString(this, "bookmark_offset"))

        Log.e("bookmark", "user bookmarks parmas: $params")
        bookmarkListPresenter.loadWebResults("get_new_user_bookmarks", params)
    }

    //Methods used in Current Activity
    private fun initTopics() {
        // Copies topic_id into an "id" field on every topic, because the topic sheet's click
        // handler reads "id". It then picks either the topic saved by onBackPressed or the first
        // topic, and asks for that topic's folders.
        if (topicMapById == null) topicMapById = ArrayMap<String?, JSONObject?>()
        for (i in topicList!!.indices) {
            val obj = topicList!!.get(i)
            val id = obj.getString("topic_id")
            topicList!!.get(i).put("id", id)
            if (!topicMapById!!.containsKey(id)) {
                topicMapById!!.put(id, obj)
            }
        }

        val prefs: PrefsHelper = PrefsHelper.getInstance()
        val topic = prefs.getString(this, "selected_topic")
        val topic_id = prefs.getString(this, "selected_topic_id")
        // A stored topic is used once and reset to "0", just as the subject is in onCreate. A
        // blank or "0" value falls back to topicList[0], which exists because this runs only for a
        // non-empty list.
        if (topic.trim().isNotEmpty() && topic != "0") {
            Log.e("topic", "selected_topic: $topic")
            findViewById<TextView>(ViewIds.topicText)?.setText(topic)
            selectedTopicId = topic_id
            fetchBookmarkFolders(selectedTopicId)
            prefs.putString(this, "selected_topic", "0")
            prefs.putString(this, "selected_topic_id", "0")
        } else {
            Log.e("topic", "empty " + "selected_topic: " + topicList!!.get(0).getString("name"))
            findViewById<TextView>(ViewIds.topicText)?.setText(topicList!!.get(0).getString("name"))
            selectedTopicId = topicList!!.get(0).getString("topic_id")
            fetchBookmarkFolders(selectedTopicId)
        }
    }

    /**
     * Puts all three chips in their neutral style; callers then highlight the one being opened or
     * chosen.
     */
    private fun clearFilterHighlights() {
        highlightFilter("subject_filter", false)
        highlightFilter("topic_filter", false)
        highlightFilter("date_filter", false)
    }

    /**
     * Sets one chip's background, text colour and arrow: flag true gives the highlighted style,
     * false the neutral one. Any filter_type other than the three known names changes nothing.
     */
    private fun highlightFilter(filter_type: String, flag: Boolean) {
        if (filter_type == "subject_filter") {
            if (flag) {
                findViewById<RelativeLayout?>(ViewIds.subjectFilter)
                    ?.setBackgroundResource(R.drawable.blue_outline_score_back)
                findViewById<TextView?>(ViewIds.subjectText)
                    ?.setTextColor(Color.parseColor("#198afe"))
                findViewById<ImageView?>(ViewIds.subjectArrow)
                    ?.setImageResource(R.drawable.arrow_down)
            } else {
                findViewById<RelativeLayout?>(ViewIds.subjectFilter)
                    ?.setBackgroundResource(R.drawable.light_grey_curved_edge)
                findViewById<TextView?>(ViewIds.subjectText)
                    ?.setTextColor(Color.parseColor("#666666"))
                findViewById<ImageView?>(ViewIds.subjectArrow)
                    ?.setImageResource(R.drawable.arrow_down_grey)
            }
        } else if (filter_type == "topic_filter") {
            if (flag) {
                findViewById<RelativeLayout?>(ViewIds.topicFilter)
                    ?.setBackgroundResource(R.drawable.blue_outline_score_back)
                findViewById<TextView?>(ViewIds.topicText)
                    ?.setTextColor(Color.parseColor("#198afe"))
                findViewById<ImageView?>(ViewIds.topicArrow)
                    ?.setImageResource(R.drawable.arrow_down)
            } else {
                findViewById<RelativeLayout?>(ViewIds.topicFilter)
                    ?.setBackgroundResource(R.drawable.light_grey_curved_edge)
                findViewById<TextView?>(ViewIds.topicText)
                    ?.setTextColor(Color.parseColor("#666666"))
                findViewById<ImageView?>(ViewIds.topicArrow)
                    ?.setImageResource(R.drawable.arrow_down_grey)
            }
        } else if (filter_type == "date_filter") {
            if (flag) {
                findViewById<RelativeLayout?>(ViewIds.dateFilter)
                    ?.setBackgroundResource(R.drawable.blue_outline_score_back)
                findViewById<TextView?>(ViewIds.dateText)
                    ?.setTextColor(Color.parseColor("#198afe"))
                findViewById<ImageView?>(ViewIds.dateArrow)
                    ?.setImageResource(R.drawable.arrow_down)
            } else {
                findViewById<RelativeLayout?>(ViewIds.dateFilter)
                    ?.setBackgroundResource(R.drawable.light_grey_curved_edge)
                findViewById<TextView?>(ViewIds.dateText)
                    ?.setTextColor(Color.parseColor("#666666"))
                findViewById<ImageView?>(ViewIds.dateArrow)
                    ?.setImageResource(R.drawable.arrow_down_grey)
            }
        }
    }

    //Functions used to fill data in page
    @SuppressLint("NotifyDataSetChanged")
    override fun onListLoaded(dataList: List<JSONObject>) {
        // This handler reads folder and search_date from the list. The first folder is chosen by
        // default, and its date with the current topic drives the bookmark request.
        if (dataList.isNotEmpty()) {
            monthList = dataList
            findViewById<TextView>(ViewIds.dateText)
                ?.setText(monthList!![0].getString("folder"))
            selectedDate = monthList!![0].getString("search_date")
            bookmarkListAdapter.setLoading(false)
            fetchBookmarks(selectedTopicId, selectedDate)
        } else {
            findViewById<RecyclerView?>(ViewIds.bookmarksRecycler)
                ?.setVisibility(View.GONE)
            bookmarkListAdapter.setLoading(true)
            bookmarkListAdapter.notifyDataSetChanged()
            // This placeholder also keeps the date sheet from opening.
            findViewById<TextView?>(ViewIds.dateText)
                ?.setText("No questions available")
        }
    }

    /**
     * topicList is replaced even by an empty result, so the topic sheet then shows no options. A
     * non-empty list continues the chain through initTopics.
     */
    override fun onItemsLoaded(dataList: ArrayList<JSONObject>) {
        topicList = dataList
        if (dataList.isNotEmpty()) {
            initTopics()
        } else {
            findViewById<RecyclerView?>(ViewIds.bookmarksRecycler)
                ?.setVisibility(View.GONE)
            findViewById<TextView?>(ViewIds.topicText)
                ?.setText("No Bookmarks available")
            findViewById<TextView?>(ViewIds.dateText)
                ?.setText("No questions available")
        }
    }

    /**
     * Always builds three subjects. The third is Maths unless the stored exam_type is "NEET", in
     * which case it is Biology. These name and id pairs are repeated in onBackPressed.
     */
    private fun loadSubjectList() {
        subjectList = ArrayList<JSONObject>()
        val physics: JSONObject = JSONObject()
        physics.put("name", "Physics")
        physics.put("subject_id", "38,41")
        subjectList!!.add(physics)
        val chemistry: JSONObject = JSONObject()
        chemistry.put("name", "Chemistry")
        chemistry.put("subject_id", "39,42")
        subjectList!!.add(chemistry)
        if (PrefsHelper.getInstance().getString(this, "exam_type") != "NEET") {
            val maths: JSONObject = JSONObject()
            maths.put("name", "Maths")
            maths.put("subject_id", "37,40")
            subjectList!!.add(maths)
        } else {
            val maths: JSONObject = JSONObject()
            maths.put("name", "Biology")
            maths.put("subject_id", "43,44")
            subjectList!!.add(maths)
        }
    }

    /**
     * Shows the bookmark page and rebuilds the id list. An empty page sets the adapter's loading
     * flag and leaves the existing bookmarkList and idBuilder untouched.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onListReceived(filteredQuestions: List<JSONObject>) {
        findViewById<ProgressBar?>(ViewIds.progressBar)
            ?.setVisibility(View.GONE)
        Log.e("bookmark", "bookmarks List: " + filteredQuestions.size)
        findViewById<RecyclerView?>(ViewIds.bookmarksRecycler)
            ?.setVisibility(View.VISIBLE)
        if (filteredQuestions.isEmpty()) {
            bookmarkListAdapter.setLoading(true)
            bookmarkListAdapter.notifyDataSetChanged()
            return
        }
        // Later pages are appended to a fresh mutable copy, because the incoming list may be
        // read-only. For example, a first page of 10 followed by a load-more of 10 leaves 20
        // bookmarks.
        if (!isFirstPage) {
            bookmarkList = bookmarkList.toMutableList()
            (bookmarkList as MutableList<JSONObject>).addAll(filteredQuestions)
        } else {
            bookmarkList = filteredQuestions
        }
        bookmarkListAdapter.setBookmarks(bookmarkList)
        // The id string is cleared before rebuilding, since collectPostIds appends to it.
        idBuilder.clear()
        collectPostIds()
        bookmarkListAdapter.notifyDataSetChanged()
    }

    /**
     * Every error, whatever its message, is shown as the connection dialog.
     */
    override fun onError(message: String) {
        findViewById<ProgressBar?>(ViewIds.progressBar)
            ?.setVisibility(View.GONE)
        showNetworkErrorDialog("Please check your internet connection.")
    }

    //Used to Make the dialog screen
    private fun showFilterSheet(type: String) {
        bottomSheetDialog = BottomSheetDialog(this)
        // The window feature has to be requested before setContentView below, because Android
        // rejects feature requests once content is set.
        bottomSheetDialog?.getWindow()!!.requestFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialog?.window!!.setGravity(Gravity.BOTTOM)
        bottomSheetDialog?.setCanceledOnTouchOutside(true)
        bottomSheetDialog?.setContentView(R.layout.bottom_options_dialog)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        bottomSheetDialog?.getWindow()!!.setLayout(-1, -2)
        val optionsRecycler: RecyclerView? = bottomSheetDialog?.findViewById(
            R.id.options_recycler,
        )
        bottomSheetDialog?.setOnShowListener(BottomSheetShowListener())
        bottomSheetDialog?.findViewById<Button?>(R.id.cancel)
            ?.setOnClickListener { view -> bottomSheetDialog?.dismiss() }
        optionsRecycler?.layoutManager = LinearLayoutManager(this)
        val optionAdapter = OptionAdapter(ArrayList<JSONObject>())
        // Any other type leaves the adapter with its empty list.
        when (type) {
            "topic_filter" -> optionAdapter.options = topicList
            "subject_filter" -> optionAdapter.options = subjectList
            "date_filter" -> optionAdapter.options = monthList
        }
        optionsRecycler?.adapter=optionAdapter
        val params: ViewGroup.LayoutParams? = optionsRecycler?.layoutParams
        // The options recycler must sit in a RelativeLayout in bottom_options_dialog, or this cast
        // throws.
        params as RelativeLayout.LayoutParams
        val height =
            (displayMetrics.heightPixels * 0.4).toInt() // 40% of the screen height
        // Lists of more than 10 options are capped at 40% of the screen height and scroll inside
        // the sheet. On a 2000 px tall screen that is 800 px; lists of 10 or fewer keep their
        // layout height.
        if ((optionAdapter.options?.size ?: 0) > 10) {
            params.height = height
            optionsRecycler?.setLayoutParams(params)
            optionsRecycler?.requestLayout()
        }

        // A choice highlights the matching chip, shows its label and restarts the chain from that
        // level. A subject triggers a topic request, a topic triggers a folder request, and a
        // folder date triggers a bookmark request. Topics are read by "id", which initTopics adds.
        optionAdapter.setOnOptionClickListener(object : ValueCallback<JSONObject> {
            override fun accept(t: JSONObject) {
                clearFilterHighlights()
                when (type) {
                    "topic_filter" -> {
                        highlightFilter("topic_filter", true)
                        findViewById<TextView?>(ViewIds.topicText)
                            ?.setText(t.getString("name"))
                        selectedTopicId = t.getString("id")
                        fetchBookmarkFolders(selectedTopicId)
                        bottomSheetDialog?.dismiss()
                    }
                    "subject_filter" -> {
                        highlightFilter("subject_filter", true)
                        findViewById<TextView?>(ViewIds.subjectText)
                            ?.setText(t.getString("name"))
                        selectedSubjectId = t.getString("subject_id")
                        fetchBookmarkedTopics(selectedSubjectId)
                        bottomSheetDialog?.dismiss()
                    }
                    "date_filter" -> {
                        highlightFilter("date_filter", true)
                        findViewById<TextView?>(ViewIds.dateText)
                            ?.setText(t.getString("folder"))
                        selectedDate = t.getString("search_date")
                        fetchBookmarks(selectedTopicId, selectedDate)
                        bottomSheetDialog?.dismiss()
                    }
                }
            }
        })

        bottomSheetDialog?.show()
    }

    /**
     * Runs once the sheet is on screen, when its height is known. It makes the material sheet
     * container transparent, so the layout's own background shows. It also expands the sheet and
     * sets the peek height to its full height, so the sheet opens fully rather than half way. The
     * cast assumes the listener is attached only to a BottomSheetDialog.
     */
    internal inner class BottomSheetShowListener : DialogInterface.OnShowListener {
        override fun onShow(di: DialogInterface) {
            val dialogg = di as BottomSheetDialog
            val bottomSheetInternal = dialogg.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val coordinatorLayout = bottomSheetInternal!!.getParent() as CoordinatorLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetInternal)
            bottomSheetInternal.setBackgroundResource(R.color.transparent)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.peekHeight = bottomSheetInternal.height
            coordinatorLayout.getParent().requestLayout()
        }
    }

    /**
     * At most one dialog is built per activity instance: the guard checks only networkIssueDialog,
     * and nothing here clears it. Only the two exact messages produce a dialog; any other message
     * shows nothing. Any exception while building a dialog is printed and swallowed.
     */
    private fun showNetworkErrorDialog(errorMessage: String?) {
        if (networkIssueDialog != null) {
            return
        }
        try {
            if (errorMessage == "Please check your internet connection.") {
                networkIssueDialog = Dialog(this)
                networkIssueDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                networkIssueDialog!!.setCancelable(true)
                networkIssueDialog!!.setCanceledOnTouchOutside(true)
                networkIssueDialog!!.setContentView(R.layout.dialog_network_issue)
                networkIssueDialog!!.getWindow()!!
                    .setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

                val retryButton: Button? =
                    networkIssueDialog!!.findViewById(R.id.btnRetry)
                // Retry closes this screen and opens a fresh one, whose onCreate resets the offset
                // and reloads from the subject level.
                retryButton?.setOnClickListener { view ->
                    networkIssueDialog?.dismiss()
                    finish()
                    val intent = Intent(this@BookmarkListActivity, BookmarkListActivity::class.java)
                    startActivity(intent)
                }
                networkIssueDialog!!.show()
            }
            if (errorMessage == "session_error") {
                sessionExpiredDialog = Dialog(this)
                sessionExpiredDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                sessionExpiredDialog!!.setCancelable(false)
                sessionExpiredDialog!!.setCanceledOnTouchOutside(false)
                sessionExpiredDialog!!.setContentView(R.layout.dialog_session_expired)
                sessionExpiredDialog!!.getWindow()!!
                    .setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

                val btnLogin: TextView? =
                    sessionExpiredDialog!!.findViewById<TextView>(R.id.tvLogin)
                // Logging in again wipes all stored preferences but keeps app_version, then opens
                // sign-in and closes this screen.
                btnLogin?.setOnClickListener { view ->
                    sessionExpiredDialog?.dismiss()
                    val app_version: String =
                        PrefsHelper.getInstance().getString(this, "app_version")
                    PrefsHelper.getInstance().clear()
                    PrefsHelper.getInstance().putString(this, "app_version", app_version)
                    val intent = Intent(getApplicationContext(), SignInActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                sessionExpiredDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
