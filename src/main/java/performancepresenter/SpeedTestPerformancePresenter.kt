/*
 * Fetches one speed test's report through the v2 API and always answers the view with one
 * onReportLoaded call, carrying the server's object or an error object.
 */
package performancepresenter

import app.api2.RestApi
import com.welvodor.utils.ResultCallback
import org.json.JSONObject
import performanceview.SpeedTestPerformanceView

/**
 * Loads a speed test's report and hands the whole answer to the view.
 */
class SpeedTestPerformancePresenter(
    private val restApi: RestApi,
    val view: SpeedTestPerformanceView,
) {

    /**
     * url and params pass to fetchV2ObjectY0 unchanged, and nothing is kept between calls, so each
     * fetch reports on its own.
     */
    fun fetchReport(url: String, params: Map<String, String>) {
        // Speed tests are served by the v2 API, like their list, start and submit calls.
        restApi.fetchV2ObjectY0(
            url,
            params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.onReportLoaded(data)
                }

                // Failures reach the view as an object holding only "error".
                override fun onError(error: String) {
                    view.onReportLoaded(JSONObject().apply { put("error", error) })
                }
            }
        )
    }
}
