/*
 * Sends two independent requests through different RestApi calls, each answered by its own
 * JourneyView method with the server's object or an error object. Nothing is kept between them.
 */
package presenter

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import contract.JourneyView
import org.json.JSONArray
import org.json.JSONObject

/** The course list's requests: the courses of each subject from their offsets, and verifying one course. */
class JourneyPresenter(private val restApi: RestApi, val view: JourneyView) {

    fun requestJourneyStatus(url: String, params: Map<String, String>) {
        restApi.fetchV3ObjectE1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onJourneyStatusLoaded(data)
            }

            // The screen reads the physics and chemistry lists and counts from every answer, a
            // failure's included, so they come empty with the error.
            override fun onError(errorMessage: String) {
                view.onJourneyStatusLoaded(
                    JSONObject().put("error", errorMessage).put("physics_count", 0).put("chemistry_count", 0)
                        .put("physics_data", JSONArray()).put("chemistry_data", JSONArray())
                )
            }
        })
    }

    fun requestVerifyJourney(url: String, params: Map<String, String>) {
        // Verification uses its own RestApi call, verifyJourneyY2, and hands the object back as it
        // is.
        restApi.verifyJourneyY2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.onJourneyVerified(data)
            }

            override fun onError(errorMessage: String) {
                // Only "error" is set here, unlike the status failure, so the view must check that
                // key before reading anything else.
                view.onJourneyVerified(JSONObject().put("error", errorMessage))
            }
        })
    }
}
