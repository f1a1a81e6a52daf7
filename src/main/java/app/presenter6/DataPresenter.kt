/*
 * Wraps RestApi requests for a home screen and passes each outcome to one HomeView2 method per
 * request. Every public method forwards endPoint and params unchanged to its own RestApi fetch
 * method and registers an anonymous ResultCallback. Most object requests send the view either the
 * server JSONObject or a new object holding only an "error" key, through the same view method, so
 * the view must check for "error" to tell them apart. Array requests are flattened into lists or
 * parsed into model classes with the shared gson instance, and several of them send an empty list
 * on failure.
 */
package app.presenter6

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api2.RestApi
import app.model.OfferBanner
import app.model.Section1
import app.model.Section2
import app.model.SpeedTest
import app.model.StreamType
import app.view.HomeView2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DataPresenter(private val restApi: RestApi, val view: HomeView2) {

    /**
     * Public and mutable, and no method in this class writes to it; observers should use
     * loadingState instead.
     */
    val loading = MutableLiveData<Boolean>()
    /**
     * Read-only view of loading, so observers cannot post values through this property.
     */
    val loadingState: LiveData<Boolean>
        get() = loading

    fun loadAuthData(endPoint: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectE1(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showStatus(result)
            }
            override fun onError(message: String) {
                // Any failure, e.g. "Token expired", reaches showStatus as {"error":"Token
                // expired"}; the case-insensitive "Token" test picks a branch, but both branches
                // pass the same object.
                val object1 = JSONObject()
                object1.put("error", message)
                if (message.contains("Token", true)){
                    view.showStatus(object1)
                } else {
                    view.showStatus(object1)
                }
            }
        })
    }

    /**
     * showAdded receives either the response as is or {"error": message}, so it must handle both
     * shapes.
     */
    fun loadData(endPoint: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectF1(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showAdded(result)
            }

            override fun onError(message: String) {
                val object1 = JSONObject()
                object1.put("error", message)
                view.showAdded(object1)
            }
        })
    }

    /**
     * Same success-or-error-object pattern as loadData, delivered to showAltered.
     */
    fun loadOffers(endPoint: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectX(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showAltered(result)
            }
            override fun onError(message: String) {
                val object1 = JSONObject()
                object1.put("error", message)
                view.showAltered(object1)
            }
        })
    }

    fun claimTrial(endPoint: String, params: Map<String, String>) {
        restApi.fetchV4Object(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Logs the full response at error level before the view sees it.
                Log.e("check_trial_data", "claimTrial->>> $result")
                view.showDeleted(result)
            }

            override fun onError(message: String) {
                val object1 = JSONObject()
                object1.put("error", message)
                view.showDeleted(object1)
            }
        })
    }

    /**
     * Both outcomes are logged under the same tag and then passed to showExtras, the failure
     * wrapped as {"error": message}.
     */
    fun checkCoinExpiry(endPoint: String, params: Map<String, String>) {
        restApi.fetchV4ObjectV0(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.e("check_coin_expiry_", "onDataLoaded $result")
                view.showExtras(result)
            }

            override fun onError(message: String) {
                Log.e("check_coin_expiry_", "onError $message")
                val object1 = JSONObject()
                object1.put("error", message)
                view.showExtras(object1)
            }
        })
    }

    /**
     * Copies each array element into a list, e.g. [{"a":1},{"b":2}] becomes two JSONObjects.
     * getJSONObject throws JSONException if an element is not an object, which aborts onSuccess
     * before showRows runs. A failure sends an empty list, which the view cannot tell apart from
     * an empty response.
     */
    fun loadList(endPoint: String, params: Map<String, String>) {
        restApi.fetchV2ArrayR(endPoint, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val jsonObjects = ArrayList<JSONObject>()
                for (i in 0 until result.length())
                    jsonObjects.add(result.getJSONObject(i))
                view.showRows(jsonObjects)
            }

            override fun onError(message: String) {
                val jsonObjects = ArrayList<JSONObject>()
                view.showRows(jsonObjects)
            }

        })
    }

    fun loadNewOfferBanner(endPoint: String, params: Map<String, String>) {
        restApi.fetchV4ObjectWithLinkO1(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showLinks(result)
            }

            override fun onError(message: String) {
                val object1 = JSONObject()
                // Gson().toJson on a String logs it as a quoted, escaped JSON string.
                Log.e("check_new_offer_banner", "error ${Gson().toJson(message)}")
                object1.put("error", message)
                view.showLinks(object1)
            }
        })
    }

    /**
     * Logs both outcomes, then calls showMeta with the response or {"error": message}.
     */
    fun loadFreeCoins(endPoint: String, params: Map<String, String>) {
        restApi.fetchV4ObjectR0(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.e("check_free_coins", "onDataLoaded $result")
                view.showMeta(result)
            }

            override fun onError(message: String) {
                Log.e("check_free_coins", "onError $message")
                val object1 = JSONObject()
                object1.put("error", message)
                view.showMeta(object1)
            }
        })
    }

    /**
     * Same flattening as loadList, with logging, delivered to showNames; failures also send an
     * empty list.
     */
    fun loadFullLengthTest(endPoint: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayO0(endPoint, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val jsonObjects = ArrayList<JSONObject>()
                Log.e("check_full_length_test", "onDataLoaded $result")
                for (i in 0 until result.length())
                    jsonObjects.add(result.getJSONObject(i))
                view.showNames(jsonObjects)
            }

            override fun onError(message: String) {
                val jsonObjects = ArrayList<JSONObject>()
                view.showNames(jsonObjects)
            }

        })
    }

    /**
     * Same flattening as loadList, delivered to showPages.
     */
    fun loadItems(endPoint: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayE(endPoint, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val jsonObjects = ArrayList<JSONObject>()
                for (i in 0 until result.length())
                    jsonObjects.add(result.getJSONObject(i))
                view.showPages(jsonObjects)
            }

            override fun onError(message: String) {
                val jsonObjects = ArrayList<JSONObject>()
                view.showPages(jsonObjects)
            }

        })
    }

    /**
     * Reads banners from the first array element only: [{"slider":[{…},{…}]},{…}] yields two
     * OfferBanner objects and ignores the second element. An empty array yields an empty list.
     * Failures go to showMissing rather than showEntryList.
     */
    fun loadSliders(endPoint: String, params: Map<String, String>) {
        restApi.fetchV2ArrayT0(endPoint, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val bannerList = ArrayList<OfferBanner>()
                // Only the first element carries the slider entries
                if (result.length() > 0) {
                    val `object` = result.getJSONObject(0)
                    // getJSONArray throws JSONException if the first element has no "slider"
                    // array, so no view method is called.
                    val array: JSONArray = `object`.getJSONArray("slider")
                    for (i in 0 until array.length()) {
                        bannerList.add(gson.fromJson(array.getJSONObject(i).toString(), OfferBanner::class.java))
                    }
                }
                view.showEntryList(bannerList)
            }

            override fun onError(message: String) {
                // The fixed connection message is shown for every failure, whatever the server
                // returned.
                view.showMissing("Please check your internet connection.")
            }
        })
    }

    fun loadSpeedTests(endPoint: String, params: Map<String, String>) {
        restApi.fetchV2ArrayK1(endPoint, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                Log.e("RestApi", "getSpeedTestList: $result")
                val list = ArrayList<SpeedTest>()
                Log.e("check_test_data", "speedList response -> ${list.size}")
                // Each element is parsed twice: once whole into SpeedTest, then its nested
                // sections are parsed separately and assigned over the section fields.
                for (j in 0 until result.length()) {
                    val jsonObject = result.getJSONObject(j)
                    val speedTest = gson.fromJson(jsonObject.toString(), SpeedTest::class.java)
                    // Reads test_setting.section_1 and test_setting.section_2; if either object is
                    // missing, getJSONObject throws and the whole list is lost, not just that
                    // entry.
                    speedTest.section1 = gson.fromJson(jsonObject.getJSONObject("test_setting").getJSONObject("section_1").toString(), Section1::class.java)
                    speedTest.section2 = gson.fromJson(jsonObject.getJSONObject("test_setting").getJSONObject("section_2").toString(), Section2::class.java)
                    list.add(speedTest)
                }
                view.showLists(list)
            }
            override fun onError(message: String) {
                // A failure shows an empty list through showLists.
                val list = ArrayList<SpeedTest>()
                view.showLists(list)
            }
        })
    }

    fun loadExamTypes(endPoint: String, params: Map<String, String>) {
        restApi.fetchDefaultArrayW(endPoint, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                // The TypeToken subclass keeps the generic element type at runtime, so Gson builds
                // StreamType objects instead of untyped maps.
                val type = object : TypeToken<ArrayList<StreamType>>() {}.type
                val examTypeList = gson.fromJson<ArrayList<StreamType>>(result.toString(), type)
                view.showBulk(examTypeList)
            }

            override fun onError(message: String) {
                view.showMissing("Network issue")
            }
        })
    }

    fun loadSubscriptionScreen(endPoint: String, params: Map<String, String>) {
        restApi.fetchV4ObjectP1(endPoint, params, object : ResultCallback<JSONObject>{
            override fun onSuccess(result: JSONObject) {
                // The try block wraps only the log and showSummaryData on success, so exceptions
                // thrown by the view are printed and swallowed there. The error path below has no
                // such guard.
                try {
                    Log.e("get_full_data", "getSubscriptionScreenData: data $result")
                    view.showSummaryData(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onError(message: String) {
                Log.e("get_full_data", "getUserCoins: onError $message")
                val `object` = JSONObject()
                `object`.put("error", message)
                view.showSummaryData(`object`)
            }
        })
    }

    fun loadStringData(endPoint: String, params: Map<String, String>) {
        restApi.fetchDefaultString(endPoint, params, object : ResultCallback<String> {
            override fun onSuccess(result: String) {
                // Passes the raw response text to showNote without parsing it.
                view.showNote(result)
            }

            override fun onError(message: String) {

            }
        })
    }

    /**
     * Same success-or-error-object pattern, delivered to showEdited.
     */
    fun loadTrialStatus(endPoint: String, params: Map<String, String>) {
        restApi.fetchV4ObjectLinkW1(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.e("check_trial_data", "1->>> $result")
                view.showEdited(result)
            }

            override fun onError(message: String) {
                val object1 = JSONObject()
                object1.put("error", message)
                view.showEdited(object1)
            }
        })
    }

    fun loadHomePerformance(endPoint: String, params: Map<String, String>) {
        restApi.fetchV4ObjectWithLink(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                try {
                    view.showChanges(result)
                } catch (exception: JSONException) {
                    exception.printStackTrace()
                    Log.e("check_home_performance", "exp1 ${exception.message}")
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    Log.e("check_home_performance", "exp2 ${exception.message}")
                }
            }
            // A failure is only logged, and showChanges is not called.
            override fun onError(message: String) {
                Log.e("check_home_performance", "err $message")
            }
        })
    }

    fun loadMessage(endPoint: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectG2(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                try {
                    // getString throws if "message" is missing or null, so the catch below shows
                    // the connection text instead; a network error shows that same text.
                    val message = result.getString("message")
                    view.showHint(message)
                } catch (e: Exception) {
                    e.printStackTrace()
                    view.showHint("Please check your internet connection.")
                }
            }

            override fun onError(message: String) {
                view.showHint("Please check your internet connection.")
            }
        })
    }

    /**
     * Same success-or-error-object pattern, delivered to showRecord.
     */
    fun loadDashboard(endPoint: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectZ0b(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showRecord(result)
            }

            override fun onError(message: String) {
                val object1 = JSONObject()
                object1.put("error", message)
                view.showRecord(object1)
            }
        })
    }

    /**
     * Same success-or-error-object pattern, delivered to showSaved.
     */
    fun loadRewardData(endPoint: String, params: Map<String, String>) {
        restApi.fetchV4ObjectJ2(endPoint, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.e("check_trial_data", "1->>> $result")
                view.showSaved(result)
            }

            override fun onError(message: String) {
                val object1 = JSONObject()
                object1.put("error", message)
                view.showSaved(object1)
            }
        })
    }

    /**
     * Declared after the methods but set during construction, so it is ready before any callback
     * that uses it can run.
     */
    val gson = Gson()
}
