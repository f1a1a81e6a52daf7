/*
 * Display contract that a screen implements to receive JSON object lists, OfferBanner entries,
 * strings, flags and single JSON payloads. Every method returns Unit, so data flows one way, into
 * the implementer.
 */
package app.view

import android.content.pm.PackageManager
import app.model.OfferBanner
import org.json.JSONException
import org.json.JSONObject

interface HomeView {
    fun showConcepts(items: List<JSONObject>)
    fun showAllConcepts(items: List<JSONObject>)
    fun showConceptList(items: List<JSONObject>)

    @Throws(JSONException::class)
    fun showSummary(summary: JSONObject)
    fun showEntries(items: List<OfferBanner>)

    fun showLabel(data: String)
    fun showBody(data: JSONObject)

    fun showNotice(message: String)
    fun showResult(data: JSONObject)

    fun showFailure(message: String)
    fun showTagged(data: JSONObject, label: String)

    fun showDetails(data: JSONObject)
    fun showGroups(items: List<JSONObject>)

    fun showDetail(data: JSONObject)
    fun showRecord(data: JSONObject)

    fun showHeader(data: JSONObject)
    fun showTitle(title: String)

    /**
     * Declares both PackageManager.NameNotFoundException and JSONException for Java callers of
     * this method.
     */
    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    fun showVersion(value: String)
    fun showWarning(value: String)

    fun showText(value: String)
    fun showItems(items: List<JSONObject>)

    fun showInfo(data: JSONObject)
    fun showData(data: JSONObject)

    fun showFooter(data: JSONObject)
    fun setEnabled(enabled: Boolean)

    fun showToggle(enabled: Boolean, data: JSONObject)
}
