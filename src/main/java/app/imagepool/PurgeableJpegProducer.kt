package app.imagepool

import decoders.PurgeableImageDecoder
import references.ReferenceFactory

class PurgeableJpegProducer(
    private val jpegGenerator: LogsFragment,
    private val purgeableDecoder: PurgeableImageDecoder,
    private val closeableReferenceFactory: ReferenceFactory
) : ImagePoolBase() {

    companion object {
        /**
         * The log tag is the simple class name, so renaming the class changes it.
         */
        private val TAG: String? = PurgeableJpegProducer::class.java.simpleName
    }
}
