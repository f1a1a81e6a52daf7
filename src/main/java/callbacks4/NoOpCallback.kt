package callbacks4

import references.Reference

class NoOpCallback : Callback {
    override fun onError(reference: Reference<Any>, error: Throwable?) {
        // ignore
    }

    /**
     * Always disabled, and onError discards every reference and error it receives.
     */
    override fun isEnabled(): Boolean {
        return false
    }
}
