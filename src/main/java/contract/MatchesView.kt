/*
 * Two separate callbacks, so the app's matches and the web results each arrive on their own.
 */
package contract

import org.json.JSONObject

/**
 * Receives the solutions found for a doubt: the app's own matching posts and the web search
 * results. A failed request arrives as an empty list.
 */
interface MatchesView {
    fun onMatchesLoaded(matchList: List<JSONObject>)
    fun onWebResults(response: List<JSONObject>)
}
