/*
 * request asks RestApi for the array at url, sorts it by lecture_date_time, converts it with Gson
 * and gives the list to the view. On failure, the message goes to showError instead. Each call
 * creates its own callback, so overlapping requests each report separately.
 */
package app.presenter

import app.api2.RestApi
import app.model.LiveClassLecture
import app.view.LiveClassLectureView
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import video.presenter.LectureListTypeToken

/**
 * Loads a live class's lectures for the lecture list screen and hands them to the view.
 */
class LiveClassLecturePresenter(private val restApi: RestApi, val view: LiveClassLectureView) {

    private val gson = Gson()

    fun request(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArray(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                // Oldest first, the same order the video screen gets from VideoPresenter, so a
                // position picked here names the same lecture there.
                val sortedArray = AppController.getInstance().sortJsonArray(
                    data, "lecture_date_time", "ASC", priority = true
                )
                // The type token supplies the list's element type, which Gson cannot see at run
                // time because of type erasure.
                val lectures: ArrayList<LiveClassLecture> =
                    gson.fromJson(sortedArray.toString(), LectureListTypeToken().type)
                view.showLiveLectures(lectures)
            }

            override fun onError(message: String) {
                view.showError(message)
            }
        })
    }
}
