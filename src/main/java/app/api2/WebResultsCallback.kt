/*
 * Sits between a raw JSON object result and a list consumer, turning data.matched_questions into
 * at most five simplified entries. Each entry holds a description, title, thumbnail, link and
 * fixed source, and items without url_text are left out. Errors pass straight through.
 */
package app.api2

import android.util.Log
import com.welvodor.utils.ResultCallback
import org.json.JSONObject
import java.util.ArrayList

class WebResultsCallback(private val callback: ResultCallback<List<JSONObject>>) :
    ResultCallback<JSONObject> {

    override fun onSuccess(data: JSONObject) {
        Log.e("RestApi", "doubtnut: $data")
        val jsonArray = data.getJSONObject("data").getJSONArray("matched_questions")
        val jsonArray2 = ArrayList<JSONObject>()
        if (jsonArray.length() == 0) {
            callback.onSuccess(ArrayList())
        }
        val size: Int
        // The item count is capped at five: for example, 8 matches give 5 iterations, and 3
        // matches give 3.
        size = if (jsonArray.length() < 5) {
            jsonArray.length()
        } else {
            5
        }
        for (i in 0 until size) {
            val item = jsonArray.getJSONObject(i)
            val jsonObject = JSONObject()
            val source = item.getJSONObject("_source")
            val subject = source.getString("subject").lowercase()
            source.apply {
                val ocr = getString("ocr_text")
                // Newlines become spaces and the text is cut to its first 25 characters, so a
                // 40-character OCR text yields 25 characters.
                val description = if (ocr.length > 25) {
                    ocr.replace("\n", " ").substring(0, 25)
                } else {
                    ocr.replace("\n", " ")
                }
                jsonObject.put("description", description)
            }
            if (item.has("url_text")) {
                jsonObject.put("title", item.getString("url_text"))
                jsonObject.put("thumbnail", item.getString("question_thumbnail"))
                jsonObject.put(
                    "link",
                    if (subject.contains("Maths", true)) {
                        "https://doubtnut.com/question-answer/" + item.getString("url_text") + "-" + item.getString(
                            "_id"
                        )
                    } else {
                        "https://doubtnut.com/question-answer-$subject/" + item.getString("url_text") + "-" + item.getString(
                            "_id"
                        )
                    }

                )
                jsonObject.put("source", "doubtnut.com")
                jsonArray2.add(jsonObject)
            }
        }
        callback.onSuccess(jsonArray2)
    }

    override fun onError(errorMessage: String) {
        Log.e("RestApi", "web results error: $errorMessage")
        callback.onError(errorMessage)
    }
}
