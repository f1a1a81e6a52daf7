/*
 * Shows the topics of one subject as a list in one of three modes (journey, live class or question
 * bank), each mode with its own adapter. Topic data is a JSON string cached in PrefsHelper under
 * "class_subject_data". When it is absent, the presenter is asked to load it, and showConceptMeta
 * stores it and runs setupViews again. Adapter callbacks write the chosen topic's ids and names
 * into PrefsHelper before starting another screen or a request, and the presenter answers through
 * the TopicListView callbacks. Search text of two or more characters starts an Rx observable that
 * is fed later by showConceptRows.
 */
package app.topicselection

import adapters.PracticeTopicAdapter
import adapters.TopicAdapter
import adapters.TopicAdapter2
import analytics.Analytics
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.RestApi
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.individualmodulelist.IndividualModuleListActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.liveclasseslist.LiveClassesListActivity
import com.welvodor.questionbank.QuestionBankActivity
import com.welvodor.utils.OpenWebView
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import app.view.TopicListView
import material.MaterialResponse
import org.json.JSONArray
import org.json.JSONObject
import app.presenter6.TopicPresenter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Implements TopicListView so the TopicPresenter created in onViewCreated, which receives this
 * fragment, can deliver its responses to the showConcept* methods.
 */
class TopicSelectionFragment : Fragment(), TopicListView {

    /**
     * Looked up again on every setupViews call, because the view can be recreated while the
     * fragment instance survives.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Built once and kept across view recreation; onViewCreated only creates it while it is null.
     */
    private var apiClient: TopicPresenter? = null
    /**
     * Only the adapter matching topicMode is rebuilt on each setupViews; the other two keep any
     * earlier instance or stay null, and their listeners are attached through ?. calls.
     */
    private var journeyAdapter: TopicAdapter2? = null
    private var liveClassAdapter: TopicAdapter? = null
    private var questionBankAdapter: PracticeTopicAdapter? = null
    /**
     * Used as the toolbar title, as the label given to the adapters, to pick subjectIdFilter in
     * createTopicList, and as the "subject" value of search requests.
     */
    private var subjectName:String=""
    /**
     * Comma-separated subject ids; createTopicList keeps a topic when its subject_id occurs inside
     * this string.
     */
    private var subjectIdFilter: String = ""
    /**
     * Compared against "topic_mode_journey" and "topic_mode_live_class"; any other value selects
     * the question bank adapter.
     */
    private var topicMode: String = "topic_mode_journey"
    /**
     * Topic id to chapter JSON, filled by createTopicList and never cleared. The click listeners
     * read subject and class fields from it with !!, so it must hold every id an adapter can
     * report, including ids of search results.
     */
    private var topicsById: ArrayMap<String, JSONObject>? = null
    /**
     * Raw "class_subject_data" JSON; createTopicList reads it from PrefsHelper only while this
     * field is empty, so later writes to prefs are not picked up once it holds a value.
     */
    private var classSubjectData: String = ""
    /**
     * Filled from the verify response; the journey click listener reads it to choose between a
     * fresh start and the erase dialog.
     */
    private var journeyType: String = ""
    private var dialog: Dialog? = null

    /**
     * Rebuilt on every createTopicList call; it is the default list that the adapters show and
     * that searches shorter than two characters restore.
     */
    private var filteredTopics: ArrayList<JSONObject>? = null
    private var allTopics: ArrayList<JSONObject>? = null

    private var searchActive = false
    /**
     * Subscription of the running search; it is disposed before a new search starts or when the
     * text becomes too short.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Emitter of the latest search observable; showConceptRows pushes the server results into it
     * and completes it.
     */
    private var searchEmitter: ObservableEmitter<ArrayList<JSONObject>>? = null
    private var journeyChecked = false
    /**
     * Kept so setupSearch can remove the previous watcher; setupSearch runs on every setupViews,
     * and without the removal each call would add another watcher that searches again on each
     * keystroke.
     */
    private var searchWatcher: TextWatcher? = null

