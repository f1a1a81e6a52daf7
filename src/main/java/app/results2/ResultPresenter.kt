/*
 * Fetches a JSON object through RestApi and passes it to the view. A failure arrives instead as an
 * object whose "error" key holds the message, so the view always receives a JSONObject.
 */
package app.results2

import app.api2.RestApi
import views.ResultView
import com.welvodor.utils.ResultCallback
import org.json.JSONObject

class ResultPresenter(private val restApi: RestApi, val view: ResultView){
    fun fetchData(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectQ(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.showResult(data)
            }
            override fun onError(errorMessage: String) {
                val errorObject = JSONObject().put("error", errorMessage)
                view.showResult(errorObject)
            }
        })
    }
}
