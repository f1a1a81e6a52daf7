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
import app.model.PracticeQuestion
import com.google.android.gms.ads.rewarded.RewardedAd as b_2
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback as c_2
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuestionBankActivity : AppCompatActivity() {

	/** The questions of the chapter's bank, in the order they are answered. */
	private val questions = ArrayList<PracticeQuestion>()
	private var questionIndex = -1

	/** The question on screen; its solution search opens DoubtResultsActivity. */
	var currentQuestion: PracticeQuestion? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_question_bank)
		findViewById<View>(R.id.backArrow).setOnClickListener { finish() }
		loadNextQuestion()
	}

	/** Moves to the next question of the bank and shows its place in the bank. */
	private fun loadNextQuestion() {
		val counter = findViewById<TextView>(R.id.questionCount)
		if (questionIndex + 1 < questions.size) {
			questionIndex++
			currentQuestion = questions[questionIndex]
			counter.text = "Question ${questionIndex + 1} / ${questions.size}"
		} else {
			currentQuestion = null
			counter.text = "No more questions"
		}
	}

	private val adLoadCallback = object : c_2() {
		override fun onAdFailedToLoad(loadAdError: LoadAdError) {
			Log.e("check_admob_view", loadAdError.toString())
			// Clears the shared ad so a failed load never leaves an earlier one in place.
			AppController.refreshCallback = null
		}

		override fun onAdLoaded(ad: b_2) {
			AppController.refreshCallback = ad
			Log.e("check_admob_view", "Ad was loaded.")
		}
	}

	// Expands the bottom sheet to its full height once the dialog is shown.
	private val expandOnShowListener = DialogInterface.OnShowListener { dialog ->
		val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
		// Throws if the dialog has no design_bottom_sheet view.
		val coordinatorLayout = bottomSheet!!.parent as CoordinatorLayout
		val behavior = BottomSheetBehavior.from(bottomSheet)
		bottomSheet.setBackgroundResource(R.color.transparent)
		behavior.state = BottomSheetBehavior.STATE_EXPANDED
		// Peek height equal to the full height keeps a collapsed sheet fully visible.
		behavior.peekHeight = bottomSheet.height
		coordinatorLayout.parent.requestLayout()
	}

	private fun nextQuestionCallback(isLastQuestion: Boolean): ValueCallback<String> = object : ValueCallback<String> {
		override fun accept(t: String) {
			// The string value is ignored; only isLastQuestion decides.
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
			val mainBitmap = withContext(Dispatchers.IO) {
				// Picasso's synchronous get() must not be called on the main thread.
				Picasso.get().load(imageUrl).get()
			}
			val imagePath = withContext(Dispatchers.IO) {
				AppController.instance.saveTempBitmap(mainBitmap!!, cacheDir!!.toString())
			}
			if (imagePath.isNotEmpty()) {
				base64 = withContext(Dispatchers.IO) {
					AppController.instance.encodeImageToBase64(imagePath)
				}
			}
			// An empty path means saving failed; then nothing is stored and no screen opens,
			// silently.
			if (imagePath.isNotEmpty()) {
				PrefsHelper.getInstance().putString(this@QuestionBankActivity, "base64", base64)
				PrefsHelper.getInstance().putString(this@QuestionBankActivity, "ocr_text", ocrText)
				val intent = Intent(this@QuestionBankActivity, DoubtResultsActivity::class.java)
				intent.putExtra("class_id", PrefsHelper.getInstance().getString(this@QuestionBankActivity, "class_id"))
				intent.putExtra("subject_id", PrefsHelper.getInstance().getString(this@QuestionBankActivity, "subject_id"))
				intent.putExtra("topic_id", PrefsHelper.getInstance().getString(this@QuestionBankActivity, "topic_id"))
				intent.putExtra("url", url)
				intent.putExtra("image_url", imageUrl)
				// Throws if currentQuestion is null when the image work finishes.
				intent.putExtra("post_id", currentQuestion!!.postId)
				startActivity(intent)
			}
		}
	}
}
