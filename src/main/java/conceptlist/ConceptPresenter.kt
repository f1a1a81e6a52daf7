/*
 * Fetches a JSON array for the given url and params and hands its elements to the view as a list
 * of JSONObject. On error the view gets an empty list, so onItemsLoaded serves both outcomes.
 */
package conceptlist

import app.api2.RestApi
import app.callback3.ItemsCallback
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class ConceptPresenter (private val api: RestApi,
                        val view: ItemsCallback
) {

    fun loadConcepts(url: String, params: Map<String, String>) {

        api.fetchDefaultArrayP(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(response: JSONArray) {

                val filteredList = mutableListOf<JSONObject>().apply {
                    for (i in 0 until response.length()) {
                        // Every index is copied without filtering; getJSONObject throws if an
                        // element is not an object.
                        add(response.getJSONObject(i))
                    }
                }

                view.onItemsLoaded(filteredList)
            }

            override fun onError(error: String) {
                view.onItemsLoaded(mutableListOf())
            }

        })

    }

}
