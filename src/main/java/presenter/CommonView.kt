/*
 * Implemented by the screen; CommonPresenter picks among these by url and by success or failure.
 */
package presenter

import org.json.JSONObject

/**
 * Receives the results of CommonPresenter's calls. Errors arrive as {"error": message}.
 */
interface CommonView {
    fun onEventCountResponse(response: JSONObject)
    fun onApiSuccess(response: JSONObject)
    fun onApiError(response: JSONObject)
    fun onApiFailure(response: JSONObject)
}
