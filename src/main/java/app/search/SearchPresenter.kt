/*
 * Fetches JSON arrays through RestApi and hands them to a LectureListener as lists of JSONObject.
 * The three load methods differ only in which listener method gets the list: onItemsLoaded,
 * onListReceived or onListLoaded. Results arrive through the callback, not as return values. Every
 * failure reaches the view as the same fixed message, and the server's error text is dropped.
 */
package app.search

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import lecture.callbacks.LectureListener
import org.json.JSONArray
import org.json.JSONObject

class SearchPresenter(private val restApi: RestApi, val view: LectureListener) {

    /**
     * The list keeps the array's order. An empty array still produces an empty list, which is
     * passed to onItemsLoaded.
     */
    fun loadResults(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayY1(url, params,
                object : ResultCallback<JSONArray> {
                    override fun onSuccess(data: JSONArray) {
                        val result: ArrayList<JSONObject> = ArrayList()
                        for (i in 0 until data.length()) {
                            // getJSONObject throws if an element is not an object, so one such
                            // entry keeps the whole list from reaching the view.
                            val item = data.getJSONObject(i)
                            result.add(item)
                        }
                        view.onItemsLoaded(result)
                    }

                    override fun onError(errorMessage: String) {
                        view.onError("Network issue")
                    }
                }
        )
    }

    /**
     * Parses the same way as loadResults, but the list goes to onListReceived.
     */
    fun loadWebResults(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayY1(url, params,
                object : ResultCallback<JSONArray> {
                    override fun onSuccess(data: JSONArray) {
                        val result: MutableList<JSONObject> = mutableListOf()
                        for (i in 0 until data.length()) {
                            val item = data.getJSONObject(i)
                            result.add(item)
                        }
                        view.onListReceived(result)
                    }

                    override fun onError(errorMessage: String) {
                        view.onError("Network issue")
                    }
                }
        )
    }

    /**
     * Parses the same way again and reports the list to onListLoaded.
     */
    fun loadMoreResults(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayY1(url, params,
                object : ResultCallback<JSONArray> {
                    override fun onSuccess(data: JSONArray) {
                        val result: MutableList<JSONObject> = mutableListOf()
                        for (i in 0 until data.length()) {
                            val item = data.getJSONObject(i)
                            result.add(item)
                        }
                        view.onListLoaded(result)
                    }

                    override fun onError(errorMessage: String) {
                        view.onError("Network issue")
                    }
                }
        )
    }


}
