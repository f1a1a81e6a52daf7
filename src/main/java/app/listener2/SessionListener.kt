/*
 * Callback pair delivering a session id and the session's JSON data.
 */
package app.listener2

import org.json.JSONObject

interface SessionListener {

    fun onSessionIdReceived(sessionId: String)

    fun onSessionDataReceived(data: JSONObject)
}
