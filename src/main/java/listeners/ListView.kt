package listeners

import org.json.JSONObject

/**
 * The live test list screen as PlanPresenter sees it: the list of live tests, empty when the
 * request failed.
 */
interface ListView {
    fun showLiveTests(liveTestList: List<JSONObject>)
}
