/*
 * Callback contract for a screen that shows exam types, stream events, replays and JSON results.
 * showDetails declares JSONException so Java callers must handle it.
 */
package viewcallbacks

import app.model.ExamType
import app.model.StreamType
import app.model2.AvatarData
import org.json.JSONException
import org.json.JSONObject

interface DataView {
    fun onExamTypeLoaded(examTypeList: List<ExamType>)
    fun showMessage(message: String)
    fun showEvents(streamList: List<StreamType>)
    fun showReplays(replayClasses: List<AvatarData>)
    fun showTrialResult(json: JSONObject)
    @Throws(JSONException::class)
    fun showDetails(json: JSONObject)
    fun showStatus(json: JSONObject)
    fun showPerformance(json: JSONObject)
}
