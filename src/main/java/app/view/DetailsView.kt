package app.view

import org.json.JSONObject

interface DetailsView {
    /**
     * data may be null, and implementations must handle that.
     */
    fun showItem(data: JSONObject?)
}
