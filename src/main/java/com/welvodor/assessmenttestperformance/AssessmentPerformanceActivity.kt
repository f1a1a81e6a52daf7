/*
 * Shows the score report for one assessment test and, for each subject, a list of weak topics that
 * open JourneyActivity when tapped. onCreate reads test_id and test_category from the intent,
 * shows either the biology or the maths score card, shows or locks the weak topic lists according
 * to the plan flag, loads the topic map and sends one performance-report request. The reply
 * arrives in onJsonReceived, which resets the per-subject count maps and arrays, feeds each
 * subject's semicolon-separated weak topic string to collectFenteTia, then calls submitFenteTia
 * and writes the score texts. submitFenteTia resolves each counted name through the topic map and
 * hands the four arrays as JSON strings to showWeakTopicLists, which builds one RecyclerView per
 * subject. All view lookups go through findCachedViewById, which keeps found views in a map keyed
 * by id.
 */
package com.welvodor.assessmenttestperformance

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.RestApi
import app.ids.ViewIds
import app.json.JsonCallback
import app.presenter7.ApiPresenter
import app.fentetia.WeakTopicAdapter
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.assessmenttestsolution.AssessmentSolutionActivity
import com.welvodor.customTextView.GradientTextView
import com.welvodor.journey.JourneyActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Implements JsonCallback and passes itself to its own ApiPresenter, so the report reply comes
 * back to onJsonReceived in this activity. All state is held in fields: the intent values, the
 * per-subject counts and arrays rebuilt on each successful reply, and the score strings.
 */
class AssessmentPerformanceActivity : AppCompatActivity(), JsonCallback {

