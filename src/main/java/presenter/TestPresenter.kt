/*
 * Fetches a JSON object from a URL with parameters through RestApi and hands the outcome to the
 * view's onJsonReceived.
 */
package presenter

import android.util.Log
import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import callbacks2.JsonCallback as TestView
import org.json.JSONObject

class TestPresenter(private val restApi: RestApi,val view: TestView) {
    fun loadData(url: String,params:Map<String,String>) {
        Log.e("Presenter","url: $url")
        restApi.fetchDefaultObjectY1(url,params,object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onJsonReceived(data)
            }

            override fun onError(errorMessage: String) {
                // Failures are wrapped as {"error": message}, so the view receives JSON on both
                // paths and has to check for the "error" key.
                val errorObject = JSONObject().apply {
                    put("error", errorMessage)
                }
                view.onJsonReceived(errorObject)
            }
        })
    }
}
