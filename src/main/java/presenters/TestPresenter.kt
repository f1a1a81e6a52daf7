/*
 * Connects five RestApi requests to a RewardView. Four of them pass the JSONObject result to a
 * matching view method, or on failure an object holding the error message under "error".
 * loadMaterials instead converts the response into a MaterialResponse with Gson and passes on its
 * data, sending an empty list on failure.
 */
package presenters

import android.util.Log
import app.api2.RestApi
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.welvodor.utils.ResultCallback
import material.MaterialResponse
import org.json.JSONObject
import views.RewardView

class TestPresenter(private val restApi: RestApi, val view: RewardView) {

    fun loadProfile(baseUrl: String, params: Map<String, String>) {
        restApi.fetchV4Object2(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showHeader(result)
            }

            // This is the same error shape as the other forwarding methods: one "error" key
            // carrying the RestApi message.
            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.showHeader(errorObject)
            }
        })
    }

    fun loadAnswers(baseUrl: String, params: Map<String, String>) {
        restApi.fetchV4ObjectY(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showTotals(result)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.showTotals(errorObject)
            }
        })
    }

    fun claimTrial(baseUrl: String, params: Map<String, String>) {
        restApi.fetchV4Object(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.e("check_trial_data", "claimTrial->>> $result")
                view.showBalance(result)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.showBalance(errorObject)
            }
        })
    }

    fun loadMaterials(baseUrl: String, params: Map<String, String>) {
        // The catch wraps only the fetchV3ObjectJ call itself, so exceptions from the callbacks
        // reach it only if RestApi runs them before that call returns.
        try {
            restApi.fetchV3ObjectJ(baseUrl, params, object : ResultCallback<JSONObject> {
                override fun onSuccess(result: JSONObject) {
                    Log.e("check_test_fragment", "response " + result.toString())

                    // The org.json object is turned into text and parsed again into a Gson tree,
                    // because Gson maps from its own JsonElement or from text, not from an
                    // org.json JSONObject.
                    val jsonElement: JsonElement = JsonParser().parse(result.toString())
                    val materialResponse: MaterialResponse =
                        Gson().fromJson(jsonElement, MaterialResponse::class.java)
                    Log.e("check_test_fragment", Gson().toJson(materialResponse).toString())
                    // If the response lacks fields that MaterialResponse expects, Gson leaves them
                    // unset, so data may arrive empty or null.
                    view.showRewards(materialResponse.data)
                }

                override fun onError(errorMessage: String) {
                    Log.e("check_test_fragment", "onError " + errorMessage.toString())
                    // Failure passes an empty list and no message, so the view cannot tell an
                    // error from an empty result.
                    view.showRewards(mutableListOf())
                }
            })
        } catch (e: Exception) {
            Log.e("check_test_fragment", "error " + e.message)
        }
    }

    fun loadHistory(baseUrl: String, params: Map<String, String>) {
        restApi.fetchV4ObjectLinkW1(baseUrl, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                view.showCoupon(result)
            }

            override fun onError(errorMessage: String) {
                val errorObject = JSONObject()
                errorObject.put("error", errorMessage)
                view.showCoupon(errorObject)
            }
        })
    }

}