    /**
     * Filled from the intent in onCreate. testId is sent with the report request, and both values
     * are forwarded to the solution screen.
     */
    private var testId: String = ""
    /**
     * Compared with "NEET" in onCreate and onJsonReceived to choose between biology and maths.
     */
    private var testCategory: String = ""
    /**
     * Written only by the paymentLauncher callback below.
     */
    private var paymentCancelled: Boolean = false
    /**
     * Created in onCreate. It is nullable, so fetchPerformanceReport calls it with ?. and sends
     * nothing while it is null.
     */
    private var apiClient: ApiPresenter? = null
    /**
     * Dismissed in onJsonReceived when a reply arrives, if one has been set.
     */
    private var progressDialog: Dialog? = null
    /**
     * Per-subject maps from a weak topic name, exactly as split from the server string and
     * untrimmed, to how often it appeared. collectFenteTia fills them and submitFenteTia reads
     * them.
     */
    private var physicsCounts: ArrayMap<String, Int>? = null
    private var chemistryCounts: ArrayMap<String, Int>? = null
    private var mathsCounts: ArrayMap<String, Int>? = null
    private var biologyCounts: ArrayMap<String, Int>? = null
    /**
     * Per-subject arrays of resolved topic objects. submitFenteTia appends to them and then passes
     * them to showWeakTopicLists as strings.
     */
    private var physicsWeakArray: JSONArray? = null
    private var chemistryWeakArray: JSONArray? = null
    private var mathsWeakArray: JSONArray? = null
    private var biologyWeakArray: JSONArray? = null
    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * constructed, before it reaches STARTED, as registerForActivityResult requires.
     */
    private val paymentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only a RESULT_OK result changes the flag. A payment_cancel extra of "1" sets it
                // to true, any other value sets it to false, and a missing extra leaves it
                // unchanged.
                val cancel = result.data?.getStringExtra("payment_cancel")
                if (cancel != null) paymentCancelled = (cancel == "1")
            }
        }
    /**
     * Scores keep the server's strings rather than numbers and default to "0", so a subject
     * missing from the reply is shown as "0/0".
     */
    private var totalMarks: String = "0"
    private var marksGained: String = "0"
    private var mathsTotalMarks: String = "0"
    private var mathsMarksGained: String = "0"
    private var physicsTotalMarks: String = "0"
    private var physicsMarksGained: String = "0"
    private var chemistryTotalMarks: String = "0"
    private var chemistryMarksGained: String = "0"
    private var biologyTotalMarks: String = "0"
    private var biologyMarksGained: String = "0"

    /**
     * Steps run in this order: build the API client, wire the back and solution buttons, switch
     * the subject cards by category, apply the plan lock state, then load the topic map and
     * request the report.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assessment_performance)
        Log.e("check_screen","AssessmentPerformanceActivity")
        // The presenter gets the stored api token and user id, and this activity as its callback.
        apiClient = ApiPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )

        findCachedViewById<ImageView?>(ViewIds.backButton)?.setOnClickListener { finish() }

        // The bundle is unwrapped outside the try, so only a missing test_id or test_category
        // reaches the catch below.
        val bundle = intent.extras!!
        try {
            // getString returns null for a missing key. The !! turns that into the
            // NullPointerException that the catch handles.
            testId = bundle.getString("test_id")!!
            testCategory = bundle.getString("test_category")!!


            // Opens the solution screen for the same test, passing the same two extras this screen
            // received.
            findCachedViewById<LinearLayout?>(ViewIds.solutionButton)?.setOnClickListener {
                val intent = Intent(this@AssessmentPerformanceActivity, AssessmentSolutionActivity::class.java)
                intent.putExtra("test_id", testId)
                intent.putExtra("test_category", testCategory)
                startActivity(intent)
            }

            // The comparison is exact and case-sensitive. Only "NEET" shows biology; any other
            // category, including "neet", shows maths.
            if(testCategory.equals("NEET")){
                findCachedViewById<CardView?>(ViewIds.biologyScoreCard)?.visibility = View.VISIBLE
                findCachedViewById<CardView?>(ViewIds.mathsScoreCard)?.visibility = View.GONE
                // INVISIBLE hides the spacer but keeps its space in the layout. The other
                // subject's spacer is GONE and takes up no space.
                findCachedViewById<ImageView?>(ViewIds.biologySpacer)?.visibility = View.INVISIBLE
                findCachedViewById<TextView?>(ViewIds.biologyLabel)?.visibility = View.VISIBLE
                findCachedViewById<TextView?>(ViewIds.biologyScore)?.visibility = View.VISIBLE
                findCachedViewById<ImageView?>(ViewIds.mathsSpacer)?.visibility = View.GONE


                findCachedViewById<TextView?>(ViewIds.mathsLabel)?.visibility = View.GONE
                findCachedViewById<TextView?>(ViewIds.mathsScore)?.visibility = View.GONE
            }else{
                findCachedViewById<CardView?>(ViewIds.biologyScoreCard)?.visibility = View.GONE
                findCachedViewById<CardView?>(ViewIds.mathsScoreCard)?.visibility = View.VISIBLE
                findCachedViewById<ImageView?>(ViewIds.biologySpacer)?.visibility = View.GONE
                findCachedViewById<TextView?>(ViewIds.biologyLabel)?.visibility = View.GONE
                findCachedViewById<TextView?>(ViewIds.biologyScore)?.visibility = View.GONE
                findCachedViewById<ImageView?>(ViewIds.mathsSpacer)?.visibility = View.INVISIBLE

                findCachedViewById<TextView?>(ViewIds.mathsLabel)?.visibility = View.VISIBLE
                findCachedViewById<TextView?>(ViewIds.mathsScore)?.visibility = View.VISIBLE
            }

        } catch (e: NullPointerException) {
            // Missing parameters are logged, shown in a toast, and the activity is asked to
            // finish.
            Log.e("Assessment", "Please check the intent params")
            Toast.makeText(this, "parameters missing", Toast.LENGTH_SHORT).show()
            finish()
        }
        // With an active plan the weak topic lists are shown, otherwise the lock overlays are
        if (isPlanActive()) {
            // Hides the lock background, overlay, unlock button and text for all four subjects,
            // then shows the four lists.
            findCachedViewById<ImageView?>(ViewIds.physicsLockBackground)?.setVisibility(GONE)
            findCachedViewById<ImageView?>(ViewIds.physicsLockOverlay)?.setVisibility(GONE)
            findCachedViewById<ImageView?>(ViewIds.physicsUnlockButton)?.setVisibility(GONE)
            findCachedViewById<TextView?>(ViewIds.physicsUnlockText)?.setVisibility(GONE)

            findCachedViewById<ImageView?>(ViewIds.chemistryLockBackground)?.visibility = GONE
            findCachedViewById<ImageView?>(ViewIds.chemistryLockOverlay)?.visibility = GONE
            findCachedViewById<ImageView?>(ViewIds.chemistryUnlockButton)?.visibility = GONE
            findCachedViewById<TextView?>(ViewIds.chemistryUnlockText)?.visibility = GONE

            findCachedViewById<ImageView?>(ViewIds.mathsLockBackground)?.visibility = GONE
            findCachedViewById<ImageView?>(ViewIds.mathsLockOverlay)?.visibility = GONE
            findCachedViewById<ImageView?>(ViewIds.mathsUnlockButton)?.visibility = GONE
            findCachedViewById<TextView?>(ViewIds.mathsUnlockText)?.visibility = GONE

            findCachedViewById<ImageView?>(ViewIds.biologyLockBackground)?.visibility = GONE
            findCachedViewById<ImageView?>(ViewIds.biologyLockOverlay)?.visibility = GONE
            findCachedViewById<ImageView?>(ViewIds.biologyUnlockButton)?.visibility = GONE
            findCachedViewById<TextView?>(ViewIds.biologyUnlockText)?.visibility = GONE

            findCachedViewById<RecyclerView?>(ViewIds.physicsWeakTopicList)?.visibility = View.VISIBLE
            findCachedViewById<RecyclerView?>(ViewIds.chemistryWeakTopicList)?.visibility = View.VISIBLE
            findCachedViewById<RecyclerView?>(ViewIds.mathsWeakTopicList)?.visibility = View.VISIBLE
            findCachedViewById<RecyclerView?>(ViewIds.biologyWeakTopicList)?.visibility = View.VISIBLE
        } else {
            // When there is no active plan, the four lists are removed and each subject's lock
            // widgets are shown with click handlers.
            findCachedViewById<RecyclerView?>(ViewIds.physicsWeakTopicList)?.visibility = View.GONE
            findCachedViewById<RecyclerView?>(ViewIds.chemistryWeakTopicList)?.visibility = View.GONE
            findCachedViewById<RecyclerView?>(ViewIds.mathsWeakTopicList)?.visibility = View.GONE
            findCachedViewById<RecyclerView?>(ViewIds.biologyWeakTopicList)?.visibility = View.GONE

            findCachedViewById<ImageView?>(ViewIds.physicsLockBackground)?.setVisibility(View.VISIBLE)
            findCachedViewById<ImageView?>(ViewIds.physicsLockOverlay)?.setVisibility(View.VISIBLE)
            findCachedViewById<ImageView?>(ViewIds.physicsUnlockButton)?.setVisibility(View.VISIBLE)
            findCachedViewById<TextView?>(ViewIds.physicsUnlockText)?.setVisibility(View.VISIBLE)
            // The physics unlock button's handler does nothing. Every relay below ends by clicking
            // this button, so a tap on any lock widget finishes here.
            findCachedViewById<ImageView?>(ViewIds.physicsUnlockButton)?.setOnClickListener { view -> ignoreClick(view) }
            // Physics overlay tap: relayClickForDetail calls performClick on the physics unlock
            // button, which runs ignoreClick.
            findCachedViewById<ImageView?>(ViewIds.physicsLockOverlay)?.setOnClickListener {
                relayClickForDetail(
                    this@AssessmentPerformanceActivity,
                    it
                )
            }

            findCachedViewById<ImageView?>(ViewIds.chemistryLockBackground)?.visibility = VISIBLE
            findCachedViewById<ImageView?>(ViewIds.chemistryLockOverlay)?.visibility = VISIBLE
            findCachedViewById<ImageView?>(ViewIds.chemistryUnlockButton)?.visibility = VISIBLE
            findCachedViewById<TextView?>(ViewIds.chemistryUnlockText)?.visibility = VISIBLE
            // Chemistry unlock tap: relayClickForSummary clicks the physics unlock button.
            findCachedViewById<ImageView?>(ViewIds.chemistryUnlockButton)?.setOnClickListener {
                relayClickForSummary(
                    this@AssessmentPerformanceActivity,
                    it
                )
            }
            // Chemistry overlay tap takes two hops: relayClickForHint clicks the chemistry unlock
            // button, whose handler relayClickForSummary then clicks the physics unlock button.
            findCachedViewById<ImageView?>(ViewIds.chemistryLockOverlay)?.setOnClickListener {
                relayClickForHint(
                    this@AssessmentPerformanceActivity,
                    it
                )
            }

            findCachedViewById<ImageView?>(ViewIds.mathsLockBackground)?.visibility = VISIBLE
            findCachedViewById<ImageView?>(ViewIds.mathsLockOverlay)?.visibility = VISIBLE
            findCachedViewById<ImageView?>(ViewIds.mathsUnlockButton)?.visibility = VISIBLE
            findCachedViewById<TextView?>(ViewIds.mathsUnlockText)?.visibility = VISIBLE
            // The maths unlock button and overlay, and the biology unlock button and overlay
            // below, each forward through their relay method straight to the physics unlock
            // button.
            findCachedViewById<ImageView?>(ViewIds.mathsUnlockButton)?.setOnClickListener {
                relayClickForNext(
                    this@AssessmentPerformanceActivity,
                    it
                )
            }
            findCachedViewById<ImageView?>(ViewIds.mathsLockOverlay)?.setOnClickListener {
                relayClickForPrevious(
                    this@AssessmentPerformanceActivity,
                    it
                )
            }

            findCachedViewById<ImageView?>(ViewIds.biologyLockBackground)?.visibility = VISIBLE
            findCachedViewById<ImageView?>(ViewIds.biologyLockOverlay)?.visibility = VISIBLE
            findCachedViewById<ImageView?>(ViewIds.biologyUnlockButton)?.visibility = VISIBLE
            findCachedViewById<TextView?>(ViewIds.biologyUnlockText)?.visibility = VISIBLE
            findCachedViewById<ImageView?>(ViewIds.biologyUnlockButton)?.setOnClickListener {
                relayClickForReview(
                    this@AssessmentPerformanceActivity,
                    it
                )
            }
            findCachedViewById<ImageView?>(ViewIds.biologyLockOverlay)?.setOnClickListener {
                relayClickForRetry(
                    this@AssessmentPerformanceActivity,
                    it
                )
            }
        }

        // The topic map must be loaded before the report is requested, because submitFenteTia
        // looks up every weak topic name in it.
        val classSubjectData =
            PrefsHelper.getInstance().getString(this, "class_subject_data")
        AppController.getInstance().loadTopicMap(classSubjectData)
        // Sends the request; its reply drives everything else on the screen through
        // onJsonReceived.
        fetchPerformanceReport()
    }

    /**
     * Turns each subject's counts into topic objects and shows them. Each trimmed name must be a
     * key of the topic map, and the topic must hold every field read here. Otherwise topic!! or
     * getString throws, and the lists are not shown. onJsonReceived resets the arrays first, so a
     * single call appends to empty arrays.
     */
    @Throws(JSONException::class)
    private fun submitFenteTia() {
        // Read once and shared by all four subjects. It must be non-null whenever any subject has
        // at least one counted name.
        val topicMap = AppController.getInstance().topicMap
        if (physicsCounts != null) {
            // onJsonReceived has already set the array, so this creates one only if submitFenteTia
            // is reached some other way.
            if (physicsWeakArray == null) physicsWeakArray = JSONArray()
            for (name in physicsCounts!!.keys) {
                val count = physicsCounts!![name]!!
                val weakTopic = JSONObject()
                // Names are trimmed only here, for the lookup and for full_form. The count keys
                // keep their spaces, so " Optics" and "Optics" become two entries that resolve to
                // the same topic.
                val topic = topicMap!![name.trim()]
                weakTopic.put("full_form", name.trim())
                weakTopic.put("subject_id", topic!!.getString("subject_id"))
                weakTopic.put("topic_id", topic.getString("id"))
                weakTopic.put("class_id", topic.getString("class_id"))
                weakTopic.put("class_name", topic.getString("class_name"))
                weakTopic.put("subject_name", topic.getString("subject_name"))
                weakTopic.put("topic_name", topic.getString("name"))
                // The count is divided by the number of distinct names, not by the total count,
                // then truncated. With counts {A:2, B:1, C:1} there are 3 names, so A gives
                // 2/3*100 = 66.6, stored as 66, and B and C give 33 each.
                weakTopic.put(
                    "percentage",
                    count.toDouble().div(physicsCounts!!.size).times(100).toInt()
                )
                physicsWeakArray!!.put(weakTopic)
            }
        }
        // Chemistry, maths and biology repeat the physics steps exactly, with their own maps and
        // arrays, and also log each built object.
        if (chemistryCounts != null) {
            if (chemistryWeakArray == null) chemistryWeakArray = JSONArray()
            for (name in chemistryCounts!!.keys) {
                val count = chemistryCounts!![name]!!
                val weakTopic = JSONObject()
                val topic = topicMap!![name.trim()]
                weakTopic.put("full_form", name.trim())
                weakTopic.put("subject_id", topic!!.getString("subject_id"))
                weakTopic.put("topic_id", topic.getString("id"))
                weakTopic.put("class_id", topic.getString("class_id"))
                weakTopic.put("class_name", topic.getString("class_name"))
                weakTopic.put("subject_name", topic.getString("subject_name"))
                weakTopic.put("topic_name", topic.getString("name"))
                weakTopic.put(
                    "percentage",
                    count.toDouble().div(chemistryCounts!!.size).times(100).toInt()
                )
                Log.e("performance", "count: $count weakTopic: $weakTopic")
                chemistryWeakArray!!.put(weakTopic)
            }
        }
        if (mathsCounts != null) {
            if (mathsWeakArray == null) mathsWeakArray = JSONArray()
            for (name in mathsCounts!!.keys) {
                val count = mathsCounts!![name]!!
                val weakTopic = JSONObject()
                val topic = topicMap!![name.trim()]
                weakTopic.put("full_form", name.trim())
                weakTopic.put("subject_id", topic!!.getString("subject_id"))
                weakTopic.put("topic_id", topic.getString("id"))
                weakTopic.put("class_id", topic.getString("class_id"))
                weakTopic.put("class_name", topic.getString("class_name"))
                weakTopic.put("subject_name", topic.getString("subject_name"))
                weakTopic.put("topic_name", topic.getString("name"))
                weakTopic.put(
                    "percentage",
                    count.toDouble().div(mathsCounts!!.size).times(100).toInt()
                )
                Log.e("performance", "count: $count weakTopic: $weakTopic")
                mathsWeakArray!!.put(weakTopic)
            }
        }
        if (biologyCounts != null) {
            if (biologyWeakArray == null) biologyWeakArray = JSONArray()
            for (name in biologyCounts!!.keys) {
                val count = biologyCounts!![name]!!
                val weakTopic = JSONObject()
                val topic = topicMap!![name.trim()]
                weakTopic.put("full_form", name.trim())
                weakTopic.put("subject_id", topic!!.getString("subject_id"))
                weakTopic.put("topic_id", topic.getString("id"))
                weakTopic.put("class_id", topic.getString("class_id"))
                weakTopic.put("class_name", topic.getString("class_name"))
                weakTopic.put("subject_name", topic.getString("subject_name"))
                weakTopic.put("topic_name", topic.getString("name"))
                weakTopic.put(
                    "percentage",
                    count.toDouble().div(biologyCounts!!.size).times(100).toInt()
                )
                Log.e("performance", "count: $count weakTopic: $weakTopic")
                biologyWeakArray!!.put(weakTopic)
            }
        }
        // All four arrays must be non-null here. If a subject's counts were null and its array was
        // never created, the !! would throw. onJsonReceived sets all four before calling.
        showWeakTopicLists(
            physicsWeakArray!!.toString(),
            chemistryWeakArray!!.toString(),
            mathsWeakArray!!.toString(),
            biologyWeakArray!!.toString()
        )
    }

    /**
     * Read only once, in onCreate, so a change to the stored flag shows only when the activity is
     * created again.
     */
    private fun isPlanActive(): Boolean {
        return PrefsHelper.getInstance().getBoolean(this, "is_plan_active")
    }


    /**
     * Sends the stored user id and the test id from the intent under the report action name.
     */
    private fun fetchPerformanceReport() {
        val params = ArrayMap<String, String>()
        params["user_id"] =
            PrefsHelper.getInstance().getString(this, "id")
        params["test_id"] = testId
        Log.e("assessment", "parmas: $params")
        // The result is not returned here. The presenter delivers it to onJsonReceived because
        // this activity was registered as its callback.
        apiClient?.request("assessment_test_performance_report", params)
    }

    /**
     * Fills the list for each subject whose array is non-empty: the rows are reversed, a middle
     * row is selected, tap handling is attached, and the list's background image is resized once
     * layout is done. Each row is the whole topic object, so the adapter and the tap handler read
     * its fields directly.
     */
    @Throws(JSONException::class)
    private fun showWeakTopicLists(
        physicsWeakArray: String,
        chemistryWeakArray: String,
        mathsWeakArray: String,
        biologyWeakArray: String
    ) {
        // Physics and chemistry parse the strings without an emptiness check, and JSONArray("")
        // would throw. Coming from submitFenteTia, the strings are always at least "[]".
        val data = JSONArray(physicsWeakArray)
        // An empty array skips the whole block, so that list gets no layout manager or adapter.
        if (data.length() > 0) {
            val temp: MutableList<JSONObject> = ArrayList<JSONObject>()
            for (i in 0..<data.length()) {
                val d = data.getJSONObject(i)
                var name = d.getString("full_form")
                // The capitalized name is used only in the log line. The object added to temp
                // keeps its original full_form.
                if (name.isNotEmpty()) {
                    name = if (name[0].isLowerCase())
                        name[0].titlecase(Locale.getDefault()) + name.substring(1)
                    else name
                }
                Log.e("stats", "name: $name")
                val percentage = d.getInt("percentage")
                temp.add(d)
            }
            // The rows are shown in the reverse of the array order, which follows the count map's
            // key iteration. With objects [A, B, C], the list shows C, B, A.
            temp.reverse()
            findCachedViewById<RecyclerView?>(ViewIds.physicsWeakTopicList)?.layoutManager =
                LinearLayoutManager(this)
            // The selection is the middle index for two or more rows and -1 otherwise. Five rows
            // select index 2, four rows also select 2, and one row gives -1.
            val adapter = WeakTopicAdapter(temp)
            adapter.selectedPosition = if (temp.isNotEmpty() && temp.size > 1) (temp.size / 2) else -1
            // Tapping a row stores the topic, subject and class in preferences and also passes the
            // ids as extras; a row without journey_type passes "0", a course not yet started.
            adapter.listener = object : ValueCallback<JSONObject> {
                override fun accept(obj: JSONObject) {
                    val intent = Intent(
                        this@AssessmentPerformanceActivity,
                        JourneyActivity::class.java
                    )
                    // The topic, subject and class ids and names are saved in preferences before
                    // JourneyActivity starts, so they are stored before the new screen begins.
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "topic_id",
                        obj.getString("topic_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "subject_id",
                        obj.getString("subject_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "class_id",
                        obj.getString("class_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "topicname",
                        obj.getString("topic_name")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "subjectname",
                        obj.getString("subject_name")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "classname",
                        obj.getString("class_name")
                    )
                    intent.putExtra("is_recommend", "1")
                    intent.putExtra("class_id", obj.getString("class_id"))
                    intent.putExtra("subject_id", obj.getString("subject_id"))
                    intent.putExtra("topic_id", obj.getString("topic_id"))
                    intent.putExtra("journey_type", obj.optString("journey_type", "0"))
                    startActivity(intent)
                }
            }
            findCachedViewById<RecyclerView?>(ViewIds.physicsWeakTopicList)?.adapter = adapter
            // Stretch the background image to the height of the laid-out list
            findCachedViewById<RecyclerView?>(ViewIds.physicsWeakTopicList)?.viewTreeObserver?.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself first, so the resize runs only after the
                        // first layout pass.
                        findCachedViewById<RecyclerView?>(ViewIds.physicsWeakTopicList)!!.viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                        // The cast requires the image to exist and to sit inside a
                        // ConstraintLayout. A null or different type of layout params throws here.
                        val globeLp =
                            findCachedViewById<ImageView?>(ViewIds.physicsListImage)?.layoutParams as ConstraintLayout.LayoutParams
                        // The image takes the list's measured height after layout, or 0 if the
                        // list is not found.
                        globeLp.height = findCachedViewById<RecyclerView?>(ViewIds.physicsWeakTopicList)?.height ?: 0
                        findCachedViewById<ImageView?>(ViewIds.physicsListImage)?.layoutParams = globeLp
                        findCachedViewById<ImageView?>(ViewIds.physicsListImage)?.requestLayout()
                    }
                })
        }
        // Chemistry follows the same steps as physics. Here the name is capitalized with
        // replaceFirstChar, also only for logging.
        val data1 = JSONArray(chemistryWeakArray)
        if (data1.length() > 0) {
            val temp: MutableList<JSONObject> = ArrayList<JSONObject>()
            for (i in 0..<data1.length()) {
                val d = data1.getJSONObject(i)
                val name = d.getString("full_form")
                Log.e("stats", "name: " + name.replaceFirstChar { it.uppercase() })
                val percentage = d.getInt("percentage")
                temp.add(d)
            }
            temp.reverse()
            data1.length()
            findCachedViewById<RecyclerView?>(ViewIds.chemistryWeakTopicList)?.layoutManager =
                LinearLayoutManager(this)
            val adapter = WeakTopicAdapter(temp)
            adapter.selectedPosition = if (temp.isNotEmpty() && temp.size > 1) (temp.size / 2) else -1
            adapter.listener = object : ValueCallback<JSONObject> {
                override fun accept(obj: JSONObject) {
                    val intent = Intent(
                        this@AssessmentPerformanceActivity,
                        JourneyActivity::class.java
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "topic_id",
                        obj.getString("topic_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "subject_id",
                        obj.getString("subject_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "class_id",
                        obj.getString("class_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "topicname",
                        obj.getString("topic_name")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "subjectname",
                        obj.getString("subject_name")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "classname",
                        obj.getString("class_name")
                    )
                    intent.putExtra("is_recommend", "1")
                    intent.putExtra("class_id", obj.getString("class_id"))
                    intent.putExtra("subject_id", obj.getString("subject_id"))
                    intent.putExtra("topic_id", obj.getString("topic_id"))
                    intent.putExtra("journey_type", obj.optString("journey_type", "0"))
                    startActivity(intent)
                }
            }
            findCachedViewById<RecyclerView?>(ViewIds.chemistryWeakTopicList)?.adapter = adapter
            findCachedViewById<RecyclerView?>(ViewIds.chemistryWeakTopicList)?.viewTreeObserver?.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        findCachedViewById<RecyclerView?>(ViewIds.chemistryWeakTopicList)!!.viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                        val globeLp =
                            findCachedViewById<ImageView?>(ViewIds.chemistryListImage)?.layoutParams as ConstraintLayout.LayoutParams
                        globeLp.height = findCachedViewById<RecyclerView?>(ViewIds.chemistryWeakTopicList)?.height ?: 0
                        findCachedViewById<ImageView?>(ViewIds.chemistryListImage)?.layoutParams = globeLp
                        findCachedViewById<ImageView?>(ViewIds.chemistryListImage)?.requestLayout()
                    }
                })
        }

        // An empty string becomes an empty array instead of being parsed, so this list is skipped
        // rather than throwing.
        val kotlinData: JSONArray = if (mathsWeakArray.isEmpty()) JSONArray() else JSONArray(mathsWeakArray)
        if (kotlinData.length() > 0) {
            val temp: MutableList<JSONObject> = ArrayList<JSONObject>()
            for (i in 0..<kotlinData.length()) {
                val d = kotlinData.getJSONObject(i)
                val name = d.getString("full_form")
                Log.e("stats", "name: " + name.replaceFirstChar { it.uppercase() })
                val percentage = d.getInt("percentage")
                temp.add(d)
            }
            temp.reverse()
            kotlinData.length()
            findCachedViewById<RecyclerView?>(ViewIds.mathsWeakTopicList)?.layoutManager =
                LinearLayoutManager(this)
            val adapter = WeakTopicAdapter(temp)
            adapter.selectedPosition = if (temp.isNotEmpty() && temp.size > 1) (temp.size / 2) else -1
            adapter.listener = object : ValueCallback<JSONObject> {
                override fun accept(obj: JSONObject) {
                    val intent = Intent(
                        this@AssessmentPerformanceActivity,
                        JourneyActivity::class.java
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "topic_id",
                        obj.getString("topic_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "subject_id",
                        obj.getString("subject_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "class_id",
                        obj.getString("class_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "topicname",
                        obj.getString("topic_name")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "subjectname",
                        obj.getString("subject_name")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "classname",
                        obj.getString("class_name")
                    )
                    intent.putExtra("is_recommend", "1")
                    intent.putExtra("class_id", obj.getString("class_id"))
                    intent.putExtra("subject_id", obj.getString("subject_id"))
                    intent.putExtra("topic_id", obj.getString("topic_id"))
                    intent.putExtra("journey_type", obj.optString("journey_type", "0"))
                    startActivity(intent)
                }
            }
            findCachedViewById<RecyclerView?>(ViewIds.mathsWeakTopicList)?.adapter = adapter
            findCachedViewById<RecyclerView?>(ViewIds.mathsWeakTopicList)?.viewTreeObserver?.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        findCachedViewById<RecyclerView?>(ViewIds.mathsWeakTopicList)!!.viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                        val globeLp =
                            findCachedViewById<ImageView?>(ViewIds.mathsListImage)?.layoutParams as ConstraintLayout.LayoutParams
                        globeLp.height = findCachedViewById<RecyclerView?>(ViewIds.mathsWeakTopicList)?.height ?: 0
                        findCachedViewById<ImageView?>(ViewIds.mathsListImage)?.layoutParams = globeLp
                        findCachedViewById<ImageView?>(ViewIds.mathsListImage)?.requestLayout()
                    }
                })
        }

        // Biology uses the same empty-string guard as maths.
        val javaData =
            if (biologyWeakArray.isEmpty()) JSONArray() else JSONArray(
                biologyWeakArray
            )
        if (javaData.length() > 0) {
            val temp: MutableList<JSONObject> = ArrayList<JSONObject>()
            for (i in 0..<javaData.length()) {
                val d = javaData.getJSONObject(i)
                val name = d.getString("full_form")
                Log.e("stats", "name: " + name.replaceFirstChar { it.uppercase() })
                val percentage = d.getInt("percentage")
                temp.add(d)
            }
            temp.reverse()
            findCachedViewById<RecyclerView?>(ViewIds.biologyWeakTopicList)?.layoutManager =
                LinearLayoutManager(this)
            val adapter = WeakTopicAdapter(temp)
            adapter.selectedPosition = if (temp.isNotEmpty() && temp.size > 1) (temp.size / 2) else -1
            adapter.listener = object : ValueCallback<JSONObject> {
                override fun accept(obj: JSONObject) {
                    // Only biology rows log this analytics event before starting the journey.
                    AppController.getInstance().logAnalyticsEvent("mel_learn_from_weak_chapter")
                    val intent = Intent(
                        this@AssessmentPerformanceActivity,
                        JourneyActivity::class.java
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "topic_id",
                        obj.getString("topic_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "subject_id",
                        obj.getString("subject_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "class_id",
                        obj.getString("class_id")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "topicname",
                        obj.getString("topic_name")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "subjectname",
                        obj.getString("subject_name")
                    )
                    PrefsHelper.getInstance().putString(
                        this@AssessmentPerformanceActivity,
                        "classname",
                        obj.getString("class_name")
                    )
                    intent.putExtra("is_recommend", "1")
                    intent.putExtra("class_id", obj.getString("class_id"))
                    intent.putExtra("subject_id", obj.getString("subject_id"))
                    intent.putExtra("topic_id", obj.getString("topic_id"))
                    intent.putExtra("journey_type", obj.optString("journey_type", "0"))
                    startActivity(intent)
                }
            }
            findCachedViewById<RecyclerView?>(ViewIds.biologyWeakTopicList)?.adapter = adapter
            findCachedViewById<RecyclerView?>(ViewIds.biologyWeakTopicList)?.viewTreeObserver?.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        findCachedViewById<RecyclerView?>(ViewIds.biologyWeakTopicList)!!.viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                        val globeLp =
                            findCachedViewById<ImageView?>(ViewIds.biologyListImage)?.layoutParams as ConstraintLayout.LayoutParams
                        globeLp.height = findCachedViewById<RecyclerView?>(ViewIds.biologyWeakTopicList)?.height ?: 0
                        findCachedViewById<ImageView?>(ViewIds.biologyListImage)?.layoutParams = globeLp
                        findCachedViewById<ImageView?>(ViewIds.biologyListImage)?.requestLayout()
                    }
                })
        }
    }

    /**
     * Handles the report reply. On success it rebuilds all weak topic data, shows the lists
     * through submitFenteTia, and writes the total and per-subject scores. On failure it shows a
     * toast and closes the screen.
     */
    override fun onJsonReceived(response: JSONObject) {
        if (progressDialog != null) progressDialog!!.dismiss()
        // A reply with an "error" key fails straight away. Otherwise "response" must be present
        // and true, because getBoolean throws if the key is missing.
        if (!response.has("error") && response.getBoolean("response")) {
            val testData = response.getJSONObject("assessment_test_data")
            val subjectWiseData =
                response.getJSONArray("subject_wise_assessment_test_data")
            // Every successful response starts from fresh arrays and maps, so results never
            // accumulate across responses. This also guarantees that submitFenteTia sees four
            // non-null arrays.
            physicsWeakArray = JSONArray()
            chemistryWeakArray = JSONArray()
            mathsWeakArray = JSONArray()
            biologyWeakArray = JSONArray()
            physicsCounts = ArrayMap<String, Int>()
            chemistryCounts = ArrayMap<String, Int>()
            mathsCounts = ArrayMap<String, Int>()
            biologyCounts = ArrayMap<String, Int>()
            var mathsSubject: JSONObject? = null
            var physicsSubject: JSONObject? = null
            var chemSubject: JSONObject? = null
            var bioSubject: JSONObject? = null
            // A subject listed twice replaces its subject object, so its scores come from the last
            // entry, while its weak topic counts add up across both entries.
            for (i in 0..<subjectWiseData.length()) {
                val subjectData = subjectWiseData.getJSONObject(i)
                Log.e("subjectData", "subject: $subjectData")
                val subjectName = subjectData.getString("subject_name")
                // Names are matched ignoring case. Any name that is not maths, biology or physics
                // is treated as chemistry.
                if (subjectName.equals("MATHS", ignoreCase = true)) {
                    mathsSubject = subjectData
                    if (subjectData.has("weak_topics_new")) {
                        val fenteTia = subjectData.getString("weak_topics_new")
                        // For example, "Optics;Waves;Optics" splits into three names, and
                        // collectFenteTia counts them as {Optics:2, Waves:1}. submitFenteTia then
                        // gives Optics 2/2*100 = 100 and Waves 1/2*100 = 50.
                        val weakTopicList: List<String> = fenteTia.split(";")
                        collectFenteTia(weakTopicList, "MATHS")
                    }
                } else if (subjectName.equals("BIOLOGY", ignoreCase = true)) {
                    bioSubject = subjectData
                    if (subjectData.has("weak_topics_new")) {
                        val fenteTia = subjectData.getString("weak_topics_new")
                        val weakTopicList: List<String> = fenteTia.split(";")
                        collectFenteTia(weakTopicList, "BIOLOGY")
                    }
                } else if (subjectName.equals("PHYSICS", ignoreCase = true)) {
                    physicsSubject = subjectData
                    if (subjectData.has("weak_topics_new")) {
                        val fenteTia = subjectData.getString("weak_topics_new")
                        val weakTopicList: List<String> = fenteTia.split(";")
                        collectFenteTia(weakTopicList, "PHYSICS")
                    }
                } else {
                    chemSubject = subjectData
                    if (subjectData.has("weak_topics_new")) {
                        val fenteTia = subjectData.getString("weak_topics_new")
                        val weakTopicList: List<String> = fenteTia.split(";")
                        collectFenteTia(weakTopicList, "CHEMISTRY")
                    }
                }
            }

            // This runs before the score texts are set, so if it throws, the score views keep
            // their previous text.
            submitFenteTia()

            totalMarks = testData.getString("total_marks")
            marksGained = testData.getString("marks_gained")

            // A subject absent from the reply keeps its previous strings, which start as "0".
            if (mathsSubject != null) {
                mathsMarksGained = mathsSubject.getString("marks_gained")
                mathsTotalMarks = mathsSubject.getString("total_marks")
            }
            if (physicsSubject != null) {
                physicsMarksGained = physicsSubject.getString("marks_gained")
                physicsTotalMarks = physicsSubject.getString("total_marks")
            }
            if (chemSubject != null) {
                chemistryMarksGained = chemSubject.getString("marks_gained")
                chemistryTotalMarks = chemSubject.getString("total_marks")
            }
            if (bioSubject != null) {
                biologyMarksGained = bioSubject.getString("marks_gained")
                biologyTotalMarks = bioSubject.getString("total_marks")
            }
            // The total is written as gained/total, for example "45/100", on the gradient text
            // view.
            findCachedViewById<GradientTextView?>(ViewIds.totalScore)?.text = "$marksGained/$totalMarks"

            // Physics and chemistry scores are always written. Which of biology or maths gets
            // written depends on the same exact "NEET" check as in onCreate.
            findCachedViewById<TextView?>(ViewIds.physicsScore)?.text =
                "$physicsMarksGained/$physicsTotalMarks"
            findCachedViewById<TextView?>(ViewIds.chemistryScore)?.text =
                "$chemistryMarksGained/$chemistryTotalMarks"

            if (testCategory == "NEET") {
                findCachedViewById<TextView?>(ViewIds.biologyScore)?.text =
                    "$biologyMarksGained/$biologyTotalMarks"
            } else {
                findCachedViewById<TextView?>(ViewIds.mathsScore)?.text =
                    "$mathsMarksGained/$mathsTotalMarks"
            }
        } else {
            // Any failed or error reply shows a toast and closes the screen.
            Toast.makeText(applicationContext, "Please try after some time", Toast.LENGTH_SHORT)
                .show()
            finish()
        }
    }


    /**
     * Attached to the physics unlock button. Every relay click ends in this empty body.
     */
    private fun ignoreClick(view: View?) {
    }

    /**
     * Ignores the view and clicks the physics unlock button on the given activity.
     * relayClickForSummary, relayClickForNext, relayClickForPrevious, relayClickForReview and
     * relayClickForRetry do the same.
     */
    private fun relayClickForDetail(activity: AssessmentPerformanceActivity, view: View?) {
        activity.findCachedViewById<ImageView?>(ViewIds.physicsUnlockButton)?.performClick()
    }

    private fun relayClickForSummary(activity: AssessmentPerformanceActivity, view: View?) {
        activity.findCachedViewById<ImageView?>(ViewIds.physicsUnlockButton)?.performClick()
    }

    /**
     * This is the only relay that targets the chemistry unlock button, whose handler then relays
     * on to the physics unlock button.
     */
    private fun relayClickForHint(activity: AssessmentPerformanceActivity, view: View?) {
        activity.findCachedViewById<ImageView?>(ViewIds.chemistryUnlockButton)?.performClick()
    }

    private fun relayClickForNext(activity: AssessmentPerformanceActivity, view: View?) {
        activity.findCachedViewById<ImageView?>(ViewIds.physicsUnlockButton)?.performClick()
    }

    private fun relayClickForPrevious(activity: AssessmentPerformanceActivity, view: View?) {
        activity.findCachedViewById<ImageView?>(ViewIds.physicsUnlockButton)?.performClick()
    }

    private fun relayClickForReview(activity: AssessmentPerformanceActivity, view: View?) {
        activity.findCachedViewById<ImageView?>(ViewIds.physicsUnlockButton)?.performClick()
    }

    private fun relayClickForRetry(activity: AssessmentPerformanceActivity, view: View?) {
        activity.findCachedViewById<ImageView?>(ViewIds.physicsUnlockButton)?.performClick()
    }

    // Counts how often each weak topic occurs for the given subject
    private fun collectFenteTia(weakTopicList: List<String>, subjectType: String) {
        // The subject must be one of the four uppercase literals that onJsonReceived passes; any
        // other value changes nothing.
        when (subjectType) {
            "PHYSICS" -> {
                // The map is created only if it is null. onJsonReceived has already reset it, so
                // counts from a second entry for the same subject are added to the first.
                if (physicsCounts == null) physicsCounts = ArrayMap<String, Int>()
                for (name in weakTopicList) {
                    // The first time a name appears it is stored as 1, and each repeat adds 1.
                    // Empty strings and names with spaces are counted as separate keys.
                    val count = physicsCounts!![name]
                    if (count == null) physicsCounts!![name] = 1
                    else physicsCounts!![name] = count + 1
                }
            }

            "CHEMISTRY" -> {
                if (chemistryCounts == null) chemistryCounts = ArrayMap<String, Int>()
                for (name in weakTopicList) {
                    val count = chemistryCounts!![name]
                    if (count == null) chemistryCounts!![name] = 1
                    else chemistryCounts!![name] = count + 1
                }
            }

            "MATHS" -> {
                if (mathsCounts == null) mathsCounts = ArrayMap<String, Int>()
                for (name in weakTopicList) {
                    val count = mathsCounts!![name]
                    if (count == null) mathsCounts!![name] = 1
                    else mathsCounts!![name] = count + 1
                }
            }

            "BIOLOGY" -> {
                if (biologyCounts == null) biologyCounts = ArrayMap<String, Int>()
                for (name in weakTopicList) {
                    val count = biologyCounts!![name]
                    if (count == null) biologyCounts!![name] = 1
                    else biologyCounts!![name] = count + 1
                }
            }
        }
    }

    /**
     * Maps view ids to views already found. It is filled only by findCachedViewById and is valid
     * only while the content view set in onCreate stays in place.
     */
    val viewCache: MutableMap<Int?, View?> = HashMap<Int?, View?>()
    /**
     * Looks up the id in the cache, falls back to findViewById, and stores any view it finds so
     * the next call skips the search.
     */
    fun <T : View?> findCachedViewById(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View?>(id)
            // A missing view is not cached, so each later call searches again and still returns
            // null.
            if (view != null) viewCache.put(id, view)
        }
        // The cast is unchecked. Asking for the wrong type does not fail here, but fails later
        // where the result is used as T.
        return view as T?
    }
}
