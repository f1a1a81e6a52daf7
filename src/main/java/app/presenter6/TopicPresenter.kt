/*
 * Drives a TopicListView from RestApi responses about topics: each method makes one RestApi call
 * and forwards the result to a matching show method on the view. Responses are passed on as a
 * JSONObject, split into a list of strings, or mapped with Gson into MaterialResponse. Most error
 * paths reach the view as an empty list or a JSONObject with an "error" key, so the view handles
 * success and failure through one method. The class keeps no state besides the injected api and
 * view.
 */
package app.presenter6

import android.util.Log
import app.api2.RestApi
import material.MaterialResponse
import app.view.TopicListView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class TopicPresenter(
    private val restApi: RestApi,
    val view: TopicListView
) {

    fun loadTopics(url: String, params: Map<String, String>) {
        restApi.fetchV3Array(url, params, object : ResultCallback<JSONArray> {
            // Each array element becomes one tag string, in array order.
            override fun onSuccess(response: JSONArray) {
                Log.e("topic_response", response.toString())
                val list = mutableListOf<String>()
                for (i in 0 until response.length()) {
                    list.add(response.getString(i))
                }
                view.showConceptTags(list)
            }

            override fun onError(errorMessage: String) {
                val list = mutableListOf<String>()
                view.showConceptTags(list)
            }
        }
        )
    }

    fun loadTopic(url: String, params: Map<String, String>) {
        // This one goes through a post call rather than a fetch. The response object is passed to
        // the view unchanged.
        restApi.postDefaultObjectB(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                view.showConceptInfo(response)
            }

            override fun onError(errorMessage: String) {
                val errorJson = JSONObject().apply { put("error", errorMessage) }
                view.showConceptInfo(errorJson)
            }
        })
    }
    /**
     * topicId is not handed to RestApi; it is only passed back to the view with the materials so
     * they can be matched to their topic.
     */
    fun loadMaterials(url: String,params: Map<String, String>, topicId: String) {

        // The try catches exceptions thrown while fetchV3ObjectJ runs. Whether exceptions from the
        // callback bodies reach it depends on whether RestApi invokes the callback inside that
        // call.
        try {
            restApi.fetchV3ObjectJ(
                url, params,
                object : ResultCallback<JSONObject> {
                    override fun onSuccess(data: JSONObject) {
                        Log.e("check_test_fragment", "response $data")
                        // The org.json object is serialized to text and reparsed as a Gson tree so
                        // Gson can map it onto MaterialResponse; its data field is what the view
                        // receives.
                        val parser = JsonParser()
                        val el = parser.parse(data.toString())
                        val gson = Gson()
                        val materialResponse = gson.fromJson(el, MaterialResponse::class.java)
                        Log.e("check_test_fragment", Gson().toJson(materialResponse))
                        view.showConceptTitled(materialResponse.data, topicId)
                    }

                    override fun onError(errorMessage: String) {
                        Log.e("check_test_fragment", "onError $errorMessage")
                        // On error the view still gets the same topicId, with an empty material
                        // list.
                        view.showConceptTitled(mutableListOf(), topicId)
                    }
                }
            )
        } catch (e: Exception) {
            Log.e("check_test_fragment", "error " + e.message)
        }
    }
    fun loadTestData(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectR0(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                // A response without "data" is reported as "Data not found". getJSONObject still
                // throws if "data" holds something other than an object.
                if (response.has("data")) {
                    val result = response.getJSONObject("data")
                    view.showConceptSummary(result)
                } else {
                    val errorJson = JSONObject().apply {
                        put("error", "Data not found")
                    }
                    view.showConceptSummary(errorJson)
                }
            }

            override fun onError(errorMessage: String) {
                // The server's message is replaced by a fixed text, so errorMessage never reaches
                // the view on this path.
                val errorJson = JSONObject().apply {
                    put("error", "something went wrong")
                }
                view.showConceptSummary(errorJson)
            }
        })
    }

    fun loadItem(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectC1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
               view.showConceptDetail(data)
            }

            override fun onError(errorMessage: String) {
                val obj = JSONObject().apply {
                    put("error", errorMessage)
                }
            }
        })
    }

    fun loadInfo(url: String, params: Map<String, String>) {
        // The response object goes to showConceptMeta as is; errors arrive in the same method
        // under an "error" key.
        restApi.fetchDefaultObjectO1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.showConceptMeta(data)
            }

            override fun onError(errorMessage: String) {
                val obj = JSONObject().apply {
                    put("error", errorMessage)
                }
                view.showConceptMeta(obj)
            }
        })
    }

    fun loadJsonList(url: String, params: Map<String, String>) {
        // The callback already delivers a List<JSONObject>, so no array conversion happens here.
        restApi.fetchPagedObjectU1(url, params, object : ResultCallback<List<JSONObject>> {

            override fun onSuccess(data: List<JSONObject>) {

                view.showConceptRows(data)
            }

            override fun onError(errorMessage: String) {
                view.showConceptRows(mutableListOf())
            }
        })
    }
    fun loadRecord(url: String,params: Map<String, String>) {
        // Success and error both end in showConceptBody, with the error text stored under "error".
        restApi.verifyJourneyY2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.showConceptBody(data)
            }

            override fun onError(errorMessage: String) {
                val obj = JSONObject().apply {
                    put("error", errorMessage)
                }
                view.showConceptBody(obj)
            }
        })
    }


}
