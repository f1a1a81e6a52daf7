/*
 * Sends requests through RestApi and passes their outcomes to ProfileView, with each method
 * supplying its own anonymous ResultCallback. For the status calls, a "status" of "1" sets the
 * refreshing or loading flag to true. A different value, a missing key or a request error sets it
 * to false. The list and detail calls turn JSON arrays into lists, or use Gson to map JSON into
 * model objects. Apart from the shared Gson instance, nothing is kept between calls.
 */
package video.presenter

import android.util.Log
import app.api2.RestApi
import app.model.LiveClassLecture
import app.model.LiveVideo
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject
import profile.ProfileView

class VideoPresenter(private val restApi: RestApi, val view: ProfileView) {

    /**
     * One Gson instance is reused by every callback below.
     */
    val gson: Gson = Gson()

    fun updateStatus(baseUrl: String, params: Map<String, String>) {
        this.restApi.fetchDefaultObjectI(baseUrl, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    if (result.has("status") && result.getString("status") == "1") {
                        this@VideoPresenter.view.setRefreshing(true)
                    } else {
                        this@VideoPresenter.view.setRefreshing(false)
                    }
                }

                override fun onError(error: String) {
                    // A failed request clears refreshing, the same as a non-"1" status.
                    this@VideoPresenter.view.setRefreshing(false)
                }
            })
    }

    fun loadComments(baseUrl: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayC(baseUrl, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                Log.e("videoPresenter", "comments: $result")
                val historyList = ArrayList<JSONObject>()
                // Copies each element in order; an empty array shows an empty history.
                // getJSONObject throws JSONException if an element is not an object.
                for (i in 0 until result.length()) {
                    historyList.add(result.getJSONObject(i))
                }
                view.showHistory(historyList)
            }

            override fun onError(error: String) {
                view.showError("Please check your internet connection.")
            }
        })
    }

    fun loadLectures(baseUrl: String, params: Map<String, String>) {
        restApi.fetchDefaultArray(baseUrl, params, object : ResultCallback<JSONArray> {

            override fun onSuccess(result: JSONArray) {
                // Orders the lectures by "lecture_date_time" ascending before they are mapped, so
                // the view gets them in that order.
                val sortedArray = AppController.getInstance().sortJsonArray(
                    result, "lecture_date_time", "ASC", priority = true
                )
                // Gson reads the sorted array from its text form, so the array is serialized
                // first.
                val json = sortedArray.toString()
                val listType = LectureListTypeToken().type
                // An empty array yields an empty list.
                val videos: ArrayList<LiveClassLecture> = gson.fromJson(json, listType)
                view.showUsers(videos)
            }

            override fun onError(error: String) {
                view.showError("Something went wrong, please try again.")
            }
        })
    }

    fun loadLiveVideo(baseUrl: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectD1b(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Maps the whole response object onto LiveVideo through its string form.
                val videoData: LiveVideo = gson.fromJson(result.toString(), LiveVideo::class.java)
                view.showProfile(videoData)
            }

            override fun onError(error: String) {
                view.showError("Please check your internet connection.")
            }
        })
    }

    fun toggleStatus(baseUrl: String, params: Map<String, String>) {
        // Same status-to-flag mapping as updateStatus, applied to the loading flag, with the
        // request sent through uploadImageForm.
        this.restApi.uploadImageForm(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                if (result.has("status") && result.getString("status") == "1") {
                    this@VideoPresenter.view.setLoading(true)
                } else {
                    this@VideoPresenter.view.setLoading(false)
                }
            }

            override fun onError(error: String) {
                this@VideoPresenter.view.setLoading(false)
            }
        })
    }

    fun sendMessage(baseUrl: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectV1(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Shows the server's own message when one is present. Otherwise, and on request
                // errors, it shows a generic fallback.
                if (result.has("message")) {
                    val message = result.getString("message")
                    view.showMessage(message)
                } else {
                    view.showMessage("Something went wrong")
                }
            }

            override fun onError(error: String) {
                view.showMessage("Something went wrong")
            }
        })
    }
}
