/*
 * Loads live-class sessions and a status message through RestApi and reports them to a
 * LiveClassView. loadSessions reads three keys from one response, parses each array entry with
 * AppController.instance.parseLiveClass and passes the three lists to showGroupedLists.
 * handleResponseMessage shows the server's "message" text or a fallback. Both report request
 * failures through showListError.
 */
package app.presenter6

import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.utils.ResultCallback
import app.api2.RestApi
import app.model.LiveClass
import app.view.LiveClassView
import org.json.JSONArray
import org.json.JSONObject

class SessionPresenter(private val restApi: RestApi, val view: LiveClassView) {
    private val gson = Gson()
    fun loadSessions(query: String, params: Map<String, String>) {
        restApi.postDefaultObjectB(query, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // JSONObject.get throws JSONException if the key is absent, so a response missing
                // any of the three keys stops before the view is called.
                val ongoingData: Any = result.get("ongoing")
                // The "upcoming" array goes into the list named completed, which is passed last to
                // showGroupedLists.
                val completedData: Any = result.get("upcoming")
                val previousData: Any = result.get("previous")
                val ongoing = ArrayList<LiveClass>()
                val completed = ArrayList<LiveClass>()
                val previous = ArrayList<LiveClass>()
                // A value that is not an array, such as JSONObject.NULL or a string, leaves its
                // list empty instead of failing.
                if ( ongoingData is JSONArray )
                    for (index in 0 until ongoingData.length())
                        ongoing.add(AppController.instance.parseLiveClass(ongoingData.getJSONObject(index)))
                if ( completedData is JSONArray )
                    for (index in 0 until completedData.length())
                        completed.add(AppController.instance.parseLiveClass(completedData.getJSONObject(index)))
                if ( previousData is JSONArray )
                    for (index in 0 until previousData.length())
                        previous.add(AppController.instance.parseLiveClass(previousData.getJSONObject(index)))
                // Argument order is ongoing, previous, then the "upcoming" list.
                view.showGroupedLists(ongoing, previous, completed)
            }

            override fun onError(message: String) {
                view.showListError(message)
            }
        })
    }

    fun handleResponseMessage(query: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectR2(query, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Checking has() first avoids a JSONException when the key is missing and shows
                // the fallback text instead.
                if (result.has("message"))
                    view.showEmptyMessage(result.getString("message"))
                else
                    view.showEmptyMessage("Something went wrong, please try again.")
            }

            override fun onError(message: String) {
                view.showListError(message)
            }
        })
    }
}
