package app.image.process

import app.priority.ImageCallback
import image.DecodedImage
import image.EncodedImage
import image.ImageOptions

interface ImageTransformer {
    /**
     * The result is nullable, so callers must handle getting no decoded image. imageCallback may
     * also be null.
     */
    fun transform(
        encodedImage: EncodedImage,
        costInBytes: Int,
        options: ImageOptions,
        imageCallback: ImageCallback?
    ): DecodedImage?
}
