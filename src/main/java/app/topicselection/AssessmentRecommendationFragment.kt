/*
 * Shows two assessment rows, for class 11 and class 12, and, once either class has progress, a
 * list of recommended subjects taken from the saved stream. loadRecommendations builds both lists
 * from the public progress and id fields, which nothing in this class assigns. It runs when the
 * view is created and again when the visibility hint turns false. Clicks either go back to
 * HomeActivity, which starts a random test or opens a topic, or start AssessmentCompletedActivity
 * to show a report. Swipe refresh asks HomeActivity to refetch statistics, and the activity is
 * cast to HomeActivity in several places.
 */
package app.topicselection

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import adapters.AssessmentAdapter
import adapters.TaggedSubjectAdapter
import app.model.StreamType
import app.model.TaggedSubject
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.assessmenttestperformance.AssessmentCompletedActivity
import com.welvodor.home.HomeActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class AssessmentRecommendationFragment : Fragment() {

    /**
     * In each class, Done below Total marks that row with show_restart. When both Done counts are
     * zero, the recommended subjects are hidden.
     */
    var class11Total = 0
    var class12Total = 0
    var class11Done = 0
    var class12Done = 0
    /**
     * Passed unchanged as the exclude argument of getRandomAssessmentTest when the row is tapped.
     */
    var class11ExcludeIds = ""
    var class12ExcludeIds = ""
    /**
     * A non-empty test id also becomes the row's report key. The id is always put as test_id, even
     * when empty.
     */
    var class11TestId = ""
    var class12TestId = ""

    /**
     * Sent to the report screen as the test_category extra.
     */
    var class11Pattern = ""
    var class12Pattern = ""

    var class11Category = ""
    var class12Category = ""


    private val gson = Gson()

    /**
     * Each adapter is created in loadRecommendations only when its RecyclerView has no adapter
     * yet. loadSelectedStream uses recommendedSubjectsAdapter, so it must run after that.
     */
    lateinit var assessmentSelectionAdapter: AssessmentAdapter
    lateinit var recommendedSubjectsAdapter: TaggedSubjectAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_assessment_recommendation,
            container, false
        )
    }

    /**
     * The reload runs when the hint becomes false. The isAdded check matters because
     * loadRecommendations calls requireActivity, which throws when the fragment is not attached.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser && isAdded) {
            loadRecommendations()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadRecommendations()

    }


    /**
     * The state checks keep the HomeActivity cast and requireActivity away from a fragment that is
     * leaving or not shown.
     */
    private fun reloadHome() {
        if (isAdded && !isRemoving && !isDetached && !isHidden)
            (requireActivity() as HomeActivity).getLastAssessmentStatistics()
    }


    /**
     * Reads the JSON string stored under selected_stream, parses it with JSONObject and then maps
     * it to StreamType with Gson. A missing or malformed value throws JSONException, and a null
     * taggedsubject throws on the !! assertion.
     */
    private fun loadSelectedStream() {
        val prefsHelper = PrefsHelper.getInstance()

        val savedStream = prefsHelper.getString(requireActivity(), "selected_stream")
        val streamType = gson.fromJson(
            JSONObject(savedStream).toString(),
            StreamType::class.java
        )
        recommendedSubjectsAdapter.submitList(
            AppController.getInstance().groupSubjects(
                streamType.taggedsubject!!
            )
        )
    }


    fun loadRecommendations() {

        Log.e("check_screen", "AssessmentRecommendationFragment")

        // Views may not exist yet (e.g. visibility callback before view creation), so lookups are null-safe
        view?.findViewById<SwipeRefreshLayout>(R.id.assessment_recommendation_refresh_layout)?.isRefreshing =
            false
        // When the view is null, the lookup is null too, so a fresh adapter is made each call.
        // Otherwise the attached adapter is kept and only its listeners and list are replaced.
        if (view?.findViewById<RecyclerView>(R.id.assessment_selection_recyclerview)?.adapter == null)
            assessmentSelectionAdapter =
                AssessmentAdapter()

        val assessmentList = ArrayList<JSONObject>()
        val assessmentJSON = JSONObject()
        assessmentJSON.put("test_name", "Class 11 Test")
        assessmentJSON.put("class_id", "1")
        // For example, class11Done 3 and class11Total 10 add show_restart "1". With Done equal to
        // Total, the key is left out.
        if (class11Done < class11Total)
            assessmentJSON.put("show_restart", "1")
        assessmentJSON.put("exclude_ids", class11ExcludeIds)
        if (class11TestId.isNotEmpty())
            assessmentJSON.put("report", class11TestId)
        assessmentJSON.put("test_id", class11TestId)
        assessmentJSON.put("test_pattern", class11Pattern)
        assessmentList.add(assessmentJSON)

        val assessmentJSON12 = JSONObject()
        assessmentJSON12.put("test_name", "Class 12 Test")
        assessmentJSON12.put("class_id", "2")
        if (class12Done < class12Total)
            assessmentJSON12.put("show_restart", "1")
        assessmentJSON12.put("exclude_ids", class12ExcludeIds)
        if (class12TestId.isNotEmpty())
            assessmentJSON12.put("report", class12TestId)
        assessmentJSON12.put("test_id", class12TestId)
        assessmentJSON12.put("test_pattern", class12Pattern)
        assessmentList.add(assessmentJSON12)

        // test_id, test_name and test_pattern are always put on both rows, so these getString
        // calls find their keys.
        assessmentSelectionAdapter.reportListener = object : ValueCallback<JSONObject> {
            override fun accept(item: JSONObject) {
                Log.e("check_assess_name", item.toString())
                val intent =
                    Intent(
                        requireActivity(),
                        AssessmentCompletedActivity::class.java
                    )
                intent.putExtra("test_id", item.getString("test_id"))
                intent.putExtra("test_name", item.getString("test_name"))
                intent.putExtra("test_category", item.getString("test_pattern"))
                requireActivity().startActivity(intent)
            }
        }

        // class_id is "1" or "2", as set above. Nothing happens when the host is not a
        // HomeActivity.
        assessmentSelectionAdapter.itemClickListener = object : ValueCallback<JSONObject> {
            override fun accept(item: JSONObject) {
                if (requireActivity() is HomeActivity)
                    (requireActivity() as HomeActivity)
                        .getRandomAssessmentTest(
                            item.getString("class_id"),
                            if (item.getString("exclude_ids").isNotEmpty()) item.getString("exclude_ids") else ""
                        )
            }

        }
        // The layout manager and adapter are attached only on the first load, while the
        // RecyclerView has none.
        if (view?.findViewById<RecyclerView>(R.id.assessment_selection_recyclerview)?.adapter == null) {
            view?.findViewById<RecyclerView>(R.id.assessment_selection_recyclerview)?.layoutManager =
                LinearLayoutManager(
                    requireActivity()
                )
            view?.findViewById<RecyclerView>(R.id.assessment_selection_recyclerview)?.adapter =
                assessmentSelectionAdapter
        }
        // Replaces the whole list with the two freshly built rows on every call.
        assessmentSelectionAdapter.submitList(assessmentList)


        if (view?.findViewById<RecyclerView>(R.id.recommended_subjects_recyclerview)?.adapter == null)
            recommendedSubjectsAdapter = TaggedSubjectAdapter()
        recommendedSubjectsAdapter.setListener(object : ValueCallback<TaggedSubject> {
            override fun accept(item: TaggedSubject) {

                // Only these exact subject names log an analytics event. Any other name logs
                // nothing but still opens its topic.
                when (item.subjectName) {
                    "Physics" ->
                        AppController.getInstance()
                            .logAnalyticsEvent("mel_physics_recommendation_clicked")
                    "Chemistry" ->
                        AppController.getInstance()
                            .logAnalyticsEvent("mel_chemistry_recommendation_clicked")
                    "Biology" ->
                        AppController.getInstance()
                            .logAnalyticsEvent("mel_biology_recommendation_clicked")
                    "MATHS" ->
                        AppController.getInstance()
                            .logAnalyticsEvent("mel_maths_recommendation_clicked")
                }
                // A null subjectId or subjectName throws on the !! assertion.
                if (isAdded && !isRemoving && !isDetached && !isHidden)
                    (requireActivity() as HomeActivity).openTopic(
                        item.subjectId!!, item.subjectName!!
                    )
            }

        })

        if (view?.findViewById<RecyclerView>(R.id.recommended_subjects_recyclerview)?.adapter == null) {
            view?.findViewById<RecyclerView>(R.id.recommended_subjects_recyclerview)?.layoutManager =
                LinearLayoutManager(
                    requireActivity()
                )
            view?.findViewById<RecyclerView>(R.id.recommended_subjects_recyclerview)?.adapter =
                recommendedSubjectsAdapter

        }

        // The refresh spinner started here is turned off at the start of the next
        // loadRecommendations call.
        view?.findViewById<SwipeRefreshLayout>(R.id.assessment_recommendation_refresh_layout)?.setOnRefreshListener {
            reloadHome()
        }

        // Sets the toolbar title and section key each time the list is rebuilt.
        if (isAdded && !isRemoving && !isDetached && !isHidden)
            (requireActivity() as HomeActivity).updateToolbar("Assessments", "topic_selection")

        // With no test done in either class, the recommendation heading and list stay hidden. The
        // saved stream is parsed only in the other branch.
        if (class11Done == 0 && class12Done == 0) {
            view?.findViewById<TextView>(R.id.recommendation_textview)?.visibility =
                View.GONE
            view?.findViewById<RecyclerView>(R.id.recommended_subjects_recyclerview)?.visibility =
                View.GONE
        } else {
            loadSelectedStream()

            view?.findViewById<TextView>(R.id.recommendation_textview)?.visibility =
                View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.recommended_subjects_recyclerview)?.visibility =
                View.VISIBLE
        }

        (requireActivity() as? HomeActivity)?.setProgressVisible(false)


    }

    companion object {

        /**
         * Takes no arguments, so the progress fields have to be set on the returned instance
         * before loading.
         */
        fun newInstance(): AssessmentRecommendationFragment {
            return AssessmentRecommendationFragment()
        }

    }

    /**
     * Does nothing beyond the superclass call.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
