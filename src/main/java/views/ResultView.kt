/*
 * An implementer tells failure from success only by the presence of the "error" key.
 */
package views

import org.json.JSONObject

/**
 * Receives the answer of a result request: the server's object, or one whose only key is "error".
 */
interface ResultView {
    fun showResult(data: JSONObject)
}
