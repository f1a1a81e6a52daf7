/*
 * A single callback, so an empty answer and a failure arrive alike.
 */
package planlist

import org.json.JSONObject

/**
 * Receives the list a PlanPresenter loaded; a failed load gives an empty list.
 */
interface ListView {
    fun onPlanListLoaded(list: List<JSONObject>)
}
