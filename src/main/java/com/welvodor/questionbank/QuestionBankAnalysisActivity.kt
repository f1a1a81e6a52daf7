/*
 * Shows the user's per-module accuracy for one topic, split into four bands. onCreate builds an
 * ArrayPresenter with this activity as its listener, reads the topic extras, and requests
 * get_ai_modules_accuracy behind a progress dialog. onCommentsLoaded takes the returned array and
 * dismisses the dialog. It sorts each entry by its accuracy into poor, weak, average or strong,
 * then gives each band its own adapter and shows or hides that band's section.
 */
package com.welvodor.questionbank

import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter2.JobAdapter
import app.api2.RestApi
import video.callbacks.CommentsListener
import com.welvodor.R
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper
import concepts.ArrayPresenter
import app.ids.ViewIds
import org.json.JSONArray
import org.json.JSONObject

class QuestionBankAnalysisActivity : AppCompatActivity(), CommentsListener {
    private var topicId: String? = null
    private var topicName: String? = null
	private var presenter: ArrayPresenter? = null
    /**
     * The four adapters are created on first use in onCommentsLoaded and kept, so a later result
     * reuses them.
     */
    val strongAdapter: JobAdapter by lazy { JobAdapter() }
    val averageAdapter: JobAdapter by lazy { JobAdapter() }
    val weakAdapter: JobAdapter by lazy { JobAdapter() }
    val poorAdapter: JobAdapter by lazy { JobAdapter() }
    /**
     * One list per band, cleared on every result so a new reply replaces the old entries rather
     * than adding to them.
     */
    private val strongList = ArrayList<JSONObject>()
    private val averageList = ArrayList<JSONObject>()
    private val weakList = ArrayList<JSONObject>()
    private val poorList = ArrayList<JSONObject>()

	private fun setupBackButton() {
        findViewById<ImageView>(ViewIds.backButton)
            ?.setOnClickListener { finish() }
    }

	private fun loadAccuracy() {
        // The dialog stays up until onCommentsLoaded dismisses it.
        with(AppUtils) { showProgressDialog() }
		val map = ArrayMap<String, String?>()
		map["user_id"] = PrefsHelper.getInstance().getString(this, "id")
		// topicId may be null if the extra is missing; the cast below changes only the static type
		// of the map.
		map["topic_id"] = topicId
		presenter?.loadArray("get_ai_modules_accuracy", map as Map<String, String>)
	}
    private fun readIntentExtras() {
        topicId = intent?.getStringExtra("topic_id")
        topicName = intent?.getStringExtra("topic_name")
        // Called after both extras are read, so topicId is set before the request map is built.
        loadAccuracy()
    }


	override fun onCreate(arg0: Bundle?) {
		super.onCreate(arg0)
		setContentView(R.layout.activity_question_bank_analysis)
        // Built once per instance, with this activity passed in as the listener.
        if (presenter == null) {
            presenter =
                ArrayPresenter(
                    RestApi.create(
                        PrefsHelper.getInstance().getString(this, "api_tokenn"),
                        PrefsHelper.getInstance().getString(this, "id")
                    ),
                    this
                )
        }
        readIntentExtras()
        setupBackButton()

	}


    override fun onCommentsLoaded(result: JSONArray?) {
        val array = result!!
        AppUtils.dismissDialog()
        Log.e("check_analysis_data", "$array")
        averageList.clear()
        strongList.clear()
        weakList.clear()
        poorList.clear()
        for (i in 0 until array.length()) {

            // Integer accuracy picks the band: 9 or below is poor, 10 to 40 weak, 41 to 70
            // average, and anything higher strong. For example, 40 is weak, 41 average and 71
            // strong. getInt throws if the key is missing.
            when {
                array.getJSONObject(i).getInt("accuracy") <= 9 -> {
                    poorList.add(array.getJSONObject(i))
                }
                array.getJSONObject(i).getInt("accuracy") in 10..40 -> {
                    weakList.add(array.getJSONObject(i))
                }
                array.getJSONObject(i).getInt("accuracy") in 41..70 -> {
                    averageList.add(array.getJSONObject(i))
                }
                else -> {
                    strongList.add(array.getJSONObject(i))
                }
            }

        }
        Log.e("check_analysis_data", "listPoor $poorList")
        Log.e("check_analysis_data", "listWeak $weakList")
        Log.e("check_analysis_data", "listAverage $averageList")
        Log.e("check_analysis_data", "listStrong $strongList")



        // Each band follows the same pattern: its list goes to its adapter, and the adapter is
        // attached to its RecyclerView. An empty band's section is set GONE, so it takes no space.
        strongAdapter.replaceJobs(strongList)
        findViewById<RecyclerView>(ViewIds.strongRecyclerView)?.adapter = strongAdapter
        if (strongList.size > 0) {
            findViewById<ConstraintLayout>(ViewIds.strongLayout)?.visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(ViewIds.strongLayout)?.visibility = View.GONE
        }

        averageAdapter.replaceJobs(averageList)
        findViewById<RecyclerView>(ViewIds.averageRecyclerView)?.adapter = averageAdapter
        if (averageList.size > 0) {
            findViewById<ConstraintLayout>(ViewIds.averageLayout)?.visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(ViewIds.averageLayout)?.visibility = View.GONE
        }

        weakAdapter.replaceJobs(weakList)
        findViewById<RecyclerView>(ViewIds.weakRecyclerView)?.adapter = weakAdapter
        if (weakList.size > 0) {
            findViewById<ConstraintLayout>(ViewIds.weakLayout)?.visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(ViewIds.weakLayout)?.visibility = View.GONE
        }

        poorAdapter.replaceJobs(poorList)
        findViewById<RecyclerView>(ViewIds.poorRecyclerView)?.adapter = poorAdapter
        if (poorList.size > 0) {
            findViewById<ConstraintLayout>(ViewIds.poorLayout)?.visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(ViewIds.poorLayout)?.visibility = View.GONE
        }
    }


}
