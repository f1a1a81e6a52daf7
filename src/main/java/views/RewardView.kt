/*
 * Display contract taking a list of MaterialResponse.Data items plus four separate JSONObject
 * sections.
 */
package views

import material.MaterialResponse
import org.json.JSONObject

interface RewardView {

    fun showRewards(
        rewards: List<MaterialResponse.Data>
    )

    fun showHeader(data: JSONObject)

    fun showTotals(data: JSONObject)

    fun showBalance(data: JSONObject)

    fun showCoupon(data: JSONObject)
}
