/*
 * Implemented by the screen; SpeedTestPerformancePresenter calls onReportLoaded once per fetched
 * report.
 */
package performanceview

import org.json.JSONObject

/**
 * The speed-test report screen: receives the report, or an object whose only key is "error".
 */
interface SpeedTestPerformanceView {
    fun onReportLoaded(response: JSONObject)
}
