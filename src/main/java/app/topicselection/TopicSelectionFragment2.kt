/*
 * Shows the topics of one subject as a list the user can filter by class XI/XII or by name, with
 * recommended topics moved to the top and a resume card for the last opened topic. onViewCreated
 * builds the presenter once, then setupRecycler makes a new adapter, wires search, loads topics
 * from the cached subject JSON (or requests it), and asks for recommendations, which
 * showConceptTags uses to reorder topicList. topicList is the shared base that the search, the
 * class toggles and the resets all draw from. Tapping a topic or the resume card requests its
 * material list, and showConceptTitled then opens ExploreChapterActivity with an isMaterial flag.
 */
package app.topicselection

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.explorechapter.ExploreChapterActivity
import com.welvodor.home.HomeActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback

import adapters.NewTopicAdapter
import app.api2.RestApi
import app.ids.ViewIds
import app.presenter6.TopicPresenter
import app.view.TopicListView
import material.MaterialResponse
import io.reactivex.rxjava3.core.ObservableEmitter

import org.json.JSONArray
import org.json.JSONObject

class TopicSelectionFragment2 : Fragment(), TopicListView {

    companion object {
        fun newInstance(): TopicSelectionFragment2 {
            val fragment = TopicSelectionFragment2()
            fragment.findCachedViewById(ViewIds.rlResumeTopic)?.setVisibility(View.GONE)
            fragment.findCachedViewById(ViewIds.tvResumeTitle)?.setVisibility(View.GONE)
            return fragment
        }
    }

    /**
     * Created only once, in onViewCreated, so it survives the view being destroyed and rebuilt.
     */
    private var presenter: TopicPresenter? = null
    private var adapter: NewTopicAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Maps a topic id to its JSON for every topic in the data, whatever its subject.
     * openTopicChapter reads subject and class fields from it. It is never cleared, so entries
     * from an earlier load stay.
     */
    private var topicMap: ArrayMap<String, JSONObject>? = null
    private var allTopics: ArrayList<JSONObject>? = null
    private var searchWatcher: TextWatcher? = null
    /**
     * True while the search field holds non-blank text; resetTopicList sets it back to false.
     */
    var searching: Boolean = false
    /**
     * Set on a topic tap before the material request; showConceptTitled reads it only when
     * resumeSelected is false.
     */
    lateinit var topicData: JSONObject
    /**
     * Decides in showConceptTitled whether to open the saved resume topic or the tapped topicData.
     */
    var resumeSelected: Boolean = false
    /**
     * At most one of the two class flags is true; both false means the full topicList is shown.
     */
    private var class11Selected = false
    private var class12Selected = false
    /**
     * Topics of the current subject, in display order once recommendations have been moved to the
     * front.
     */
    private var topicList: ArrayList<JSONObject>? = null
    /**
     * showConceptRows pushes the sorted matches here and completes it; while it is null the
     * results go nowhere.
     */
    private var resultCallback: ObservableEmitter<ArrayList<JSONObject>>? = null
    /**
     * Both class lists are cleared and refilled from topicList on each toggle.
     */
    private val class11Topics = ArrayList<JSONObject>()
    private val class12Topics = ArrayList<JSONObject>()
    /**
     * An empty value makes loadSubjectData read "class_subject_data" from prefs; once filled from
     * prefs, later loads reuse it without reading prefs again.
     */
    private var subjectDataJson: String = ""
    var subjectName: String = ""
    /**
     * Comma-separated subject ids. A topic is kept when its subject_id occurs in this text by
     * String.contains, so with "38,41" a subject_id of "41" is kept.
     */
    var subjectIds: String = ""

    // Views looked up by id, kept until the fragment's view is destroyed
    @JvmField
    val findViewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * This screen does not use these view callbacks, so they do nothing.
     */
    override fun showConceptInfo(response: JSONObject) {}

    override fun showConceptBody(response: JSONObject) {}

    override fun showConceptSummary(response: JSONObject) {}

    override fun showConceptDetail(response: JSONObject) {}

