/*
 * Runs each content request through its own RestApi fetch method with an anonymous ResultCallback,
 * then forwards the outcome to one ContentCallback method. Array responses become typed lists
 * through the shared gson instance and TypeToken subclasses. Object and string responses go to the
 * view as they arrive. Failures are handled differently per method: an empty list, a fixed
 * connection message, a JSONObject carrying "error", or the raw error text. Apart from gson and
 * the constructor arguments, the class keeps no state.
 */
package app.presenter8

import app.api2.RestApi
import app.callback5.ContentCallback
import app.model.IndividualPracticeQuestion
import app.model.IndividualSolvedExample
import app.model.VideoDetails
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Callers make an anonymous subclass of this alias so Gson can read the full generic type
 * ArrayList<VideoDetails> at runtime, which erasure would hide from a plain class literal.
 */
private typealias VideoListToken = TypeToken<ArrayList<VideoDetails>>

private typealias PracticeQuestionListToken = TypeToken<ArrayList<IndividualPracticeQuestion>>

private typealias SolvedExampleListToken = TypeToken<ArrayList<IndividualSolvedExample>>

class ApiPresenter(private val restApi: RestApi, val view: ContentCallback) {

    // One Gson instance is reused by every list-parsing callback below.
    val gson = Gson()

    fun requestConcepts(url: String, params: Map<String, String>) {
        restApi.fetchHighPriorityObjectS1(url, params, object : ResultCallback<JSONObject> {
            override fun onError(errorMessage: String) {
                // An error sends an empty list, so the view sees the same result as a successful
                // response with no concepts.
                view.onItemsLoaded(ArrayList())
            }

            override fun onSuccess(data: JSONObject) {
                // A response without "data" gives an empty list. If "data" is present but a
                // concept lacks "concepts_info" or "full_form", parseConcepts throws inside
                // onSuccess and onItemsLoaded is not reached.
                val conceptList = if (data.has("data")) {
                    val jsonObject = data.getJSONObject("data")
                    parseConcepts(jsonObject)
                } else {
                    ArrayList<JSONObject>()
                }

                view.onItemsLoaded(conceptList)
            }
        })
    }

    fun requestVideos(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayU0(url, params, object : ResultCallback<JSONArray> {
            override fun onError(errorMessage: String) {
                view.onErrorReceived("Please check your internet connection.")
            }

            override fun onSuccess(data: JSONArray) {
                val type = object : VideoListToken() {}.type
                // The JSONArray is turned back into text and parsed by Gson, which maps each
                // element's keys onto VideoDetails fields by name.
                val videoList = gson.fromJson<ArrayList<VideoDetails>>(
                    data.toString(),
                    type
                )
                view.onCoursesLoaded(videoList)
            }
        })
    }

    fun requestPracticeQuestions(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayV0(url, params, object : ResultCallback<JSONArray> {
            override fun onError(errorMessage: String) {
                view.onErrorReceived("Please check your internet connection.")
            }

            override fun onSuccess(data: JSONArray) {
                // Same TypeToken pattern as requestVideos, here yielding
                // IndividualPracticeQuestion elements for onTopicsLoaded.
                val type = object : PracticeQuestionListToken() {}.type
                val questionList =
                    gson.fromJson<ArrayList<IndividualPracticeQuestion>>(
                        data.toString(),
                        type
                    )
                view.onTopicsLoaded(questionList)
            }
        })
    }

    fun requestSolvedExamples(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayW0(url, params, object : ResultCallback<JSONArray> {
            override fun onError(errorMessage: String) {
                view.onErrorReceived("Please check your internet connection.")
            }

            override fun onSuccess(data: JSONArray) {
                // Same TypeToken pattern as requestVideos, here yielding IndividualSolvedExample
                // elements for onSectionsLoaded.
                val type = object : SolvedExampleListToken() {}.type
                val exampleList =
                    gson.fromJson<ArrayList<IndividualSolvedExample>>(
                        data.toString(),
                        type
                    )
                view.onSectionsLoaded(exampleList)
            }
        })
    }

    fun requestObject(url: String, params: Map<String, String>) {
        restApi.fetchV4Object2(url, params, object : ResultCallback<JSONObject> {

            override fun onError(errorMessage: String) {
                // The error is wrapped as {"error": message} and goes to the same view method as
                // success, so the view tells the two apart by the "error" key.
                val `object` = JSONObject()
                `object`.put("error", errorMessage)
                view.onProfileLoaded(`object`)
            }

            override fun onSuccess(data: JSONObject) {
                view.onProfileLoaded(data)
            }
        })
    }

    fun requestResult(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectD0(url, params, object : ResultCallback<JSONObject> {
            override fun onError(errorMessage: String) {
                // Same wrapping as requestObject: the view receives {"error": message} through
                // onDetailLoaded.
                val `object` = JSONObject()
                `object`.put("error", errorMessage)
                view.onDetailLoaded(`object`)
            }

            override fun onSuccess(data: JSONObject) {
                view.onDetailLoaded(data)
            }
        })
    }

    fun requestMessage(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectJ(url, params, object : ResultCallback<JSONObject> {
            override fun onError(errorMessage: String) {
                view.onWarningReceived("Please check your internet connection.")
            }

            override fun onSuccess(data: JSONObject) {
                try {
                    // getString throws if "message" is absent, and the catch then sends the fixed
                    // connection text instead.
                    val message = data.getString("message")
                    view.onWarningReceived(message)
                } catch (e: Exception) {
                    e.printStackTrace()
                    view.onWarningReceived("Please check your internet connection.")
                }
            }
        })
    }

    fun requestText(url: String, params: Map<String, String>) {
        restApi.fetchDefaultStringR1(url, params, object : ResultCallback<String> {
            override fun onError(errorMessage: String) {
                // Error text and success text both reach onMessageReceived, so the view cannot
                // tell which one happened.
                view.onMessageReceived(errorMessage)
            }

            override fun onSuccess(data: String) {
                view.onMessageReceived(data)
            }
        })
    }

    fun requestStatus(url: String, params: Map<String, String>) {
        restApi.fetchDefaultString(url, params, object : ResultCallback<String> {
            override fun onError(errorMessage: String) {
                // Both the error text and the success body are passed to onFailureReceived.
                view.onFailureReceived(errorMessage)
            }

            override fun onSuccess(data: String) {
                view.onFailureReceived(data)
            }
        })
    }

    // Flattens the keyed concept objects into a list, copying each concept's full name to "concept_name"
    @Throws(JSONException::class)
    private fun parseConcepts(data: JSONObject): List<JSONObject> {
        val list = ArrayList<JSONObject>()
        // Each concept object is changed in place, and the list holds those same instances. For
        // example, {"k": {"concepts_info": {"full_form": "X"}}} gives [{"concepts_info": {...},
        // "concept_name": "X"}].
        data.keys().forEach {
            val conceptObject = data.getJSONObject(it)
            val conceptInfo = conceptObject.getJSONObject("concepts_info")
            val name = conceptInfo.getString("full_form")
            conceptObject.put("concept_name", name)
            list.add(conceptObject)
        }

        return list
    }
}
