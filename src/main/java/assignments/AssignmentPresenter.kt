package assignments

import app.api2.RestApi
import app.model.Module
import com.google.gson.Gson
import assignmentui.AssignmentView
import org.json.JSONArray
import org.json.JSONObject

class AssignmentPresenter(
    private val restApi: RestApi,
    val view: AssignmentView
) {

    /**
     * One Gson instance is reused for every record mapped in loadRecords.
     */
    val gson = Gson()

    fun loadProfile(url: String, params: Map<String, String>) {

        restApi.fetchV4Object2(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONObject> {

                override fun onSuccess(data: JSONObject) {

                    view.onProfileLoaded(data)
                }

                // Errors go through the same onProfileLoaded callback, wrapped as an object whose
                // only key is "error" holding the message.
                override fun onError(errorMessage: String) {

                    val json = JSONObject()

                    json.put("error", errorMessage)

                    view.onProfileLoaded(json)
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

                    view.onDetailsLoaded(data)
                }

                override fun onError(errorMessage: String) {

                    val json = JSONObject()

                    json.put("error", errorMessage)

                    view.onDetailsLoaded(json)
                }
            }
        )
    }

    fun loadAssignments(url: String, params: Map<String, String>) {
        restApi.fetchAssignmentArray(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONArray> {

                override fun onSuccess(data: JSONArray) {

                    val modules = mutableListOf<app.model.Module>()
                    for (i in 0 until data.length()) {

                        val json = data.getJSONObject(i)
                        // Only id, assignment_name and status are read from each item, and all
                        // three are required. The other five constructor arguments are left as
                        // empty strings.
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
                    view.onAssignmentsLoaded(modules)
                }

                // The view gets no callback at all on failure, so it must not wait for
                // onAssignmentsLoaded to end a loading state.
                override fun onError(errorMessage: String) {
                    // Errors are not reported for this request.
                }
            }
        )
    }

    fun loadStatus(url: String, params: Map<String, String>) {

        restApi.fetchStatusObject(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONObject> {

                override fun onSuccess(data: JSONObject) {

                    view.onStatusLoaded(data)
                }

                override fun onError(errorMessage: String) {

                    val json = JSONObject()

                    // Unlike the other loaders, the "error" key holds "1" instead of the message
                    // text.
                    json.put("error", "1")

                    view.onStatusLoaded(json)
                }
            }
        )
    }

    fun loadPlans(url: String, params: Map<String, String>) {

        restApi.fetchModuleList(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<List<Module>> {

                override fun onSuccess(data: List<Module>) {
                    // The boolean flags failure: it is false here, and true with an empty list in
                    // onError.
                    view.onModulesLoaded(data, false)
                }

                override fun onError(errorMessage: String) {
                    view.onModulesLoaded(mutableListOf(), true)
                }
            }
        )
    }

    fun loadCode(url: String, params: Map<String, String>) {

        restApi.fetchCodeObject(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONObject> {

                override fun onSuccess(data: JSONObject) {
                    // A missing or unreadable "data" value is caught and reported as an empty
                    // string, the same result as a request failure.
                    try {
                        view.onCodeLoaded(data.getString("data"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        view.onCodeLoaded("")
                    }
                }

                override fun onError(errorMessage: String) {

                    view.onCodeLoaded("")
                }
            }
        )
    }

    fun loadRecords(url: String, params: Map<String, String>) {

        restApi.fetchRecordArray(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<org.json.JSONArray> {

                override fun onSuccess(data: org.json.JSONArray) {
                    val list = mutableListOf<app.model.LeaderboardUser>()
                    for (i in 0 until data.length()) {
                        val jsonObj = data.getJSONObject(i)
                        // Each element is turned back into JSON text and mapped onto
                        // LeaderboardUser by Gson.
                        val user = gson.fromJson(jsonObj.toString(), app.model.LeaderboardUser::class.java)
                        list.add(user)
                    }
                    view.onRecordsLoaded(list)
                }

                override fun onError(errorMessage: String) {
                    // Failure yields an empty list, so the view cannot tell an error from having
                    // no records.
                    view.onRecordsLoaded(mutableListOf())
                }
            }
        )
    }

    fun loadHistory(url: String, params: Map<String, String>) {
        restApi.fetchHistoryObject(
            url,
            params,
            object : com.welvodor.utils.ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.onHistoryLoaded(data)
                }

                // Errors use the same shape as loadProfile, an object whose only key is "error"
                // holding the message.
                override fun onError(errorMessage: String) {
                    val json = JSONObject()
                    json.put("error", errorMessage)
                    view.onHistoryLoaded(json)
                }
            }
        )
    }
}
