/*
 * Callback surface for content loading: single JSON profile or detail objects; lists of JSON
 * items, solved examples, practice questions or video details; and four string-only error,
 * message, warning and failure signals.
 */
package app.callback5

import app.model.IndividualPracticeQuestion
import app.model.IndividualSolvedExample
import app.model.VideoDetails
import org.json.JSONObject

interface ContentCallback {
    fun onProfileLoaded(topic: JSONObject)
    fun onErrorReceived(error: String)
    fun onDetailLoaded(html: JSONObject)
    fun onMessageReceived(error: String)
    fun onWarningReceived(error: String)
    fun onFailureReceived(error: String)
    fun onItemsLoaded(doubtList: List<JSONObject>)
    fun onSectionsLoaded(sectionList: List<IndividualSolvedExample>)
    fun onTopicsLoaded(examList: List<IndividualPracticeQuestion>)
    fun onCoursesLoaded(courseList: List<VideoDetails>)
}