    /**
     * Replaced with an empty map by the question bank expand listener and by showConceptDetail;
     * other classes read it through getExtraParams.
     */
    private var extraParams: ArrayMap<String, String>? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_topic_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter gets a RestApi built from the token and user id stored in prefs. Inside
        // apply, this is PrefsHelper, so the fragment is passed as this@TopicSelectionFragment.
        if(apiClient==null) {
            PrefsHelper.getInstance().apply {
                apiClient =
                    TopicPresenter(
                        RestApi.create(
                            getString(
                                requireActivity(),
                                "api_tokenn"
                            ), getString(requireActivity(), "id")
                        ), this@TopicSelectionFragment
                    )
            }
        }
        // Runs after the presenter exists, because setupViews may request data through apiClient.
        setupViews()
    }

    /**
     * When the host shows this fragment again with show/hide, the list and toolbar are rebuilt so
     * that a subject name or mode set while it was hidden takes effect.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Fragment shown
            setupViews()
        }
    }

    /**
     * Builds the list for the current subjectName and topicMode: it sets the toolbar, wires the
     * search box, parses the cached topics, creates the mode's adapter and attaches its listeners,
     * then installs the adapter. With no matching topics it requests the data and stops early;
     * showConceptMeta calls this method again once the data arrives.
     */
    private fun setupViews() {
        recyclerView = view?.findViewById(R.id.recycler_view)
       // The toolbar is updated only while the fragment is attached and visible; requireActivity()
       // is cast to HomeActivity, so the host must be that activity.
       if (isAdded&&!isDetached&&!isRemoving&&!isHidden)(requireActivity() as HomeActivity).updateToolbar(subjectName, "topic_selection")

        setupSearch()

        // Fills filteredTopics, allTopics and topicsById from classSubjectData; the adapters below
        // depend on the result.
        createTopicList()
        // An empty result, whether from missing data or from no topic matching the filter, issues
        // a request and returns before any adapter or listener is set up.
        if(filteredTopics.isNullOrEmpty()) {
            Log.e("topics", "topicList: $filteredTopics")
            fetchClassSubjectTopics()
            return
        }else{
            // Each adapter receives the same filteredTopics instance that searches shorter than
            // two characters restore later, together with subjectName as its label.
            if(topicMode=="topic_mode_journey"){
                journeyAdapter = TopicAdapter2(filteredTopics!!)
                journeyAdapter!!.journeyType = subjectName
            }else if(topicMode=="topic_mode_live_class"){
                liveClassAdapter = TopicAdapter(filteredTopics!!)
                liveClassAdapter!!.setSearchText(subjectName)
            }else{
                questionBankAdapter = PracticeTopicAdapter(filteredTopics!!)
                questionBankAdapter!!.setCategory(subjectName)
            }
        }


        // Opens the live class list for the class_type that the adapter puts in the map, which
        // must be a String.
        liveClassAdapter?.setOnClassClickListener(object : ValueCallback<Map<String, Any>> {
            override fun accept(mp: Map<String, Any>) {
                val i = Intent(requireActivity(), LiveClassesListActivity::class.java)
                i.putExtra("class_type", (mp["class_type"]) as String)
                requireActivity().startActivity(i)
            }

        })

        // The topic's own id and name come from the adapter map, while subject and class fields
        // come from topicsById. fetchLiveClassList reads topic_id back from prefs, so these writes
        // must come before that call.
        liveClassAdapter?.setOnTopicExpandListener(object : ValueCallback<Map<String, Any>> {
            override fun accept(mp: Map<String, Any>) {
                val topic = mp["topic"] as JSONObject
                val topic2 = topicsById!![topic.getString("id")]
                PrefsHelper.getInstance().apply {
                    putString(requireActivity(), "topic_id", topic.getString("id"))
                    putString(requireActivity(), "topicname", topic.getString("name"))
                    putString(
                        requireActivity(), "subject_id",
                        topic2!!.getString("subject_id")
                    )
                    putString(
                        requireActivity(), "subjectname",
                        topic2.getString("subject_name")
                    )
                    putString(requireActivity(), "class_id", topic2.getString("class_id"))
                    putString(requireActivity(), "classname", topic2.getString("class_name"))
                    fetchLiveClassList()
                }

            }
        })

        // A "limit_exceed" key replaces the normal action: the premium dialog appears only when
        // its value is "Question bank", and any other value does nothing.
        questionBankAdapter?.setItemClickListener(object : ValueCallback<Map<String, Any>> {
            override fun accept(mp: Map<String, Any>) {
                if (mp.containsKey("limit_exceed")) {
                    if (mp["limit_exceed"] as String == "Question bank") {
                        if (requireActivity() is HomeActivity)if (isAdded&&!isDetached&&!isRemoving&&!isHidden)(requireActivity() as HomeActivity).showPremiumDialog()
                    }
                } else {
                    val topic = mp["topic"] as JSONObject
                    val topic2 = topicsById!![topic.getString("id")]
                    PrefsHelper.getInstance().apply {
                        putString(requireActivity(), "topic_id", topic.getString("id"))
                        putString(requireActivity(), "topicname", topic.getString("name"))
                        putString(
                            requireActivity(), "subject_id",
                            topic2!!.getString("subject_id")
                        )
                        putString(
                            requireActivity(), "subjectname",
                            topic2.getString("subject_name")
                        )
                        putString(requireActivity(), "class_id", topic2.getString("class_id"))
                        putString(requireActivity(), "classname", topic2.getString("class_name"))
                    }
                    // HomeActivity loads the mock tests after the selected topic has been written
                    // to prefs.
                    if(isAdded&&!isDetached&&!isRemoving&&!isHidden)(requireActivity() as HomeActivity).fetchMockTestList()
                }

            }
        })

        // Stores the topic, then opens the question bank. "Start" adds start_over=1, "Start again"
        // shows the erase dialog in question bank form and returns before the intent is used, and
        // any other type opens it without the extra.
        questionBankAdapter?.setActionListener(object : ValueCallback<Map<String, Any>> {
            override fun accept(mp: Map<String, Any>) {
                AppController.getInstance().logAnalyticsEvent("mel_practice_question_bank")
                val topic = mp["topic"] as JSONObject
                val topic2 = topicsById!![topic.getString("id")]
                PrefsHelper.getInstance().apply {
                    putString(requireActivity(), "topic_id", topic.getString("id"))
                    putString(requireActivity(), "topicname", topic.getString("name"))
                    putString(
                        requireActivity(), "subject_id",
                        topic2!!.getString("subject_id")
                    )
                    putString(
                        requireActivity(), "subjectname",
                        topic2.getString("subject_name")
                    )
                    putString(requireActivity(), "class_id", topic2.getString("class_id"))
                    putString(requireActivity(), "classname", topic2.getString("class_name"))
                }

                val intent = Intent(requireActivity(), QuestionBankActivity::class.java)
                if (mp["type"] == "Start again") {
                    showEraseDataDialog(false)
                    return
                }
                if (mp["type"] == "Start") {
                    intent.putExtra("start_over", "1")
                }
                startActivity(intent)
            }
        })

        // Clears extraParams and issues two requests for the expanded topic; their answers reach
        // this fragment through the TopicListView callbacks.
        questionBankAdapter?.setExpandListener(object : ValueCallback<Map<String, Any>> {
            override fun accept(mp: Map<String, Any>) {
                setExtraParams(ArrayMap())
                val topic = mp["topic"] as JSONObject
                fetchPracticeDetails(topic.getString("id"))
                fetchNewTopicPractice(topic.getString("id"))
            }
        })

        // Journey Adapter Listeners
        journeyAdapter?.levelListener = object :
            ValueCallback<String> {
            // Opens a web view whose "link" extra depends on the level; for any other level the
            // intent carries no link.
            override fun accept(type: String) {
                val intent = Intent(activity!!, OpenWebView::class.java)
                when (type) {

                    "BEGINNER" -> intent.putExtra(
                        "link",
                        "https://youtu.be/7j2_isQJmV0"
                    )

                    "INTERMEDIATE" -> intent.putExtra(
                        "link",
                        "https://youtu.be/gKu0gWGDCVg"
                    )
                }
                startActivity(intent)
            }
        }



        // journeyType is cleared before verifyJourney so a value left from another topic is not
        // used while the answer is pending; showConceptBody sets it again only when the response
        // contains journey_type.
        journeyAdapter?.expandListener = object : ValueCallback<Map<String, Any?>> {
            override fun accept(mp: Map<String, Any?>) {
                val topic = mp["topic"] as JSONObject
                setJourneyType("")
                verifyJourney(topic.getString("class_id"), topic.getString("subject_id"), topic.getString("id"))
            }
        }

        // Stores the topic, then branches on the map keys in this order: is_explore opens the
        // module list, course without is_resume starts or restarts a journey, and is_resume
        // resumes one. A map with both course and is_resume takes the resume branch.
        journeyAdapter?.clickListener = object :
            ValueCallback<Map<String, Any?>> {
            override fun accept(mp: Map<String, Any?>) {
                val topic = mp["topic"] as JSONObject
                val topic2 = topicsById!![topic.getString("id")]
                PrefsHelper.getInstance().apply {
                    putString(requireActivity(), "topic_id", topic.getString("id"))
                    putString(requireActivity(), "topicname", topic.getString("name"))
                    putString(
                        requireActivity(), "subject_id",
                        topic2!!.getString("subject_id")
                    )
                    putString(
                        requireActivity(), "subjectname",
                        topic2.getString("subject_name")
                    )
                    putString(requireActivity(), "class_id", topic2.getString("class_id"))
                    putString(requireActivity(), "classname", topic2.getString("class_name"))
                    if (mp.containsKey("is_explore")) {
                        if(isAdded&&!isDetached&&!isRemoving&&!isHidden)(requireActivity() as HomeActivity).startActivity(Intent(requireActivity() , IndividualModuleListActivity::class.java))
                    } else if (mp.containsKey("course") && !mp.containsKey("is_resume")) {
                        val courseType = mp["course"] as String

                        // For "revision" the method returns after the topic prefs are already
                        // written, leaving journey_type untouched and opening nothing.
                        if (courseType != "revision") {
                            putString(
                                requireActivity(),
                                "journey_type",
                                courseType
                            )
                        } else return

                        // An empty journeyType means the verify answer reported no journey, so a
                        // new one opens directly. For example, with course "BEGINNER" and
                        // journeyType "" the analytics event is logged and openJourney(false,
                        // false) runs, while with a stored type the user must confirm erasing
                        // first.
                        if (getJourneyType().isEmpty()) {
                            if (courseType == "BEGINNER") AppController.getInstance()
                                .logAnalyticsEvent("mel_learn_chapter_selected_foundation")
                            openJourney(false, false)
                        } else showEraseDataDialog()
                    } else if (mp.containsKey("is_resume")) {
                        putString(
                            requireActivity(),
                            "journey_type",
                            getJourneyType()
                        )
                        openJourney(true, false)
                        AppController.getInstance()
                            .logAnalyticsEvent("mel_learn_resume_course_with_chapter")
                    }
                }
            }
        }

        // The adapter installed follows the same mode rule as its creation above.
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        if(topicMode=="topic_mode_journey"){
            recyclerView?.adapter = journeyAdapter
        } else if(topicMode=="topic_mode_live_class") {
            recyclerView?.adapter = liveClassAdapter
        }else recyclerView?.adapter = questionBankAdapter
        // Hides the progress indicator after a fixed 1000 ms; the fragment state is checked again
        // at that moment because it may have been hidden or removed meanwhile.
        Handler(Looper.getMainLooper()).postDelayed({
            if (isAdded&&!isDetached&&!isRemoving&&!isHidden)(requireActivity() as HomeActivity).setProgressVisible(false)
        }, 1000)
        // Returning false leaves the touch unconsumed, so scrolling and item clicks still work
        // after the keyboard call.
        recyclerView?.setOnTouchListener { _, _ ->
            AppController.getInstance().toggleKeyboard(requireActivity(), true)
            false
        }
        // Registered on whichever adapter is installed; any full data change marks the journey
        // adapter active, which is a no-op when no journey adapter exists.
        recyclerView?.adapter?.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                getJourneyAdapter()?.active = true
            }
        })
    }

    /**
     * Wires the search box: the keyboard's search action runs a search at once, and the watcher
     * runs one after every edit and keeps the clear icon and searchActive in step with the text.
     */
    private fun setupSearch() {
        val searchInput = view?.findViewById<EditText>(R.id.search_input)
        val clearIcon = view?.findViewById<ImageView>(R.id.clear_icon)

        // Setup search input listener
        searchInput?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppController.getInstance().toggleKeyboard(requireActivity(), true)
                // If the EditText cannot be found, the literal text "null" is passed on.
                onSearchTextChanged(searchInput?.text?.toString() ?: "null")
                true
            } else {
                false
            }
        }

        // Removes the watcher added by the previous setupViews call before adding a new one.
        searchWatcher?.let { searchInput?.removeTextChangedListener(it) }
        searchWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Also fires when clearSearchText or resetSearch sets "", so clearing the box goes
            // through onSearchTextChanged and restores the default list.
            override fun afterTextChanged(s: Editable?) {
                if (searchInput?.text.isNullOrBlank() == false) {
                    clearIcon?.visibility = View.VISIBLE
                    setSearchActive(true)
                } else {
                    setSearchActive(false)
                    clearIcon?.visibility = View.GONE
                }
                onSearchTextChanged(searchInput?.text?.toString() ?: "null")
            }
        }
        searchInput?.addTextChangedListener(searchWatcher)

        // Clear search text
        clearIcon?.setOnClickListener { clearSearchText() }
    }

    /**
     * Clears the box only; the watcher then hides the icon, resets searchActive and restores the
     * list.
     */
    private fun clearSearchText() {
        val searchInput = view?.findViewById<EditText>(R.id.search_input)
        searchInput?.setText("")
    }
    /**
     * JourneyActivity receives whether to resume and whether to remove existing data, as two
     * boolean extras.
     */
    private fun openJourney(isResume: Boolean, removeData: Boolean) {
        val intent = Intent(requireActivity(), JourneyActivity::class.java)
        intent.putExtra("is_resume", isResume)
        intent.putExtra("remove_data", removeData)
        requireActivity().startActivity(intent)
    }

    /**
     * Each empty argument falls back to the matching value stored in prefs: class_id, subject_id
     * or topic_id. The user id always comes from prefs, and the result returns through a
     * TopicListView callback.
     */
    private fun verifyJourney(classIdd: String, subjectIdd: String, topicIdd: String) {

        val params: MutableMap<String, String> = ArrayMap()
        var classId = classIdd
        var id = subjectIdd
        var topicId = topicIdd
        if (classId.isEmpty()) classId =
            PrefsHelper.getInstance().getString(requireActivity(), "class_id")
        params["class_id"] = classId
        PrefsHelper.getInstance().apply {
            params["user_id"] = getString(requireActivity(), "id")
            if (id.isEmpty()) id = getString(requireActivity(), "subject_id")
            params["subject_id"] = id
            if (topicId.isEmpty()) topicId = getString(requireActivity(), "topic_id")
            params["topic_id"] = topicId
        }
        Log.e("home", "verify journey: $params")
        apiClient?.loadRecord("verify_journey", params)
    }

    /**
     * With the default isJourney=true, erasing clears journeyType and opens a new journey with
     * remove_data=true; with false, the heading text is changed and erasing restarts the question
     * bank with start_over. Views missing from the layout are skipped, and the dialog fills the
     * screen width at the bottom.
     */
    fun showEraseDataDialog(isJourney:Boolean = true) {
        dialog = Dialog(requireActivity(), R.style.DialogStyle)
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setContentView(R.layout.erase_data_dialog)
        dialog!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        val eraseData = dialog!!.findViewById<TextView>(R.id.erase)
        val cancel = dialog!!.findViewById<TextView>(R.id.cancel)
        val heading = dialog!!.findViewById<TextView>(R.id.sub_title)
        if(!isJourney && heading!=null){
            heading.text = "Your current progress will be erased.\nDo you want to continue?"
        }
        if (eraseData != null) {
            eraseData.setOnClickListener {
                dialog?.dismiss()
                if(isJourney) {
                    journeyType = ""
                    openJourney(false, true)
                }else{
                    val intent = Intent(requireActivity(), QuestionBankActivity::class.java)
                    intent.putExtra("start_over","1")
                    startActivity(intent)
                }
            }
        }
        if (cancel != null) {
            cancel.setOnClickListener {
                dialog?.dismiss()
            }
        }
        dialog!!.show()
    }

    /**
     * Rebuilds filteredTopics and allTopics from the "topic" array of the cached JSON, adds each
     * topic to topicsById, and keeps only topics whose subject_id is in subjectIdFilter. With no
     * cached data it requests the data and returns, leaving the lists empty. A missing "topic"
     * array throws a JSONException, which the catch block rethrows unchanged.
     */
    private fun createTopicList() {
        try {
            Log.e("topic", "createTopicList")
            filteredTopics = arrayListOf()
            if (topicsById == null) {
                topicsById = ArrayMap()
            }
            allTopics = arrayListOf()
            if (classSubjectData.isEmpty()) {
                classSubjectData =
                    PrefsHelper.getInstance().getString(requireActivity(), "class_subject_data")
            }
            if (classSubjectData.isEmpty()) {
                fetchClassSubjectTopics()
                return
            }

            // Parse the JSON array

            val jsonObject = JSONObject(classSubjectData)
            val jsonArray = jsonObject.getJSONArray("topic")

            // Filter topics by subject_id and populate topicsById

        if (subjectName.contains("Physics",true)) {
            subjectIdFilter = "38,41"
        } else if (subjectName.contains("Chemistry",true)) {
            subjectIdFilter = "39,42"
        } else if (subjectName.contains("Maths",true)) {
            subjectIdFilter = "37,40"
        } else if (subjectName.contains("Biology",true)) {
            subjectIdFilter = "43,44"
        }

            for (i in 0 until jsonArray.length()) {
                val chapter = jsonArray.getJSONObject(i)
                // Add to topicsById map for quick lookup
                val id = chapter.getString("subject_id")
                val topicId = chapter.getString("id")
                // The first chapter stored for a topic id wins, and entries from earlier parses
                // stay in the map.
                if (!topicsById!!.containsKey(topicId)) {
                    topicsById!![topicId] = chapter
                }
                allTopics?.add(chapter)
                // Filter by subject ID
                if (subjectIdFilter.contains(id)) {
                    filteredTopics?.add(chapter)
                }
            }
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * The response arrives in showConceptMeta, which caches it and rebuilds the view.
     */
    fun fetchClassSubjectTopics() {
        val params: MutableMap<String, String> = ArrayMap()
        params["user_id"] = PrefsHelper.getInstance().getString(requireActivity(), "id")
        apiClient?.loadInfo("get_class_subject_topic", params)
    }

    fun getTopicsById(): ArrayMap<String, JSONObject>? {
        return topicsById
    }

    fun getTopicMode(): String {
       return topicMode
    }

    fun getRecyclerView(): RecyclerView? {
       return recyclerView
    }

    fun getApiClient(): TopicPresenter? {
       return apiClient
    }

    fun getJourneyAdapter(): TopicAdapter2? {
       return journeyAdapter
    }

    fun isSearchActive(): Boolean {
       return searchActive
    }

    /**
     * Cold source: nothing is sent until it is subscribed. Each subscription stores its emitter in
     * searchEmitter and sends a search_topic request with the user id, text and subject. The
     * observable emits only when showConceptRows feeds that emitter.
     */
    private fun createSearchObservable(searchText: String): Observable<ArrayList<JSONObject>> {
        return Observable.create(object : ObservableOnSubscribe<ArrayList<JSONObject>> {
            override fun subscribe(emitter: ObservableEmitter<ArrayList<JSONObject>>) {
                setSearchEmitter(emitter)
                val params: MutableMap<String, String> = ArrayMap()
                params["user_id"] = PrefsHelper.getInstance().getString(activity!!, "id")
                params["text"] = searchText
                params["subject"] = getSubjectName()
                getApiClient()?.loadJsonList("search_topic", params)
            }
        })
    }

    /**
     * Turns search results into adapter rows. topic_id is copied into id so the click listeners
     * can look the topic up in topicsById, and match is scaled by 100, for example "0.85" becomes
     * 85.0. The objects are changed in place, then sorted by match through AppController. A
     * non-numeric match throws NumberFormatException.
     */
    override fun showConceptRows(list: List<JSONObject>) {
        val list1 = ArrayList<JSONObject>()
        for (i in list.indices) {
            val obj = list[i]
            obj.put("id", list[i].getString("topic_id"))
            val match = list[i].getString("match")
            obj.put("match", match.toDouble() * 100)
            list1.add(obj)
        }
        val list2 = ArrayList(AppController.getInstance().sortJsonListByOrder(list1, "match"))
        // Hand the sorted results to the pending search
        searchEmitter?.onNext(list2)
        searchEmitter?.onComplete()
    }

    /**
     * Caches the whole live class response, then passes the sizes of the ongoing, upcoming and
     * previous arrays to the adapter. A missing key or a value that is not an array counts as 0.
     */
    override fun showConceptInfo(response: JSONObject) {
        if (response.has("error")) {
            Toast.makeText(requireActivity(), "Something went wrong, Try again", Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (isAdded&&!isDetached&&!isRemoving&&!isHidden) {
            PrefsHelper.getInstance().apply { putString(requireActivity(), "live_class_list_reponse", response.toString()) }
            val o1 = response["ongoing"]
            val o2 = response["upcoming"]
            val o3 = response["previous"]
            val ongoing = if (o1 is JSONArray) o1.length() else 0
            val upcoming = if (o2 is JSONArray) o2.length() else 0
            val previous = if (o3 is JSONArray) o3.length() else 0
            liveClassAdapter?.updateButtons(upcoming, ongoing, previous)
        }
    }

    /**
     * Marks come from the first current_test entry; when that array is empty, "-" is shown.
     */
    override fun showConceptDetail(response: JSONObject) {
        extraParams = ArrayMap()
        val total = response.getString("total")
        val attempted = response.getString("attempted")
        val highest = response.getJSONArray("current_test")
        var marks = "-"
        if (highest.length() > 0) {
            marks = highest.getJSONObject(0).getString("marks")
        }
        questionBankAdapter?.setMockTestStats(
                total,
                attempted,
                marks
            )
    }

    /**
     * Always stores journey_type "0" and the raw response first. A positive response without
     * journey_type marks zero seen modules and shows empty progress. When journey_type is present,
     * it is kept in journeyType and progress is computed from modules, assignments and the
     * graduation test.
     */
    override fun showConceptBody(response: JSONObject) {
        Log.e("topic", "onVerified: $response")
            PrefsHelper.getInstance().apply {
                putString(requireActivity(), "journey_type", "0")
                putString(requireActivity(), "verify_response", response.toString())
            }
            if (response.getBoolean("response") && !response.has("journey_type")&&!journeyChecked) {
                PrefsHelper.getInstance().apply { putString(requireActivity(), "seen_modules", "0") }
                journeyAdapter?.updateJourneyProgress("",0)
                return
            } else if (response.has("journey_type")) {
                val journeyTypee = response.getString("journey_type")
                journeyType = journeyTypee
            }
            if(response.has("journey_type")){
                val journeyTypee=response.getString("journey_type")
                val graduationTest = response.getString("graduation_test_status") == "COMPLETED"
                // The +1 counts the graduation test. For example, 8 modules and 1 assignment give
                // 10 items; 4 modules, 1 assignment and a COMPLETED test give 6 completed items,
                // so 6/10 becomes 60.
                val totalItem =
                    response.getInt("total_module") + response.getInt("total_assignments") + 1
                val completedItem =
                    response.getInt("completed_module") + response.getInt("completed_assignments") + (+if (graduationTest) 1 else 0)
                val progres = ((completedItem.toDouble() / totalItem) * 100)
                journeyAdapter?.updateJourneyProgress(journeyTypee,progres.toInt() )
            }
    }

    fun setJourneyType(journeyType:String){
        this.journeyType=journeyType
    }

    /**
     * Restores only the journey adapter, whatever the mode. Setting "" also fires the search
     * watcher, which restores the current mode's list in turn.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun resetSearch() {
        journeyAdapter?.topics = filteredTopics
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(requireActivity())
        journeyAdapter?.notifyDataSetChanged()
        view?.findViewById<EditText>(R.id.search_input)?.setText("")
        view?.findViewById<EditText>(R.id.search_input)?.clearFocus()
        searchActive = false
    }

    /**
     * Removes the "expand" key from each default topic; the adapters hold these same JSON objects,
     * so the change shows on their next bind. filteredTopics must already be built, because it is
     * read with !!.
     */
    fun clearExpandedFlags() {
        for (topic in filteredTopics!!){
            topic.remove("expand")
        }
    }

    override fun showConceptTags(topicIdList: List<String>) {
    }

    override fun showConceptTitled(mockTestList: List<MaterialResponse.Data>, topicId: String) {
    }

    /**
     * An "error" key shows the server's message and stores nothing; otherwise the session id,
     * position and total are written to prefs and shown on the question bank adapter.
     */
    override fun showConceptSummary(response: JSONObject) {
        if (response.has("error")) {
            Toast.makeText(requireActivity(), response.getString("error"), Toast.LENGTH_SHORT).show()
            return
        }
        Log.e("TopicSelection", "onNewTopicPracticeQuestionsLoaded: $response")
        PrefsHelper.getInstance().apply {
            putString(
                requireActivity(),
                "session_id",
                response.getString("id")
            )
            putString(
                requireActivity(),
                "current_position",
                response.getInt("attempted_questions").toString()
            )
            putString(
                requireActivity(),
                "total_questions",
                response.getString("total_questions")
            )
            questionBankAdapter?.setQuestionBankProgress(
                response.getString("total_questions"),
                response.getInt("attempted_questions").toString()
            )
        }
    }

    /**
     * The topic id is read from prefs, so the caller must write topic_id first, as the live class
     * expand listener does.
     */
    fun fetchLiveClassList() {
        val params: MutableMap<String, String> = ArrayMap()
        PrefsHelper.getInstance().apply {
            params["topic_id"] = getString(requireActivity(), "topic_id")
            params["user_id"] = getString(requireActivity(), "id")
        }
        apiClient?.loadTopic("get_live_class_list", params)
    }

    fun fetchNewTopicPractice(topicId: String) {
        val params: MutableMap<String, String> = ArrayMap()
        PrefsHelper.getInstance().apply {
            params["user_id"] = getString(requireActivity(), "id")
            params["topic_id"] = topicId
        }
        apiClient?.loadTestData("get_new_topic_practice_questions", params)
    }

    /**
     * Ignored once the fragment is not attached and visible. On error the host is sent back. On
     * success the response becomes the cached class_subject_data and setupViews runs again so
     * createTopicList can parse it.
     */
    override fun showConceptMeta(response: JSONObject) {
        if (activity == null || !isAdded || isDetached||isRemoving||isHidden) return
        if (response.has("error")) {
            Toast.makeText(requireActivity(), "Check your internet connection", Toast.LENGTH_SHORT).show()
            (requireActivity() as HomeActivity).onBackPressed()
            return
        }
            PrefsHelper.getInstance().apply {
                putString(
                    requireActivity(),
                    "class_subject_data",
                    response.toString()
                )
            }
        setupViews()
    }

    fun fetchPracticeDetails(topicId: String) {
        val params: MutableMap<String, String> = ArrayMap()
        PrefsHelper.getInstance().apply {
            params["user_id"] = getString(requireActivity(), "id")
            params["topic_id"] = topicId
        }
        Log.e("check_topic_id", "getPracticeDetails topicId $topicId")
        apiClient?.loadItem("get_practice_details", params)
    }

    /**
     * Runs on every edit and on the search key. Text shorter than two characters cancels any
     * running search and puts the default list back on the current mode's adapter. Longer text
     * shows the progress indicator and starts a new search, disposing the previous one.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun onSearchTextChanged(text: String) {
        Analytics.logEvent("search_topic")
        if(text.length <2) {
            searchDisposable?.dispose()
            // If search text is not long enough, just revert to default list
            if (topicMode == "topic_mode_journey") {
                journeyAdapter?.topics = filteredTopics
                view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(requireActivity())
                journeyAdapter?.notifyDataSetChanged()
            } else if (topicMode == "topic_mode_live_class") {
                liveClassAdapter?.setTopics(filteredTopics)
                view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(requireActivity())
                liveClassAdapter?.notifyDataSetChanged()
            } else {
                questionBankAdapter?.setTopics(filteredTopics)
                view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(requireActivity())
                questionBankAdapter?.notifyDataSetChanged()
            }
            return // Exit the method early to avoid further processing
        }

        if (isAdded&&!isDetached&&!isRemoving&&!isHidden)(requireActivity() as HomeActivity).setProgressVisible2(true)

        searchDisposable?.dispose()

        // Since the source emits one list and completes at once, debounce passes that list on when
        // the source completes, and the 300 ms delay is the only added wait. Searches are
        // debounced across keystrokes by disposing the previous subscription. subscribeOn runs the
        // request call on an io thread.
        val unit = TimeUnit.MILLISECONDS
        createSearchObservable(text)
            .debounce(1000, unit)
            .distinctUntilChanged()
            .delay(300, unit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<JSONObject>> {
                // Stored so the next keystroke or a short text can cancel this search.
                override fun onSubscribe(disposable: Disposable) {
                    setSearchDisposable(disposable)
                }

                // Back on the main thread: hides the progress indicator and gives the results to
                // the adapter of the mode current at that moment.
                override fun onNext(t: ArrayList<JSONObject>) {
                    if (isAdded&&!isDetached&&!isRemoving&&!isHidden)(requireActivity() as HomeActivity).setProgressVisible2(false)
                    if (getTopicMode() == "topic_mode_journey") {
                        getJourneyAdapter()?.topics = t
                        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(requireActivity())
                        getJourneyAdapter()?.notifyDataSetChanged()
                    }else if (getTopicMode() == "topic_mode_live_class") {
                        getLiveClassAdapter()?.setTopics(t)
                        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(requireActivity())
                        getLiveClassAdapter()?.notifyDataSetChanged()
                    } else {
                        getQuestionBankAdapter()?.setTopics(t)
                        view?.findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(requireActivity())
                        getQuestionBankAdapter()?.notifyDataSetChanged()
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    fun getExtraParams(): ArrayMap<String, String>? {
        return extraParams
    }

    fun setExtraParams(map: ArrayMap<String, String>?) {
       extraParams=map
    }

    fun setSearchDisposable(d: Disposable?) {
        searchDisposable=d
    }

    /**
     * Set by the search watcher from whether the box holds non-blank text; resetSearch also clears
     * it.
     */
    fun setSearchActive(u0: Boolean) {
        searchActive = u0
    }

    fun setSearchEmitter(h: ObservableEmitter<ArrayList<JSONObject>>?){
        searchEmitter=h
    }

    fun getJourneyType():String{
        return journeyType
    }

    fun getTopicList():ArrayList<JSONObject>?{
        return filteredTopics
    }

    /**
     * Read by the next setupViews and createTopicList, which set the toolbar, labels and subject
     * filter from it.
     */
    fun setSubjectName(sIdd:String){
        subjectName=sIdd
    }

    /**
     * createTopicList overwrites this value when subjectName matches one of its four subjects.
     */
    fun setSubjectIdFilter(sIdd:String){
        subjectIdFilter =sIdd
    }

    /**
     * Takes effect on the next setupViews, which creates and installs the adapter for this mode.
     */
    fun setTopicMode(sIdd:String){
        topicMode=sIdd
    }

    fun getSubjectName():String {
        return subjectName
    }

    fun getLiveClassAdapter(): TopicAdapter? {
        return liveClassAdapter
    }

    fun getQuestionBankAdapter():PracticeTopicAdapter?{
        return questionBankAdapter
    }

    companion object Static {
        /**
         * Takes no arguments; subject name, mode and filter are set through the setters after
         * construction.
         */
        fun newInstance(): TopicSelectionFragment {
            return TopicSelectionFragment()
        }
    }
}
