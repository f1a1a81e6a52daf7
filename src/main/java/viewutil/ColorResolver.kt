/*
 * Resolves a color attribute from a TypedArray. It prefers a referenced color resource, then a
 * literal color, then the default resource, which is also returned if any step throws.
 */
package viewutil

import android.content.Context
import android.content.res.TypedArray
import androidx.core.content.ContextCompat

object ColorResolver {

    fun resolveColor(context: Context, attributes: TypedArray, index: Int, defaultResId: Int): Int {
        try {
            if (attributes.hasValue(index)) {
                val resId = attributes.getResourceId(index, 0)
                // A resource id of 0 means the attribute is not a resource reference, so getColor
                // below reads its value directly.
                if (resId != 0) {
                    return ContextCompat.getColor(context, resId)
                }
            }
            return attributes.getColor(index, ContextCompat.getColor(context, defaultResId))
        } catch (t: Exception) {
            return ContextCompat.getColor(context, defaultResId)
        }
    }
}
