/*
 * Shows student introduction cards, each drawn in one of four layouts, with an entry animation the
 * first time a row appears further down the list. onBindViewHolder fills every layout from the
 * same StudentIntroModel, then picks the visible one from the row's position parity and data.type.
 * For the small layouts it waits briefly on the main thread, captures the card as a bitmap and
 * shows the BitmapBlur result in a separate image view. The context field is read by both the blur
 * and the animation code, so it must be set before any row is bound.
 */
package app.adapters

import android.content.Context
import android.media.ThumbnailUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import blur.BitmapBlur
import com.bumptech.glide.Glide
import com.welvodor.R
import com.welvodor.AppController
import app.ui.binding.StudentViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.StudentIntroModel

class StudentIntroAdapter :
    RecyclerView.Adapter<StudentIntroAdapter.IntroViewHolder>() {
    private val items = ArrayList<StudentIntroModel>()
    /**
     * Highest position animated so far; -1 means none, so position 0 animates on its first bind.
     */
    private var lastAnimatedPosition = -1

    /**
     * Must be assigned before the first bind, because animateItem and the blur step both read it
     * and an unassigned lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroViewHolder {
        val binding = StudentViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return IntroViewHolder(binding)
    }

    override fun onBindViewHolder(holder: IntroViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, position)

        animateItem(holder.itemView, position);

    }

    override fun getItemCount(): Int = items.size


    inner class IntroViewHolder(
        private val binding: StudentViewBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * All four layouts are filled on every bind even though only one stays visible, so
         * switching layouts on a reused holder still shows this item's text and image.
         */
        fun bind(data: StudentIntroModel, position: Int) = with(binding) {
            studentNameText.text = data.name
            yearText.text = data.percentage
            descriptionText.text = data.description
            Glide.with(binding.root.context).load(data.studentImage).apply(RequestOptions.circleCropTransform()).into(userAvatarImage)

            studentNameRightSmallText.text = data.name
            yearRightSmallText.text = data.percentage
            descriptionRightSmallText.text = data.description
            Glide.with(binding.root.context).load(data.studentImage).apply(RequestOptions.circleCropTransform()).into(userAvatarRightSmallImage)

            studentNameRightText.text = data.name
            yearRightText.text = data.percentage
            descriptionRightText.text = data.description
            Glide.with(binding.root.context).load(data.studentImage).apply(RequestOptions.circleCropTransform()).into(userAvatarRightImage)

            studentNameLeftSmallText.text = data.name
            yearLeftSmallText.text = data.percentage
            descriptionLeftSmallText.text = data.description
            Glide.with(binding.root.context).load(data.studentImage).apply(RequestOptions.circleCropTransform()).error(R.drawable.anurag_singh).into(userAvatarLeftSmallImage)

            // Even positions use the left layouts and odd positions the right ones; type 1 picks
            // the full layout and any other type the small one. For example, position 3 with type
            // 2 is odd and not 1, so only containerRightSmall is shown and its card is captured
            // and blurred.
            if (position % 2 == 0) {
                if (data.type == 1) {
                    containerLeft.visibility = View.VISIBLE
                    containerRight.visibility = View.GONE
                    containerLeftSmall.visibility = View.GONE
                    containerRightSmall.visibility = View.GONE
                } else {
                    containerLeft.visibility = View.GONE
                    containerRight.visibility = View.GONE
                    containerLeftSmall.visibility = View.VISIBLE
                    containerRightSmall.visibility = View.GONE
                    // The coroutine starts on Default, but its whole body runs on Main, because
                    // views are read and set there. delay suspends rather than blocks, so the main
                    // thread keeps running during the 100 ms wait between the visibility change
                    // and the capture.
                    val job = CoroutineScope(Dispatchers.Default).launch {
                        withContext(Dispatchers.Main) {
                            // switch on UI thread and update your views..
                            delay(100)
                            // Capture the card view as a bitmap
                            val cardBitmap = AppController.instance.captureView(binding.bannerCardLeftSmall)

                            // Apply blur effect to the captured bitmap
                            if (cardBitmap != null) {
                                // extractThumbnail is given the bitmap's own width and height, so
                                // the result has the same size as the capture. A null capture
                                // leaves leftBlurImage showing whatever it held before.
                                val minDimension = cardBitmap.height;
                                val thumbnail = ThumbnailUtils.extractThumbnail(
                                    cardBitmap,
                                    cardBitmap.width,
                                    minDimension
                                )
                                val blurredBitmap =
                                    BitmapBlur.blur(context, thumbnail, radius = 20)
                                // Display the blurred bitmap in an ImageView
                                leftBlurImage.setImageBitmap(blurredBitmap)
                            }
                        }
                    }
                }
            } else {
                if (data.type == 1) {
                    containerLeft.visibility = View.GONE
                    containerRight.visibility = View.VISIBLE
                    containerLeftSmall.visibility = View.GONE
                    containerRightSmall.visibility = View.GONE
                } else {
                    containerLeft.visibility = View.GONE
                    containerRight.visibility = View.GONE
                    containerLeftSmall.visibility = View.GONE
                    containerRightSmall.visibility = View.VISIBLE
                    // Same wait, capture and blur as the even branch, applied to
                    // bannerCardRightSmall and shown in rightBlurImage.
                    val job = CoroutineScope(Dispatchers.Default).launch {
                        withContext(Dispatchers.Main) {
                            // switch on UI thread and update your views..
                            delay(100)
                            // Capture the card view as a bitmap
                            val cardBitmap = AppController.instance.captureView(binding.bannerCardRightSmall)

                            // Apply blur effect to the captured bitmap
                            if (cardBitmap != null) {
                                val minDimension = cardBitmap.height;
                                val thumbnail = ThumbnailUtils.extractThumbnail(
                                    cardBitmap,
                                    cardBitmap.width,
                                    minDimension
                                )
                                val blurredBitmap =
                                    BitmapBlur.blur(context, thumbnail, radius = 20)
                                // Display the blurred bitmap in an ImageView
                                rightBlurImage.setImageBitmap(blurredBitmap)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Animates a row only when its position exceeds every position animated before, so scrolling
     * back up does not replay the animation. For example, binding positions 0, 1 and 2 animates
     * each and leaves lastAnimatedPosition at 2; rebinding position 1 later skips the animation,
     * while position 3 still animates.
     */
    fun animateItem(view: View, position: Int) {
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position
            val anim = AnimationUtils.loadAnimation(context, R.anim.recycler_anim)
            view.startAnimation(anim)
            lastAnimatedPosition = position
        }
    }

}
