/*
 * Requests live-class data through RestApi and reports back to a TestListCallback. loadLiveClasses
 * splits the response into ongoing, upcoming and previous arrays. It parses each element with
 * AppController's parseLiveClass and passes the three lists over in a single call. submitRequest
 * never reports data, only a message text.
 */
package liveclass

import android.util.Log
import app.api2.RestApi
import app.callbacks3.TestListCallback
import app.model.LiveClass
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvodor.AppController
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class LiveClassPresenter(
    private val restApi: RestApi,
    val view: TestListCallback
) {
    fun submitRequest(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectR2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                // Both branches report through view.onError even when the request succeeds. The
                // server's "message" text is passed if the response has one, otherwise a fixed
                // retry message.
                if (response.has("message")){
                    val result = response.getString("message")
                    view.onError(result)
                }else{
                    view.onError("Something went wrong, please try again.")
                }
            }
            override fun onError(error: String) {
                view.onError(error)
            }
        })
    }
    private val gson = Gson()
    fun loadLiveClasses(
        url: String,
        params: Map<String, String>
    ) {
        restApi.postDefaultObjectB(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(response: JSONObject) {
                // JSONObject.get throws JSONException when a key is absent, so all three keys are
                // expected in the response.
                val ongoing = response.get("ongoing")
                val upcoming = response.get("upcoming")
                val previous = response.get("previous")
                val list: ArrayList<LiveClass> = ArrayList()
                val list2: ArrayList<LiveClass> = ArrayList()
                val list3: ArrayList<LiveClass> = ArrayList()
                object : TypeToken<ArrayList<LiveClass>>() {}.type
                // A value that is not a JSONArray, such as JSON null, is skipped, so its list
                // stays empty.
                if (ongoing is JSONArray) {
                    for (i in 0 until ongoing.length()) {
                        // Each array element must be a JSON object, because getJSONObject throws
                        // for any other value.
                        val jsonObject = ongoing.getJSONObject(i)
                        val liveClass = AppController.getInstance().parseLiveClass(jsonObject)
                        Log.e("Liveclass","top: $liveClass")
                        list.add(liveClass)
                    }
                }
                if (upcoming is JSONArray) {
                    for (i in 0 until upcoming.length()) {
                        val jsonObject = upcoming.getJSONObject(i)
                        val liveClass = AppController.getInstance().parseLiveClass(jsonObject)
                        Log.e("Liveclass","top: $liveClass")
                        list2.add(liveClass)
                    }
                }
                if (previous is JSONArray) {
                    for (i in 0 until previous.length()) {
                        val jsonObject = previous.getJSONObject(i)
                        val liveClass = AppController.getInstance().parseLiveClass(jsonObject)
                        Log.e("Liveclass","top: $liveClass")
                        list3.add(liveClass)
                    }
                }
             // The arguments go in the order upcoming, previous, ongoing, which differs from the
             // order in which the lists were built.
             view.onTestsLoaded(list2,list3,list)
            }
            override fun onError(error: String) {
                view.onError(error)
            }
        })
    }
}
