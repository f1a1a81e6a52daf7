/*
 * Declares callbacks for handling a JSON response: parsing it, receiving it raw, and receiving
 * loaded question items.
 */
package app.api

import app.model.QuestionDetail
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

interface ResponseHandler {
    @Throws(ParseException::class, JSONException::class)
    fun parseResponse(res:JSONObject)
    fun onResponse(res: JSONObject)
    fun onItemsLoaded(items: List<QuestionDetail>)
}
