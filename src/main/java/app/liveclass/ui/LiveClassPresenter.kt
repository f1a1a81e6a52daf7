/*
 * Loads pages of live classes over REST and hands the parsed results to an ItemActionListener. The
 * four list methods take the same path: fetchDefaultObject, read the "live_class_list" array,
 * convert it with toClassList, then pass the list and "total_count" to the view. They differ only
 * in which view callback receives the result. submitRequest instead calls fetchDefaultObjectR2 and
 * reports a single message string. No state is kept between calls beyond the injected api and
 * view.
 */
package app.liveclass.ui

import app.api2.RestApi
import app.items.ItemActionListener
import app.model.LiveClass
import com.welvodor.AppController
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * LiveClassPresenter handles business logic and API interaction.
 */
class LiveClassPresenter(private val restApi: RestApi, val view: ItemActionListener) {

    /**
     * Keeps the server's order, and an empty array gives an empty list; a non-object element makes
     * getJSONObject throw, which the caller's catch absorbs.
     */
    private fun toClassList(array: JSONArray): List<LiveClass> {
        val list = ArrayList<LiveClass>()
        for (i in 0 until array.length()) {
            list.add(AppController.instance.parseLiveClass(array.getJSONObject(i)))
        }
        return list
    }

    fun fetchClasses(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObject(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                try {
                    // getJSONArray and getInt throw if a key is missing or has the wrong type; the
                    // catch then only prints the trace, so the view gets no callback at all.
                    val array = data.getJSONArray("live_class_list")
                    val list = toClassList(array)
                    view.onItemsInserted(list, data.getInt("total_count"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Transport errors reach the view unchanged through onQueryChanged, the same route
            // used by all four list methods.
            override fun onError(errorMessage: String) { view.onQueryChanged(errorMessage) }
        })
    }

    fun fetchMoreClasses(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObject(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                try {
                    val array = data.getJSONArray("live_class_list")
                    val list = toClassList(array)
                    // Parsed exactly as in fetchClasses, but delivered to onItemsSelected.
                    view.onItemsSelected(list, data.getInt("total_count"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onError(errorMessage: String) { view.onQueryChanged(errorMessage) }
        })
    }

    fun refreshClasses(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObject(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                try {
                    val array = data.getJSONArray("live_class_list")
                    val list = toClassList(array)
                    // Same parsing again, delivered to onItemsRemoved.
                    view.onItemsRemoved(list, data.getInt("total_count"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onError(errorMessage: String) { view.onQueryChanged(errorMessage) }
        })
    }

    fun loadNextClasses(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObject(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                try {
                    val array = data.getJSONArray("live_class_list")
                    val list = toClassList(array)
                    // Same parsing again, delivered to onItemsChanged.
                    view.onItemsChanged(list, data.getInt("total_count"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onError(errorMessage: String) { view.onQueryChanged(errorMessage) }
        })
    }

    fun submitRequest(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectR2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // The has check means a response without "message" still reports something,
                // falling back to the fixed text below.
                if (data.has("message")) {
                    val msg = data.getString("message")
                    view.onSearchSubmitted(msg)
                } else {
                    view.onSearchSubmitted("Something went wrong, please try again.")
                }
            }
            // The server's error text is dropped and replaced with the fixed fallback message.
            override fun onError(errorMessage: String) { view.onQueryChanged("Something went wrong, please try again.") }
        })
    }
}
