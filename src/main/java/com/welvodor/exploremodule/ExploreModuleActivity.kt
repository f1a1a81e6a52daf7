package com.welvodor.exploremodule

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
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
import app.model.PracticeQuestion
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd as RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback as RewardedAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import com.google.android.gms.ads.LoadAdError

class ExploreModuleActivity : AppCompatActivity() {

    /** The question whose solution search opens DoubtResultsActivity; set by the module's steps. */
    var currentQuestion: PracticeQuestion? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_module)
        // ExploreLearnFragment opens this screen with the module's id, name and step counts.
        findViewById<TextView>(R.id.toolbarTitle).text = intent.getStringExtra("module_name") ?: ""
        findViewById<View>(R.id.backArrow).setOnClickListener { finish() }
        showLoading(true)
    }

    /** Shows or hides the full-screen loading indicator over the module's steps. */
    fun showLoading(show: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** The same indicator, under the name the step fragments use. */
    fun showLoader(show: Boolean) = showLoading(show)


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
            PrefsHelper.getInstance().putString(this@ExploreModuleActivity, "base64", encodedString)
            PrefsHelper.getInstance().putString(this@ExploreModuleActivity, "ocr_text", ocrText ?: "")
            val intent = Intent(this@ExploreModuleActivity, DoubtResultsActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("class_id", PrefsHelper.getInstance().getString(this@ExploreModuleActivity, "class_id"))
            intent.putExtra("subject_id", PrefsHelper.getInstance().getString(this@ExploreModuleActivity, "subject_id"))
            intent.putExtra("topic_id", PrefsHelper.getInstance().getString(this@ExploreModuleActivity, "topic_id"))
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
            AppController.rewardedAdLoader = ad
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Clears any earlier ad so a failed load leaves none stored.
            AppController.rewardedAdLoader = null
        }
    }

    private suspend fun delayedClickAction() {
        delay(2000) // suspends instead of blocking!
    }

    private suspend fun delayedClickAction2() {
        delay(2000)
    }


}
