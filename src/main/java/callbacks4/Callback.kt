package callbacks4

import references.Reference

/**
 * onError may receive a null error, so implementations must handle a missing throwable.
 */
interface Callback {
    fun onError(reference: Reference<Any>, error: Throwable?)

    fun isEnabled(): Boolean
}
