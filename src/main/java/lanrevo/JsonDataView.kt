/*
 * Callback contract for a screen that receives JSON results and TestQuestion lists; each result
 * type has its own method.
 */
package lanrevo

import app.model.TestQuestion
import org.json.JSONObject

interface JsonDataView {
    fun onFailure(json: JSONObject)
    fun onClasses(classes: List<TestQuestion>)
    fun onDetails(json:JSONObject)
    fun onTrialClaimed(json:JSONObject)
    fun onUpdated(json:JSONObject)
    fun onPerformance(json:JSONObject)
    fun onReplays(replays: List<TestQuestion>)
}
