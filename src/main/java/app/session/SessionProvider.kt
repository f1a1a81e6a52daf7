/*
 * Supplies optional primary and secondary image transformers and builds a session, typed as a
 * Fresco DrawableFactory, from an optional Context.
 */
package app.session

import android.content.Context
import app.image.process.ImageTransformer
import com.facebook.imagepipeline.drawable.DrawableFactory as Session

interface SessionProvider {
    fun getSecondaryStore(): ImageTransformer?
    fun getPrimaryStore(): ImageTransformer?
    fun createSession(context: Context?): Session?
}
