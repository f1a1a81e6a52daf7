/*
 * Turns REST responses into calls on a CourseDataCallback view. Each fetch method passes an
 * endpoint and parameter map to a RestApi method along with an anonymous ResultCallback. On
 * success, the callback parses the JSON into model objects and hands them to one view method. On
 * error, the list fetches hand that same view method an empty list. The one piece of shared state
 * is the Gson instance that the callbacks use for mapping.
 */
package app.data.remote

import android.util.Log
import app.api2.RestApi
import app.callbacks.CourseDataCallback
import app.model.Branch
import app.model.BranchListModel
import app.model.Section1
import app.model.Section2
import app.model.SpeedTest
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ApiPresenter(private val restApi: RestApi, val view: CourseDataCallback) {


    fun fetchDetails(noocApi: String, apiParams: Map<String, String>) {
        restApi.fetchV4Object2(noocApi, apiParams, object : ResultCallback<JSONObject> {
            override fun onError(errorMessage: String) {
                // The message is wrapped in a one-key object, so a failure reaches the view
                // through the same onDetailsLoaded call as a success, told apart only by its
                // "error" key.
                val error = JSONObject()
                error.put("error", errorMessage)
                view.onDetailsLoaded(error)
            }

            override fun onSuccess(data: JSONObject) {
                view.onDetailsLoaded(data)
            }
        })
    }

    fun fetchSubjects(noocApi: String, subjectParams: Map<String, String>) {
        restApi.fetchV2Array(noocApi, subjectParams, object : ResultCallback<JSONArray> {
            override fun onError(errorMessage: String) {
                // The error message is dropped, so the view cannot tell a failed request from a
                // successful one that returned an empty array.
                view.onModulesLoaded(arrayListOf())
            }

            override fun onSuccess(data: JSONArray) {
                val subjects = mutableListOf<Branch>()
                for(i in 0 until data.length()){
                    val subjectObj = data.getJSONObject(i)
                    // Each element is turned back into a string so Gson can map it onto Branch.
                    // getJSONObject throws JSONException if an element is not an object.
                    subjects.add(gson.fromJson(subjectObj.toString() , Branch::class.java))
                }
                view.onModulesLoaded(subjects)
            }
        })
    }

    /**
     * Built once at construction, before any request can start, and reused by the subject and
     * speed test parsers.
     */
    val gson = Gson()


    fun fetchConcepts(noocApi: String, topicParams: Map<String, String>) {
        restApi.fetchV2Array(noocApi, topicParams, object : ResultCallback<JSONArray> {
            override fun onError(errorMessage: String) {
                view.onTopicsLoaded(arrayListOf())
            }

            override fun onSuccess(data: JSONArray) {
                val conceptsTopics = mutableListOf<BranchListModel>()
                for(i in 0 until data.length()){
                    val conceptObj = data.getJSONObject(i)
                    // getString throws JSONException when a key is missing, so every element needs
                    // created_date, id and name. They are passed to BranchListModel in that order:
                    // date, id, name.
                    val conceptDate = conceptObj.getString("created_date")
                    val conceptId = conceptObj.getString("id")
                    val conceptName = conceptObj.getString("name")
                    conceptsTopics.add(BranchListModel(conceptDate , conceptId , conceptName))
                }
                // Success reports through onTopicsLoaded, as does onError above.
                view.onTopicsLoaded(conceptsTopics)
            }
        })
    }

    fun fetchSpeedTests(noocApi: String, courseParams: Map<String, String>) {
        // Both outcomes report through onCoursesLoaded, the same as the other list fetches do with
        // their own view methods.
        restApi.fetchV2ArrayK1(noocApi, courseParams, object : ResultCallback<JSONArray> {
            override fun onError(errorMessage: String) {
                view.onCoursesLoaded(arrayListOf())
            }

            override fun onSuccess(data: JSONArray) {
                val speedTests = mutableListOf<SpeedTest>()
                Log.e("check_speedTestList" , "data: " + Gson().toJson(data))
                for(i in 0 until data.length()){
                    val speedTestObj = data.getJSONObject(i)
                    val speedTest = gson.fromJson(speedTestObj.toString() , SpeedTest::class.java)
                    // Gson first maps the element's top-level fields. The two sections are then
                    // read separately from the nested test_setting object and assigned, replacing
                    // any value the first pass gave section1 and section2. A missing test_setting,
                    // section_1 or section_2 throws JSONException.
                    val section1Str = speedTestObj.getJSONObject("test_setting").getJSONObject("section_1")
                    speedTest.section1 = gson.fromJson(section1Str.toString() , Section1::class.java)
                    val section2Str = speedTestObj.getJSONObject("test_setting").getJSONObject("section_2")
                    speedTest.section2 = gson.fromJson(section2Str.toString() , Section2::class.java)
                    speedTests.add(speedTest)
                }

                Log.e("check_speed_test" ,"speedTest " + Gson().toJson(speedTests))
                view.onCoursesLoaded(speedTests)
            }
        })
    }

}
