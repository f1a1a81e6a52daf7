/*
 * Declares the callbacks through which a screen receives errors, lists, progress values, JSON
 * objects and text. None has a default body, so every method must be implemented.
 */
package app.listener

import org.json.JSONObject

interface ResponseListener {
    fun onErrorMessage(message: String)
    fun onListLoaded(itemList: List<JSONObject>)
    fun onProgressUpdated(status: Int, moduleId: Int, subjectId: Int, typeId: Int, topicId: Int, messageRes: Int)
    fun onDataLoaded(data: JSONObject)
    fun onObjectReceived(data: JSONObject)
    fun onConceptLoaded(data: JSONObject)
    fun onTextReceived(text: String)
    fun onMessageReceived(message: String)
}
