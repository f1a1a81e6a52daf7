/*
 * Each method sends a url and params through one RestApi call and passes the outcome to one
 * AssignmentView method via an anonymous ResultCallback, so success and failure reach the view
 * through the same entry point. Object requests mostly turn a failure into a fresh JSONObject
 * carrying an "error" key, while list requests report failure as an empty list. loadAssignments
 * and loadRecords convert each array element into a model object before handing the list on, the
 * latter through the shared Gson instance. Apart from that Gson, the presenter keeps no state, so
 * the methods can be called in any order.
 */
package assignments

import app.api2.RestApi
import app.model.Module
import com.google.gson.Gson
import fm.AssignmentView
import org.json.JSONArray
import org.json.JSONObject

class AssignmentPresenter(
    private val restApi: RestApi,
    val view: AssignmentView
) {

    /**
     * Only loadRecords uses this instance, to map each array element to LeaderboardUser.
     */
    val gson = Gson()

    fun loadProfile(url: String, params: Map<String, String>) {

        restApi.fetchV4Object2(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONObject> {

                override fun onSuccess(data: JSONObject) {

                    view.onEventCountLoaded(data)
                }

                override fun onError(errorMessage: String) {

                    // The view must look for the "error" key to tell this apart from a successful
                    // response, since both arrive through onEventCountLoaded.
                    val json = JSONObject()

                    json.put("error", errorMessage)

                    view.onEventCountLoaded(json)
                }
            }
        )
    }

    fun loadDetails(url: String, params: Map<String, String>) {

        restApi.fetchDefaultObjectE(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONObject> {

                override fun onSuccess(data: JSONObject) {

                    view.onClose(data)
                }

                override fun onError(errorMessage: String) {

                    val json = JSONObject()

                    json.put("error", errorMessage)

                    view.onClose(json)
                }
            }
        )
    }

    fun loadAssignments(url: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayP(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONArray> {

                override fun onSuccess(data: JSONArray) {

                    val modules = mutableListOf<app.model.Module>()
                    for (i in 0 until data.length()) {

                        // Every element must be an object with string fields "id",
                        // "assignment_name" and "status"; getJSONObject or getString throws if one
                        // is missing, and the exception leaves onSuccess before the view is
                        // called.
                        val json = data.getJSONObject(i)
                        val module = app.model.Module(
                            json.getString("id"),
                            "",
                            json.getString("assignment_name"),
                            json.getString("status"),
                            "",
                            "",
                            "",
                            ""
                        )

                        modules.add(module)
                    }
                    // The view gets the list only after every element has converted; an empty
                    // array yields an empty list.
                    view.onAssignmentListLoaded(modules)
                }

                override fun onError(errorMessage: String) {
                    // Errors are not reported for this request.
                }
            }
        )
    }

    fun loadStatus(url: String, params: Map<String, String>) {

        restApi.fetchDefaultObject(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONObject> {

                override fun onSuccess(data: JSONObject) {

                    view.onAssignmentUpdated(data)
                }

                override fun onError(errorMessage: String) {

                    val json = JSONObject()

                    // The "error" value here is the fixed "1" rather than errorMessage, so the
                    // view learns only that the request failed.
                    json.put("error", "1")

                    view.onAssignmentUpdated(json)
                }
            }
        )
    }

    fun loadPlans(url: String, params: Map<String, String>) {

        restApi.fetchProductList(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<List<Module>> {

                override fun onSuccess(data: List<Module>) {
                    // The flag is false on success and true on failure, where the list is empty,
                    // which lets the view separate a failure from an empty result.
                    view.onMilestonesLoaded(data, false)
                }

                override fun onError(errorMessage: String) {
                    view.onMilestonesLoaded(mutableListOf(), true)
                }
            }
        )
    }

    fun loadCode(url: String, params: Map<String, String>) {

        restApi.fetchDefaultObjectK0(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONObject> {

                override fun onSuccess(data: JSONObject) {
                    // Any exception while reading "data", such as a missing key, falls back to "",
                    // the same value sent on a network error, so the view cannot tell those cases
                    // apart.
                    try {
                        view.onCoinsLoaded(data.getString("data"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        view.onCoinsLoaded("")
                    }
                }

                override fun onError(errorMessage: String) {

                    view.onCoinsLoaded("")
                }
            }
        )
    }

    fun loadRecords(url: String, params: Map<String, String>) {

        restApi.fetchDefaultArrayP(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<org.json.JSONArray> {

                override fun onSuccess(data: org.json.JSONArray) {
                    val list = mutableListOf<app.model.LeaderboardUser>()
                    for (i in 0 until data.length()) {
                        val jsonObj = data.getJSONObject(i)
                        // Each element is turned back into text and parsed by Gson, which fills
                        // LeaderboardUser fields whose names match the JSON keys.
                        val user = gson.fromJson(jsonObj.toString(), app.model.LeaderboardUser::class.java)
                        list.add(user)
                    }
                    view.onCoinLogsLoaded(list)
                }

                override fun onError(errorMessage: String) {
                    // A failure looks to the view exactly like an empty response.
                    view.onCoinLogsLoaded(mutableListOf())
                }
            }
        )
    }

    fun loadHistory(url: String, params: Map<String, String>) {
        restApi.verifyJourneyY2(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.onJourneyVerified(data)
                }

                override fun onError(errorMessage: String) {
                    val json = JSONObject()
                    // As in loadProfile, the failure carries the message under "error" and reaches
                    // the same callback as success.
                    json.put("error", errorMessage)
                    view.onJourneyVerified(json)
                }
            }
        )
    }
}