    /**
     * Closes the progress dialog opened by requestMaterialList. isMaterial is true only when the
     * list is non-empty. A resume tap opens the topic already saved in prefs; a list tap first
     * saves topicData through openTopicChapter. That makes four cases, such as an empty list on a
     * list tap leading to openTopicChapter(topicData, false).
     */
    override fun showConceptTitled(mockTestList: List<MaterialResponse.Data>, topicId: String) {
        Log.e("check_resume_layout", "123 ->  $mockTestList")
        AppUtils.dismissDialog()
        if (mockTestList.isEmpty()) {
            if (resumeSelected) {
                openExploreChapter(false)
                return
            }
            openTopicChapter(topicData, false)
            return
        }
        if (resumeSelected) {
            openExploreChapter(true)
            return
        }
        openTopicChapter(topicData, true)
    }

    /**
     * Edits each row in place: id is copied from topic_id and match becomes a percentage, so
     * "0.85" turns into 85.0. getString throws JSONException when either key is missing.
     */
    override fun showConceptRows(list: List<JSONObject>) {
        Log.e("check_topic_search", "onTopicSearchResult")
        val matchedList = ArrayList<JSONObject>()
        for (i in 0 until list.size) {
            val json = list[i]
            json.put("id", list[i].getString("topic_id"))
            json.put("match", list[i].getString("match").toDouble() * 100)
            matchedList.add(json)
        }
        val sortedList = ArrayList(AppController.getInstance().sortJsonListByOrder(matchedList, "match"))
        resultCallback?.onNext(sortedList)
        resultCallback?.onComplete()
    }

