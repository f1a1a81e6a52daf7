/*
 * Fetches a JSON array of explore modules and turns each element into an ExploreModule for an
 * AssignmentView. Gson maps each element's top-level fields, then the nested journey_data object
 * is read field by field into an ExploreModuleData and attached to the module. Modules whose data
 * reports zero in all three content counts are dropped, and the view gets the remaining list in
 * one call. On failure it gets an empty list followed by a connection message.
 */
package presenters

import android.util.Log
import app.api2.RestApi
import app.model.ExploreModule
import app.model.ExploreModuleData
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject
import views.AssignmentView

class ExplorePresenter(private val restApi: RestApi, val view: AssignmentView) {
    val gson = Gson()

    fun loadExploreModules(baseUrl: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayU0(baseUrl, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(response: JSONArray) {
                val list = mutableListOf<ExploreModule>()

                Log.e("RestApi", "exploreModuleList: " + response)

                for (i in 0 until response.length()) {
                    val jsonObject = response.getJSONObject(i)
                    val exploreModule =
                        gson.fromJson(jsonObject.toString(), ExploreModule::class.java)

                    // getJSONObject, getString and getInt throw JSONException for a missing key or
                    // an unconvertible value, which ends the loop before the view is called.
                    val journeyData: JSONObject = jsonObject.getJSONObject("journey_data")
                    val exploreModuleData = ExploreModuleData(
                        journeyData.getString("attempt_status"),
                        journeyData.getString("concept_status"),
                        journeyData.getString("easy_practice_question_status"),
                        journeyData.getString("hard_practice_question_status"),
                        journeyData.getString("journey_id"),
                        journeyData.getInt("marks_gained"),
                        journeyData.getInt("milestone_progress_achived"),
                        journeyData.getInt("milestone_progress_total"),
                        journeyData.getInt("percentage"),
                        journeyData.getString("solved_example_status"),
                        journeyData.getString("status"),
                        journeyData.getInt("total_easy_practice_question"),
                        journeyData.getInt("total_hard_practice_question"),
                        journeyData.getInt("total_marks"),
                        journeyData.getInt("total_concept"),
                        journeyData.getInt("total_solved_example"),
                        journeyData.getInt("total_practice")
                    )

                    // This runs whether or not the module passes the filter, and it overrides
                    // anything Gson put in this property.
                    exploreModule.exploreModuleData = exploreModuleData

                    // Modules without any content are left out of the list
                    if (exploreModuleData.videoCount != 0 || exploreModuleData.examplesCount != 0 || exploreModuleData.exerciseCount != 0) {
                        list.add(exploreModule)
                    }

                    // Logs every module, including the ones filtered out.
                    Log.e("exploreModuleList", Gson().toJson(exploreModule))
                }

                view.showAssignments(list)
            }

            // The RestApi message is ignored, and the view gets the same fixed text after an empty
            // list.
            override fun onError(message: String) {
                val list = mutableListOf<ExploreModule>()
                view.showAssignments(list)
                view.showError("Please check your internet connection.")
            }
        })
    }

}
