/*
 * Contract for turning an encoded image into a decoded one, given its byte cost, decode options
 * and an optional callback; the result may be null.
 */
package app.image.process

import app.priority.ImageCallback
import com.facebook.imagepipeline.common.ImageDecodeOptions as ImageOptions
import com.facebook.imagepipeline.image.CloseableImage as DecodedImage
import com.facebook.imagepipeline.image.EncodedImage

interface ImageTransformer {
    fun transform(
        encodedImage: EncodedImage,
        costInBytes: Int,
        options: ImageOptions,
        imageCallback: ImageCallback?
    ): DecodedImage?
}
