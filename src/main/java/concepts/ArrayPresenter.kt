/*
 * Fetches a JSON array through the RestApi and passes it to the CommentsListener given at
 * construction; on a failed request nothing is sent, so the listener gets no callback at all.
 */
package concepts

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import video.callbacks.CommentsListener

class ArrayPresenter(private val restApi : RestApi, private val view: CommentsListener) {

    fun getView(): CommentsListener = view


    fun loadArray(url: String, params: Map<String, String>) {

        restApi.fetchDefaultArrayL(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {

                getView().onCommentsLoaded(data)

            }

            override fun onError(errorMessage: String) {
                // Errors are ignored here.
            }

        })
    }
}
