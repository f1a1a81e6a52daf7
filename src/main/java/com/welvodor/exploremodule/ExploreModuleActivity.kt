package com.welvodor.exploremodule

import android.content.DialogInterface
import android.content.Intent
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import ia.RewardedAd
import ia.RewardedAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import r9.LoadAdError

class ExploreModuleActivity : AppCompatActivity() {


    class ScoreCallback : ValueCallback<Any> {
        override fun accept(data: Any) {
            // Non-numeric data throws ClassCastException; fractions truncate, so 3.7 gives 3.
            val score = (data as Number).toInt()
            onCount(score)
        }

        fun onCount(score: Int) {
        }
    }

    class AttemptCallback : ValueCallback<Any> {
        override fun accept(data: Any) {
            val score = (data as Number).toInt()
            onCount(score)
        }

        fun onCount(score: Int) {
        }
    }

    // Expands the bottom sheet fully with a transparent background once the dialog is shown
    class BottomSheetShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface) {
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val coordinator = bottomSheet.parent as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.setBackgroundResource(R.color.transparent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Peek height equals the full height, so a collapse still shows the whole sheet.
            behavior.peekHeight = bottomSheet.height
            // Relayout so the new peek height and expanded state take effect.
            coordinator.parent.requestLayout()
        }
    }

    // Downloads the image, caches it and opens the doubt results with its Base64 form
    private suspend fun showSolutions(
        ocrText: String?,
        url: String,
        imageUrl: String
    ) {
        // Picasso's synchronous get() may not run on the main thread, hence the IO dispatcher.
        val bitmap = withContext(Dispatchers.IO) {
            Picasso.get()
                .load(imageUrl)
                .get()
        }

        val imagePath = withContext(Dispatchers.IO) {
            AppController.instance.saveTempBitmap(bitmap!!, cacheDir!!.toString())
        }

        // An empty path means the save failed; nothing is written to prefs and no screen opens.
        if (imagePath.isNotEmpty()) {

            val encodedString = withContext(Dispatchers.IO) {
                AppController.instance.encodeImageToBase64(imagePath)
            }

            // The image and OCR text go through prefs under "base64" and "ocr_text", not as intent
            // extras.
            PrefsHelper.instance.putString(this@ExploreModuleActivity, "base64", encodedString)
            PrefsHelper.instance.putString(this@ExploreModuleActivity, "ocr_text", ocrText)
            val intent = Intent(this@ExploreModuleActivity, DoubtResultsActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("class_id", PrefsHelper.instance.getString(this@ExploreModuleActivity, "class_id"))
            intent.putExtra("subject_id", PrefsHelper.instance.getString(this@ExploreModuleActivity, "subject_id"))
            intent.putExtra("topic_id", PrefsHelper.instance.getString(this@ExploreModuleActivity, "topic_id"))
            intent.putExtra("image_url", imageUrl)

            // Throws if no question is set, after both prefs above have already been written.
            val currentQuestion = currentQuestion!!
            intent.putExtra("post_id", currentQuestion.postId)

            startActivity(intent)
        }
    }

    class AdLoadListener : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            // Set the ad instance in the AppController
            AppController.setRewardedAd(ad)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Clears any earlier ad so a failed load leaves none stored.
            AppController.setRewardedAd(null)
        }
    }

    private suspend fun delayedClickAction() {
        delay(2000) // suspends instead of blocking!
    }

    private suspend fun delayedClickAction2() {
        delay(2000)
    }


}
