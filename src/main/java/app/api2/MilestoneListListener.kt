/*
 * Builds a list of Module records from a milestone response whose entries sit in the nested array
 * response["data"]["data"], and passes the complete list to the callback; a NetworkError is passed
 * on as its message.
 */
package app.api2

import errors.NetworkError
import android.util.Log
import listeners.ResponseListener
import com.welvodor.utils.ResultCallback
import org.json.JSONObject
import app.model.Module

class MilestoneListListener(private val callback: ResultCallback<List<Module>>) :
    ResponseListener {
    override fun onError(error: NetworkError) {
        callback.onError(error.message!!)
    }

    override fun onResponse(response: JSONObject) {
        Log.e("RestApi", "getMilestone: $response")
        val milestones = ArrayList<Module>()
        val data = response.getJSONObject("data")
        // The outer "data" is an object that wraps a second "data" array; for example
        // {"data":{"data":[{...},{...}]}} yields two modules.
        val jsonArray = data.getJSONArray("data")
        val length = jsonArray.length()
        for (i in 0 until length) {
            val jsonObject = jsonArray.getJSONObject(i)
            // getString throws JSONException for any absent field, so one incomplete element
            // aborts the whole list.
            val milestoneId = jsonObject.getString("milestone_id")
            val milestoneName = jsonObject.getString("milestone_name")
            val fullForm = jsonObject.getString("full_form")
            val status = jsonObject.getString("status")
            val milestoneType = jsonObject.getString("milestone_type")
            val conceptStatus = jsonObject.getString("concept_status")
            val conceptThumbnail = jsonObject.getString("concept_thumbnail")
            val solvedExampleStatus = jsonObject.getString("solved_example_status")
            val practiceQuestionStatus = jsonObject.getString("practice_question_status")
            // The constructor order differs from the read order: milestoneType and
            // conceptThumbnail come after the three status fields.
            val milestoneInfo = Module(
                milestoneId,
                milestoneName,
                fullForm,
                status,
                conceptStatus,
                solvedExampleStatus,
                practiceQuestionStatus,
                milestoneType,
                conceptThumbnail
            )
            milestones.add(milestoneInfo)
        }
        // An empty array still reaches onSuccess, as an empty list.
        callback.onSuccess(milestones)
    }
}
