package com.welvodor.questionbank

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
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
import ia.b_2
import ia.c_2
import r9.LoadAdError
import ws.Dispatchers
import ws.launch
import ws.withContext

class QuestionBankActivity : AppCompatActivity() {

	private val adLoadCallback = object : c_2() {
		override fun a(loadAdError: LoadAdError) {
			Log.e("check_admob_view", loadAdError.toString())
			// Clears the shared ad so a failed load never leaves an earlier one in place.
			AppController.loadedAd = null
		}

		override fun b(ad: b_2) {
			AppController.loadedAd = ad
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
		override fun onValue(t: String) {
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
				AppController.instance.saveBitmap(mainBitmap!!, cacheDir!!.toString())
			}
			if (imagePath.isNotEmpty()) {
				base64 = withContext(Dispatchers.IO) {
					AppController.instance.imageToBase64(imagePath)
				}
			}
			// An empty path means saving failed; then nothing is stored and no screen opens,
			// silently.
			if (imagePath.isNotEmpty()) {
				PrefsHelper.getInstance().setString(this@QuestionBankActivity, "base64", base64)
				PrefsHelper.getInstance().setString(this@QuestionBankActivity, "ocr_text", ocrText)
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
