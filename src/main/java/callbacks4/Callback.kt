/*
 * Error hook for shared references, with a flag reporting whether it is active.
 */
package callbacks4

import com.facebook.common.references.SharedReference as Reference

interface Callback {
    fun onError(reference: Reference<Any>, error: Throwable?)

    fun isEnabled(): Boolean
}
