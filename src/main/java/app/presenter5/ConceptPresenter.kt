/*
 * Turns RestApi requests into ScreenListener calls for concept screens. Each public method hands
 * url and params to one RestApi fetch method, and its ResultCallback forwards the outcome to one
 * view method. Apart from the shared Gson instance nothing is kept between calls, so the methods
 * need no set order and each reports on its own. Some responses are reshaped first, either by Gson
 * into model classes or by parseConcepts into a flat list. Failures are reported differently per
 * method: as a fixed connectivity message to onError, as an error object or raw text to the
 * success method, as an empty list, or not at all.
 */
package app.presenter5

import android.util.Log
import app.api2.RestApi
import app.callbacks2.ScreenListener
import app.model.PracticeQuestion
import app.model.StartExploreResponse
import app.model.VideoDetails
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

class ConceptPresenter(private val restApi: RestApi, val view: ScreenListener)
 {


    /**
     * One Gson instance is shared by every callback that maps JSON into VideoDetails,
     * PracticeQuestion or StartExploreResponse.
     */
    val gson: Gson = Gson()

    // Flattens the keyed concept objects into a list, copying each concept's full name to "concept_name"
    private fun parseConcepts(json: JSONObject): List<JSONObject> {
        // Every value under a top-level key must be an object holding concepts_info.full_form,
        // otherwise getJSONObject or getString throws JSONException and no list is returned; an
        // empty object yields an empty list.
        val concepts = mutableListOf<JSONObject>()
        val iterator = json.keys()
        while (iterator.hasNext()) {
            val conceptJson = json.getJSONObject(iterator.next())
            // The put writes into the same objects that json holds, so the caller's response
            // changes too; e.g. {"m1": {"concepts_info": {"full_form": "Algebra"}}} gives one
            // element that now also has concept_name = Algebra.
            conceptJson.put("concept_name", conceptJson.getJSONObject("concepts_info").getString("full_form"))
            concepts.add(conceptJson)
        }
        return concepts
    }

    /**
     * Success text and error text both go to onHeaderChanged, so the view cannot tell a failure
     * message from fetched content.
     */
    fun fetchText(url: String, params: Map<String, String>) {
        restApi.fetchDefaultString(url,params, object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                view.onHeaderChanged(data)
            }

            override fun onError(errorMessage: String) {
                view.onHeaderChanged(errorMessage)
            }
        })
    }

    fun fetchMessage(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectJ(url,params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // A response without a message key makes getString throw; the catch only prints
                // the trace, so in that case the view gets no call at all.
                try {
                    val message= data.getString("message")
                    view.onLevelSelected(message)
                }catch (e : java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(errorMessage: String) {
                // The errorMessage from RestApi is dropped, and the view gets the same fixed
                // connectivity text for every failure.
                view.onError("Please check your internet connection.")
            }
        })
    }

    fun claimTrial(url: String, params: Map<String, String>) {
        restApi.fetchV4Object2(url,params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {

                view.onDataLoaded(data)
            }

            override fun onError(errorMessage: String) {
                // Failures are wrapped as {"error": errorMessage} and sent through the same
                // onDataLoaded as success, so the view must check for the error key to tell them
                // apart.
                val errorResponse = JSONObject()
                errorResponse.put("error", errorMessage)
                view.onDataLoaded(errorResponse)
            }
        })
    }

     fun requestDetails(url: String, params: Map<String, String>) {
        restApi.fetchV4ObjectY(url,params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onDetailsLoaded(data)
            }

            override fun onError(errorMessage: String) {
                // Same error-object convention as claimTrial, delivered to onDetailsLoaded.
                val errorResponse = JSONObject()
                errorResponse.put("error", errorMessage)
                view.onDetailsLoaded(errorResponse)
            }
        })
    }

    fun logClaimTrial(url: String, params: Map<String, String>) {
        restApi.fetchV4Object(url,params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // The full response is written to the log at error level under check_trial_data
                // before it is forwarded.
                Log.e("check_trial_data","claimTrial->>> "+data)

                view.onProgressLoaded(data)
            }

            override fun onError(errorMessage: String) {
                // Same error-object convention as claimTrial, here for onProgressLoaded.
                val errorResponse = JSONObject()
                errorResponse.put("error", errorMessage)
                view.onProgressLoaded(errorResponse)
            }
        })
    }

     fun fetchRecent(url: String, params: Map<String, String>) {
        restApi.fetchV3Object(url, params,object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onUserLoaded(data)
            }

            override fun onError(errorMessage: String) {
                view.onError("Please check your internet connection.")
            }
        })
    }

     fun fetchFixIssues(url: String, params: Map<String, String>) {
        restApi.fetchV3ObjectG0(url,params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                Log.e("check_fix_issues","response concept "+data)
                var moduleResponse: VideoDetails? = null

                // data is a non-null JSONObject parameter, so this branch runs on every success,
                // and Gson maps the response text onto VideoDetails; fields absent from the JSON
                // are not set by Gson.
                if (data != null) {
                    moduleResponse = gson.fromJson(data.toString(), VideoDetails::class.java)
                }

                view.onPlanLoaded(moduleResponse)
            }

            override fun onError(errorMessage: String) {
                view.onError("Please check your internet connection.")
            }
        })
    }

     fun fetchConceptDetails(url: String, params: Map<String, String>){
        restApi.fetchV3ObjectH0(url, params,object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onCourseLoaded(data)
            }

            override fun onError(errorMessage: String) {
                view.onError("Please check your internet connection.")
            }
        })
    }

     fun fetchConceptList(url: String, params: Map<String, String>) {

        restApi.fetchV3ArrayT0(url,params, object : ResultCallback<JSONArray> {
            override fun onSuccess(response:JSONArray) {
                // Elements are converted in array order, so index i in the list matches index i in
                // the response. An empty array delivers an empty list, and a non-object element
                // makes getJSONObject throw before the view is called.
                val questionsList: MutableList<PracticeQuestion> = ArrayList()
                val length = response.length()
                for (i in 0 until length) {
                    val questionJson = response.getJSONObject(i)
                    val question: PracticeQuestion = gson.fromJson(questionJson.toString(), PracticeQuestion::class.java)
                    questionsList.add(question)
                }

                view.onSubjectsLoaded(questionsList)
            }

            override fun onError(errorMessage: String) {
                view.onError("Please check your internet connection.")
            }
        })
     }

     fun fetchInfo(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectI2(url,params,object : ResultCallback<JSONObject>{
            override fun onSuccess(data: JSONObject) {
                view.onSummaryLoaded(data)
            }

            override fun onError(errorMessage: String) {
                view.onError("Please check your internet connection.")
            }
        })
    }

    fun fetchModules(url: String, params: Map<String, String>) {
        restApi.fetchHighPriorityObjectS1(url,params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // A response without data yields an empty list, and so does a failed request, so
                // onListLoaded cannot tell "no concepts" from an error. A data value that is not
                // an object makes getJSONObject throw.
                if (data.has("data")) {
                    val dataObject = data.getJSONObject("data")
                    view.onListLoaded(parseConcepts(dataObject))
                } else {
                    view.onListLoaded(mutableListOf())
                }
            }

            override fun onError(errorMessage: String) {
                view.onListLoaded(mutableListOf())
            }
        })
    }

    fun fetchStatus(url: String, params: Map<String, String>) {
        restApi.fetchV4ObjectLinkW1(url, params,object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onExamLoaded(data)
            }

            override fun onError(errorMessage: String) {
                val errorResponse = JSONObject()
                // Same error-object convention as claimTrial, here for onExamLoaded.
                errorResponse.put("error", errorMessage)
                view.onExamLoaded(errorResponse)
            }
        })
    }

     fun fetchDetails(url: String, params: Map<String, String>) {
        restApi.fetchV4ObjectJ0(url,params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onResultLoaded(data)
            }

            override fun onError(errorMessage: String) {
                view.onError("Please check your internet connection.")
            }
        })
    }

    fun fetchTextResource(url: String, params: Map<String, String>) {
        restApi.fetchDefaultStringR1(url,params, object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                // As in fetchText, success and failure text share onTopicSelected.
                view.onTopicSelected(data)
            }

            override fun onError(errorMessage: String) {
                view.onTopicSelected(errorMessage)
            }
        })
    }

     fun submitMessage(url: String, params: Map<String, String>) {
        restApi.fetchV3ObjectX1(url,params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response:JSONObject) {
                // Unlike fetchMessage, a missing message key is not caught here, so getString's
                // JSONException leaves onSuccess before onTitleChanged runs.
                val message= response.getString("message")
                view.onTitleChanged(message)
            }

            // Errors are ignored: the view receives no call when this request fails.
            override fun onError(errorMessage: String) {
            }
        })
    }

    fun exploreConcept(url: String, params: Map<String, String>){
        restApi.fetchV2ObjectZ1(url,params,object : ResultCallback<JSONObject>{
            override fun onSuccess(data: JSONObject) {
                Log.e("start_explose_journey", data.toString())
                Log.e("check_module_issue","data "+data)

                // The whole response is mapped to StartExploreResponse, while the last accessed
                // resource is also read straight from the JSON and passed separately.
                val moduleResponse = gson.fromJson(data.toString(), StartExploreResponse::class.java)
                var uniqueId=""
                var resourceType=""
                // Both checks are needed: has covers an absent key and isNull covers a JSON null,
                // and either leaves uniqueId and resourceType at their initial values. When the
                // object is present, a missing unique_id or resource_type makes getString throw.
                if(data.has("last_accessed_resources")) {
                    if (!data.isNull("last_accessed_resources")) {
                        val lastAccessedResources: JSONObject = data.getJSONObject("last_accessed_resources")
                        uniqueId = lastAccessedResources.getString("unique_id")
                        resourceType = lastAccessedResources.getString("resource_type")
                    }
                }
                view.onPlanSelected(moduleResponse,uniqueId, resourceType)
            }

            override fun onError(errorMessage: String) {
                view.onError("Please check your internet connection.")
            }
        })
    }

     fun fetchAlert(url: String, params: Map<String, String>) {
        restApi.fetchV3ObjectI2(url,params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response:JSONObject) {
                // A response without message makes getString throw before onMessage is called;
                // failures get the fixed connectivity text instead.
                val message = response.getString("message")
                view.onMessage(message)
            }

            override fun onError(errorMessage: String) {
                view.onError("Please check your internet connection.")
            }
        })
    }
}
