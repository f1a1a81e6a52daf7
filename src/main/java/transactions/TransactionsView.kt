/*
 * View contract for messages, errors, a nullable module list, and raw JSON whose handler may throw
 * JSONException.
 */
package transactions

import app.model.IndividualModule
import org.json.JSONException
import org.json.JSONObject

interface TransactionsView {
    fun showMessage(message: String)
    fun showError(error: String)
    fun showTransactions(transactions: List<IndividualModule>?)

    @Throws(JSONException::class)
    fun showJson(json: JSONObject?)
}
