package app.imagepool

import android.annotation.TargetApi
import pools.SharedBitmapPool
import references.ReferenceFactory

/**
 * Lint treats this class as API 21 and above, so callers must guard older devices.
 */
@TargetApi(21)
class PooledBitmapFactory(
    private val bitmapPool: SharedBitmapPool,
    private val closeableReferenceFactory: ReferenceFactory
) : ImagePoolBase()
