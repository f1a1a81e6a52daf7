/*
 * Fetches a JSON array through RestApi and hands its elements to ListView as a list of
 * JSONObjects.
 */
package lists

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import planlist.ListView
import org.json.JSONArray
import org.json.JSONObject

class PlanPresenter(
    private val restApi: RestApi,
    val view: ListView
) {

    fun loadPlanList(url: String, params: Map<String, String>) {

        restApi.fetchDefaultArrayE(
            url,
            params,
            object : ResultCallback<JSONArray> {

                override fun onSuccess(data: JSONArray) {

                    val list = mutableListOf<JSONObject>()

                    for (i in 0 until data.length()) {

                        // Elements are copied in array order; getJSONObject throws if an element
                        // is not an object.
                        list.add(data.getJSONObject(i))
                    }

                    view.onPlanListLoaded(list)
                }

                override fun onError(errorMessage: String) {

                    // Failure reaches the view as an empty list, the same as an empty response.
                    view.onPlanListLoaded(mutableListOf())
                }
            }
        )
    }
}
