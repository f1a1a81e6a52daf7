/*
 * Callback that discards every error and always reports itself as disabled.
 */
package callbacks4

import com.facebook.common.references.SharedReference as Reference

class NoOpCallback : Callback {
    override fun onError(reference: Reference<Any>, error: Throwable?) {
        // ignore
    }

    override fun isEnabled(): Boolean {
        return false
    }
}
