/*
 * Each public request method passes url and params to one RestApi fetch method and sends the
 * result to one VideoListener callback. Failures go to that same callback as a fallback value, so
 * a listener must tell success from failure by the content it receives. Failed object results
 * usually become a new JSONObject with only an "error" key, holding either the RestApi message or
 * fixed text. Failed list results become empty lists, and a failed count becomes 0. The class
 * keeps no state beyond its two constructor fields, so its calls need no particular order.
 */
package concepts

import android.util.Log
import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONObject
import video.callbacks.VideoListener

class ConceptPresenter(private val restApi : RestApi, private val view: VideoListener) {

    /**
     * Returns the listener from the constructor; every callback below reaches the view through
     * this getter.
     */
    fun getView(): VideoListener = view

    /**
     * Both outcomes call onFailure: the fetched string on success and the RestApi error message on
     * error.
     */
    fun requestMessageText(url: String, params: Map<String, String>) {

        restApi.fetchDefaultStringR1(url,params, object: ResultCallback<String> {
            override fun onSuccess(data: String) {
                getView().onFailure(data)
            }

            override fun onError(errorMessage: String) {
                getView().onFailure(errorMessage)
            }

        })


    }

    /**
     * On error onProgress still fires, with {"error": message}, so a handler should check
     * has("error") before reading other fields.
     */
    fun requestProgress(url: String, params: Map<String, String>) {

        restApi.fetchDefaultObjectW(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                getView().onProgress(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", errorMessage)
                }
                getView().onProgress(errorObject)
            }

        })


    }

    /**
     * Unlike requestProgress, the error object carries the fixed text "something went wrong" and
     * the RestApi message is not passed on.
     */
    fun requestNotes(url: String, params: Map<String, String>) {

        restApi.fetchDefaultObjectP0(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                getView().onUnfollowed(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", "something went wrong")
                }
                getView().onUnfollowed(errorObject)
            }
        })
    }

    /**
     * The successful response is logged at error level under the tag check_trial_data before it
     * reaches onDeleted; failures reach onDeleted as {"error": message}.
     */
    fun requestTrial(url: String, params: Map<String, String>) {

        restApi.fetchV4Object(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                Log.e("check_trial_data" , "claimTrial->>> $data")
                getView().onDeleted(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", errorMessage)
                }
                getView().onDeleted(errorObject)
            }
        })
    }
    /**
     * Uses the same fixed-text error shape as requestNotes, delivered through onLikeUpdated.
     */
    fun requestSummary(url: String, params: Map<String, String>) {

        restApi.fetchDefaultObjectQ0(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                getView().onLikeUpdated(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", "something went wrong")
                }
                getView().onLikeUpdated(errorObject)
            }
        })
    }

    /**
     * Only the nested "data" object is forwarded. A reply without that key yields {"error": "Data
     * not found"}, and a failed request yields {"error": "something went wrong"}. If "data" exists
     * but is not an object, getJSONObject throws inside onSuccess, and nothing here catches it.
     */
    fun requestItemsA(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectR0(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                if (data.has("data")) {
                    getView().onParsed(data.getJSONObject("data"))
                }else{
                    val errorObject = JSONObject().apply {
                        put("error", "Data not found")
                    }
                    getView().onParsed(errorObject)
                }
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", "something went wrong")
                }
                getView().onParsed(errorObject)
            }
        })
    }

    /**
     * Same body and the same fetchDefaultObjectR0 call as requestItemsA, so results from both
     * arrive through onParsed, where a listener cannot tell which request produced them.
     */
    fun requestItemsB(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectR0(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                if (data.has("data")) {
                    getView().onParsed(data.getJSONObject("data"))
                }else{

                    val errorObject = JSONObject().apply {
                        put("error", "Data not found")
                    }
                    getView().onParsed(errorObject)

                }
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", "something went wrong")
                }
                getView().onParsed(errorObject)
            }
        })
    }


    /**
     * Failures reach onVideoUpdated as {"error": message}, in the same shape as a response.
     */
    fun requestRecord(url: String, params: Map<String, String>) {

        restApi.fetchDefaultObjectU0(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                getView().onVideoUpdated(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", errorMessage)
                }
                getView().onVideoUpdated(errorObject)
            }

        })
    }

    /**
     * Logs the params at error level before fetching; failures reach onFollowed as {"error":
     * message}.
     */
    fun requestSelectedQuestion(url: String, params: Map<String, String>) {
        Log.e("check_selected_question", "getSelectedQuestion params "+params)
        restApi.fetchDefaultObjectI1(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                getView().onFollowed(data)
            }
            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", errorMessage)
                }
                getView().onFollowed(errorObject)
            }

        })
    }

    /**
     * A failed request reports 0, the same value the listener would see for a real zero count.
     */
    fun requestCount(url: String, params: Map<String, String>) {

        restApi.fetchDefaultObjectZ2(url,params, object : ResultCallback<Int> {
            override fun onSuccess(data: Int) {
                getView().onCountUpdated(data)
            }

            override fun onError(errorMessage: String) {
                getView().onCountUpdated(0)
            }

        })

    }

    /**
     * Collects the values of the "data" object into a list, each tagged with a "concept_name"
     * copied from its concepts_info.full_form. Example: {"x": {"concepts_info": {"full_form":
     * "Alpha"}}} gives one object with concept_name "Alpha". A value that lacks concepts_info or
     * full_form is skipped by the catch.
     */
    private fun getConceptList(json: JSONObject): List<JSONObject> {
        Log.e("check_short_notes", "getConceptList: $json")
        val list = mutableListOf<JSONObject>()
        val iterator = json.keys()

        while (iterator.hasNext()) {
            val key = iterator.next()
            // This call sits outside the try, so a value that is not an object throws out of the
            // method rather than being skipped. For example, in {"a": {...}, "b": 5}, key "b"
            // throws.
            val obj = json.getJSONObject(key)
            try {
                // Use the concept's full form as its name
                val conceptsInfo = obj.getJSONObject("concepts_info")

                val name = conceptsInfo.getString("full_form")

                // put changes obj in place, so the object inside the response json also gains
                // concept_name.
                obj.put("concept_name", name)

                list.add(obj)
            } catch (e: Exception) {
                continue
            }
        }
        return list
    }

    /**
     * Uses the high-priority fetch. A missing "data" key and a failed request both produce an
     * empty list, which looks the same as a reply with no usable concepts.
     */
    fun requestParsedConcepts(url: String, params: Map<String, String>) {
        restApi.fetchHighPriorityObjectS1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                if (data.has("data")) {
                    val conceptsJson = data.getJSONObject("data")
                    getView().onLiveListLoaded(getConceptList(conceptsJson))
                } else {
                    getView().onLiveListLoaded(ArrayList())
                }
            }

            override fun onError(errorMessage: String) {
                getView().onLiveListLoaded(ArrayList())
            }
        })
    }

    /**
     * The list from RestApi is forwarded unchanged; on error an empty ArrayList is sent, so an
     * empty result and a failure look alike.
     */
    fun requestConceptList(url: String, params: Map<String, String>) {
        restApi.fetchListOfObjects(url,params, object : ResultCallback<List<JSONObject>> {
            override fun onSuccess(data: List<JSONObject>) {
                getView().onListUpdated(data)
            }

            override fun onError(errorMessage: String) {
                getView().onListUpdated(ArrayList())
            }

        })
    }

    /**
     * Failures reach onCreated as {"error": message}, with the RestApi message kept.
     */
    fun requestUpdate(url: String, params: Map<String, String>) {

        restApi.fetchV4ObjectY(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                getView().onCreated(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", errorMessage)
                }
                getView().onCreated(errorObject)
            }

        })
    }

    /**
     * Failures reach onEdited as {"error": message}, with the RestApi message kept.
     */
    fun requestStatus(url: String, params: Map<String, String>) {

        restApi.fetchV4ObjectLinkW1(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                getView().onEdited(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", errorMessage)
                }
                getView().onEdited(errorObject)
            }

        })
    }

    /**
     * Failures reach onDetails as {"error": message}, with the RestApi message kept.
     */
    fun requestDetails(url: String, params: Map<String, String>) {

        restApi.fetchV4Object2(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                getView().onDetails(data)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().apply {
                    put("error", errorMessage)
                }
                getView().onDetails(errorObject)
            }

        })


    }

    /**
     * Only the "message" string is passed on. If that key is missing or is not a string, the
     * exception is printed and the same connection text used by onError is sent, so a malformed
     * reply looks like a network failure.
     */
    fun requestMessage(url: String, params: Map<String, String>) {

        restApi.fetchDefaultObjectJ(url,params, object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                try {
                    getView().onMessage(data.getString("message"))
                }catch (ex:Exception){
                    ex.printStackTrace()
                    getView().onMessage("Please check your internet connection.")
                }
            }
            override fun onError(errorMessage: String) {
                getView().onMessage("Please check your internet connection.")
            }
        })
    }

    /**
     * On success the raw string goes to onWarning. On failure the RestApi message is replaced by a
     * fixed retry prompt.
     */
    fun requestText(url: String, params: Map<String, String>) {

        restApi.fetchDefaultString(url,params, object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                getView().onWarning(data)
            }

            override fun onError(errorMessage: String) {
                getView().onWarning("Something went wrong, please try again.")
            }

        })



    }
}
