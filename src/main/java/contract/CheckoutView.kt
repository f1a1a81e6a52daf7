/*
 * Each method answers one request. The coin result comes already split into the amount to pay, the
 * pending and deducted coins, and sError.
 */
package contract

import org.json.JSONObject

/**
 * The checkout screen's view, as rewards.RewardPresenter calls it: a coupon's answer, the add-ons
 * and plans on offer, the coins applied, and a failed request.
 */
interface CheckoutView {
    fun onCouponResponse(jResp: JSONObject)
    fun onAddOnsLoaded(addOnsist: List<JSONObject>)
    fun onPlansLoaded(planList: List<JSONObject>)
    fun onRewardPointsApplied(payAmount: String, pendingRewards: Int, deductedRewards: String, sError: String)
    fun scheduleConnectionCheck(message: String)
}
