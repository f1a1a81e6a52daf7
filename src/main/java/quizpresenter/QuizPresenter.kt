/*
 * Wraps RestApi calls for a quiz screen. Each public method passes url and params to a different
 * RestApi fetch method and turns the result into one call on the ResponseListener view. On error
 * each method still calls the view, with a fallback such as a fixed message, zeroed progress, an
 * empty list or a JSONObject holding an error key. parseConceptList serves only loadItems.
 */
package quizpresenter

import android.util.Log
import app.api2.RestApi
import app.listener.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class QuizPresenter (private val api: RestApi,
                    val view: ResponseListener
) {

    /**
     * Turns an object keyed by ids into a list of its values, adding concepts_info.full_form to
     * each as concept_name. Values lacking either key are skipped without notice. A value that is
     * not itself an object throws at getJSONObject(key), outside the try.
     */
    private fun parseConceptList(json: JSONObject): MutableList<JSONObject> {
        val resultList = mutableListOf<JSONObject>()
        val keys = json.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            val obj = json.getJSONObject(key)

            /* Adding custom property */
            try {
                // put changes obj in place, so the object inside the response also gains
                // concept_name. Example: {"a":{"concepts_info":{"full_form":"X"}},"b":{}} yields
                // one element, a's object with concept_name X.
                obj.put("concept_name", obj.getJSONObject("concepts_info").getString("full_form"))
                resultList.add(obj)
            } catch (e: Exception) {
            }
        }

        return resultList
    }

    fun loadQuestions(url: String, params: Map<String, String>) {

        api.fetchDefaultString(url, params, object : ResultCallback<String> {
            override fun onSuccess(response: String) {
                // Success passes the raw response string through unchanged.
                view.onErrorMessage(response)
            }

            override fun onError(error: String) {
                view.onErrorMessage("Something went wrong, please try again.")
            }

        })
    }

    fun submitAnswer(url: String, params: Map<String, String>) {

        api.fetchDefaultObjectJ(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {

                try {

                    // getString throws when message is missing, which lands in the catch and shows
                    // the same connection text as a failed request.
                    val message = response.getString("message")
                    view.onMessageReceived(message)

                } catch (e: Exception) {
                    e.printStackTrace()
                    view.onMessageReceived("Please check your internet connection.")
                }

            }

            override fun onError(error: String) {
                view.onMessageReceived("Please check your internet connection.")
            }

        })


    }


    fun loadResult(url: String, params: Map<String, String>) {

        api.fetchV4Object2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                view.onDataLoaded(response)
            }

            override fun onError(error: String) {
                // The RestApi error string reaches the view under the error key, unlike
                // submitReport and loadHint, which always put 1.
                JSONObject().put("error", error).let { view.onDataLoaded(it) }
            }

        })

    }

    fun submitReport(url: String, params: Map<String, String>) {

        api.fetchV2Object2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                view.onConceptLoaded(response)
            }

            override fun onError(error: String) {
                // The error key is always the string 1, whatever the failure message was.
                JSONObject().put("error", "1").let { view.onConceptLoaded(it) }
            }

        })

    }


    fun loadHint(url: String, params: Map<String, String>) {

        api.fetchV2ObjectT(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                view.onObjectReceived(response)
            }

            override fun onError(error: String) {
                JSONObject().put("error", "1").let { view.onObjectReceived(it) }
            }

        })


    }

    fun loadStats(url: String, params: Map<String, String>) {

        api.fetchV2ObjectU(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {

                try {


                    // report_json may arrive as a JSON-encoded string, parsed here, or as a nested
                    // object. A missing key yields an empty object, which falls to the zeroed
                    // branch below. A string that is not valid JSON throws and is caught below.
                    val jsonObject = if (response.has("report_json") && response["report_json"] is String) {
                        JSONObject(response.getString("report_json"))
                    } else if (response.has("report_json") && response["report_json"] is JSONObject) {
                        response.getJSONObject("report_json")
                    } else {
                        JSONObject()
                    }


                    // Only marks is checked here; if marks is present but any other count is
                    // missing, getInt throws and the catch also reports zeros.
                    if (jsonObject!!.has("marks")) {

                        Log.e("assignmentStats", "stats: $jsonObject")

                        val marks = jsonObject.getInt("marks")
                        val correctCount = jsonObject.getInt("correct_count")
                        val wrongCount = jsonObject.getInt("wrong_count")
                        val skipCount = jsonObject.getInt("skip_count")
                        val attempted = jsonObject.getInt("attempted")
                        // total_questions is read as a string and converted, so a number such as
                        // 20 becomes "20" and then 20. A non-numeric value throws
                        // NumberFormatException, which is caught below.
                        val totalQuestions = jsonObject.getString("total_questions").toInt()

                        view.onProgressUpdated(marks, correctCount, wrongCount, skipCount, attempted, totalQuestions)
                    } else {
                        view.onProgressUpdated(0,0,0,0,0,0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    view.onProgressUpdated(0,0,0,0,0,0)
                }


            }

            override fun onError(error: String) {
                // A failed request shows the same all-zero progress as a report without marks.
                JSONObject().put("error", "1").let { view.onProgressUpdated(0,0,0,0,0,0) }
            }

        })



    }

    fun loadItems(url: String, params: Map<String, String>) {

        api.fetchHighPriorityObjectS1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {

                // A response without data gives an empty list; data that is present but not an
                // object makes getJSONObject throw inside this callback.
                if (response.has("data")) {
                    val data = response.getJSONObject("data")
                    view.onListLoaded(parseConceptList(data))
                } else {
                    view.onListLoaded(mutableListOf())
                }


            }

            override fun onError(error: String) {
                view.onListLoaded(mutableListOf())
            }

        })





    }

    fun loadSummary(url: String, params: Map<String, String>) {

        api.fetchDefaultStringR1(url, params, object : ResultCallback<String> {
            override fun onSuccess(response: String) {
                view.onTextReceived(response)
            }

            override fun onError(error: String) {
                // The error text goes to the same onTextReceived as a successful response.
                view.onTextReceived(error)
            }

        })

    }

}
