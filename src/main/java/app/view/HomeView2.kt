/*
 * Second display contract, carrying JSON objects, OfferBanner entries, StreamType and SpeedTest
 * models, and plain strings to the implementing screen. Every method returns Unit.
 */
package app.view

import app.model.OfferBanner
import app.model.SpeedTest
import app.model.StreamType
import org.json.JSONException
import org.json.JSONObject

interface HomeView2 {
    fun showRows(rows: List<JSONObject>)
    fun showEntryList(items: List<OfferBanner>)

    /**
     * As elsewhere, the JSONException declaration matters only to Java callers.
     */
    @Throws(JSONException::class)
    fun showSummaryData(data: JSONObject)
    fun showExtras(data: JSONObject)

    fun showHint(text: String)
    fun showNote(text: String)

    fun showLinks(data: JSONObject)
    fun showMissing(message: String)

    fun showNames(items: List<JSONObject>)
    fun showDeleted(data: JSONObject)

    fun showBulk(items: MutableList<StreamType>)

    fun showChanges(data: JSONObject)

    fun showLists(items: List<SpeedTest>)

    fun showStatus(data: JSONObject)

    fun showEdited(data: JSONObject)

    fun showPages(items: List<JSONObject>)

    fun showAltered(data: JSONObject)

    fun showRecord(data: JSONObject)

    fun showAdded(data: JSONObject)

    fun showMeta(data: JSONObject)

    fun showSaved(data: JSONObject)
}
