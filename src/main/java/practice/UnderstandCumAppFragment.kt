package practice

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ids.ViewIds
import app.modules.QuestionJumpAdapter
import com.google.android.gms.ads.LoadAdError
import com.welvodor.AppController
import com.welvodor.completedjourney.CompletedJourneyActivity
import com.welvodor.exploremodule.ExploreModuleActivity
import com.welvodor.individualmodule.IndividualModuleActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.utils.ValueCallback
import ia.b_2
import ia.c_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UnderstandCumAppFragment: Fragment() {
    var positionListener: ValueCallback<Int>? = null




    /*rotate bitmap*/
    class RotateCallback(
        private val imageRef: Ref.ObjectRef<ImageView?>,
        private val fragment: UnderstandCumAppFragment
    ): ValueCallback<String> {
        override fun accept(t: String) {

            if (imageRef.element != null && imageRef.element?.drawable != null) {
                val orig = (imageRef.element?.drawable as BitmapDrawable).bitmap

                // Any value other than "rotate left" rotates right by 90 degrees.
                val degree = if(t == "rotate left"){
                    -90f
                }else{
                    90f
                }
                fragment.requireActivity().lifecycleScope.launch(Dispatchers.Main) {
                    val result = withContext(Dispatchers.Default){
                        AppController.instance2.rotateBitmap(orig, degree)
                    }
                    // The reference is read again here, so nothing is set if it was cleared during
                    // rotation.
                    imageRef.element?.setImageBitmap(result)
                }
                
            }else {
                Toast.makeText(fragment.requireContext(), "Image not yet loaded", Toast.LENGTH_SHORT).show()
            }
        }
    }

    class ProgressCallback(
        private val adapter: QuestionJumpAdapter,
        private val fragment: UnderstandCumAppFragment
    ) : ValueCallback<Any?> {
        override fun accept(t: Any?) {
            // The value must be a non-null Number.
            this.setProgress((t as Number).toInt())
        }
        fun setProgress(progress: Int) {
            adapter.setSelectedPosition(progress)
            fragment.positionListener?.accept(progress)
        }
    }
    class InterstitialAdCallback : c_2(){
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // Clearing on failure keeps an earlier ad from being reused.
            AppController.rewardedAd = null
        }

        override fun onAdLoaded(ad: b_2) {
            AppController.rewardedAd = ad
        }
    }

    /**
     * Requires currentItem.image to be non-null and must run on the main thread, since it changes
     * views.
     */
    private suspend fun fitExerciseImage(height: Int) {
        val heightF: Double
        val bitmap = withContext(Dispatchers.Default){
            AppController.instance2.loadBitmap(currentItem?.image!!, 0, 0, false)
        }?:return

        // Ratio of target height to source height, e.g. height 1000 over a 500px bitmap gives 2.0,
        // which the clamp below lowers to 1.4, so the image becomes 1.4x its source size.
        heightF = height / bitmap.height.toDouble()
        var scaleFactor = heightF
        Log.e("concept", "before solved scaleFactor: $scaleFactor")

        // A zero or negative height, such as from an unmeasured view, falls back to the unscaled
        // size.
        if (scaleFactor <= 0.0){
            scaleFactor = 1.0

        } else if (scaleFactor > 1.4) scaleFactor = 1.4
        Log.e("concept", "after solved scaleFactor: $scaleFactor")

        val w = (bitmap.width * scaleFactor).toInt()
        val h = (bitmap.height * scaleFactor).toInt()


        val expWrap = view?.findViewById<HorizontalScrollView>(ViewIds.horizontalScroll)?:return

        val expwrapLP = expWrap.layoutParams as ConstraintLayout.LayoutParams
        expwrapLP.height = h
        expWrap.layoutParams = expwrapLP
        expWrap.requestLayout()

        val bitmap2:Bitmap? = withContext(Dispatchers.Default){
            AppController.instance2.loadScaledBitmap(currentItem?.image!!, w, h,)
        }
        //forced : always scroll if the height is bigger than the screen
        val image: ImageView = requireView().findViewById(ViewIds.conceptImage)
        val lp = image.layoutParams as FrameLayout.LayoutParams
        // Only a shorter image is centred; a taller one stays top-aligned so the scroll view can
        // scroll it.
        lp.gravity = if (h < height) Gravity.CENTER_VERTICAL else Gravity.NO_GRAVITY
        image.layoutParams = lp


        if (bitmap2 != null) image.setImageBitmap(bitmap2)
        // The container first takes the scaled image height, then returns to the full given height
        // once the image is set.
        expwrapLP.height = height
        expWrap.layoutParams = expwrapLP
        expWrap.requestLayout()

        image.visibility = View.VISIBLE
        image.setBackgroundResource(android.R.color.transparent)

        //hide loading
        when(val act = requireActivity()){
            is JourneyActivity -> act.startAnimation(false)
            is IndividualModuleActivity -> act.showLoading(false)
            is ExploreModuleActivity -> act.showLoading(false)
            else -> (act as CompletedJourneyActivity).showProgress(false)
        }
    }

}
