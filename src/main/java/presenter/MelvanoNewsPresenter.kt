/*
 * Sends one request whose object is split into its "News" and "Updates" arrays for
 * onCoursesLoaded; a failure goes to onError as its message.
 */
package presenter

import app.api2.RestApi
import app.callback.CourseListCallback
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/** Loads news_updates and hands its "News" and "Updates" items to the news screen. */
class MelvanoNewsPresenter(private val restApi: RestApi, val view: CourseListCallback) {

    fun loadNews(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectK0(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onCoursesLoaded(items(data.optJSONArray("News")), items(data.optJSONArray("Updates")))
            }

            override fun onError(errorMessage: String) {
                view.onError(errorMessage)
            }
        })
    }

    /**
     * A missing key gives null and so an empty list, because the range is 0 until 0 and the !! is
     * never reached; three elements give indexes 0, 1 and 2.
     */
    private fun items(array: JSONArray?): List<JSONObject> =
        (0 until (array?.length() ?: 0)).map { array!!.getJSONObject(it) }
}
