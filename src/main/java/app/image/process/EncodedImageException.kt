/*
 * Unchecked exception that carries the encoded image the failure concerns.
 */
package app.image.process

import com.facebook.imagepipeline.image.EncodedImage

class EncodedImageException(message: String?, val encodedImage: EncodedImage) :
    RuntimeException(message)
