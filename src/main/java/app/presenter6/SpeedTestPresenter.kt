/*
 * Presenter that feeds a SpeedTestView from a RestApi. Each load method passes its url and params
 * to one RestApi fetch, turns the JSON given to the callback into lists or objects, and hands the
 * result to one view method. The list loaders answer a failure with an empty list, and loadDetail
 * answers one with a JSONObject holding an "error" key, so the view gets both outcomes through the
 * same method. The only state shared between calls is one Gson instance, so the methods can be
 * called in any order.
 */
package app.presenter6

import android.util.Log
import app.api2.RestApi
import app.model.SpeedTest
import app.model.Section1
import app.model.Section2
import app.view.SpeedTestView
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class SpeedTestPresenter(
    private val restApi: RestApi,
    val view: SpeedTestView
) {
    /**
     * Reused for every element and nested section parsed in loadSpeedTests.
     */
    val gson = Gson()
    fun loadItems(url: String, params: Map<String, String>) {
            // Copies each array element, in order, into a list for showListNames. org.json's
            // getJSONObject throws JSONException if an element is not an object, and nothing here
            // catches it. On error the view gets an empty list, the same thing it gets for an
            // empty result.
            restApi.fetchDefaultArrayO0(url, params, object : ResultCallback<JSONArray> {
                override fun onSuccess(data: JSONArray) {
                    val list = mutableListOf<JSONObject>()
                    for (i in 0 until data.length()) {
                        list.add(data.getJSONObject(i))
                    }
                    view.showListNames(list)
                }

                override fun onError(errorMessage: String) {
                    val list = mutableListOf<JSONObject>()
                    view.showListNames(list)

                }
            }
    )

    }
    fun loadFilteredList(url: String, params: Map<String, String>) {
            // Same conversion as loadItems, delivered to showListPages, with an empty list on
            // error.
            restApi.fetchDefaultArrayE(url, params, object : ResultCallback<JSONArray> {
                override fun onSuccess(data: JSONArray) {
                    val list = mutableListOf<JSONObject>()
                    for (i in 0 until data.length()) {
                        list.add(data.getJSONObject(i))
                    }
                    view.showListPages(list)
                }

                override fun onError(errorMessage: String) {
                    view.showListPages(mutableListOf())
                }
            }
            )

    }
    fun loadSpeedTests(url: String, params: Map<String, String>) {
        restApi.fetchV2ArrayK1(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(data: JSONArray) {
                Log.e("RestApi", "getSpeedTestList: $data")
                val list = mutableListOf<SpeedTest>()
                for (i in 0 until data.length()) {
                    val obj = data.getJSONObject(i)

                    // Maps the whole element onto SpeedTest first; the two sections are then set
                    // explicitly from their nested path.
                    val test = gson.fromJson(obj.toString(), SpeedTest::class.java)
                    // The path is test_setting.section_1, and the value replaces whatever the
                    // whole-object parse put in section1. A missing test_setting or section key
                    // throws JSONException and ends the loop.
                    val section1JsonObj =
                        obj.getJSONObject("test_setting").getJSONObject("section_1")
                    test.section1 = gson.fromJson(section1JsonObj.toString(), Section1::class.java)
                    val section2JsonObj =
                        obj.getJSONObject("test_setting").getJSONObject("section_2")
                    test.section2 = gson.fromJson(section2JsonObj.toString(), Section2::class.java)
                    list.add(test)
                }
                view.showListItems(list)
            }

            override fun onError(errorMessage: String) {
                val list = mutableListOf<SpeedTest>()
                view.showListItems(list)
            }
        }
        )

    }
    fun loadMessage(url: String, params: Map<String, String>) {
            restApi.fetchStringViaFile(url, params, object : ResultCallback<String> {
                override fun onSuccess(data: String) {
                    view.showListMessage(data)
                }

                override fun onError(errorMessage: String) {
                }
            }
            )

    }
    fun loadDetail(url: String, params: Map<String, String>) {
        restApi.fetchDefaultObjectB2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // has() avoids a JSONException for a missing key, but getBoolean still throws if
                // the value is neither a boolean nor the text "true" or "false". If the flag is
                // false, the view is not called.
                if (data.has("response") && data.getBoolean("response")) {
                    val dataArray = data.getJSONArray("data")
                    // Only the first element of "data" is shown. An empty array makes
                    // getJSONObject(0) throw JSONException.
                    val result = dataArray.getJSONObject(0)
                    view.showListResult(result)
                }
            }

            override fun onError(errorMessage: String) {
                // Handle error
                val errorData = JSONObject()
                errorData.put("error", errorMessage)
                view.showListResult(errorData)
            }
        })
    }
}
