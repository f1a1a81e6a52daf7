/*
 * Fetches one detail object through RestApi.fetchV3ObjectN1 and sends DetailsView.showItem either
 * the response or a new JSONObject whose only key, "error", holds the failure message.
 */
package app.presenter6

import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import app.api2.RestApi
import app.view.DetailsView
import org.json.JSONObject

class DetailsPresenter(private val restApi: RestApi, val view: DetailsView) {
    private val gson = Gson()

    fun loadDetails(query: String, params: Map<String, String>) {
        restApi.fetchV3ObjectN1(query, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showItem(result)
            }
            override fun onError(message: String) {
                val `object` = JSONObject()
                `object`.put("error", message)
                view.showItem(`object`)
            }
        })
    }
}
