/*
 * Both searches end in a list for the view. request reads a JSON array from the app's server into
 * onMatchesLoaded, and askWeb takes an already parsed list for onWebResults. A failure in either
 * gives an empty list, so the view cannot tell it from no results.
 */
package presenter

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import contract.MatchesView
import org.json.JSONArray
import org.json.JSONObject

/**
 * Finds solutions for a doubt: get_matches on the app's server, and a question search on an
 * outside web service whose absolute address the caller gives.
 */
class MatchesPresenter(private val restApi: RestApi, val view: MatchesView) {

    fun request(url: String, params: Map<String, Any?>) {
        // Every value the screen puts in is a string; the map is typed loosely only by the caller.
        @Suppress("UNCHECKED_CAST")
        restApi.fetchDefaultArrayI(url, params as Map<String, String>, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                val matches = ArrayList<JSONObject>()
                for (i in 0 until data.length()) {
                    // Each element must be a JSON object, or getJSONObject throws.
                    matches.add(data.getJSONObject(i))
                }
                view.onMatchesLoaded(matches)
            }

            override fun onError(message: String) {
                view.onMatchesLoaded(ArrayList())
            }
        })
    }

    fun askWeb(url: String, params: Map<String, String>) {
        restApi.fetchListOfJsonObjects(url, params, object : ResultCallback<List<JSONObject>> {
            override fun onSuccess(data: List<JSONObject>) {
                // fetchListOfJsonObjects delivers the list already parsed, and it is handed on as
                // it is.
                view.onWebResults(data)
            }

            override fun onError(message: String) {
                view.onWebResults(ArrayList())
            }
        })
    }
}
