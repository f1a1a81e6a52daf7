/*
 * Adapts a Fresco pool factory into a BitmapProvider, building a LogsFragment from the factory's
 * pooled byte buffer factory and keeping its flex byte array pool.
 */
package app.imagepool

import bitmaps.BitmapProvider
import com.facebook.imagepipeline.memory.FlexByteArrayPool
import com.facebook.imagepipeline.memory.PoolFactory as PoolProvider
import com.facebook.imagepipeline.bitmaps.EmptyJpegGenerator as LogsFragment

class ByteArrayPoolSource(poolFactory: PoolProvider) : BitmapProvider {

    private val jpegGenerator = LogsFragment(poolFactory.pooledByteBufferFactory)
    private val flexByteArrayPool: FlexByteArrayPool = poolFactory.flexByteArrayPool

    companion object
}