    /**
     * Reads the API token and user id from prefs for the RestApi client. setupRecycler starts all
     * data loading.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("check_screen", "TopicSelectionWithResumeFragment")
        if (presenter == null) {
            val prefs = PrefsHelper.getInstance()
            val apiToken = prefs.getString(requireActivity(), "api_tokenn")
            val userId = prefs.getString(requireActivity(), "id")
            presenter = TopicPresenter(RestApi.create(apiToken, userId), this)
        }
        setupRecycler()
        setupClassToggles()
    }

    /**
     * Clears both class check marks and borders and shows the full topicList. It does not change
     * the class flags, so callers reset those themselves.
     */
    private fun resetSelectionUi() {
        findCachedViewById(ViewIds.ivClass11Check)?.setVisibility(View.GONE)
        findCachedViewById(ViewIds.ivClass12Check)?.setVisibility(View.GONE)
        findCachedViewById(ViewIds.llClass12)
            ?.setBackground(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_gray_dark_border_unselected
            ))
        findCachedViewById(ViewIds.llClass11)
            ?.setBackground(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_gray_dark_border_unselected
            ))
        adapter?.submitList(topicList)
    }

    /**
     * Rebuilds topicList and allTopics on every call. When no subject JSON exists in the field or
     * in prefs, it requests it and returns with topicList empty; showConceptMeta later saves the
     * response and calls setupRecycler, which comes back here. Subject names outside the four
     * listed leave subjectIds unchanged.
     */
    private fun loadSubjectData() {
        topicList = ArrayList<JSONObject>()
        if (topicMap == null) {
            topicMap = ArrayMap<String, JSONObject>()
        }
        allTopics = ArrayList<JSONObject>()
        if (subjectDataJson.length == 0) {
            subjectDataJson = PrefsHelper.getInstance().getString(requireActivity(), "class_subject_data")
        }
        if (subjectDataJson.length == 0) {
            requestSubjectTopics()
            return
        }
        // Throws JSONException if the stored text is not a JSON object with a "topic" array.
        val jsonArray: JSONArray = JSONObject(subjectDataJson).getJSONArray("topic")
        if (subjectName.equals("Physics", ignoreCase = true)) {
            subjectIds = "38,41"
        } else if (subjectName.equals("Chemistry", ignoreCase = true)) {
            subjectIds = "39,42"
        } else if (subjectName.equals("Maths", ignoreCase = true)) {
            subjectIds = "37,40"
        } else if (subjectName.equals("Biology", ignoreCase = true)) {
            subjectIds = "43,44"
        }
        var i = 0
        val length = jsonArray.length()
        while (i < length) {
            val jsonObject = jsonArray.getJSONObject(i)
            val subjectId = jsonObject.getString("subject_id")
            val topicId = jsonObject.getString("id")
            // The first object seen for an id is kept; later duplicates are not stored.
            if (!topicMap!!.containsKey(topicId)) {
                topicMap!!.put(topicId, jsonObject)
            }
            allTopics?.add(jsonObject)
            if (subjectIds.contains(subjectId)) {
                topicList?.add(jsonObject)
            }
            i++
        }
    }

    /**
     * Clears any class selection before showing the new order. Both branches submit topicList and
     * refresh the resume card 500 ms later on the main looper; updateResumeTopic checks that the
     * fragment is still attached.
     */
    override fun showConceptTags(topicIdList: List<String>) {
        class11Selected = false
        class12Selected = false
        resetSelectionUi()
        Log.e("check_resume_layout", "onAssessmentRecommendationLoaded: $topicIdList")
        if (!topicIdList.isEmpty()) {
            buildRecommendationList(topicIdList)
            return
        }
        Log.e("check_resume_layout", "onAssessmentRecommendationLoaded: else")
        Log.e(
            "topic_response",
            "else " + com.google.gson.Gson().toJson(topicList)
        )
        adapter?.submitList(topicList)
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            updateResumeTopic()
        }, 500)
    }

    /**
     * Marks each recommended topic with is_recommended "1" and moves it to the front: class_id "1"
     * ones first, then the rest of the recommended, then the others in their old order. Example:
     * topicList [A(1), B(2), C(1)] with ids [B, C] gives list1 [C] and list2 [B]; removing leaves
     * [A], and the two inserts at index 0 give [B, A] then [C, B, A].
     */
    private fun buildRecommendationList(list: List<String>) {
        Log.e("check_resume_layout", "buildRecommendationList")
        val list1 = ArrayList<JSONObject>()
        val list2 = ArrayList<JSONObject>()
        var i = 0
        val size = topicList!!.size
        while (i < size) {
            if (list.contains(topicList!![i].getString("id"))) {
                topicList!![i].put("is_recommended", "1")
                if (topicList!![i].getString("class_id") == "1") {
                    list1.add(topicList!![i])
                } else {
                    list2.add(topicList!![i])
                }
            }
            i++
        }
        // The same object references taken from topicList are removed and then put back at the
        // front, so no topic appears twice.
        topicList?.removeAll(list1.toSet())
        topicList?.removeAll(list2.toSet())
        topicList?.addAll(0, list2 as Collection<JSONObject>)
        topicList?.addAll(0, list1 as Collection<JSONObject>)
        adapter?.submitList(topicList)
        Log.e("check_resume_layout", topicList?.size.toString())
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable { updateResumeTopic() }, 500
        )
        Log.e("topic_response", "buildRecommendationList " + topicList)
        val size2 = topicList!!.size
        var j = 0
        while (j < size2) {
            Log.e("topic_response", "topicList " + topicList!![j])
            j++
        }
    }

    /**
     * Tapping the selected class clears it and shows all topics; tapping the other class selects
     * it alone.
     */
    private fun setupClassToggles() {
        findCachedViewById(ViewIds.llClass11)?.setOnClickListener {
            if (class11Selected) {
                class11Selected = false
                resetSelectionUi()
            } else {
                class11Selected = true
                class12Selected = false
                showSelectedClassTopics()
            }
        }
        findCachedViewById(ViewIds.llClass12)?.setOnClickListener {
            if (class12Selected) {
                class12Selected = false
                resetSelectionUi()
            } else {
                class11Selected = false
                class12Selected = true
                showSelectedClassTopics()
            }
        }
    }

    /**
     * Splits topicList by class_name: "XI" goes to class 11 and every other value to class 12.
     * Because it follows topicList order, recommended topics stay first within each class.
     */
    private fun showSelectedClassTopics() {
        class11Topics.clear()
        class12Topics.clear()
        topicList?.let { list ->
            if (!list.isEmpty()) {
                for (i in 0 until list.size) {
                    if (list[i].getString("class_name") == "XI") {
                        class11Topics.add(list[i])
                    } else {
                        class12Topics.add(list[i])
                    }
                }
            }
        }
        if (class11Selected) {
            findCachedViewById(ViewIds.ivClass11Check)?.setVisibility(View.VISIBLE)
            findCachedViewById(ViewIds.ivClass12Check)?.setVisibility(View.GONE)
            findCachedViewById(ViewIds.llClass12)!!
                .setBackground(ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_gray_dark_border_unselected
                ))
            findCachedViewById(ViewIds.llClass11)!!
                .setBackground(ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_gray_dark_border
                ))
            Log.e("check_list_object", "class11TopicList " + class11Topics.size)
            adapter?.submitList(class11Topics)
            return
        }
        findCachedViewById(ViewIds.ivClass11Check)?.setVisibility(View.GONE)
        findCachedViewById(ViewIds.ivClass12Check)?.setVisibility(View.VISIBLE)
        findCachedViewById(ViewIds.llClass12)!!
            .setBackground(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_gray_dark_border
            ))
        findCachedViewById(ViewIds.llClass11)!!
            .setBackground(ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_gray_dark_border_unselected
            ))
        Log.e("check_list_object", "class12TopicList " + class12Topics.size)
        adapter?.submitList(class12Topics)
    }

    /**
     * showConceptMeta stores a response of this kind under "class_subject_data" and reruns
     * setupRecycler.
     */
    private fun requestSubjectTopics() {
        val params = ArrayMap<String, String>()
        val prefs = PrefsHelper.getInstance()
        params["user_id"] = prefs.getString(requireActivity(), "id")
        presenter?.loadInfo("get_class_subject_topic", params)
    }

    /**
     * Shows a progress dialog that showConceptTitled dismisses. Both the list tap and the resume
     * card come through here.
     */
    private fun requestMaterialList(topicId: String) {
        AppUtils.run { requireActivity().showProgressDialog() }
        Log.e("check_test_fragment", "topicId ->  $topicId")
        val params = ArrayMap<String, String>()
        val prefs = PrefsHelper.getInstance()
        params["user_id"] = prefs.getString(requireActivity(), "id")
        params["topic_id"] = topicId
        presenter?.loadMaterials("get_material_list", params, topicId)
    }

    private fun requestRecommendations() {
        val params = ArrayMap<String, String>()
        val prefs = PrefsHelper.getInstance()
        params["user_id"] = prefs.getString(requireActivity(), "id")
        presenter?.loadTopics("get_assessment_recommendation", params)
    }

    /**
     * Runs from onViewCreated, showConceptMeta and onHiddenChanged. Each run replaces the adapter,
     * rewires search, reloads topics and requests recommendations again. The new adapter gets no
     * list here; rows appear once showConceptTags, a class toggle or a search submits one. The
     * toolbar update casts the host to HomeActivity.
     */
    private fun setupRecycler() {
        recyclerView = findCachedViewById(ViewIds.rvTopics) as RecyclerView?
        if (isAdded && !isDetached && !isRemoving && !isHidden) {
            (requireActivity() as HomeActivity).updateToolbar(subjectName, "topic_selection")
        }
        recyclerView?.setLayoutManager(LinearLayoutManager(requireActivity()))
        adapter = NewTopicAdapter()
        // Clears resumeSelected so showConceptTitled opens this tapped topic rather than the saved
        // one.
        adapter?.topicClickListener = object : ValueCallback<JSONObject> {
            override fun accept(item: JSONObject) {
                resumeSelected = false
                topicData = item
                AppController.isOffline = true
                requestMaterialList(item.getString("id"))
            }
        }
        recyclerView?.setAdapter(adapter)
        setupSearch()
        loadSubjectData()
        requestRecommendations()
    }

    /**
     * setupSearch runs again on every setupRecycler, so the field's listeners are set up anew each
     * time.
     */
    private fun setupSearch() {
        (findCachedViewById(ViewIds.etSearch) as EditText?)?.let { editText ->
            editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                    // 3 is EditorInfo.IME_ACTION_SEARCH; the keyboard is toggled before filtering
                    // on the current text.
                    if (i == 3) {
                        AppController.getInstance().toggleKeyboard(requireActivity(), true)
                        Log.e("check_search_text", "111")
                        startSearch((findCachedViewById(ViewIds.etSearch) as EditText?)?.text.toString())
                        return true
                    }
                    return false
                }
            })
            // Removes the watcher from an earlier run; otherwise every rerun would add another
            // watcher and each keystroke would filter several times.
            searchWatcher?.let { editText.removeTextChangedListener(it) }
            searchWatcher = object : TextWatcher {
                // Blank text hides the clear icon and sets searching to false. Filtering still
                // runs, and empty text matches every topic.
                override fun afterTextChanged(s: Editable?) {
                    val text = (findCachedViewById(ViewIds.etSearch) as EditText?)?.text
                    if (text == null || text.isBlank()) {
                        searching = false
                        findCachedViewById(ViewIds.ivClearSearch)?.setVisibility(View.GONE)
                    } else {
                        findCachedViewById(ViewIds.ivClearSearch)?.setVisibility(View.VISIBLE)
                        searching = true
                    }
                    Log.e("check_search_text", "222")
                    startSearch((findCachedViewById(ViewIds.etSearch) as EditText?)?.text.toString())
                }

                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                }
            }
            editText.addTextChangedListener(searchWatcher)
        }
        // Setting the text to "" fires the watcher, which shows the full list again.
        findCachedViewById(ViewIds.ivClearSearch)?.setOnClickListener {
            (findCachedViewById(ViewIds.etSearch) as EditText?)?.setText("")
        }
    }

    /**
     * Matches a topic when its name contains the text, ignoring case, over the whole topicList
     * whatever class is selected. Searching "" returns every topic.
     */
    fun startSearch(text: String) {
        Log.e("check_search_text", "startSearch")
        val newList = ArrayList<JSONObject>()
        for (json in topicList!!) {
            if (json.getString("name").contains(text, ignoreCase = true)) {
                newList.add(json)
            }
        }
        adapter?.submitList(newList)
    }

    /**
     * topicMap supplies the subject and class fields the tapped object is not trusted to carry.
     * The prefs written here (topic_id, topicname, subjectname) are what updateResumeTopic later
     * reads for the resume card.
     */
    private fun openTopicChapter(topic: JSONObject, isMaterial: Boolean) {
        val json = topicMap!![topic.getString("id")]
        val prefs = PrefsHelper.getInstance()
        prefs.putString(requireActivity(), "topic_id", topic.getString("id"))
        prefs.putString(requireActivity(), "topicname", topic.getString("name"))
        prefs.putString(requireActivity(), "subject_id", json!!.getString("subject_id"))
        prefs.putString(requireActivity(), "subjectname", json.getString("subject_name"))
        prefs.putString(requireActivity(), "class_id", json.getString("class_id"))
        prefs.putString(requireActivity(), "classname", json.getString("class_name"))
        val intent = Intent(requireActivity(), ExploreChapterActivity::class.java)
        intent.putExtra("isMaterial", isMaterial)
        requireActivity().startActivity(intent)
    }

    /**
     * The intent carries only isMaterial; the target relies on topic details already saved in
     * prefs by an earlier openTopicChapter.
     */
    private fun openExploreChapter(isMaterial: Boolean) {
        val intent = Intent(requireActivity(), ExploreChapterActivity::class.java)
        intent.putExtra("isMaterial", isMaterial)
        requireActivity().startActivity(intent)
    }

    /**
     * Guards on context and isAdded because it runs 500 ms after a post and from onResume. The
     * card shows only when the saved subject name occurs, ignoring case, in subjectName and a
     * saved topic name exists; for example "physics" saved with subjectName "Physics" matches.
     */
    fun updateResumeTopic() {
        Log.e("check_resume_layout", "setResumeTopic")
        if (context != null && isAdded) {
            val prefs = PrefsHelper.getInstance()
            val savedSubjectName = prefs.getString(requireActivity(), "subjectname")
            if (!subjectName.contains(savedSubjectName, ignoreCase = true)) {
                Log.e("check_resume_layout", "setResumeTopic 1")
                findCachedViewById(ViewIds.rlResumeTopic)?.setVisibility(View.GONE)
                findCachedViewById(ViewIds.tvResumeTitle)?.setVisibility(View.GONE)
                AppUtils.dismissDialog()
            } else {
                val topicName = prefs.getString(requireActivity(), "topicname")
                if (topicName.length > 0) {
                    Log.e("check_resume_layout", "setResumeTopic 2")
                    findCachedViewById(ViewIds.rlResumeTopic)?.setVisibility(View.VISIBLE)
                    findCachedViewById(ViewIds.tvResumeTitle)?.setVisibility(View.VISIBLE)
                    (findCachedViewById(ViewIds.tvResumeTopicName) as TextView?)?.setText(topicName)
                    findCachedViewById(ViewIds.rlResumeTopic)?.setOnClickListener {
                        AppController.getInstance().logAnalyticsEvent("mel_resume_chapter_purple_card")
                        // Makes showConceptTitled open the saved topic through openExploreChapter
                        // instead of using topicData.
                        resumeSelected = true
                        val helper = PrefsHelper.getInstance()
                        Log.e(
                            "check_test_fragment",
                            "topicId aaaaaa->  " + helper.getString(requireActivity(), "topic_id")
                        )
                        requestMaterialList(helper.getString(requireActivity(), "topic_id"))
                    }
                } else {
                    Log.e("check_resume_layout", "setResumeTopic 4")
                    findCachedViewById(ViewIds.rlResumeTopic)?.setVisibility(View.GONE)
                    findCachedViewById(ViewIds.tvResumeTitle)?.setVisibility(View.GONE)
                }
                AppUtils.dismissDialog()
            }
        }
    }

    /**
     * Submits the full list, sets a new layout manager, and clears the search text, which fires
     * the watcher and submits the full list once more.
     */
    fun resetTopicList() {
        adapter?.submitList(topicList)
        (findCachedViewById(ViewIds.rvTopics) as RecyclerView?)?.setLayoutManager(
            LinearLayoutManager(requireActivity())
        )
        (findCachedViewById(ViewIds.etSearch) as EditText?)?.setText("")
        findCachedViewById(ViewIds.etSearch)?.clearFocus()
        searching = false
    }

    /**
     * Refreshes the resume card, since openTopicChapter writes new prefs just before the other
     * activity starts.
     */
    override fun onResume() {
        super.onResume()
        updateResumeTopic()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_topic_selection_with_resume, container, false)
    }

    /**
     * Without clearing, the cache would keep returning views from the destroyed layout once the
     * next view is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    /**
     * Handled only while the fragment is attached and visible. An "error" key shows a toast and
     * goes back. Any other response is saved under "class_subject_data", and the rerun of
     * setupRecycler then finds it there because subjectDataJson is still empty.
     */
    override fun showConceptMeta(response: JSONObject) {
        if (context != null && isAdded && !isDetached && !isRemoving && !isHidden) {
            if (response.has("error")) {
                Toast.makeText(
                    requireActivity(), "Check your internet connection", Toast.LENGTH_SHORT
                ).show()
                (requireActivity() as HomeActivity).onBackPressed()
                return
            }
            PrefsHelper.getInstance().putString(
                requireActivity(),
                "class_subject_data",
                response.toString()
            )
            setupRecycler()
        }
    }

    /**
     * Showing the fragment again rebuilds the list and requests, using the current subjectName.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setupRecycler()
        }
    }

    fun clearFindViewByIdCache() {
        findViewCache.clear()
    }

    /**
     * Stores each view it finds, so a second lookup of the same id skips findViewById. It returns
     * null when there is no view or no such id; misses are not stored, so a later call tries
     * again.
     */
    fun findCachedViewById(id: Int): View? {
        val map = findViewCache
        var cached = map[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            map[id] = cached
        }
        return cached
    }

}
