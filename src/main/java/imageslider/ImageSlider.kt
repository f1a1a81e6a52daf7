package imageslider

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import sliderconfig.IndicatorConfig
import sliderconfig.SliderConfig
import imageloader.ImageLoader

/**
 * The images list and the imageLoader must share the same element type T.
 */
class ImageSlider<T>
/**
 * Initializes a new instance of [ImageSlider].
 *
 * @param images A list of images for slider
 * @param imageLoader Function to handle images
 */(
    /**
     * Returns a list of images in the slider.
     *
     * @return A list of T
     */
    val images: List<T>,
    /**
     * Returns the image handler interface implementation.
     *
     * @return Instance of the [ImageLoader] interface.
     */
    val imageLoader: ImageLoader<T>
) {
    /**
     * Returns the top level root view.
     *
     * @return A [View] containing the root view.
     */
    /**
     * Sets the root view.
     *
     * @param rootView A [View] root view.
     */
    var rootView: View? = null

    /**
     * Returns the [IndicatorConfig].
     *
     * @return A [IndicatorConfig] containing the indicator config.
     */
    var indicatorConfig: IndicatorConfig? = null
        /**
         * Only this class can assign it, so outside code sees null until that happens.
         */
        private set

    /**
     * Returns current displaying position.
     *
     * @return Current position as an integer
     */
    /**
     * Set Page to a Position.
     *
     * @param value A position of slider page
     */
    var currentPosition = 0

    /**
     * Returns selected position.
     *
     * @return Current position as an integer
     */
    val selectedPosition = 0

    /**
     * Returns the [SliderConfig].
     *
     * @return A [SliderConfig] containing the slider config.
     */
    var sliderConfig: SliderConfig? = null
        private set
    /**
     * The array reference is fixed, but its four entries can still be changed in place.
     */
    val margins = intArrayOf(0, 0, 0, 0)
    /**
     * The indicator color is fixed to black as an ARGB int.
     */
    val indicatorColor: Int = Color.BLACK
    var imageView: ImageView? = null
    /**
     * autoScroll, wrapAround and indicatorVisible are vals set to true, so no instance can turn
     * them off.
     */
    val autoScroll = true
    val wrapAround = true
    val indicatorVisible = true
}
