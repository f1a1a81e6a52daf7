package app.tests

import org.json.JSONObject

/**
 * The screen a TestPresenter answers. Each call gets the server's object, or on failure one whose
 * only key is "error".
 */
interface ActivityCallback {
    /** A test's questions, loaded for a section. */
    fun onDataLoaded(response: JSONObject)

    /** The start (or restart) of an attempt was recorded. */
    fun onAttemptSubmitted(response: JSONObject)

    /** The whole test was submitted. */
    fun onResultReceived(response: JSONObject)

    /** One section was submitted. */
    fun onReportLoaded(response: JSONObject)
}
