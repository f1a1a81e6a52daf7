/*
 * Shows and rotates a solved-example image, and passes slider choices on to the fragment's
 * callback. loadExerciseImage loads the bitmap once to read its size, then loads it again scaled
 * to a requested height off the main thread. It puts the result in the exercise ImageView and
 * tells the host activity to hide its loading indicator. SliderCallback marks the chosen position
 * on its adapter before handing it to integerCallback. InterstitialAdCallback stores a loaded ad
 * in the shared AppController.rewardedAdLoader, or clears it when loading fails.
 */
package explore2

import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ids.ViewIds
import app.model.SolvedExample
import app.modules.QuestionJumpAdapter
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd as RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback as RewardedAdLoadCallback
import com.welvodor.AppController
import com.welvodor.completedjourney.CompletedJourneyActivity
import com.welvodor.exploremodule.ExploreModuleActivity
import com.welvodor.individualmodule.IndividualModuleActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.utils.ValueCallback
import concept.ConceptAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExploreModuleFragment  : Fragment() {

    /** Told the index of the question chosen on the slider. */
    var integerCallback: ValueCallback<Int>? = null

    /** The solved example whose image loadExerciseImage shows. */
    var solvedExample: SolvedExample? = null


    internal inner class SliderCallback(private val adapter: QuestionJumpAdapter) : ValueCallback<Any> {
        /**
         * A value that is not a Number throws ClassCastException; fractions are truncated, so 3.7
         * selects position 3.
         */
        override fun accept(value: Any) { dispatchValue((value as Number).toInt()) }
        fun dispatchValue(position: Int){
            adapter.selectedPosition = position
            this@ExploreModuleFragment.integerCallback?.accept(position)
        }
    }

   /**
    * Throws if solvedExample or its image is null, and returns quietly if the first load yields
    * null. Example: size 1000 with a 400x500 bitmap gives a ratio of 2.0, capped to 1.4, so the
    * target is 560x700.
    */
   suspend  fun loadExerciseImage(size: Int) {
       val defaultSizeBitmap = withContext(Dispatchers.Default) {  AppController.getInstance().loadBitmap(
           solvedExample?.image!!, 0, 0, false) } ?: return
       // Scale to the requested height, capped at 1.4x
       var aspectRatio =  size.toDouble()/defaultSizeBitmap.height
       aspectRatio = when {
           // A size of zero or less keeps the bitmap at its loaded dimensions.
           aspectRatio <= 0 -> 1.0
           aspectRatio > 1.4 -> 1.4
           else -> aspectRatio
       }
       val targetWidth = (defaultSizeBitmap.width * aspectRatio).toInt()
       val targetHeight = (defaultSizeBitmap.height * aspectRatio).toInt()
       // Stops if the fragment has no view or the view lacks the scroll container, which can
       // happen once the suspend above resumes.
       if (view?.findViewById<HorizontalScrollView>(ViewIds.exerciseScrollView) == null) return
       val bitmap = withContext(Dispatchers.Default) { AppController.getInstance().loadBitmap(solvedExample?.image!!,  targetWidth, targetHeight) }
       val drawableView = view?.findViewById<ImageView>(ViewIds.exerciseImageView) ?: return
       // The cast throws unless the ImageView sits in a FrameLayout.
       val frameLayout = drawableView?.layoutParams as FrameLayout.LayoutParams

       // Centres the image when capping left it shorter than size; in the example above 700 <
       // 1000, so it is centred.
       frameLayout.gravity =  if (targetHeight < size)  Gravity.CENTER_VERTICAL else 0

       drawableView!!.layoutParams = frameLayout
       if (bitmap != null) drawableView.setImageBitmap(bitmap)
       drawableView.visibility = View.VISIBLE



       drawableView.setBackgroundResource(android.R.color.transparent)
       // Any host other than the three listed must be a CompletedJourneyActivity, or the cast
       // throws; this runs even when the scaled bitmap is null.
       when(val activity = requireActivity()){
           is JourneyActivity -> activity.startAnimation(false)
           is IndividualModuleActivity -> activity.showLoading(false)
           is ExploreModuleActivity -> activity.showLoading(false)
           else -> (activity as CompletedJourneyActivity).showProgress(false)
       }
   }
    internal inner class RotateClickListener(private val imageView: ImageView?) : ValueCallback<String> {
        override fun accept(direction: String) {

            // Guards against rotating before loadExerciseImage has set a bitmap.
            if (imageView?.drawable == null ){

                Toast.makeText(requireContext(), "Image not yet loaded", Toast.LENGTH_SHORT).show()
                return
            }

            val drawable = imageView.drawable
            // Assumes the shown drawable is a BitmapDrawable, as setImageBitmap produces.
            val secondBitmap = (drawable as BitmapDrawable).bitmap
            // Only the exact string "rotate left" turns counter-clockwise; any other value turns
            // 90 degrees clockwise.
            val degrees = if (direction == "rotate left") -90f else 90f
            // Runs in the activity's scope, so the work is cancelled with the activity rather than
            // with the fragment.
            requireActivity().lifecycleScope.launch(Dispatchers.Main) {
                // Rotate off the main thread, then show the result on it
                val rotatedBitmap = withContext(Dispatchers.Default) {
                    AppController.getInstance().rotateBitmap(secondBitmap, degrees)
                }
                imageView?.setImageBitmap(rotatedBitmap)
            }
        }
    }
    /**
     * The shared AppController.rewardedAdLoader field holds the result of the latest load, success
     * or failure.
     */
    internal class InterstitialAdCallback : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) { AppController.rewardedAdLoader = null }
        override fun onAdLoaded(ad: RewardedAd) { AppController.rewardedAdLoader = ad }
    }



  /**
   * Builds a new ConceptAdapter each time it is invoked.
   */
  private object ProgressModelFactory : () -> ConceptAdapter { override fun invoke() = ConceptAdapter() }


}
