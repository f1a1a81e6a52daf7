/*
 * Both callbacks take the server's JSON as it stands, so the screen itself checks for "error".
 */
package contract

import org.json.JSONObject

/**
 * The course list screen: one page of the user's courses per subject, and the answer to verifying
 * the course picked. A failed request arrives as an object holding "error".
 */
interface JourneyView {
    fun onJourneyStatusLoaded(response: JSONObject)
    fun onJourneyVerified(response: JSONObject)
}
