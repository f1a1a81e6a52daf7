/*
 * Each callback answers one presenter request. Milestones come as a list with a separate isError
 * flag, the coin balance arrives as text, and onEmpty carries no data at all.
 */
package fm

import app.model.LeaderboardUser
import app.model.Module
import org.json.JSONObject

/**
 * Receives the results of AssignmentPresenter's requests for the recommendations screen. Failed
 * object requests arrive as {"error": ...}.
 */
interface AssignmentView {
    fun onEventCountLoaded(response: JSONObject)
    fun onJourneyVerified(response: JSONObject)
    fun onMilestonesLoaded(milestones: List<Module>, isError: Boolean)
    fun onAssignmentListLoaded(assignments: List<Module>)
    fun onAssignmentUpdated(response: JSONObject)
    fun onCoinsLoaded(coins: String)
    fun onCoinLogsLoaded(coinLogs: List<LeaderboardUser>)
    fun onClose(response: JSONObject)
    fun onEmpty()
}
