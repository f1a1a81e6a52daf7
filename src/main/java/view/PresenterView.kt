/*
 * There is one callback per kind of loaded content. Most hand over the raw JSONObject, so any
 * callback of that kind must handle the "error" shape. Others deliver parsed results instead:
 * VideoDetails, lists of Module, JSONObject or LeaderboardUser, maps, or plain strings.
 */
package view

import app.model.LeaderboardUser
import app.model.Module
import app.model.VideoDetails
import org.json.JSONObject

/**
 * The chapter course screen's view, as ok.ApiPresenter calls it. A failed request mostly arrives
 * through the same callback, as an object holding only "error".
 */
interface PresenterView {
    fun onPageDataLoaded(response: JSONObject)
    fun onHomeDataLoaded(response: JSONObject)
    fun onDetailsLoaded(response: JSONObject)
    fun onTextDataLoaded(text: String)
    fun onMessageLoaded(message: String)
    fun showError(message: String)
    fun onSummaryLoaded(response: JSONObject)
    fun onVideoInfoLoaded(response: JSONObject)
    fun onVideoHistoryLoaded(response: JSONObject)
    fun onRelatedLoaded(response: JSONObject)
    fun onHistoryLoaded(response: JSONObject)
    fun onAnswersLoaded(response: JSONObject)
    fun onVideoLoaded(video: VideoDetails)
    fun onMilestonesLoaded(modules: List<Module>)
    fun onConceptVideoLoaded(data: Map<String, Any>)
    fun onProgressLoaded(response: JSONObject)
    /**
     * isError defaults to false, so a call that passes only the list reports a success.
     */
    fun onModulesLoaded(modules: List<Module>, isError: Boolean = false)
    fun onQuestionsLoaded(questions: List<JSONObject>)
    fun onRewardsLoaded(rewards: Map<String, Int>)
    fun onSolvedExamplesLoaded(examples: List<JSONObject>)
    fun onSectionLoaded(content: List<JSONObject>)
    fun onUserNameLoaded(name: String)
    fun onLeaderboardLoaded(users: List<LeaderboardUser>)
    fun onTextLoaded(text: String)
}
