/*
 * Sends requests through RestApi and hands the parsed outcomes to a ResponseHandler view.
 * loadQuestions turns a JSON array into a QuestionDetail list with Gson, and a failure delivers an
 * empty list. submitAnswer and submitFeedback forward a JSON object. On their failure paths, each
 * sends instead an object carrying only an "error" message, so the view gets a callback whether
 * the request succeeds or not.
 */
package questions

import app.api.ResponseHandler
import app.api2.RestApi
import app.model.QuestionDetail
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class QuestionPresenter(private val restApi: RestApi, val view: ResponseHandler ) {

     val gson = Gson()

    fun loadQuestions(url: String, params: Map<String,String>){
        restApi.fetchDefaultArray(url,  params,object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                // The token keeps the element type that a plain List class would lose to erasure.
                val questionListType = QuestionListType().type
                val result =  gson.fromJson<List<QuestionDetail>>(data.toString(),questionListType)
                view.onItemsLoaded(result)
            }

            override fun onError(errorMessage: String) {
                view.onItemsLoaded(arrayListOf())
            }

        } )

    }


    fun submitAnswer( url: String, params: Map<String,String>) {

        restApi.fetchDefaultObject(url,params,object: ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // Without a true "response" flag, the view receives an error.
                if(!data.has("response") || !data.getBoolean("response")) {
                    // Calls this callback's own onError, so a rejected answer reaches the view as
                    // {"error": ...}.
                    onError("Answer was not accepted")
                    return
                }
                // Only the first item of "data" is forwarded, and a missing or empty array is
                // reported as an error.
                val dataArray = data.optJSONArray("data")
                // Also null when the first element is not a JSON object.
                val jsonObject = dataArray?.optJSONObject(0)
                if (jsonObject == null) {
                    onError("No answer data")
                    return
                }
                view.parseResponse(jsonObject)

            }

            override fun onError(errorMessage: String) {
                val jsonObject = JSONObject()
                jsonObject.put("error",errorMessage)
                view.parseResponse(jsonObject)
            }
        })

    }

    fun submitFeedback(url: String, params: Map<String,String>){
        // Unlike submitAnswer, the reply goes to onResponse unchecked, with no "response" flag
        // test.
        restApi.fetchDefaultObjectK0(url,params,object: ResultCallback<JSONObject>{
            override fun onSuccess(data: JSONObject) {
                view.onResponse(data)
            }

            // Uses the same single-key error shape as submitAnswer, but goes to onResponse.
            override fun onError(errorMessage: String) {
                val jsonObject = JSONObject()
                jsonObject.put("error",errorMessage)
                view.onResponse(jsonObject)
            }
        })
    }

}
