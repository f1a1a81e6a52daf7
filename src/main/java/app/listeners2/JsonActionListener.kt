/*
 * Receives the JSONObject for each test action: start, resume, complete, cancel and result.
 */
package app.listeners2

import org.json.JSONObject

interface JsonActionListener {
    fun onStart(json: JSONObject)
    fun onResume(json: JSONObject)
    fun onComplete(json: JSONObject)
    fun onCancel(json: JSONObject)
    fun onResult(json: JSONObject)
}
