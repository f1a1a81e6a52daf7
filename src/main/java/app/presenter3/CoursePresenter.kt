/*
 * Fetches JSON from a URL with parameters through RestApi and always hands the view exactly one
 * JSONObject. On success that is the response itself; on failure it is a new object whose "error"
 * key holds the message, so both outcomes arrive through onJsonReady.
 */
package app.presenter3

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import listeners2.JsonListener
import org.json.JSONObject

class CoursePresenter(
    private val restApi: RestApi,
    val view: JsonListener,
) {

    fun fetchCourses(url: String, params: Map<String, String>) {
        restApi.fetchV2ObjectM1(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.onJsonReady(data)
                }

                override fun onError(error: String) {

                    view.onJsonReady(
                        JSONObject().apply {
                            put("error", error)
                        }
                    )
                }
            }
        )
    }
}
