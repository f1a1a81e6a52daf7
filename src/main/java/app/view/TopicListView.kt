/*
 * Screen contract for concept data: JSON rows, MaterialResponse.Data items with a title, string
 * tags, and several single JSON payloads.
 */
package app.view

import material.MaterialResponse
import org.json.JSONException
import org.json.JSONObject

interface TopicListView {

    fun showConceptRows(items: List<JSONObject>)

    fun showConceptTitled(items: List<MaterialResponse.Data>, title: String)

    fun showConceptTags(items: List<String>)

    fun showConceptInfo(data: JSONObject)

    fun showConceptDetail(data: JSONObject)

    fun showConceptBody(data: JSONObject)

    /**
     * The JSONException declaration affects Java callers only.
     */
    @Throws(JSONException::class)
    fun showConceptSummary(data: JSONObject)

    fun showConceptMeta(data: JSONObject)
}
