/*
 * An ImagePoolBase subclass, marked for API 21, holding a shared bitmap pool and a closeable
 * reference factory supplied at construction.
 */
package app.imagepool

import android.annotation.TargetApi
import com.facebook.imagepipeline.core.CloseableReferenceFactory as ReferenceFactory
import com.facebook.imagepipeline.memory.BitmapPool as SharedBitmapPool

@TargetApi(21)
class PooledBitmapFactory(
    private val bitmapPool: SharedBitmapPool,
    private val closeableReferenceFactory: ReferenceFactory
) : ImagePoolBase()
