package lecture.callbacks

import org.json.JSONException
import org.json.JSONObject

/**
 * Lecture loading callbacks. The three list methods may throw JSONException.
 */
interface LectureListener {
    @Throws(JSONException::class)
    fun onListLoaded(rootList: List<JSONObject>)

    @Throws(JSONException::class)
    fun onItemsLoaded(dataList: ArrayList<JSONObject>)

    @Throws(JSONException::class)
    fun onListReceived(rootList: List<JSONObject>)

    fun onError(msg: String)
}
