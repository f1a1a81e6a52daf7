/*
 * Fetches wallet logs and coin details through RestApi and passes the results to WalletView.
 * loadLogs expands each outer log entry's nested "meta_logs" JSON string into WalletTransaction
 * objects with Gson and rewrites their descriptions by log type and by whether "meta_info"
 * mentions "crash". Entries with an empty "meta_logs" array are parsed whole and kept only when
 * "meta_info" meets certain conditions. loadDetails hands the response's "data" string to
 * showCoins. Every success, failure and error path calls the view, with an empty list or an empty
 * string when there is no result.
 */
package app.wallet

import android.util.Log
import app.api2.RestApi
import app.model.WalletTransaction
import app.view.WalletView
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject

class WalletPresenter(private val restApi: RestApi, val view: WalletView) {
    val gson = Gson()
    fun loadLogs(url: String, params: Map<String, String>) {
        restApi.fetchV2Array(url, params, object : ResultCallback<JSONArray> {
            override fun onSuccess(result: JSONArray) {
                val wallets = ArrayList<WalletTransaction>()
                try {
                    Log.e("walletPresenter", "mainLogs: " + result)
                    for (i in 0 until result.length()) {
                        // Both values are read as strings; "meta_logs" is a JSON array in text
                        // form and is parsed on the next lines. A missing key throws and ends the
                        // whole loop in the catch block.
                        val logs = result.getJSONObject(i).getString("meta_logs")
                        val metaInfo = result.getJSONObject(i).getString("meta_info")
                        val jsonArray = JSONArray(logs)
                        for (j in 0 until jsonArray.length()) {
                            val transaction = gson.fromJson(
                                jsonArray.getJSONObject(j).toString(),
                                WalletTransaction::class.java
                            )
                            // The switch uses the nested log's own type, before it is overwritten
                            // below. For example, type "MODULE_COMPLETED", description "Algebra"
                            // and meta_info containing "Crash" (matched case-insensitively) give
                            // "Crash Course Module : Algebra Completed". Any other type keeps its
                            // description.
                            when (transaction.logType) {
                                "ASSIGNMENT_COMPLETED" -> if (metaInfo.contains("crash", true)) {
                                    transaction.description =
                                        "Crash Course : " + transaction.description + " Completed"
                                } else {
                                    transaction.description =
                                        "Foundation Course : " + transaction.description + " Completed"
                                }

                                "GRADUATION_COMPLETED" -> if (metaInfo.contains("crash", true)) {
                                    transaction.description = "Crash Course : Graduation Test Completed"
                                } else {
                                    transaction.description = "Foundation Course : Graduation Test Completed"
                                }

                                "MODULE_COMPLETED" -> if (metaInfo.contains("crash", true)) {
                                    transaction.description = "Crash Course Module : " + transaction.description + " Completed"
                                } else {
                                    transaction.description = "Foundation Course Module : " + transaction.description + " Completed"
                                }
                            }
                            // Replaces the nested type with the outer entry's "log_type", so every
                            // transaction from one entry carries the same type.
                            transaction.logType = result.getJSONObject(i).getString("log_type")
                            transaction.topicId = "0"
                            transaction.topicName =
                                result.getJSONObject(i).getString("topic_name")
                            wallets.add(transaction)
                        }
                        // An entry whose nested array is empty is turned into one transaction
                        // parsed from the outer object itself.
                        if (jsonArray.length() == 0) {
                            val transaction = gson.fromJson(
                                result.getJSONObject(i).toString(),
                                WalletTransaction::class.java
                            )
                            val jsonObject = result.getJSONObject(i)
                            // "sub_title" is copied by hand only when Gson left subTitle null.
                            if (transaction.subTitle == null && jsonObject.has("sub_title"))
                                transaction.subTitle = jsonObject.getString("sub_title")
                            // This substring check is case-sensitive. When it matches, "meta_info"
                            // is parsed as a JSON object, and bad JSON or a missing "module_name"
                            // throws into the catch block.
                            if (result.getJSONObject(i).getString("meta_info").contains(
                                    "module_name",
                                    false
                                )
                            ) {
                                transaction.description =
                                    "Explore Concept : " + JSONObject(result.getJSONObject(i).getString("meta_info")).getString(
                                        "module_name"
                                    ) + " Completed"
                                wallets.add(transaction)
                            } else if (!result.getJSONObject(i).getString("meta_info").contains("crash", true)
                                && !result.getJSONObject(i).getString("meta_info").contains("found", true)
                            ) {
                                // Kept only when "meta_info" mentions neither "crash" nor "found"
                                // in any case; otherwise the entry is dropped.
                                wallets.add(transaction)
                            }
                        }
                    }
                    view.showLogs(wallets)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Shows the list built before the failure, so the failing entry and every
                    // later one are lost.
                    view.showLogs(wallets)
                }
            }

            override fun onError(error: String) {
                // A failed request shows an empty list and the error.
                view.showLogs(ArrayList())
                view.showError()
            }
        })
    }

    fun loadDetails(url: String, params: Map<String, String>) {
        restApi.fetchV2Object(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                try {
                    // A missing "data" key throws, and the catch block then shows an empty string.
                    val jsonObject = result.getString("data")
                    view.showCoins(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                    view.showCoins("")
                }
            }

            override fun onError(error: String) {
                view.showCoins("")
                view.showError()
            }
        })
    }

}
