/*
 * Runs a practice question bank for one topic, one question at a time. On start it asks the server
 * for the bank's session, fills the question list from that first reply, and resumes at the first
 * question that has no user response. Each question is shown in a PracticeFragment whose listener
 * reports the user's action. Answers and skips go back through sendSession, which replaces the
 * stored session and the progress text before continuing. A solution search downloads the question
 * image, stores a Base64 copy and the OCR text in preferences, and opens DoubtResultsActivity.
 */
package com.welvodor.questionbank

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import android.util.ArrayMap
import app.api2.RestApi
import app.model.PracticeQuestion
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import org.json.JSONObject
import practice.PracticeFragment
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuestionBankActivity : AppCompatActivity() {

	/** The questions of the chapter's bank, in the order they are answered. */
	private val questions = ArrayList<PracticeQuestion>()
	/**
	 * Starts at -1 because nothing is shown yet; loadNextQuestion increments before reading, so
	 * this always points one before the next question to show.
	 */
	private var questionIndex = -1

	/** The question on screen; its solution search opens DoubtResultsActivity. */
	var currentQuestion: PracticeQuestion? = null

	private var topicId = ""
	private var topicName = ""
	/** The bank's session as the server last sent it: the progress and the report the analytics screen reads. */
	private var session: JSONObject? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_question_bank)
		findViewById<View>(R.id.backArrow).setOnClickListener { finish() }
		val prefs = PrefsHelper.getInstance()
		// Intent extras win, and the saved preferences are only the fallback.
		topicId = intent.getStringExtra("topic_id") ?: prefs.getString(this, "topic_id")
		topicName = intent.getStringExtra("topic_name") ?: prefs.getString(this, "topicname")
		findViewById<View>(R.id.analysisButton).setOnClickListener {
			startActivity(Intent(this, QuestionBankAnalysisActivity::class.java)
				.putExtra("topic_id", topicId).putExtra("topic_name", topicName))
		}
		findViewById<View>(R.id.analyticsButton).setOnClickListener {
			// The button does nothing until the first session reply has arrived.
			session?.let { startActivity(Intent(this, QuestionBankAnalyticsActivity::class.java).putExtra("jsonObject", it.toString())) }
		}
		sendSession(null) {
			// The bank opens at its first question not answered yet.
			val answered = questions.indexOfFirst { it.userResponse.isNullOrEmpty() }
			// For example, if questions 0 and 1 are answered, answered is 2, the index becomes 1
			// and question 2 is shown. If all are answered, the index becomes size - 1 and "No
			// more questions" is shown.
			questionIndex = (if (answered < 0) questions.size else answered) - 1
			loadNextQuestion()
		}
	}

	/**
	 * Asks for the bank's session, first keeping the answer [status] to the question on screen; shows the
	 * progress it sends back, then runs [then].
	 */
	private fun sendSession(status: String?, then: () -> Unit) {
		val prefs = PrefsHelper.getInstance()
		val params = ArrayMap<String, String>()
		params["user_id"] = prefs.getString(this, "id")
		params["topic_id"] = topicId
		// start_over is sent only with the first request, while session is still null, so later
		// answer posts never restart the bank.
		if (session == null && intent.getStringExtra("start_over") == "1") params["start_over"] = "1"
		if (status != null) {
			// With no question on screen, post_id is sent as an empty string.
			params["post_id"] = currentQuestion?.postId ?: ""
			params["status"] = status
		}
		RestApi.create(prefs.getString(this, "api_tokenn"), prefs.getString(this, "id"))
			.fetchDefaultObject("get_new_topic_practice_questions", params, object : ResultCallback<JSONObject> {
				override fun onSuccess(data: JSONObject) {
					// Only the first reply fills the list; later replies only replace session and
					// the progress text, so questions are never added twice.
					if (session == null) {
						val list = data.getJSONArray("questions")
						for (i in 0 until list.length()) questions.add(Gson().fromJson(list.getJSONObject(i).toString(), PracticeQuestion::class.java))
					}
					session = data
					findViewById<TextView>(R.id.progressText).text =
						getString(R.string.qb_progress, data.getString("attempted_questions"), data.getString("total_questions"))
					// then runs only on success; on error there is just a toast, so the fragment
					// is not re-enabled and the bank does not advance.
					then()
				}

				override fun onError(errorMessage: String) {
					Toast.makeText(this@QuestionBankActivity, errorMessage, Toast.LENGTH_SHORT).show()
				}
			})
	}

	/** Moves to the next question of the bank and shows it. */
	private fun loadNextQuestion() {
		if (questionIndex + 1 < questions.size) {
			questionIndex++
			currentQuestion = questions[questionIndex]
			// isLast is fixed per question and shared by the fragment and every
			// nextQuestionCallback made for it.
			val isLast = questionIndex + 1 == questions.size
			val fragment = PracticeFragment.newInstance()
			fragment.questionBank = true
			fragment.question = currentQuestion
			fragment.questionNumber = (questionIndex + 1).toString()
			fragment.totalQuestions = questions.size.toString()
			fragment.lastQuestion = isLast
			fragment.answerListener = object : ValueCallback<String> {
				override fun accept(t: String) {
					// CORRECT and WRONG keep the question on screen and re-enable the fragment
					// once the answer is stored. SKIPPED stores the skip, then moves on, while
					// Next and Finish move on with no request; other strings are ignored.
					when (t) {
						"CORRECT", "WRONG" -> sendSession(t) { fragment.postEnableButton() }
						"SKIPPED" -> sendSession(t) { nextQuestionCallback(isLast).accept(t) }
						"See other solutions" -> currentQuestion?.let {
							// replace binds to the query part only, so newlines in the OCR text
							// become spaces before it is appended.
							val searchUrl = "https://www.googleapis.com/customsearch/v1?key=YOUR_API_KEY&cx=YOUR_SEARCH_ENGINE_ID&" +
									"q=${it.ocrText}".replace("\n", " ")
							showSolutions(it.ocrText ?: "", searchUrl, it.image ?: "")
						}
						"Next", "Finish" -> nextQuestionCallback(isLast).accept(t)
					}
				}
			}
			// replace swaps out the previous question's fragment in the container.
			supportFragmentManager.beginTransaction().replace(R.id.nav_container, fragment).commit()
		} else {
			currentQuestion = null
			// Reached when the index is already on the last question, or when the list is empty.
			findViewById<TextView>(R.id.questionCount).text = "No more questions"
		}
	}

	private val adLoadCallback = object : RewardedAdLoadCallback() {
		override fun onAdFailedToLoad(loadAdError: LoadAdError) {
			Log.e("check_admob_view", loadAdError.toString())
			AppController.refreshCallback = null
		}

		override fun onAdLoaded(ad: RewardedAd) {
			AppController.refreshCallback = ad
			Log.e("check_admob_view", "Ad was loaded.")
		}
	}

	// Expands the bottom sheet to its full height once the dialog is shown.
	private val expandOnShowListener = DialogInterface.OnShowListener { dialog ->
		val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
		val coordinatorLayout = bottomSheet!!.parent as CoordinatorLayout
		val behavior = BottomSheetBehavior.from(bottomSheet)
		bottomSheet.setBackgroundResource(R.color.transparent)
		behavior.state = BottomSheetBehavior.STATE_EXPANDED
		// Peek height equals the measured height, so the collapsed state is as tall as the
		// expanded one.
		behavior.peekHeight = bottomSheet.height
		coordinatorLayout.parent.requestLayout()
	}

	private fun nextQuestionCallback(isLastQuestion: Boolean): ValueCallback<String> = object : ValueCallback<String> {
		override fun accept(t: String) {
			// On the last question, moving on only shows a toast and the fragment stays.
			if (!isLastQuestion) {
				loadNextQuestion()
			} else {
				Toast.makeText(this@QuestionBankActivity, "No more questions", Toast.LENGTH_SHORT).show()
			}
		}
	}

	// Caches the solution image, converts it to Base64 and opens the doubt results screen.
	private fun showSolutions(ocrText: String, url: String, imageUrl: String) {
		var base64 = ""
		lifecycleScope.launch {
			// Picasso's get() blocks, so it runs on the IO dispatcher; any failure yields null and
			// ends the coroutine without opening anything.
			val mainBitmap = withContext(Dispatchers.IO) {
				try {
					Picasso.get().load(imageUrl).get()
				} catch (e: Exception) {
					null
				}
			} ?: return@launch
			val imagePath = withContext(Dispatchers.IO) {
				AppController.instance.saveTempBitmap(mainBitmap!!, cacheDir!!.toString())
			}
			// An empty path means the bitmap was not saved; then nothing is stored and no screen
			// is opened.
			if (imagePath.isNotEmpty()) {
				base64 = withContext(Dispatchers.IO) {
					AppController.instance.encodeImageToBase64(imagePath)
				}
			}
			if (imagePath.isNotEmpty()) {
				// The Base64 image and the OCR text go into preferences, and only ids and URLs go
				// into the Intent.
				PrefsHelper.getInstance().putString(this@QuestionBankActivity, "base64", base64)
				PrefsHelper.getInstance().putString(this@QuestionBankActivity, "ocr_text", ocrText)
				val intent = Intent(this@QuestionBankActivity, DoubtResultsActivity::class.java)
				intent.putExtra("class_id", PrefsHelper.getInstance().getString(this@QuestionBankActivity, "class_id"))
				intent.putExtra("subject_id", PrefsHelper.getInstance().getString(this@QuestionBankActivity, "subject_id"))
				// topic_id here comes from preferences, not from topicId, which may have come from
				// the launching Intent.
				intent.putExtra("topic_id", PrefsHelper.getInstance().getString(this@QuestionBankActivity, "topic_id"))
				intent.putExtra("url", url)
				intent.putExtra("image_url", imageUrl)
				intent.putExtra("post_id", currentQuestion!!.postId)
				startActivity(intent)
			}
		}
	}
}
