/*
 * An ImagePoolBase subclass holding a LogsFragment, a PlatformDecoder under the alias
 * PurgeableImageDecoder and a closeable reference factory, all passed in at construction.
 */
package app.imagepool

import com.facebook.imagepipeline.bitmaps.EmptyJpegGenerator as LogsFragment
import com.facebook.imagepipeline.core.CloseableReferenceFactory as ReferenceFactory
import com.facebook.imagepipeline.platform.PlatformDecoder as PurgeableImageDecoder

class PurgeableJpegProducer(
    private val jpegGenerator: LogsFragment,
    private val purgeableDecoder: PurgeableImageDecoder,
    private val closeableReferenceFactory: ReferenceFactory
) : ImagePoolBase() {

    companion object {
        /**
         * Computed once, by reflection, as the simple class name PurgeableJpegProducer.
         */
        private val TAG: String? = PurgeableJpegProducer::class.java.simpleName
    }
}
