/*
 * JvmStatic lets Java callers call GlideRequestOptions.imageOptions() directly, without going
 * through INSTANCE.
 */
package imageloading

import com.bumptech.glide.request.RequestOptions

/**
 * The Glide options used for the profile and lecture images: cropped to a circle.
 */
object GlideRequestOptions {
    @JvmStatic
    fun imageOptions(): RequestOptions = RequestOptions.circleCropTransform()
}
