/*
 * Connects a home screen to a REST client: each public method passes a url and params map to one
 * RestApi call and sends the asynchronous ResultCallback outcome to a HomeView method. Many
 * methods send failures to the same view method as successes, wrapping the message in a JSONObject
 * under "error", so those view methods must check for that key. Others split errors by whether the
 * message mentions "Token", sending them to showNotice or showFailure. The presenter keeps no
 * per-request state, so calls may be made in any order and each result reaches the view
 * independently.
 */
package app.presenter6

import android.util.Log
import app.api2.RestApi
import app.model.OfferBanner
import app.view.HomeView
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the API client and the view that receives every result; the callbacks capture view, so it
 * must stay usable until each request finishes.
 */
class HomePresenter(private val restApi: RestApi, val view: HomeView) {
    /**
     * Shared converter used by fetchSliders to map slider JSON into OfferBanner objects;
     * fetchUserCoins builds its own Gson instead.
     */
    val gson = Gson()

    /**
     * Success and failure both reach view.showRecord; a failure arrives as {"error": message}.
     */
    fun fetchSubjects(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectO1(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    Log.e("check_test_data", "subject response -> " + data)
                    view.showRecord(data)
                }
                override fun onError(errorMessage: String) {
                    // Failure is turned into an object shaped like a response, so showRecord tells
                    // the two apart only by the "error" key.
                    val error_obj = JSONObject()
                    error_obj.put("error", errorMessage)
                    view.showRecord(error_obj)
                }
            })
    }

    /**
     * Unlike most methods here, the failure text is fixed and the message from RestApi is dropped.
     */
    fun fetchDetails(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchV3ObjectG1(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.showHeader(data)
                }

                // Any failure, whatever its cause, is shown to showHeader as the connection hint.
                override fun onError(errorMessage: String) {
                     val error_obj = JSONObject()
                    error_obj.put("error", "Please check your internet connection.")
                    view.showHeader(error_obj)
                }
            })
    }

    /**
     * Both outcomes go to view.showFooter, the failure wrapped as {"error": message}.
     */
    fun fetchProfile(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectI2(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.showFooter(data)
                }

                override fun onError(errorMessage: String) {
                     val error_obj = JSONObject()
                    error_obj.put("error", errorMessage)
                    view.showFooter(error_obj)
                }
            })
    }

    /**
     * The server reply is passed to showSummary whole, and any check of the code happens on the
     * view side; a failure goes there too as {"error": message}.
     */
    fun checkPassCode(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchV4ObjectU(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    Log.e("chcek_pass_code", "onDataLoaded " + data)
                    view.showSummary(data)
                }

                override fun onError(errorMessage: String) {
                     val error_obj = JSONObject()
                    error_obj.put("error", errorMessage)
                    view.showSummary(error_obj)

                }
            })
    }

    /**
     * Expects the reply to hold an array under "data" and gives the view its elements as separate
     * JSONObjects.
     */
    fun fetchMockTests(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectO0(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // A missing "data" key, or a value that is not an array, makes getJSONArray
                    // throw; the exception leaves onSuccess and the view is never called.
                    val jsonArray: JSONArray = data.getJSONArray("data")
                    val list = ArrayList<JSONObject>()
                    // Copies in index order, so the list keeps the server's order; an empty array
                    // gives the view an empty list.
                    for (i in 0 until jsonArray.length()) {
                        // getJSONObject throws if any element is not an object, such as a bare
                        // string or number.
                        list.add(jsonArray.getJSONObject(i))
                    }
                    view.showConcepts(list)
                }

                override fun onError(errorMessage: String) {
                    Log.e("HomePresenter", "mock test error: " + errorMessage)
                    // The match ignores case, so "Invalid token" goes to showNotice while
                    // "Timeout" goes to showFailure.
                    if (errorMessage.contains("Token", ignoreCase = true)) {
                        view.showNotice(errorMessage)
                    } else {
                        view.showFailure(errorMessage)
                    }
                }
            })
    }

    /**
     * Fire-and-forget request: neither outcome reaches the view, so the caller gets no sign of
     * whether it worked.
     */
    fun submitSilently(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectM1(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // The response is ignored
                }

                override fun onError(errorMessage: String) {
                    // Errors are ignored
                }
            })
    }

    /**
     * A success goes to showInfo; a failure goes to showNotice if it mentions "Token", or else to
     * showInfo as {"error": message}.
     */
    fun checkSubscription(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchV4ObjectY(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.showInfo(data)
                }

                override fun onError(errorMessage: String) {
                   // Built before the branch but only used on the non-token path.
                   val error_obj = JSONObject()
                    error_obj.put("error", errorMessage)
                    if (errorMessage.contains("Token", ignoreCase = true)) {
                        view.showNotice(errorMessage)
                    } else {
                        view.showInfo(error_obj)
                    }

                }
            })
    }

    /**
     * Both outcomes go to view.showData, the failure wrapped under "error".
     */
    fun fetchSettings(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchV4Object2(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.showData(data)
                }

                override fun onError(errorMessage: String) {
                    val error_obj = JSONObject()
                    error_obj.put("error", errorMessage)
                    view.showData(error_obj)

                }
            })
    }

    /**
     * The whole response goes to showDetail; a failure goes there too as {"error": message}.
     */
    fun claimTrial(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchV4Object(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    Log.e("check_trial_data", "claimTrial->>> " + data)
                    view.showDetail(data)
                }

                override fun onError(errorMessage: String) {
                    val error_obj = JSONObject()
                    error_obj.put("error", errorMessage)
                    view.showDetail(error_obj)

                }
            })
    }

    /**
     * Both outcomes go to view.showBody, the failure wrapped under "error".
     */
    fun fetchResult(
        url: String,
        params: Map<String, String>
    ) {
        restApi.verifyJourneyY2(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.showBody(data)
                }
                override fun onError(errorMessage: String) {
                   val error_obj = JSONObject()
                    error_obj.put("error", errorMessage)
                    view.showBody(error_obj)
                }
            })
    }

    /**
     * Reads a boolean under "response" and uses it as the view's enabled state.
     */
    fun checkUserStatus(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObject(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // A missing key or a value that cannot be read as a boolean throws here, and
                    // setEnabled is not called.
                    view.setEnabled(data.getBoolean("response"))
                }
                override fun onError(errorMessage: String) {
                    // On failure the view is left enabled rather than blocked.
                    view.setEnabled(true)
                }
            })
    }

    /**
     * The whole response goes to showResult; failures are split by the "Token" check.
     */
    fun fetchHistory(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectV(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.showResult(data)
                }

                override fun onError(errorMessage: String) {
                   if (errorMessage.contains("Token", ignoreCase = true)) {
                        view.showNotice(errorMessage)
                    } else {
                        view.showFailure(errorMessage)
                    }
                }
            })
    }

    /**
     * Only the string under "exam_type" reaches the view; if the key is missing, getString throws
     * and nothing is shown.
     */
    fun fetchExamType(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectE0(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.showVersion(data.getString("exam_type"))
                }

                override fun onError(errorMessage: String) {
                   if (errorMessage.contains("Token", ignoreCase = true)) {
                        view.showNotice(errorMessage)
                    } else {
                        view.showFailure(errorMessage)
                    }
                }
            })
    }

    /**
     * Passes the server's "message" text to showLabel, with a fixed fallback when the key is
     * absent.
     */
    fun fetchMessage(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectG2(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // The has() check stops getString from throwing on a reply that has no
                    // "message"; a reply such as {} shows the fallback text.
                    if (data.has("message")) {
                        view.showLabel(data.getString("message"))
                    } else {
                        view.showLabel("something went wrong")
                    }
                }

                // No "Token" split here, so token failures also go to showFailure.
                override fun onError(errorMessage: String) {
                    view.showFailure(errorMessage)
                }
            })
    }

    /**
     * The reply must hold both a "News" array and an "Updates" array; each is copied into its own
     * list.
     */
    fun fetchNewsAndUpdates(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectS0(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    Log.e("check_articles_data", "" + data.toString())
                    val dataArray: JSONArray = data.getJSONArray("News")
                    val list = ArrayList<JSONObject>()
                    for (i in 0 until dataArray.length()) {
                        list.add(dataArray.getJSONObject(i))
                    }
                    // News is sent before Updates is read, so if "Updates" is missing the view has
                    // already got the news list and getJSONArray then throws.
                    view.showGroups(list)

                    val dataArray2: JSONArray = data.getJSONArray("Updates")
                    val list2 = ArrayList<JSONObject>()
                    for (i in 0 until dataArray2.length()) {
                        list2.add(dataArray2.getJSONObject(i))
                    }
                    view.showAllConcepts(list2)
                }

                override fun onError(errorMessage: String) {
                    if (errorMessage.contains("Token", ignoreCase = true)) {
                        view.showNotice(errorMessage)
                    } else {
                        view.showFailure(errorMessage)
                    }
                }
            })
    }

    /**
     * Reduces the reply to a flag: only the exact string "false" under "status" gives false, so
     * "False", "0" or "no" all give true.
     */
    fun verifyStatus(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectC(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // A new, empty JSONObject; showToggle always receives it, never the server
                    // data.
                    val data_obj: JSONObject = JSONObject()
                    // getString throws when "status" is absent, and then showToggle is not called.
                    if (data.getString("status") == "false") {
                        view.showToggle(false, data_obj)
                    } else {
                        view.showToggle(true, data_obj)
                    }
                }

                override fun onError(errorMessage: String) {
                    if (errorMessage.contains("Token", ignoreCase = true)) {
                        view.showNotice(errorMessage)
                    } else {
                        view.showFailure(errorMessage)
                    }
                }
            })
    }

    /**
     * The response is a JSON array whose elements are copied into a list in order.
     */
    fun fetchCategories(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultArrayK0(
            url, params,
            object : ResultCallback<JSONArray> {
                override fun onSuccess(data: JSONArray) {
                    val list = ArrayList<JSONObject>()
                    for (i in 0 until data.length()) {
                        list.add(data.getJSONObject(i))
                    }
                    view.showItems(list)

                }

                override fun onError(errorMessage: String) {
                    // On failure the view gets an empty list, just as for an empty reply, so it
                    // cannot tell the two apart.
                    view.showItems(ArrayList<JSONObject>())
                }
            })
    }

    /**
     * Reads only the first element of the response array and maps its "slider" array to
     * OfferBanner objects.
     */
    fun fetchSliders(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchV2ArrayT0(
            url, params,
            object : ResultCallback<JSONArray> {
                override fun onSuccess(data: JSONArray) {
                    val list = ArrayList<OfferBanner>()
                    // Guards the index-0 read: an empty response still sends an empty list to
                    // showEntries.
                    if (data.length() > 0) {
                        val object_: JSONObject = data.getJSONObject(0)
                        // Any later elements of the response are ignored. For
                        // [{"slider":[a,b]},{"slider":[c]}] the view gets two banners, from a and
                        // b.
                        val array: JSONArray = object_.getJSONArray("slider")

                        for (i in 0 until array.length()) {
                            // Each element is turned back into a JSON string so Gson can bind it
                            // to OfferBanner's fields.
                            val pro = gson.fromJson(
                                array.getJSONObject(i).toString(),
                                OfferBanner::class.java
                            )
                            list.add(pro)
                        }
                    }

                    view.showEntries(list)
                }

                override fun onError(errorMessage: String) {
                    Log.e("check_network_error", "7 " + errorMessage)
                    // The user sees the fixed connection text; the real error message only goes to
                    // the log.
                    view.showFailure("Please check your internet connection.")
                }
            })
    }

    /**
     * Same array-to-list flow as fetchCategories, but delivered to showConceptList.
     */
    fun fetchCourses(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultArrayL0(
            url, params,
            object : ResultCallback<JSONArray> {
                override fun onSuccess(data: JSONArray) {
                    val list = ArrayList<JSONObject>()
                    for (i in 0 until data.length()) {
                        list.add(data.getJSONObject(i))
                    }
                    view.showConceptList(list)
                }
                override fun onError(errorMessage: String) {
                    // A failure looks like an empty course list to the view.
                    view.showConceptList(ArrayList<JSONObject>())
                }
            })
    }

    /**
     * Sends the string under "data" to showWarning, with an empty string when it cannot be read.
     */
    fun fetchUserCoins(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchV2Object(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // Catches a missing "data" key, and also anything thrown while logging or
                    // inside showWarning, then falls back to an empty string.
                    try {
                        Log.e("check_user_coin", Gson().toJson(data))

                        view.showWarning(data.getString("data"))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        view.showWarning("")
                    }
                }

                override fun onError(errorMessage: String) {
                    Log.e("check_network_error", "6 " + errorMessage)
                     // The coin display is cleared before the failure message is shown, so the two
                     // view calls come in this order.
                     view.showWarning("")
                    view.showFailure("Please check your internet connection.")
                }
            })
    }

    /**
     * Shows the "location" string, or a fixed fallback when the reply has no such key.
     */
    fun fetchLocation(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectH0(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    if (data.has("location")) {
                        view.showText(data.getString("location"))
                    } else {
                        view.showText("Something went wrong")
                    }
                }

                override fun onError(errorMessage: String) {
                    Log.e("check_network_error", "9 " + errorMessage)
                    // The real error message is logged but replaced with fixed text for the user.
                    view.showFailure("Please check your internet connection.")
                }
            })
    }

    /**
     * Sends the "status" string to showTitle; with no "status" key, getString throws and the title
     * is not set.
     */
    fun fetchStatus(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchDefaultObjectV2(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    view.showTitle(data.getString("status"))
                }

                override fun onError(errorMessage: String) {
                    Log.e("check_network_error", "10 " + errorMessage)
                    view.showFailure("Please check your internet connection.")
                }
            })
    }

    /**
     * Both outcomes go to showDetails; any failure is marked with the fixed value "1" under
     * "error".
     */
    fun fetchTestResult(
        url: String,
        params: Map<String, String>
    ) {
        restApi.fetchV3ObjectO(
            url, params,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // The try guards only the view call, so if showDetails throws while handling
                    // the real data it is called a second time with the error object.
                    try {
                        view.showDetails(data)

                    } catch (e1: Exception) {
                        e1.printStackTrace()
                         val error_obj = JSONObject()
                    error_obj.put("error", "1")
                    view.showDetails(error_obj)
                    }
                }

                override fun onError(errorMessage: String) {
                     // The error message from RestApi is dropped; the view only learns that it
                     // failed.
                     val error_obj = JSONObject()
                    error_obj.put("error", "1")
                    view.showDetails(error_obj)
                }
            })
    }

    /**
     * Like the other fetches, but also takes a controller name for RestApi and a page value that
     * is sent back to the view unchanged.
     */
    fun fetchExamInfo(
        url: String,
        params: Map<String, String>,
        controller: String,
        page: String
    ) {
        restApi.fetchControllerObject(
            url, params, controller,
            object : ResultCallback<JSONObject> {
                override fun onSuccess(data: JSONObject) {
                    // Returning page with the data lets one showTagged handler tell which request
                    // a reply belongs to.
                    view.showTagged(data, page)
                }
                override fun onError(errorMessage: String) {
                    val error_obj = JSONObject()
                    error_obj.put("error", errorMessage)
                    // Failures carry the same page value, wrapped as {"error": message}.
                    view.showTagged(error_obj, page)
                }
            })
    }



}
