/*
 * Declares callbacks through which a screen receives loaded data, mostly as nullable JSON objects,
 * models or lists. It also receives topic, level and plan selections, title and header changes,
 * and message and error strings. Only onMessage, onError and onHeaderChanged take non-null
 * strings.
 */
package app.callbacks2

import app.model.PracticeQuestion
import app.model.StartExploreResponse
import app.model.VideoDetails
import org.json.JSONObject

interface ScreenListener {
    fun onCourseLoaded(details: JSONObject?)
    fun onProgressLoaded(progress: JSONObject?)
    fun onExamLoaded(exam: JSONObject?)
    fun onPlanLoaded(detailsObj: VideoDetails?)
    fun onSubjectsLoaded(subjects: List<PracticeQuestion>?)
    fun onTopicSelected(name: String?)
    fun onLevelSelected(level: String?)
    fun onResultLoaded(data: JSONObject?)
    fun onDataLoaded(data: JSONObject?)
    fun onTitleChanged(title: String?)
    fun onMessage(message: String)
    fun onError(message: String)
    fun onHeaderChanged(title: String)
    fun onDetailsLoaded(details: JSONObject?)
    fun onUserLoaded(response: JSONObject?)
    fun onSummaryLoaded(summary: JSONObject?)
    /**
     * Carries the chosen plan together with two optional strings, a tag and a tab.
     */
    fun onPlanSelected(plan: StartExploreResponse?, tag: String?, tab: String?)
    fun onListLoaded(list: List<JSONObject>?)
}
